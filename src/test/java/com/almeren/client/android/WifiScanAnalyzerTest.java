/*
 * Checks WifiScanAnalyzer's overlap count between two scans, the same-location decision built on
 * that count, and the overlap event it logs in test mode.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiScanAnalyzerTest {

    @Rule
    public final AgentTestSupport support = new AgentTestSupport();

    private final WifiScanAnalyzer analyzer = new WifiScanAnalyzer();

    private static List<DomainWifiInfo> scan(String... ssids) {
        List<DomainWifiInfo> scan = new ArrayList<DomainWifiInfo>();
        for (String ssid : ssids) {
            scan.add(new DomainWifiInfo(ssid));
        }
        return scan;
    }

    @Test
    public void countsEachCurrentNetworkSeenBefore() {
        // The second scan is the current one. Its B and B are both in the first scan and C is not,
        // giving 2. An empty first scan or a null second one gives 0.
        assertEquals(2, analyzer.countOverlap(scan("A", "B"), scan("B", "B", "C")));
        assertEquals(0, analyzer.countOverlap(scan(), scan("A")));
        assertEquals(0, analyzer.countOverlap(scan("A"), null));
    }

    @Test
    public void sameLocationNeedsMinWifiOverlap() {
        assertTrue(analyzer.isSameLocation(scan("A", "B", "C"), scan("A", "B", "C")));
        // Three shared networks count as the same location; no shared networks, or two empty
        // scans, do not.
        assertFalse(analyzer.isSameLocation(scan("A", "B", "C"), scan("D", "E", "F")));
        assertFalse(analyzer.isSameLocation(scan(), scan()));
    }

    @Test
    public void testModeLogsSameLocationOverlapEvenWhenLoggingIsOff() {
        ClientConfig.testMode = true;
        BatteryEventLogger.setLoggingEnabled(false);
        // An overlap of 2 logs nothing. An overlap of 3 logs "overlap: 3" even though logging is
        // off.
        analyzer.countOverlap(scan("A", "B"), scan("A", "B"));
        assertTrue(support.rows("MODEL_EVENT").isEmpty());

        analyzer.countOverlap(scan("A", "B", "C"), scan("A", "B", "C"));
        Attribute event = (Attribute) support.rows("MODEL_EVENT").get(0).getAttributes().get(0);
        assertEquals("overlap: 3", event.getValue());
    }
}
