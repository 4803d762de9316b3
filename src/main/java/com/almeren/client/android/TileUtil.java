package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to convert locations to Geolocation tile IDs.
 */
class TileUtil {

    /**
     * Gets the 3x3 tile name array centered around the location.
     * @return list of tiles in the following layout
     *
     *       N
     *    1  2  3
     * W  4  5  6 E
     *    7  8  9
     *       S
     */
    public static List<String> getTileNames(LocationRecord locRec) {
        if (locRec == null) {
            throw new IllegalArgumentException("must provide a location");
        }
        List<String> tiles = new ArrayList<String>();
        List<LocationRecord> surroundingLocs = getSurroundingLocations(locRec);
        for (LocationRecord loc : surroundingLocs) {
            tiles.add(toTileId(loc));
        }
        return tiles;
    }

    /**
     * Creates an array of 9 locations with the center being the location in the locRec.
     * Latitudes are clamped to the poles, longitudes wrap around.
     * @return List<LocationRecord> of locations
     *
     *       N
     *    1  2  3
     * W  4  5  6 E
     *    7  8  9
     *       S
     */
    public static List<LocationRecord> getSurroundingLocations(LocationRecord locRec) {
        if (locRec == null) {
            throw new IllegalArgumentException("must provide a location");
        }

        List<LocationRecord> locationRecords = new ArrayList<LocationRecord>();

        // Coordinates become tenth-of-degree tile units; for example 47.62 becomes 476.2 and
        // rounds to 476.
        double tileLat = locRec.getLatitude() * 10;
        double tileLng = locRec.getLongitude() * 10;

        tileLat = Math.round(tileLat);
        tileLng = Math.round(tileLng);

        int[] lat = new int[9];
        int[] lng = new int[9];
        lat[4] = (int) tileLat;
        lng[4] = (int) tileLng;

        for (int i = 0; i < lat.length; i++) {
            if (i < 3) {
                lat[i] = lat[4] + 1;
            } else if (i > 5) {
                lat[i] = lat[4] - 1;
            } else {
                lat[i] = lat[4];
            }
            // Latitude is clamped to ±900, which is ±90.0°. At a pole the outer row repeats the
            // centre latitude, so tile names can repeat.
            if (lat[i] > 900) {
                lat[i] = 900;
            } else if (lat[i] < -900) {
                lat[i] = -900;
            }
        }
        for (int i = 0; i < lng.length; i++) {
            // i % 3 picks the column: 0 is west, 1 the centre and 2 east.
            if (i % 3 == 2) {
                lng[i] = lng[4] + 1;
            } else if (i % 3 == 0) {
                lng[i] = lng[4] - 1;
            } else {
                lng[i] = lng[4];
            }
            // Longitude wraps around: 1801 (180.1°) becomes -1799 (-179.9°).
            if (lng[i] > 1800) {
                lng[i] -= 3600;
            } else if (lng[i] < -1800) {
                lng[i] += 3600;
            }
        }

        for (int i = 0; i < 9; i++) {
            LocationRecord locRecord = new LocationRecord();
            double lati = ((double) lat[i]) / 10;
            double lon = ((double) lng[i]) / 10;
            locRecord.setLatitude(lati);
            locRecord.setLongitude(lon);
            locationRecords.add(locRecord);
        }

        return locationRecords;
    }

    /**
     * Turns the locationRecord into a Tile Name.
     * @return tileName
     */
    public static String toTileId(LocationRecord locRec) {
        if (locRec == null) {
            throw new IllegalArgumentException("must provide a location");
        }
        double tileLat = locRec.getLatitude() * 10;
        double tileLng = locRec.getLongitude() * 10;
        // Digits are padded to 3 for latitude and 4 for longitude. For example lat 5.0 and lng
        // -3.2 give "tile_050N0032W".
        String latS = Integer.toString((int) Math.round(Math.abs(tileLat)));
        String lngS = Integer.toString((int) Math.round(Math.abs(tileLng)));

        while (latS.length() < 3) {
            latS = "0" + latS;
        }
        while (lngS.length() < 4) {
            lngS = "0" + lngS;
        }

        String tileName = "tile_";
        // The hemisphere comes from the unrounded value, so -0.04 gives "000S" while 0.0 gives
        // "000N".
        if (tileLat < 0) {
            tileName += latS + "S";
        } else {
            tileName += latS + "N";
        }
        if (tileLng < 0) {
            tileName += lngS + "W";
        } else {
            tileName += lngS + "E";
        }
        return tileName;
    }
}
