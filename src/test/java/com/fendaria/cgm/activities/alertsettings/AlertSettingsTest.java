/*
 * Drives the alert settings activities through Robolectric controllers on the test's main thread
 * and checks each change against the DexAlertSettings that settings() reads from the presentation
 * extension. Pickers and wheels are set through the latest dialog and confirmed with its positive
 * button. A screen is paused before its stored values are read, and the alerts screen is paused
 * and later resumed around the edit, so its rows are read again after the change was stored.
 */
package com.fendaria.cgm.activities.alertsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fendaria.cgm.LocalServerApplication;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.WheelView;
import com.fendaria.cgm.presentation.model.enums.DexAlertKind;
import com.fendaria.cgm.presentation_supplement.model.DexAlertSettings;
import com.fendaria.cgm.presentation_supplement.model.enums.DexAlertSound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The alert settings screens of the started app: what they show and what they store through the
 * CGM provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class AlertSettingsTest
{
    /** J18: the low alert's screen saves threshold, on/off and repeat; the alerts screen shows them and resets them. */
    @Test
    public void theAlertScreensSaveAndResetTheSettings()
    {
        // Before any edit, the rows show the defaults: 55 mg/dL for the urgent low and 80 mg/dL
        // for the low alert.
        ActivityController<AlertsActivity> alerts = Robolectric.buildActivity(AlertsActivity.class).setup();
        assertEquals("55 mg/dL", endText(alerts.get(), R.id.urgent_low_alarm));
        assertEquals("80 mg/dL", endText(alerts.get(), R.id.user_low_alert));
        alerts.get().findViewById(R.id.user_low_alert).performClick();
        // The row click only records an intent. The test builds the next screen from it, as the
        // system would, and pauses the alerts screen as leaving it would.
        Intent next = shadowOf(alerts.get()).getNextStartedActivity();
        alerts.pause();

        ActivityController<UserLowAlertSettingsActivity> low = Robolectric.buildActivity(UserLowAlertSettingsActivity.class, next).setup();
        // The threshold picker starts on index 4, the 80 mg/dL shown above, and saving index 6 is
        // expected to store 90. The switch click turns the alert off, and repeat index 2 is
        // expected to store 30 minutes.
        assertEquals(4, pick(low.get(), R.id.user_alert_threshold, 6));
        low.get().findViewById(R.id.user_alert_switch).performClick();
        pick(low.get(), R.id.user_alert_repeat, 2);
        // The stored values are read only after pause(), so these assertions fail if the screen
        // has not written its changes by then.
        low.pause();
        assertEquals(90, settings().getUserLow().getThreshold());
        assertFalse(settings().getUserLow().isEnabled());
        assertEquals(30, settings().getUserLow().getRepeatTime().getTotalMinutes());

        // On resume, the low row shows the off text instead of a threshold, because the alert was
        // switched off.
        alerts.resume();
        assertEquals(alerts.get().getString(R.string.alert_text_off), endText(alerts.get(), R.id.user_low_alert));
        // The reset takes effect only after the dialog's positive button. Afterwards the row is
        // back to 80 mg/dL and the alert is enabled again.
        alerts.get().onClickResetAlertSettings(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.actualPositive).performClick();
        assertEquals("80 mg/dL", endText(alerts.get(), R.id.user_low_alert));
        assertTrue(settings().getUserLow().isEnabled());
        alerts.pause();
    }

    /** J18: the signal loss duration is saved from its two wheels; a duration of zero turns the alert off. */
    @Test
    public void aSignalLossDurationOfZeroTurnsTheAlertOff()
    {
        ActivityController<SignalLossAlertSettingsActivity> signalLoss = Robolectric.buildActivity(SignalLossAlertSettingsActivity.class).setup();
        // Hour index 1 and minute index 3 give 75 minutes, shown as 1 hr 15 min, and keep the
        // alert enabled.
        setDuration(signalLoss.get(), 1, 3);
        assertEquals(75, settings().getNoData().getRepeatTime().getTotalMinutes());
        assertEquals("1 hr 15 min", endText(signalLoss.get(), R.id.alert_notification_text));
        assertTrue(settings().getNoData().isEnabled());
        // Both wheels at zero disable the alert, and the stored repeat time is then expected to be
        // 20 minutes rather than zero.
        setDuration(signalLoss.get(), 0, 0);
        assertFalse(settings().getNoData().isEnabled());
        assertEquals(20, settings().getNoData().getRepeatTime().getTotalMinutes());
        signalLoss.pause();
    }

    /** J18: the sounds list leaves out "Vibrate Only" for the urgent low, and the sound picked there is the one saved. */
    @Test
    public void theSoundPickedIsTheSoundSaved()
    {
        // Each kind gets a fresh SoundsActivity whose intent names the alert kind by its
        // toString() and gives the current sound.
        for (DexAlertKind kind : new DexAlertKind[] { DexAlertKind.UrgentLowGlucose, DexAlertKind.UserSelectHighGlucose })
        {
            Intent intent = new Intent().putExtra("alertType", kind.toString()).putExtra("soundName", "Beep");
            ActivityController<SoundsActivity> sounds = Robolectric.buildActivity(SoundsActivity.class, intent).setup();
            ListView list = (ListView) sounds.get().findViewById(R.id.soundsList);
            boolean urgentLow = kind == DexAlertKind.UrgentLowGlucose;
            // The list is one entry shorter than DexAlertSound for the high alert and two shorter
            // for the urgent low. This moves Blamo Dings from position 3 to position 2.
            assertEquals(DexAlertSound.values().length - (urgentLow ? 2 : 1), list.getAdapter().getCount());
            int position = urgentLow ? 2 : 3;
            assertEquals("Blamo Dings", list.getAdapter().getItem(position));
            list.performItemClick(null, position, position);
            // The screen is paused and finished before the stored sound is read.
            sounds.pause();
            sounds.get().finish();
            assertEquals(DexAlertSound.BlamoDings, settings().getAlertProperties(kind).getAlertSound());
        }
    }

    /**
     * Looked up through ActivitiesConnections at each call rather than kept in a field.
     */
    private static DexAlertSettings settings()
    {
        return ActivitiesConnections.instance().getCgmPresentationExtension().getAlertSettings();
    }

    /** Opens a row's picker, saves the given index and returns the index the picker started on. */
    private static int pick(Activity screen, int rowId, int index)
    {
        screen.findViewById(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        // The start value is read before setValue, so the caller can check which entry the screen
        // preselected.
        int start = picker.getValue();
        picker.setValue(index);
        dialog.findViewById(R.id.actualPositive).performClick();
        return start;
    }

    /**
     * Sets the two wheels of the notification row's dialog by position and confirms it. The
     * indexes are wheel positions, not minutes: minute index 3 stands for 15 minutes in the test
     * above.
     */
    private static void setDuration(Activity screen, int hourIndex, int minuteIndex)
    {
        screen.findViewById(R.id.alert_notification_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.dex_time_wheel_one)).setCurrentIndex(hourIndex);
        ((WheelView) dialog.findViewById(R.id.dex_time_wheel_two)).setCurrentIndex(minuteIndex);
        dialog.findViewById(R.id.actualPositive).performClick();
    }

    /**
     * Reads the dex_list_end_text child inside the given row, where these rows show their current
     * value.
     */
    private static String endText(Activity screen, int rowId)
    {
        return ((TextView) screen.findViewById(rowId).findViewById(R.id.dex_list_end_text)).getText().toString();
    }
}
