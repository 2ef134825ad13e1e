/*
 * Keeps the current compose step and turns each step change into host calls: dialog fragments,
 * view visibility, toasts and a browser intent. The step is shared state. showView,
 * beginComposeFrom and showComposeFragment set it from an ordinal, advanceToCompose sets it only
 * on a return to composing, and showComposeScreen always sets it. showView is the guarded entry:
 * it refuses inactive lifecycles, rolls a pending authenticate or envelope step back, then builds
 * the dialog message and shows it. startEncryption turns an authenticate request from a bundle
 * into an encrypt request and hands its bundle to the host.
 */
package com.cisco.bce.ui.compose2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.asyncRequests.AuthenticateAsyncRequest;
import com.cisco.bce.asyncRequests.BaseRequest;
import com.cisco.bce.asyncRequests.EncryptAsyncRequest;
import com.cisco.bce.fragment.AlertDialogFragment;
import com.cisco.bce.fragment.ComposeFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.LifecycleState;
import com.cisco.bce.ui.exception.StateSavedException;
import com.cisco.bce.ui.host.ActivityHost;

/**
 * Tracks the current compose step and drives the host's fragments, views and toasts to match it.
 */
public class ComposeController {

    /**
     * Host that owns the fragments, views and lifecycle state this controller drives; every
     * visible change goes through it.
     */
    private ActivityHost activity;

    /**
     * Current compose step; advanceToCompose reads it to decide whether a return to composing must
     * reset the host.
     */
    private ComposeStep step;

    public ComposeController(ActivityHost activity, ComposeStep composestep) {
        this.activity = activity;
        this.step = composestep;
    }

    /**
     * Passes duration 0, where showActionMessage passes 1.
     */
    public void showDemoUnavailable() {
        // The option name passed as the format argument is a fixed literal, not a localised
        // string.
        activity.showToast(activity.getString(R.string.msg_demo_unavailable_option, new Object[] {
            "Save as Draft"
        }), 0);
    }

    public void showActionMessage(int i, Bundle bundle)
    {
        // Bundle must hold "actionItem", which becomes the format argument of string resource i;
        // toast duration is 1.
        activity.showToast(activity.getString(i, new Object[] {
            bundle.getString("actionItem")
        }), 1);
    }

    public void openUrl(Bundle bundle)
    {
        // The bundle must carry an AuthenticateAsyncRequest under BaseRequest's class name; the
        // cover signature is opened as a URL.
        AuthenticateAsyncRequest authenticateasyncrequest = (AuthenticateAsyncRequest)bundle.getParcelable(BaseRequest.class.getName());
        // getParcelable yields null when the key is absent, so a bundle without the request fails
        // here with NullPointerException.
        Uri uri = Uri.parse(authenticateasyncrequest.getCover().getSignature());
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        intent.addFlags(0x80000);
        activity.startActivity(intent);
    }

    /**
     * Parameters follow showComposeFragment: i is the title resource, j the message resource or
     * zero, k and l the action and negative action resources, and i1 the step ordinal.
     */
    public void showView(ScreenId screenId, int i, int j, int k, int l, Bundle bundle, int i1) throws StateSavedException
    {
        // A fragment change after state saving would fail, so anything but an active state is
        // refused with StateSavedException.
        LifecycleState state = activity.getLifecycleOwner().getState();
        if(state == LifecycleState.STOPPED || state == LifecycleState.DESTROYED || state == LifecycleState.STATE_SAVED ||
                state == LifecycleState.PAUSED) {
            throw new StateSavedException("Activity already has its state saved");
        }

        // The rollback runs first so that beginComposeFrom then sets the step from i1.
        advanceToCompose(ComposeStep.COMPOSE_MESSAGE);
        // Example: with step AUTHENTICATE, advanceToCompose resets the host and sets
        // COMPOSE_MESSAGE, then beginComposeFrom overwrites the step with the one i1 names.
        beginComposeFrom(screenId, i, j, k, l, bundle, i1);
    }

    public void showComposeFragment(ScreenId screenId, int titleId, CharSequence message, int messageActionRes, int negativeActionRes, Bundle args, int stepOrdinal)  {
        // stepOrdinal must lie within ComposeStep.values(), or this throws
        // ArrayIndexOutOfBoundsException.
        step = ComposeStep.values()[stepOrdinal];
        AlertDialogFragment alertdialogfragment = AlertDialogFragment.newInstanceWithPlainMessage(titleId, message, messageActionRes, negativeActionRes, args);
        activity.replaceFragment(0, alertdialogfragment, screenId.name());
    }

    public void advanceToCompose(ComposeStep composestep)
    {
        // Only a return from AUTHENTICATE or CREATING_ENVELOPE to COMPOSE_MESSAGE resets the host;
        // every other pair does nothing, not even update the step.
        if((step == ComposeStep.CREATING_ENVELOPE || step == ComposeStep.AUTHENTICATE) && composestep == ComposeStep.COMPOSE_MESSAGE)
        {
            step = composestep;
            activity.reload();
            activity.finish2();
            // The progress bar is hidden before the compose screen is shown, so only one of them
            // is visible.
            activity.getScreenState(R.id.progressBar).setMode(View.GONE);
            activity.getScreenState(R.id.composeScreen).setMode(View.VISIBLE);
        }
    }

    public void showComposeScreen()
    {
        // Unlike advanceToCompose, this sets COMPOSE_MESSAGE unconditionally, then swaps views and
        // refreshes the menu.
        step = ComposeStep.COMPOSE_MESSAGE;
        activity.getScreenState(R.id.landing_page_frame_view).setMode(View.GONE);
        activity.getScreenState(R.id.composeScreen).setMode(View.VISIBLE);
        // invalidateOptionsMenu makes the host rebuild its menu for the compose screen now
        // visible.
        activity.invalidateOptionsMenu();
    }

    /**
     * Hands a recipient pick to the compose fragment; the fragment in R.id.composeScreen must be a
     * ComposeFragment, or the cast throws ClassCastException.
     */
    public void passComposeArguments(Bundle bundle)
    {
        ((ComposeFragment)activity.getFragment(R.id.composeScreen)).onRecipientResult(bundle);
    }

    /**
     * Example: a j of zero takes the message from the Request token in the bundle; any other j
     * reads that string resource, and the bundle is then only passed on as the dialog's arguments.
     */
    public void beginComposeFrom(ScreenId screenId, int i, int j, int k, int l, Bundle bundle, int i1)
    {
        // i1 is a ComposeStep ordinal; an out-of-range value throws here.
        step = ComposeStep.values()[i1];

        String s;
        // A zero j means no message resource, so the bundle must then hold a Request whose token
        // becomes the message.
        if(j != 0) {
            s = activity.getString(j);
        } else {
            Request request = (Request)bundle.getParcelable(com.cisco.bce.model.Request.class.getName());
            s = request.getToken();
        }
        // The same ordinal i1 goes on, so showComposeFragment sets the step again to the same
        // value.
        showComposeFragment(screenId, i, s, k, l, bundle, i1);
    }

    public void setCurrentStep(ComposeStep composestep)
    {
        step = composestep;
    }

    public ComposeStep getCurrentStep()
    {
        return step;
    }

    /**
     * Reuses the auth, request, cover and content of the authenticate request in the bundle; like
     * openUrl, it needs that request under BaseRequest's class name.
     */
    public void startEncryption(Bundle bundle) throws StateSavedException
    {
        AuthenticateAsyncRequest authenticateasyncrequest = (AuthenticateAsyncRequest)bundle.getParcelable(BaseRequest.class.getName());
        Auth auth = authenticateasyncrequest.getAuth();
        Request request = authenticateasyncrequest.getRequest();
        AndroidEnvelopeCover androidenvelopecover = authenticateasyncrequest.getCover();
        AndroidEnvelopeContent androidenvelopecontent = authenticateasyncrequest.getContent();
        EncryptAsyncRequest encryptasyncrequest = new EncryptAsyncRequest();
        encryptasyncrequest.setAuth(auth);
        // The authenticate request object is reused and switched to ENCRYPT before it goes into
        // the encrypt request.
        request.setOperation(RequestStatus.ENCRYPT);
        encryptasyncrequest.setRequest(request);
        encryptasyncrequest.setEnvelopeCover(androidenvelopecover);
        encryptasyncrequest.setEnvelopeContent(androidenvelopecontent);
        // The request's query becomes the key id.
        encryptasyncrequest.setKeyId(request.getQuery());
        // The host receives the encrypt request only as a bundle, through restoreState.
        activity.restoreState(encryptasyncrequest.toBundle());
    }
}
