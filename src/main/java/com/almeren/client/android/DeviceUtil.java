package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Static helpers that read device facts and pick a primary identifier. Each value is cached in
 * shared preferences, so later calls reuse the first value read.
 */
final class DeviceUtil {

    private DeviceUtil() {
    }

    public static String getLine1Number(Context context) {
        TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getLine1Number();
    }

    /**
     * Test whether this device is an emulator.
     * 
     * @return true if the device is an emulator.
     */
    public static boolean isEmulator() {
        // True only when Build.MODEL is exactly "google_sdk". Any other model string returns
        // false.
        return "google_sdk".equals(Build.MODEL);
    }
    
    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * This method gathers device information, if information is not available as such it must
     * be marked with a value of "unknown". The method is coded defensively and if a failure
     * occurs in getting a specific value the value will still be set to the default value
     * and the failure is logged.
     * 
     * @param context Android context
     * @return Device object with the device info via ({@link Build}) and a set of identifiers.
     *         The primary identifier is the first available one of the identifier list.
     */
    public static Device collectDeviceInfo(Context context) {
        Device device = new Device();

        addIdentifiers(context, device);

        // A null or empty operator name is stored as "none", not "unknown".
        String carrierName = getTelephonyManager(context).getNetworkOperatorName();
        device.setCarrier((carrierName == null || TextUtils.isEmpty(carrierName)) ?
                "none" : carrierName);
        device.setOsName("Android");

        // NoSuchFieldError is thrown if the Build field is absent at run time. The value falls
        // back to "unknown" and collection carries on with the next field.
        try {
            device.setMake(Build.MANUFACTURER);
        } catch (NoSuchFieldError e) {
            device.setMake("unknown");
            AgentLog.logError("UtilDevice", "Could not get field make", e);
        }
        try {
            device.setModel(Build.MODEL);
        } catch (NoSuchFieldError e) {
            device.setModel("unknown");
            AgentLog.logError("UtilDevice", "Could not get field model", e);
        }
        try {
            device.setOsVersion(Build.VERSION.RELEASE);
        } catch (NoSuchFieldError e) {
            device.setOsVersion("unknown");
            AgentLog.logError("UtilDevice", "Could not get field os version", e);
        }

        return device;
    }

    private static Attribute addAlternateId(Device device, String name, String val) {
        Attribute attrib = null;

        // Null or empty values are not attached to the device and come back as null, so the
        // ranking in pickPrimaryId skips them.
        if (!TextUtils.isEmpty(val)) {
            attrib = new Attribute(name, val);
            device.addAttribute(attrib);
            AgentLog.logInfo("UtilDevice", "Added alternate identifier: ", name + " - " + val);
        } else {
            AgentLog.logInfo("UtilDevice", "Skipped alternate identifier (empty): ", name);
        }
        return attrib;
    }

    private static String readPref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("placed_device_prefs",
                Context.MODE_PRIVATE);
        // Null means the key was never saved, and callers then look the value up afresh.
        return prefs.getString(key, null);
    }

    /**
     * List order is the ranking used to pick the primary identifier. Each lookup also attaches its
     * attribute to the device. The random id is last and is never null, so a primary identifier is
     * always found when none was stored.
     */
    private static void addIdentifiers(Context context, Device device) {
        // Build up an ordered set of possible identifiers
        Attribute deviceIdAttr = deviceIdIdentifier(context, device);
        Attribute androidIdAttr = androidIdIdentifier(context, device);
        Attribute lineNumberAttr = phoneNumberIdentifier(context, device);
        Attribute macAddressAttr = macAddressIdentifier(context, device);
        Attribute randomIdAttr = randomIdIdentifier(context, device);

        List<Attribute> identifiers = new ArrayList<Attribute>();
        identifiers.add(deviceIdAttr);
        identifiers.add(androidIdAttr);
        identifiers.add(lineNumberAttr);
        identifiers.add(macAddressAttr);
        identifiers.add(randomIdAttr);

        pickPrimaryId(context, device, identifiers);
    }
    
    /**
     * The primary identifier will be selected from the list of unique or persistent identifiers
     * (including the random key). If a primary identifier was already previously set it will be
     * reused.
     * 
     * @param context Android context
     * @param device Object which will receive the primary identifier for the device
     * @param identifiers List of unique or persistent identifiers in ranked order
     */
    private static void pickPrimaryId(Context context, Device device, List<Attribute> identifiers) {
        device.setIdentifierType(readPref(context, "primary_id_type"));
        device.setIdentifier(readPref(context, "primary_id"));
        // A stored primary identifier is kept on every later call, even when a higher-ranked
        // identifier becomes available.
        if (device.getIdentifier() != null) {
            // keep the identifier that was already set
        } else {
            for (Attribute att : identifiers) {
                if (att != null) {
                    device.setIdentifierType(att.getName());
                    device.setIdentifier(att.getValue());
                    savePref(context, "primary_id_type", att.getName());
                    savePref(context, "primary_id", att.getValue());
                    break;
                }
            }
        }
        AgentLog.logInfo("UtilDevice", "Using primary identifier: ",
                device.getIdentifierType() + " - " + device.getIdentifier());
    }

    private static void savePref(Context context, String key, String val) {
        // Empty or null values are never written. A failed lookup therefore reads as null again
        // and is retried on the next call.
        if (!TextUtils.isEmpty(val)) {
            SharedPreferences prefs = context.getSharedPreferences("placed_device_prefs",
                    Context.MODE_PRIVATE);
            // commit() writes synchronously on the calling thread.
            prefs.edit().putString(key, val).commit();
        }
    }

    /**
     *
     * @return true if the android sdk version is supported
     */
    public static boolean isSdkSupported() {
        AgentLog.logDebug("UtilDevice", String.format("android: sdk version [%s] release [%s]",
                Build.VERSION.SDK_INT, Build.VERSION.RELEASE));
        // ECLAIR_MR1 (7) is the minimum SDK level; AgentBase names it in its log message.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
    }

    private static Attribute deviceIdIdentifier(Context context, Device device) {
        String id = readPref(context, "device_id");
        // The device id is looked up only when nothing is cached. Any exception leaves id null,
        // and the identifier is then skipped.
        if (id == null) {
            try {
                id = getTelephonyManager(context).getDeviceId();
                savePref(context, "device_id", id);
            } catch (Exception e) {
                AgentLog.logWarn("UtilDevice", "Did not get a valid device Id" +
                        " using getTelephonyManager(context).getDeviceId()");
            }
        }

        return addAlternateId(device, "device_id", id);
    }

    private static Attribute androidIdIdentifier(Context context, Device device) {
        String id = readPref(context, "android_id");
        if (id == null) {
            try {
                id = Settings.System.getString(context.getContentResolver(),
                        Settings.System.ANDROID_ID);
                savePref(context, "android_id", id);
            } catch (Exception e) {
                AgentLog.logWarn("UtilDevice", "Did not get a valid android Id" +
                        " using System.getString(context.getContentResolver()," +
                        " System.ANDROID_ID)");
            }
        }

        return addAlternateId(device, "android_id", id);
    }

    private static Attribute phoneNumberIdentifier(Context context, Device device) {
        String id = readPref(context, "phone_number");
        if (id == null) {
            try {
                id = getLine1Number(context);
                savePref(context, "phone_number", id);
            } catch (Exception e) {
                AgentLog.logWarn("UtilDevice","Did not get a valid Phone #" +
                        " using (TelephonyManager) context.getSystemService" +
                        "(Context.TELEPHONY_SERVICE");
            }
        }

        return addAlternateId(device, "phone_number", id);
    }

    private static Attribute macAddressIdentifier(Context context, Device device) {
        String id = readPref(context, "mac_address");
        if (id == null) {
            try {
                // A null WifiManager or WifiInfo raises a NullPointerException, which the catch
                // turns into a skipped identifier.
                WifiManager manager = (WifiManager) context.
                        getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                id = info.getMacAddress();
                savePref(context, "mac_address", id);
            } catch (Exception e) {
                AgentLog.logWarn("UtilDevice","Did not get a valid mac address, WIFI SERVICE)");
            }
        }
        return addAlternateId(device, "mac_address", id);
    }

    private static Attribute randomIdIdentifier(Context context, Device device) {
        String id = readPref(context, "random_id");
        // The UUID is made once and stored, so it stays the same until the preferences are
        // cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            savePref(context, "random_id", id);
        }
        return addAlternateId(device, "random_id", id);
    }
}
