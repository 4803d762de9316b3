/*
 * Checks the names of the 3 by 3 grid of 0.1-degree tiles around a location. Names are written in
 * tenths of a degree with hemisphere letters.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class TileUtilTest {

    private static LocationRecord at(double latitude, double longitude) {
        LocationRecord record = new LocationRecord();
        record.setLatitude(latitude);
        record.setLongitude(longitude);
        return record;
    }

    @Test
    public void tilesSurroundLocationNorthWestFirst() {
        List<String> tiles = TileUtil.getTileNames(at(5.0, -3.2));
        assertEquals(9, tiles.size());
        // Tiles run row by row from north to south and west to east: index 0 is 5.1N 3.3W, index 4
        // is the location's own tile, and index 8 is 4.9N 3.1W.
        assertEquals("tile_051N0033W", tiles.get(0));
        assertEquals("tile_050N0032W", tiles.get(4));
        assertEquals("tile_049N0031W", tiles.get(8));
    }

    @Test
    public void longitudeWrapsAndLatitudeStopsAtPole() {
        List<String> tiles = TileUtil.getTileNames(at(90.0, 180.0));
        // Past 180 the east column wraps to 179.9W while the north row stays at 90.0. A latitude
        // of -0.04 becomes 000 but keeps S from its sign.
        assertEquals("tile_900N1799W", tiles.get(2));
        assertEquals("tile_900N1799E", tiles.get(3));
        assertEquals("tile_899N1800E", tiles.get(7));
        assertEquals("tile_000S0000E", TileUtil.toTileId(at(-0.04, 0.0)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingLocationIsRefused() {
        TileUtil.getTileNames(null);
    }
}
