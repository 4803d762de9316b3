package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used to facilitate logging of internal battery events through the agent.
 */
class BatteryEventLogger {
    /**
     * Only the first getInstance call creates the instance. The agent passed in later calls is
     * ignored.
     */
    private static BatteryEventLogger instance;

    /**
     * Logging is off until setLoggingEnabled(true) is called.
     */
    private static boolean loggingEnabled = false;

    private EventHandler agent;

    private BatteryEventLogger(EventHandler agent) {
        this.agent = agent;
    }

    /**
     * Gets the instance of the BatteryEventLogger, creating it on the first call.
     * @param agent The agent to log through.
     * @return The instance
     */
    public static BatteryEventLogger getInstance(EventHandler agent) {
        if (instance == null) {
            instance = new BatteryEventLogger(agent);
        }
        return instance;
    }

    /**
     * Simple log helper method that simplifies event logging up to only have
     * to a single key/value pair.  Will only log if we are in debug mode.
     *
     * @param key key to appear in the event name
     * @param value value to appear in the event name
     */
    public static void logEventIfDebug(String key, String value) {
        // This needs both debugFlag and loggingEnabled, because logEventAlways does not bypass the
        // enabled check.
        if (ClientConfig.debugFlag) {
            logEventAlways(key, value);
        }
    }

    /**
     * Simple log helper method that simplifies event logging up to only have
     * to a single key/value pair.  Logs if logging is enabled or if
     * overrideDisable is set to true.
     *
     * @param key key to appear in the event name
     * @param value value to appear in the event name
     * @param overrideDisable optionally set to true to ignore the loggingEnabled
     * check.
     */
    public static void logEventWithFlag(String key, String value, boolean overrideDisable) {
        // overrideDisable bypasses only the enabled check. Without an instance the event is still
        // dropped.
        if (!overrideDisable && !loggingEnabled) {
            AgentLog.logDebug("UtilBatteryEventLogger", "Logging is disabled");
            return;
        }
        if (instance == null) {
            AgentLog.logError("UtilBatteryEventLogger", "Logger has not been initialized");
            return;
        }
        List<Attribute> eventAttributes = new ArrayList<Attribute>();
        eventAttributes.add(new Attribute(key, value));
        instance.sendEvents(eventAttributes);
    }

    private void sendEvents(List<Attribute> eventAttributes) {
        // Every batch goes out as a single MODEL_EVENT system event.
        agent.logSystemEvent("MODEL_EVENT", eventAttributes, false);
    }

    /**
     * Allows for logging of battery internal events, checking only that logging has
     * been enabled.
     *
     * @param eventData Accepts a map of data to log.
     */
    public static void logEvents(Map<String, String> eventData) {
        if(!loggingEnabled) {
            AgentLog.logDebug("UtilBatteryEventLogger", "Logging is disabled");
            return;
        }
        if (instance == null) {
            AgentLog.logError("UtilBatteryEventLogger", "Logger has not been initialized");
            return;
        }
        List<Attribute> eventAttributes = new ArrayList<Attribute>();
        // A null map throws a NullPointerException. An empty map still sends an event with no
        // attributes.
        Set<Map.Entry<String, String>> eventDataSet = eventData.entrySet();
        for (Map.Entry<String, String> eventDataEntry : eventDataSet) {
            String eventKey = eventDataEntry.getKey();
            String eventValue = eventDataEntry.getValue();
            eventAttributes.add(new Attribute(eventKey, eventValue));
        }

        instance.sendEvents(eventAttributes);
    }

    /**
     * Turns battery event logging on or off
     *
     * @param enabled if true allows logs to be sent.  False prevents log transmission.
     */
    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    /**
     * Simple log helper method that simplifes event logging up to only have
     * to a single key/value pair.  Logs only if logging is enabled.
     *
     * @param key key to appear in the event name
     * @param value value to appear in the event name
     */
    public static void logEventAlways(String key, String value) {
        // Passes false, so this still logs only while logging is enabled.
        logEventWithFlag(key, value, false);
    }
}
