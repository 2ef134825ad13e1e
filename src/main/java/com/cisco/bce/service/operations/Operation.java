/*
 * A Parcelable unit of work: it is sent as a parcel, rebuilt on the other side, then run through
 * execute.
 */
package com.cisco.bce.service.operations;

import android.os.Parcelable;

import com.cisco.bce.service.ServiceBridge;

/**
 * Work a background request hands back to its service through ServiceBridge.dispatch.
 */
public interface Operation extends Parcelable {

    void execute(ServiceBridge bridge);
}
