/*
 * Main screen of a sound-level meter. onCreate starts LoadingActivity, restores the calibration
 * offset, reads the network country and sets up analytics. It then opens the microphone through
 * initAudioRecord, binds the views in init, and starts a DecibelSampler thread and the ad key
 * check thread. The dialog and click listeners work directly on this activity's package-private
 * fields, such as the modes, the key counters, calibrateShowing and adEligible. The recorder is
 * released on pause, back and destroy, and rebuilt on resume; closeAppOnError frees it and shows
 * an error dialog on the UI thread.
 */
package com.ex.jo.showdb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ex.jo.showdb.analytics.AnalyticsApplication;
import com.ex.jo.showdb.view.CalibrateListAdapter;
import com.ex.jo.showdb.view.DecibelView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity {
    private static final String TAG = "jo.MainActivity";

    private AdView adView;

    private static final int REQUEST_PERMISSIONS_RECORD_AUDIO = 101;

    /**
     * init sets it true and onDestroy sets it false; this class never joins or interrupts
     * decibelThread itself.
     */
    boolean running = true; // flag for thread

    /**
     * Static handle to the most recently created activity, assigned in onCreate; this class never
     * resets it to null.
     */
    public static MainActivity instance = null;

    /**
     * onCreate sets it to 0 and then to 2 right after starting LoadingActivity; onResume rebuilds
     * the recorder only when it is at least 1.
     */
    public static int s_initState = 0;

    Tracker mTracker;
    String mCountryIso;

    /**
     * 0 after a recorder was built and started, -1 when construction or startRecording threw; it
     * appears in the error dialog text and in the analytics label.
     */
    private int recordError = 0;

    // for manage DecibelThread
    boolean decibelStarted = false;

    /**
     * Replaced by initAudioRecord and nulled by releaseAudioRecord; the lifecycle methods use a
     * null value to mean the microphone is closed.
     */
    AudioRecord audioRecord = null;
    /**
     * Set false just before every stop in this class and set true only after startRecording
     * returns.
     */
    boolean recording = true; // flag for audioRecord
    /**
     * Created once by startDecibelMonitor; decibelStarted prevents a second thread.
     */
    private Thread decibelThread = null;

    DecibelView decibelView;
    TextView decibelText;

    private TextView stateText;
    private TextView countryText;

    /**
     * init fixes this at 60; the dimension resource read next to it is only logged.
     */
    int decibelTextSize;

    /**
     * Allocated by DecibelSampler when its thread starts.
     */
    short[] audioBuffer;
    /**
     * Cycled through 0, 1 and 2 by taps on decibelText via ModeCycleClickListener.
     */
    int numberMode = 0;
    /**
     * Toggled between 0 and 1 by taps on stateText while no permission denial has happened; at 1,
     * showDecibelLabel writes blanks.
     */
    int labelMode = 0;

    // for calibrate
    boolean calibrateShowing = false;
    /**
     * Rebuilt on each showCalibrateDialog call with the current reading and calibration offset.
     */
    CalibrateListAdapter calibrateAdapter = null;
    /**
     * Passed to CalibrateListAdapter as the reading when the calibration dialog opens.
     */
    int currentDb = 0;

    private DisplayMetrics dm = null;

    int textRefreshCount = 0;
    int gaugeRefreshCount = 0;
    private int nSampleRead = 0;

    /**
     * Order matters. stateText is used by initAudioRecord and requestAudioPermission, so the views
     * must be bound before the recorder is opened. The preferences and analytics steps come first
     * because initAudioRecord and init both send tracker events.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ad);
        instance = this;

        s_initState = 0;
        // startActivity does not block, so LoadingActivity opens over this screen while the rest
        // of onCreate keeps running.
        startActivity(new Intent(this, LoadingActivity.class));

        // Set to 2 at once, so any later onResume passes its s_initState check and rebuilds the
        // recorder.
        s_initState=2;

        adView = findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);

        decibelView = findViewById(R.id.view_my1);
        decibelText = findViewById(R.id.text_show_decibel);
        stateText = findViewById(R.id.text_show_state);
        countryText = findViewById(R.id.text_show_country);

        Log.d(TAG, "onCreate()");

        // 0. get saved factor
        try {
            // showdb is the single preferences file used for both the calibrate and adkey values;
            // a missing calibrate key yields 0.
            SharedPreferences preferences = getSharedPreferences("showdb", MODE_PRIVATE);

            int extra_factor = preferences.getInt("calibrate", 0);
            Log.e(TAG, "SharedPreferences get factor calibrate: " + extra_factor);
            AppConfig.setCalibrateFactor(extra_factor);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure falls back to no calibration offset.
            AppConfig.setCalibrateFactor(0);
        }

        try {
            // init reads the ISO again and overwrites mCountryIso; if this call fails, the field
            // simply stays null until then.
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            mCountryIso = telephonyManager.getNetworkCountryIso();

            Log.d(TAG, "onCreate() - iso: " + mCountryIso);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // set analytics
        try {
            // The cast needs the application to be an AnalyticsApplication. On failure mTracker
            // stays null, and the later sends in init, initAudioRecord and closeAppOnError each
            // sit inside their own catch.
            mTracker = ((AnalyticsApplication) getApplication()).getTracker();

            String screenName = getString(R.string.sceen_name);
            Log.e(TAG, "Setting screen name: " + screenName);

            mTracker.setScreenName(screenName);

            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both counters start from zero on each create, so the permission request and the test
        // mode are decided afresh.
        permissionDenials = 0;
        m_testModeInApp2USA = 0;

        // a marker directory on the sd card switches on the USA test mode
        File testModeDir = new File("/sdcard/1sdh401usa");
        // Both checks must pass, so a plain file with that name does not switch the mode on.
        if (testModeDir.exists() && testModeDir.isDirectory()) {
            m_testModeInApp2USA = 1;
            Toast.makeText(this, "mTestModeInApp2USA = 1", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Hello IAB : mTestModeInApp2USA = 1");
        }

        // The recorder is opened before init and the monitor thread, so the thread sees a live
        // recorder when it exists. Without permission, audioRecord can still be created, and
        // recordError records any failure.
        initAudioRecord();

        try {
            // A 100 ms pause on the UI thread; an interruption is only printed, and startup
            // continues.
            Thread.sleep(100, 0);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        // initialize view, etc
        init();

        // launch main thread for app
        startDecibelMonitor();


        // Ad key check
        startAdKeyCheck();
    }

    //
    // check Ad key on saved preference
    //
    boolean adEligible = true;
    /**
     * Runs AdKeyCheckRunnable off the UI thread, so a click that arrives before the thread
     * finishes still sees adEligible at its initial value, true.
     */
    public void startAdKeyCheck() {
        new Thread(new AdKeyCheckRunnable(this)).start();
    }

    /**
     * 1 when granted, -1 after a denied request, and 0 while unknown; closeAppOnError picks the
     * permission message only when it is negative.
     */
    int cAudioPermission = 0;
    /**
     * Counts denied results. At 3 or more, requestAudioPermission stops asking and shows red text.
     * Any count above 0 makes SettingsClickListener open the app settings instead of toggling
     * labelMode.
     */
    int permissionDenials = 0;

    /**
     * Both branches behave the same: below 3 denials the system dialog is requested again;
     * otherwise stateText turns red, with a trailing dot when no rationale is expected.
     */
    private void requestAudioPermission() {
        Log.d(TAG, "requestCameraPermission()");

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECORD_AUDIO)) {
            if (permissionDenials < 3) {
                // request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_PERMISSIONS_RECORD_AUDIO);
            } else {
                stateText.setText(getString(R.string.req_enable_permission_audio));
                stateText.setTextColor(Color.RED);
            }
        } else {
            // Audio permission has not been granted yet. Request it directly.
            if (permissionDenials < 3) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_PERMISSIONS_RECORD_AUDIO);
            } else {
                stateText.setText(getString(R.string.req_enable_permission_audio)+".");
                stateText.setTextColor(Color.RED);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult()");
        if (requestCode == REQUEST_PERMISSIONS_RECORD_AUDIO) {
            // Request for audio permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "onRequestPermissionsResult() - Audio Permission has been granted");
                // initAudioRecord checks the permission again, clears permissionDenials and
                // replaces any recorder that was built without access.
                initAudioRecord();
                cAudioPermission = 1;
            } else {
                // Permission request was denied.
                Log.e(TAG, "onRequestPermissionsResult() - Audio Permission request was denied");
                cAudioPermission = -1;
                permissionDenials++;

                // From the third denial on, requestAudioPermission no longer asks, so the toast is
                // the only cue here.
                if (permissionDenials >= 3) {
                    try {
                        Toast.makeText(this, "check Permission", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Replaced by getValidSampleRate on every initAudioRecord call; 8000 holds only before the
     * first call.
     */
    private int sampleRate = 8000; // default sample rate(8kHz)
    /**
     * Recomputed from mCountryIso each time the settings menu opens.
     */
    private boolean isGooglePayCountry = false;

    /**
     * Set to 1 in onCreate when the marker directory exists; init then keeps the ad visible on
     * KR/KO networks and labels the country "U.".
     */
    private int m_testModeInApp2USA = 0; // NORMAL(0), MODE(1)


    /**
     * Tries the rates from highest to lowest and returns the first one whose getMinBufferSize
     * result is positive; the method returns a negative error code for unsupported settings. For
     * example, if 44100 reports an error and 22050 reports a positive size, 22050 is returned. If
     * every rate fails, the 8000 default is returned anyway.
     */
    public int getValidSampleRate(int channel_config, int audioFormat) {
        int rate_fs = 8000;

        int[] rates = new int[] { 44100, 22050, 16000, 11025, 8000 };

        int itemp = 0;
        int bs = 0;
        for (int i = 0; i < rates.length; i++) {
            itemp = rates[i];
            bs = AudioRecord.getMinBufferSize(itemp,
                    channel_config, audioFormat);

            if (bs > 0) {
                Log.d(TAG, "getValidSampleRate() - rate: " + itemp + ", bs: " + bs);
                return itemp;
            }
        }

        return rate_fs;
    }

    /**
     * Must run after the views are bound and mTracker is set up. It loads the ad, may hide it on
     * Korean networks, reports the ISO and locale, and attaches the two text-view listeners.
     */
    public void init() {
        // initialize
        Log.d(TAG, "init()");

        // set flag
        running = true;

        dm = getResources().getDisplayMetrics();
        Log.d(TAG, "init() - density: " + dm.density + ", " + dm.densityDpi);

        // set text size
        decibelTextSize = 60;

        float fTxt = getResources().getDimension(R.dimen.text_db_size1);
        Log.d(TAG, "init() - text size1 : " + fTxt);

        // 0. admob
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad is requested even when the country check below hides the view.
        adView.loadAd(adRequest);
        adView.setVisibility(View.VISIBLE);

        String locale = null;
        try {
            // If this throws, locale stays null and the analytics label later reads "locale-null".
            locale = getResources().getConfiguration().locale.getCountry();
            Log.e(TAG, "init() - locale: " + locale);

            if (locale.toUpperCase().compareTo("KR")==0) {
            } else if (locale.toUpperCase().compareTo("KO")==0) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = telephonyManager.getNetworkCountryIso();

            mCountryIso = iso;

            Log.e(TAG, "init() - iso: " + iso + ", " + telephonyManager.getNetworkOperatorName());

            // KR and KO both match, compared after toUpperCase; other ISOs, or a null ISO, leave
            // the ad and the country label unchanged.
            if (iso != null
                    && (iso.toUpperCase().compareTo("KR") == 0
                    || iso.toUpperCase().compareTo("KO") == 0)) {

                // Test mode keeps the ad visible and shows "U.". Otherwise "K." is shown and the
                // ad is hidden, and showSettingsMenu later reads that visibility to choose its
                // items.
                if (m_testModeInApp2USA == 1) {
                    Log.e(TAG, "Welcome to USA TEST.");
                    countryText.setText("U.");
                    countryText.setVisibility(View.VISIBLE);
                } else {
                    Log.e(TAG, "Welcome to Korea");
                    countryText.setText("K.");
                    countryText.setVisibility(View.VISIBLE);

                    adView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // remember ISO & LOCALE
        try {
            // mCountryIso may be null here, which makes the action "ISO-null".
            String msg = new StringBuilder().append("ISO-").append(mCountryIso).toString();
            String msg2 = new StringBuilder().append("locale-").append(locale).toString();

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Init")
                    .setAction(msg)
                    .setLabel(msg2)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
        }


        // Besides changing modes, taps on these two views feed secretKeyA and secretKeyB, which
        // onClickImageButton1 checks.
        decibelText.setOnClickListener(new ModeCycleClickListener(this));
        stateText.setOnClickListener(new SettingsClickListener(this));



        Log.d(TAG, "init() - end");
    }



    /**
     * Tap counters from the two text-view listeners; the key check in onClickImageButton1 passes
     * only when both are exactly 1 at the first image-button click.
     */
    int secretKeyA = 0;
    int secretKeyB = 0;

    /**
     * Starts the sampler thread at most once per activity. decibelStarted is never reset in this
     * class, so a second call only logs.
     */
    public void startDecibelMonitor() {
        Log.d(TAG, "showDecibel() - begin");
        if (decibelStarted) {
            Log.e(TAG, "showDecibel() - Error.1");
        } else {
            decibelStarted = true;

            Log.e(TAG, "showDecibel() - c.1 " + running);
            Log.e(TAG, "showDecibel() - c.2 " + decibelStarted);

            decibelThread = new Thread(new DecibelSampler(this));
            decibelThread.start();
        }
    }

    /**
     * Sends an error event, frees the microphone, then posts ErrorDialogTask through
     * runOnUiThread. That call runs the task at once when already on the UI thread, and queues it
     * otherwise. For example, a denial with recordError -1 and errCode 3 produces the permission
     * title followed by "(-1)(3)".
     */
    public void closeAppOnError(int errCode) {
        Log.d(TAG, "closeMikeApp() - reset Audio.2");
        Log.e(TAG, "closeMikeApp() - close App. " + recordError + ", " + errCode);

        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Error")
                    .setAction("CloseMikeApp")
                    .setLabel("errorCode("+cAudioPermission+", " + recordError + ", " + errCode + ")")
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        releaseAudioRecord();

        String error_title;
        // Only a recorded denial (-1) selects the permission text; 0 or 1 gets the generic
        // start-error text.
        if (cAudioPermission < 0) {
            error_title = getString(R.string.record_start_error_permission);
        } else {
            error_title = getString(R.string.record_start_error_38);
        }

        String msg = new StringBuilder().append(error_title).
                append("(").append(recordError).append(")").
                append("(").append(errCode).append(")").
                toString();
        runOnUiThread(new ErrorDialogTask(this, msg));
    }


    // ========================= for externals
    public void showDecibelLabel(int db) {
        // Each bucket's upper bound is inclusive: 20 shows db20, 21 shows db2040 and 45 shows
        // db4050. A negative value shows a dot, and values above 140 leave the previous text in
        // place. Exceptions, including one from a call made off the UI thread, are caught and
        // printed.
        try {
            if (labelMode == 1) {
                stateText.setText("          ");
            } else {
                if (db < 0) {
                    stateText.setText("     .     ");
                } else if (db <= 20) {
                    stateText.setText(R.string.db20);

                } else if (db <= 40) {
                    stateText.setText(R.string.db2040);

                } else if (db <= 50) {
                    stateText.setText(R.string.db4050);

                } else if (db <= 60) {
                    stateText.setText(R.string.db5060);

                } else if (db <= 70) {
                    stateText.setText(R.string.db6070);

                } else if (db <= 80) {
                    stateText.setText(R.string.db7080);

                } else if (db <= 90) {
                    stateText.setText(R.string.db8090);

                } else if (db <= 100) {
                    stateText.setText(R.string.db90100);

                } else if (db <= 120) {
                    stateText.setText(R.string.db100120);

                } else if (db <= 140) {
                    stateText.setText(R.string.db120140);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the read counters, checks RECORD_AUDIO and asks for it when missing, and frees any
     * previous recorder. It then builds and starts a stereo 16-bit recorder at the first supported
     * rate. Called from onCreate, onResume and the permission-granted callback.
     */
    public void initAudioRecord() {
        Log.d(TAG, "initAudioRecord() - begin()");
        unusableReadCount = 0;
        emptyReadCount = 0;

        cAudioPermission = 0;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        // Granted: restore the normal text colour, blank the state line and forget earlier
        // denials.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            cAudioPermission = 1;
            Log.i(TAG, "initAudioRecord() - Camera permission is available");

            Log.d(TAG, "initAudioRecord() - cAudioPermission(" + cAudioPermission + ")");
            // enable button
            int color = getResources().getColor(R.color.colorText1);

            stateText.setTextColor(color);
            stateText.setText("          ");

            permissionDenials = 0;
        } else {
            // The request is asynchronous, so this method carries on and builds the recorder
            // anyway; on a grant, onRequestPermissionsResult calls it again.
            requestAudioPermission();
        }


        // release before
        try {
            if (audioRecord != null) {
                Log.d(TAG, "initAudioRecord() - audioRecord.stop()");
                // Cleared before stopping, in the same order releaseAudioRecord uses.
                recording = false;

                audioRecord.stop();
                audioRecord.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // stop() throws on a recorder that never initialized; it is freed all the same.
            audioRecord.release();
        }
        // Nulled whatever happened above, so a failure further down leaves no previous recorder in
        // the field.
        audioRecord = null;

        try {
            int channelConfiguration = AudioFormat.CHANNEL_IN_STEREO;
            int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

            // get valid sampling rate
            sampleRate = getValidSampleRate(channelConfiguration, audioEncoding);

            int mbs = AudioRecord
                    .getMinBufferSize(sampleRate, channelConfiguration,
                            audioEncoding);

            Log.e(TAG, "initAudioRecord() - mbs: " + mbs + ", rate: " + sampleRate);
            try {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("InitAudioRecord")
                        .setAction("ValidSampleRate")
                        .setLabel("" + sampleRate)
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // set default bufferElements
            if (AppConfig.getBufferElements() < mbs) {
                Log.e(TAG, "initAudioRecord() - current bpe: " + AppConfig.getBufferElements());
                /* change the buffer to be atleast the one reported as minimum */
                AppConfig.setBufferElements(mbs);

                Log.e(TAG, "initAudioRecord() - " + AppConfig.getBufferElements() + ", " + AppConfig.getBytesPerElement());
            }

            Log.d(TAG, "initAudioRecord() - set bufferSizeInBytes: " + (AppConfig.getBufferElements() * AppConfig.getBytesPerElement()));
            // The constructor can return a recorder that is not initialized; startRecording then
            // throws IllegalStateException, which the catch turns into recordError -1.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRate, channelConfiguration,
                    audioEncoding, AppConfig.getBufferElements() * AppConfig.getBytesPerElement());

            Log.d(TAG, "initAudioRecord() - state.1.: " + audioRecord.getState() + ", " + audioRecord.getRecordingState());

            Log.d(TAG, "initAudioRecord() - startRecording");
            audioRecord.startRecording();

            Log.d(TAG, "initAudioRecord() - state.2.: " + audioRecord.getState() + ", " + audioRecord.getRecordingState());
            recording = true;

            recordError = 0;
        } catch (Exception e) {
            e.printStackTrace();

            recordError = -1;
        }

        Log.d(TAG, "initAudioRecord() - end()" + "(" + recordError + ")");
    }


    /**
     * Read counters reset whenever the recorder is rebuilt or the activity resumes.
     */
    int unusableReadCount = 0;
    int emptyReadCount = 0;

    /**
     * Stops and frees the recorder, nulls the field, then sleeps 100 ms on the calling thread.
     * onPause, onDestroy, onBackPressed and closeAppOnError all call it.
     */
    public void releaseAudioRecord() {
        Log.d(TAG, "releaseAudioRecord() - begin");
        try {
            if (audioRecord != null) {
                recording = false;

                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If stop() throws, release still frees the recorder before the field is nulled.
            audioRecord.release();
            audioRecord = null;
        }

        try {
            Thread.sleep(100, 0);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        Log.d(TAG, "releaseAudioRecord() - end");
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed() - begin");

        // The microphone is freed before the default back handling closes the activity.
        releaseAudioRecord();

        Log.d(TAG, "onBackPressed()");

        super.onBackPressed();
    }


    private int clickCount = 0;
    /**
     * Always opens the settings menu. Only the very first click, and only while adEligible holds,
     * stores adkey: 1 when each text view was tapped exactly once, 0 otherwise. adEligible is then
     * cleared, so later clicks never write the key.
     */
    public void onClickImageButton1(View v) {
        // app popup
        showSettingsMenu();

        // click count
        clickCount++;

        Log.d(TAG, "onClickIB() - m: " + adEligible + ", " + clickCount);

        // check secret on first click
        if (clickCount == 1 && adEligible) {
            Log.d(TAG, "onClickIB() - b: " + secretKeyA+", c: " + secretKeyB);
            if (secretKeyA == 1 && secretKeyB == 1) {
                SharedPreferences preferences = getSharedPreferences("showdb", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putInt("adkey", 1);
                editor.commit();

            } else {
                SharedPreferences preferences = getSharedPreferences("showdb", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putInt("adkey", 0);
                editor.commit();
                Log.e(TAG, "onClickIB() - secrect failed");
            }

            // disable secret
            adEligible = false;
        }
    }

    /**
     * Builds three items, or four with the ad-free entry when the ad is visible and
     * isGooglePayCountry accepts the ISO. A CN network always gets the three-item list, and
     * MenuClickListener maps each item position to an action.
     */
    public void showSettingsMenu() {
        try {
            String[] items = null;

            isGooglePayCountry = SoundOilUtil.isGooglePayCountry(mCountryIso);

            try {
                if (mTracker != null) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("GooglePayCountry.ISO")
                            .setAction("" + isGooglePayCountry)
                            .setLabel("" + mCountryIso)
                            .build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (adView.getVisibility()!=View.VISIBLE) {
                items = new String[] {
                        getString(R.string.popup_setting_menu1),
                        "- Share App \"" + getString(R.string.app_name) + "\"",
                        "- More Applications"
                };
            } else {
                if (isGooglePayCountry == false) {
                    items = new String[] {
                            getString(R.string.popup_setting_menu1),
                            "- Share App \"" + getString(R.string.app_name) + "\"",
                            "- More Applications"
                    };
                } else {
                    items = new String[] {
                            getString(R.string.popup_setting_menu1),
                            "- Share App \"" + getString(R.string.app_name) + "\"",
                            "- More Applications",
                            "- Ad Free Version"
                    };
                }
            }
            try {
                if (mCountryIso != null && mCountryIso.toUpperCase().compareTo("CN")==0) {
                    if (mTracker != null) {
                        Log.e(TAG, "Settings-CN");
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Menu")
                                .setAction("Settings-CN")
                                .build());
                    }

                    items = new String[] {
                            getString(R.string.popup_setting_menu1),
                            "- Share App \"" + getString(R.string.app_name) + "\"",
                            "- More Applications"
                    };
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mCountryIso == null) {
                Log.d(TAG, "skipped iso check");
            }

            // Not cancelable by back or an outside touch, so the dialog closes only through an
            // item or the Cancel button.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.popup_setting_title))
                    .setItems(items, new MenuClickListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a single-row list whose row CalibrateListAdapter builds from currentDb and the current
     * offset. OK saves the offset and Cancel restores the saved one; both clear calibrateShowing.
     */
    public void showCalibrateDialog() {
        try {
            ArrayList<String> itemList = new ArrayList<String>();

            itemList.add("1");

            calibrateAdapter = new CalibrateListAdapter(this, R.layout.c_layout_dialog_calibrate,
                    itemList, currentDb, AppConfig.getCalibrateFactor());
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.popup_calibrate_title))
                    .setNegativeButton(android.R.string.cancel, new CancelCalibrateListener(this))
                    .setPositiveButton(android.R.string.ok, new SaveCalibrateListener(this))
                    .setCancelable(false)
                    .setAdapter(calibrateAdapter, null)
                    .show();

            // Set only after show() returns, so an exception thrown earlier leaves the flag false.
            calibrateShowing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the system prepares the options menu, the settings dialog is shown as well.
        showSettingsMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Paired with reportActivityStart in onStart so analytics brackets the visible period.
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy() - begin");

        running = false;

        if (audioRecord != null) {
            releaseAudioRecord();
        } else {
            Log.d(TAG, "onDestroy() - audioRecord is already null");
        }

        Log.d(TAG, "onDestroy()");

        super.onDestroy();
    }


    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");

        super.onPause();

        // Releasing on pause frees the microphone while the screen is in the background; onResume
        // rebuilds it.
        if (audioRecord != null) {
            releaseAudioRecord();
        }

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");

        super.onResume();

        // The counters restart on every resume, even when the recorder survived.
        unusableReadCount = 0;
        emptyReadCount = 0;

        if (audioRecord == null) {
            Log.d(TAG, "onResume() - flag_ld: " + s_initState);
            // onCreate leaves this at 2, so after any pause the recorder is rebuilt here.
            if (s_initState >= 1) {
                initAudioRecord();
            }
        } else {
            Log.d(TAG, "onResume() - initAR skipped");
        }


    } // end of onResume()

    @Override
    protected void onStart() {
        super.onStart();
        try {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        return super.onCreateOptionsMenu(paramMenu);
    }

}
