/*
 * Runs the session's background work. A daemon java.util.Timer fires an inactivity task and a sync
 * task every ClientConfig.timerPeriod, and each one only posts a runnable to the EventHandler's
 * thread, so the real work runs there and not on the timer thread. stop(false) replaces both
 * timers with a one-shot wake task that fires after currentSampleWindow. sync sends every row not
 * yet synced, in id order, as one JSON POST to ClientConfig.syncUrl. On a 2xx answer it marks only
 * the rows up to the last id it read, so a row inserted during the upload waits for the next sync.
 */
package com.almeren.client.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent's daemon: timers that check the session for inactivity and sync the stored records
 * to the server. Each timer posts its work to the session's thread.
 */
class DaemonController {

    /**
     * Set by Agent's constructor and used directly by EventHandler, so it must be set before any
     * session starts or any event is sent.
     */
    static DaemonController instance;

    final EventHandler session;

    private final ZoneAnalyzer zoneAnalyzer = new ZoneAnalyzer();

    /**
     * The daemon flag keeps this timer thread from holding the JVM open; this one thread runs all
     * three tasks in turn.
     */
    private final Timer timer = new Timer("DaemonController", true);

    /* the running timers, null while stopped */
    TimerTask inactivityTask;
    TimerTask syncTask;

    /* the timer that starts the daemon again after stop(false) */
    TimerTask wakeTask;

    DaemonController(EventHandler session) {
        this.session = session;
        zoneAnalyzer.setProvider(new AgentZoneProvider(session.context));
    }

    /**
     * Schedules the inactivity check and the sync every timerPeriod, replacing any timers set
     * before.
     */
    synchronized void start() {
        // Cancelling first stops repeated start calls from stacking a second pair of timers.
        cancelAll();
        inactivityTask = new InactivityTimerTask(this);
        syncTask = new SyncTimerTask(this);
        // The first run comes one period after the call, then one comes every period. The period
        // is read here, so a later change to timerPeriod takes effect only at the next start.
        timer.schedule(inactivityTask, ClientConfig.timerPeriod, ClientConfig.timerPeriod);
        timer.schedule(syncTask, ClientConfig.timerPeriod, ClientConfig.timerPeriod);
    }

    /**
     * Cancels the timers. Without restart the daemon sleeps for the sample window and then starts
     * again.
     */
    synchronized void stop(boolean restart) {
        cancelAll();
        // With restart true nothing new is scheduled, and the timers stay off until start is
        // called again.
        if (!restart) {
            wakeTask = new WakeTimerTask(this);
            // This fires only once, for example after 50000 ms at the default period.
            timer.schedule(wakeTask, ClientConfig.currentSampleWindow());
        }
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so start and stop always build new tasks.
     * purge removes the cancelled ones from the timer's queue.
     */
    private void cancelAll() {
        if (inactivityTask != null) inactivityTask.cancel();
        if (syncTask != null) syncTask.cancel();
        if (wakeTask != null) wakeTask.cancel();
        inactivityTask = null;
        syncTask = null;
        wakeTask = null;
        timer.purge();
    }

    /**
     * Analyses the zone, then sends every record not yet synced, with the app key and the device,
     * in one POST to the sync address. The records are marked synced on a 2xx answer and kept for
     * the next sync otherwise.
     */
    void sync() {
        // Runs on every sync, before the database is read and even when nothing is pending.
        zoneAnalyzer.analyzeZone();

        SQLiteDatabase db = session.getDatabase();
        String table = session.table.getTableName();
        String idColumn = session.table.getIdColumn();
        List<SensorRecord> records = new ArrayList<SensorRecord>();
        // Stays -1 only when no row was read, and that case returns early below.
        long lastId = -1;
        // A NULL sync column marks a row as not yet sent. Ordering by id makes lastId the largest
        // id in this batch.
        Cursor cursor = db.query(table, null, "sync IS NULL", null, null, null, idColumn);
        try {
            while (cursor.moveToNext()) {
                records.add(SensorRecord.fromCursor(cursor));
                lastId = cursor.getLong(cursor.getColumnIndexOrThrow(idColumn));
            }
        } finally {
            cursor.close();
        }
        if (records.isEmpty()) {
            AgentLog.logDebug("DaemonController", "nothing to sync");
            return;
        }

        try {
            JSONObject body = new JSONObject();
            body.put("key", session.key);
            // The device info is serialised and parsed again so that it nests as a JSON object and
            // not as a string.
            body.put("device", new JSONObject(DeviceUtil.collectDeviceInfo(session.context).toJson()));
            body.put("records", SensorRecord.toJsonArray(records));

            HttpURLConnection connection = (HttpURLConnection) new URL(ClientConfig.syncUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode waits for the server's answer. A refused connection or a network
            // error raises IOException, and every row stays unsynced.
            int status = connection.getResponseCode();
            connection.disconnect();

            // Integer division keeps any 2xx: 204 / 100 = 2 passes, while 302 or 500 keeps the
            // rows for the next sync.
            if (status / 100 != 2) {
                AgentLog.logWarn("DaemonController", "sync refused with status ", status);
                return;
            }
            ContentValues values = new ContentValues();
            values.put("sync", System.currentTimeMillis());
            // Bounding by lastId marks exactly the rows that were sent, not rows stored after the
            // query ran.
            int synced = db.update(table, values, "sync IS NULL AND " + idColumn + " <= ?",
                    new String[] {Long.toString(lastId)});
            AgentLog.logDebug("DaemonController", "synced records: ", synced);
        } catch (IOException e) {
            AgentLog.logWarn("DaemonController", "sync failed, records kept: ", e);
        } catch (JSONException e) {
            AgentLog.logError("DaemonController", "Failed to create JSON for sync", e);
        }
    }

    /**
     * Runs on the timer thread and only posts work to the session's thread, passing along this
     * task.
     */
    static class InactivityTimerTask extends TimerTask {
        final DaemonController controller;

        InactivityTimerTask(DaemonController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            controller.session.post(new HfwTimeoutTask(this));
        }
    }

    /**
     * Fired once by stop(false). Like the other tasks, it hands its work to the session's thread.
     */
    static class WakeTimerTask extends TimerTask {
        final DaemonController controller;

        WakeTimerTask(DaemonController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            controller.session.post(new InactivityTask(this));
        }
    }

    /**
     * Fires every period and posts to the session's thread, passing along this task.
     */
    static class SyncTimerTask extends TimerTask {
        final DaemonController controller;

        SyncTimerTask(DaemonController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            controller.session.post(new CallbackRunnable(this));
        }
    }
}
