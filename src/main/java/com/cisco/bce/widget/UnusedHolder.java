/*
 * Package-private class with only an empty constructor and no state or behavior.
 */
package com.cisco.bce.widget;

class UnusedHolder
{

    UnusedHolder()
    {
    }
}
