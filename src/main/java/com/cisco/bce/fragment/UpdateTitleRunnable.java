/*
 * Runnable posted after restoring state to refresh the action mode title from the checked items.
 */
package com.cisco.bce.fragment;

class UpdateTitleRunnable implements Runnable {
    final PaginatorFragment fragment;

    UpdateTitleRunnable(PaginatorFragment paginatorFragment) {
        fragment = paginatorFragment;
    }

    @Override
    public void run() {
        fragment.updateActionModeTitle();
    }
}
