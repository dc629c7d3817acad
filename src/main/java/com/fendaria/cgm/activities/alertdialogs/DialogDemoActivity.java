package com.fendaria.cgm.activities.alertdialogs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterSyncTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.model.enums.AlgorithmState;

/**
 * DialogDemoActivity allows creation of demo alert dialogs.
 * This has only one list view that contains all the alerts.
 */
public class DialogDemoActivity extends Activity {
	
    /**
     * The list needs only this activity as context; each row's click listener calls back into
     * getAlertInfoForType.
     */
    private void createListAdapters() {
        ListView dialogList = (ListView) findViewById(R.id.dialog_list);
        dialogList.setAdapter(new DialogDemoActivity$NotificationListAdapter(this));
    }
    
    /**
     * Builds a demo record that is always in the active alarming state and stamped with the
     * current time. Other times and counters are fixed placeholders, so every call yields a fresh
     * alert.
     */
    final AlertStateRecord getAlertInfoForType(AlertDialogType alertType) {
        AlertKind alertKind = AlertDialogType.toAlertKind(alertType);
        SystemTime currentTime = SystemTime.getCurrentSystemTime();
        AlertStateRecord alertStateRecord;

        // Only glucose alerts carry a reading and trend arrow. Every other kind goes through the
        // general factory, which has no glucose fields.
        if (alertType.isGlucoseAlert()) {
            // A glucose alert type not handled in getDemoEGVForType gets Glucose.getDefault() here
            // rather than a random reading.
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
     * Wraps a value and rate in a Glucose stamped now with zero durations and the default
     * transmitter ID. The algorithm state is fixed to InCalibration for every demo reading.
     */
    private Glucose getDemoEGV(int glucoseValue, float rateOfChange) {
        return new Glucose(AlgorithmState.InCalibration, glucoseValue, rateOfChange, new TransmitterSyncTime(
                SystemTime.getCurrentSystemTime(), new TransmitterTime(0L)), TransmitterId.GetDefaultId(), new TransmitterTime(0L), false);
    }
    
    /**
     * Each alert type draws its value and rate of change from its own band, so the dialog shows a
     * plausible trend arrow. Types not listed here get the default reading.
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
     * The bounds may be given in either order, because only their difference is scaled. For
     * example, (-2.01f, -4.0f) gives a width of -1.99, so results run from -2.01 down toward -4.0.
     */
    private float randomFloat(float lowerBound, float upperBound) {
        float rangeWidth = upperBound - lowerBound;
        return (float)(lowerBound + Math.random() * rangeWidth);
    }
    
    private int randomInt(int lowerBound, int upperBound) {
    	return (int)(lowerBound + (Math.random() * ((upperBound + 1) - lowerBound)));
    }
	
    /**
     * The adapter looks up R.id.dialog_list, so setContentView must run before createListAdapters.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_demo_dialog_list);
		createListAdapters();
	}

}
