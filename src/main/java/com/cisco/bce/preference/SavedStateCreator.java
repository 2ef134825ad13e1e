/*
 * Parcelable creator for NumberPickerPreference.SavedState. Both interface methods delegate to
 * typed helpers: one builds a state from a Parcel, and the other allocates an array of the
 * requested length, with all elements null.
 */
package com.cisco.bce.preference;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {

   public NumberPickerPreference.SavedState createState(Parcel param) {
      return new NumberPickerPreference.SavedState(param);
   }

   public NumberPickerPreference.SavedState[] newStateArray(int param) {
      return new NumberPickerPreference.SavedState[param];
   }

   @Override
   public Object createFromParcel(Parcel param) {
      return createState(param);
   }

   @Override
   public Object[] newArray(int param) {
      return newStateArray(param);
   }
}
