/*
 * Checks how BatteryEventLogger turns calls into MODEL_EVENT rows, which support.rows() gives back
 * in the order they were logged. A single event becomes one row with one attribute, and a map
 * becomes one row with one attribute per entry. The logging switch and the debug flag decide which
 * calls store anything at all.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryEventLoggerTest {

    @Rule
    public final AgentTestSupport support = new AgentTestSupport();

    /**
     * Fails the test unless the row holds exactly one attribute, then returns that attribute.
     */
    private Attribute onlyAttribute(SensorRecord record) {
        assertEquals(1, record.getAttributes().size());
        return (Attribute) record.getAttributes().get(0);
    }

    @Test
    public void eventsAreStoredAsModelEvents() {
        BatteryEventLogger.logEventAlways("activity", "walking");
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("zone", "COMMERCIAL");
        data.put("distance", "80.0");
        // LinkedHashMap keeps insertion order, so the row's attributes are zone then distance, and
        // index 1 must be distance.
        BatteryEventLogger.logEvents(data);

        List<SensorRecord> events = support.rows("MODEL_EVENT");
        assertEquals(2, events.size());
        Attribute attribute = onlyAttribute(events.get(0));
        assertEquals("activity", attribute.getName());
        assertEquals("walking", attribute.getValue());
        assertEquals(2, events.get(1).getAttributes().size());
        assertEquals("distance", ((Attribute) events.get(1).getAttributes().get(1)).getName());
    }

    @Test
    public void disabledLoggingDropsAllButOverriddenEvents() {
        BatteryEventLogger.setLoggingEnabled(false);
        // With logging off, logEventAlways and an empty map both store nothing; only a true third
        // argument to logEventWithFlag gets a row through.
        BatteryEventLogger.logEventAlways("activity", "walking");
        BatteryEventLogger.logEvents(new LinkedHashMap<String, String>());
        assertTrue(support.rows("MODEL_EVENT").isEmpty());

        BatteryEventLogger.logEventWithFlag("wifi_location", "overlap: 3", true);
        assertEquals("wifi_location", onlyAttribute(support.rows("MODEL_EVENT").get(0)).getName());
    }

    @Test
    public void debugEventsNeedDebugFlag() {
        BatteryEventLogger.logEventIfDebug("debug", "off");
        assertTrue(support.rows("MODEL_EVENT").isEmpty());

        ClientConfig.debugFlag = true;
        BatteryEventLogger.logEventIfDebug("debug", "on");
        // The flag is reset before the assertion, so a failing check cannot leave debug logging
        // on.
        ClientConfig.debugFlag = false;
        assertEquals("on", onlyAttribute(support.rows("MODEL_EVENT").get(0)).getValue());
    }
}
