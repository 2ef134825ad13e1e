/*
 * Serves as the Parcelable.Creator for LandingScreenLoginFacadeMessageDecryptedTransition, so the
 * framework can recreate that transition from a Parcel or allocate arrays of it; the two
 * overridden raw-typed methods simply forward to the typed ones.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class LandingScreenLoginFacadeMessageDecryptedTransitionCreator implements Parcelable.Creator {
   public LandingScreenLoginFacadeMessageDecryptedTransition createMessageDecryptedTransition(Parcel parcel) {
      return new LandingScreenLoginFacadeMessageDecryptedTransition(parcel);
   }

   public LandingScreenLoginFacadeMessageDecryptedTransition[] newMessageDecryptedTransitionArray(int size) {
      return new LandingScreenLoginFacadeMessageDecryptedTransition[size];
   }

   /**
    * Builds a new instance per call and leaves all field reading to the transition's Parcel
    * constructor.
    */
   @Override
   public Object createFromParcel(Parcel parcel) {
      return createMessageDecryptedTransition(parcel);
   }

   /**
    * The array is of the concrete transition type, with all slots null.
    */
   @Override
   public Object[] newArray(int size) {
      return newMessageDecryptedTransitionArray(size);
   }
}
