/*
 * A preference that opens the tutorial screen when clicked. It starts the screen through the
 * host's own launcher when the context provides one.
 */
package com.cisco.bce.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.cisco.bce.applicationController.ActivityHost;
import com.cisco.bce.ui.TutorialScreen;

public class TutorialPreference extends Preference {

    public TutorialPreference(Context context) {
        super(context);
    }

    public TutorialPreference(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    public TutorialPreference(Context context, AttributeSet attrSet, int defStyleAttr) {
        super(context, attrSet, defStyleAttr);
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        Intent newIntent = new Intent(context, TutorialScreen.class);
        // ActivityHost is tried before IntentHandler; plain startActivity is the fallback when the
        // context is neither.
        if (context instanceof ActivityHost) {
            ((ActivityHost) context).launchIntent(newIntent);
        } else if (context instanceof IntentHandler) {
            ((IntentHandler) context).launchIntent(newIntent);
        } else {
            context.startActivity(newIntent);
        }
    }
}
