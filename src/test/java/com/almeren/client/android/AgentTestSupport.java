/*
 * A JUnit rule that gives each test a fresh agent. It resets the ClientConfig statics that tests
 * may change, clears BatteryEventLogger's static instance by reflection, starts a loopback
 * HttpServer on a free port and points syncUrl at it, and then creates the Agent. Each request
 * body is queued in received and answered with status, so a test can set status to force a refused
 * sync. After the test it cancels the daemon's timers, quits the handler's looper and stops the
 * server.
 */
package com.almeren.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Before each test, creates the agent as an app does, with the static state that earlier tests
 * left reset; reads what it stored. Its server takes the agent's syncs on loopback.
 */
class AgentTestSupport extends ExternalResource {

    Agent agent;
    EventHandler handler;
    /**
     * Filled on the server's thread and read by the test's thread; the blocking queue carries the
     * bodies between them.
     */
    final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
    volatile int status = 200;
    private HttpServer server;

    @Override
    protected void before() throws Exception {
        // Reset before the Agent is built, because its constructor reads logModel and start reads
        // timerPeriod.
        ClientConfig.timerPeriod = 5000L;
        ClientConfig.logModel = true;
        ClientConfig.debugFlag = false;
        ClientConfig.testMode = false;
        Field instance = BatteryEventLogger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Sets the private static field to null, so logger state from an earlier test does not
        // carry over.
        instance.set(null, null);

        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Runs on the server's thread for every path; a length of -1 sends the status with no
        // body.
        server.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // The path /sync is matched by the "/" context above.
        ClientConfig.syncUrl = "http://localhost:" + server.getAddress().getPort() + "/sync";

        agent = new Agent(RuntimeEnvironment.getApplication(), "test-key");
        handler = agent.agent;
    }

    /** Waits until the handler's thread has run all that was posted to it. */
    void idle() {
        // Robolectric's shadow runs the looper's queued tasks, including any sync they start.
        shadowOf(handler.handler.getLooper()).idle();
    }

    String nextSync() throws InterruptedException {
        // Returns null if no request arrives within 5 s.
        return received.poll(5, TimeUnit.SECONDS);
    }

    /** The stored records of the type, oldest first, with their sync column. */
    List<SensorRecord> rows(String type) {
        List<SensorRecord> records = new ArrayList<SensorRecord>();
        // Ordering by _id puts the oldest row first.
        Cursor cursor = handler.getDatabase().query("sensorData", null, "type = ?",
                new String[] {type}, null, null, "_id");
        while (cursor.moveToNext()) {
            records.add(SensorRecord.fromCursor(cursor));
        }
        cursor.close();
        return records;
    }

    int unsynced() {
        Cursor cursor = handler.getDatabase().rawQuery("SELECT COUNT(*) FROM sensorData WHERE sync IS NULL", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Override
    protected void after() {
        // stop(true) cancels the timers without scheduling a wake task, so no timer fires after
        // the test. quitSafely still lets messages that are already due finish.
        DaemonController.instance.stop(true);
        handler.handler.getLooper().quitSafely();
        server.stop(0);
    }
}
