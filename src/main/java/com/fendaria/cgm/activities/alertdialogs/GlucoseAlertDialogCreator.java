/*
 * Fills the alert type's own layout through DexDialogBuilder's layout callback, so the views are
 * set once the builder inflates them. The dialog is shown at once, and the caller gets back the
 * Dialog that showAlert returns. The alert type chooses both the layout and the title, and its
 * enum name becomes the builder's logging text.
 */
package com.fendaria.cgm.activities.alertdialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendaria.cgm.MMOLUtil;
import com.fendaria.cgm.activities.DexDialogBuilder;
import com.fendaria.cgm.activities.DexDialogBuilder.OnCustomLayout;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.notifications.PersistentNotificationBuilder;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.presentation.model.enums.DexTrendArrow;

/**
 * Builds the dialogs of the five glucose alerts from glucose_alert_base: the alert's title, the
 * reading in the app's units and its trend arrow, with an OK button that acknowledges the alert.
 */
class GlucoseAlertDialogCreator
{
   /**
    * egv goes to MMOLUtil for both the shown value and its units. The internal trend arrow is
    * mapped to the presentation enum, and from there to the same icon the persistent notification
    * uses.
    */
   static Dialog createDialogForGlucoseAlert(Activity activity, final AlertDialogType dialogType, final int egv, final TrendArrow trendArrow, final Runnable acknowledgeAlertHandler)
   {
      DexDialogBuilder builder = new DexDialogBuilder(activity);
      builder.setContentLayout(dialogType.getLayoutID(), new OnCustomLayout()
      {
         @Override
         public void onLayout(ViewGroup contentLayout)
         {
            ((TextView) contentLayout.findViewById(R.id.glucose_alert_title)).setText(getTitleId(dialogType));
            ((TextView) contentLayout.findViewById(R.id.glucose_alert_value)).setText(MMOLUtil.getDisplayValue(egv));
            ((TextView) contentLayout.findViewById(R.id.glucose_alert_units)).setText(MMOLUtil.getEGVUnits());
            ((ImageView) contentLayout.findViewById(R.id.glucose_alert_trend_arrow)).setImageResource(PersistentNotificationBuilder.getTrendArrow(DexTrendArrow.fromInternal(trendArrow)));
         }
      });
      builder.setPositiveButton(R.string.ok, new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // The demo screen passes no handler.
            if (acknowledgeAlertHandler != null)
            {
               acknowledgeAlertHandler.run();
            }
         }
      });
      // The builder is marked not cancelable, which leaves the OK button as the action this dialog
      // offers.
      builder.setCancelable(false);
      builder.setLoggingText(dialogType.name());
      // showAlert both shows the dialog and returns it. The caller can then keep it, for example
      // in DialogStorage.
      return builder.showAlert();
   }

   private static int getTitleId(AlertDialogType dialogType)
   {
      switch (dialogType)
      {
         case UrgentLow:
            return R.string.glucose_alert_title_urgent_low;
         case Low:
            return R.string.glucose_alert_title_low;
         case High:
            return R.string.glucose_alert_title_high;
         case RiseRate:
            return R.string.glucose_alert_title_rise_rate;
         // Any type not named above gets the fall rate title.
         default:
            return R.string.glucose_alert_title_fall_rate;
      }
   }
}
