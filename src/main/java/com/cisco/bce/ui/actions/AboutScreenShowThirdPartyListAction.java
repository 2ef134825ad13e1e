/*
 * Slides the about screen from its first panel to its second, the panel listing third-party
 * entries. process requires a BceFragmentThirdPartyListRequest, an AboutScreen host and both panel
 * views; otherwise result is the class name plus "/error". Only the request's type is checked, and
 * none of its data is read. On success result is the class name plus "/ok".
 */
package com.cisco.bce.ui.actions;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ActivityHost;
import com.cisco.bce.model.Result;
import com.cisco.bce.ui.AboutScreen;
import com.cisco.bce.ui.fragments.requests.BceFragmentThirdPartyListRequest;
import com.cisco.bce.ui.fragments.requests.FragmentRequest;

public class AboutScreenShowThirdPartyListAction extends BaseAction {
    
    private Result result;
    
    
    @Override
    public void process(ActivityHost host, FragmentRequest r) {
        if (!(r instanceof BceFragmentThirdPartyListRequest)) {
            this.result = new Result(this.getClass().getName() + "/error");
        } else {
            if (!(host instanceof AboutScreen)) {
                this.result = new Result(this.getClass().getName() + "/error");
            } else {
                AboutScreen host1 = (AboutScreen) host;
                
                // The variable secondScreen holds the first panel and thirdScreen holds the
                // second, so the first panel is the one animated out and hidden.
                View secondScreen = host1.findViewById(R.id.firstScreen);

                if (secondScreen == null) {
                    this.result = new Result(this.getClass().getName() + "/error");
                } else {
                    View thirdScreen = host1.findViewById(R.id.secondScreen);

                    if (thirdScreen == null) {
                        this.result = new Result(this.getClass().getName() + "/error");
                    } else {
                        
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
