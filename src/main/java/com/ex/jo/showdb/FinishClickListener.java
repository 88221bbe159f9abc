/*
 * Handles the error dialog's OK button by finishing the activity that ErrorDialogTask holds,
 * whatever button index arrives.
 */
package com.ex.jo.showdb;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final ErrorDialogTask dialog;

    FinishClickListener(ErrorDialogTask dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface di, int which) {
        this.dialog.activity.finish();
    }
}
