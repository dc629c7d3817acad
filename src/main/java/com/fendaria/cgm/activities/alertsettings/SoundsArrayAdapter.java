/*
 * Lists the sound names in the sounds_list_item layout. Each row's check mark is decided when the
 * row is built, from SoundsActivity's selection index at that moment, so one row at most is
 * checked.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.fendaria.cgm.activities.R;

/**
 * The sound names of SoundsActivity, with the row at the activity's current selection checked.
 */
class SoundsArrayAdapter extends ArrayAdapter<String> {
    /**
     * The selection index is read live in every getView call, so rows redrawn after the activity
     * changes it show the new choice.
     */
    private final SoundsActivity m_soundsActivity;

    SoundsArrayAdapter(Context context, SoundsActivity soundsActivity, String[] soundNames) {
        super(context, R.layout.sounds_list_item, R.id.sound_name, soundNames);
        m_soundsActivity = soundsActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView may recycle convertView. The check is therefore set to true or false on
        // every row, so a reused row never keeps an old check mark.
        View row = super.getView(position, convertView, parent);
        ((CheckedTextView) row.findViewById(R.id.sound_name)).setChecked(position == m_soundsActivity.m_currentSelectionIndex);
        return row;
    }
}
