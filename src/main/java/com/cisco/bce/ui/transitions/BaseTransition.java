/*
 * Abstract base for transitions that adds nothing to the Transition interface.
 */
package com.cisco.bce.ui.transitions;

public abstract class BaseTransition implements Transition {
}
