/*
 * Separates where ZoneAnalyzer gets its inputs, and where it keeps its state between runs, from
 * the analysis itself.
 */
package com.almeren.client.android;

import java.util.List;

/**
 * Supplies ZoneAnalyzer with the current location and the zone points, and keeps its results.
 */
interface ZoneProvider {
    /* the device's current location, or null */
    LocationRecord getCurrentLocation();

    /* the zone points, each a double[] of latitude and longitude */
    List getZones();

    Zone getLastZone();
    void setLastZone(Zone zone);

    /**
     * AgentZoneProvider returns -1 when no threshold has been stored.
     */
    double getThreshold();
    void setThreshold(double threshold);

    /**
     * Returns null when nothing is saved; saveClosest(null) clears the saved point.
     */
    LocationRecord loadClosest();
    void saveClosest(LocationRecord closest);
}
