/*
 * Rebuilds LandingScreenLoginFacadeErrorTransition objects from a Parcel for Android's parceling
 * framework; the raw-typed interface methods hand off to typed helpers that return the concrete
 * class.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class LandingScreenLoginFacadeErrorTransitionCreator implements Parcelable.Creator {
   public LandingScreenLoginFacadeErrorTransition createErrorTransition(Parcel parcel) {
      return new LandingScreenLoginFacadeErrorTransition(parcel);
   }

   public LandingScreenLoginFacadeErrorTransition[] newErrorTransitionArray(int size) {
      return new LandingScreenLoginFacadeErrorTransition[size];
   }

   /**
    * This creator reads nothing itself; each call makes a fresh object whose Parcel constructor
    * does the reading.
    */
   @Override
   public Object createFromParcel(Parcel parcel) {
      return createErrorTransition(parcel);
   }

   /**
    * Every slot of the returned typed array starts null.
    */
   @Override
   public Object[] newArray(int size) {
      return newErrorTransitionArray(size);
   }
}
