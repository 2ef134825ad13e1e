/*
 * Waits for the soft keyboard to close, then selects a message: it records the message id in the
 * list fragment and reports the message, with its folder and account ids, to the host activity on
 * behalf of a target fragment. While the keyboard takes up more than 15% of the window height, it
 * reposts itself on the given handler every 100 ms.
 */
package com.cisco.bce.fragment;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.cisco.bce.dbObject.Message;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.utils.FragmentAction;

class MessageSearchRunnable implements Runnable {
    final MessageListFragment searchFragment;
    final Handler handler;
    final Message message;
    /**
     * Reported as the source fragment of the result, so it must be a Fragment or the cast below
     * fails.
     */
    final Object target;

    MessageSearchRunnable(MessageListFragment instance, Handler handlerparm, Message messageparm, Object targetparm) {
        searchFragment = instance;
        handler = handlerparm;
        message = messageparm;
        target = targetparm;
    }

    @Override
    public void run() {
        Rect r = new Rect();
        searchFragment.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int screenHeight = searchFragment.getActivity().getWindow().getDecorView().getRootView().getHeight();
        // With a 2000 px root view and a visible frame bottom of 1200, keypadHeight is 800, above
        // the 300 px threshold, so the check repeats; a bottom of 2000 gives 0 and the message is
        // reported.
        int keypadHeight = screenHeight - r.bottom;

        // Keyboard still visible: check again shortly.
        if (keypadHeight > screenHeight * 0.15) {
            handler.postDelayed(this, 100);
        } else {
            // The message goes in as a parcelable under its class name, alongside its database,
            // folder and account ids set through ExtrasBundle.
            Bundle data0 = new Bundle();
            data0.putString("FragmentAction", FragmentAction.SEARCH_CHANGED.name());
            data0.putString("selectionCore", null);

            data0.putParcelable(Message.class.getName(), message);

            ExtrasBundle data = new ExtrasBundle(data0);

            searchFragment.selectedMessageId.set(message.getId());

            data.setMessageDbId(message.getId());
            data.setFolderId(message.getFolder().getCode());
            data.setAccountId(message.getAccount().getId());

            data.putString("FragmentAction", FragmentAction.OK.name());

            ((FragmentResultCallback) searchFragment.getActivity()).onFragmentResult((Fragment) target, searchFragment.getTag(), data.getBundle());
        }
    }
}
