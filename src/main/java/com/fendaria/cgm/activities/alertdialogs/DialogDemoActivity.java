/*
 * Lists every AlertDialogType in a single ListView and, when a row is tapped, shows a demo dialog
 * for that type built from a made-up alert record. The tap handler starts a new thread. That
 * thread's only job is to post ShowDemoDialog back to the UI thread. There, the activity's
 * getAlertInfoForType builds an actively alarming AlertStateRecord stamped with the current system
 * time. Glucose alerts get a random reading from a range chosen per type, other alerts get a
 * general record with no reading, and DialogCreator draws the dialog.
 */
package com.fendaria.cgm.activities.alertdialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.alerts.EvAlert;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.model.enums.AlgorithmState;

/**
 * DialogDemoActivity allows creation of demo alert dialogs.
 * This has only one list view that contains all the alerts.
 */
public class DialogDemoActivity extends Activity {
	
    /**
     * Must run after setContentView in onCreate, because dialog_list is looked up in that inflated
     * layout. The adapter keeps this activity so later click tasks can reach getAlertInfoForType.
     */
    private void createListAdapters() {
        ListView dialogList = (ListView) findViewById(R.id.dialog_list);
        dialogList.setAdapter(new NotificationListAdapter(this));
    }
    
    /**
     * Package-visible and called on the UI thread from ShowDemoDialog. Both branches mark the
     * record as active and alarming, stamp it with now, and pass SystemTime.Unknown,
     * SystemTime.Min and zeros for the remaining fields. Only the glucose branch also carries a
     * reading value and trend arrow.
     */
    final AlertStateRecord getAlertInfoForType(AlertDialogType alertType) {
        AlertKind alertKind = AlertDialogType.toAlertKind(alertType);
        SystemTime currentTime = SystemTime.getCurrentSystemTime();
        AlertStateRecord alertStateRecord;

        if (alertType.isGlucoseAlert()) {
            // The reading is random, so tapping the same row twice can show different values and
            // arrows.
            Glucose demoEgv = getDemoEGVForType(alertType);

            alertStateRecord = AlertStateRecord.createGlucoseAlertStateRecord(
                    alertKind, 
                    AlertState.AlertStateActiveAlarming,
                    currentTime, 
                    SystemTime.Unknown, 
                    SystemTime.Min, 
                    0, 
                    demoEgv.getGlucoseValue(), 
                    demoEgv.getTrendArrow(), 
                    0);
        } else {
            alertStateRecord = AlertStateRecord.createGeneralAlertStateRecord(
                    alertKind, 
                    AlertState.AlertStateActiveAlarming, 
                    currentTime, 
                    SystemTime.Unknown, 
                    SystemTime.Min, 
                    0, 
                    0);
        }
        return alertStateRecord;
    }
    
    /**
     * Builds a reading in the InCalibration algorithm state with the given value and rate of
     * change. It is synced to the current system time against a transmitter time of zero and uses
     * the default transmitter id.
     */
    private Glucose getDemoEGV(int glucoseValue, float rateOfChange) {
        return new Glucose(AlgorithmState.InCalibration, glucoseValue, rateOfChange, new TransmitterSyncTime(
                SystemTime.getCurrentSystemTime(), new TransmitterTime(0L)), TransmitterId.GetDefaultId(), new TransmitterTime(0L), false);
    }
    
    /**
     * Ranges per type: urgent low 39 to 55 falling 2.01 to 4.0, low 56 to 80 falling 1.01 to 2.99,
     * high 200 to 401 rising 1.01 to 2.99, rise rate 200 to 401 rising 2.01 to 4.0, fall rate 39
     * to 80 falling 2.01 to 4.0. A glucose type outside these five gets Glucose.getDefault().
     */
    private Glucose getDemoEGVForType(AlertDialogType alertType) {
        if (alertType == AlertDialogType.UrgentLow) {
            return getDemoEGV(randomInt(39, 55), randomFloat(-2.01f,-4.0f));
        } else if (alertType == AlertDialogType.Low) {
            return getDemoEGV(randomInt(56, 80), randomFloat(-1.01f,-2.99f));
        } else if (alertType == AlertDialogType.High) {
            return getDemoEGV(randomInt(200, 401), randomFloat(1.01f, 2.99f));
        } else if (alertType == AlertDialogType.RiseRate) {
            return getDemoEGV(randomInt(200, 401), randomFloat(2.01f, 4.0f));
        } else if (alertType == AlertDialogType.FallRate) {
            return getDemoEGV(randomInt(39, 80), randomFloat(-2.01f, -4.0f));
        }
        
        return Glucose.getDefault();
    }
    
    /**
     * The bounds may come in either order. For (-2.01, -4.0) the width is -1.99, so results run
     * from -2.01 toward -4.0 and never quite reach -4.0, because Math.random() stays below 1.
     */
    private float randomFloat(float lowerBound, float upperBound) {
        float rangeWidth = upperBound - lowerBound;
        return (float)(lowerBound + Math.random() * rangeWidth);
    }
    
    private int randomInt(int lowerBound, int upperBound) {
    	// Both bounds are inclusive. For (39, 55) the span is 17, Math.random()*17 lies in [0,
    	// 17), and truncation yields 39 through 55.
    	return (int)(lowerBound + (Math.random() * ((upperBound + 1) - lowerBound)));
    }
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_demo_dialog_list);
		createListAdapters();
	}

    /**
     * One row per alert dialog type, named by the type; tapping a row pops that type's demo dialog.
     */
    static class NotificationListAdapter extends BaseAdapter {
        /**
         * Used to inflate rows and, through the click chain, to reach getAlertInfoForType.
         */
        final DialogDemoActivity activity;

        NotificationListAdapter(DialogDemoActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Positions map straight onto AlertDialogType declaration order; getItem and getView
            // index values() the same way.
            return AlertDialogType.values().length;
        }

        @Override
        public Object getItem(int position) {
            return AlertDialogType.values()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is and only a missing one is inflated; either way the
            // row must be a TextView or the cast throws ClassCastException.
            TextView row = (TextView) (convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.demo_dialog_list_item, parent, false));
            AlertDialogType type = AlertDialogType.values()[position];
            row.setText(type.name());
            // A new listener is set on every bind, replacing the one left on a recycled row so the
            // tap matches the type now shown.
            row.setOnClickListener(new RowClickListener(this, type));
            return row;
        }
    }

    /**
     * Remembers which type was tapped; the adapter reference is how the later tasks reach the
     * activity.
     */
    static class RowClickListener implements View.OnClickListener {
        final NotificationListAdapter adapter;
        final AlertDialogType alertType;

        RowClickListener(NotificationListAdapter notificationListAdapter, AlertDialogType type) {
            this.adapter = notificationListAdapter;
            this.alertType = type;
        }

        public void onClick(View v) {
            // The new thread immediately hands the work back to the UI thread, so the dialog is
            // built in a later UI callback rather than inside this click.
            new Thread(new RepostToUiThread(this)).start();
        }
    }

    /**
     * Runs on the background thread and only queues ShowDemoDialog through runOnUiThread.
     */
    static class RepostToUiThread implements Runnable {
        final RowClickListener clickListener;

        RepostToUiThread(RowClickListener listener) {
            this.clickListener = listener;
        }

        public void run() {
            this.clickListener.adapter.activity.runOnUiThread(new ShowDemoDialog(this));
        }
    }

    static class ShowDemoDialog implements Runnable {
        final RepostToUiThread backgroundTask;

        ShowDemoDialog(RepostToUiThread task) {
            this.backgroundTask = task;
        }

        public void run() {
            // Walks back through task, listener and adapter to reach the activity and the tapped
            // type.
            AlertStateRecord alertStateRecord = this.backgroundTask.clickListener.adapter.activity.getAlertInfoForType(this.backgroundTask.clickListener.alertType);
            // Wraps the record in an EvAlert with the Beep sound; DialogCreator receives null as
            // its last argument.
            EvAlert alert = new EvAlert(alertStateRecord, true, AlertSound.Beep);
            DialogCreator.createDialogForAlert(this.backgroundTask.clickListener.adapter.activity, alert, null);
        }
    }
}
