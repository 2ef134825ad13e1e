/*
 * Records the most recent lifecycle callback as a LifecycleState and runs queued tasks on resume.
 * Each callback simply overwrites the state, so getState reports the latest one and does not check
 * the order of callbacks.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.applicationController.task.BaseTask;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class LifecycleDispatcher {

    private LifecycleState state = LifecycleState.VOID;
    /**
     * Its iterator is weakly consistent, which lets onResume remove entries while looping without
     * a ConcurrentModificationException.
     */
    private Queue pendingTasks = new LinkedBlockingQueue();

    public void onStart() {
        this.state = LifecycleState.STARTED;
    }

    public void onCreate(Bundle state) {
        this.state = LifecycleState.CREATED;
    }

    public void onResume() {
        // The state is set before the tasks run, so a task that checks getState already sees
        // RESUMED.
        this.state = LifecycleState.RESUMED;
        // Run each pending task once and drop it from the queue
        for (BaseTask task : (Queue<BaseTask>) this.pendingTasks) {
            task.run();
            this.pendingTasks.remove(task);
        }
    }

    public void onPause() {
        this.state = LifecycleState.PAUSED;
    }

    public void onStop() {
        this.state = LifecycleState.STOPPED;
    }

    public void onDestroy() {
        this.state = LifecycleState.DESTROYED;
    }

    public LifecycleState getState() {
        return this.state;
    }

    public void onSaveInstanceState() {
        this.state = LifecycleState.STATE_SAVED;
    }

}
