/*
 * Recreates ManageScreenFacadePreferenceTransition objects from a Parcel for the Parcelable
 * framework; the interface methods pass through to typed helpers returning the concrete class.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class ManageScreenFacadePreferenceTransitionCreator implements Parcelable.Creator {
   public ManageScreenFacadePreferenceTransition createPreferenceTransition(Parcel parcel) {
      return new ManageScreenFacadePreferenceTransition(parcel);
   }

   public ManageScreenFacadePreferenceTransition[] newPreferenceTransitionArray(int size) {
      return new ManageScreenFacadePreferenceTransition[size];
   }

   /**
    * The creator itself reads nothing; the transition's Parcel constructor does, on a new
    * instance.
    */
   @Override
   public Object createFromParcel(Parcel parcel) {
      return createPreferenceTransition(parcel);
   }

   /**
    * The typed array comes back with every element null.
    */
   @Override
   public Object[] newArray(int size) {
      return newPreferenceTransitionArray(size);
   }
}
