/*
 * Runs the first screen at app start: it picks a path from the stored database version, creates or
 * upgrades the database on a background thread, and then forwards to the next screen. onCreate
 * reads the version into dbVersion. Version 1 with a stored hasauth value first asks for the
 * password, and version 3 with the external card status already set skips the thread; other cases
 * start this activity's own run() on a new thread. run() switches on the same dbVersion and posts
 * 0 or -1 to a handler on the main thread, which either shows an error or calls MoveNextActivity.
 * That method opens WelcomeScreen or, if the primary table exists, Login, the browser or Custom;
 * each lifecycle callback also forwards to Kiwi.
 */
package com.jalrator.msecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Notify;
import com.jalrator.msecure.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Launcher extends Activity implements Runnable{
	/**
	 * Points at this activity; it is cast to Runnable when starting worker threads, so those
	 * threads execute this class's run().
	 */
	private Context mContext = this;	
	/**
	 * Read in onCreate and again after a password entry; run() switches on it from the worker
	 * thread, and it still holds the starting version after a migration ends.
	 */
	private int dbVersion; 
	/**
	 * A typed password is accepted only when its encrypted form equals this stored hasauth value.
	 */
	private String savedPrthHasAuth;
	/**
	 * Last password that passed the dialog; run() hands it to the version 1 to 2 migration.
	 */
	private String CurrentPasswordStr = "";
	/**
	 * Text typed before pressing the view-password button, put back into the rebuilt dialog.
	 */
	private String UpdateVersionDialogPasswordText = "";

	/**
	 * Built during construction on the main thread, so its messages are handled there even when
	 * sent from the worker: 0 means setup or upgrade finished, 1 carries a text in obj, and -1
	 * means an upgrade failed.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(Constants.DEBUG)Log.d("Launcher","handler");
			if(msg.what == 0)
			{
				MoveNextActivity(true);
				// Cleared only on 0 and -1; the what 1 branch leaves the flag set.
				Constants.ThreadProcessExist = false;
			}
			else if (msg.what == 1)
			{
				if(Constants.DEBUG)Log.d("Launcher","handleMessage -- "+msg.obj);
				// The text is passed on only while DBManager reports the thread state as true.
				boolean ret = DBManager.GetThreadState(mContext);
				if(ret)
				{
					AddFontcolor(String.valueOf(msg.obj));
				}
			}
			else if(msg.what == -1)
			{
				// On failure no next screen is opened; the user stays here with the error dialog.
				DBManager.ShowAlertDialogWithTitle(mContext,R.string.DBUpdateErrorTitleStr,R.string.DBUpdateErrorMessageStr);
				Constants.ThreadProcessExist = false;
			}
		}
	};
	


	/**
	 * Activity requires super.onStart from onStart; after it an analytics session is begun for
	 * this activity.
	 */
	private void onStartLauncher() {
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);		
	}

	
	/**
	 * Pairs with onStartLauncher: calls super.onStop and ends the analytics session begun there.
	 */
	private void onStopLauncher() {
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}



	private void onCreateLauncher(Bundle savedInstanceState) {
		if(Constants.DEBUG) Log.d("Launcher","onCreate");

		// Clears the selection kept in Constants, so a new launch starts with an empty table id
		// and row -1.
		Constants.RightFrameTableIdSelected = "";
		Constants.RightFrameRowIdSelected=-1;
		
		super.onCreate(savedInstanceState);
		// Check ACTION_MAIN is being handled for a second time
		if (!isTaskRoot()) {
			// If this start came from the home launcher icon while the task already has another
			// root, finishing returns the user to that task instead of running startup twice;
			// Kiwi.onCreate still runs after this return.
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;	
			}
		}
		
		// The free build is told apart by package name alone, and the flag is rewritten on every
		// launch.
		if(getPackageName().toString().equals("com.jalrator.msecurefree"))
		{
			DBManager.setBooleanFlag(mContext, Constants.IsFreemiumVersion, true);
		}
		else
		{
			DBManager.setBooleanFlag(mContext, Constants.IsFreemiumVersion, false);
		}
		if(Constants.DEBUG) Log.d("LauncherDebug", "Constants.IsFreemiumVersion:"+Constants.IsFreemiumVersion);
		
		Constants.ApplicationPaused=false;
		Constants.StoreConfiguration(mContext);

		DBManager.DisableScreenCaptureAbility(this);
		DBManager.ChangeLanguage(this, getBaseContext().getResources());
		
		// Notifications are set up only when the user setting enables them.
		if(DBManager.isNotificationEnabled(mContext))
			Notify.initNotify(mContext);

		// Values outside 0 to 3 match no case, so no thread starts and no next screen is opened.
		dbVersion = DBManager.GetDBVersion(mContext);

		switch (dbVersion) {
		case 0: {
				// MoveNextActivity later passes this flag on to WelcomeScreen.
				DBManager.setBooleanFlag(mContext, "firstlaunch", true);
				setContentView(R.layout.splashscreen);
				double widthInInches = DBManager.GetScreenSizeinInches(this);
				// Larger splash text and icon on big screens
				if (widthInInches >= Constants.TwoDimensionMinSize) 
				{   
					ImageView splashIV = (ImageView) findViewById(R.id.splashIV);
					TextView splashTitleIV = (TextView) findViewById(R.id.splashTitleIV);
					TextView splashDescIV = (TextView) findViewById(R.id.splashDescIV);
					splashTitleIV.setTextSize(DBManager.ConvertDPToPixcelSize(mContext, 40));
					splashDescIV.setTextSize(DBManager.ConvertDPToPixcelSize(mContext, 20));
					// The icon becomes a square whose side is 100 dp converted to pixels.
					int fs_icon = DBManager.ConvertDPToPixcelSize(mContext, 100);
					splashIV.setLayoutParams(new LinearLayout.LayoutParams(fs_icon, fs_icon));
			  }
				// mContext is this activity, so the new thread runs run(), which builds the
				// database for version 0.
				Thread thread = new Thread((Runnable) mContext);
				thread.start();
				break;
		}
				
		case 1:
				  savedPrthHasAuth = DBManager.GetConfigValue(mContext,"hasauth");
				  if(Constants.DEBUG) Log.d("LauncherDebug", "savedPrthHasAuth= "+savedPrthHasAuth);
				  // An empty hasauth means no password is stored, so the upgrade starts at once
				  // with an empty CurrentPasswordStr.
				  if(!savedPrthHasAuth.equals(""))
				  {
					DrawEnterPasswordDialog(false);
				  }
				  else
				  {
					  Thread thread = new Thread((Runnable) mContext);
					  thread.start();
				  }
				break;

		case 2: Thread thread = new Thread((Runnable) mContext);
				thread.start();
				break;

		case 3: 
				// The thread here only copies from the old card location and records the status,
				// so later launches skip it.
				if(!DBManager.IsExternalSDCardSet(mContext))
				{
					Thread t1 = new Thread((Runnable) mContext);
					t1.start();					
				}
				else
				{
					// A non-empty RestartActivityName reopens that activity by class name instead
					// of the normal route.
					if(!Constants.RestartActivityName.equals("")){
						Intent intent = new Intent();
						intent.setClassName(mContext, Constants.RestartActivityName);								 
						startActivity(intent);
						finish();
				   	}
				   	else
				   	{
				   		MoveNextActivity(false);
				   	}
				}
			    break;
		}
	}
	
	/**
	 * Each button path either finishes the activity, starts the worker or builds a fresh dialog by
	 * calling itself. With ShowPassword true the field shows plain text and is refilled from the
	 * saved text; with false it starts empty with the layout's input type.
	 */
	private void DrawEnterPasswordDialog(Boolean ShowPassword)
	{
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.update_version3_dialog, null);
		final EditText editpassword = (EditText) textEntryView.findViewById(R.id.password_edit);	
		Button HintBtn = (Button)textEntryView.findViewById(R.id.HintBtn);
		HintBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hint is shown as a long toast without closing the dialog.
				Toast.makeText(mContext,DBManager.getHint(mContext), Toast.LENGTH_LONG).show();
			}
		});	
		if(ShowPassword)
		{			
			editpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editpassword.setText(UpdateVersionDialogPasswordText);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		DBManager.GetDialogTitleView(mContext, builder ,R.string.UpdateVersionPasswordDialogTitle);
		builder.setMessage(R.string.UpdateVersionPasswordDialogDescription);
		builder.setView(textEntryView);
		builder.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				CurrentPasswordStr = editpassword.getText().toString();
				// Length is checked before any encryption: 41 characters shows the toast and
				// reopens an empty dialog, while 40 goes on to the check.
				if(CurrentPasswordStr.length() > 40)
				{
					Toast.makeText(mContext, R.string.tooHighPasswdCharStr, Toast.LENGTH_LONG).show();
					DrawEnterPasswordDialog(false);
				}
				else
				{
					if(Constants.DEBUG) Log.d("LauncherDebug", "Password entered");
					
					// The version picks the encryption that matches the stored value: the V1
					// routine for 1, the normal one for 2; any other version leaves the entered
					// value empty, matching only an empty saved value.
					dbVersion = DBManager.GetDBVersion(mContext);
					
					String EnteredPrthHasAuth = "";
					if(dbVersion == 1)
						EnteredPrthHasAuth = DBManager.GetEncryptedPasswordForDBV1(mContext,CurrentPasswordStr);
					else if(dbVersion == 2)
					{
						EnteredPrthHasAuth = DBManager.GetEncryptedPassword(mContext,CurrentPasswordStr);
					}
					if(Constants.DEBUG) Log.d("LauncherDebug", "EnteredPrthHasAuth= "+EnteredPrthHasAuth);
					if(!EnteredPrthHasAuth.equals(savedPrthHasAuth))
					{
						Toast.makeText(mContext, R.string.PasswordNotMatch, Toast.LENGTH_LONG).show();
						DrawEnterPasswordDialog(false);
					}
					else
					{
						// On a match the worker runs the migration with CurrentPasswordStr.
						Thread thread = new Thread((Runnable) mContext);
						thread.start();
					}
					
				}
			}
		});
		builder.setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		builder.setNeutralButton(R.string.ViewPasswordBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Saved first because the rebuilt dialog has a new field.
				UpdateVersionDialogPasswordText = editpassword.getText().toString();
				DrawEnterPasswordDialog(true);
			}
		});				
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Runs on a worker thread and changes the database by one step for the version read earlier;
	 * every path ends by posting 0 or -1.
	 */
	public void run() 
	{
		// The handler clears this flag again after message 0 or -1.
		Constants.ThreadProcessExist = true;
		if(Constants.DEBUG) Log.d("Launcher","run");
		int message = 0;
		switch (dbVersion) 
		{
			case 0: Util.writeSDLogFile("Launcher:run","No DB");
			        SetupDB();
			        break; 
		
			case 1: Util.writeSDLogFile("Launcher:run","Update V1 DB to V2");
					// The version is raised to 2 only on success, so a failed upgrade leaves
					// version 1 and the same step is tried at the next launch.
					if(!DBManager.updateDBToV2(mContext, handler,CurrentPasswordStr))
					{
						message = -1;
					}
					else
					{
						DBManager.SetDBVersion(mContext,2);
					}
					break;
					
			case 2: Util.writeSDLogFile("Launcher:run","Update V2 DB to V3");
					// Same rule: version 3 is stored only after updateDBToV3 succeeds.
					if(!DBManager.updateDBToV3(mContext, handler))
					{
						message = -1;
					}
					else
					{
						DBManager.SetDBVersion(mContext,3);
					}
					break;
	
			// Records the status after the copy, so onCreate skips this thread from then on.
			case 3: DBManager.CopyFromOldSdCard();
					DBManager.SetExternalSDCardStatus(mContext, true);
					break;
		}
	
		// -1 shows an error dialog; 0 leads to MoveNextActivity(true).
		handler.sendEmptyMessage(message);
	}
	
	/**
	 * Builds a fresh database stored directly as version 3 with the external card status set, so
	 * no upgrade or copy step runs later. Called from the worker at version 0 and from the rebuild
	 * after a missing primary table.
	 */
	private void SetupDB() {
		
		// Install tracking and the purchase check run only when onCreate set IsFreemiumVersion for
		// the free package.
		if(DBManager.GetBooleanFlag(mContext, Constants.IsFreemiumVersion, false))
		{
			DBManager.WriteFreemiumInstallationProcess(mContext);
			DBManager.CheckAndMarkApplicationPurchased(mContext);
		}

		// A store value from the app's meta info selects the store-specific trial setup.
		if (Constants.GetMetaInfo(mContext, "store").equals("samsung")) 
		{
			SamsungBuildSetupProcess();
		}
		
		DBManager.createDB(mContext);
		DBManager.createDefaultTables(mContext);		
		DBManager.SetDBVersion(mContext,3);
		DBManager.SetExternalSDCardStatus(mContext, true);	
		
		//on new Installation we set Auto Backup frequency to 5.
		DBManager.setAutoBackupValue(mContext, 5);
		DBManager.setBooleanFlag(mContext, "default_enable_autobackup_dialog_flag", true);
	}

	private void AddFontcolor(String Message)
	{
	}

	private void MoveNextActivity(Boolean IsFirstLaunch) 
	{
		Constants.APP_LAUNCH_FLAG = true;
		
		// Skipped when this launch began at version 1, since dbVersion is not updated after the
		// migration.
		if(dbVersion != 1)
		{
			if(DBManager.IsLoggedIn.equals(""))
			{
				DBManager.SetAuthBlowFish(this,"");
			}
		}
		
		// A missing flag counts as false, so such installs reset the survey state and view count
		// and see WelcomeScreen.
		boolean IsmSecure4Version = DBManager.GetBooleanFlag(mContext, "IsmSecure4Version", false);
		
		// Check if Installed App is mSecure 4, if its mSecure 4(New) or upgraded from older version to 4.x or above.
		if(!IsmSecure4Version) 
		{
			DBManager.setShowSurveyDialogState(mContext,true);
			DBManager.SetMainViewVisitedCount(mContext, 0);
		    
		    Intent lockIntent = new Intent(mContext, WelcomeScreen.class);
		    lockIntent.putExtra("firstlaunch",DBManager.GetBooleanFlag(mContext, "firstlaunch", false));
		    startActivity(lockIntent);
			finish();
		}
		else 
		{
			CheckPrimaryTableExist();
		}
	}	
	/**
	 * Looks in sqlite_master of MSDB.db for an entry named primarytable; its presence decides
	 * between going on and offering to rebuild.
	 */
	private void CheckPrimaryTableExist()
	{
		SQLiteDatabase _db = mContext.openOrCreateDatabase("MSDB.db", Context.MODE_PRIVATE, null);
		Cursor masterCursor = _db.query("sqlite_master", null, "name='primarytable'", null, null, null, null);

		if(masterCursor != null && masterCursor.getCount() != 0){    		  			
			if(Constants.DEBUG) Log.d("LauncherDebug","Primarytable exist!");
			// For a browser call the URL is the search engine default unless a non-empty custom
			// URL extra overrides it.
			if(getIntent().getExtras() != null && getIntent().hasExtra("CalledFromBrowser"))
			{
				String url=DBManager.GetSearchEngineURL(mContext);
				if(getIntent().hasExtra(Constants.CustomURLStr) && !getIntent().getExtras().getString(Constants.CustomURLStr).equals(""))
				{
					url = getIntent().getExtras().getString(Constants.CustomURLStr);			
				}

				// Login is required when nobody is logged in but a hasauth value exists, or when
				// auto lock is due; the URL is passed along in the intent.
				if((DBManager.IsLoggedIn.equals("") && !DBManager.GetConfigValue(mContext,"hasauth").equals("")) 
						|| Constants.CheckAutoLockRequired(mContext))
				{
					DBManager.ClearAuthStr(this);
					Intent login = new Intent(this, Login.class);
					login.putExtra("value", "dummy");
					
					login.putExtra(Constants.CustomURLStr,url);
					startActivity(login);
				}
				else
				{
					DBManager.StartBrowserActivity(mContext, url, "", "", "", "", false);
				}				
			}
			else
			{
				 Intent lockIntent = new Intent(mContext, Custom.class);
				 if(Constants.DEBUG) Log.d("LauncherDebug", "RecentApps Flag="+DBManager.GetRecentAppsSettingFlag(mContext));
				 // With the recent apps setting on, Custom starts only as a new task; with it off,
				 // CLEAR_TOP and EXCLUDE_FROM_RECENTS are added so the task is left out of the
				 // recent apps list.
				 if(DBManager.GetRecentAppsSettingFlag(mContext))
					 lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 else
					 lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				 
				 startActivity(lockIntent);
			}
			// Finishing after either forward path keeps back from returning here.
			finish();
		}
		else
		{
			if(Constants.DEBUG) Log.d("LauncherDebug","Primarytable Not exist!");

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.DatabaseCorruptedTitle);
			builder.setMessage(R.string.DatabaseCorruptedMsg);
			// Not cancelable, so back cannot dismiss the choice.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.yesBtnStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Yes rebuilds with SetupDB on a new thread and posts 0, so the handler moves
					// on as after a first setup; if deletion fails only a toast shows.
					if(DBManager.DeleteDBFile(mContext,"MSDB.db"))
					{
						Thread t =  new Thread() {
						
							public void run() {
							   SetupDB();
							   handler.sendEmptyMessage(0);
							  } 
						};
						t.start();
					}
					else
					{
						Toast.makeText(mContext,R.string.DatabaseNotDeletedError,Toast.LENGTH_LONG).show();
					}
				}
			})    								
			.setNegativeButton(R.string.noBtnStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});			
			AlertDialog warning = builder.create();
			warning.show();
		}
		// Closed on both paths; the rebuild thread does not use this handle.
		if(masterCursor != null) masterCursor.close();
		_db.close();
	}
	
	/**
	 * Stores the store build flag, an unpurchased state and today's date as month/day/year with a
	 * four-digit year.
	 */
	private void SamsungBuildSetupProcess() {
		DBManager.setBooleanFlag(mContext, Constants.IsSamsungVersion, true);
		DBManager.setBooleanFlag(mContext, "samsung_purchased", false);
		SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy");
		String LaunchDate = s.format(Calendar.getInstance().getTime());
		DBManager.SetStringSharedPrefValue(mContext,"samsung_trial_lauchdate",LaunchDate);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Kiwi gets the result first; the activity's own handling runs only when Kiwi returns
		// false.
		if(!Kiwi.onActivityResult(this, requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		// Launcher setup runs before Kiwi.onCreate, also on the early finish for a repeated
		// launcher start.
		onCreateLauncher(bundle);
		Kiwi.onCreate(this, false);
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		// A dialog from Kiwi for this id wins; otherwise the default Activity behavior applies.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if(dialog != null) {
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle bundle)
	{
		// Same lookup as the one-argument form; the bundle is not given to Kiwi.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if(dialog != null) {
			return dialog;
		}
		return super.onCreateDialog(id, bundle);
	}

	@Override
	public void onDestroy()
	{
		// Each remaining callback runs the activity's part first, then forwards the same event to
		// Kiwi.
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
		// onStartLauncher calls super.onStart, which Activity requires, before Kiwi sees the
		// start.
		onStartLauncher();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop()
	{
		onStopLauncher();
		Kiwi.onStop(this);
	}
}
