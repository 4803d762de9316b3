/*
 * Checks that ZoneAnalyzer, fed by an AgentZoneProvider, classifies the device's last-known
 * location by its distance to the closest zone point and decides when the device has left its
 * zone. Each test places the device some metres north of the first point. It then asks for a zone,
 * reads what the provider saved, or runs a sync and reads the zone that was sent.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoneAnalyzerTest {

    /* the first point of zones.json */
    private static final double LAT = 52.3731;
    private static final double LNG = 4.8926;

    @Rule
    public final AgentTestSupport support = new AgentTestSupport();

    private AgentZoneProvider provider;
    private ZoneAnalyzer analyzer;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        provider = new AgentZoneProvider(app);
        analyzer = new ZoneAnalyzer();
        analyzer.setProvider(provider);
    }

    /** Makes the device's last-known location lie metres north of the first zone point. */
    private void locateNorthOfPoint(double metres) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Dividing by 111195 metres per degree of latitude turns the distance into a latitude
        // offset; 50 m adds about 0.00045 degrees.
        location.setLatitude(LAT + metres / 111195.0);
        location.setLongitude(LNG);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void syncSendsZoneEventOfCurrentLocation() throws Exception {
        locateNorthOfPoint(50);
        DaemonController.instance.sync();

        JSONArray records = new JSONObject(support.nextSync()).getJSONArray("records");
        // The zone event must be the last record of the upload, and its attributes are searched by
        // name rather than by position.
        JSONArray attributes = records.getJSONObject(records.length() - 1).getJSONArray("attribute");
        String zone = null;
        for (int i = 0; i < attributes.length(); i++) {
            if (attributes.getJSONObject(i).getString("name").equals("zone")) {
                zone = attributes.getJSONObject(i).getString("value");
            }
        }
        assertEquals("COMMERCIAL", zone);
    }

    @Test
    public void zoneFollowsDistanceToClosestPoint() {
        // With no location yet, both the analysis and the saved last zone are UNKNOWN.
        assertEquals(Zone.UNKNOWN, analyzer.analyzeZone());
        assertEquals(Zone.UNKNOWN, provider.getLastZone());

        locateNorthOfPoint(50);
        assertEquals(Zone.COMMERCIAL, analyzer.analyzeZone());
        // Classifying at 50 m also saves a 100 m threshold and the first zone point as the closest
        // point.
        assertEquals(100.0, provider.getThreshold(), 0.0);
        assertEquals(LAT, provider.loadClosest().getLatitude(), 0.0);

        locateNorthOfPoint(5000);
        assertEquals(Zone.RESIDENTIAL, analyzer.analyzeZone());
        // A new provider still reads RESIDENTIAL, so the last zone outlives the provider object.
        assertEquals(Zone.RESIDENTIAL, new AgentZoneProvider(RuntimeEnvironment.getApplication()).getLastZone());
    }

    @Test
    public void leavesZoneBeyondThresholdOrWithoutSavedPoint() {
        locateNorthOfPoint(50);
        // With no saved closest point, the device counts as out of its zone.
        assertTrue(analyzer.hasLeftZone());

        LocationRecord point = new LocationRecord();
        point.setLatitude(LAT);
        point.setLongitude(LNG);
        provider.saveClosest(point);
        assertTrue(analyzer.hasLeftZone());

        // Once the threshold is 100 m, a distance of 50 m is inside the zone, while 150 m below is
        // outside.
        provider.setThreshold(100);
        assertFalse(analyzer.hasLeftZone());

        locateNorthOfPoint(150);
        assertTrue(analyzer.hasLeftZone());
    }
}
