package com.fendaria.cgm.activities;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog DexDialogBuilder builds; listeners that get the dialog can cast it to this type.
 */
public class DexDialog extends Dialog
{
	public DexDialog(Context context)
	{
		super(context);
	}
}
