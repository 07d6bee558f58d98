/*
 * Sets up a spinner progress dialog that the back key cannot cancel.
 */
package com.fenvimex.util;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitUI extends ProgressDialog
{

	public WaitUI(Context context)
	{
		super(context);
		
		this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.setCancelable(false);
	}	
}
