/*
 * Button handler that only cancels its dialog. It serves the information dialog shown when
 * discovery is not started.
 */
package com.jalrator.msecure;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	
	final SelectConnection activity;
	
	CancelDialogListener(SelectConnection connection){
		this.activity = connection;
	}

	public void onClick(DialogInterface dialog, int id) {
		   dialog.cancel();
	}
}
