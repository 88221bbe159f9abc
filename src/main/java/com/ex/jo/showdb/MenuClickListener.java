/*
 * Acts on a tap in the settings menu by item position. Position 0 opens calibration, 1 shares a
 * store link as plain text, 2 opens the developer's store page and 3 opens the store page of the
 * ad-free app. Positions 1 to 3 first send an analytics event tagged with the country ISO when a
 * tracker exists; failures there are only printed, so the action still runs.
 */
package com.ex.jo.showdb;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.HitBuilders;

class MenuClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positions follow the arrays built in showSettingsMenu; index 3 exists only in the
        // four-item list, shown when the ad is visible, isGooglePayCountry passes and the network
        // is not CN.
        switch (which) {
            case 0:
                activity.showCalibrateDialog();
                break;
            case 1: {
                // share app info
                try {
                    if (activity.mTracker != null) {
                        activity.mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Menu.ShareApp")
                                .setAction("" + activity.mCountryIso)
                                .build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String app_n = activity.getString(R.string.app_name);
                // The store id comes from a string resource and is appended to the store details
                // address.
                String link_text = "I really enjoy using " + app_n+ ", install it from Google Play "
                        + "https://play.google.com/store/apps/details?id=" + activity.getString(R.string.app_playstore_id);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, link_text);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "" + app_n);
                // ACTION_SEND with text/plain lets the system offer any app that accepts shared
                // text, with the app name as the subject.
                activity.startActivity(sendIntent);
                break;
            }
            case 2: {
                // more apps
                try {
                    if (activity.mTracker != null) {
                        activity.mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Menu.MoreApps")
                                .setAction("" + activity.mCountryIso)
                                .build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
                break;
            }
            case 3: {
                // Ad free
                try {
                    if (activity.mTracker != null) {
                        activity.mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Menu.AdFree")
                                .setAction("" + activity.mCountryIso)
                                .build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The market scheme needs a store app installed; without one, nothing opens.
                Uri uri = Uri.parse("market://details?id=" + activity.getString(R.string.app_plus_playstore_id));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // When no activity handles the market scheme, the exception is caught and the
                    // tap does nothing further.
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Positions outside 0 to 3 are ignored.
            default: {
                break;
            }
        }
    }
}
