/*
 * Supplies the zone analyser with the device's newest last-known fix and a list of zone points
 * parsed once from a JSON resource beside the class, then cached in memory. It also keeps the
 * analyser's results in the app-private preferences file "zone_prefs": the last zone, a threshold
 * and the closest point. Doubles are stored as their raw long bits because SharedPreferences has
 * no double type, which makes them round-trip exactly. Every setter uses commit, which writes
 * synchronously, so a later read sees the new value.
 */
package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The agent's ZoneProvider: the current location comes from the LocationManager, the zone points
 * from zones.json beside this class, and the analyser's results are kept in shared preferences.
 */
class AgentZoneProvider implements ZoneProvider {

    private final Context context;

    /* the zone points, read from zones.json on the first call of getZones */
    private List<double[]> zones;

    AgentZoneProvider(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("zone_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The newest last-known location among the providers, with time now; null when there is none
     * or the location permission is missing.
     */
    public LocationRecord getCurrentLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            // getAllProviders also lists disabled providers; one without a fix returns null and is
            // skipped, and the fix with the greatest getTime wins.
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            // The exception ends the loop, but a fix found before it is still returned.
            AgentLog.logWarn("AgentZoneProvider", "no permission to read the location", e);
        }
        // The record is given the current wall-clock time together with the chosen fix.
        return newest == null ? null : LocationRecord.fromLocation(newest, System.currentTimeMillis());
    }

    /**
     * The zone points of zones.json, a JSON array of [latitude, longitude] pairs; an empty list
     * when the file cannot be read. The file ships with the library, so it is read only once.
     */
    public List getZones() {
        // The cache is assigned before reading, so after a failed read the empty or partial list
        // is returned on every later call, with no retry.
        if (zones != null) {
            return zones;
        }
        zones = new ArrayList<double[]>();
        try {
            // The name is resolved relative to this class's package.
            InputStream in = AgentZoneProvider.class.getResourceAsStream("zones.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and the loop stops on any count that is
            // not positive.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONArray points = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < points.length(); i++) {
                JSONArray point = points.getJSONArray(i);
                // Each entry must be an array of at least two numbers, and values after the second
                // are ignored. A bad entry throws JSONException and leaves the points added before
                // it.
                zones.add(new double[] {point.getDouble(0), point.getDouble(1)});
            }
        } catch (IOException e) {
            AgentLog.logError("AgentZoneProvider", "Failed to read zones.json", e);
        } catch (JSONException e) {
            AgentLog.logError("AgentZoneProvider", "Failed to parse zones.json", e);
        }
        return zones;
    }

    public Zone getLastZone() {
        // Gives UNKNOWN when nothing has been saved; valueOf throws on a stored name that is not a
        // Zone constant.
        return Zone.valueOf(prefs().getString("last_zone", Zone.UNKNOWN.name()));
    }

    public void setLastZone(Zone zone) {
        prefs().edit().putString("last_zone", zone.name()).commit();
    }

    public double getThreshold() {
        // Gives -1 when no threshold has been saved.
        return Double.longBitsToDouble(prefs().getLong("threshold", Double.doubleToLongBits(-1)));
    }

    public void setThreshold(double threshold) {
        prefs().edit().putLong("threshold", Double.doubleToLongBits(threshold)).commit();
    }

    /**
     * The closest zone point saved last, or null when none is saved.
     */
    public LocationRecord loadClosest() {
        SharedPreferences prefs = prefs();
        // Only the latitude key is checked, because saveClosest always writes or removes both keys
        // together.
        if (!prefs.contains("closest_latitude")) {
            return null;
        }
        LocationRecord closest = new LocationRecord();
        closest.setLatitude(Double.longBitsToDouble(prefs.getLong("closest_latitude", 0)));
        closest.setLongitude(Double.longBitsToDouble(prefs.getLong("closest_longitude", 0)));
        return closest;
    }

    /**
     * Saves the point's latitude and longitude; null removes the saved point.
     */
    public void saveClosest(LocationRecord closest) {
        SharedPreferences.Editor editor = prefs().edit();
        if (closest == null) {
            // Both keys are removed, so loadClosest returns null afterwards.
            editor.remove("closest_latitude").remove("closest_longitude");
        } else {
            editor.putLong("closest_latitude", Double.doubleToLongBits(closest.getLatitude()));
            editor.putLong("closest_longitude", Double.doubleToLongBits(closest.getLongitude()));
        }
        editor.commit();
    }
}
