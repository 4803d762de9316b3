/*
 * Checks SensorDataTable's schema and the path of a SensorRecord into an in-memory SQLite table
 * and back out as JSON. Attributes go through the BLOB column, and sync is left null on insert.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensorDataTableTest {

    @Test
    public void recordRoundTripsThroughTable() throws Exception {
        SensorDataTable table = new SensorDataTable("agent", "key");
        // The schema is compared as an exact string, so any change to column names, types or
        // spacing breaks this assertion.
        assertEquals("CREATE TABLE sensorData (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "type STRING NOT NULL, attribute BLOB, time INTEGER NOT NULL, sync INTEGER)",
                table.buildSchema());

        SensorRecord record = new SensorRecord();
        record.setType("MODEL_EVENT");
        record.setTime(1234L);
        record.setAttributes(Arrays.asList(new Attribute("zone", "RESIDENTIAL")));

        // SQLiteDatabase.create(null) opens a memory-backed database, so nothing persists between
        // runs.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(table.buildSchema());
        db.insert(table.getTableName(), null, table.toContentValues(record));
        Cursor cursor = db.query(table.getTableName(), null, null, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // A freshly inserted row has no sync value.
        assertTrue(cursor.isNull(cursor.getColumnIndexOrThrow("sync")));

        JSONObject json = SensorRecord.toJsonArray(Arrays.asList(SensorRecord.fromCursor(cursor)))
                .getJSONObject(0);
        // The cursor is closed only after fromCursor has read the row into a record.
        cursor.close();
        assertEquals("MODEL_EVENT", json.getString("type"));
        assertEquals(1234L, json.getLong("time"));
        assertEquals("zone", json.getJSONArray("attribute").getJSONObject(0).getString("name"));
        assertEquals("RESIDENTIAL", json.getJSONArray("attribute").getJSONObject(0).getString("value"));
    }

    @Test
    public void recordWithoutAttributesLeavesThemOut() {
        SensorRecord record = new SensorRecord();
        record.setType("SESSION_START");
        record.setTime(1L);
        assertFalse(record.toJson().has("attribute"));
        // The sync key is present in the content values even though the first test shows that it
        // stores null.
        assertTrue(new SensorDataTable("agent", "key").toContentValues(record).containsKey("sync"));
    }
}
