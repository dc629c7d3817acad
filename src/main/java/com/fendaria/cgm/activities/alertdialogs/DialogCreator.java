/*
 * Builds alert dialogs for an activity and tracks them in one static DialogStorage shared by every
 * caller. An alert's AlertKind is converted to an AlertDialogType, and kinds with no dialog are
 * ignored. Glucose types go to the glucose builder and the rest go to the fixed builder. Dialogs
 * made by createDialogForAlert remove themselves from storage when dismissed.
 */
package com.fendaria.cgm.activities.alertdialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.fendaria.cgm.alerts.EvAlert;
import com.fendaria.cgm.activities.notifications.VolumeManipulator;
import com.fendaria.cgm.model.enums.AlertKind;

public class DialogCreator
{
   static DialogStorage s_dialogStorage = new DialogStorage();

   /**
    * When the kind has no dialog type, nothing happens and stopSound is not called.
    */
   public static void cancelDialogForAlert(AlertKind alertKind)
   {
      AlertDialogType alertDialogType = AlertDialogType.fromAlertKind(alertKind);

      if (alertDialogType != null)
      {
         VolumeManipulator.stopSound();
         s_dialogStorage.deleteDialog(alertDialogType);
      }
   }

   public static void clearAlerts()
   {
      VolumeManipulator.stopSound();
      s_dialogStorage.clear();
   }

   public static void createAlertSettingsErrorDialog(final Activity activity, final Runnable actionRunnable)
   {
      Dialog dialog = FixedAlertDialogCreator.createDialogForFixedAlert(activity, AlertDialogType.AlertSettingsError, actionRunnable);
      try
      {
         // This resolves to AlertDialogType.AlertSettingsError. An IllegalArgumentException from
         // storage is caught, and the dialog is then left unstored. No dismiss listener is set
         // here.
         s_dialogStorage.addOrReplaceDialog(AlertDialogType.fromAlertKind(AlertKind.AlertSettingsError), dialog);
      }
      catch (IllegalArgumentException e)
      {
      }
   }

   public static void createDialogForAlert(final Activity activity, final EvAlert alertEvent, final Runnable actionRunnable)
   {
      final AlertDialogType alertDialogType = AlertDialogType.fromAlertKind(alertEvent.getAlertKind());

      if (alertDialogType != null)
      {
         final Dialog dialog;

         if (alertDialogType.isGlucoseAlert())
         {
            dialog = GlucoseAlertDialogCreator.createDialogForGlucoseAlert(activity, alertDialogType, alertEvent.getAlertStateRecord().getEgv(), alertEvent.getAlertStateRecord().getTrendArrow(), actionRunnable);
         }
         else
         {
            dialog = FixedAlertDialogCreator.createDialogForFixedAlert(activity, alertDialogType, actionRunnable);
         }

         // The listener is attached before storing, so any later dismissal updates storage. The
         // current dialog is dropped as current, and any other is dropped by its type.
         dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
         {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
               VolumeManipulator.stopSound();
               if (s_dialogStorage.getCurrentDialog() == dialog)
               {
                  s_dialogStorage.deleteCurrentDialog();
               }
               else
               {
                  s_dialogStorage.deleteDialog(alertDialogType);
               }
            }
         });

         s_dialogStorage.addOrReplaceDialog(alertDialogType, dialog);
      }
   }

   public static void createSQLErrorDialog(final Activity activity)
   {
      // The returned dialog is never put into storage, so the cancel, clear and destroy methods
      // here cannot reach it.
      FixedAlertDialogCreator.createDialogForFixedAlert(activity, AlertDialogType.SQLError, null);
   }

   public static void dismissDialogForActivityOnDestroy(Activity activity)
   {
      Dialog currentDialog = s_dialogStorage.getCurrentDialog();

      if (currentDialog != null)
      {
         Activity ownerActivity = currentDialog.getOwnerActivity();

         // Only dismiss if this activity owns the dialog and it is currently showing.
         if (ownerActivity != null && ownerActivity.equals(activity) && currentDialog.isShowing())
         {
            VolumeManipulator.stopSound();
            // Clearing the listener keeps the dismiss handler above from also updating storage for
            // this dialog; the next lines update storage directly.
            currentDialog.setOnDismissListener(null);
            currentDialog.dismiss();
            s_dialogStorage.deleteCurrentDialog();
         }
      }
   }
}
