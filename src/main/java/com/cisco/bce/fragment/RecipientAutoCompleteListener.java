/*
 * Feeds contact suggestions to the compose recipient field each time its token listener fires.
 * onTokenRemoved uses the compose type, the edited text and the span to decide whether to search.
 * If it searches, it cuts out the current word with the fragment's tokenizer and queries contacts
 * whose email or display name starts with that word. queryContacts turns each row into a
 * SingleRecipient and sorts them, and applySuggestions installs them in a filterable adapter on
 * the text view. Reply modes leave the adapter untouched, while every other early exit clears
 * suggestions by installing an empty list.
 */
package com.cisco.bce.fragment;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;

import com.cisco.bce.R;
import com.cisco.bce.adapter.FilterableListAdapter;
import com.cisco.bce.ui.filter.BubbleFilter;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.ui.host.ActivityHost;
import com.cisco.bce.widget.BubbleModelComparator;
import com.cisco.bce.widget.BubblesMultiAutoCompleteTextView;
import com.cisco.bce.widget.InputTokenSpan;
import com.cisco.bce.widget.TokenRemovalListener;
import com.cisco.bce.widget.TokenSpan;
import com.norsarix.util.InternetAddressUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Listener to populate the autocompletion field on compose
 */
class RecipientAutoCompleteListener implements TokenRemovalListener {

    final ComposeFragment fragment;

    /**
     * Runs the contacts query, so it must be set before any search happens.
     */
    private ActivityHost host;

    public RecipientAutoCompleteListener( final ComposeFragment fragment , final ActivityHost host ) {
        this.fragment = fragment;
        this.host = host;
    }

    /**
     * query is a LIKE pattern matched against both email and display name; rows are read in
     * contact id order.
     */
    private ArrayList queryContacts( String query ) {
        // step one - get away all recipients candidates from account;
        final Set result = new HashSet();
        String[] projection = {
                "contact_id",
                "display_name",
                "data1"

        };

        String selection = "data1 LIKE ? OR display_name LIKE ?";
        String[] selectionArgs = { query, query };

        String orderBy = "contact_id";

        Cursor finder = null;
        try {
            final ActivityHost activityHost = host;
            finder = activityHost.query2(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    orderBy );


            // second step - build recipients from contacts
            while( finder.moveToNext() ) {
                String display_name = finder.getString( finder.getColumnIndex( "display_name" ) );
                String email = finder.getString( finder.getColumnIndex( "data1" ) );

                // third steep - validate recipients and set name according to preference
                InternetAddress[] addresses = null;
                try {
                    // A parse failure is logged and leaves addresses null, which the next check
                    // treats like an unusable address.
                    addresses = InternetAddressUtil.parseAddresses( email , 1 );
                } catch ( final AddressException e ) {
                    ApplicationContext.getAppComponent().warn( ContactPickerDialogFragment.class.getName() + ".onCreateDialog: " + ExceptionUtils.getFullStackTrace( e ) );
                }
                final SingleRecipient singleRecipient;
                // When the parse yields no single address, or the address is a group, the raw
                // email is kept with no name.
                if ( null == addresses || 1 != addresses.length || InternetAddressUtil.isGroupAddress( addresses[0] ) ) {
                    singleRecipient = new SingleRecipient( null , email );
                } else {
                    // A contact display name wins over any personal name parsed from the email
                    // itself.
                    if ( ! TextUtils.isEmpty( display_name ) ) {
                        singleRecipient = new SingleRecipient( display_name , addresses[0].getAddress() );

                    } else {
                        // Without a display name, the personal part of the parsed address is used,
                        // and it may be null.
                        singleRecipient = new SingleRecipient( addresses[0].getPersonal() , addresses[0].getAddress() );
                    }
                }

                // The HashSet keeps only one of any recipients that are equal under
                // SingleRecipient's own equality; its order does not matter because the list is
                // sorted afterwards.
                result.add( singleRecipient );
            }

        }catch ( final Exception e ) {
            // a failed lookup keeps the recipients collected so far
        } finally {
            try {
                // Any error from closing is printed to standard error and not rethrown, so the
                // recipients collected so far are still returned.
                finder.close();
            }catch ( final Exception e ) {
                System.err.println( e );
            }
        }


        final ArrayList list = new ArrayList( result );
        // BubbleModelComparator sets the final order of the suggestions.
        Collections.sort( list , new BubbleModelComparator());
        return list;
    }

    private void showSuggestions( final ArrayList recipients , BubblesMultiAutoCompleteTextView view) {
        // A null list leaves the current adapter in place.
        if ( null != recipients ) {
            applySuggestions( recipients , view );
        }
    }

    private void applySuggestions(ArrayList recipients , BubblesMultiAutoCompleteTextView view) {
        final FilterableListAdapter adapter = new FilterableListAdapter( fragment.getActivity() , R.layout.simple_dropdown_item_1line , recipients );
        adapter.setFilter( new BubbleFilter() );
        view.setAdapter( adapter );
        // Filtering runs on the whole current text right away, so the new list applies without
        // waiting for another edit.
        view.performFiltering( view.getText() , 0 );
    }

    @Override
    public void onTokenRemoved( final BubblesMultiAutoCompleteTextView textView , final Editable editable , final TokenSpan span ) {

        // no suggestions on reply and reply_all
        final FragmentType type = (FragmentType) fragment.getArguments().getSerializable( FragmentType.class.getName() );
        // The type comes from the fragment's arguments under the enum's class name; if it is
        // missing, type is null and the search goes ahead.
        if ( type == FragmentType.REPLY_ALL || type == FragmentType.REPLY ) {
            return;
        }

        //abort if token is empty
        if ( TextUtils.isEmpty( editable ) ) {
            // An empty list replaces the adapter, which clears any stale suggestions.
            showSuggestions( new ArrayList() , textView);
            return;
        }

        // abort if span is a valid token, and its name ends with a key token, ie , ;
        if ( span instanceof InputTokenSpan && ( span.getText().toString().endsWith( "," ) || span.getText().toString().endsWith( ";" ) ) ) {
            showSuggestions( new ArrayList() , textView);
            return;
        }

        // without a selection end use the end of the text, then calculate current search word
        int end = textView.getSelectionEnd();
        if ( end == -1 ) {
            end = textView.getText().length();
        }
        int start = fragment.tokenizer.findTokenStart( editable, end );
        // Trimming drops spaces left after a separator, so a word made only of spaces becomes
        // empty and is caught by the next check.
        final String query = editable.subSequence( start , end).toString().trim();

        // abort if query is empty, ie nothing to search copies
        if ( TextUtils.isEmpty( query ) ) {
            showSuggestions( new ArrayList() , textView);
            return;
        }

        // The trailing % makes this a prefix match: typing jo searches for jo%, which matches
        // emails or names that begin with jo.
        showSuggestions( queryContacts( query + "%" ) , textView);

    }


}
