/*
 * Plays a WAV file through the app's microphone and prints the meter's number and label each time
 * they change, ending with the message of any error dialog. The whole file is read into one buffer
 * of shorts that the recorder source drains, so the run ends when the samples are used up or the
 * activity stops reading. The source and the watch loop both lock the buffer because the source
 * may drain it while the loop checks it. After the loop, the activity is destroyed and the test
 * waits for its reading to stop.
 */
package com.ex.jo.showdb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The start: runs the app in Robolectric as Android does, its microphone fed from the 16-bit PCM
 * WAV file named by -Dwav, and prints what the screen shows each time it changes.
 * Run with: mvn -q test -Pstart -Dwav=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        AudioInputStream wav = AudioSystem.getAudioInputStream(new File(System.getProperty("wav")));
        // Each pair of bytes becomes one sample, in the byte order that the WAV format declares.
        ShortBuffer samples = ByteBuffer.wrap(wav.readAllBytes())
                .order(wav.getFormat().isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                synchronized (samples) {
                    // Near the end a read returns fewer samples than asked for, and 0 once the
                    // buffer is empty.
                    int n = Math.min(size, samples.remaining());
                    samples.get(data, offset, n);
                    return n;
                }
            }
        });
        // Granted before setup so the activity can open the microphone as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String shown = "";
        boolean lasts = true;
        while (lasts) {
            synchronized (samples) {
                // The end check comes before the idle, so one more pass still prints the last
                // change.
                lasts = samples.hasRemaining() && activity.decibelStarted;
            }
            shadowOf(Looper.getMainLooper()).idle();
            String now = ((TextView) activity.findViewById(R.id.text_show_decibel)).getText() + " | "
                    + ((TextView) activity.findViewById(R.id.text_show_state)).getText();
            // Prints only when the number or label differs from the last line printed.
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
            Thread.sleep(10);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        controller.pause().stop().destroy();
        // Returns only once the activity's reading has stopped after destroy.
        while (activity.decibelStarted) {
            Thread.sleep(10);
        }
    }
}
