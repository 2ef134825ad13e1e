/*
 * Callback through which the manage fragment passes a tapped lock row's info, label text and
 * integer tag to its host.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.dbObject.ManageInfo;

public interface ManageActionListener extends FragmentListener {
    void onPersonTagChanged(ManageActionsFragment fragment, ManageInfo info, String tag, int type);
}
