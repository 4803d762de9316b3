/*
 * Runnable whose run only calls start() on the controller held by the given WakeTimerTask.
 */
package com.almeren.client.android;

class InactivityTask implements Runnable {
    final DaemonController.WakeTimerTask monitor;

    InactivityTask(DaemonController.WakeTimerTask monitor){
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.controller.start();
    }
}
