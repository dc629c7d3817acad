/*
 * Shows the graph height in the user's units beside its menu entry and offers a fixed list of
 * heights. A choice is stored in the key values, saved through the share component, announced to
 * the settings receivers and shown again. onResume rereads the stored height, so the label is
 * current on every return to this screen.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.MMOLUtil;

/**
 * The settings menu from the drawer: the account, and the top of the trend graph, which is kept
 * with the share server's named values.
 */
public class SettingsActivity extends Activity
{
    private DexListNavView m_graphHeightView;

    private static String formatGraphHeight(int graphHeight)
    {
        // The value goes through MMOLUtil.getDisplayValue and gets the current unit label, so both
        // labels and the menu entry follow the app's unit setting.
        return MMOLUtil.getDisplayValue(graphHeight) + " " + MMOLUtil.getEGVUnits();
    }

    public void onClickAccount(View view)
    {
        startActivity(new Intent(this, AccountEditActivity.class));
    }

    /**
     * The choices are the values of R.array.settings_graph_heights, in mg/dL.
     */
    public void onClickGraphHeight(View view)
    {
        // Final so the listener can index it by which; which is the position in labels, and labels
        // match heights one to one.
        final int[] heights = getResources().getIntArray(R.array.settings_graph_heights);
        String[] labels = new String[heights.length];
        for (int i = 0; i < heights.length; i++)
        {
            labels[i] = formatGraphHeight(heights[i]);
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_graph_height)
                .setItems(labels, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().setGraphHeight(heights[which]);
                        // The new height is stored locally before the share component is asked to
                        // save it, and the receivers are told afterwards.
                        ActivitiesConnections.instance().getShareComponent().saveGraphHeightSetting();
                        // onSettingsUpdated always reports ALERTS, the only group it names, even
                        // for this graph change.
                        SettingsUpdatedEventHandler.onSettingsUpdated();
                        refreshGraphHeight();
                    }
                })
                .show();
    }

    final void refreshGraphHeight()
    {
        m_graphHeightView.setEndText(formatGraphHeight(ActivitiesConnections.instance().getCgmPresentationExtension().getKeyValues().getGraphHeight()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The label is not filled here; onResume runs after onCreate and does it.
        m_graphHeightView = (DexListNavView) findViewById(R.id.settings_graph_height);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshGraphHeight();
    }
}
