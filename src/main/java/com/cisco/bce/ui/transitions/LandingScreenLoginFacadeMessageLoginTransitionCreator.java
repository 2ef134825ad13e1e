/*
 * Lets the Parcelable machinery recreate LandingScreenLoginFacadeMessageLoginTransition objects
 * and arrays of them; the generic interface methods delegate to typed methods that return the
 * concrete class.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class LandingScreenLoginFacadeMessageLoginTransitionCreator implements Parcelable.Creator {
   public LandingScreenLoginFacadeMessageLoginTransition createMessageLoginTransition(Parcel parcel) {
      return new LandingScreenLoginFacadeMessageLoginTransition(parcel);
   }

   public LandingScreenLoginFacadeMessageLoginTransition[] newMessageLoginTransitionArray(int size) {
      return new LandingScreenLoginFacadeMessageLoginTransition[size];
   }

   /**
    * No data is read here; the transition's Parcel constructor consumes the parcel, and a new
    * object is returned each time.
    */
   @Override
   public Object createFromParcel(Parcel parcel) {
      return createMessageLoginTransition(parcel);
   }

   /**
    * The array is typed to the transition class, and each element is null.
    */
   @Override
   public Object[] newArray(int size) {
      return newMessageLoginTransitionArray(size);
   }
}
