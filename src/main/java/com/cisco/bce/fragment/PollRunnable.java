/*
 * Polls the fragment's state through the shared handler until the state reports results or the
 * state is null.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.fragment.states.ManageMasterState;

class PollRunnable implements Runnable {
    final PaginatorFragment fragment;

    PollRunnable(PaginatorFragment paginatorFragment) {
        fragment = paginatorFragment;
    }

    @Override
    public void run() {
        // Keeps reloading every 3 seconds until the state has results.
        ManageMasterState state = fragment.state;
        if (state == null) return;
        if (state.hasResults()) return;
        // When not resumed it skips the reload but still reschedules; only pausePolling removes
        // the pending post.
        if (fragment.isResumed())
            state.reloadWithCache();
        fragment.handler.postDelayed(this, 3000L);
    }
}
