/*
 * Classifies the device's position as COMMERCIAL, RESIDENTIAL or UNKNOWN from its distance to the
 * nearest stored zone point. A ZoneProvider supplies the current location, the stored points and
 * the saved state, and it must be set first or each public analysis call throws
 * IllegalArgumentException. analyzeZone asks hasLeftZone whether the device has moved past the
 * saved threshold from the saved closest point. Only then does it look for a new closest point and
 * reclassify, and it writes zone, threshold and closest back to the provider for the next run.
 */
package com.almeren.client.android;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ZoneAnalyzer {

    private ZoneProvider provider;

    public ZoneAnalyzer() {
    }

    /**
     * Writes the event only when logModel is on; a negative distance means none was measured and
     * is written as n/a.
     */
    private void logZoneEvent(Zone zone, double distance, LocationRecord closest, LocationRecord current) {

        if (ClientConfig.logModel) {
            Map eventMap = new HashMap();

            eventMap.put("zone", zone.toString());

            if (distance >= 0)
                eventMap.put("distance", Double.toString(distance));
            else
                eventMap.put("distance", "n/a");

            if (closest != null)
                eventMap.put("closest_location", closest.getLatitude() + "," + closest.getLongitude());
            else
                eventMap.put("closest_location", "none");

            if (current != null)
                eventMap.put("current_location", current.getLatitude() + "," + current.getLongitude());
            else
                eventMap.put("current_location", "none");


            BatteryEventLogger.logEvents(eventMap);
        }
    }


    /**
     * Wrapper method that analyzes the boundaries of the zone and calls the provider to update the stored data
     */
    public Zone analyzeZone() {
        if (this.provider == null) {
            throw new IllegalArgumentException("You must provide a provider!");
        }

        LocationRecord closest = null;

        LocationRecord currentLoc = this.provider.getCurrentLocation();
        // With no location fix, returns UNKNOWN without changing the provider's saved zone,
        // threshold or closest point.
        if (currentLoc == null) {
            AgentLog.logDebug("ZoneAnalyzer", "Location is null returning UNKNOWN");
            logZoneEvent(Zone.UNKNOWN, -1, null, null);
            return Zone.UNKNOWN;
        }

        // These stay -1 and 0.0 when the device has not left the zone, so the last zone is kept
        // while threshold 0.0 and a null closest are saved.
        double distance = -1;
        double distanceThreshold = 0.0;

        Zone zone = provider.getLastZone();

        if (hasLeftZone()) {

            closest = findClosestLocation();
            // With no stored zone points, returns UNKNOWN before saving anything or logging an
            // event.
            if (closest == null) {
                return Zone.UNKNOWN;
            }
            distance = LocationUtil.distanceBetween(currentLoc, closest);

            // With commercialDistance 100 and residentialDistance 500: a distance of 80 gives
            // COMMERCIAL with threshold 100, 800 gives RESIDENTIAL with threshold 300, and 300 gives
            // UNKNOWN with threshold min(200, 200) = 200.
            if (distance <= ClientConfig.commercialDistance) {
                distanceThreshold = ClientConfig.commercialDistance;
                AgentLog.logDebug("ZoneAnalyzer", "distance within ZC");
                zone = Zone.COMMERCIAL;
            } else if (distance >= ClientConfig.residentialDistance) {
                distanceThreshold = distance - ClientConfig.residentialDistance;
                AgentLog.logDebug("ZoneAnalyzer", "distance greater/equal to ZR");
                zone = Zone.RESIDENTIAL;

            } else {
                distanceThreshold = Math.min(distance - ClientConfig.commercialDistance, ClientConfig.residentialDistance - distance);
                AgentLog.logDebug("ZoneAnalyzer", "distance between ZC and ZR");
                zone = Zone.UNKNOWN;
            }

            AgentLog.logDebug("ZoneAnalyzer", "new distanceThresh: ", distanceThreshold);
            AgentLog.logDebug("ZoneAnalyzer", "new distance from closest point: ", distance);

        }

        AgentLog.logDebug("ZoneAnalyzer", "Zone: ", zone);

        // hasLeftZone reads the saved threshold and closest point back on the next call.
        provider.setLastZone(zone);
        provider.setThreshold(distanceThreshold);
        provider.saveClosest(closest);

        logZoneEvent(zone, distance, closest, currentLoc);

        return zone;
    }

    public void setProvider(ZoneProvider provider) {
        this.provider = provider;
    }

    /**
     * Checks if the device has left the zone
     *
     * @return true if the distance between current and last known location is greater than threshold,
     * false otherwise. This is true if the location has never been set or the threshold is negative.
     */
    public boolean hasLeftZone() {
        if (this.provider == null) {
            throw new IllegalArgumentException("You must provide a provider!");
        }

        LocationRecord currentLoc = this.provider.getCurrentLocation();
        LocationRecord closest = this.provider.loadClosest();
        double threshold = provider.getThreshold();
        // Stays 0.0 when either point is missing, so a saved closest point with no current
        // location gives false unless the threshold is negative.
        double distance = 0.0;

        if (closest != null && currentLoc != null) {
            distance = LocationUtil.distanceBetween(currentLoc, closest);
        }

        // we have never been to the closest location
        // or we are outside the threshold meters

        if (closest == null || threshold < 0 || distance > threshold) {
            // The comparison is strict: with threshold 200, a distance of exactly 200 keeps the
            // device in the zone and 200.5 counts as leaving.
            return true;
        } else {
            return false;
        }


    }


    /**
     * Scans every stored point, each a double array of latitude then longitude, and returns a new
     * record at the nearest one by earthDistance, or null when the provider has no points. Ties
     * keep the earlier point, because only a strictly smaller distance replaces it.
     */
    public LocationRecord findClosestLocation() {
        if (this.provider == null) {
            throw new IllegalArgumentException("You must provide a provider!");
        }

        LocationRecord closest = null;
        List locs = this.provider.getZones();

        if (locs != null && !locs.isEmpty()) {
            // -1 marks that no point has been measured yet, so the first point always becomes the
            // candidate.
            double minDistance = -1;
            double[] loc = null;
            LocationRecord myLoc = this.provider.getCurrentLocation();
            double myLat = myLoc.getLatitude();
            double myLng = myLoc.getLongitude();
            Iterator i = locs.iterator();

            while (i.hasNext()) {
                double[] validLoc = (double[]) i.next();
                double locDistance = LocationUtil.earthDistance(myLat, myLng, validLoc[0], validLoc[1]);
                if (minDistance == -1 || locDistance < minDistance) {
                    minDistance = locDistance;
                    loc = validLoc;
                }
            }

            // Only latitude and longitude are set on the returned record.
            closest = new LocationRecord();
            closest.setLatitude(loc[0]);
            closest.setLongitude(loc[1]);
        }

        return closest;
    }
}
