/*
 * Click task for the empty-state refresh button that asks the host activity for new data.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class RefreshClickAction extends BaseTask {
    final PaginatorFragment fragment;

    RefreshClickAction(PaginatorFragment paginatorFragment) {
        fragment = paginatorFragment;
    }

    @Override
    public void run() {
        fragment.requestRefresh();
    }
}
