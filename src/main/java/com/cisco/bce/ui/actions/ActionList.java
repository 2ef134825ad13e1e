/*
 * Raw list prefilled with one instance of each about-screen action, the list action first.
 */
package com.cisco.bce.ui.actions;

import java.util.ArrayList;

public class ActionList extends ArrayList {
    
    public ActionList() {
        this.add(new AboutScreenShowThirdPartyListAction());
        this.add(new AboutScreenShowThirdPartyElementAction());
    }        
        
}
