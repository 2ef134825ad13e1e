/*
 * Parcelable action that handles a fragment request against an activity host.
 */
package com.cisco.bce.ui.actions;

import com.cisco.bce.applicationController.ActivityHost;
import com.cisco.bce.ui.fragments.requests.FragmentRequest;

public interface Action extends Invokable, ResultProvider {
    void process(ActivityHost host, FragmentRequest r);
}
