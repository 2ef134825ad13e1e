/*
 * Clears the landing screen after a delete. It removes the checked messages named in the
 * arguments, drops any progress fragment from the middle and right panes, and empties the facade.
 * It then applies a message list transition built from the same arguments.
 */
package com.cisco.bce.ui;

import android.app.Fragment;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ProgressFragment;
import com.cisco.bce.ui.transitions.LandingScreenFacadeMessageListTransition;

class ClearPanesAction extends BaseTask {
    ClearPanesAction(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() {
        // Runs first, before any fragment transaction is committed.
        landingScreen.deleteCheckedMessages(getArguments());

        Fragment f = landingScreen.getFragmentManager()
                .findFragmentById(R.id.middleScreen);
        if (f instanceof ProgressFragment) {
            landingScreen.getFragmentManager().beginTransaction().remove(f).commit();
        }

        // A progress fragment in the right pane also takes the right screen away, which a middle
        // pane progress fragment does not.
        f = landingScreen.getFragmentManager().findFragmentById(R.id.rightScreen);
        if (f instanceof ProgressFragment) {
            landingScreen.getFragmentManager().beginTransaction().remove(f).commit();
            landingScreen.removeRightScreen();
        }

        landingScreen.facade.clear();

        LandingScreenFacadeMessageListTransition trans =
                LandingScreenFacadeMessageListTransition.fromBundle(getArguments());
        landingScreen.applyTransition(trans);
        return null;
    }

    final SimpleLandingScreen landingScreen;
}
