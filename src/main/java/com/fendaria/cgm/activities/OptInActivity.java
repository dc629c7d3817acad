package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

/**
 * First screen of a new install: the user ticks "I agree" and continues (AgreeClickListener).
 */
public class OptInActivity extends Activity
{
    CheckBox checkBoxAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opt_in);
        checkBoxAgree = (CheckBox) findViewById(R.id.opt_in_checkbox);
        findViewById(R.id.opt_in_agree).setOnClickListener(new AgreeClickListener(this));
    }

    /**
     * Goes on to the given screen with the given extras (may be null); this one is done.
     */
    final void showIntent(Class<?> activityClass, Bundle extras)
    {
        Intent intent = new Intent(this, activityClass);
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }
}
