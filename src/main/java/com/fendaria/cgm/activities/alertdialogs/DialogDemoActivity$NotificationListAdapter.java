package com.fendaria.cgm.activities.alertdialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendaria.cgm.activities.R;

/**
 * One row per alert dialog type, named by the type; tapping a row pops that type's demo dialog.
 */
class DialogDemoActivity$NotificationListAdapter extends BaseAdapter {
    final DialogDemoActivity this$0;

    DialogDemoActivity$NotificationListAdapter(DialogDemoActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public int getCount() {
        return AlertDialogType.values().length;
    }

    @Override
    public Object getItem(int position) {
        return AlertDialogType.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : this$0.getLayoutInflater().inflate(R.layout.demo_dialog_list_item, parent, false));
        AlertDialogType type = AlertDialogType.values()[position];
        row.setText(type.name());
        row.setOnClickListener(new DialogDemoActivity$NotificationListAdapter$1(this, type));
        return row;
    }
}
