/*
 * Runnable that checks hfw time and inactivity for the controller of an InactivityTimerTask. It
 * may first switch timerPeriod to 30000 ms and restart that controller. It then ends the session
 * and stops the shared DaemonController instance when no activity was seen within the current
 * sample window.
 */
package com.almeren.client.android;

import android.os.SystemClock;

class HfwTimeoutTask implements Runnable {

    final DaemonController.InactivityTimerTask hfwTask;

    HfwTimeoutTask(DaemonController.InactivityTimerTask task){
        this.hfwTask = task;
    }

    @Override
    public void run() {

        long hfwTimeConsumed = hfwTask.controller.session.elapsedHfwTime(SystemClock.elapsedRealtime());
        AgentLog.logVerbose("PlacedAgent", "ActivityMonitor: hfw time completed ",hfwTimeConsumed );

        // After more than 25000 ms of hfw time, timerPeriod moves to 30000 ms and the controller
        // restarts. The 30000 check stops the restart from happening on every later run.
        if (ClientConfig.timerPeriod != 30000L) {
            if (hfwTimeConsumed > 25000L) {
                AgentLog.logVerbose("PlacedAgent", "ActivityMonitor: HFW corssover from ", ClientConfig.timerPeriod + " to LF 30000");
                ClientConfig.timerPeriod = 30000L;
                hfwTask.controller.stop(true);
                hfwTask.controller.start();
            }
        }


        // Measured on the elapsedRealtime clock, so lastActivityTime must come from that clock
        // too; with a window of 60000, a gap of 60001 ends the session.
        long timeSinceLastActivity = SystemClock.elapsedRealtime() - hfwTask.controller.session.lastActivityTime();

        AgentLog.logVerbose("PlacedAgent", "time since last activity is ", timeSinceLastActivity);

        if(timeSinceLastActivity > ClientConfig.currentSampleWindow()){
            if (ClientConfig.debugFlag)
                AgentLog.logVerbose("PlacedAgent", "detected inactivity. ending current session");
            hfwTask.controller.session.endSession();
            DaemonController.instance.stop(false);
        }
    }
}
