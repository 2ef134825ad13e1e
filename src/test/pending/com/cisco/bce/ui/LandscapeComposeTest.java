package com.cisco.bce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.fragment.FragmentType;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.SingleRecipient;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LandscapeComposeTest {

    /** Opens a new message as the landing screen does: the cover lists the accounts that may send. */
    private static LandscapeCompose openCompose() {
        Account account = (Account) DatabaseManager.getDatabase().getAccountDao().save(
                new Account(0, "ann@mail.example", "ann", "ann_settings", "Ann"), new EmptyLabel());
        SecureAccount secure = (SecureAccount) DatabaseManager.getDatabase().getContactDao().save(
                new SecureAccount(0, account.getId(), "127.0.0.1", "ann_config", "", ""), new EmptyLabel());
        ArrayList<SingleRecipient> senders = new ArrayList<SingleRecipient>();
        senders.add(new SingleRecipient(null, String.valueOf(secure.getId())));
        AndroidEnvelopeCover cover = new AndroidEnvelopeCover();
        cover.setAttachments(senders);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandscapeCompose.class)
                .putExtra(AndroidEnvelopeCover.class.getName(), cover)
                .putExtra(FragmentType.class.getName(), FragmentType.NEW);
        LandscapeCompose screen = Robolectric.buildActivity(LandscapeCompose.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String send(LandscapeCompose screen, String to) {
        TextView field = (TextView) screen.findViewById(R.id.landing_to);
        field.setText(to);
        ((TextView) screen.findViewById(R.id.landing_subject)).setText("Hello");
        screen.findViewById(R.id.sendWrapper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment alert = (DialogFragment) screen.getFragmentManager()
                .findFragmentByTag(ScreenId.ALERT_CHECK_FIELDS_FAILURE.name());
        String message = ((TextView) alert.getDialog().findViewById(R.id.message)).getText().toString();
        alert.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void aSendWithoutRecipientOrWithABadAddressIsRefusedBeforeAnyRequest() {
        LandscapeCompose screen = openCompose();
        assertEquals("Add at least one recipient.", send(screen, ""));
        assertEquals("bob@ is not a valid recipient.", send(screen, "bob@,"));
        // neither the login nor the progress of a request was shown
        assertNull(screen.getFragmentManager().findFragmentByTag(ScreenId.LOGIN_FRAGMENT.name()));
        assertNull(screen.getFragmentManager().findFragmentByTag(ScreenId.PROGRESS_FRAGMENT_ENCRYPT.name()));
    }
}
