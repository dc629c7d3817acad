package com.fendaria.cgm.activities.alertdialogs;

import android.view.View;

/**
 * Holds the adapter and the row's alert type. Each click starts a new thread, so repeated taps
 * each produce a separate dialog.
 */
class DialogDemoActivity$NotificationListAdapter$1 implements View.OnClickListener {
    final DialogDemoActivity$NotificationListAdapter adapter;
    final AlertDialogType alertType;

    DialogDemoActivity$NotificationListAdapter$1(DialogDemoActivity$NotificationListAdapter notificationListAdapter, AlertDialogType type) {
        this.adapter = notificationListAdapter;
        this.alertType = type;
    }

    /**
     * The thread exists only to repost onto the UI thread, so the dialog appears after this click
     * handler has returned.
     */
    public void onClick(View v) {
        Runnable r = new DialogDemoActivity$NotificationListAdapter$1$1(this);
        Thread t = new Thread(r);
        t.start();
    }
}
