/*
 * Parcelable.Creator for ManageScreenFacadeMessageListTransition: the framework calls the
 * raw-typed overrides, which forward to typed methods that build one transition from a Parcel or
 * an empty typed array.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class ManageScreenFacadeMessageListTransitionCreator implements Parcelable.Creator {
   public ManageScreenFacadeMessageListTransition createMessageListTransition(Parcel parcel) {
      return new ManageScreenFacadeMessageListTransition(parcel);
   }

   public ManageScreenFacadeMessageListTransition[] newMessageListTransitionArray(int size) {
      return new ManageScreenFacadeMessageListTransition[size];
   }

   /**
    * A new object per call; reading the parcel is left entirely to the transition's Parcel
    * constructor.
    */
   @Override
   public Object createFromParcel(Parcel parcel) {
      return createMessageListTransition(parcel);
   }

   /**
    * All slots of the returned array start null.
    */
   @Override
   public Object[] newArray(int size) {
      return newMessageListTransitionArray(size);
   }
}
