/*
 * Dialog fragment that shows a number picker and reports the chosen value to its host activity.
 * newInstance stores title, start value, bounds and units in the arguments; onCreateDialog reads
 * them back under the same keys to build the dialog, and onValueSet sends an OK result with the
 * value under "number".
 */
package com.cisco.bce.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.NumberPicker;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.picker.NumberPickerDialog;
import com.cisco.bce.picker.OnValueSetListener;
import com.cisco.bce.utils.FragmentAction;

public class NumberPickerFragment extends DialogFragment implements OnValueSetListener {
    /**
     * Keys written here must match those read in onCreateDialog; because they live in the fragment
     * arguments, the dialog can be rebuilt from them after re-creation.
     */
    public static NumberPickerFragment newInstance(String title, int value, int minValue, int maxValue, String units) {
        NumberPickerFragment result = new NumberPickerFragment();

        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putInt("number", value);
        arguments.putInt("maxNumber", maxValue);
        arguments.putInt("minNumber", minValue);
        arguments.putString("label", units);
        result.setArguments(arguments);

        return result;
    }

    @Override
    public void onValueSet(NumberPicker picker, int value) {
        // The host activity must implement FragmentResultCallback; the result carries this
        // fragment's tag so the host can tell which picker answered.
        Bundle data = new Bundle();
        data.putString("FragmentAction", FragmentAction.OK.name());
        data.putInt("number", value);
        ((FragmentResultCallback) getActivity()).onFragmentResult(this, getTag(), data);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        int value = getArguments().getInt("number");
        int maxValue = getArguments().getInt("maxNumber");
        int minValue = getArguments().getInt("minNumber");
        String units = getArguments().getString("label");

        return new NumberPickerDialog(getActivity(), 0, this, value, minValue, maxValue, title, units);
    }
}
