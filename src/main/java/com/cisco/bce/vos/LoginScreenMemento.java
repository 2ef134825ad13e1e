/*
 * Empty marker type; its class name keys the saved login memento.
 */
package com.cisco.bce.vos;

public interface LoginScreenMemento
{
}
