/*
 * Task that rewrites the screen's view object and then applies a login transition built from the
 * task's arguments.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.transitions.LandingScreenLoginFacadeMessageLoginTransition;

class LoginTransitionTask extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    LoginTransitionTask(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() {
  
        // Keeps account, folder, auth, request, message and envelope cover from the current vo,
        // and passes null, null and false for the last three values. This happens before the
        // transition is applied.
        screen.updateVo(screen.vo.getAccount(),
                screen.vo.getFolder(), screen.vo.getAuth(), screen.vo.getRequest(), screen.vo.getMessage(),
                screen.vo.getEnvelopeCover(), null, null, false);
    
        // Do login transition
        screen.applyTransition(LandingScreenLoginFacadeMessageLoginTransition.fromBundle(getArguments()));
        return null;
    }
}
