/*
 * Checks that Demographic.fromMap keeps only recognised keys with valid values, and that toJson
 * gives null when none remain.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemographicTest {

    @Test
    public void mapBecomesJsonSkippingBadEntries() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("gender", "FEMALE");
        // The non-numeric age is dropped and the unknown key is ignored, so only gender, income,
        // children and attribute reach the JSON: four keys.
        map.put("age", "thirty");
        map.put("income", "OVER_200K");
        map.put("children", "0");
        // The attribute value is a JSON array held as text, and it comes out as a real array in
        // the JSON.
        map.put("attribute", "[{\"name\":\"team\",\"value\":\"blue\"}]");
        map.put("unknown", "ignored");

        JSONObject json = new JSONObject(Demographic.fromMap(map).toJson());

        assertEquals("FEMALE", json.getString("gender"));
        assertEquals("OVER_200K", json.getString("income"));
        assertEquals(0, json.getInt("children"));
        assertEquals("blue", json.getJSONArray("attribute").getJSONObject(0).getString("value"));
        assertFalse(json.has("age"));
        assertEquals(4, json.length());
    }

    @Test
    public void emptyOrBadOnlyMapGivesNoJson() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Lowercase female is rejected just like the unparsable attribute, which leaves no valid
        // entry, so toJson returns null.
        map.put("gender", "female");
        map.put("attribute", "not json");
        assertNull(Demographic.fromMap(map).toJson());
    }
}
