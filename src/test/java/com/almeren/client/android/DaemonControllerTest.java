/*
 * Exercises the shared DaemonController.instance against Robolectric's clock: sync uploads, the
 * move of ClientConfig.timerPeriod from 5000 to 30000 ms, and ending a session after inactivity.
 * Queued work runs only when support.idle() is called. Each step therefore posts or starts a task,
 * idles, and then asserts on the uploads and row counts that support captured.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DaemonControllerTest {

    @Rule
    public final AgentTestSupport support = new AgentTestSupport();

    private DaemonController controller;

    @Before
    public void setUp() {
        controller = DaemonController.instance;
    }

    /**
     * Runs one inactivity check by posting the task, wrapped in HfwTimeoutTask, and idling the
     * handler so it finishes before the caller asserts.
     */
    private void runTimeoutCheck() {
        support.handler.post(new HfwTimeoutTask(new DaemonController.InactivityTimerTask(controller)));
        support.idle();
    }

    @Test
    public void syncTimerSendsStoredRows() throws Exception {
        ClientConfig.timerPeriod = 50L;
        support.handler.logSystemEvent("MODEL_EVENT", null, false);
        controller.start();

        JSONObject sync = new JSONObject(support.nextSync());
        assertEquals("MODEL_EVENT", sync.getJSONArray("records").getJSONObject(0).getString("type"));
        // Idling lets the sync response be handled, after which no row is left unsynced.
        support.idle();
        assertEquals(0, support.unsynced());
    }

    @Test
    public void timerPeriodMovesTo30000After25SecondsOfSession() {
        support.agent.startSession();
        support.idle();

        // The event timestamp is set at 20 s, so after the next 6 s the session is 26 s old but
        // only 6 s past its last event. The period still changes, so the switch follows session
        // age and its limit lies between 20 and 26 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        support.agent.agent.setEventTimestamp(SystemClock.elapsedRealtime());
        runTimeoutCheck();
        assertEquals(5000L, ClientConfig.timerPeriod);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        runTimeoutCheck();
        assertEquals(30000L, ClientConfig.timerPeriod);
        assertNotNull(controller.syncTask);
        assertTrue(support.rows("SESSION_END").isEmpty());
    }

    @Test
    public void inactivityEndsSessionAndSleepsUntilWake() {
        ClientConfig.timerPeriod = 30000L;
        support.agent.startSession();
        support.idle();

        // At 299 s the sync timer survives and at 301 s the session ends, so the inactivity limit
        // lies between these two times.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(299));
        runTimeoutCheck();
        assertNotNull(controller.syncTask);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        runTimeoutCheck();
        assertEquals(1, support.rows("SESSION_END").size());
        assertNull(controller.syncTask);
        assertNull(controller.inactivityTask);
        assertNotNull(controller.wakeTask);

        controller.wakeTask.run();
        support.idle();
        assertNotNull(controller.syncTask);
        assertNull(controller.wakeTask);
    }

    @Test
    public void syncKeepsRowsUntilServerAccepts() throws Exception {
        support.handler.logSystemEvent("MODEL_EVENT", null, false);
        // A 500 answer still sends the request but leaves the rows stored. The later 204 answer
        // carries those rows plus at least one added since, and afterwards nothing stays unsynced.
        support.status = 500;
        controller.sync();
        assertNotNull(support.nextSync());
        int kept = support.unsynced();
        assertTrue(kept > 0);

        support.status = 204;
        controller.sync();
        JSONObject sync = new JSONObject(support.nextSync());
        assertTrue(sync.getJSONArray("records").length() > kept);
        assertEquals(0, support.unsynced());
    }

    @Test
    public void syncSendsNothingWithoutRows() {
        BatteryEventLogger.setLoggingEnabled(false);
        controller.sync();
        assertTrue(support.received.isEmpty());
    }
}
