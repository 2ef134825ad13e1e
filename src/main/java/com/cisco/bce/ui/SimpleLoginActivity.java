package com.cisco.bce.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.asyncRequests.AuthenticateAsyncRequest;
import com.cisco.bce.fragment.LoginFragment2;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.exception.StateSavedException;
import com.cisco.bce.utils.FragmentAction;

/**
 * Single-pane login before compose: the secure account's password is asked, the account is
 * authenticated, and the screen named under "transitionDestination" opens with the same extras.
 */
public class SimpleLoginActivity extends BaseBCEActivity implements FragmentResultCallback {
    private Bundle lastLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTaskRegistry().putTask(ScreenId.DRAFT_PASSWORD_FRAGMENT, FragmentAction.OK, new LoginResponseTask(this));
        getTaskRegistry().putTask(ScreenId.DRAFT_PASSWORD_FRAGMENT, FragmentAction.CANCEL, new LoginStateRunnable(this));
        getTaskRegistry().putTask(ScreenId.ALERT_BAD_PASSWORD, FragmentAction.OK, new LoginActionCallable(this));
        getTaskRegistry().putTask(RequestStatus.AUTHENTICATE, new LoginResultRunnable(this));
        getTaskRegistry().putTask(RequestStatus.BAD_PASSWORD, new LoginErrorRunnable(this));
        getTaskRegistry().putTask(RequestStatus.INVALID_CREDENTIALS, new LoginErrorRunnable(this));
        setContentView(R.layout.clear_layout);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getFragmentManager().beginTransaction()
                    .add(R.id.landingScreen, LoginFragment2.newInstance(extras), ScreenId.DRAFT_PASSWORD_FRAGMENT.name())
                    .commit();
        }
    }

    @Override
    public void onFragmentResult(Fragment fragment, String screenId, Bundle bundle) {
        runTask(getTaskRegistry().getTask(ScreenId.valueOf(screenId), FragmentAction.fromBundle(bundle)), bundle);
    }

    /** A request's result from the service runs the task registered for its status. */
    @Override
    public void deliver(Bundle extras) {
        runTask(getTaskRegistry().getTask(((Request) extras.getParcelable(Request.class.getName())).getOperation()), extras);
    }

    /** The registered tasks do their work in run or in compute, and leave the other empty. */
    private void runTask(BaseTask task, Bundle arguments) {
        if (task == null) return;
        task.setArguments(arguments).run();
        try {
            task.compute();
        } catch (StateSavedException e) {
            // A result that arrives after the state was saved is dropped.
        }
    }

    @Override
    public String getScreenId() {
        return ScreenId.DRAFT_PASSWORD_FRAGMENT.name();
    }

    @Override
    public void recreateView() {
        recreate();
    }

    /** Tries the last submitted credentials again. */
    void attemptLogin() {
        if (lastLogin != null) {
            applyLoginResponse(lastLogin);
        }
    }

    /** The password was submitted: the account is authenticated with it. */
    void applyLoginResponse(Bundle args) {
        lastLogin = args;
        Request request = args.getParcelable(Request.class.getName());
        if (request == null) {
            request = new Request();
        }
        request.setOperation(RequestStatus.AUTHENTICATE);
        final AuthenticateAsyncRequest authenticate = new AuthenticateAsyncRequest();
        authenticate.setAuth((Auth) args.getParcelable(Auth.class.getName()));
        authenticate.setCover((AndroidEnvelopeCover) args.getParcelable(AndroidEnvelopeCover.class.getName()));
        authenticate.setRequest(request);
        startRequest(authenticate.toBundle());
    }

    /** Authenticated: the destination screen opens with the login's extras and result. */
    void applyLoginResult(Bundle args) {
        Class destination = (Class) getIntent().getSerializableExtra("transitionDestination");
        Intent intent = new Intent(this, destination);
        if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
        intent.putExtras(args);
        startActivity(intent);
        finish();
    }

    void applyLoginError(Bundle args) {
        try {
            showDialog(ScreenId.ALERT_BAD_PASSWORD, 0, R.string.PostX_ErrorMessage_2, R.string.reply_ok, 0, args);
        } catch (StateSavedException e) {
            // The error is not shown once the screen has saved its state.
        }
    }

    void applyLoginState(Bundle args) {
        finish();
    }
}
