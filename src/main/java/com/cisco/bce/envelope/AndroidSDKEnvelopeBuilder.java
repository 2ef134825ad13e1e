/*
 * Declares a public class in the envelope package that has no fields, constructors or methods of
 * its own.
 */
package com.cisco.bce.envelope;

public class AndroidSDKEnvelopeBuilder
{
}
