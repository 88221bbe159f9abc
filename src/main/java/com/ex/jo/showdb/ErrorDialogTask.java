/*
 * Shows a dialog with the given message. Because it cannot be cancelled, the OK button, which
 * finishes the activity, is the only way to close it.
 */
package com.ex.jo.showdb;

import android.app.AlertDialog;

class ErrorDialogTask implements Runnable {
    final MainActivity activity;
    final String message;

    ErrorDialogTask(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void run() {
        new AlertDialog.Builder(this.activity).setMessage(this.message).setPositiveButton(android.R.string.ok, new FinishClickListener(this)).setCancelable(false).show();
    }
}
