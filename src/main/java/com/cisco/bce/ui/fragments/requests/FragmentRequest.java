/*
 * Marker interface that groups fragment requests as Invokable and adds no members.
 */
package com.cisco.bce.ui.fragments.requests;

import com.cisco.bce.ui.actions.Invokable;

public interface FragmentRequest extends Invokable {}
