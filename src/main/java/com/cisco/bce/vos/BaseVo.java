/*
 * Keeps listeners in a Vector in the order added, duplicates included; notifyObservers hands the
 * given data to each one's onChanged in that order.
 */
package com.cisco.bce.vos;

import java.util.List;
import java.util.Vector;

public abstract class BaseVo implements Listenable
{
    private List listeners = new Vector();

    @Override
    public void addListener(Listener listener)
    {
        this.listeners.add(listener);
    }

    public void notifyObservers(Object data)
    {
        final List vector = this.listeners;

        for (Object listener : vector)
        {
            ((Listener)listener).onChanged(data);
        }
    }
}
