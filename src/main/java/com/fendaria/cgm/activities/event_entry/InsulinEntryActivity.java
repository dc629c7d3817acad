/*
 * Lists 0 to MAX_UNITS in a single picker through an identity array. On Save it maps the picker
 * position back through that array and stamps the dose with the current system time as an Insulin
 * event with no subtype. It then passes the event to the presentation extension, confirms with a
 * toast and closes.
 */
package com.fendaria.cgm.activities.event_entry;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.ToastHelper;
import com.fendaria.cgm.presentation_supplement.model.DexUserEvent;
import com.fendaria.cgm.presentation_supplement.model.enums.DexUserEventSubType;
import com.fendaria.cgm.presentation_supplement.model.enums.DexUserEventType;
import com.fendaria.cgm.time.SystemTime;

/**
 * Entry of an insulin dose in whole units, stored as an insulin event at the current time.
 */
public class InsulinEntryActivity extends Activity
{
    static final int MAX_UNITS = 100;

    /**
     * 101 entries in which the index equals the units, so picker position 12 saves 12 units.
     */
    private int[] m_unitValues = new int[MAX_UNITS + 1];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insulin_entry);
        for (int i = 0; i <= MAX_UNITS; i++)
        {
            m_unitValues[i] = i;
        }
        // The picker starts at position 0, so saving without touching it records 0 units.
        new EventsNumberPickerUtil().configureMaster(findViewById(android.R.id.content), R.id.insulin_units_picker, m_unitValues, 0);
    }

    public void onClickCancel(View view)
    {
        finish();
    }

    public void onClickSave(View view)
    {
        // getValue returns a position, not a dose, so the dose is read from the array at that
        // position.
        int units = m_unitValues[((NumberPicker) findViewById(R.id.insulin_units_picker)).getValue()];
        DexUserEvent event = new DexUserEvent(DexUserEventType.Insulin, DexUserEventSubType.EventSubTypeNone, SystemTime.getCurrentSystemTime(), units);
        ActivitiesConnections.instance().getCgmPresentationExtension().setUserEvent(event);
        new ToastHelper(this).showGreenCheckToast(R.string.event_entry_saved);
        finish();
    }
}
