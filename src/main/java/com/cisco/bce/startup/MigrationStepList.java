/*
 * Step list that runs only the legacy database migration check.
 */
package com.cisco.bce.startup;

public class MigrationStepList extends AbstractStepList {
    public MigrationStepList(){
        add(new MigrationStep());
    }
}
