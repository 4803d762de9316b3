package com.almeren.client.android;

import edu.emory.mathcs.jtransforms.fft.FloatFFT_1D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Labels accelerometer readings as walking, stationary or unknown from the strongest frequency bin
 * after bin 0.
 */
class ActivityRecognizer {

    // returns 0 = walking, 1 = stationary, 2 = unknown
    private static int classifyActivity(float frequency, float maxMagnitude) {

        // Walking needs a magnitude above 5.0 and a frequency strictly between 0.8 and 2.0 Hz.
        // Otherwise a magnitude below stationaryMagnitude means stationary. A NaN or infinite
        // frequency never counts as walking.
        AgentLog.logInfo("ActivityRecognizer", "fundamental freq: ", frequency);
        AgentLog.logInfo("ActivityRecognizer", "magnitude: ", maxMagnitude);

        //phone is active (in hand, walking) 
        if(maxMagnitude > 5.0 && frequency < 2.0 && frequency > 0.8){
            return 0;
        }
        else
        {
            //phone is likely stationary
            if(maxMagnitude < ClientConfig.stationaryMagnitude)
                return 1;
            else
                return 2;
        }
    }

    public static int recognizeActivity(List readings) {

        List filteredList = new ArrayList();

        if(readings != null && (!readings.isEmpty())){
            Iterator i = readings.iterator();
            while(i.hasNext()){
                SensorRecord rec = (SensorRecord) i.next();
                // Only readings with accuracy 1 are kept. The others are dropped before any count
                // or timing.
                if(rec.getAccuracy() == 1)
                    filteredList.add(rec);
            }
        }

        // sanity check
        if(filteredList.size() < 2) {

            AgentLog.logInfo("ActivityRecognizer", "Activity: unknown less than 2 data points");
            BatteryEventLogger.logEventAlways("activity", "unknown");
            return 2;
        }

        // find the time difference between first and last item
        SensorRecord lastItem = (SensorRecord) filteredList.get(filteredList.size() - 1);
        SensorRecord firstItem = (SensorRecord) filteredList.get(0);
        float duration = (lastItem.getTime() - firstItem.getTime()) / 1000; // in seconds

        AgentLog.logInfo("ActivityRecognizer", "# total accelerometer readings: ", filteredList.size());

        // Rate check: for example, minSampleRate 5 over a 10 s span needs at least 50 readings. A
        // 0 s span always passes.
        if(filteredList.size() < (ClientConfig.minSampleRate * duration) ) {
            AgentLog.logInfo("ActivityRecognizer", "Activity: unknown, frequency less than ", ClientConfig.minSampleRate + "Hz in " +  filteredList.size() + " readings");
            BatteryEventLogger.logEventAlways("activity", "unknown");
            return 2;
        }

        AgentLog.logInfo("ActivityRecognizer", "duration (sec): ", duration);

        // popuate the array with vector magnitudes of xyz
        float[] rawMagnitudes = new float[filteredList.size()];
        for(int i=0; i<rawMagnitudes.length; i++)
            rawMagnitudes[i] = (float) Math.sqrt((((SensorRecord)filteredList.get(i)).getValues()[0]  * ((SensorRecord)filteredList.get(i)).getValues()[0]) + (((SensorRecord)filteredList.get(i)).getValues()[1]  * ((SensorRecord)filteredList.get(i)).getValues()[1])+ (((SensorRecord)filteredList.get(i)).getValues()[2]  * ((SensorRecord)filteredList.get(i)).getValues()[2]));

        float magnitudes[] = computeMagnitudes(rawMagnitudes);

        // If no bin after 0 is above 0, the peak stays at bin 0 and the frequency is 0, which
        // never counts as walking.
        int maxMagnitudePoint = 0;
        float finalMagnitude = 0;

        // find the peak frequency bin, skipping bin 0
        for(int i=0; i < magnitudes.length; i++)
        {
            if(magnitudes[i] > finalMagnitude && i > 0)
            {
                maxMagnitudePoint = i;
                finalMagnitude = magnitudes[i];
            }
        }

        // Frequency is the bin index divided by the span. For example, bin 12 over 10 s gives 1.2
        // Hz, and a 0 s span gives NaN or Infinity.
        int activity = classifyActivity(maxMagnitudePoint / duration, finalMagnitude);
        AgentLog.logInfo("ActivityRecognizer", "Activity: ", activity);
        BatteryEventLogger.logEventAlways("activity", activityName(activity));
        return activity;
    }

    /**
     * Any other code maps to null; classifyActivity only returns 0 to 2.
     */
    private static String activityName(int activity) {
        switch(activity){
            case 0:
                return "walking";
            case 1:
                return "stationary";
            case 2:
                return "unknown";
            default:
                return null;
        }

    }

    /**
     * Returns n/2 magnitudes for n readings. It reads x as pairs at 2i and 2i+1, so the highest
     * index read stays below n. The clone leaves the caller's array unchanged.
     */
    private static float[] computeMagnitudes(float readings[]) {

        FloatFFT_1D fft= new FloatFFT_1D(readings.length);
        float[] x = readings.clone();

        // compute FFT of x[] in place
        fft.realForward(x);

        float magnitudes[] = new float[readings.length /2];

        //compute magnitudes
        for (int i =0; i< magnitudes.length; i++) {

            // index 0 holds only a real value

            if(i == 0){
                // Bin 0 is copied as it is, so it can be negative.
                magnitudes[i] = x[i];
            }

            else
                magnitudes[i] = (float) Math.sqrt(x[i*2]*x[i*2] + x[(i*2) + 1]*x[(i*2) + 1]);
        }


        return magnitudes;
    }

}
