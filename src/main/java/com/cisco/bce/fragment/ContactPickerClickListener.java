/*
 * Handles a tap in the contact picker list by reading the chosen contact's name and email and
 * turning them into one recipient string when the email parses cleanly. The string and an OK
 * action are written into the dialog fragment's own argument bundle. That bundle then goes to the
 * hosting activity's FragmentResultCallback, and the dialog is dismissed.
 */
package com.cisco.bce.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;
import com.norsarix.util.InternetAddressUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.exception.ExceptionUtils;

class ContactPickerClickListener implements DialogInterface.OnClickListener {

    final ContactPickerDialogFragment dialog;
    /**
     * This is the same list the picker's adapter shows, so a click position indexes straight into
     * it; each entry is a map with Name and Email keys.
     */
    final List contacts;

    ContactPickerClickListener( final ContactPickerDialogFragment dialog , final List contacts ) {
        this.dialog = dialog;
        this.contacts = contacts;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Bundle extras = dialog.getArguments();
        // which is the clicked row's position in contacts.
        Map<String, String> dataMap = (Map<String, String>) contacts.get(which);
        String email = dataMap.get("Email");
        String name = dataMap.get("Name");
        //Bundle will record all necessary information
        if( ! TextUtils.isEmpty( name ) ) {
            //validate first to determine discard.
            InternetAddress[] addresses = null;
            try {
                // A parse failure is only logged and leaves addresses null, so the raw email
                // string is sent unchanged.
                addresses = InternetAddressUtil.parseAddresses( email , 1 );
            } catch ( final AddressException e ) {
                ApplicationContext.getAppComponent().warn( ContactPickerDialogFragment.class.getName() + ".onCreateDialog: " + ExceptionUtils.getFullStackTrace( e ) );
            }
            // Only a single address that is not a group gets the name attached.
            if ( null != addresses && 1 == addresses.length && !InternetAddressUtil.isGroupAddress( addresses[0] ) ) {    // is email
                try {
                    // setPersonal attaches the display name, and toString then renders name and
                    // address together as one recipient string; if encoding the name fails, the
                    // plain email is kept.
                    addresses[0].setPersonal( name );
                    email = addresses[0].toString();
                } catch ( final UnsupportedEncodingException e ) {
                    ApplicationContext.getAppComponent().warn( ContactPickerDialogFragment.class.getName() + ".onCreateDialog: " + ExceptionUtils.getFullStackTrace( e ) );
                }
            }
        }
        // These keys go into the fragment's argument bundle itself, which is the bundle handed to
        // newInstance, so it carries the result to the callback.
        extras.putString("toRecipients", email);
        extras.putString("FragmentAction", FragmentAction.OK.name());
        ((FragmentResultCallback) dialog.getActivity()).onFragmentResult( dialog, dialog.getTag(), extras);
        dialogInterface.dismiss();
    }

}
