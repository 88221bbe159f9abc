/*
 * Keeps process-wide audio settings in static fields: the recorder buffer length in elements, the
 * bytes per element, and a calibration offset in dB that preferences restore and save.
 */
package com.ex.jo.showdb;

import android.util.Log;

public class AppConfig {
    private static final String TAG = "AppConfig";

    /**
     * Starts at 1280; at 4 bytes per element the recorder gets 5120 bytes unless initAudioRecord
     * raises this to the platform minimum.
     */
    private static int bufferElements = 1280;
    private static int bytesPerElement = 4;

    public static int getBufferElements() {
        return bufferElements;
    }

    public static void setBufferElements(int bpe) {
        bufferElements = bpe;

        Log.d(TAG, "mBufferElements2Rec: " + bufferElements);
    }

    public static int getBytesPerElement() {
        return bytesPerElement;
    }

    private static int factorDbCalibrate = 0;

    public static void setCalibrateFactor(int db) {
        factorDbCalibrate = db;
        Log.d(TAG, "factorDbCalibrate: " + factorDbCalibrate);
    }

    public static int getCalibrateFactor() {
        return factorDbCalibrate;
    }
}
