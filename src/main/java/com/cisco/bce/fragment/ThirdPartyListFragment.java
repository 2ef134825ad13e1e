/*
 * List screen of third-party entries that opens a detail request for the tapped entry. Every
 * instance shows one static ThirdPartyList through a FilterableListAdapter with a
 * ThirdPartyViewBinder. A tap is passed on only when the activity implements ActivityHost.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cisco.bce.R;
import com.cisco.bce.adapter.FilterableListAdapter;
import com.cisco.bce.ui.adapter.ThirdPartyViewBinder;
import com.cisco.bce.applicationController.ActivityHost;
import com.cisco.bce.model.ThirdParty;
import com.cisco.bce.model.ThirdPartyList;
import com.cisco.bce.ui.fragments.requests.BceFragmentThirdPartyElementRequest;

import java.util.List;

public class ThirdPartyListFragment extends ListFragment {
    /* shared list of third party items */
    private static final List thirdParties =
        new ThirdPartyList();

    /**
     * Create new ThirdParty list fragment.
     *
     * @return new fragment.
     */
    public static ThirdPartyListFragment newInstance () {
        return new ThirdPartyListFragment();
    }

    /**
     * Runs from onActivityCreated, when getListView has a view to return; the selector gives rows
     * the clickable background.
     */
    private void setupAdapter () {
        FilterableListAdapter adapter =
            new FilterableListAdapter(this.getActivity(),
                                      android.R.layout.simple_list_item_1, thirdParties);

        adapter.setRowBinder(new ThirdPartyViewBinder());
        this.setListAdapter(adapter);
        this.getListView().setSelector(R.drawable.back_clickable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setupAdapter();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onListItemClick (ListView l, View v, int position, long id) {
        ListAdapter adapter = l.getAdapter();

        // Null before an adapter is set, in which case the click is ignored.
        if (adapter != null) {
            // The item is taken from the adapter's current contents at that position.
            ThirdParty item = (ThirdParty) ((FilterableListAdapter) adapter).getItem(position);
            BceFragmentThirdPartyElementRequest request = new BceFragmentThirdPartyElementRequest();

            request.setThirdParty(item);

            Activity activity = this.getActivity();

            // When the host is not an ActivityHost, no request is shown and the click has no
            // effect.
            if (activity instanceof ActivityHost) {
                ((ActivityHost) activity).showRequest(request);
            }
        }
    }
}
