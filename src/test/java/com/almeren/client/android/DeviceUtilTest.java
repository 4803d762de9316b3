/*
 * Checks that DeviceUtil.collectDeviceInfo keeps the primary identifier chosen on its first call
 * even after the phone's device id becomes readable. That device id is reported as an alternate
 * identifier instead.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    @Test
    public void primaryIdentifierIsKeptWhenHigherRankedOneAppears() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without READ_PHONE_STATE, the first call must settle on some identifier other than
        // device_id.
        Device first = DeviceUtil.collectDeviceInfo(app);
        assertNotNull(first.getIdentifier());
        assertNotEquals("device_id", first.getIdentifierType());

        // Granting the permission and setting a device id on the shadow TelephonyManager makes
        // device_id available to the second call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");
        Device second = DeviceUtil.collectDeviceInfo(app);

        assertEquals(first.getIdentifierType(), second.getIdentifierType());
        assertEquals(first.getIdentifier(), second.getIdentifier());
        JSONObject json = new JSONObject(second.toJson());
        assertEquals("Android", json.getString("osName"));
        // The device id must be the first entry of alternateIdentifier, under the name device_id.
        JSONObject deviceId = json.getJSONArray("alternateIdentifier").getJSONObject(0);
        assertEquals("device_id", deviceId.getString("name"));
        assertEquals("356938035643809", deviceId.getString("value"));
    }
}
