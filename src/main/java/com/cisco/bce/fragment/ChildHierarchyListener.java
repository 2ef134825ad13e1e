/*
 * Hierarchy listener for a message list that unchecks the selector checkbox of each row added
 * while the list is in single-choice mode, so newly attached rows never show as checked.
 */
package com.cisco.bce.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cisco.bce.R;

class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    final MessageListFragment searchFragment;

    ChildHierarchyListener(MessageListFragment instance) {
        searchFragment = instance;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // The parent is cast, so this listener must only be attached to a ListView.
        ListView listView = (ListView) parent;

        if (listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            CheckBox selector = (CheckBox) child.findViewById(R.id.selector);

            // Rows without a selector view are left alone.
            if (selector != null) {
                if (selector.isChecked())
                    selector.setChecked(false);
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }
}
