/*
 * Lets the user send a support request by email, open the support web page, or answer a
 * survey-style prompt with remind-me-later or don't-ask-again. Each public lifecycle callback
 * first runs a private counterpart, which applies the app's shared lock, theme, orientation, sync
 * and analytics handling and calls the superclass, and then forwards the same event to Kiwi. When
 * the screen is opened with the "fromsetting" extra set, only the email and web options stay
 * visible. Every button action ends by finishing the activity, except an email send that fails.
 */
package com.jalrator.msecure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Util;

import java.io.File;

public class GetSupport extends Activity implements View.OnClickListener
{
	private Button SendSupportTicketBtn;
	
	private Button GotomSevenSelfBtn;
	
	private Button RemindMeBtn;
	
	private Button DontAskAgainBtn;
	
	private Button SendReportCancelBtn;
	
	private EditText ErrorMsg;
	
	private EditText SyncBackupDevice;
	
	private View DontAskAgainBtntopView;
	
	private View RemindMeBtntopView;
	
	private Context mContext = this;
	
	/**
	 * Runs from onStart() before Kiwi.onStart, so the analytics session opens after the superclass
	 * start.
	 */
	private void onStartGetSupport()
	{
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}
	
	/**
	 * Runs from onStop() before Kiwi.onStop, closing the analytics session that onStartGetSupport
	 * opened.
	 */
	private void onStopGetSupport()
	{
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}
	
	/**
	 * Performs all screen setup for onCreate(). It clears the shared pause and background-sync
	 * flags first, so these statics are reset before anything else runs.
	 */
	private void onCreateGetSupport(Bundle savedInstanceState) 
    {
		Constants.ApplicationPaused = false;
		
		Constants.AllowToRunBackgroundAutoSync = false;  
		
		DBManager.DisableScreenCaptureAbility(this);
		
		DBManager.ChangeLanguage(this,getBaseContext().getResources());  
		
        // When the auto-lock check reports true, stored authentication is cleared and the login
        // screen is started. finish() only schedules the close, so the setup below still runs.
        if(Constants.AutoLockSystem(this,true))
        {
        	DBManager.ClearAuthStr(this);
        	Intent login = new Intent(this,Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
        	finish();
        }
        
        // The theme must be applied before super.onCreate and setContentView to take effect.
        // Values other than 0 to 3 keep the manifest theme.
        int theme = DBManager.getTheme(this);
        if(theme == 0)
        	setTheme(R.style.Theme_Black);
        else if (theme == 1)
        	setTheme(R.style.Theme_Light);
		else if(theme == 2)
			setTheme(R.style.Theme_Gray);
		else if(theme == 3)
			setTheme(R.style.Theme_Blue);
        
        
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
                
        int mode = DBManager.getMode(this);
		// Mode 2 locks the screen to landscape and mode 1 to portrait. Any other value leaves
		// orientation free.
		if(DBManager.getMode(this) == 2)
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if(mode == 1)
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.send_report);
        
        ErrorMsg = (EditText) findViewById(R.id.ErrorMsg);
        SyncBackupDevice = (EditText) findViewById(R.id.SyncBackupDevice);
        
        SendSupportTicketBtn = (Button) findViewById(R.id.SendSupportTicketBtn);        
        GotomSevenSelfBtn = (Button) findViewById(R.id.GotomSevenSelfBtn);        
        RemindMeBtn = (Button) findViewById(R.id.RemindMeBtn);        
        DontAskAgainBtn = (Button) findViewById(R.id.DontAskAgainBtn);
        SendReportCancelBtn = (Button) findViewById(R.id.SendReportCancelBtn);
        
        SendSupportTicketBtn.setOnClickListener(this);
        GotomSevenSelfBtn.setOnClickListener(this);
        RemindMeBtn.setOnClickListener(this);
        DontAskAgainBtn.setOnClickListener(this);
        SendReportCancelBtn.setOnClickListener(this);

        
        // These are separator views above the two survey buttons. They are hidden together with
        // those buttons below.
        DontAskAgainBtntopView = findViewById(R.id.DontAskAgainBtntopView);
        RemindMeBtntopView = findViewById(R.id.RemindMeBtntopView);
        
        
       if(getIntent().getExtras() != null)
       {
    	   // Bundle.getBoolean returns false when the key is absent, so an intent that has extras
    	   // but no "fromsetting" keeps every button visible.
    	   Boolean Is_FromSetting = getIntent().getExtras().getBoolean("fromsetting");
    	   if(Is_FromSetting)
   		{
    		   RemindMeBtn.setVisibility(View.GONE);
    	       DontAskAgainBtn.setVisibility(View.GONE);
    	       
    	       DontAskAgainBtntopView.setVisibility(View.GONE);
    	       RemindMeBtntopView.setVisibility(View.GONE);
    	       
    	       
   		}
       }

        
        
    } 
    
	
	/**
	 * Clears the pause flag, restarts the recurring auto-sync thread with the immediate-check
	 * interval and runs the auto-logout check before super.onResume.
	 */
	private void onResumeGetSupport()
	{
		Constants.ApplicationPaused = false;
		
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		
		if(Constants.DEBUG)
			Log.d("Robin", "GetSupport - onResume");
		
		DBManager.AutoLogOutProcess(this, false);
		super.onResume();
	}

	@Override
	public void onClick(View v) 
	{
		// The body is built in sections: the user's problem text, the sync/backup device text,
		// then device maker and model, OS release and whether external storage is present.
		if (v.getId() == R.id.SendSupportTicketBtn) // Send support ticket by email
    	{
			String EmailBodyStr = "";
			
			EmailBodyStr = EmailBodyStr + getString(R.string.ProblemDescriptionStr) + '\n';
			EmailBodyStr = EmailBodyStr + ErrorMsg.getText().toString() + "\n\n";
		
			EmailBodyStr = EmailBodyStr + getString(R.string.SyncBackupDevicesEmailStr) + '\n';
			EmailBodyStr = EmailBodyStr + SyncBackupDevice.getText().toString() + "\n\n"; 

			EmailBodyStr = EmailBodyStr + getString(R.string.PhoneinfoStr) + '\n';
			EmailBodyStr = EmailBodyStr + getString(R.string.DeviceStr) + ' ' + Build.MANUFACTURER + '('+Build.MODEL+')' + '\n';
			EmailBodyStr = EmailBodyStr + getString(R.string.AndroidOSStr) + ' ' + Build.VERSION.RELEASE + '\n';
			
			if(Util.testSDStatus())
				EmailBodyStr = EmailBodyStr + getString(R.string.sdCardStr) + ' ' + getString(R.string.yesBtnStr) + '\n';
			else
				EmailBodyStr = EmailBodyStr + getString(R.string.sdCardStr) + ' ' + getString(R.string.noBtnStr) + '\n';
			
			// Starting the send intent throws when no app can handle it. The catch then shows the
			// not-supported dialog, and the toast and finish() are skipped, so the user's text is
			// kept.
			try
			{
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.SupportSubjectStr));
		            
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.SurveySupportEmail)});
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, EmailBodyStr);
				
				//Now try to attach exceptions.txt file, if it is there
				if(Util.testSDStatus() && Util.verifyMSecureDir())
				{
					// The log file is attached only when storage is available, the app directory
					// checks out and the file exists. Otherwise the email is sent without an
					// attachment.
					File exceptionsfile = new File("/sdcard/mSecure/","exceptions.txt");
					if(exceptionsfile.exists())
					{
						emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:////sdcard/mSecure//exceptions.txt"));
					}
				}
				
				startActivity(emailIntent);
				
				Toast.makeText(GetSupport.this,R.string.redirectEmailClientBySupportToastMsg, Toast.LENGTH_LONG).show();
		        
				this.finish();
			}
			catch(Exception e)
			{
				DBManager.ShowEmailSMSFeatureNotSupportedDialog(this.mContext); // Email & SMS Not supported dialog display
			}
     	}
    	else if (v.getId() == R.id.GotomSevenSelfBtn) // Navigate to support web page from browser
    	{
    		// This activity is finished first and the browser intent is then started from the same
    		// context.
    		finish();
           	Intent SupportIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/support"));
           	startActivity(SupportIntent);
           	if(Constants.DEBUG)
           		Log.d("Robin", "onClick - GotomSevenSelfBtn");
    	}  
    	else if (v.getId() == R.id.RemindMeBtn)
    	{
    		// Resetting the visited count to 0 makes the prompt's counting start over instead of
    		// being turned off.
    		DBManager.SetMainViewVisitedCount(this.mContext, 0);
    		if(Constants.DEBUG)
    			Log.d("Robin", "onClick - RemindMeBtn");
    		finish();
    	} 
    	else if (v.getId() == R.id.DontAskAgainBtn)
    	{
    		// This turns the prompt off by storing a false show-state.
    		DBManager.setShowSurveyDialogState(this.mContext, false);
    		if(Constants.DEBUG)
    			Log.d("Robin", "onClick - DontAskAgainBtn");
    		finish();
    	}
		else if(v.getId() == R.id.SendReportCancelBtn)
		{
			finish();
		}
	}	
	
	/**
	 * Starts an immediate auto-sync and records the pause through DBManager.setCurrentMilies, both
	 * before super.onPause.
	 */
	private void onPauseGetSupport()
	{
		if(Constants.DEBUG)
			Log.d("GetSupport", "onPause");
		
		DBManager.ImmediateFireAutoSyncProcess(mContext);
		
		DBManager.setCurrentMilies(this);
		super.onPause();
	}
	
	/**
	 * Kiwi gets the result first. The superclass sees it only when Kiwi reports it unhandled.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(!Kiwi.onActivityResult(this, requestCode, resultCode, data))
		super.onActivityResult(requestCode, resultCode, data);
	} 
	
/**
 * Local setup runs before Kiwi.onCreate, so the layout and listeners exist when Kiwi initialises.
 */
public void onCreate(Bundle savedInstanceState)
  {
    onCreateGetSupport(savedInstanceState);
    Kiwi.onCreate(this, false);
  }
  
  /**
   * Kiwi may supply a dialog for this id. A null from it falls back to the platform's default
   * handling.
   */
  public Dialog onCreateDialog(int id)
  {
    Dialog dialog = Kiwi.onCreateDialog(this, id);
    if (dialog != null) {
      return dialog;
    }
    return super.onCreateDialog(id);
  }
  
  /**
   * The Bundle-taking overload passes only the id to Kiwi. args reach the superclass only when
   * Kiwi returns null.
   */
  public Dialog onCreateDialog(int id, Bundle args)
  {
    Dialog dialog = Kiwi.onCreateDialog(this, id);
    if (dialog != null) {
      return dialog;
    }
    return super.onCreateDialog(id, args);
  }
  
  /**
   * Unlike the other callbacks, the superclass is notified before Kiwi here.
   */
  public void onDestroy()
  {
    super.onDestroy();
    Kiwi.onDestroy(this);
  }
  
  public void onPause()
  {
    onPauseGetSupport();
    Kiwi.onPause(this);
  }
  
  public void onResume()
  {
    onResumeGetSupport();
    Kiwi.onResume(this);
  }
  
  public void onStart()
  {
    onStartGetSupport();
    Kiwi.onStart(this);
  }
  
  public void onStop()
  {
    onStopGetSupport();
    Kiwi.onStop(this);
  }

}
