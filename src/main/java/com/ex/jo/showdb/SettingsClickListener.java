package com.ex.jo.showdb;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final MainActivity activity;

    SettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Each tap counts toward the key check. After any denial, a tap opens the app settings;
     * otherwise it toggles labelMode between 0 and 1.
     */
    @Override
    public void onClick(View v) {
        activity.secretKeyB++;

        if (activity.permissionDenials > 0) {
            // open the app settings so the permission can be enabled
            String app_package_name = activity.getString(R.string.app_package_name);

            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:"+app_package_name));
            activity.startActivity(intent);
        } else {
            activity.labelMode++;
            if (activity.labelMode > 1) {
                activity.labelMode = 0;
            }
        }
    }
}
