package com.jalrator.msecure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Util;

/* 
 * File : SyncFromEmail.java
 * Purpose : Provide Sync email functionality 
 */
public class SyncFromEmail extends Activity{
	private Uri data;
	
    /** Show AnalyticsSession. It will be called on Activity Start */ 
	private void onStartSyncFromEmail()
	{
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}
	
    /** Show AnalyticsSession. It will be called on Activity Stop */ 
	private void onStopSyncFromEmail()
	{
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}
	
	/** Called when the activity is first created. */
	private void onCreateSyncFromEmail(Bundle savedInstanceState){
		// Set true as user is still in applicaion
		Constants.ApplicationPaused = false;
		Constants.AllowToRunBackgroundAutoSync = false;
		
		if(Constants.DEBUG) Log.d("Parth", "SyncFromEmail");
		
		// retrieve an intent being used for launching this application 
		Intent intent = getIntent();
		
		// check whether this activity has started by ACTION_VIEW action type or not.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) 
		{
			//Get email content or attachment file from the intent
		    Constants.EmailUri = intent.getData();
		    // The incoming URI is logged before any parsing, so failures further down still leave
		    // a trace.
		    Util.writeSDLogFile("Email URI: "+Constants.EmailUri);
		    // The filename is reset so that a value from an earlier email does not carry over when
		    // this one cannot be read.
		    Constants.EmailUriFileName = "";
		    
		    // retrieve the file name of the email attachemnt file
		    try{
			    if (Constants.EmailUri != null)
			    {
			        if(Constants.EmailUri.getScheme() != null)
			        {
			        	String schemename = Constants.EmailUri.getScheme();
			        	if(Constants.EmailUri.getScheme() != null)
			        	{
			        		Util.writeSDLogFile("Email Scheme: "+schemename);
			        		// For file URIs the name is the last path segment. For other schemes
			        		// it is taken from column 0 of the first row of a content query.
			        		if(schemename.equals("file"))
			        		{
			        			Constants.EmailUriFileName = Constants.EmailUri.getLastPathSegment();
			        		}
			        		else 
			        		{
			        			Cursor cursor = getContentResolver().query(Constants.EmailUri, null, null, null, null);
			    		        try {
			    		        // A null or empty cursor leaves the filename as "".
			    		        if (cursor != null && cursor.getCount() != 0) {
			    		            cursor.moveToFirst();
			    		            if(cursor.getString(0) != null)
			    		            {
			    		            	Constants.EmailUriFileName = cursor.getString(0);
			    		            }
			    		        }
			    		        } finally {
			    		            if (cursor != null) cursor.close();
			    		        }
			        		}
			        	}
			        }
			    }
		    }
		    catch(Exception ex)
		    {
		    	// Any failure while reading the name is only logged. The redirect below still
		    	// happens, with an empty filename.
		    	Util.writeSDLogFile("Error: "+ex.getMessage());
		    }
		    
		    Util.writeSDLogFile("Email URI FileName: "+Constants.EmailUriFileName);
		    if(Constants.DEBUG) Log.d("Parth","Constants.EmailUriFileName ="+Constants.EmailUriFileName);
		    // This flag tells the next screen that an email sync dialog should be shown for the
		    // stored URI.
		    Constants.ShowEmailSyncDialog = true;
		    
		    if(Constants.DEBUG) Log.d("Parth","Redirect to Main View...");
		    
		    // Start Custom activity
		    Intent gotoCustom = new Intent(this,Custom.class);
		    
		    //Set the email data to Custom activity
		    gotoCustom.putExtra(Constants.SyncEmailData,data);
		    
		    startActivity(gotoCustom);
		}
		// This activity has no UI of its own. It always finishes right after forwarding, whether
		// or not it was launched by ACTION_VIEW.
		super.onCreate(savedInstanceState);

		// close the current activity and free resources used
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
	        // handle any other activity result logic you require
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    onCreateSyncFromEmail(savedInstanceState);
	    Kiwi.onCreate(this, false);
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
	    Dialog dialog = Kiwi.onCreateDialog(this, id);
	    if (dialog != null)
	        return dialog;

	    return super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle bundle)
	{
	    Dialog dialog = Kiwi.onCreateDialog(this, id);
	    if (dialog != null)
	        return dialog;

	    return super.onCreateDialog(id, bundle);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    Kiwi.onDestroy(this);
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	    Kiwi.onPause(this);
	}

	@Override
	public void onResume()
	{
	    super.onResume();
	    Kiwi.onResume(this);
	}

	@Override
	public void onStart()
	{
	    onStartSyncFromEmail();
	    Kiwi.onStart(this);
	}

	@Override
	public void onStop()
	{
	    onStopSyncFromEmail();
	    Kiwi.onStop(this);
	}
}
