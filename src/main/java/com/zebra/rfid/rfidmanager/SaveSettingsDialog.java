/*
 * Shows a non-cancellable spinner with no title, using the given message or a default saving text
 * when it is null.
 */
package com.zebra.rfid.rfidmanager;

import android.app.ProgressDialog;
import android.content.Context;

public class SaveSettingsDialog extends ProgressDialog {
	
	public SaveSettingsDialog(Context context,String message){
		super(context, ProgressDialog.STYLE_SPINNER);
		this.setTitle(null);
		if(message != null){
			this.setMessage(message);
		}else{
			this.setMessage("Saving Settings....");
		}
		this.setCancelable(false);
	}

}
