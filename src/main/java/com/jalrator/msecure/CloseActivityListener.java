/*
 * OK handler for the result dialog. It finishes SelectConnection only when the activity's
 * CloseActivity flag was set after a successful operation; otherwise the dialog just closes and
 * the list stays usable.
 */
package com.jalrator.msecure;

import android.content.DialogInterface;

/**
 * A custom class for implementing DialogInterface.OnClickListener interface for
 * finishing the activity, when it is flagged to close, once the user clicks on OK button.
 *
 */
class CloseActivityListener implements DialogInterface.OnClickListener
{
	final SelectConnection activity;
	
	CloseActivityListener(SelectConnection activity){
		this.activity = activity;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
        if(activity.CloseActivity)
          activity.finish();	
	}

}
