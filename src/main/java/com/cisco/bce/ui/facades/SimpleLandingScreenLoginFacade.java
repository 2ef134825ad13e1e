/*
 * Keeps one fragment in the landing screen pane and replaces it on each request. Vo changes arrive
 * through onChanged, which replays the vo's transition and passes a ready service to the password
 * fragment. It then either dispatches a message login transition built from the vo or shows
 * progress. Every fragment is tagged with its ScreenId name, which is how onChanged finds the
 * password fragment.
 */
package com.cisco.bce.ui.facades;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.callback.ServiceCallback;
import com.cisco.bce.fragment.ErrorFragment;
import com.cisco.bce.fragment.LoginFragment;
import com.cisco.bce.fragment.ProgressFragment;
import com.cisco.bce.fragment.ReadMessageFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.ActivityHost;
import com.cisco.bce.ui.transitions.LandingScreenLoginFacadeMessageLoginTransition;
import com.cisco.bce.ui.transitions.Transition;
import com.cisco.bce.vos.LandingScreenLoginVo;

/**
 * Facade of the envelope login screen: one fragment at a time in the screen's single pane, chosen
 * by the transitions and states that the vo reports.
 */
public class SimpleLandingScreenLoginFacade implements LoginScreenFacade {
    /**
     * Manager whose R.id.landingScreen container holds the one visible fragment.
     */
    private final FragmentManager fragmentManager;
    private final ActivityHost host;

    public SimpleLandingScreenLoginFacade(Activity activity, View view, ActionBar actionBar,
            FragmentManager fragmentManager, Resources resources, ActivityHost host) {
        this.fragmentManager = fragmentManager;
        this.host = host;
    }

    private void show(Fragment fragment, ScreenId id) {
        // commitAllowingStateLoss lets a vo change that arrives after state saving still swap the
        // fragment instead of throwing; replace removes whatever fragment showed before.
        fragmentManager.beginTransaction()
                .replace(R.id.landingScreen, fragment, id.name())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss();
    }

    /**
     * Order: the transition first, then the status for the password screen, then the progress
     * screen when work runs with no password screen to show it.
     */
    @Override
    public void onChanged(Object trigger) {
        final LandingScreenLoginVo vo = (LandingScreenLoginVo) trigger;
        final Transition transition = vo.getTransition();
        if (transition != null) {
            transition.dispatch(this);
        }
        final Fragment password = fragmentManager.findFragmentByTag(ScreenId.PASSWORD_FRAGMENT.name());
        final RequestStatus service = vo.getService();
        // Only a password fragment that implements ServiceCallback is told of the service; a null
        // service or any other fragment is skipped.
        if (service != null && password instanceof ServiceCallback) {
            ((ServiceCallback) password).onServiceReady(service);
        }
        // A message given in the extras is shown once it carries its envelope references.
        final AndroidEnvelopeCover cover = vo.getEnvelopeCover();
        // Example: a new configuration whose cover has non-empty references dispatches the message
        // login transition; with empty or null references the progress branch is tried instead.
        if (vo.isNewConfigurationRequested() && cover != null && !TextUtils.isEmpty(cover.getReferences())) {
            LandingScreenLoginFacadeMessageLoginTransition.fromBundle(vo.toBundle()).dispatch(this);
        }
        else if (vo.isProgressShown() && password == null) {
            // A fresh empty Bundle is passed, so the progress fragment gets no arguments from the
            // vo.
            show(ProgressFragment.newInstance(new Bundle()), ScreenId.PROGRESS_FRAGMENT_AFTER_LOGIN);
        }
    }

    @Override
    public void showPasswordFragment(Bundle args) {
        show(LoginFragment.newInstance(args), ScreenId.PASSWORD_FRAGMENT);
    }

    @Override
    public void showContentFragment(Bundle args) {
        show(ReadMessageFragment.newInstance(args), ScreenId.CONTENT_FRAGMENT);
    }

    @Override
    public void showError(String message) {
        show(ErrorFragment.newInstance(message), ScreenId.ERROR_FRAGMENT);
    }

    @Override
    public void handleBackPressed() {
        // Back finishes the host whichever fragment is shown.
        host.finish();
    }
}
