/*
 * Checks ActivityRecognizer's result codes (0 walking, 1 stationary, 2 unknown) and the activity
 * it logs as the first attribute of the newest MODEL_EVENT row. Synthetic vertical readings sway
 * around 9.81 at a chosen frequency and amplitude. A 1.5 Hz swing of 2.0 counts as walking, a flat
 * signal as stationary and a 5 Hz swing as unknown, while accuracy 0 or a sparse burst also gives
 * unknown.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecognizerTest {

    @Rule
    public final AgentTestSupport support = new AgentTestSupport();

    /** Readings at 20 Hz for 10 s whose magnitude swings around gravity at the given frequency. */
    private static List<SensorRecord> readings(double frequency, double amplitude, int accuracy) {
        List<SensorRecord> readings = new ArrayList<SensorRecord>();
        // 200 readings 50 ms apart make 20 per second over 10 s, with times from 1000000 to
        // 1009950.
        for (int i = 0; i < 200; i++) {
            double t = i / 20.0;
            SensorRecord reading = new SensorRecord();
            reading.setAccuracy(accuracy);
            reading.setTime(1000000L + i * 50L);
            reading.setValues(new float[] {0f, 0f,
                    (float) (9.81 + amplitude * Math.sin(2 * Math.PI * frequency * t))});
            readings.add(reading);
        }
        return readings;
    }

    private String loggedActivity() {
        List<SensorRecord> events = support.rows("MODEL_EVENT");
        // The last row is the newest, because rows orders by _id.
        Attribute attribute = (Attribute) events.get(events.size() - 1).getAttributes().get(0);
        assertEquals("activity", attribute.getName());
        return attribute.getValue();
    }

    @Test
    public void recognizesWalkingAndStationary() {
        assertEquals(0, ActivityRecognizer.recognizeActivity(readings(1.5, 2.0, 1)));
        assertEquals("walking", loggedActivity());

        assertEquals(1, ActivityRecognizer.recognizeActivity(readings(1.5, 0.0, 1)));
        assertEquals("stationary", loggedActivity());
    }

    @Test
    public void strongBurstOutsideWalkingRangeLogsUnknown() {
        assertEquals(2, ActivityRecognizer.recognizeActivity(readings(5.0, 2.0, 1)));
        assertEquals("unknown", loggedActivity());
    }

    @Test
    public void tooFewOrTooSparseReadingsAreUnknown() {
        // Accuracy 0 on every reading gives unknown even for the walking signal.
        assertEquals(2, ActivityRecognizer.recognizeActivity(readings(1.5, 2.0, 0)));
        assertEquals("unknown", loggedActivity());

        List<SensorRecord> sparse = readings(1.5, 2.0, 1).subList(0, 40);
        // The 40 readings now span 10000 ms, about 4 per second, which is below the minSampleRate
        // of 5.
        sparse.get(39).setTime(1000000L + 10000L);
        assertEquals(2, ActivityRecognizer.recognizeActivity(sparse));
    }
}
