package com.fendaria.cgm.activities.alertdialogs;

/**
 * Runs on the worker thread and does nothing there except hand work back to the UI thread.
 */
class DialogDemoActivity$NotificationListAdapter$1$1 implements Runnable {
    final DialogDemoActivity$NotificationListAdapter$1 clickListener;

    DialogDemoActivity$NotificationListAdapter$1$1(DialogDemoActivity$NotificationListAdapter$1 listener) {
        this.clickListener = listener;
    }

    public void run() {
        this.clickListener.adapter.this$0.runOnUiThread(new DialogDemoActivity$NotificationListAdapter$1$1$1(this));
    }
}
