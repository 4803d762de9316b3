package com.almeren.client.android;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class WifiScanAnalyzer {

    public WifiScanAnalyzer(){
    }

    /**
     * True when at least minWifiOverlap SSIDs overlap. A null or empty scan on either side counts
     * as 0, so the result is then false whenever minWifiOverlap is above 0.
     */
    public boolean isSameLocation(List last, List current) {
        return countOverlap(last, current) >= ClientConfig.minWifiOverlap;
    }


    /**
     * Counts current entries whose SSID appears in last. Duplicates in last collapse, but each
     * duplicate in current counts: last {A, B} and current {B, B, C} give 2.
     */
    public int countOverlap(List last, List current) {

        int count = 0;

        if (last == null || last.isEmpty()) {
            AgentLog.logDebug("WifiScanAnalyzer", "no previous scan results");
            return 0;
        }

        if (current == null || current.isEmpty()) {
            AgentLog.logDebug("WifiScanAnalyzer", "no current scan results");
            return 0;
        }

        Set keys = new HashSet();


        Iterator iterator = last.iterator();
        String ssid;
        while (iterator.hasNext()) {
            ssid = ((DomainWifiInfo) iterator.next()).getSsid();
            keys.add(ssid);
        }


        iterator = current.iterator();

        while (iterator.hasNext()) {
            ssid = ((DomainWifiInfo) iterator.next()).getSsid();
            if (keys.contains(ssid)) {
                count++;
                AgentLog.logDebug("WifiScanAnalyzer", "Wifi Network Overlaps: ", ssid);
            }
        }

        AgentLog.logDebug("WifiScanAnalyzer", "overlap count:  ", count);

        // This event is logged only in test mode, and only when the count reaches minWifiOverlap.
        if (ClientConfig.testMode) {
            if (count >= ClientConfig.minWifiOverlap) {
                BatteryEventLogger.logEventWithFlag("wifi_location", "overlap: " + count, true);
            }
        }

        return count;
    }

}
