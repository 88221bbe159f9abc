/*
 * Drives MainActivity under Robolectric with a fake microphone and checks what its screen,
 * dialogs, started intents, preferences and analytics hits show. Most tests begin with launch,
 * which sets the permission state and the network country, installs a recorder source that returns
 * a sine tone of the current amplitude, and then runs the activity's setup. Screen changes that
 * arrive later are awaited with waitFor, which idles the main looper between short sleeps. The
 * amplitude field is shared with the recorder source, so a test sets it before launch to choose a
 * normal, silent or stalled microphone. close runs after every test and between relaunches within
 * one test; it destroys the activity and waits until its reading has stopped.
 */
package com.ex.jo.showdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioRecord;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ex.jo.showdb.analytics.AnalyticsApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Sample count that expectedDb passes to computeDecibel when it predicts the number on screen.
     */
    static final int BUFFER = 22050;
    /**
     * The one permission that these tests grant, deny, request and answer.
     */
    static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};

    /** The microphone's level: a sine of this amplitude, 0 for silence, -1 for a stalled read. */
    volatile int amplitude = 3000;
    /**
     * Set by launch and used by close and the tests; stays null in a test that never launches, and
     * close checks for that.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Gives size samples of amplitude·sin(2πi/50), a sine with a 50-sample period; for amplitude
     * 3000, sample 12 is (short)(3000·sin(0.48π)) = 2994, and amplitude 0 gives all zeros.
     */
    static short[] tone(int amplitude, int size) {
        short[] buf = new short[size];
        for (int i = 0; i < size; i++) {
            buf[i] = (short) (amplitude * Math.sin(2 * Math.PI * i / 50));
        }
        return buf;
    }

    /**
     * Permissions are set on the application before the activity exists, so its checks at start
     * already see them.
     */
    MainActivity launch(boolean granted, String iso) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(AUDIO);
        } else {
            shadowOf(app).denyPermissions(AUDIO);
        }
        // Every recorder reads from this source: each read fills the whole request with a tone of
        // the current amplitude, or returns 0 samples while amplitude is negative.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (amplitude < 0) {
                    return 0;
                }
                // The tone is rebuilt from index 0 on every read, so each block starts at phase
                // zero and gives the same level.
                System.arraycopy(tone(amplitude, size), 0, data, offset, size);
                return size;
            }
        });
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        // The country must be set between buildActivity and setup, because the service comes from
        // the built activity and setup then runs its create and resume.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
        controller.setup();
        return activity;
    }

    /**
     * The per-country tests pass their own codes; the default "us" is what gives the four-item
     * menu that menuItemsSendShareStoreAndAdFreeIntents relies on.
     */
    MainActivity launch() {
        return launch(true, "us");
    }

    @After
    public void close() {
        // Skipped when the test has already destroyed the activity, so the @After call after a
        // manual close only waits.
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (activity != null) {
            // Waiting for decibelStarted to drop keeps one activity's reading from running on into
            // the next launch or test.
            waitFor(() -> !activity.decibelStarted);
        }
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 s, and idles the main looper each time so
     * posted UI updates run; it returns at once if the condition already holds and fails an
     * assertion if it never does.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    void waitForText(int id, String text) {
        waitFor(() -> view(id).getText().toString().equals(text));
    }

    /**
     * Adds 90 and the calibrate factor, read at call time, to computeDecibel of one BUFFER of the
     * tone, so call it before changing calibration.
     */
    static int expectedDb(int amplitude) {
        return SoundOilUtil.computeDecibel(tone(amplitude, BUFFER), 0, BUFFER) + 90 + AppConfig.getCalibrateFactor();
    }

    /** Answers the pending permission request as the system does. */
    void answer(int result) {
        // The answer reaches the activity the way the framework delivers it: as an activity result
        // under the permissions-request key with request code 101, carrying the names and one
        // result per name.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", AUDIO)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 101, Activity.RESULT_OK, data);
    }

    void deny() {
        answer(PackageManager.PERMISSION_DENIED);
    }

    AlertDialog openSettings() {
        // Takes the first child of the content frame, which is the layout's root, and clicks its
        // last child, so this relies on the settings control being the last view in the main
        // layout.
        ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        main.getChildAt(main.getChildCount() - 1).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling makes anything the click posts to the main thread run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the calibrate dialog from the settings menu and taps one of its buttons. */
    AlertDialog calibrate(int button, int taps) {
        // Picks the first item, "- Calibrate" in the menus that the settings test checks.
        shadowOf(openSettings()).clickOnItem(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Lets anything the dialog posts when shown run before its buttons are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < taps; i++) {
            dialog.findViewById(button).performClick();
        }
        return dialog;
    }

    List<Map<String, String>> hits() {
        // Requires the test application to be AnalyticsApplication; its tracker keeps every hit in
        // memory as a map.
        return ((AnalyticsApplication) activity.getApplication()).getTracker().hits;
    }

    @Test
    public void startShowsLiveReadingOfTheMicrophone() {
        launch();
        // Launching first starts LoadingActivity over the meter; then a 3000-amplitude tone must
        // read expectedDb(3000) followed by " dB", with the db6070 label.
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitForText(R.id.text_show_decibel, expectedDb(3000) + " dB");
        assertEquals(activity.getString(R.string.db6070), view(R.id.text_show_state).getText().toString());
    }

    @Test
    public void loadingScreenClosesItself() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertFalse(loading.isFinishing());
        // Two seconds of main-looper time pass the 1500 ms delay, after which the screen is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void tapOnNumberCyclesDisplayModes() {
        launch();
        int db = expectedDb(3000);
        waitForText(R.id.text_show_decibel, db + " dB");
        float size = view(R.id.text_show_decibel).getTextSize();
        // Taps cycle the number from the " dB" form to a bare number in larger text, then to five
        // spaces, and then back to the first form.
        view(R.id.text_show_decibel).performClick();
        waitForText(R.id.text_show_decibel, "" + db);
        assertTrue(view(R.id.text_show_decibel).getTextSize() > size);
        view(R.id.text_show_decibel).performClick();
        waitForText(R.id.text_show_decibel, "     ");
        view(R.id.text_show_decibel).performClick();
        waitForText(R.id.text_show_decibel, db + " dB");
    }

    @Test
    public void tapOnStateTogglesLabelThenOpensAppSettingsAfterDenial() {
        launch();
        String word = activity.getString(R.string.db6070);
        waitForText(R.id.text_show_state, word);
        // Two taps hide the label as ten spaces and then bring it back.
        view(R.id.text_show_state).performClick();
        waitForText(R.id.text_show_state, "          ");
        view(R.id.text_show_state).performClick();
        waitForText(R.id.text_show_state, word);

        // After a denial, the same tap opens this app's details page in system settings instead of
        // toggling.
        deny();
        view(R.id.text_show_state).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ex.jo.showdb", settings.getDataString());
    }

    @Test
    public void permissionIsAskedCountedHintedFromTheThirdDenialAndGrantOpensRecorder() {
        launch(false, "us");
        // Starting without the permission must request it at once.
        assertArrayEquals(AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Each denial is followed by pause and resume; after the third, the count is 3 and the
        // label shows the enable-permission hint with a "." in red.
        for (int i = 0; i < 3; i++) {
            deny();
            controller.pause().resume();
        }
        assertEquals(3, activity.permissionDenials);
        assertEquals(activity.getString(R.string.req_enable_permission_audio) + ".",
                view(R.id.text_show_state).getText().toString());
        assertEquals(Color.RED, view(R.id.text_show_state).getCurrentTextColor());

        AudioRecord before = activity.audioRecord;
        // The grant is made on the application as well, so the activity's own check agrees with
        // the answer; it must open a new recording recorder, count 1 in cAudioPermission and reset
        // the denials to 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, activity.cAudioPermission);
        assertNotSame(before, activity.audioRecord);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, activity.audioRecord.getRecordingState());
        assertEquals(0, activity.permissionDenials);
    }

    @Test
    public void unusableReadingsCloseTheRecorderWithAnErrorWhoseOkFinishes() {
        // Amplitude 0 makes every read all zeros; the expected message is the start-error text
        // followed by "(0)(-2)", then the recorder is released and OK finishes the activity.
        amplitude = 0;
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.record_start_error_38) + "(0)(-2)", shadowOf(dialog).getMessage().toString());
        assertNull(activity.audioRecord);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stalledReadsAfterDenialShowThePermissionError() {
        // Amplitude -1 makes every read return 0 samples; after a denial this shows the
        // permission-error text followed by "(0)(-1)".
        amplitude = -1;
        launch(false, "us");
        deny();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.record_start_error_permission) + "(0)(-1)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void settingsMenuOffersAdFreeOnlyWithTheAdShownInAPayCountry() {
        // Only "us" gives the four-item menu with "- Ad Free Version" last; "kr", where the ad is
        // hidden, and "cn" show these three items, and "cn" also logs a "Settings-CN" event.
        String[] three = {"- Calibrate", "- Share App \"Show dB\"", "- More Applications"};
        launch(true, "us");
        assertEquals(4, shadowOf(openSettings()).getItems().length);
        assertEquals("- Ad Free Version", shadowOf(openSettings()).getItems()[3]);
        // Closing between launches ends the previous activity's reading before the next one
        // starts.
        close();

        launch(true, "kr");
        assertArrayEquals(three, shadowOf(openSettings()).getItems());
        close();

        launch(true, "cn");
        // Under "cn" the menu is opened through openOptionsMenu instead of the settings view.
        activity.openOptionsMenu();
        assertArrayEquals(three, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        assertTrue(hits().stream().anyMatch(h -> "Settings-CN".equals(h.get("action"))));
    }

    @Test
    public void calibrateButtonsChangeTheFactorOkKeepsItCancelRestoresIt() {
        launch();
        int db = expectedDb(3000);
        waitForText(R.id.text_show_decibel, db + " dB");
        // Three up taps from 0 give "+3" in yellow, a picker value of 203 and a live reading 3
        // higher, while text1 shows "(" and the reading without the factor.
        AlertDialog dialog = calibrate(R.id.btn_up, 3);
        TextView factor = dialog.findViewById(R.id.text2);
        assertEquals("+3", factor.getText().toString());
        assertEquals(Color.YELLOW, factor.getCurrentTextColor());
        assertEquals(203, ((NumberPicker) dialog.findViewById(R.id.numberPicker)).getValue());
        waitForText(R.id.text_show_decibel, (db + 3) + " dB");
        waitFor(() -> ((TextView) dialog.findViewById(R.id.text1)).getText().toString().equals("(" + db));
        // OK keeps the factor by storing 3 under "calibrate" in the "showdb" preferences.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, activity.getSharedPreferences("showdb", Context.MODE_PRIVATE).getInt("calibrate", 0));

        // Five down taps from the kept 3 give 3 − 5 = −2, shown in red and applied to AppConfig at
        // once; Cancel puts the factor back to 3.
        AlertDialog second = calibrate(R.id.btn_down, 5);
        TextView lowered = second.findViewById(R.id.text2);
        assertEquals("-2", lowered.getText().toString());
        assertEquals(Color.RED, lowered.getCurrentTextColor());
        assertEquals(-2, AppConfig.getCalibrateFactor());
        click(second, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, AppConfig.getCalibrateFactor());
    }

    @Test
    public void menuItemsSendShareStoreAndAdFreeIntents() {
        launch();
        // Item 1 shares a text/plain message ending in this app's store link, item 2 opens a
        // developer page on the store, and item 3 opens the store page of the ".plus" package.
        shadowOf(openSettings()).clickOnItem(1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.ex.jo.showdb"));

        shadowOf(openSettings()).clickOnItem(2);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().contains("/store/apps/developer?id="));

        shadowOf(openSettings()).clickOnItem(3);
        Intent adFree = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, adFree.getAction());
        assertEquals("market://details?id=com.ex.jo.showdb.plus", adFree.getDataString());
    }

    @Test
    public void koreanNetworkHidesTheAdAndShowsK() {
        launch(true, "kr");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // On a "kr" network the ad view is invisible and the country label shows "K.".
        assertEquals("K.", view(R.id.text_show_country).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.text_show_country).getVisibility());
    }

    @Test
    public void adKeyIsStoredOnFirstSettingsClickAndReadAtStart() {
        launch();
        // A tap on the number, a tap on the label and then opening settings store adkey 1 on the
        // first launch.
        view(R.id.text_show_decibel).performClick();
        view(R.id.text_show_state).performClick();
        openSettings();
        assertEquals(1, activity.getSharedPreferences("showdb", Context.MODE_PRIVATE).getInt("adkey", -1));
        close();

        // Preferences last across launches within one test: this launch must be adEligible and its
        // settings click stores 0, after which the third launch is not adEligible.
        launch();
        MainActivity second = activity;
        waitFor(() -> second.adEligible);
        openSettings();
        assertEquals(0, activity.getSharedPreferences("showdb", Context.MODE_PRIVATE).getInt("adkey", -1));
        close();

        launch();
        MainActivity third = activity;
        waitFor(() -> !third.adEligible);
    }

    @Test
    public void pauseBackAndDestroyReleaseTheMicrophoneResumeReopensIt() {
        launch();
        // Pause and back both release the recorder, and back also finishes; resume opens a new one
        // even on a finishing activity, and destroy releases it and lets the reading stop.
        controller.pause();
        assertNull(activity.audioRecord);
        controller.resume();
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, activity.audioRecord.getRecordingState());
        activity.onBackPressed();
        assertNull(activity.audioRecord);
        assertTrue(activity.isFinishing());
        controller.resume();
        assertNotNull(activity.audioRecord);
        controller.destroy();
        assertNull(activity.audioRecord);
        waitFor(() -> !activity.decibelStarted);
    }

    @Test
    public void analyticsGetsTheScreenAndInitHits() {
        launch();
        // The stub tracker stamps each hit with the screen name current at send time, so the
        // screenview hit must carry "Main"; the Init event carries the network country as
        // "ISO-us".
        assertTrue(hits().stream().anyMatch(h -> "screenview".equals(h.get("type")) && "Main".equals(h.get("screen"))));
        assertTrue(hits().stream().anyMatch(h -> "Init".equals(h.get("category")) && "ISO-us".equals(h.get("action"))));
    }

    @Test
    public void labelBandsRingColoursAndHiddenLabel() {
        launch();
        // Each level is paired with its expected label: -1 gives "     .     ", and the pairs
        // 20/21 and 100/101 fall on either side of a band edge.
        int[] levels = {-1, 20, 21, 60, 100, 101, 140};
        String[] words = {"     .     ", activity.getString(R.string.db20), activity.getString(R.string.db2040),
                activity.getString(R.string.db5060), activity.getString(R.string.db90100),
                activity.getString(R.string.db100120), activity.getString(R.string.db120140)};
        for (int i = 0; i < levels.length; i++) {
            activity.showDecibelLabel(levels[i]);
            assertEquals(words[i], view(R.id.text_show_state).getText().toString());
        }
        // labelMode 1 hides the label as ten spaces whatever the level.
        activity.labelMode = 1;
        activity.showDecibelLabel(65);
        assertEquals("          ", view(R.id.text_show_state).getText().toString());

        // For the ring colours, the pairs 29/30 and 89/90 fall on either side of a colour change,
        // while 65 and 70 pick colorDB5 and colorDB7.
        int[] rings = {29, 30, 65, 70, 89, 90};
        int[] colours = {R.color.colorDB1, R.color.colorDB2, R.color.colorDB5, R.color.colorDB7, R.color.colorDB8, R.color.colorDB9};
        for (int i = 0; i < rings.length; i++) {
            assertEquals(activity.getColor(colours[i]), activity.decibelView.colorForLevel(rings[i]));
        }
    }
}
