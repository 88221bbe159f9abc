package com.ex.jo.showdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final int BUFFER = 22050;

    /** The microphone's level: a sine of this amplitude, 0 for silence, -1 for a stalled read. */
    volatile int amplitude = 3000;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    static short[] tone(int amplitude, int size) {
        short[] buf = new short[size];
        for (int i = 0; i < size; i++) {
            buf[i] = (short) (amplitude * Math.sin(2 * Math.PI * i / 50));
        }
        return buf;
    }

    MainActivity launch(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (amplitude < 0) {
                    return 0;
                }
                System.arraycopy(tone(amplitude, size), 0, data, offset, size);
                return size;
            }
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int expectedDb(int amplitude) {
        return SoundOilUtil.computeDecibel(tone(amplitude, BUFFER), 0, BUFFER) + 90 + AppConfig.getCalibrateFactor();
    }

    @After
    public void stopSampler() {
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (activity != null) {
            waitFor(() -> !activity.decibelStarted);
        }
    }

    @Test
    public void startShowsLiveReadingOfTheMicrophone() {
        launch(true);
        String expected = expectedDb(3000) + " dB";
        waitFor(() -> text(activity, R.id.text_show_decibel).equals(expected));
        assertEquals(activity.getString(R.string.db6070), text(activity, R.id.text_show_state));
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
