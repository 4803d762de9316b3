package com.almeren.client.android;

import android.database.Cursor;
import android.location.Location;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Data Structure is to hold the Phone's location and information about it.
 */
class LocationRecord implements JsonEntity {

    /* The provider that generated this location */
    private String provider;

    /* The latitude of the location */
    private Double latitude;

    /* The longitude of the location */
    private Double longitude;

    /* The accuracy of the location */
    private Float accuracy;

    /* The altitude of the location */
    private Double altitude;

    /* The bearing of the location */
    private Float bearing;

    /* The speed of the location */
    private Float speed;

    /* The time the location was logged */
    private Long time;
    
    /* The time reported by the location itself */
    private Long receivedTime;

    /**
     * Fields are boxed so absent values stay null. org.json drops a key whose value is null, so
     * absent values are left out of the JSON.
     */
    public LocationRecord() {
    }

    /**
     * Create a LocationRecord from query on the location table.
     * @param cursor The cursor returned by querying the location table.
     *
     * @return LocationRecord formed from data in the the cursor
     */
    public static LocationRecord fromCursor(Cursor cursor) {
        LocationRecord record = new LocationRecord();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing.
        // receivedTime is not read here, so it stays null on records loaded from the table.
        record.setProvider(cursor.getString(cursor.getColumnIndexOrThrow(
                        "provider")));
        record.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(
                        "latitude")));
        record.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(
                        "longitude")));
        int index = cursor.getColumnIndexOrThrow("altitude");
        // Altitude, accuracy, bearing and speed are checked for NULL so they stay null rather
        // than becoming 0.
        if (!cursor.isNull(index)) {
            record.setAltitude(cursor.getDouble(index));
        }
        index = cursor.getColumnIndexOrThrow("accuracy");
        if (!cursor.isNull(index)) {
            record.setAccuracy(cursor.getFloat(index));
        }
        index = cursor.getColumnIndexOrThrow("bearing");
        if (!cursor.isNull(index)) {
            record.setBearing(cursor.getFloat(index));
        }
        index = cursor.getColumnIndexOrThrow("speed");
        if (!cursor.isNull(index)) {
            record.setSpeed(cursor.getFloat(index));
        }
        record.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
        
        return record;
    }

    /**
     * Create a LocationRecord from an android Location.
     * @param location Android Location
     * @param time The time when the location was received.
     *
     * @return A new LocationRecord created from location and time.
     */
    public static LocationRecord fromLocation(Location location, long time) {
        LocationRecord record = new LocationRecord();
        // Optional values are set only when the Location reports them. time is when the agent
        // received the fix, and receivedTime is the fix's own time.
        if (location.hasAccuracy()) {
            record.setAccuracy(location.getAccuracy());
        }
        if (location.hasAltitude()) {
            record.setAltitude(location.getAltitude());
        }
        if (location.hasBearing()) {
            record.setBearing(location.getBearing());
        }
        if (location.hasSpeed()) {
            record.setSpeed(location.getSpeed());
        }
        record.setLatitude(location.getLatitude());
        record.setLongitude(location.getLongitude());
        record.setProvider(location.getProvider());
        record.setReceivedTime(location.getTime());
        record.setTime(time);
        return record;
    }

    /**
     * Turns a list of locations into a JsonArray.
     * @param locations A list of LocationRecords to convert into JSON.
     * @return locations contained in a JSONArray.
     */
    public static JSONArray toJsonArray(List<LocationRecord> locations) {
        JSONArray jsonArray = new JSONArray();
        for (LocationRecord locRec : locations) {
            // An empty list gives an empty array; a null list throws a NullPointerException.
            jsonArray.put(locRec.toJson());
        }
        return jsonArray;
    }

    /**
     * Turns this LocationReocrd into a JSONObject.
     * @return A JSONObect representing this LocationRecord.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // receivedTime is not written. A NaN or infinite number throws JSONException, which is
        // logged, and the partly filled object is returned.
        try {
            jsonObject.put("provider", getProvider());
            jsonObject.put("latitude", getLatitude());
            jsonObject.put("longitude", getLongitude());
            jsonObject.put("accuracy", getAccuracy());
            jsonObject.put("altitude", getAltitude());
            jsonObject.put("bearing", getBearing());
            jsonObject.put("speed", getSpeed());
            jsonObject.put("time", getTime());
        } catch (JSONException e) {
            AgentLog.logError("PlacedAgent","Failed to create JSON String for Location", e);
        }
        return jsonObject;
    }

    /**
     * Sets the latitude field of the LocationRecord.
     * @param lat the latitude to be set
     */
    public void setLatitude(Double lat) {
        this.latitude = lat;
    }

    /**
     * Sets the accuracy field of the LocationRecord.
     *
     * @param acc the accuracy to be set
     */
    public void setAccuracy(Float acc) {
        this.accuracy = acc;
    }

    /**
     * Sets the time field of the LocationRecord.
     *
     * @param time the time in milliseconds when location was recieved
     */
    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * Sets the provider field of the LocationRecord.
     * @param provider the provider to be set
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Returns the provider field of the LocationRecord.
     *
     * @return provider the provider for this LocationRecord
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Sets the longitude field of the LocationRecord.
     *
     * @param longitude longitude to be set
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Sets the Bearing field of the LocationRecord.
     *
     * @param bearing the bearing to be set
     */
    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    /**
     * Sets the Received time field of the LocationRecord.
     *
     * @param time the time in milliseconds reported by the location
     */
    public void setReceivedTime(Long time) {
        this.receivedTime = time;
    }

    /**
     * Returns the latitude field of the LocationRecord.
     *
     * @return the latitude for this LocationRecord
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * Sets the altitude field of the LocationRecord.
     *
     * @param altitude the altitude to be set
     */
    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    /**
     * Sets the speed field of the LocationRecord.
     *
     * @param speed the speed float field to be set
     */
    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    /**
     * Returns the longitude field of the LocationRecord.
     *
     * @return the longitude for this locationRecord
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * Returns the accuracy field of the LocationRecord.
     *
     * @return the accuracy for this LocationRecord
     */
    public Float getAccuracy() {
        return accuracy;
    }

    /**
     * Returns the altitude field of the LocationRecord.
     *
     * @return the altitude for this LocationRecord
     */
    public Double getAltitude() {
        return altitude;
    }

    /**
     * Returns the bearing field of the LocationRecord.
     *
     * @return the bearing for this LocationRecord
     */
    public Float getBearing() {
        return bearing;
    }

    /**
     * Returns the speed field of the LocationRecord.
     *
     * @return the speed for this LocationRecord
     */
    public Float getSpeed() {
        return speed;
    }

    /**
     * Returns the time field of the LocationRecord.
     *
     * @return the time for this LocationRecord
     */
    public Long getTime() {
        return time;
    }

    /**
     * Returns the received time field of the LocationRecord.
     *
     * @return the received time for this LocationRecord
     */
    public Long getReceivedTime() {
        return receivedTime;
    }

    /**
     * Turn this location into a string.
     * @return String representation of a Location
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // A null latitude or longitude throws on unboxing, while a null time prints as 0.
        builder.append("lat: ").append(Double.toString(latitude));
        builder.append(" lng: ").append(Double.toString(longitude));
        builder.append(" t: ").append(Long.toString(time == null ? 0 : time));
        return builder.toString();
    }
}
