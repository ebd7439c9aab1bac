/*
 * Runs the screen where the user sets, enters, views or changes the password used to sync with a
 * Dropbox file, and then starts the sync itself. Button taps and dialog choices pick a
 * ProcessFlag, show a progress dialog and start a thread that runs this activity's own run(). That
 * thread branches on ProcessFlag, works through Sync, DBManager and Dropbox, records the outcome
 * in SyncStep, DialogMessage and IsSyncProcessSuccess, and posts a code to the handler. On the UI
 * thread the handler then dismisses the progress dialog and either redraws the layout for the new
 * SyncStep or shows a result dialog. Each lifecycle override runs the screen's own routine first
 * and then the matching Kiwi call.
 */
package com.jalrator.msecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Dropbox;

import java.util.Calendar;

public class SyncPassword extends Activity implements View.OnClickListener,Runnable {

	/**
	 * Used both as the Context for helpers and as the Runnable handed to each new Thread, so new
	 * Thread((Runnable) mContext) runs this activity's run().
	 */
	Context mContext = this;
	private LinearLayout OldPassLayout,SetNewCloudPasswordLayout,SetCloudPasswordLayout,SetSynPassLayout,mainSynclayout;
	private TextView SetCloudDescriptionTxt,SyncPasswordTitle,OldPasswordTV,SyncPasswordDescriptionTxt,ResetSyncFileDescriptionTxt,SetCloudHintTV,SetCloudHintValue,pwdstr_tv,DbPasswordLbl_HideView,OldPasswordText_HideView;
	EditText ConfirmPasswordText;
	private Button SyncPassSaveBtn,BtnChange,Btncancel,SetCloudSaveBtn,BtnPrevious,ResetSyncFileBtn,ViewPasswordBBtn;
	private TextView PasswordLbl,OldPasswordText,DbPasswordLbl;
	EditText PasswordText;
	private EditText SetCloudPasswordText,get_txt_password;
	public ProgressBar StrengthProgressBar;
	TextView StrengthMeterlbl;
    CheckBox chkMatch1;
    private EditText HintText;

	/**
	 * String resource id used as the title of dialog 1; it is set only in handler case 0.
	 */
	private int DialogTitle;
	private String DialogMessage = "";
		
	/**
	 * Picks the branch of run(); it must be set before the thread starts, because run() reads it
	 * only once, on entry.
	 */
	int ProcessFlag = 0;
	private boolean IsSyncProcessSuccess = false;
	private String SyncErrorMsg = "";
	
	private TextView strength_text;
	private String  ConfirmPasswordTextStr,PasswordTextStr,DBSyncPasswordStr="";
	/**
	 * Chooses the layout DrawLayout shows: 1 new password, 2 or 6 enter the existing cloud
	 * password with a reset option, 3 show the stored password, 4 change the password, 5 entered
	 * password did not match the cloud file.
	 */
	private int SyncStep =1;
	private int ScreenWidth = 0;
	
	/**
	 * When set, pressing OK in dialog 0 opens dialog 1; run() clears it on every start and only
	 * the file-check branch sets it.
	 */
	private boolean ShowDBPassNotMatchedDialogOnStart=false;
	
	/**
	 * Receives the codes posted by run() and by Sync so that view and dialog work happens on the
	 * UI thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
	    public void handleMessage(Message msg) 
		{ 
			if(Constants.DEBUG)
				Log.d("RestoreConfirmation", "handleMessage = "+msg.what);
			
			switch(msg.what)
			{				
				// Nothing is done for -1 apart from the debug log.
				case -1:
					if(Constants.DEBUG)
						Log.d("SyncTrace", "handler -1");	
					break;
				
				// A password was accepted. The title and message for dialog 1 are set, the thread
				// state is cleared, and a full sync starts straight away on a new thread.
				case 0:
					pd.dismiss();
					DialogTitle = R.string.SyncPassSetTitleStr;					
					DialogMessage = getString(R.string.SyncPassSetMsgStr);					
					Constants.ThreadProcessExist = false;
					DBManager.setThreadState(mContext, false);
					PerformSyncNowOperation();
					break;
						
				// Progress text update; it is applied only while the shared thread state is still
				// set, so late updates after the work has finished are dropped.
				case 1:
					if(Constants.DEBUG)
						Log.d("PasswordValidation", "SyncTrace - handleMessage -- " + msg.obj);
					if(DBManager.GetThreadState(mContext))
						pd.setMessage(String.valueOf(msg.obj));
					break;
					
				// A sync or password change has finished; dialog 0 shows the DialogMessage that
				// run() prepared, and the changed-record flag is reset.
				case 2:
					pd.dismiss();	
					showDialog(0);
					Constants.ThreadProcessExist = false;
					DBManager.setThreadState(mContext, false);
					DBManager.setBooleanFlag(mContext, "UserChangeOnRecordSetFlag", false);
					break;

					
				// A decision step has finished and SyncStep may have changed, so the layout is
				// redrawn to match it.
				case 3:
					if(pd != null)
						pd.dismiss();						
					Constants.ThreadProcessExist = false;
					DBManager.setThreadState(mContext, false);
					DBManager.setBooleanFlag(mContext, "UserChangeOnRecordSetFlag", false);
					DrawLayout();
					break;					
			}

		}
	};
		
	/**
	 * Called from onStart and stands in for it, so it must call super.onStart itself.
	 */
	private void onStartSyncPassword()
	{
		super.onStart();
		//Start Session of Analytics
		DBManager.StartFlurryAnalyticSession(this);
	}
	
	/**
	 * Called from onStop; it calls super.onStop before ending the analytics session.
	 */
	private void onStopSyncPassword()
	{
		super.onStop();
		//Stop Session of Analytics
		DBManager.StopFlurryAnalyticSession(this);
	}

	
	/**
	 * Does the body of onCreate. Without a network connection it shows only a dialog whose button
	 * finishes the activity, and all view setup is skipped, so the view fields stay null.
	 * Otherwise it applies the theme and orientation, binds the views and starts the background
	 * check of the cloud file.
	 */
	private void onCreateSyncPassword(Bundle savedInstanceState) {
		Constants.ApplicationPaused = false;
		Constants.AllowToRunBackgroundAutoSync = false;
		super.onCreate(savedInstanceState);
		// The else branch below is skipped when there is no connection, which is why onResume
		// checks StrengthMeterlbl for null.
		if(!DBManager.CheckInternetConnection(mContext))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.InternetNotAvailableError);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.BackBtnStr,new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});

			AlertDialog alert = builder.create();

			alert.show();
		}
		else
		{
			//Disable any screen capture ability on the window
			DBManager.DisableScreenCaptureAbility(this);
			
			DBManager.ChangeLanguage(this, getBaseContext().getResources());
			
			//auto lock if window is paused from last seconds more then selected auto lock duration
			if (Constants.AutoLockSystem(this,true))
			{
				//clear the global auth string
				DBManager.ClearAuthStr(this);
				Intent intent = new Intent(this, Login.class);
				intent.putExtra("value", "dummy");
				startActivity(intent);
				finish();
			}
	
			// Theme codes 0 to 3 map to Black, Light, Gray and Blue; any other value keeps the
			// default theme. setTheme has to run before setContentView to take effect.
			int cur_theme = DBManager.getTheme(this);
			if(cur_theme ==0)
				setTheme(R.style.Theme_Black);
			else if(cur_theme ==1)
				setTheme(R.style.Theme_Light);
			else if(cur_theme ==2)
				setTheme(R.style.Theme_Gray);
			else if(cur_theme ==3)
				setTheme(R.style.Theme_Blue);
	
			
			// Android requires window features to be requested before setContentView, otherwise it
			// throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	
			//set orientation
			int cur_orient = DBManager.getMode(this);
			// Mode 2 locks landscape and mode 1 locks portrait; any other mode leaves the
			// orientation free.
			if(DBManager.getMode(this) == 2)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else if(cur_orient ==1)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			setContentView(R.layout.syncpass);
			
			
	        Display display = getWindowManager().getDefaultDisplay();
	        // This compares the requested orientation with the ActivityInfo landscape lock.
	        // For a landscape lock, ScreenWidth takes the display height.
	        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) 
	        	ScreenWidth = display.getHeight();
	        else
	        	ScreenWidth = display.getWidth();
	        
	        // The layout sections start in the visibility set in the XML; DrawLayout sets them
	        // once the first check reports back through handler case 3.
	        mainSynclayout = (LinearLayout)findViewById(R.id.mainSynclayout);
			SetNewCloudPasswordLayout = (LinearLayout)findViewById(R.id.SetNewCloudPasswordLayout);
			SetCloudPasswordLayout = (LinearLayout)findViewById(R.id.SetCloudPasswordLayout);
			SetSynPassLayout = (LinearLayout)findViewById(R.id.SetSynPassLayout);
			OldPassLayout = (LinearLayout)findViewById(R.id.OldPassLayout);
			SyncPasswordTitle = (TextView)findViewById(R.id.SyncPasswordTitle);
			OldPasswordTV = (TextView)findViewById(R.id.OldPasswordTV);
			OldPasswordText = (TextView)findViewById(R.id.OldPasswordText); 
			OldPasswordText.setOnClickListener(this);
			OldPasswordText_HideView = (TextView)findViewById(R.id.OldPasswordText_HideView);
			OldPasswordText_HideView.setOnClickListener(this);
			PasswordLbl = (TextView)findViewById(R.id.PasswordLbl);
			PasswordText = (EditText)findViewById(R.id.PasswordText);
			StrengthProgressBar = (ProgressBar)findViewById(R.id.StrengthProgressBar);
			StrengthMeterlbl = (TextView)findViewById(R.id.StrengthMeterlbl);
			ConfirmPasswordText = (EditText)findViewById(R.id.ConfirmPasswordText);
			
			chkMatch1 = (CheckBox)findViewById(R.id.chkMatch1);
			HintText = (EditText) findViewById(R.id.HintText);
			
		
			SyncPassSaveBtn = (Button)findViewById(R.id.SyncPassSaveBtn);
			SyncPasswordDescriptionTxt = (TextView)findViewById(R.id.SyncPasswordDescriptionTxt);
			SetCloudPasswordText = (EditText)findViewById(R.id.SetCloudPasswordText);
			SetCloudHintValue = (TextView)findViewById(R.id.SetCloudHintValue) ;
			SetCloudHintTV = (TextView)findViewById(R.id.SetCloudHintTV)	;
			SetCloudSaveBtn = (Button)findViewById(R.id.SetCloudSaveBtn);
			SetCloudDescriptionTxt = (TextView)findViewById(R.id.SetCloudDescriptionTxt);
			ResetSyncFileBtn = (Button)findViewById(R.id.ResetSyncFileBtn);
			ResetSyncFileDescriptionTxt= (TextView)findViewById(R.id.ResetSyncFileDescriptionTxt);
			pwdstr_tv = (TextView)findViewById(R.id.pwdstr_tv)	;
			DbPasswordLbl = (TextView)findViewById(R.id.DbPasswordLbl);
			DbPasswordLbl.setOnClickListener(this);
			DbPasswordLbl_HideView = (TextView)findViewById(R.id.DbPasswordLbl_HideView);
			DbPasswordLbl_HideView.setOnClickListener(this);
			BtnChange = (Button)findViewById(R.id.BtnChange);
			BtnPrevious = (Button)findViewById(R.id.BtnPrevious);
			Btncancel= (Button)findViewById(R.id.Btncancel);
	
			BtnPrevious.setOnClickListener(this);
			ResetSyncFileBtn.setOnClickListener(this);
			SyncPassSaveBtn.setOnClickListener(this);
			SetCloudSaveBtn.setOnClickListener(this);
			Btncancel.setOnClickListener(this);
			BtnChange.setOnClickListener(this);
			SetCloudHintTV.setText(mContext.getText(R.string.SyncHintStr)+":");
			// The sync password stored on this device, read once here; run() tests whether it is
			// empty to decide whether a local password exists.
			DBSyncPasswordStr =DBManager.GetSyncConfigValue(mContext);
			
			// Recomputes the strength meter on every edit of the new password field.
			PasswordText.addTextChangedListener(
	    			new TextWatcher() 
	    			{
	                    @Override
	                    public void afterTextChanged(Editable s) 
	                    {
	                    	// An empty field skips the strength update, so the label keeps its
	                    	// last text and the colour falls back to the weak colour.
	                    	String str = PasswordText.getText().toString();
	                    	if (str.length() != 0)
	                    	{
	                    		DBManager.SetPassStrength(SyncPassword.this, str); //for Password Strength
	                    	}
	                    	if(strength_text!=null)
	                    	{
	                    			if(Constants.DEBUG)
		                    			Log.d("SyncTraceBack","strength_text="+strength_text.getText());
	                    			strength_text=null;
	                    	}
	                    	// The colour comes from the label text that the strength update wrote;
	                    	// the text is compared with five fixed English words, so any other
	                    	// text gets the weak colour.
	                    	if 	 (str.length() != 0 && StrengthMeterlbl.getText().equals("Weak"))
	                    	{
		                    	setProgressbarColor(Constants.WEAK_COLOR);
	                    	}
	                    	else if (str.length() != 0 && StrengthMeterlbl.getText().equals("Normal"))
	                    	{
		                    	setProgressbarColor(Constants.NORMAL_COLOR);
	                    	}	                    	
	                    	else if (str.length() != 0 && StrengthMeterlbl.getText().equals("Good"))
	                    	{
		                    	setProgressbarColor(Constants.GOOD_COLOR);
	                    	}
	                    	else if (str.length() != 0 && StrengthMeterlbl.getText().equals("Strong"))
	                    	{
		                    	setProgressbarColor(Constants.STRONG_COLOR);
	                    	}
	                    	else if (str.length() != 0 && StrengthMeterlbl.getText().equals("Very Strong"))
	                    	{
		                    	setProgressbarColor(Constants.VERY_STRONG_COLOR);
	                    	}
	                    	else
	                    	{
		                    	setProgressbarColor(Constants.WEAK_COLOR);
	                    	}
	                    	// onTextChanged has already reset the bar to 0, so this increment
	                    	// leaves the progress equal to the strength percentage; for example,
	                    	// 60 gives a bar at 60 whatever the previous value was.
	                    	StrengthProgressBar.incrementProgressBy(DBManager.GetPassStrengthPercentage(SyncPassword.this, str));
	                    }
	                    @Override
	                    public void beforeTextChanged(CharSequence s,int start, int count, int after) {
	                    	
	                    }
	                    @Override
	                    public void onTextChanged(CharSequence s,int start, int before, int count) 
	                    {                                      
	                    	// Resetting to 0 on every change keeps the later increment from adding
	                    	// to the old value.
	                    	StrengthProgressBar.setProgress(0);
	                    }
	            });
			
			
			// Shows the match tick only when the confirmation is non-empty and equals the password
			// field exactly, so "abcd" against "abcd" shows it and "abc" hides it.
			ConfirmPasswordText.addTextChangedListener(
	    			new TextWatcher() 
	    			{
	                    @Override
	                    public void afterTextChanged(Editable s)
	                    {
	                    	
	                    	String str = ConfirmPasswordText.getText().toString();
	                    	if (str.equals(""))
	                        	chkMatch1.setVisibility(View.INVISIBLE);
	                        else if (PasswordText.getText().toString().equals(ConfirmPasswordText.getText().toString()))
	       				{
	        					chkMatch1.setVisibility(View.VISIBLE);
	       				}
	        					
	        				else
	        				{
	        					chkMatch1.setVisibility(View.INVISIBLE);
	        				}
	        				if(strength_text!=null)
	        				{
	        				
	        					strength_text=null;
	        				}
	                    }
	                    @Override
	                    public void beforeTextChanged(CharSequence s,int start, int count, int after) {
	                    	
	                    }
	                    @Override
	                    public void onTextChanged(CharSequence s,int start, int before, int count) 
	                    {                                      
	                    	
	                    }
	            });
		
			// On narrow screens, for example a width of 480, the strength label is kept to one
			// line and shortened in the middle.
			if (ScreenWidth < 500)
			{
				StrengthMeterlbl.setSingleLine(true);
				StrengthMeterlbl.setEllipsize(android.text.TextUtils.TruncateAt.MIDDLE );
			}
			// Step 1 (new password) stays in place if the check finds neither a cloud file nor a
			// stored password.
			SyncStep=1;
			
			ProcessFlag = Constants.CheckDropboxFileExist;
	
	    	// Not cancelable; the thread's handler message dismisses it.
	    	pd = ProgressDialog.show(mContext, getString(R.string.CheckingDropBoxExist), getString(R.string.progressMessageStr), true, false, null);   		
	    	Thread _objThred = new Thread((Runnable) mContext);
			_objThred.start();
		}
	}
	
	/**
	 * Shows exactly one main section for the current SyncStep and fills in its titles and text. It
	 * must run on the UI thread, which is why run() reaches it only through handler case 3.
	 */
	private void DrawLayout() 
	{
		mainSynclayout.setVisibility(View.VISIBLE);
		Log.d("SyncTrace", "DrawLayout - SyncStep = " + SyncStep);
		if(Constants.DEBUG)
			Log.d("SyncTrace", "SyncStep="+SyncStep);
		
		SyncPasswordDescriptionTxt.setTextColor(Color.BLACK);		
		// Both hint views are refreshed from the stored hint, which the check branches of run()
		// overwrite with the hint read from the cloud file.
		HintText.setText(DBManager.GetStringSharedPrefValue(mContext, "SyncHintText", ""));
		SetCloudHintValue.setText(DBManager.GetStringSharedPrefValue(mContext, "SyncHintText", ""));
		// Step 1 empties both password fields so that no earlier entry carries over.
		if(SyncStep==1)
		{				
			SetNewCloudPasswordLayout.setVisibility(View.VISIBLE);
			SetCloudPasswordLayout.setVisibility(View.GONE);
			SetSynPassLayout.setVisibility(View.GONE);
			OldPassLayout.setVisibility(View.GONE);

			PasswordText.setText("");
			ConfirmPasswordText.setText("");						

			SyncPasswordTitle.setText(R.string.NewSyncPasswordStr);
			SyncPasswordDescriptionTxt.setText(R.string.SyncPasswordDescription);			
		}

		// Steps 2 and 6 both show the cloud password entry together with the reset option.
		if(SyncStep==2 || SyncStep==6)
		{
			SetNewCloudPasswordLayout.setVisibility(View.GONE);
			SetCloudPasswordLayout.setVisibility(View.VISIBLE);
			SetSynPassLayout.setVisibility(View.GONE);
			OldPassLayout.setVisibility(View.GONE);

			SyncPasswordTitle.setText(R.string.SetSyncPasswordStr);
			SetCloudDescriptionTxt.setText(R.string.DropboxFileExistMsgStr);
			SetCloudDescriptionTxt.setTextColor(Color.BLACK);
			
			if(SyncStep==6)
			{
				ResetSyncFileBtn.setVisibility(View.VISIBLE);
				ResetSyncFileDescriptionTxt.setVisibility(View.VISIBLE);
			}						
			else
			{
				ResetSyncFileBtn.setVisibility(View.VISIBLE);
				ResetSyncFileDescriptionTxt.setVisibility(View.VISIBLE);
			}
		}		

		if(SyncStep==3) // show the stored sync password
		{
			SetNewCloudPasswordLayout.setVisibility(View.GONE);
			SetCloudPasswordLayout.setVisibility(View.GONE);
			SetSynPassLayout.setVisibility(View.VISIBLE);
			OldPassLayout.setVisibility(View.GONE);
			
			pwdstr_tv.setText(mContext.getText(R.string.PasswordStr)+":");
			DbPasswordLbl.setText(DBSyncPasswordStr);
			SyncPasswordTitle.setText(R.string.CloudPasswordStr);
		}
		else if(SyncStep==4) // change the existing sync password
		{				
			SetNewCloudPasswordLayout.setVisibility(View.VISIBLE);
			SetCloudPasswordLayout.setVisibility(View.GONE);
			SetSynPassLayout.setVisibility(View.GONE);
			OldPassLayout.setVisibility(View.VISIBLE);
			PasswordLbl.setText(R.string.SyncNewStr);
			SyncPasswordTitle.setText(R.string.ChangeSyncPasswordStr);
			// When the device is set to use its local password, a fixed text is shown in place of
			// the stored sync password.
			if(DBManager.GetBooleanFlag(mContext, Constants.UseLocalPassword, false))
				OldPasswordText.setText(R.string.UsedLocalPasswordText);
			else
				OldPasswordText.setText(DBSyncPasswordStr);
			
			OldPasswordTV.setText(mContext.getText(R.string.SyncCurrentStr)+":");
			
			SyncPasswordDescriptionTxt.setText(R.string.SyncAllDeviceDescStr);
		}
		else if(SyncStep==5)
		{
			SetNewCloudPasswordLayout.setVisibility(View.GONE);
			SetCloudPasswordLayout.setVisibility(View.VISIBLE);
			SetSynPassLayout.setVisibility(View.GONE);
			OldPassLayout.setVisibility(View.GONE);
			
			SyncPasswordTitle.setText(R.string.SetCorrectSyncPasswordStr);
			SetCloudDescriptionTxt.setText(R.string.DropboxSyncPasswordNotMatchedStr);
			SetCloudDescriptionTxt.setTextColor(Color.RED);
		}		
	}
	

	 
	/**
	 * Does the body of onResume: it restarts the recurring auto-sync and, if no auto logout
	 * happened, repeats the narrow-screen adjustment of the strength label after any rotation.
	 */
	private void onResumeSyncPassword()
	{
		Constants.ApplicationPaused = false;
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);	
		if(Constants.DEBUG)
			Log.d("", "SyncPassword - onResume");
		
		//auto log out if window is paused from last seconds more then selected auto lock duration
		if(!DBManager.AutoLogOutProcess(this, false))
		{		
	        Display display = getWindowManager().getDefaultDisplay();
	        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) 
	        	ScreenWidth = display.getHeight();
	        else
	        	ScreenWidth = display.getWidth();
	        
			// The null check covers the no-network start, where onCreate never bound this view.
			if (ScreenWidth < 500 && StrengthMeterlbl != null)
			{
				StrengthMeterlbl.setSingleLine(true);
				StrengthMeterlbl.setEllipsize(android.text.TextUtils.TruncateAt.MIDDLE );
			}
		}
		super.onResume();
	}
	/**
	 * Does the body of onPause. Firing the auto sync and storing the pause time both happen before
	 * super.onPause.
	 */
	private void onPauseSyncPassword()
	{
		//Store time when app is paused
		DBManager.setBooleanFlag(mContext, "DropboxFileModifiedFlag", false);
		DBManager.ImmediateFireAutoSyncProcess(mContext);
		
		DBManager.setCurrentMilies(this);
		super.onPause();
	}	

	/**
	 * Dispatches each tap by view id. Save and the cloud-password save both validate the field
	 * first; most branches start run() with a different ProcessFlag, and the last four swap each
	 * password view with its hidden counterpart.
	 */
	@Override
	public void onClick(View v) 
	{
		// Save on the new or change form. The checks run in order: the length rules first, then
		// equality with the confirmation. After that, step 1 saves and syncs, step 4 asks for
		// confirmation, and any other step does nothing.
		if(v.getId()==R.id.SyncPassSaveBtn)
		{
			PasswordTextStr = PasswordText.getText().toString();
			ConfirmPasswordTextStr = ConfirmPasswordText.getText().toString();
			if(ValidatePasswordField())
			{
				if(!PasswordTextStr.equals(ConfirmPasswordTextStr))
					Toast.makeText(this, R.string.SyncPasswordsNotMatchedStr, Toast.LENGTH_LONG).show();
				else
				{
					if(SyncStep==1) // new sync password
					{
						//save new password in configuration file
						SaveNewPassword();
						
						DBManager.SetStringSharedPrefValue(mContext, "SyncHintText", HintText.getText().toString());
	
						// The password is saved on the UI thread here, before the sync thread
						// starts.
						ProcessFlag = Constants.DropboxSyncProcessStep;
	
				    	pd = ProgressDialog.show(mContext, "", getString(R.string.progressMessageStr), true, false, null);   		
				    	Thread _objThred = new Thread((Runnable) mContext);
						_objThred.start();			
					}
					else if(SyncStep==4) // change the existing sync password
					{
						DisplaySyncProcessChangeDialog();
					}						
				}
			}
		}
		else if(v.getId()==R.id.SetCloudSaveBtn)
		{
			// Entry for an existing cloud password; only the length is checked here, and run()
			// branch 1 compares it with the crib from the cloud file.
			PasswordTextStr = SetCloudPasswordText.getText().toString();
			if(ValidatePasswordField())
			{
				ProcessFlag = 1;
				pd = ProgressDialog.show(mContext, getString(R.string.SetSyncPasswordStr), getString(R.string.progressMessageStr), true, false, null);   		
		    	Thread _objThred = new Thread((Runnable) mContext);
				_objThred.start();
			}									
		}			
		else if(v.getId()==R.id.BtnChange)
		{
			// Re-checks the cloud file before the change form is shown; the branch in run() may
			// move SyncStep to 2, 4 or 6.
			ProcessFlag = Constants.PasswordChangeBtnClick;
	    	pd = ProgressDialog.show(mContext, getString(R.string.CheckingDropBoxExist), getString(R.string.progressMessageStr), true, false, null);   		
	    	Thread _objThred = new Thread((Runnable) mContext);
			_objThred.start();
		}
		else if(v.getId()==R.id.ResetSyncFileBtn)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);			
			DBManager.GetDialogTitleView(mContext, builder, R.string.ResetSyncPasswordStr);
			
			builder.setMessage(R.string.SyncFileDeleteMessageStr);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.syncAlertContinueStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// When Dropbox is not authenticated, Continue does nothing and no dialog
					// explains why.
					if(Dropbox.IsAuthenticated(mContext))
					{
						ProcessFlag = Constants.DropboxDeleteSyncFile;
				    	pd = ProgressDialog.show(mContext, "", getString(R.string.PleaseWaitStr), true, false, null);   		
				    	Thread _objThred = new Thread((Runnable) mContext);
						_objThred.start();
					}
				}
			});
	
			builder.setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// ... Nothing
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		else if (v.getId()==R.id.BtnPrevious)
		{
			finish();
		}
		else if(v.getId()==R.id.Btncancel)
		{
			Intent returnIntent = new Intent();        	
        	// Result code 7 lets the caller tell Cancel apart from Previous, which finishes
        	// without setting a result.
        	setResult(7,returnIntent);
						
			finish();
		}
		else if (v.getId()== R.id.DbPasswordLbl)
		{
			// Tapping either view of a pair hides it and shows the other, which toggles between
			// the shown and the hidden form of the password.
			DbPasswordLbl.setVisibility(View.GONE);
			DbPasswordLbl_HideView.setVisibility(View.VISIBLE);
			
		}
		else if(v.getId()== R.id.DbPasswordLbl_HideView)
		{
			DbPasswordLbl_HideView.setVisibility(View.GONE);
			DbPasswordLbl.setVisibility(View.VISIBLE);
		}
		else if (v.getId()== R.id.OldPasswordText)
		{
			OldPasswordText.setVisibility(View.GONE);
			OldPasswordText_HideView.setVisibility(View.VISIBLE);
			
		}
		else if(v.getId()== R.id.OldPasswordText_HideView)
		{
			OldPasswordText_HideView.setVisibility(View.GONE);
			OldPasswordText.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Accepts lengths from 4 to 40 inclusive and shows one toast naming the first rule broken; for
	 * example, 3 characters gives the too-few message and 41 the too-many one.
	 */
	private boolean ValidatePasswordField() 
	{		
		boolean flag = false;
		
		if(PasswordTextStr.length()==0) 
		{
			Toast.makeText(this, R.string.NoSyncPasswordStr, Toast.LENGTH_LONG).show();
		}	
		else if(PasswordTextStr.length()<4) 
		{
			Toast.makeText(this, R.string.tooFewCharsInSyncPasswordStr, Toast.LENGTH_LONG).show();
		}	
		else if(PasswordTextStr.length()>40)
		{
			Toast.makeText(this, R.string.tooHighSyncPasswdCharStr, Toast.LENGTH_LONG).show();
		}
		else
			flag = true;
		
		return flag;
	}

	/**
	 * Runs on a background thread and branches on ProcessFlag. Each branch ends by posting a
	 * handler code: 0 or 3 for branch 1, 2 after a sync or password change, and 3 after the checks
	 * and the delete. The shared thread state is set on entry and cleared by the handler.
	 */
	@Override
	public void run() 
	{
		ShowDBPassNotMatchedDialogOnStart=false;
		Constants.ThreadProcessExist = true;
		DBManager.setThreadState(mContext, true);		
		IsSyncProcessSuccess = false;
		
		// Branch 1: the user entered the existing cloud password. A matching crib saves it and
		// posts 0, which starts a full sync; a mismatch sets step 5. If there is no cloud file,
		// the password is simply saved.
		if(ProcessFlag==1)
		{
			Sync _objSync = new Sync(mContext); 
			if(_objSync.CheckDropboxExist(handler))
			{
				_objSync.GetDropBoxPassword(handler);
				String DropboxSyncPassCrib = _objSync.XmlPasswordCrib;
				if(Constants.DEBUG)
					Log.d("SyncTrace", "SyncPasswordStr length = " + PasswordTextStr.length());
				// The entered password is turned into a crib and compared with the crib stored in
				// the cloud file, so the password itself is never compared.
				String EnteredSyncPassCrib	= DBManager.getSyncCribwithPass(mContext, PasswordTextStr);
				
				if(Constants.DEBUG)
					Log.d("SyncTrace", "EnteredSyncPassCrib  = " + EnteredSyncPassCrib);
				if(Constants.DEBUG)
					Log.d("SyncTrace", "DropboxSyncPassCrib = " + DropboxSyncPassCrib);
				
				if (EnteredSyncPassCrib.equals(DropboxSyncPassCrib))
				{
					SaveNewPassword();
					
					ClearSyncError();
					handler.sendEmptyMessage(0);
				}
				else
				{
					SyncStep=5;					
					handler.sendEmptyMessage(3);					
				}					
			}
			else
			{
				SaveNewPassword();
				handler.sendEmptyMessage(0);
			}
		}
		else if(ProcessFlag ==2)
		{
			// Branch 2: change the password through a sync. The old hint is kept so it can be put
			// back if the sync fails.
			String OldHint = DBManager.GetStringSharedPrefValue(mContext, "SyncHintText", "");
			DBManager.SetStringSharedPrefValue(mContext, "SyncHintText", HintText.getText().toString());
			
			Sync ObjSync = new Sync(mContext);
			ObjSync.DropBoxSyncProcess = true;			

			ObjSync.SyncViaSyncPasswordChange = true;
			ObjSync.NewEnteredSyncPassword = PasswordTextStr;
			
			// These flags tell Sync to re-encrypt using NewEnteredSyncPassword; they are cleared
			// afterwards so that the object is not left in change mode.
			IsSyncProcessSuccess = ObjSync.SyncWithDropboxFile(handler);				
			
			ObjSync.SyncViaSyncPasswordChange = false;
			ObjSync.DropBoxSyncProcess = false;
			
			if(IsSyncProcessSuccess)
			{
				// The new password is stored only after the cloud sync has succeeded, so a failed
				// change keeps the old password and the old hint.
				SaveNewPassword();
				DBManager.setDbUpdatedFlag(mContext,1);
			}
			else
			{
				DBManager.setDbUpdatedFlag(mContext,0); 
				DBManager.SetStringSharedPrefValue(mContext, "SyncHintText", OldHint);
				SyncErrorMsg = ObjSync.getErrorString();				
			}
			if(Constants.DEBUG)
				Log.d("SyncTrace", "IsSyncProcessSuccess = " + IsSyncProcessSuccess + " -- " + SyncErrorMsg);
			if (IsSyncProcessSuccess)
			{
				DialogMessage = DBManager.SyncStatusMessage(mContext,true);
			}
			else
			{
				DialogMessage = SyncErrorMsg;
			}
			if(Constants.DEBUG)
				Log.d("SyncTrace", "DialogMessage = " + DialogMessage);
			handler.sendEmptyMessage(2);
		}
		else if(ProcessFlag==Constants.DropboxSyncProcessStep) // sync with the dropbox file
		{
			Sync ObjSync = new Sync(mContext);	
			ObjSync.DropBoxSyncProcess = true;			
			
			IsSyncProcessSuccess = ObjSync.SyncWithDropboxFile(handler);
			
			ObjSync.DropBoxSyncProcess = false;
			
			// The in-memory lists are rebuilt only if the sync succeeded and the thread state is
			// still set.
			if(IsSyncProcessSuccess && DBManager.GetThreadState(mContext))
			{	
				DBManager.setDbUpdatedFlag(mContext,1);
				MainCache.RebuildArrayLists(SyncPassword.this, getFilesDir());
			}
			else
			{
				DBManager.setDbUpdatedFlag(mContext,0);
			}
			// A sync password error replaces the normal status text with Sync's own error text.
			if(ObjSync.SyncPasswordError)
				DialogMessage = ObjSync.getErrorString();
			else
			DialogMessage = DBManager.SyncStatusMessage(mContext,true);
			
			//display result
			handler.sendEmptyMessage(2);
		
		}
		else if(ProcessFlag == Constants.CheckDropboxFileExist)
		{
			// Branch for the first check on opening. It reads the cloud file's hint and crib, and
			// then picks SyncStep from whether a password is stored locally and whether the cribs
			// match.
			Sync _objSync = new Sync(mContext); 
			if(_objSync.CheckDropboxExist(null))
			{
				_objSync.GetDropBoxPassword(null);
				DBManager.SetStringSharedPrefValue(mContext, "SyncHintText", _objSync.XmlSyncPasswordHint);
			
				// With no stored sync password, step 4 is reached only if the device uses its
				// local password and a fixed text encrypted with that password equals the cloud
				// crib; every other case gives step 2.
				if(DBSyncPasswordStr.equals("")) // Sync password not available in configuration file
				{
					//if local password is used, check crib of dropbox file against it
					if(DBManager.GetBooleanFlag(mContext, Constants.UseLocalPassword, false))
					{
						// fixed plaintext encrypted with the local password to form the crib
						String CribByLocalPassword = DBManager.encryptNoPaddingData(mContext,DBManager.AuthBlowFish, "Copyright (c) 2008 by Example Vendor Ltd"); 
						if(_objSync.XmlPasswordCrib.equals(CribByLocalPassword))
							SyncStep=4;
						else
							SyncStep=2;
					}
					else
						SyncStep=2;
				}
				else
				{
					// With a stored password, matching cribs give step 4; otherwise step 6 shows
					// the entry form with the reset option.
					String CurrentDeviceCrib = DBManager.getSyncCrib(mContext);
					String DropboxCrib = _objSync.XmlPasswordCrib;
				
					if(CurrentDeviceCrib.equals(DropboxCrib))
						SyncStep=4; // sync password available in configuration file and password crib is also matched with current device password
					else
					{
						ShowDBPassNotMatchedDialogOnStart=true;
						SyncStep=6; // DB password and password of dropbox file do not match
					}
				}
			}
			else
			{
				// With no cloud file, a stored password gives step 4; with no stored password,
				// SyncStep stays at the 1 set in onCreate.
				if(!DBSyncPasswordStr.equals(""))
				{
					if(Constants.DEBUG)
						Log.d("SyncTrace", "DBSyncPasswordStr length: " + DBSyncPasswordStr.length());
					SyncStep=4;
				}
			}
			handler.sendEmptyMessage(3);
		}
		else if(ProcessFlag == Constants.PasswordChangeBtnClick)
		{
			// Same decision as the opening check, except there is no local-password test: an empty
			// stored password always gives step 2.
			Sync _objSync = new Sync(mContext); 
			if(_objSync.CheckDropboxExist(null))
			{
				_objSync.GetDropBoxPassword(null);
				DBManager.SetStringSharedPrefValue(mContext, "SyncHintText", _objSync.XmlSyncPasswordHint);
				
				//databasepassword not available
				if(DBSyncPasswordStr.equals("")) 
					SyncStep=2;
				else
				{
					if(DBManager.getSyncCrib(mContext).equals(_objSync.XmlPasswordCrib))
						SyncStep=4; // sync password available in configuration file and password crib is also matched with current device password
					else
						SyncStep=6; // DB password and password of dropbox file do not match
				}
			}
			else
			{
				if(!DBSyncPasswordStr.equals(""))
					SyncStep=4;
			}
			handler.sendEmptyMessage(3);
		}
		else if (ProcessFlag == Constants.DropboxDeleteSyncFile)//delete dropbox record set
		{
			// After the cloud file is deleted, the user starts again from the new-password step
			// and any earlier auto-sync error is cleared.
			Dropbox.DeleteDropboxFile();
			SyncStep=1;
			
			ClearSyncError();
			handler.sendEmptyMessage(3);
			
		}
	}	
	
	/**
	 * Empties the stored auto-sync error and records the current time as the interruption time.
	 */
	private void ClearSyncError()
	{
		DBManager.SetStringSharedPrefValue(mContext,"AutoSyncErrorMsg", "");
		DBManager.SetLongSharedPrefValue(mContext,"AutoSyncInterruptedTime",Calendar.getInstance().getTimeInMillis());
	}
	
	/**
	 * Clears the use-local-password flag and stores PasswordTextStr, so callers must set that
	 * field first; it is called from both the UI and the background thread.
	 */
	private void SaveNewPassword()
	{
		if(Constants.DEBUG)
			Log.d("SyncTrace", "SaveNewPassword");
		
		DBManager.setBooleanFlag(mContext, Constants.UseLocalPassword, false);
		DBManager.ChangeSyncConfig(mContext, PasswordTextStr);
	}
	/**
	 * Starts a full sync with the saved password, reusing the same thread entry as the other
	 * operations.
	 */
	private void PerformSyncNowOperation()
	{
		ProcessFlag = Constants.DropboxSyncProcessStep;
		pd = ProgressDialog.show(mContext, "", getString(R.string.progressMessageStr), true, false, null);   		
    	Thread _objThred = new Thread((Runnable) mContext);
		_objThred.start();		
	}	
	/**
	 * Asks before changing the password, because a change needs a sync. Yes starts branch 2 of
	 * run() and No does nothing.
	 */
	private void DisplaySyncProcessChangeDialog()
	{
		AlertDialog.Builder changeAlert = new AlertDialog.Builder(mContext);
		DBManager.GetDialogTitleView(mContext, changeAlert, R.string.SyncPassChangeStr);
		changeAlert.setMessage(R.string.SyncRequiredOnPassChangeStr)
		.setCancelable(false).setPositiveButton(R.string.yesBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				ProcessFlag = 2;
				pd = ProgressDialog.show(mContext, getString(R.string.changePasswordStr), getString(R.string.changePasswordMessageStr), true, false, null);   		
		    	Thread _objThred = new Thread((Runnable) mContext);
				_objThred.start();					
			}
		}).setNegativeButton(R.string.noBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
									
			}
		});
		AlertDialog warning = changeAlert.create();
		warning.show();
	}
	/**
	 * The progress dialog currently shown; each operation replaces it and the handler dismisses
	 * it.
	 */
	ProgressDialog pd;
	
	/**
	 * Builds the screen's own dialogs: 0 is a plain result message and 1 is a titled message with
	 * a Sync Now button. Any other id goes to the superclass.
	 */
	private Dialog onCreateDialogSyncPassword(int id) {
		
		if(Constants.DEBUG)
			Log.d("RestoreConfirmation", "onCreateDialog = " + id);
		
	    switch(id) {
	       
	    case 0:
	        
	        return new AlertDialog.Builder(this)
	            .setMessage(DialogMessage)
	            .setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface arg0, int arg1) {
						// OK on the result dialog opens dialog 1 only when the flag is set, and
						// clears the flag first so that this happens once.
						if(ShowDBPassNotMatchedDialogOnStart)
						{
							ShowDBPassNotMatchedDialogOnStart=false;							
							showDialog(1);							
						}
					}
				})
	            .create();
	        
	    case 1:
			
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);			
			DBManager.GetDialogTitleView(mContext, builder1, DialogTitle);
			
		builder1.setMessage(DialogMessage)
		.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		})
		.setNegativeButton(R.string.SyncNowBtnStr, new DialogInterface.OnClickListener() 
				{
				// Sync Now on dialog 1 runs the same full sync as PerformSyncNowOperation, but
				// with its own progress title.
				public void onClick(DialogInterface dialog, int id) 
				{					
					pd = ProgressDialog.show(mContext, getString(R.string.syncInProgressStr), getString(R.string.syncInProgressMessageStr), true, false, null);   		
					ProcessFlag = Constants.DropboxSyncProcessStep;
			    	
			    	Thread _objThred = new Thread((Runnable) mContext);
					_objThred.start();					
				}
			});

		AlertDialog alert = builder1.create();
		return alert;
		
	    }
	    
	    return super.onCreateDialog(id);
	}
	
	/**
	 * Dialogs created through showDialog are reused, so the message is reset here from
	 * DialogMessage each time a dialog is shown again.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) { 
	    AlertDialog alertDialog = (AlertDialog) dialog;
	    alertDialog.setMessage(DialogMessage);
	    alertDialog.show();
	}
	/**
	 * Recolours the strength bar with a rounded shape clipped from the left, so the progress level
	 * shows as a filled fraction. Any exception, such as one from an unparsable colour string, is
	 * caught and ignored.
	 */
	final void setProgressbarColor(String ColorHex)
	{
		//Rounded progress drawable in the given colour
		
		try{
			// The eight values are the x and y radii of the four corners, all 5.
			float[] outerR = new float[] {5, 5, 5, 5, 5, 5, 5, 5};
			ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
			pgDrawable.getPaint().setColor(Color.parseColor(ColorHex));  //Progress Color
			ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			// The old drawable's bounds are copied to the new one so that it draws at the same
			// size without waiting for a new layout pass.
			Rect bounds = StrengthProgressBar.getProgressDrawable().getBounds();
			StrengthProgressBar.setBackgroundDrawable(this.getResources().getDrawable(
			        android.R.drawable.progress_horizontal));  //BackGround Color
			StrengthProgressBar.setProgressDrawable(progress);
			StrengthProgressBar.getProgressDrawable().setBounds(bounds);
		}catch(Exception e){}
	}
	
	//For Amazon:
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the result first; the superclass handles it only when Kiwi reports that it did
        // not.
        if(!Kiwi.onActivityResult(this, requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * Every lifecycle override below runs this screen's routine, which calls the matching super
	 * method, and then the Kiwi call. onDestroy is the exception and calls super directly.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	onCreateSyncPassword(savedInstanceState);
        Kiwi.onCreate(this, false);
    }
	@Override
    public Dialog onCreateDialog(int id) {
        // A Kiwi dialog for this id takes precedence; otherwise the screen's own dialog is built.
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        return (dialog != null) ? dialog : onCreateDialogSyncPassword(id);                
    }
	@Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // With no Kiwi dialog, the framework's default two-argument version delegates to the
        // one-argument override above.
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        return (dialog != null) ? dialog : super.onCreateDialog(id, args);                
    }
        
    @Override 
    public void onDestroy() {
        super.onDestroy();
        Kiwi.onDestroy(this);
    }
    @Override
    public void onPause() {
    	onPauseSyncPassword();
        Kiwi.onPause(this);
    }
    @Override
    public void onResume() {
    	onResumeSyncPassword();
        Kiwi.onResume(this);
    }
    @Override
    public void onStart() {
    	onStartSyncPassword();
        Kiwi.onStart(this);
    }
    @Override
    public void onStop() {
    	onStopSyncPassword();
        Kiwi.onStop(this);
    }


	
}
