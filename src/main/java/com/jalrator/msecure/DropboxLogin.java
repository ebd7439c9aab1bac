/*
 * Links or unlinks the app's Dropbox account, keeps the session's access tokens in stored keys,
 * and turns the auto-sync and auto-backup flags on or off to match. When keys are already stored,
 * onCreate starts a worker thread that re-checks the link and reports to a UI-thread Handler. When
 * no keys are stored, an AsyncTask tries to finish a pending authentication. The submit button
 * either unlinks and clears sync settings, or opens the Dropbox login and sets a static flag so
 * the next onResume finishes linking. After linking with no sync config, a background check
 * decides whether to sync with the local password or open SyncPassword with request code 7; a
 * result code of 7 closes this screen.
 */
package com.jalrator.msecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.TokenPair;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Dropbox;

/**
 * Implementing Runnable lets onCreate hand this activity to a Thread, so the stored link is
 * re-checked off the UI thread by run.
 */
public class DropboxLogin extends Activity implements Runnable, View.OnClickListener
{

	private static final String TAG = "DropboxLogin";
    private DropboxAPI<AndroidAuthSession> api;
    /**
     * Aliases the activity itself, and the thread start in onCreate casts it to Runnable, which
     * works because this class implements Runnable.
     */
    public Context mContext = this;     
    private TextView mText;
    private TextView TVSetPwd; 
    
    private Button mSubmit,BtnPrevious,BtnNext;
    private TextView mLoginMsg; 
    /**
     * onClick reads this to choose between unlinking and logging in, and setLoggedIn keeps it in
     * step with the Next button and the submit label.
     */
    private boolean mLoggedIn;
    private CheckBox AutoSyncChk;
    /**
     * Written by run on a worker thread or by the AsyncTask's doInBackground, then read on the UI
     * thread. A null value makes onPostExecute turn off both auto flags.
     */
    DropboxAPI.Account objAccountInfo;
	private ProgressDialog pd;
	/**
	 * Filled by the sync worker before it posts message 0, so the UI handler can show it in the
	 * result dialog.
	 */
	private String DialogMessage = "";
	private Boolean CanUseLocalPass = false;
	/**
	 * Encrypted form of a fixed string under the local key; compared with the crib read from the
	 * remote file to test whether the local password opens it.
	 */
	private String CribByLocalPassword;
	/**
	 * Set once the remote file is found, and it picks the message after a local-password sync:
	 * first-sync success text when false, regular sync status when true.
	 */
	private Boolean DropboxFileExist = false;
	private boolean IsGetAccountProcessSuccess = false;
	/**
	 * Static, so it outlives this instance. It is set true when the login page is opened and
	 * consumed once by onResume. As a Boolean it starts null, and onCreate's main branch assigns
	 * false before onResume unboxes it.
	 */
	private static Boolean AllowAutoSlideToSyncPassActivity;
	
	/**
	 * Called from onStart: runs super.onStart, then opens the analytics session that
	 * onStopDropboxLogin closes.
	 */
	private void onStartDropboxLogin()
	{
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}
	
	private void onStopDropboxLogin()
	{
			super.onStop();
			DBManager.StopFlurryAnalyticSession(this);
	}	
		
    
    /**
     * When the freemium flag is set and no email has been captured, it forwards to GetEmailAddress
     * and finishes without building the view. Otherwise it builds the screen, and stored keys
     * decide between verifying the link in a thread and trying to finish a pending authentication.
     */
    private void onCreateDropboxLogin(Bundle savedInstanceState) 
    {
    	Constants.ApplicationPaused = false;
    	Constants.AllowToRunBackgroundAutoSync = false;
        super.onCreate(savedInstanceState);
        
        if (DBManager.GetBooleanFlag(mContext, Constants.IsFreemiumVersion,false) && (DBManager.GetStringSharedPrefValue(mContext,"freemium_captured_email", "").equals("")))
        {
        	Intent intent = new Intent();
       	 	intent.setClass(mContext,GetEmailAddress.class);
       	 	intent.putExtra("setupsync", "true");
       	 	startActivity(intent);   
       	 	finish();
       	}
        else
        {
        	// Reset on every fresh screen so the first onResume does not try to finish a link that
        	// was never started.
        	AllowAutoSlideToSyncPassActivity = false;

	        if(Constants.DEBUG)  Log.d("DevLog","Start Activity");
	        DBManager.DisableScreenCaptureAbility(this);
	        DBManager.ChangeLanguage(mContext, getBaseContext().getResources());
	        
	        setContentView(R.layout.dropboxlogin);
	        if(Constants.DEBUG)  Log.d("DevLog","Create View");
	        
	        mText = (TextView) findViewById(R.id.text);
	        TVSetPwd = (TextView) findViewById(R.id.TVSetPwd);
	        mLoginMsg = (TextView) findViewById(R.id.login_msg);		
	        
	        mSubmit = (Button) findViewById(R.id.login_submit);
	        mSubmit.setOnClickListener(this);  
	        
	        BtnPrevious = (Button) findViewById(R.id.BtnPrevious);
	        BtnPrevious.setOnClickListener(this);
	
	        BtnNext = (Button) findViewById(R.id.BtnNext);
	        BtnNext.setOnClickListener(this);
	        
			AutoSyncChk = (CheckBox) findViewById(R.id.AutoSyncChk);
	        AutoSyncChk.setOnClickListener(this); 
	        
	        // The checkbox starts from the persisted AutoSyncFlag, false when it was never set.
	        AutoSyncChk.setChecked(DBManager.GetBooleanFlag(this, "AutoSyncFlag", false));
	        
	        String[] keys = DBManager.getKeys(mContext);
	        
	        if(Constants.DEBUG)  Log.d("DevLog","Get Keys");
			        
	        // Non-null keys mean an earlier link whose session is re-checked. Only the first entry
	        // is logged, so the array is expected to be non-empty.
	        if (keys != null) 
	        {
	        	if(Constants.DEBUG)  Log.d("DevLog","Keys[0]:" + keys[0]);
	        	Log.i(TAG, "Logged in already");
	        	mText.setText(R.string.dropboxCheckingLoginStr);
	 			// Not cancelable; it stays up until the handler gets message 0 or 1 from run.
	 			pd = ProgressDialog.show(mContext,"",getString(R.string.DropboxLoginProgressStr),true,false);
	 			
	 			// run must not touch views, so it reports only through the handler field.
	 			Thread ObjThread = new Thread((Runnable) mContext);
	 			if(Constants.DEBUG)  Log.d("DevLog","Thread starting");
	 			ObjThread.start();  
	 			AutoSyncChk.setEnabled(true);
	        }
	        else 
	        {
	        	if(Constants.DEBUG)  Log.d("DevLog","Keys not available");
	        	Log.i(TAG, "Not logged in");
	        	mText.setText(R.string.dropboxSignupInstructionsStr);
		        mLoginMsg.setText("");
	        	setLoggedIn(false);
	        	AutoSyncChk.setEnabled(false);
	        	// Even with no stored keys, the task checks for a just-completed authentication;
	        	// if none, the account stays null and onPostExecute switches both auto flags off.
	        	DropboxCallBackProcess();
	        }
	        if(Constants.DEBUG)  Log.d("DevLog","Create completed");
        }
    }

	/**
	 * Persists the flag and mirrors it in the checkbox; the four related flags are cleared on
	 * every call. When switching off, the box is disabled only if AllowToDisableCheckbox is true:
	 * the user toggle in onClick passes false so the box stays usable, while unlinking passes
	 * true.
	 */
	private void SetAutoSyncFlag(boolean autosyncflag, boolean AllowToDisableCheckbox)
	{
		DBManager.setBooleanFlag(this, "AutoSyncFlag", autosyncflag);
		if (autosyncflag)
		{
			AutoSyncChk.setChecked(true);
			AutoSyncChk.setEnabled(true);
		}
		else
		{
			AutoSyncChk.setChecked(false);
			if (AllowToDisableCheckbox)
			{
		       	AutoSyncChk.setEnabled(false);
			}	       		
		}
		DBManager.setBooleanFlag(mContext, "ShowAutoSyncModelDialog",false);
		DBManager.setBooleanFlag(mContext, "AutoSyncProcessRunningFlag",false);
		DBManager.setBooleanFlag(mContext, "DropboxFileModifiedFlag",false);
		DBManager.setBooleanFlag(mContext, "DropboxFileCheckingFlag",false);
	}
    
	/**
	 * Only persists AutoBackupDropboxFlag; no view is changed.
	 */
	private void SetAutoBackupFlag(boolean autobackupflag, boolean AllowToDisableCheckbox)
	{
		DBManager.setBooleanFlag(this, "AutoBackupDropboxFlag", autobackupflag);
	}
	
	private void onResumeDropboxLogin()
    {
    	Constants.ApplicationPaused = false;
    	//Restart the autosync check with the immediate interval
    	DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
        if(Constants.DEBUG) Log.d("DevLog","DropbpxLogin - onResume");
        //Coming back from the Dropbox login page: finish the linking in the background task
    	if (AllowAutoSlideToSyncPassActivity)
        {
    		// Cleared before starting the task, so a later resume does not run linking a second
    		// time.
    		AllowAutoSlideToSyncPassActivity = false;
    		DropboxCallBackProcess();
        }
    	else
    	{
    		// Connectivity is checked only when AutoLogOutProcess returns false; with no
    		// connection, the dialog's OK button closes the screen.
    		if (!DBManager.AutoLogOutProcess(this, false))
    		{
		        if (!DBManager.CheckInternetConnection(mContext)) 
		        {
		        	new AlertDialog.Builder(mContext)
		        	.setMessage(R.string.InternetNotAvailableError)
		        	.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() 
		        	{
		    			public void onClick(DialogInterface dialog, int id) 
		    			{
		    				finish();
		    			}
		    		}).show();
		        }
    		}
    	}
        // The superclass call comes after this screen's own resume work.
        super.onResume();
    }

	private void onPauseDropboxLogin() 
	{
		// Auto-sync is fired and the current time stored before super.onPause.
		DBManager.ImmediateFireAutoSyncProcess(mContext);
		DBManager.setCurrentMilies(this);
		super.onPause();
	}

	private void DropboxCallBackProcess()
	{
		// A new task is created on each call because an AsyncTask instance can execute only once.
		DropboxAsyncTask Task = new DropboxAsyncTask();
        Task.execute();
	}
        
	/**
	 * Dispatch by view id. The submit button reaches the last branch, which handles any id other
	 * than Next, Previous and the two checkboxes.
	 */
	public void onClick(View v) 
	{
    	if(Constants.DEBUG)  Log.d("DevLog","onClick - " + mLoggedIn);
		if(v.getId() == R.id.BtnNext)
		{
			CallNextSyncActivity();
		}
		else if (v.getId() == R.id.BtnPrevious)
		{
			finish();
		}
		else if(v.getId() == R.id.AutoSyncChk)
		{
			if (AutoSyncChk.isChecked())
			{
				SetAutoSyncFlag(true, false);	
			}				
			else
			{
				SetAutoSyncFlag(false, false);
			}
		}
		else
		{	
			// Clicks on AutoBackupChk do nothing here.
			if (v.getId() == R.id.AutoBackupChk)
			{
			}
			else
			{
					// Both linking and unlinking require a connection; without one only an alert
					// is shown.
					if (DBManager.CheckInternetConnection(mContext)) 
			        {            	
			    		if (mLoggedIn)
				        {
				            // Unlink: the session is unlinked, the stored keys and last-modified
				            // date are blanked, the sync config and local-password flag are
				            // cleared, and both auto flags go off with the checkbox disabled.
				            AndroidAuthSession session = Dropbox.GetApi(mContext).getSession();
				            session.unlink();
				            DBManager.SetStringSharedPrefValue(mContext, "DropBoxFileLastModifiedDate", "");
				 			DBManager.setKeys(mContext,"","");
				            setLoggedIn(false);
				            mText.setText("");
				            mLoginMsg.setText("");
				            DBManager.ChangeSyncConfig(this, "");
			        		DBManager.setBooleanFlag(mContext, Constants.UseLocalPassword, false);
				            DBManager.SetStringSharedPrefValue(this, "SyncHintText", "");
				            SetAutoSyncFlag(false,true);
				            SetAutoBackupFlag(false,true);
				        } 
			    		else
			    		{
				            // Login: getAccountInfo either shows an already authenticated account
				            // or opens the Dropbox login. The static flag then tells the next
				            // onResume to finish linking in DropboxAsyncTask.
				            getAccountInfo(true);
				            AllowAutoSlideToSyncPassActivity = true;
			    		}
			        } 
			        else
			        {
			        	DBManager.ShowAlertDialog(mContext, R.string.InternetNotAvailableError);
			        }
			}
			
		}
	}
	
	/**
	 * A worker checks whether the remote file exists and, if it does, compares its password crib
	 * with the local one. No file gives message 0 with CanUseLocalPass true; a matching crib gives
	 * 0; a mismatch gives 2. The UI handler then syncs with the local password or opens
	 * SyncPassword.
	 */
	private void CheckSyncFileWithLocalPassword()
	{
		if(Constants.DEBUG)  Log.d("DevLog","CheckSyncFileWithLocalPassword");				

		final ProgressDialog pd1 = ProgressDialog.show(mContext,	"",	getString(R.string.PleaseWaitStr), false, false);
		Thread background = new Thread(new Runnable()
		{
			// Created while the Runnable is built on the UI thread, so its messages are handled on
			// the main looper.
			private final Handler handler1 = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					
					switch (msg.what)
					{
					case 0:
						
						pd1.dismiss();
						// With CanUseLocalPass false, message 0 only dismisses the progress
						// dialog.
						if (CanUseLocalPass)
						{
							// If the local crib equals the unencrypted literal itself, the local
							// password is not used and the user is sent to SyncPassword.
							if (!CribByLocalPassword.equals("Copyright (c) 2008 by Example Vendor Ltd"))
							{
								// The local-password choice is persisted before the sync starts.
								DBManager.setBooleanFlag(mContext, Constants.UseLocalPassword, true);						
								PerformSyncWithLocalPassword();
							}
							else
							{
								RedirectToSyncPassword();
							}
						}
						break;
					case 2:
						
						pd1.dismiss();
						RedirectToSyncPassword();
						break;
					}
				}
			};

			public void run() 
			{
				int handlervalue = 0;
				// Thread state stays true for the whole check and is cleared before the result is
				// posted.
				DBManager.setThreadState(mContext,true);
				Sync sync = new Sync(mContext);

				CribByLocalPassword = DBManager.encryptNoPaddingData(mContext,DBManager.AuthBlowFish, "Copyright (c) 2008 by Example Vendor Ltd"); 
				if (sync.CheckDropboxExist(handler1))
				{
					sync.GetDropBoxPassword(handler1);
					if(Constants.DEBUG)  Log.d("DevLog","XmlPasswordCrib = " + sync.XmlPasswordCrib);
					if(Constants.DEBUG)  Log.d("DevLog","CribByLocalPassword = " + CribByLocalPassword);

					if (sync.XmlPasswordCrib.equals(CribByLocalPassword))
					{
						CanUseLocalPass = true;
						handlervalue = 0;	
						DropboxFileExist = true;
					}
					else
					{
						//The local password does not open the Dropbox file, so ask for the sync password
						handlervalue = 2;
						DropboxFileExist = true;
					}
				}
				else
				{
					// No remote file: the local password can be used, and DropboxFileExist stays
					// false, so the later dialog shows the first-sync success text.
					CanUseLocalPass = true;
					handlervalue = 0;
				}
				DBManager.setThreadState(mContext,false);
				handler1.sendEmptyMessage(handlervalue);				
			}
		});
		background.start();
	}

	private void RedirectToSyncPassword()
	{
		// Same target and request code as CallNextSyncActivity; a result code of 7 from
		// SyncPassword closes this screen in onActivityResultDropboxLogin.
		Intent intent = new Intent(mContext,SyncPassword.class);
		startActivityForResult(intent, 7);
	}
	
	private void CallNextSyncActivity()
	{
		Intent intent = new Intent(mContext,SyncPassword.class);
		startActivityForResult(intent, 7);
	}	
	
	
	private void AskToSync()
	{
	}
		
	
	/**
	 * Runs SyncWithDropboxFile on a worker that holds handler2. The database-updated flag is set
	 * and the MainCache lists rebuilt only on success, then DialogMessage is chosen and message 0
	 * posted.
	 */
	private void PerformSyncWithLocalPassword()
	{
		final ProgressDialog pd2 = ProgressDialog.show(mContext,	"",	getString(R.string.PleaseWaitStr), false, false);
		Thread background = new Thread(new Runnable()
		{
			private final Handler handler2 = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if(Constants.DEBUG)  Log.d("DevLog","handleMessage:" + msg.what);
					switch (msg.what)
					{
					case 0:
						pd2.dismiss();
						// Clears the thread globals and UserChangeOnRecordSetFlag, then shows
						// DialogMessage; OK sets result 7 and finishes.
						Constants.ThreadProcessExist = false;
				 		DBManager.setThreadState(mContext,false);
				 		DBManager.setBooleanFlag(mContext,"UserChangeOnRecordSetFlag",false);
						new AlertDialog.Builder(mContext).setMessage(DialogMessage).setPositiveButton(R.string.okBtnStr,
								new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int id) 
									{
										Intent data = new Intent();
										setResult(7,data);
										finish();											
									}
								}).show();						
						break;
						//Used as a progress message handler
					case 1:
						if(Constants.DEBUG)  Log.d("DevLog","ThreadState: " + DBManager.GetThreadState(mContext));
						// Progress text is applied only while thread state is true, so updates
						// arriving after it is cleared are dropped.
						if (DBManager.GetThreadState(mContext))
						{	
							pd2.setMessage(String.valueOf(msg.obj));
						}
						break;
					// Same dialog flow as case 0, except that UserChangeOnRecordSetFlag is left as
					// it was.
					case 2:
						pd2.dismiss();
						new AlertDialog.Builder(mContext).setMessage(DialogMessage).setPositiveButton(R.string.okBtnStr,
								new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										Intent data = new Intent();
										setResult(7,data);
										finish();								
									}
								}).show();					
						
						Constants.ThreadProcessExist = false;
				 		DBManager.setThreadState(mContext,false);
						break;
					}
				}
			};

			public void run() 
			{
				Sync sync = new Sync(mContext);
				// DropBoxSyncProcess is true only for the duration of the sync call.
				sync.DropBoxSyncProcess = true;
				DBManager.setThreadState(mContext,true);
				boolean IsSyncProcessSuccess = sync.SyncWithDropboxFile(handler2);
				sync.DropBoxSyncProcess = false;
				// Requires both a successful sync and a thread state that is still true; if the
				// state was cleared during the sync, the flag is set to 0.
				if (IsSyncProcessSuccess && DBManager.GetThreadState(mContext))
		        {
					DBManager.setDbUpdatedFlag(mContext, 1L);
					MainCache.RebuildArrayLists(mContext, getFilesDir());
		        }
		        else
		        {
					DBManager.setDbUpdatedFlag(mContext, 0L);
		        }
				// A sync-password error takes priority over both success messages.
				if (sync.SyncPasswordError)
	   			{
					DialogMessage = sync.getErrorString();
	   			}
				else
				{
					if (!DropboxFileExist)
					{
						DialogMessage = mContext.getString(R.string.SyncwithLocalPassSuccessStr);
					}
					else
					{
						DialogMessage = DBManager.SyncStatusMessage(mContext,true);
					}
				}
		        // This run posts only message 0; messages 1 and 2 can only come from Sync, which
		        // holds handler2.
		        handler2.sendEmptyMessage(0);				
			}
		});
		background.start();
	}
	
    
	private void onActivityResultDropboxLogin(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		//The sync setup has completed, so close this screen as well
		if (resultCode == 7)
		{
			finish();
		}
	}
  
	/**
	 * Verifies the stored link on the worker thread started in onCreate. Only when online and
	 * authenticated are the tokens saved again and the account fetched, posting 0; otherwise 1 is
	 * posted. IsGetAccountProcessSuccess ends true on both branches.
	 */
	@Override
	public void run()
	{
		if(Constants.DEBUG)  Log.d("DevLog","Threading Running");
		Constants.ThreadProcessExist = true;
		DBManager.setThreadState(mContext,true);			
		IsGetAccountProcessSuccess = false;
    	if (DBManager.CheckInternetConnection(mContext) && Dropbox.IsAuthenticated(this))
		{
    		AndroidAuthSession session = Dropbox.GetApi(mContext).getSession();
        	TokenPair tokens = session.getAccessTokenPair();
 			// Saving the session's current tokens keeps the stored keys in step with the live
 			// session.
 			DBManager.setKeys(mContext,tokens.key, tokens.secret);
        	objAccountInfo = Dropbox.AccountInfo();
	    	handler.sendEmptyMessage(0);
		}
    	else
    	{
		    handler.sendEmptyMessage(1);
    	}
		IsGetAccountProcessSuccess = true;
    	DBManager.setThreadState(mContext,false);
		Constants.ThreadProcessExist = false;
	}
	
    /**
     * This handler is created on the UI thread, so both branches may touch views. The pd dialog
     * opened in onCreate is dismissed here in both cases (also by displayAccountInfo in case 0,
     * when the account is not null).
     */
    private Handler handler = new Handler() 	{
        @Override
        public void handleMessage(Message msg) 
        {
        	
            switch (msg.what) 
            {            
	            case 0:
	            	if(Constants.DEBUG)  Log.d("DevLog","Get Account info start");
	        		setLoggedIn(true);
	    		    displayAccountInfo(objAccountInfo);  
	    		    if (pd != null)
			    	{
			        	try{pd.dismiss();}catch(Exception ex){}
			    	}
	    		    if(Constants.DEBUG)  Log.d("DevLog","Get Account info End");
	        	break;
	            case 1:
	            	if (pd != null)
			    	{
			        	try{pd.dismiss();}catch(Exception ex){}
			    	}
	    		    mText.setText(R.string.dropboxSignupInstructionsStr);
            		mLoginMsg.setText("");
	            	setLoggedIn(false);
	        	break;
            }

        }
    };
	    
    /**
     * Completes a Dropbox authentication after the user returns from the login page. It returns
     * "true" only when finishAuthentication, the token save and the account fetch all finish
     * without an exception; otherwise it returns an empty string.
     */
    private class DropboxAsyncTask extends AsyncTask<String, Void, String> 
	{
    	 
		@Override
        protected void onPreExecute()
		{
			if(Constants.DEBUG)  Log.d("DevLog","DropboxAsyncTask - onPreExecute");
			// Overwrites the shared progress-dialog field, so later dismiss calls act on this
			// dialog.
			pd = ProgressDialog.show(mContext,"",getString(R.string.progressMessageStr),true,false);
       }

        @Override
        protected String doInBackground(String... urls) 
        {
        	String result = "";
        	if(Constants.DEBUG)  Log.d("DevLog","DropboxAsyncTask - doInBackground");
            AndroidAuthSession session = Dropbox.GetApi(mContext).getSession();
            // Without a successful authentication the result stays empty and objAccountInfo keeps
            // its earlier value.
            if (session.authenticationSuccessful()) 
            {
            	try
            	{
                // Mandatory call to complete the auth
                	session.finishAuthentication();
                	// DropboxMigrate is set to 1 after each completed authentication.
                	DBManager.SetLongSharedPrefValue(mContext,"DropboxMigrate",1L);
                	TokenPair tokens = session.getAccessTokenPair();
                	DBManager.setKeys(mContext,tokens.key, tokens.secret);

                	objAccountInfo = Dropbox.AccountInfo();
                	result = "true";
            	
            	}catch(IllegalStateException e)
            	{
            		CustomExceptionHandler.putlog(e, "Dropbox Linking IllegalStateException Exception:");
            	}
            	catch(Exception e)
            	{
            		CustomExceptionHandler.putlog(e, "Dropbox Linking Exception:");
            	}
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) 
        {
			if(Constants.DEBUG)  Log.d("DevLog","DropboxAsyncTask - onPostExecute");
			// A null account switches both flags off whatever the result. For example, result
			// "true" with an account turns both flags on, and the freemium variant also sets the
			// auto-backup value to 5.
			if (objAccountInfo == null)
		 	{
				//Stop using Dropbox for autosync/autobackup
				SetAutoSyncFlag(false, true);
				SetAutoBackupFlag(false, true);
		 	}
		 	else
		 	{
		 		if(Constants.DEBUG)  Log.d("DevLog","BackgroundAsyncTask - onPostExecute");
		 		if (result.equals("true"))
		 		{
		 			if(Constants.DEBUG)  Log.d("DevLog","BackgroundAsyncTask - onPostExecute");
		 			SetAutoSyncFlag(true, true);
					SetAutoBackupFlag(true, true);
					if(DBManager.GetBooleanFlag(mContext, Constants.IsFreemiumVersion,false))
					{
						DBManager.setAutoBackupValue(mContext, 5);
					}
		 			setLoggedIn(true);		 			
				    displayAccountInfo(objAccountInfo);

				    // An empty sync config, which unlinking also produces, triggers the
				    // local-password check.
				    if (DBManager.GetSyncConfigValue(mContext).equals(""))
				    {
				    	CheckSyncFileWithLocalPassword();
				    }
		 		}
		 		else
		 		{
					// Reached when an account is held but the result is not "true", for example an
					// account left from an earlier run while this authentication failed.
					showToast("Couldn't authenticate with Dropbox");
		    		//Stop using Dropbox for autosync/autobackup
		    		SetAutoSyncFlag(false, true);
		    		SetAutoBackupFlag(false, true);
		 		}			     	
		     }
			 if (pd != null)
		     {
		        	try{pd.dismiss();}catch(Exception ex){}
		     }
		 }
	 }
    
    
 // Gets current account information
    private void getAccountInfo(boolean DrawSuccessDialog) 
    {
		// If authenticated, the account is shown and the tokens are saved; otherwise LogIn opens
		// the Dropbox login, and onResume finishes linking on return.
		if (Dropbox.IsAuthenticated(this))
		{
		    displayAccountInfo(Dropbox.AccountInfo());
			AndroidAuthSession session = Dropbox.GetApi(mContext).getSession();
	        TokenPair tokens = session.getAccessTokenPair();
	 		DBManager.setKeys(mContext,tokens.key, tokens.secret);
		}	
		else
		{					
			Dropbox.LogIn(this);
		}


    }

    // Displays information about the account in the app UI
    public void displayAccountInfo(DropboxAPI.Account account) 
    {
        // A null account leaves the texts unchanged and the progress dialog open.
        if (account != null) 
        {
        	mLoginMsg.setText(String.format(mContext.getString(R.string.DropboxAfterloginMsg), account.displayName));
			mText.setText(R.string.dropboxUnlinkInstructionsStr);
			TVSetPwd.setText(R.string.ChangeSyncPasswordStr);
			if (pd != null)
	    	{
 	        	try{pd.dismiss();}catch(Exception ex){}
	    	}
        }
    }

	public void setLoggedIn(boolean loggedIn) 
	{
    	// Next is enabled only while linked, and the submit label switches between unlink and
    	// login.
    	if(Constants.DEBUG)  Log.d("DevLog","setLoggedIn - " + loggedIn);
        mLoggedIn = loggedIn;
        BtnNext.setEnabled(loggedIn);
        if (loggedIn) 
        {
            mSubmit.setText(R.string.dropboxUnlinkButStr);
        } 
        else 
        {
            mSubmit.setText(R.string.dropboxLoginButStr);
        }        
    }

    public void showToast(String msg) 
    {
        Toast error = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        error.show();
    }
        
    public void showErrorDialog(int message) 
    {
    	showOneButtonDialog(R.string.errorStr, message);
    }
        
    public void showSuccessDialog() 
    {
    	// Dismisses progress, starts SyncPassword with request code 7 and closes this screen at
    	// once.
    	if (pd != null)
    	{
	    	try{pd.dismiss();}catch(Exception ex){}
    	}
		Intent intent = new Intent(this,SyncPassword.class);
		startActivityForResult(intent, 7);
		finish();
    } 
    
    public void showOneButtonDialog(int title, int message) 
    {
    	// Shows a non-cancelable dialog whose OK button only closes it, after dismissing any
    	// progress dialog.
    	if (pd != null)
    	{
	    	try{pd.dismiss();}catch(Exception ex){}
    	}
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        DBManager.GetDialogTitleView(mContext,builder,title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        AlertDialog warning = builder.create();
        warning.show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //Time to check whether Kiwi wants to handle this
        if(!Kiwi.onActivityResult(this,requestCode,resultCode,data))
        {
        	// Only results that Kiwi does not consume reach this screen's own handling.
        	onActivityResultDropboxLogin(requestCode, resultCode, data);        	
        }	        	
    }
    
    @Override
    public void onCreate(Bundle bundle) 
    {
    	// The screen's own setup runs before Kiwi.onCreate, and the other lifecycle overrides
    	// follow the same order: the private handler, which calls super, then Kiwi.
    	onCreateDropboxLogin(bundle);
        Kiwi.onCreate(this, false);
    }

    @Override
    public Dialog onCreateDialog(int i) {
        // Kiwi gets the first chance to build the dialog; a null falls back to the platform's
        // dialog creation.
        Dialog dialog = Kiwi.onCreateDialog(this, i);
        return (dialog == null) ? super.onCreateDialog(i) : dialog;
    }

    @Override
    public Dialog onCreateDialog(int i, Bundle bundle) {
        Dialog dialog = Kiwi.onCreateDialog(this, i);
        return (dialog == null) ? super.onCreateDialog(i,bundle) : dialog;
    }

    @Override
    public void onDestroy() {
        // Unlike the other overrides, this calls super directly before Kiwi.onDestroy.
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause()
    {
    	onPauseDropboxLogin();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume()
    {
    	onResumeDropboxLogin();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart() 
    {
    	onStartDropboxLogin();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() 
    {
    	onStopDropboxLogin();
        Kiwi.onStop(this);
    }
}
