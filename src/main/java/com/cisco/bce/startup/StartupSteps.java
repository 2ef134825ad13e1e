/*
 * Runs the migration check first, then the call-home step, in that order.
 */
package com.cisco.bce.startup;

public class StartupSteps extends AbstractStepList {

    public StartupSteps() {
        add(new MigrationStep());
        add(new CallHomeStep());
    }
}
