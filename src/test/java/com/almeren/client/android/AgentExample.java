/*
 * Runs a real agent against whatever listens at ClientConfig.syncUrl. When nothing answers, the
 * sync's IOException is only logged and the stored records stay unsynced.
 */
package com.almeren.client.android;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, under Robolectric: it creates the agent, starts and ends a session, and
 * lets the agent sync what it stored to the sync address (ClientConfig.syncUrl). The plain test
 * command leaves it out; run it with mvn test -Dtest=AgentExample, the stand-in of stubs/
 * listening.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentExample {

    @Test
    public void startAndEndSession() {
        // A real Agent sets the static DaemonController.instance that the EventHandler relies on.
        Agent agent = new Agent(RuntimeEnvironment.getApplication(), "example-key");
        agent.startSession();
        agent.endSession();

        // the agent stores and syncs on its own thread: wait until it is done
        shadowOf(agent.agent.handler.getLooper()).idle();
    }
}
