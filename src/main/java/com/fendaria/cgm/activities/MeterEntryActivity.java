/*
 * Parses the typed value in the user's units, converts it to mg/dL through MMOLUtil when the app
 * is in mmol/L, and passes it with the current time to the presentation extension's calibrate.
 * Invalid input only shows a red toast and keeps the screen open, while save and cancel both leave
 * through close.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.time.SystemTime;

/**
 * Entry of a blood glucose meter value, which calibrates the sensor at the current time. Opened
 * from a notification (extra LAUNCHED_FROM_NOTIFICATION) it leads to the trend screen when done.
 */
public class MeterEntryActivity extends Activity
{
    private EditText m_valueField;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_entry);
        m_valueField = (EditText) findViewById(R.id.meter_entry_value);
        ((TextView) findViewById(R.id.meter_entry_units)).setText(MMOLUtil.getEGVUnits());
    }

    public void onClickCancel(View view)
    {
        close();
    }

    public void onClickSave(View view)
    {
        int meterValue;
        try
        {
            // Commas become dots, so a value typed with a decimal comma is read the same as one
            // with a decimal point.
            String text = m_valueField.getText().toString().trim().replace(',', '.');
            meterValue = MMOLUtil.isAppMMOL() ? MMOLUtil.getMgdlValue(text) : Integer.parseInt(text);
        }
        catch (NumberFormatException e)
        {
            // Unparsable text falls to 0, so the single check below rejects it along with zero and
            // negative numbers.
            meterValue = 0;
        }
        if (meterValue <= 0)
        {
            new ToastHelper(this).showRedXToast(R.string.meter_entry_invalid_value);
            return;
        }

        // The reading is timed at the moment of saving, not when the screen was opened.
        ActivitiesConnections.instance().getCgmPresentationExtension().calibrate(meterValue, SystemTime.getCurrentSystemTime());
        new ToastHelper(this).showGreenCheckToast(R.string.meter_entry_saved);
        close();
    }

    private void close()
    {
        if (getIntent().getBooleanExtra("LAUNCHED_FROM_NOTIFICATION", false))
        {
            // After a notification launch the trend screen is started before this one finishes, so
            // the user lands there; opened from within the app, it just finishes back to the
            // caller.
            startActivity(new Intent(this, TrendActivity.class));
        }
        finish();
    }
}
