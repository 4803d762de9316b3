/*
 * Exercises the agent end to end against AgentTestSupport's loopback server. A started session
 * stores SESSION_START and arms the sync timer. Ending it stores SESSION_END and syncs at once,
 * posting both records with the key and device info, after which no row is unsynced. Ending with
 * no open session stores nothing, and a disabled agent accepts session calls without failing.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgentTest {

    @Rule
    public final AgentTestSupport support = new AgentTestSupport();

    @Test
    public void sessionIsStoredAndSyncedWhenItEnds() throws Exception {
        support.agent.startSession();
        // Runs the posted start, so the row and the timers exist before the asserts.
        support.idle();
        assertEquals(1, support.rows("SESSION_START").size());
        assertNotNull(DaemonController.instance.syncTask);

        support.agent.endSession();
        support.idle();
        assertEquals(1, support.rows("SESSION_END").size());

        // The immediate sync from endSession has already run inside idle, so the body is queued;
        // poll still waits up to 5 s.
        JSONObject sync = new JSONObject(support.nextSync());
        assertEquals("test-key", sync.getString("key"));
        assertEquals("Android", sync.getJSONObject("device").getString("osName"));
        JSONArray records = sync.getJSONArray("records");
        // The records follow the _id order of the sync query.
        assertEquals("SESSION_START", records.getJSONObject(0).getString("type"));
        assertEquals("SESSION_END", records.getJSONObject(1).getString("type"));
        // Rows are marked only after the server's 200 answer.
        assertEquals(0, support.unsynced());
    }

    @Test
    public void endWithoutOpenSessionStoresNothing() {
        support.agent.endSession();
        support.idle();
        assertTrue(support.rows("SESSION_END").isEmpty());
    }

    @Test
    public void nullContextOrEmptyKeyLeavesAgentDisabled() {
        Agent noContext = new Agent(null, "key");
        Agent noKey = new Agent(RuntimeEnvironment.getApplication(), "");
        assertFalse(noContext.enabled);
        assertFalse(noKey.enabled);
        assertNull(noKey.agent);
        // These must not throw even though noKey.agent is null.
        noKey.startSession();
        noKey.endSession();
    }
}
