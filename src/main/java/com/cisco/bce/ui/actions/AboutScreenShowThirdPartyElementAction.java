/*
 * Slides the about screen from its second panel to a third panel that shows the text of one
 * third-party entry. process checks, in order, that the request is a
 * BceFragmentThirdPartyElementRequest, that the host is an AboutScreen, that both panel views
 * exist and that the fragment in the third panel is a ThirdPartyTextFragment. A failed check, or
 * an IOException while loading the text, sets result to the class name plus "/error". Only after
 * the text has loaded do the panels animate; the second panel is then hidden and result becomes
 * the class name plus "/ok".
 */
package com.cisco.bce.ui.actions;

import android.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ActivityHost;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.fragment.ThirdPartyTextFragment;
import com.cisco.bce.model.Result;
import com.cisco.bce.model.ThirdParty;
import com.cisco.bce.ui.AboutScreen;
import com.cisco.bce.ui.fragments.requests.BceFragmentThirdPartyElementRequest;
import com.cisco.bce.ui.fragments.requests.FragmentRequest;

import java.io.IOException;

import org.apache.commons.lang.exception.ExceptionUtils;

public class AboutScreenShowThirdPartyElementAction extends BaseAction {

    
    /**
     * Outcome of the latest process call; every branch of process overwrites it, so it reflects
     * only the last request handled.
     */
    private Result result;
    
    @Override
    public void process(ActivityHost host, FragmentRequest request) {
        
        if (!(request instanceof BceFragmentThirdPartyElementRequest)) {
            this.result = new Result(this.getClass().getName() + "/error");
        } else {
            BceFragmentThirdPartyElementRequest request1 = (BceFragmentThirdPartyElementRequest) request; 
            if (!(host instanceof AboutScreen)) {
                this.result = new Result(this.getClass().getName() + "/error");
            } else {
                AboutScreen host1 = (AboutScreen) host;
                
                View secondScreen = host1.findViewById(R.id.secondScreen);

                if (secondScreen == null) {
                    this.result = new Result(this.getClass().getName() + "/error");
                } else {
                    View thirdScreen = host1.findViewById(R.id.thirdScreen);

                    if (thirdScreen == null) {
                        this.result = new Result(this.getClass().getName() + "/error");
                    } else {
                        Fragment fragment = host1.getFragment(R.id.thirdScreen);
                        
                        if (!(fragment instanceof ThirdPartyTextFragment)) {
                            this.result = new Result(this.getClass().getName() + "/error");
                        } else {
                            ThirdParty thirdParty = request1.getThirdParty();
                            ThirdPartyTextFragment thirdPartyTextFragment = (ThirdPartyTextFragment) fragment;
                            // The text is loaded before any animation starts, so a failed load
                            // leaves the second panel visible and unanimated.
                            boolean error = false;
                            try {
                                thirdPartyTextFragment.loadText(thirdParty);
                            } catch (IOException e) {
                                error = true;
                                // The full stack trace goes to the app component's onMessage, and
                                // the flag then routes process to the error result instead of
                                // rethrowing.
                                ApplicationContext.getAppComponent().onMessage(AboutScreenShowThirdPartyElementAction.class.getName()+".process: " + ExceptionUtils.getFullStackTrace(e));
                            }
                            if (error)  {
                                this.result = new Result(this.getClass().getName() + "/error");
                            } else {
                                // Both animations come from the host's context; the third panel
                                // slides in while the second slides out, and only then is the
                                // second hidden.
                                Animation in = AnimationUtils.loadAnimation(host.getContext(), R.anim.slide_left_in);
                                Animation out = AnimationUtils.loadAnimation(host.getContext(), R.anim.slide_left_out);
                                thirdScreen.startAnimation(in);
                                secondScreen.startAnimation(out);
                                host1.hideView(secondScreen);
                                this.result = new Result(this.getClass().getName() + "/ok");
                            }
                        }
                        
                    }
                }
            }
        }
        
        
        
    }

    
}
