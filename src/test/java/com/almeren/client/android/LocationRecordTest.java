/*
 * Checks a LocationRecord built from an Android Location or from a cursor row, together with its
 * JSON and string forms. Values the source did not report must stay out of the JSON or stay null.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;
import android.location.Location;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationRecordTest {

    @Test
    public void locationBecomesJsonWithOnlyReportedValues() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(52.37);
        location.setLongitude(4.89);
        location.setAccuracy(12f);
        location.setTime(1000L);

        // The Location's own time, 1000, becomes receivedTime, while the second argument, 2000, is
        // what toJsonArray writes as time.
        LocationRecord record = LocationRecord.fromLocation(location, 2000L);
        assertEquals(Long.valueOf(1000L), record.getReceivedTime());

        JSONObject json = LocationRecord.toJsonArray(Arrays.asList(record)).getJSONObject(0);
        assertEquals("gps", json.getString("provider"));
        assertEquals(52.37, json.getDouble("latitude"), 0.0);
        assertEquals(12.0, json.getDouble("accuracy"), 0.0);
        assertEquals(2000L, json.getLong("time"));
        // Bearing and altitude were never set on the Location, so they are left out of the JSON
        // rather than written as zero.
        assertFalse(json.has("bearing"));
        assertFalse(json.has("altitude"));
    }

    @Test
    public void cursorRowKeepsNullColumnsNull() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"provider", "latitude", "longitude",
                "altitude", "accuracy", "bearing", "speed", "time"});
        // Columns are read by name. The null accuracy and speed stay null instead of 0, and
        // receivedTime has no column, so it is null too.
        cursor.addRow(new Object[] {"network", 1.5, -2.5, 10.0, null, 90f, null, 3000L});
        cursor.moveToFirst();

        LocationRecord record = LocationRecord.fromCursor(cursor);
        assertEquals(-2.5, record.getLongitude(), 0.0);
        assertEquals(90f, record.getBearing(), 0f);
        assertNull(record.getAccuracy());
        assertNull(record.getSpeed());
        assertNull(record.getReceivedTime());
        assertEquals("lat: 1.5 lng: -2.5 t: 3000", record.toString());
    }
}
