/*
 * Collects and saves the email account address, password and SMTP server host used for sending
 * backups by email, then moves on to the backup-email screen. It is built like the support screen:
 * public lifecycle callbacks call private counterparts that apply the shared lock, theme,
 * orientation, sync and analytics handling, and then forward to Kiwi. Saved values are read back
 * through DBManager to prefill the form. The SMTP field starts hidden or shown according to the
 * layout, and a button toggles it.
 */
package com.jalrator.msecure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Util;

public class GmailSetting extends Activity implements View.OnClickListener
{
	private Button GmailSaveBtn;
	private Button GmailCancelBtn;
	
	private Button GmailViewPasswordBtn;
	
	private Button SetSMTPurlBtn;
	
	private Context mContext = this;

	private EditText GmailAddress;
	
	private EditText GmailPassword;
	
	private TextView SMTPUrlTxt;
	
	private EditText SMTPUrl;
	
	
	private void onStartGmailSetting()
	{
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}
	
	private void onStopGmailSetting()
	{
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}
	
	/**
	 * Performs screen setup for onCreate(). It resets the shared pause and background-sync flags
	 * and applies the same auto-lock, theme and orientation rules as the other screens, with the
	 * theme set before super.onCreate.
	 */
	private void onCreateGmailSetting(Bundle savedInstanceState) 
    {
		Constants.ApplicationPaused = false;
		
		Constants.AllowToRunBackgroundAutoSync = false;  
		
		DBManager.DisableScreenCaptureAbility(this);
		
		DBManager.ChangeLanguage(this,getBaseContext().getResources());  
		
        if(Constants.AutoLockSystem(this,true))
        {
        	DBManager.ClearAuthStr(this);
        	Intent login = new Intent(this,Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
        	finish();
        }
        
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
        
        int mode = DBManager.getMode(this);
		if(DBManager.getMode(this) == 2)
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if(mode == 1)
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.gmail_setting);
		
		SMTPUrlTxt = (TextView) findViewById(R.id.SMTPUrlTxt);
		SMTPUrl = (EditText) findViewById(R.id.SMTPUrl);
		// An empty or missing "GmailSMTPURL" preference makes the field show "smtp.gmail.com", so
		// a first save stores that host.
		String smtpurl = DBManager.GetStringSharedPrefValue(this, "GmailSMTPURL", "");
		if(!smtpurl.equals(""))
			SMTPUrl.setText(smtpurl);
		else
			SMTPUrl.setText("smtp.gmail.com");
		
		GmailSaveBtn = (Button) findViewById(R.id.GmailSaveBtn);
		GmailCancelBtn = (Button) findViewById(R.id.GmailCancelBtn);
		GmailViewPasswordBtn = (Button) findViewById(R.id.GmailViewPasswordBtn);
		SetSMTPurlBtn = (Button) findViewById(R.id.SetSMTPurlBtn);
		
		GmailAddress = (EditText) findViewById(R.id.GmailAddress);
		GmailPassword = (EditText) findViewById(R.id.GmailPassword);
		
		// The saved account comes back as an array with the address at index 0 and the password at
		// index 1. A null array leaves both fields empty.
		if(DBManager.isGmailAccountSet(mContext))
		{
			String[] accountArr = DBManager.getGmailAccountInfo(mContext);
			if(accountArr != null)
			{
				GmailAddress.setText(accountArr[0]);
				GmailPassword.setText(accountArr[1]);
			}
		}
		
		GmailSaveBtn.setOnClickListener(this);
		GmailCancelBtn.setOnClickListener(this);
		GmailViewPasswordBtn.setOnClickListener(this);
		SetSMTPurlBtn.setOnClickListener(this);
		
		// The address and SMTP fields get the same field-type mapping from Util.
		GmailAddress.setInputType(Util.syncFieldTypeToAndroid(5));
		SMTPUrl.setInputType(Util.syncFieldTypeToAndroid(5));
    } 
	
	/**
	 * Clears the pause flag, restarts the recurring auto-sync thread and runs the auto-logout
	 * check before super.onResume.
	 */
	private void onResumeGmailSetting()
	{
		Constants.ApplicationPaused = false;
					
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		
		if(Constants.DEBUG)
			Log.d("Robin", "GmailSettings - onResume");
	
		DBManager.AutoLogOutProcess(this, false);

		super.onResume();
	}
	
	/**
	 * Starts an immediate auto-sync and records the pause through DBManager.setCurrentMilies
	 * before super.onPause.
	 */
	private void onPauseGmailSetting()
	{
		DBManager.ImmediateFireAutoSyncProcess(mContext);
		
		DBManager.setCurrentMilies(this);
		
		super.onPause();
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.GmailSaveBtn)
    	{
			// Only the address is trimmed here, so leading or trailing spaces in the password are
			// saved as typed. The SMTP host is trimmed when it is stored.
			String emailaddressStr = GmailAddress.getText().toString();
			emailaddressStr = emailaddressStr.trim();
			String PasswordStr = GmailPassword.getText().toString();
			String SmtpUrlstr = SMTPUrl.getText().toString();
			
			// Email Address Validation 
			if(emailaddressStr.equals(""))
			{
				Toast.makeText(this, R.string.GmailAddressBlankError, Toast.LENGTH_LONG).show();
			}
			else if(PasswordStr.equals(""))
			{
				Toast.makeText(this, R.string.GmailPasswordBlankError, Toast.LENGTH_LONG).show();
			}
			else if(!emailaddressStr.toLowerCase().endsWith("gmail.com"))
			{
				Toast.makeText(this, R.string.GmailNotValidEmailError, Toast.LENGTH_LONG).show();
			}
			else
			{
				int atspos = emailaddressStr.indexOf('@') + 1;
				int dtspos = emailaddressStr.lastIndexOf('.');
				int CountNeededChars = dtspos + 3;
				
				int Totallength = emailaddressStr.length();
				
				if(atspos < 2 || dtspos < 3 || dtspos <= atspos || Totallength < CountNeededChars)
					Toast.makeText(this, R.string.GmailNotValidEmailError, Toast.LENGTH_LONG).show();
				else
				{
					// store gmail address and password
					DBManager.setGmailInfo(mContext, emailaddressStr, PasswordStr);
					
					DBManager.SetStringSharedPrefValue(this, "GmailSMTPURL", SmtpUrlstr.trim());
					
					// Exit this activity
					finish();
					
					// Goto SendBackupEmail activity
					Intent intent = new Intent(this,SendBackupEmail.class);
					startActivity(intent);
				}
			}	
     	}
    	else if (v.getId() == R.id.GmailCancelBtn) 
    	{
    		// Exit this activity
    		finish();
    	}
		else if(v.getId() == R.id.GmailViewPasswordBtn)
		{
			// Replacing the input type without a password variation shows the password in clear
			// text. No branch here restores the masking.
			GmailPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			
			GmailPassword.setSelection(GmailPassword.length()); // set cursor position at end of password
		}
		else if(v.getId() == R.id.SetSMTPurlBtn)
		{
			// The label's current visibility decides the direction. The label and the field are
			// always shown or hidden together, and the button text switches to match.
			if(SMTPUrlTxt.getVisibility() == View.GONE)
			{
				SetSMTPurlBtn.setText(R.string.HideSMTPURLStr);
				SMTPUrlTxt.setVisibility(View.VISIBLE);
				SMTPUrl.setVisibility(View.VISIBLE);
			}
			else
			{
				SetSMTPurlBtn.setText(R.string.ShowSMTPURLStr);
				SMTPUrlTxt.setVisibility(View.GONE);
				SMTPUrl.setVisibility(View.GONE);
			}
		}
		else
		{
			// Any other view routed to this listener simply closes the screen.
			finish();
		}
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
	 * Local setup runs before Kiwi.onCreate.
	 */
	public void onCreate(Bundle savedInstanceState)
	  {
	    onCreateGmailSetting(savedInstanceState);
	    Kiwi.onCreate(this, false);
	  }
	  
	  public Dialog onCreateDialog(int id)
	  {
	    Dialog dialog = Kiwi.onCreateDialog(this, id);
	    if (dialog != null) {
	      return dialog;
	    }
	    return super.onCreateDialog(id);
	  }
	  
	  /**
	   * Kiwi is asked with the id only. args reach the superclass only when Kiwi returns null.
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
	   * The superclass is notified before Kiwi, unlike the pause, resume, start and stop
	   * callbacks.
	   */
	  public void onDestroy()
	  {
	    super.onDestroy();
	    Kiwi.onDestroy(this);
	  }
	  
	  public void onPause()
	  {
	    onPauseGmailSetting();
	    Kiwi.onPause(this);
	  }
	  
	  public void onResume()
	  {
	    onResumeGmailSetting();
	    Kiwi.onResume(this);
	  }
	  
	  public void onStart()
	  {
	    onStartGmailSetting();
	    Kiwi.onStart(this);
	  }
	  
	  public void onStop()
	  {
	    onStopGmailSetting();
	    Kiwi.onStop(this);
	  }
}
