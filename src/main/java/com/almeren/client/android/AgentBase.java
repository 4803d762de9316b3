package com.almeren.client.android;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

/**
 * Base implementation for the agent.
 */
abstract class AgentBase {

    /*
     * The agent that handles the sessions; null until initialized.
     */
    protected EventHandler agent = null;
    
    /*
     * enabled is false if one of the setup checks in the constructor failed,
     * otherwise true.
     */
    protected boolean enabled = true;
    
    /**
     * Constructs a new agent base.
     *
     * @param root application context
     * @param key application key
     */
    public AgentBase(Context root, String key) {
        // Checks run in order and only the first failure is logged. Any failure sets enabled to
        // false. With debugFlag on, a null context or an empty key throws, but an old SDK never
        // does.
        if (root == null) {
            String logString = "context cannot be null. exiting agent setup";
            if (ClientConfig.logFlag) Log.e("PlacedAgent", logString);
            if (ClientConfig.debugFlag)
                throw new IllegalArgumentException();
            enabled = false;
        } else if (TextUtils.isEmpty(key)) {
            String logString = "appkey cannot be null. exiting agent setup";
            if (ClientConfig.logFlag) Log.e("PlacedAgent", logString);
            if (ClientConfig.debugFlag)
                throw new IllegalArgumentException();
            enabled = false;
        } else if (!DeviceUtil.isSdkSupported()) {
            String logString = "android sdk version below min " +
                    "supported version %s. exiting agent setup";
            if (ClientConfig.logFlag)
                Log.e("PlacedAgent",
                        String.format(logString, Build.VERSION_CODES.ECLAIR_MR1));
            enabled = false;
        }
    }

    /**
     * verifies that the agent was initialized.
     * @return true is agent was properly initialized. false if not
     */
    private boolean isInitialized() {
        // agent is assigned outside this constructor. Until it is set, session calls log and
        // return.
        if (agent == null) {
            Log.e("PlacedAgent", "invalid initialization of the placed agent");
            return false;
        }
        return true;
    }

    /**
     * Starts a session and records its start time.
     */
    public synchronized void startSession() {
        if (ClientConfig.logFlag) Log.v("PlacedAgent", "logStartSession invoked");
        if (!isInitialized()) {
            if (ClientConfig.logFlag)
                Log.e("PlacedAgent", "agent has not been initialized");
            return;
        }
        agent.postStartSession();
        // The timestamp is taken after the start is posted. elapsedRealtime counts from boot and
        // is not affected by wall-clock changes.
        agent.setEventTimestamp(SystemClock.elapsedRealtime());
    }

    /**
     * Ends the current session.
     */
    public synchronized void endSession() {
        if (ClientConfig.logFlag) Log.v("PlacedAgent", "logEndSession invoked");
        if (!isInitialized()) {
            if (ClientConfig.logFlag)
                Log.e("PlacedAgent", "agent has not been initialized");
            return;
        }
        agent.postEndSession();
    }
}
