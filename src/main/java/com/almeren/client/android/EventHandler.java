/*
 * Owns the session's storage and its thread. Records go to a SQLite database named by the
 * SensorDataTable and created with its schema on first open. A HandlerThread runs posted work in
 * the order it was posted. Posted session start and end store SESSION_START and SESSION_END
 * records and drive the shared DaemonController: start opens the timers, and end stores its record
 * and syncs at once. The timestamps are volatile, so a value written on one thread is seen by
 * readers on other threads.
 */
package com.almeren.client.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.List;

/**
 * The agent's session and event handler. Sessions and system events are stored as SensorRecords
 * in the sensorData table; the session work runs on the handler's own thread.
 */
class EventHandler {

    final Context context;
    final String key;
    final SensorDataTable table;
    final Handler handler;

    private final SQLiteOpenHelper helper;

    /* elapsedRealtime at the start of the open session */
    private volatile long sessionStart;

    /* elapsedRealtime of the last activity */
    private volatile long lastActivity;

    /**
     * Set in postStartSession's runnable and checked in endSession, which postEndSession runs on
     * the same handler thread.
     */
    private boolean sessionOpen = false;

    public EventHandler(Context context, String key) {
        this.context = context;
        this.key = key;
        this.table = new SensorDataTable("agent", key);
        // onCreate runs only when the database file does not exist yet; version 1 with an empty
        // onUpgrade means the schema is never migrated.
        this.helper = new SQLiteOpenHelper(context, table.getDatabaseName(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(table.buildSchema());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // only version 1 exists
            }
        };
        HandlerThread thread = new HandlerThread("EventHandler");
        // The thread must be started before getLooper, which blocks until the thread's Looper is
        // ready.
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    SQLiteDatabase getDatabase() {
        // Opens or creates the database on the first call; SQLiteOpenHelper keeps it open for
        // later calls.
        return helper.getWritableDatabase();
    }

    /**
     * Runs the task on the handler's thread.
     */
    void post(Runnable task) {
        handler.post(task);
    }

    /**
     * Opens a session on the handler's thread: stores its start record and starts the daemon.
     */
    public void postStartSession() {
        post(new Runnable() {
            @Override
            public void run() {
                // The start record is stored before the session is marked open and is not synced
                // now; it goes with the next timer sync or with the end.
                logSystemEvent("SESSION_START", null, false);
                sessionStart = SystemClock.elapsedRealtime();
                sessionOpen = true;
                // Restarting cancels any timers left from an earlier session.
                DaemonController.instance.start();
            }
        });
    }

    public void postEndSession() {
        post(new Runnable() {
            @Override
            public void run() {
                endSession();
            }
        });
    }

    /**
     * Stores the end record of the open session and syncs at once; does nothing when no session
     * is open.
     */
    public void endSession() {
        // A second end, or an end that runs before the posted start, stores nothing.
        if (!sessionOpen) {
            return;
        }
        sessionOpen = false;
        // sendNow syncs on the calling thread, so the POST blocks this thread until the server
        // answers or the request fails.
        logSystemEvent("SESSION_END", null, true);
    }

    /**
     * Time in milliseconds from the session's start to now, both elapsedRealtime.
     */
    public long elapsedHfwTime(long now) {
        // Before the first start, sessionStart is 0, so this returns now itself.
        return now - sessionStart;
    }

    public void setEventTimestamp(long timestamp) {
        lastActivity = timestamp;
    }

    public long lastActivityTime() {
        return lastActivity;
    }

    /**
     * Stores a record of the type with the attributes, time now; with sendNow the daemon syncs at
     * once.
     */
    public void logSystemEvent(String type, List attributes, boolean sendNow) {
        SensorRecord record = new SensorRecord();
        record.setType(type);
        record.setAttributes(attributes);
        record.setTime(System.currentTimeMillis());
        getDatabase().insert(table.getTableName(), null, table.toContentValues(record));
        if (sendNow) {
            // Requires DaemonController.instance. The sync uploads this record together with every
            // other pending row.
            DaemonController.instance.sync();
        }
    }
}
