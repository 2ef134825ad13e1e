/*
 * Records the tapped folder as the dialog's selection and refreshes the list so that the folder is
 * highlighted.
 */
package com.cisco.bce.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.cisco.bce.adapter.FolderListAdapter;

class FolderClickListener implements AdapterView.OnItemClickListener {
    final SentFolderDialogFragment fragment;
    final String[] folders;
    final FolderListAdapter adapter;

    FolderClickListener(SentFolderDialogFragment fragment, String[] folders, FolderListAdapter adapter) {
        this.fragment = fragment;
        this.folders = folders;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes the same array the adapter was built from; the stored name is what the
        // OK button later checks and saves.
        fragment.selectedFolder = folders[position];
        adapter.updateFolders(folders, fragment.selectedFolder);
        adapter.setHighlightEnabled(true);
    }
}
