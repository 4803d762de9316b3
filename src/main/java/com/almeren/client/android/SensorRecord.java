package com.almeren.client.android;

import android.database.Cursor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used as a POJO for holding the Sensor Data.
 */

class SensorRecord implements JsonEntity {
    /**
     * accuracy, elapsedTime and values are kept only in memory. Neither toJson nor the sensor
     * table stores them.
     */
    private int accuracy;
    private long elapsedTime;
    private float[] values;
    String type;
    Long time;
    List attributes;

    public SensorRecord() {
    }

    /**
     * Creates a SensorRecord from query on the sensor data table.
     *
     * @param cursor The cursor returned by querying the sensor data table.
     * @return SensorRecord formed from data in the the cursor
     */
    public static SensorRecord fromCursor(Cursor cursor) {
        SensorRecord record = new SensorRecord();
        record.setType(cursor.getString(cursor.getColumnIndexOrThrow(
                "type")));
        record.setAttributesFromString(cursor.getString(cursor.getColumnIndexOrThrow(
                "attribute")));
        record.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(
                "time")));
        return record;
    }

    /**
     * Turns a list of sensors into a JsonArray.
     *
     * @param sensors A list of SensorRecords to convert into JSON.
     * @return sensors contained in a JSONArray.
     */
    public static JSONArray toJsonArray(List sensors) {
        JSONArray jsonArray = new JSONArray();
        // Every element is cast, so anything that is not a SensorRecord throws a
        // ClassCastException.
        for (Object obj : sensors) {
            SensorRecord sensor = (SensorRecord) obj;
            jsonArray.put(sensor.toJson());
        }
        return jsonArray;
    }

    /**
     * Turns this SensorRecord into a JSONObject.
     *
     * @return A JSONObect representing this SensorRecord.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null time or type leaves that key out of the object.
            json.put("time", time);
            json.put("type", type);
            json.put("attribute", getAttributesJson());
        } catch (JSONException e) {
            AgentLog.logError("PlacedAgent", "Failed to create JSON String for Sensor", e);
        }
        return json;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setElapsedTime(long elapsedRealtime) {
        this.elapsedTime = elapsedRealtime;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets values field of sensor data.
     * Note the values are cloned.
     */
    public void setValues(float[] values) {
        // Cloning keeps later changes to the caller's array out of this record. A null array
        // throws a NullPointerException.
        this.values = values.clone();
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAttributesFromString(String attributesJson) {
        this.setAttributes(Attribute.parseList(attributesJson));
    }

    public void setAttributes(List attributes) {
        this.attributes = attributes;
    }

    public float[] getValues() {
        // Returns the stored array itself, so changes to it alter this record.
        return values;
    }

    public String getType() {
        return type;
    }

    public Long getTime() {
        return time;
    }

    public List getAttributes() {
        return attributes;
    }

    public String getAttributesString() {
        return Attribute.toJsonString(getAttributes());
    }

    public JSONArray getAttributesJson() {
        return Attribute.toJsonArray(getAttributes());
    }
}
