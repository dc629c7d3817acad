package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Welcome screen for a user who is not signed in; it leads to the login.
 */
public class IntroActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
    }

    public void onClickLogin(View view)
    {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
