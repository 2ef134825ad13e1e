/*
 * Shows an empty pane: onCreateView inflates clear_layout without attaching it, and the fragment
 * keeps no state and handles no input.
 */
package com.cisco.bce.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.bce.R;

/**
 * Placeholder of the two-pane landing screen's middle pane while no folder is open.
 */
public class DetailsContainerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.clear_layout, container, false);
    }
}
