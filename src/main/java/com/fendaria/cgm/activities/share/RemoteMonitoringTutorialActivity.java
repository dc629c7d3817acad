package com.fendaria.cgm.activities.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;

/**
 * The share menu's way in: the first time it explains remote monitoring, after that it opens
 * ShareMainActivity at once. Finishing the tutorial is stored, which also lets readings go up to
 * the share server.
 */
public class RemoteMonitoringTutorialActivity extends Activity
{
    private void openShareMain()
    {
        startActivity(new Intent(this, ShareMainActivity.class));
        finish();
    }

    public void onClickFinishTutorial(View view)
    {
        ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setCompletedShareTutorial(true);
        openShareMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().hasCompletedShareTutorial())
        {
            openShareMain();
            return;
        }

        setContentView(R.layout.activity_remote_monitoring_tutorial);
    }
}
