/*
 * Builds the agent's working parts only when AgentBase has marked it enabled: an EventHandler for
 * sessions and events, the shared DaemonController bound to that handler, and the
 * BatteryEventLogger, whose model events follow ClientConfig.logModel.
 */
package com.almeren.client.android;

import android.content.Context;

/**
 * The agent that an app creates with its context and key. It records sessions and its own events,
 * and its daemon sends them to the server.
 *
 * <pre>
 * Agent agent = new Agent(context, key);
 * agent.startSession();
 * ...
 * agent.endSession();
 * </pre>
 */
public class Agent extends AgentBase {

    /**
     * @param context application context
     * @param key application key
     */
    public Agent(Context context, String key) {
        super(context, key);
        if (enabled) {
            agent = new EventHandler(context, key);
            // The daemon is a static singleton, so each enabled Agent replaces the one an earlier
            // Agent set.
            DaemonController.instance = new DaemonController(agent);
            BatteryEventLogger.getInstance(agent);
            BatteryEventLogger.setLoggingEnabled(ClientConfig.logModel);
        }
    }
}
