/*
 * When run, calls sync() on the static DaemonController instance, not through the stored timer
 * task.
 */
package com.almeren.client.android;

class CallbackRunnable implements Runnable {

    final DaemonController.SyncTimerTask target;

    CallbackRunnable(DaemonController.SyncTimerTask target) {
        this.target = target;
    }

    @Override
    public void run() {
        DaemonController.instance.sync();
    }
}
