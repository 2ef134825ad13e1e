/*
 * Static lookup from a class name to one shared LandingScreenListener instance for each of the
 * three action classes, filled once when the class initialises.
 */
package com.cisco.bce.ui;

import java.util.HashMap;
import java.util.Map;

class ScreenActionRegistry {

    static private Map actions = new HashMap();
    
    // Actions are registered under their class names
    static {
        actions.put(ActionLandingScreen.class.getName(), new ActionLandingScreen());
        actions.put(ActionBack.class.getName(), new ActionBack());
        actions.put(ActionLaunchScreen.class.getName(), new ActionLaunchScreen());
    }
    
    /**
     * HashMap.get returns null for a key that was not registered, so any name other than those
     * three class names yields null.
     */
    static LandingScreenListener getAction(String key) {
        return (LandingScreenListener) actions.get(key);
    }
}
