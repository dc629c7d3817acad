/*
 * Keeps the chosen event type in a field and shows only that type's section. The type buttons
 * change both, and Save reads only the chosen section, builds a DexUserEvent stamped with the
 * current system time, hands it to the presentation extension, confirms with a toast and closes.
 * Pickers hold positions, not values, so each position is mapped back through the array the picker
 * was configured with. The minutes picker is set up as dependent on the hours picker, and Save
 * counts its minutes only while it is enabled.
 */
package com.fendaria.cgm.activities.event_entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.ToastHelper;
import com.fendaria.cgm.presentation_supplement.model.DexUserEvent;
import com.fendaria.cgm.presentation_supplement.model.enums.DexUserEventSubType;
import com.fendaria.cgm.presentation_supplement.model.enums.DexUserEventType;
import com.fendaria.cgm.time.SystemTime;

/**
 * Entry of an event at the current time: carbs in grams, exercise (intensity and a duration of
 * hours and minutes, at most MAX_EXERCISE_HOURS), or health (kind only). Insulin has its own
 * screen. The chosen radio buttons carry the enum names as their tags.
 */
public class EventEntryActivity extends Activity
{
    static final int MAX_CARBS = 250;
    static final int MAX_EXERCISE_HOURS = 4;
    /**
     * Position i of a picker shows entry i of its array; the hours run from 0 to
     * MAX_EXERCISE_HOURS, and the minutes run in steps of five.
     */
    static final int[] EXERCISE_HOURS = {0, 1, 2, 3, 4};
    static final int[] EXERCISE_MINUTES = {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55};

    /**
     * An identity table from 0 to MAX_CARBS (251 entries), filled in onCreate, so picker position
     * 50 means 50 grams.
     */
    private int[] m_carbValues = new int[MAX_CARBS + 1];
    private DexUserEventType m_eventType = DexUserEventType.Carbs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_entry);
        View root = findViewById(android.R.id.content);

        for (int i = 0; i <= MAX_CARBS; i++)
        {
            m_carbValues[i] = i;
        }
        new EventsNumberPickerUtil().configureMaster(root, R.id.event_carbs_picker, m_carbValues, 0);

        EventsNumberPickerUtil exercisePickers = new EventsNumberPickerUtil();
        exercisePickers.configureMaster(root, R.id.event_exercise_hours, EXERCISE_HOURS, 0);
        exercisePickers.configureSlave(root, R.id.event_exercise_minutes, EXERCISE_MINUTES, true, MAX_EXERCISE_HOURS, 30);

        // Shows the carbs section to match the field's initial value, so Save works before any
        // type button is tapped.
        showEventType(DexUserEventType.Carbs);
    }

    public void onClickEventType(View view)
    {
        // The tag must be the exact name of a DexUserEventType constant. valueOf throws
        // IllegalArgumentException for any other string, and a null tag throws
        // NullPointerException.
        showEventType(DexUserEventType.valueOf((String) view.getTag()));
    }

    private void showEventType(DexUserEventType eventType)
    {
        m_eventType = eventType;
        findViewById(R.id.event_carbs_layout).setVisibility(eventType == DexUserEventType.Carbs ? View.VISIBLE : View.GONE);
        findViewById(R.id.event_exercise_layout).setVisibility(eventType == DexUserEventType.Exercise ? View.VISIBLE : View.GONE);
        findViewById(R.id.event_health_layout).setVisibility(eventType == DexUserEventType.Health ? View.VISIBLE : View.GONE);
    }

    public void onClickInsulin(View view)
    {
        startActivity(new Intent(this, InsulinEntryActivity.class));
        // Finishing here means Back from the insulin screen does not return to this one.
        finish();
    }

    public void onClickCancel(View view)
    {
        finish();
    }

    public void onClickSave(View view)
    {
        DexUserEventSubType subType = DexUserEventSubType.EventSubTypeNone;
        int value = 0;
        if (m_eventType == DexUserEventType.Carbs)
        {
            value = m_carbValues[((NumberPicker) findViewById(R.id.event_carbs_picker)).getValue()];
        }
        else if (m_eventType == DexUserEventType.Exercise)
        {
            subType = checkedSubType(R.id.event_exercise_group);
            NumberPicker minutes = (NumberPicker) findViewById(R.id.event_exercise_minutes);
            // The value is stored in minutes. For example, hours position 1 and minutes position 6
            // give 1 * 60 + 30 = 90. With the minutes picker disabled, hours position 4 gives 240.
            value = EXERCISE_HOURS[((NumberPicker) findViewById(R.id.event_exercise_hours)).getValue()] * 60
                    + (minutes.isEnabled() ? EXERCISE_MINUTES[minutes.getValue()] : 0);
        }
        else
        {
            // Any type other than Carbs or Exercise goes here as Health, with the value left at 0.
            subType = checkedSubType(R.id.event_health_group);
        }

        DexUserEvent event = new DexUserEvent(m_eventType, subType, SystemTime.getCurrentSystemTime(), value);
        ActivitiesConnections.instance().getCgmPresentationExtension().setUserEvent(event);
        new ToastHelper(this).showGreenCheckToast(R.string.event_entry_saved);
        finish();
    }

    private DexUserEventSubType checkedSubType(int groupId)
    {
        RadioGroup group = (RadioGroup) findViewById(groupId);
        // Needs a checked button. With none checked, the id is -1, findViewById returns null and
        // this throws.
        return DexUserEventSubType.valueOf((String) findViewById(group.getCheckedRadioButtonId()).getTag());
    }
}
