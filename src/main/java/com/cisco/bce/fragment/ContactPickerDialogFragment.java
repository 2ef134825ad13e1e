/*
 * Shows a titled list dialog of contacts that have an email address and lets the user pick one.
 * onCreateDialog loads the contacts through the hosting ActivityHost and feeds them to a two-line
 * SimpleAdapter. It wires a ContactPickerClickListener over the same list, so click positions line
 * up with rows. The title resource id travels in the argument bundle set by newInstance, which is
 * also the bundle the click listener fills with the result.
 */
package com.cisco.bce.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.SimpleAdapter;

import com.cisco.bce.R;
import com.cisco.bce.ui.host.ActivityHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactPickerDialogFragment extends DialogFragment {

    public static ContactPickerDialogFragment newInstance(int titleStringId, Bundle args) {
        ContactPickerDialogFragment fragment = new ContactPickerDialogFragment();
        // The title id is written into the caller's bundle, which becomes the fragment's
        // arguments, so args must not be null.
        args.putInt("TitleStringId", titleStringId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Returns one Name/Email map per distinct email, in the display-name order of the query.
     */
    private List loadContacts() {
        // Keyed by email so each address appears once; insertion order keeps the sorted order, and
        // a repeated email replaces the earlier entry's data but keeps its first position.
        Map<String, Map<String, String>> contactMap = new LinkedHashMap<String, Map<String, String>>();

        Cursor cursor = null;
        //Projection - what fields do you return?
        try {
            String[] projection = {
                    "_id",
                    "display_name",
                    "data1",
            };

            //Your where clause
            String selection = "data1 LIKE '%@%'";
            String[] selectionArgs = null; //args within your selection (None here)

            //Sorting
            String sortOrder = "display_name ASC";

            //URI address of the content provider you wish to query
            Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

            //This does the query and returns results in a cursor.
            ActivityHost activityHost = (ActivityHost) getActivity();
            // The host activity must implement ActivityHost; query2 receives the projection, the
            // filter for rows whose address contains @, and the name sort order.
            cursor = activityHost.query2(uri, projection, selection, selectionArgs, sortOrder);

            //Extract the fields
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("display_name"));
                String email = cursor.getString(cursor.getColumnIndex("data1"));
                // When a contact's display name is just its email, the text before the first @ is
                // shown as the name instead.
                if (name.equals(email)) {
                    name = email.split("@")[0];
                }
                Map<String, String> data = new HashMap<String, String>();
                data.put("Name", name);
                data.put("Email", email);
                contactMap.put(email, data);
            }
        } finally {
            //Close the cursor
            if (cursor != null) {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }
        }

        List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
        contacts.addAll(contactMap.values());
        return contacts;

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getInt("TitleStringId"));
        final List contacts = loadContacts();
        // Keys Name and Email map to the two text lines of each row.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), contacts, R.layout.two_line_list_item, new String[]{"Name", "Email"}, new int[]{android.R.id.text1, android.R.id.text2});
        builder.setAdapter(adapter, new ContactPickerClickListener(this,contacts) );

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
