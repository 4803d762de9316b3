/*
 * Great-circle distances by the haversine formula on a sphere of the earth's mean radius, for raw
 * degrees or for the latitude and longitude of two LocationRecords.
 */
package com.almeren.client.android;

/**
 * Distances between locations along the earth's surface.
 */
class LocationUtil {

    /* mean radius of the earth in metres */
    private static final double EARTH_RADIUS = 6371000.0;

    /**
     * Great-circle distance in metres between two points given in degrees (haversine formula).
     */
    public static double earthDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Example: two points on one meridian one degree of latitude apart give a = sin²(0.5°),
        // which comes to about 111195 m.
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Uses only latitude and longitude.
     */
    public static double distanceBetween(LocationRecord from, LocationRecord to) {
        return earthDistance(from.getLatitude(), from.getLongitude(),
                to.getLatitude(), to.getLongitude());
    }
}
