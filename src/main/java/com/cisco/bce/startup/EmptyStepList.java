/*
 * Step list with no steps; every fan-out call does nothing.
 */
package com.cisco.bce.startup;

public class EmptyStepList extends AbstractStepList {}
