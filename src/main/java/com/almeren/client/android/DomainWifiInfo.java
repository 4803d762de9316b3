/*
 * An immutable holder for the SSID of one scanned network, the value that scans compare for
 * overlap.
 */
package com.almeren.client.android;

/**
 * One network of a wifi scan.
 */
class DomainWifiInfo {

    private final String ssid;

    public DomainWifiInfo(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }
}
