/*
 * Runs on a background thread and polls the activity's audio recorder about every 50 ms. It turns
 * each buffer into a dB reading and hands the reading to the text and the gauge through tasks
 * posted to the UI thread. All shared state lives in the activity's fields: the buffer, the
 * refresh and failure counters, currentDb and the running, recording and cAudioPermission flags.
 * The loop ends when running turns false, or when a failure count triggers a close-on-error.
 */
package com.ex.jo.showdb;

import android.util.Log;

/**
 * Runnable that monitors the audio input port.
 */
class DecibelSampler implements Runnable {
    final MainActivity activity;

    DecibelSampler(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.audioBuffer = new short[AppConfig.getBufferElements()];
        activity.textRefreshCount = 0;
        activity.gaugeRefreshCount = 0;
        while (activity.running) {
            try {
                // An interrupt is only printed, so the loop keeps going; only running or a break
                // below ends it.
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                if (activity.audioRecord != null) {
                    int rr = activity.audioRecord.read(activity.audioBuffer, 0, AppConfig.getBufferElements());
                    // A read of zero or an error code counts as empty, and any positive read
                    // clears the count, so only consecutive empty reads add up.
                    if (rr <= 0) {
                        ++activity.emptyReadCount;
                    } else {
                        activity.emptyReadCount = 0;
                    }

                    // On the 11th empty read in a row the count restarts. The app closes with -1
                    // only if it is still running, recording and cAudioPermission is nonzero;
                    // otherwise sampling goes on.
                    if (activity.emptyReadCount > 10) {
                        Log.e("jo.MainActivity", "showDecibel() - cgmvr " + activity.emptyReadCount);
                        activity.emptyReadCount = 0;
                        if (activity.running) {
                            if (activity.recording) {
                                if (activity.cAudioPermission != 0) {
                                    Log.d("jo.MainActivity", "startShowDecibel() - cAudioPermission(" + activity.cAudioPermission + ")");
                                    activity.closeAppOnError(-1);
                                    break;
                                }
                            }
                        }
                    }

                    ++activity.textRefreshCount;
                    ++activity.gaugeRefreshCount;
                    // The full-scale level is shifted by 90 and by the calibration factor. For
                    // example, a buffer at -30 dB with a factor of 5 reads 65.
                    activity.currentDb = SoundOilUtil.computeDecibel(activity.audioBuffer, 0, activity.audioBuffer.length) + 90 + AppConfig.getCalibrateFactor();
                    // Readings below -200 come from a silent buffer, whose zero power
                    // computeDecibel gives as -1000.
                    if (activity.currentDb >= -200) {
                        // Both counters advance on every pass. The text is posted only when its
                        // count is a multiple of four and the gauge only when its count is even.
                        if (activity.textRefreshCount % 4 == 0) {
                            activity.textRefreshCount = 0;
                            activity.runOnUiThread(new DecibelUiUpdate(this));
                        }

                        if (activity.gaugeRefreshCount % 2 == 0) {
                            activity.gaugeRefreshCount = 0;
                            // The gauge never gets a negative level, so -12 is drawn as 0.
                            if (activity.currentDb > 0) {
                                activity.decibelView.setPoint(activity.currentDb);
                            } else {
                                activity.decibelView.setPoint(0);
                            }

                            activity.runOnUiThread(new ViewRefresher(this));
                        }
                    } else {
                        Log.d("jo.MainActivity", "showDecibel() - currentDb(" + activity.currentDb + ") c(" + activity.unusableReadCount + ") rr(" + rr + ")");
                        // This loop resets the counter only after it passes 30, not on a usable
                        // reading. So it counts unusable readings since the last reset, not only
                        // consecutive ones.
                        ++activity.unusableReadCount;
                        if (activity.unusableReadCount > 30) {
                            activity.unusableReadCount = 0;
                            Log.e("jo.MainActivity", "showDecibel() - reset Audio.1");
                            if (activity.running) {
                                if (activity.recording) {
                                    if (activity.cAudioPermission != 0) {
                                        Log.d("jo.MainActivity", "startShowDecibel() - cAudioPermission(" + activity.cAudioPermission + ")");
                                        activity.closeAppOnError(-2);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception in any pass is printed, and the next pass still runs.
                e.printStackTrace();
            }
        }

        Log.d("jo.MainActivity", "showDecibel() -  thread end");
        // Cleared on every exit, whether running turned false or a break ended the loop.
        activity.decibelStarted = false;
    }
}
