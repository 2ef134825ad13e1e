/*
 * Lets the user choose, change or clear an expiry date and time in a dialog with a date picker and
 * a time picker. newInstance splits the starting time into calendar fields in the arguments, and
 * onCreateDialog loads them into the pickers and chooses the buttons. The click listeners read the
 * chosen moment back through getSelectedMillis. Each listener gets a bundle carrying ViewTag and
 * sends it with the result to the hosting activity.
 */
package com.cisco.bce.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;

import java.util.Calendar;

public class ExpiryDateTimeDialogFragment extends DialogFragment {

    /**
     * Both pickers are assigned only in onCreateDialog, so getSelectedMillis can be called only
     * after the dialog was created.
     */
    private DatePicker datePicker;
    private TimePicker timePicker;

    final long getSelectedMillis(){
        // Starts from the current moment, so seconds and milliseconds keep their current values
        // while date, hour and minute come from the pickers.
        Calendar calendar = Calendar.getInstance();
        calendar.set( Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        calendar.set( Calendar.MONTH, datePicker.getMonth());
        calendar.set( Calendar.YEAR, datePicker.getYear());
        calendar.set( Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set( Calendar.MINUTE, timePicker.getCurrentMinute());
        return calendar.getTimeInMillis();

    }

    public static ExpiryDateTimeDialogFragment newInstance(long time, int viewTag) {
        ExpiryDateTimeDialogFragment fragment = new ExpiryDateTimeDialogFragment();
        Calendar calendar = Calendar.getInstance();
        // A time of zero means no expiry is set, and the pickers then start at the current date
        // and time.
        if (time != 0) {
            calendar.setTimeInMillis(time);
        }
        Bundle args = new Bundle();
        args.putLong("Time", time);
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("dayOfMonth", calendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("hours", calendar.get(Calendar.HOUR_OF_DAY));
        args.putInt("minutes", calendar.get(Calendar.MINUTE));
        // -1 means no tag, and the key is then left out; onCreateDialog's getInt then reads the
        // default 0, so the listeners receive ViewTag 0.
        if (viewTag != -1) {
            args.putInt("ViewTag", viewTag);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int year = getArguments().getInt("year");
        int month = getArguments().getInt("month");
        int dayOfMonth = getArguments().getInt("dayOfMonth");
        int hours = getArguments().getInt("hours");
        int minutes = getArguments().getInt("minutes");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.date_time_layout, null);
        datePicker = (DatePicker) view.findViewById(R.id.MydatePicker);

        timePicker = (TimePicker) view.findViewById(R.id.MytimePicker);
        final ApplicationContext appContext = ApplicationContext.getInstance();
        final String is24Hr = Settings.System.getString(appContext.getContentResolver(), Settings.System.TIME_12_24);
        // The system 12/24 setting decides the clock: only the value 24 selects 24-hour view, and
        // a missing setting falls back to 12-hour.
        if (is24Hr == null || !is24Hr.equals("24")) {
            timePicker.setIs24HourView(false);
        } else {
            timePicker.setIs24HourView(true);
        }
        // Month is zero-based in both Calendar and DatePicker, so the stored value goes in
        // unchanged.
        datePicker.updateDate(year, month, dayOfMonth);
        timePicker.setCurrentHour(hours);
        timePicker.setCurrentMinute(minutes);

        builder.setTitle(R.string.title_expiry_date_picker);
        builder.setView(view);
        Bundle transitionPack = new Bundle();
        transitionPack.putInt("ViewTag", getArguments().getInt("ViewTag"));
        // With an existing expiry the dialog offers Update as the neutral button and Unset as the
        // positive one; otherwise a single Set button uses the same update listener.
        if (getArguments().getLong("Time") != 0) {
            builder.setNeutralButton(R.string.reply_update,
                    new ExpiryUpdateClickListener(this, transitionPack));
            builder.setPositiveButton(R.string.reply_unset, new ExpiryUnsetClickListener(this, transitionPack));
        } else {
            builder.setPositiveButton(R.string.reply_set, new ExpiryUpdateClickListener(  this,transitionPack ) );
        }
        // All the listeners share one transitionPack instance, so whichever button is pressed
        // writes the result into it.
        builder.setNegativeButton(R.string.reply_cancel, new CancelClickListener(  this,transitionPack ));
        return builder.create();
    }
}
