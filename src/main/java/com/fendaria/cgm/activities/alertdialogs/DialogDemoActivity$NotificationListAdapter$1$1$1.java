package com.fendaria.cgm.activities.alertdialogs;

import com.fendaria.cgm.alerts.EvAlert;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.enums.AlertSound;

/**
 * Runs on the UI thread and builds a fresh alert record for the clicked type. Dialog creation
 * touches views, so it must stay on this thread.
 */
class DialogDemoActivity$NotificationListAdapter$1$1$1 implements Runnable {
    final DialogDemoActivity$NotificationListAdapter$1$1 backgroundTask;

    DialogDemoActivity$NotificationListAdapter$1$1$1(DialogDemoActivity$NotificationListAdapter$1$1 task) {
        this.backgroundTask = task;
    }

    public void run() {
        AlertStateRecord alertStateRecord = this.backgroundTask.clickListener.adapter.this$0.getAlertInfoForType(this.backgroundTask.clickListener.alertType);
        EvAlert alert = new EvAlert(alertStateRecord, true, AlertSound.Beep);
        // The third argument is passed as null, since the demo supplies no handler for it.
        DialogCreator.createDialogForAlert(this.backgroundTask.clickListener.adapter.this$0, alert, null);
    }
}
