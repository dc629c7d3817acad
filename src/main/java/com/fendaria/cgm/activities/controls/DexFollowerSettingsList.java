/*
 * Fills a fixed, inflated layout of navigation rows from a Follower. Each alert row's end text is
 * either a localized sentence built from the threshold in the app's glucose units and the repeat
 * delay, or the Off string when that alert is disabled. The trend row shows allowed or not
 * allowed. setFollower must come after construction, because it looks the rows up in the inflated
 * layout, and it can be called again to refresh them.
 */
package com.fendaria.cgm.activities.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.activities.CustomViewUtil;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.model.Follower;

/**
 * A follower's settings, read only: one row per alert (limit and delay, or Off) and the trend
 * graph access.
 */
public class DexFollowerSettingsList extends LinearLayout
{
    public DexFollowerSettingsList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.dex_follower_settings_list, this, true);
    }

    private static String glucose(int value)
    {
        // The stored value passes through the unit helper, so the same number shows in whichever
        // unit the app is set to, followed by that unit's label.
        return MMOLUtil.getDisplayValue(value) + " " + MMOLUtil.getEGVUnits();
    }

    private String delay(int minutes)
    {
        // Minutes are formatted by the same helper that formats alert repeat values elsewhere, so
        // both read alike.
        return CustomViewUtil.formatAlertRepeatValue(getContext(), minutes);
    }

    private void setRow(int rowId, boolean enabled, String enabledText)
    {
        ((DexListNavView) findViewById(rowId)).setEndText(enabled ? enabledText : getContext().getString(R.string.follower_setting_off));
    }

    public void setFollower(Follower follower)
    {
        Context context = getContext();
        // The urgent low sentence takes only a threshold. The low and high sentences take the
        // threshold and then the delay as format arguments, and the no-data sentence takes the
        // delay alone.
        setRow(R.id.follower_setting_urgent_low, follower.isUrgentLowEnabled(),
                context.getString(R.string.follower_setting_below, glucose(follower.getUrgentLowThreshold())));
        setRow(R.id.follower_setting_low, follower.isLowEnabled(),
                context.getString(R.string.follower_setting_below_for, glucose(follower.getLowThreshold()), delay(follower.getLowDelay())));
        setRow(R.id.follower_setting_high, follower.isHighEnabled(),
                context.getString(R.string.follower_setting_above_for, glucose(follower.getHighThreshold()), delay(follower.getHighDelay())));
        setRow(R.id.follower_setting_no_data, follower.isNoDataEnabled(),
                context.getString(R.string.follower_setting_for, delay(follower.getNoDataDelay())));
        ((DexListNavView) findViewById(R.id.follower_setting_trend_access)).setEndText(context.getString(
                follower.hasTrendPermission() ? R.string.follower_setting_trend_allowed : R.string.follower_setting_trend_not_allowed));
    }

    public void setTrendAccessViewVisible(boolean visible)
    {
        // GONE rather than INVISIBLE, so the rows above close up without a gap.
        findViewById(R.id.follower_setting_trend_access).setVisibility(visible ? VISIBLE : GONE);
    }
}
