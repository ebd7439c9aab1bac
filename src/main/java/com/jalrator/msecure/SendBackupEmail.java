package com.jalrator.msecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Mail;
import com.jalrator.msecure.util.Util;

import java.io.File;

/*
 * File : SendBackupEmail.java
 * Purpose : Provide send backup folder (*.msim) file by email functionality
 */
public class SendBackupEmail extends Activity implements View.OnClickListener,Runnable {	
	private Button GmailSendBtn;
	private Button GmailCancelBtn;
	private Button GmailSettingsBtn;
	private EditText GmailAddress;
	private Context mContext =this;
	private boolean IsSuccessful = false;
	private String ErrorMsg = "";						// Used for error messages
	private String ProgressDialogTitle="";				// Used for Progress Dialog Title
	private String DialogMessage="";					// Used for OK Dialog messages
	private ProgressDialog pd;
	
    /** Show AnalyticsSession. It will be called on Activity Start */ 
	private void onStartSendBackupEmail()
	{
		// The helper runs super.onStart() itself, so onStart() must call it exactly once and must
		// not call super again.
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}
	
    /** Show AnalyticsSession. It will be called on Activity Stop */ 
	private void onStopSendBackupEmail()
	{
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}
	
	/** Called when the activity is first created. */
	private void onCreateSendBackupEmail(Bundle savedInstanceState) 
    {
    	// Set true as user is still in applicaion
		Constants.ApplicationPaused = false;
		// Background auto-sync stays off while this page is open. onResume starts the recurring
		// sync instead.
		Constants.AllowToRunBackgroundAutoSync = false;
		
    	/* Disable screen capture facility */
    	DBManager.DisableScreenCaptureAbility(this);
		
		// Set mSecure's language, instead of phones's language
		DBManager.ChangeLanguage(this, getBaseContext().getResources());
		
		// Check if system is auto locked.
		if(Constants.AutoLockSystem(this,true))
		{
			// Clear the auth string on auto-lock system 
			DBManager.ClearAuthStr(this);
			
			// Redirect to Login page 
			Intent i = new Intent(this, Login.class);
			// This extra is only a placeholder value for the Login screen.
			i.putExtra("value", "dummy");
			startActivity(i);
			// Redirecting to Login when the auto-lock fires. finish() drops this page so Back
			// cannot return to it without logging in.
			finish();
		}

    	/* Applying application theme */
    	int theme = DBManager.getTheme(this);    	
    	if(theme == 0)
    	{
        	// The theme must be applied before super.onCreate() and setContentView(), or the
        	// layout is inflated with the default theme. Values outside 0..3 keep the manifest
        	// theme.
        	setTheme(R.style.Theme_Black);
    	}
    	else if(theme == 1)
    	{
    		setTheme(R.style.Theme_Light);
    	}
    	else if(theme == 2)
    	{
    		setTheme(R.style.Theme_Gray);
    	}
    	else if(theme == 3)
    	{
    		setTheme(R.style.Theme_Blue);
    	}    	    	
    	
    	// The activity's own onCreate goes through this helper, so this is the single call to
    	// super.onCreate().
    	super.onCreate(savedInstanceState);
    	
    	/* Set screen orientation according to the saved mode */
        int mode = DBManager.getMode(this);
		// Mode 2 forces landscape and mode 1 forces portrait. Any other value leaves the
		// orientation to the system.
		if(DBManager.getMode(this) == 2)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if(mode == 1)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		
		/* Set the view of this page from send_backup_email.xml */
	    setContentView(R.layout.send_backup_email);
	    /* Get reference of send backup email page UI components */  
	    GmailSendBtn = (Button)findViewById(R.id.GmailSendBtn);
	    GmailCancelBtn = (Button)findViewById(R.id.GmailCancelBtn);
	    GmailSettingsBtn = (Button)findViewById(R.id.GmailSettingsBtn);
	    GmailAddress = (EditText)findViewById(R.id.GmailAddress);
	    /* Show last used Gmail address */
	    GmailAddress.setText(DBManager.GetLastSendGmailAccount(mContext));
	    /* Set input type of GmailAddress edittext field */
	    GmailAddress.setInputType(Util.syncFieldTypeToAndroid(5));
	    
	    /* Register Click event of various button */
	    GmailSendBtn.setOnClickListener(this);
	    GmailCancelBtn.setOnClickListener(this);
	    GmailSettingsBtn.setOnClickListener(this);
    }
    
    /** Called when the activity is Resumed */
	private void onResumeSendBackupEmail()
    {
    	Constants.ApplicationPaused = false;
    	//Start autosync process
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		
    	if(Constants.DEBUG) Log.d("Parth","GmailSettings - onResume");
    	//Set auto logout process event
		DBManager.AutoLogOutProcess(this, false);
		
		
		super.onResume();
    }
    
    /** Called when the activity is Paused */
	private void onPauseSendBackupEmail()
    {
    	DBManager.ImmediateFireAutoSyncProcess(mContext);
		super.onPause();
    }
        
	/* Handle Click event and redirect to appropriate page according to ID */
	@Override
	public void onClick(View v) {
		/* ID of Send button */
		if(v.getId()==R.id.GmailSendBtn)
		{		
			// The address is trimmed before checking, and the trimmed form is what gets stored as
			// the last used account.
			String emailaddressStr = GmailAddress.getText().toString();
			emailaddressStr = emailaddressStr.trim();
			
			/* If email address is blank show error message and return */
			if(emailaddressStr.equals(""))
			{				
		    	Toast.makeText(this, R.string.GmailAddressBlankError, Toast.LENGTH_LONG).show();
			}
			/* If email address doesn't end with gmail.com show error message and return  */ 
			else if(emailaddressStr.toLowerCase().endsWith("gmail.com")==false)
			{
				Toast.makeText(this, R.string.GmailNotValidEmailError, Toast.LENGTH_LONG).show();
			}
			/* If email address don't contains '@' or '.' at appropriate position show error message and return */
			else
			{
				/* Get position of @ */
				int atspos = emailaddressStr.indexOf('@')+1;
				/* Get last position of . */
				int dtspos = emailaddressStr.lastIndexOf('.');
				/* Find last 3 char position */
				int len = emailaddressStr.length()-3;
				
				/* if '.' and '@' doesn't between 2 char or last 3 char not after '.' show error message and return */ 
				if(atspos < 2 || dtspos < 3 || dtspos <= atspos || len < dtspos) 
				{
					Toast.makeText(this, R.string.GmailNotValidEmailError, Toast.LENGTH_LONG).show();
				}
				else 
				{
					DBManager.SetLastSendGmailAccount(mContext,emailaddressStr);
					// true means "not cancelled". cancelListener sets it to false, and the handler
					// reads it before showing errors or progress text.
					DBManager.setThreadState(mContext, true);
					
					/* Show Progress Dialog Title when executing Sync With Email Process */
			    	ProgressDialogTitle = getString(R.string.backupEmailProgressMessageStr);
			    	/* Show Progress Dialog message when executing Sync With Email Process */
			    	pd = ProgressDialog.show(mContext,ProgressDialogTitle,getString(R.string.progressMessageStr),true,true,cancelListener);
					/* Start thread for Sync With Email Process */
					Thread ObjThread = new Thread((Runnable) mContext);
					ObjThread.start();	
				}
			}
		}
		/* On pressing Cancel button Close Gmail Settings Page */
		else if(v.getId()==R.id.GmailCancelBtn)
		{	
			finish();
		}
		/* On pressing Gmail Settings button Close Gmail Page */
		else if(v.getId()==R.id.GmailSettingsBtn)
		{	
			finish();
			
			/* Open GmailSetting page */
			Intent myintent = new Intent(this,GmailSetting.class);
			startActivity(myintent);
		}
		/* If any other id is passed, still close the page */
		else
		{	
			finish();
		}
	}
	
	/* Send Message to Handler */
	@Override
	public void run() {
		// This stays true until the handler's case 0 clears it after the work finishes.
		Constants.ThreadProcessExist = true;
		if(Constants.DEBUG) Log.d("SendBackupEmail", "run");
		
		Sync ObjSync = new Sync(SendBackupEmail.this);
		/* Check Internet Connectivity */
		if(DBManager.CheckInternetConnection(mContext)==true)
		{
			String TimeStamp = Util.createTimeStampedFileName("");
			// The timestamp replaces the placeholder. For a timestamp T the name becomes
			// "mSecureDataT.msim", and the same T is reused in the mail subject.
			String filename = "mSecureData[Time-stamp].msim".replace("[Time-stamp]",TimeStamp);
			/* Sync application data to Zip file */
			IsSuccessful = ObjSync.SyncToZipFile(DBManager.getCrib(mContext),filename,true,handler);			
			
			// The zip is expected under the cache directory under this same filename, because the
			// attachment is built from getCacheDir() plus filename.
			if(IsSuccessful==true)
			{
				if(DBManager.isGmailAccountSet(mContext))
				{
					String emailpassarr[] = DBManager.getGmailAccountInfo(mContext);
					if(emailpassarr!=null)
					{
						if(Constants.DEBUG) Log.d("Parth","Email:"+emailpassarr[0]);
						if(Constants.DEBUG) Log.d("Parth","GmailAddress.getText().toString():"+GmailAddress.getText().toString());
												
						/* Create Mail object with value of email, password & SMTP host */
						Mail m = new Mail(emailpassarr[0],emailpassarr[1],DBManager.GetStringSharedPrefValue(this,"GmailSMTPURL",""));
						/* Set to address from where user want to send email */
						String arr[] = {GmailAddress.getText().toString()};
				        // The recipient is the text currently in the field, not the stored Gmail
				        // account, which is used only as sender.
				        m.setTo(arr);
				        /* Set from address where mail send */
				        m.setFrom(emailpassarr[0]);
				        /* Set value of email subject */
				        m.setSubject(getString(R.string.syncEmailSubjectStr)+" ("+TimeStamp+")");
				        /* Set value of email body */
				        m.setBody(getString(R.string.syncEmailBodyStr));				        
			        	try 
				        {
			        		/* Creating file object of zip file in cache directory */
			        		File file = new File(mContext.getCacheDir(),filename);
			        		/* Add zip file as attachment */
				            m.addAttachment(file,filename);
				            /* If email is not send show error message */
				            if(m.send()==false)
				            {
				            	// A false result from send() keeps the outcome a failure, so the
				            	// handler shows the send error instead of success.
				            	IsSuccessful = false;
				            	ObjSync.setErrorString(getString(R.string.syncEmailSendErrorStr));
				            }
				            // Delete the already sent file
				            file.delete();
				        } 
				        catch(Exception e) 
				        {
				        	IsSuccessful = false;
				        	new File(mContext.getCacheDir(),filename).delete();
				        	ObjSync.setErrorString(getString(R.string.syncEmailSendErrorStr));
				        }						
					}
					else
					{
						IsSuccessful = false;
						new File(mContext.getCacheDir(),filename).delete();
						ObjSync.setErrorString(getString(R.string.GmailAccountNotSetupError));
					}					
					// This drops the reference to the stored account and password once they are no
					// longer needed.
					emailpassarr=null;
				}
				else
				{
					IsSuccessful = false;
					new File(mContext.getCacheDir(),filename).delete();
					ObjSync.setErrorString(getString(R.string.GmailAccountNotSetupError));
				}				
			}
		}
		else
		{
			ObjSync.setErrorString(getString(R.string.InternetNotAvailableError));
		}
		ErrorMsg = ObjSync.getErrorString();
		// run() is on a worker thread, so all UI work is signalled to the handler. Message 0 means
		// the work is done.
		handler.sendEmptyMessage(0);
	}
	
	
	
	/*  Handler is used for updating UI. Normally, UI updates directly from thread but sometimes it is not possible
		because if UI hangs then thread also stop executing functionality.
		Solution is use handler and update UI from handler.
	*/
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                switch (msg.what) {  
	                case 0:
	                		// Message 0 ends the job. It dismisses whichever dialog pd currently
	                		// holds, either the progress dialog or the cancel-notice dialog.
	                		pd.dismiss();
	                		if(IsSuccessful)
	                		{
	                			DialogMessage = getString(R.string.syncOperationSuccessfulStr);
	                			showDialog(0);                        				
	                		}
	                		else if(ErrorMsg!="" && ErrorMsg!=null && DBManager.GetThreadState(mContext))
	                		{	                	                			
	                				DialogMessage = ErrorMsg;
	                				showDialog(1);
	                		}	                		
	                		// The state is reset to "not cancelled" so the next send starts clean,
	                		// and the busy flag is cleared.
	                		DBManager.setThreadState(mContext, true);
	                		Constants.ThreadProcessExist = false;
	                	break;
		            case 1:
		            		if(Constants.DEBUG) Log.d("SyncFromEmail", "Parth - handleMessage -- "+msg.obj);
		                	// Message 1 carries progress text in msg.obj. It is ignored once the
		                	// user has cancelled.
		                	if(DBManager.GetThreadState(mContext))
		                	{
		                		pd.setMessage(String.valueOf(msg.obj));
		                	}	                	
		                break;
                }
        }

};

//OnCancelListener of progress dialog
DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
{	
	// On cancel, a non-cancellable notice replaces the progress dialog, and the shared state tells
	// the worker to stop. The handler's message 0 later dismisses this notice.
	@Override
	public void onCancel(DialogInterface dialog) {
		if(Constants.DEBUG) Log.d("Settings","OnCancelListener");
		
		/* Show Progress Dialog Title when executing Sync With Email Process */
    	pd = ProgressDialog.show(mContext,ProgressDialogTitle,getString(R.string.ProcessCancelledStr),true,false);
		//Send cancel signal
		DBManager.setThreadState(mContext, false);
	}
};

/*  This method is used for creation of OKDialog and ErrorDialog */
private Dialog onCreateDialogSendBackupEmail(int id) {
	// Dialog 0 reports success and closes the page on OK. Dialog 1 shows the error and leaves the
	// page open for another try.
	if(Constants.DEBUG) Log.d("Parth", "onCreateDialog");
    Dialog dialog;
    switch(id) {
    case 0:
    case 1:
            dialog = new AlertDialog.Builder(this)
                    .setMessage(DialogMessage)                    
                    .setNegativeButton(R.string.okBtnStr, 
                    	new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	dialog.dismiss();
                            	removeDialog(id);
                            	if(id==0)
                            		finish();
                            }
                    	}
                    )                    
                    .create();
            break;
    default:
            dialog = super.onCreateDialog(id);
            break;
    }
    return dialog;
	}

	
	/* This method is used for preparation of OKDialog */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	// Dialogs created with showDialog are cached, so the success message is reapplied on every
    	// later show.
    	switch(id) {
	    	case 0:
                ((AlertDialog) dialog).setMessage(DialogMessage);
                ((AlertDialog) dialog).show();
	    	break;
    	}
	}
	
 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data)
 {
     // Kiwi gets the result first. The default handling runs only if Kiwi does not consume it.
     if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
         // handle any other activity result logic you require
         super.onActivityResult(requestCode, resultCode, data);
     }
 }

 @Override
 public void onCreate(Bundle savedInstanceState)
 {
     // The page is set up first, including super.onCreate(), and then Kiwi is initialised on top
     // of it.
     onCreateSendBackupEmail(savedInstanceState);
     Kiwi.onCreate(this, false);
 }

 @Override
 public Dialog onCreateDialog(int id)
 {
     // Kiwi's own dialog ids take precedence. Only ids it does not handle reach this page's
     // dialogs.
     Dialog dialog = Kiwi.onCreateDialog(this, id);
     if (dialog != null)
         return dialog;

     return onCreateDialogSendBackupEmail(id);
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
     // Leaving the page triggers an immediate auto-sync before the Kiwi pause hook runs.
     onPauseSendBackupEmail();
     Kiwi.onPause(this);
 }

 @Override
 public void onResume()
 {
     onResumeSendBackupEmail();
     Kiwi.onResume(this);
 }

 @Override
 public void onStart()
 {
     onStartSendBackupEmail();
     Kiwi.onStart(this);
 }

 @Override
 public void onStop()
 {
     onStopSendBackupEmail();
     Kiwi.onStop(this);
 }
}
