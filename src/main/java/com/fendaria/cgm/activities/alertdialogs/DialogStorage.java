package com.fendaria.cgm.activities.alertdialogs;

import android.app.Dialog;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The alert dialogs on display, at most one per dialog type, in the order they were added. The
 * current dialog is the one added last. A dialog taken out is dismissed with its dismiss listener
 * cleared first, so that listener does not delete a second time.
 */
class DialogStorage
{
   private final LinkedHashMap<AlertDialogType, Dialog> m_dialogs = new LinkedHashMap<AlertDialogType, Dialog>();

   /**
    * A dialog already stored for the type is dismissed and replaced; the new one becomes current.
    */
   synchronized void addOrReplaceDialog(AlertDialogType alertDialogType, Dialog dialog)
   {
      if (alertDialogType == null || dialog == null)
      {
         throw new IllegalArgumentException("A dialog type and a dialog are needed.");
      }
      deleteDialog(alertDialogType);
      m_dialogs.put(alertDialogType, dialog);
   }

   /**
    * Does nothing when no dialog is stored for the type.
    */
   synchronized void deleteDialog(AlertDialogType alertDialogType)
   {
      dismiss(m_dialogs.remove(alertDialogType));
   }

   synchronized void deleteCurrentDialog()
   {
      AlertDialogType currentType = getCurrentType();
      if (currentType != null)
      {
         deleteDialog(currentType);
      }
   }

   @Nullable
   synchronized Dialog getCurrentDialog()
   {
      AlertDialogType currentType = getCurrentType();
      return currentType == null ? null : m_dialogs.get(currentType);
   }

   synchronized void clear()
   {
      for (AlertDialogType alertDialogType : new ArrayList<AlertDialogType>(m_dialogs.keySet()))
      {
         deleteDialog(alertDialogType);
      }
   }

   private AlertDialogType getCurrentType()
   {
      AlertDialogType currentType = null;
      for (AlertDialogType alertDialogType : m_dialogs.keySet())
      {
         currentType = alertDialogType;
      }
      return currentType;
   }

   private static void dismiss(Dialog dialog)
   {
      if (dialog != null)
      {
         dialog.setOnDismissListener(null);
         dialog.dismiss();
      }
   }
}
