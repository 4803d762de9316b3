/*
 * Mutable static settings shared by the agent's classes. Each reader takes the current value when
 * it runs, so a change reaches only later reads, for example the next call of
 * DaemonController.start.
 */
package com.almeren.client.android;

/**
 * Static settings of the agent, read by its classes at the time they need them.
 */
class ClientConfig {

    /* logs the agent's setup errors to android.util.Log */
    static boolean logFlag = true;

    /* throws on bad setup arguments and logs debug events */
    static boolean debugFlag = false;

    /* logs test-only events, such as the wifi overlap */
    static boolean testMode = false;

    /* enables the model events of BatteryEventLogger */
    static boolean logModel = true;

    /* period of the daemon's timers in milliseconds; HfwTimeoutTask moves it to 30000 */
    static long timerPeriod = 5000L;

    /* SSIDs that two wifi scans must share to be the same location */
    static int minWifiOverlap = 3;

    /* magnitude below which a burst of readings is stationary */
    static float stationaryMagnitude = 2.0f;

    /* readings per second that activity recognition needs */
    static int minSampleRate = 5;

    /* metres within which the closest zone point is commercial */
    static int commercialDistance = 100;

    /* metres from which the closest zone point is residential */
    static int residentialDistance = 500;

    /* address that the daemon posts stored records to */
    static String syncUrl = "http://localhost:8080/sync";

    /**
     * The inactivity window for the current rate: ten timer periods.
     */
    static long currentSampleWindow() {
        // With the default period of 5000 ms this gives 50000 ms; with a period of 30000 ms it
        // gives 300000 ms.
        return 10 * timerPeriod;
    }
}
