/*
 * Wraps the adapter handed to the action bar, forwarding every SpinnerAdapter call to the delegate
 * unchanged except getItemId. The first getItemId call after firstSelectionDone is cleared
 * schedules a delayed busy-count decrement on the owner. NavigationUpdateTask clears the flag and
 * raises the count just before setting the selected row, so the raise and the decrement pair up.
 */
package com.cisco.bce.ui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

class NavigationSpinnerAdapter implements SpinnerAdapter {
    private SpinnerAdapter delegate;
    private NavigationController owner;
    /**
     * Package-visible so NavigationUpdateTask can reset it on each rebuild; it starts false, so
     * the first lookup on a fresh wrapper also schedules a decrement.
     */
    boolean firstSelectionDone = false;

    public NavigationSpinnerAdapter(SpinnerAdapter delegate, NavigationController owner) {
        this.delegate = delegate;
        this.owner = owner;
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return delegate.getDropDownView(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return delegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Only the first lookup after a reset schedules the decrement; later lookups just forward
        // to the delegate.
        if (!firstSelectionDone) {
            owner.setBusyDelayed(false);
            firstSelectionDone = true;
        }

        return delegate.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return delegate.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }
}
