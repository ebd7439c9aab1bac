/*
 * Shows the password screen and checks the typed password against a stored value. Lifecycle
 * overrides at the bottom run a Login-specific method first and then forward to Kiwi. A match
 * opens the main screen, a browser URL or a restart target, then closes this screen. Each miss
 * counts up toward a configured limit; reaching it clears the stored data on a background thread.
 * That thread reports back through `handler`, and `pd`, `mContext` and `DialogMessage` are shared
 * between the UI thread, the thread and the dialog callbacks.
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
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;

public class Login extends Activity implements View.OnClickListener, View.OnKeyListener, Runnable{

 private ImageView passwordPromptBtn;
 EditText passwordText;
 /**
  * Text for dialog 0. It is set in tryLogin before showDialog(0) and read again in
  * onPrepareDialog, so a reused dialog shows the latest message.
  */
 private String DialogMessage = "";
 /**
  * Copy of the stored failed-attempt counter, read fresh on each failed login.
  */
 private int destructCounter;
 private Context mContext;

 /**
  * True when the starting intent carried sync email data; that data is then handed on to the main
  * screen after a successful login.
  */
 private Boolean LoginbyEmailSync = false;

 private Uri data;
 /**
  * Empty means no URL was supplied; any other value sends a successful login to the browser
  * instead of the main screen.
  */
 private String CustomURL = "";

 
 private Button AbcBtn;
 private Button NumBtn;
 private ImageView HintBtn;
 private Button HintBtnTxt;
 private TextView hintText;
 private LinearLayout androidLayout;
 private LinearLayout mainLayout;
 private LinearLayout Hint_ll;

 /**
  * Created only when the self-destruct reset starts, and dismissed by `handler` when `run` reports
  * back.
  */
 private ProgressDialog pd;

 /**
  * Receives the codes sent by `run` on the UI thread: 0 means reset done, -1 means the database
  * file could not be deleted, 1 carries progress text in `msg.obj`.
  */
 private Handler handler = new Handler() {
     @Override 
     public void handleMessage(Message msg) {
       	if (Constants.DEBUG) {
       		Log.d("Login","Handler -" + msg.what);
       	}
			// After a reset the process flag is cleared before finishing, and the main screen is
			// opened again.
			if (msg.what == 0)
			{
       		pd.dismiss();
       		com.jalrator.msecure.data.Constants.ThreadProcessExist = false;
       		Toast.makeText(mContext, getString(R.string.ApplicationDestroyedStr),Toast.LENGTH_SHORT).show();
       		finish();
       		Intent customIntent = new Intent(mContext, com.jalrator.msecure.Custom.class);
       		startActivity(customIntent);
       	}else if (msg.what == 1)
       	{
       		// Progress text is shown only while the stored thread state says a thread is running.
       		if (DBManager.GetThreadState(mContext))
       		{
       			pd.setMessage(String.valueOf(msg.obj));
       		}
       	}else if (msg.what == -1)
       	{
       		pd.dismiss();
       		Toast.makeText(mContext, getString(R.string.DBDeleteNotAllowed), Toast.LENGTH_LONG).show();
       		com.jalrator.msecure.data.Constants.ThreadProcessExist = false;
       	}
     }
 };

 private void onStartLogin() {
	 // Called from the onStart override, so super.onStart() is still reached exactly once per
	 // start.
	 super.onStart();
     DBManager.StartFlurryAnalyticSession(this);

 }

 private void onStopLogin() {
	 super.onStop();
     DBManager.StopFlurryAnalyticSession(this);
 }
 
 private void onCreateLogin(Bundle savedInstanceState) {
	 com.jalrator.msecure.data.Constants.ApplicationPaused = false;
	 DBManager.DisableScreenCaptureAbility(this);
		if (Constants.DEBUG) {
    		Log.d("Kestrel","Login - onCreate");
		}
	  // Stored as a field so the handler, dialogs and the background thread can use this activity
	  // as a Context.
	  mContext = this;
	  // The language is changed before super.onCreate and setContentView, so the chosen layout is
	  // inflated with the new locale.
	  DBManager.ChangeLanguage(this,getBaseContext().getResources());	
	  super.onCreate(savedInstanceState);
			// The layout follows the current orientation; the stored mode may then lock the
			// orientation (2 landscape, 1 portrait, anything else left free).
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.setContentView(R.layout.loginpage_land);
			}else
			{
				this.setContentView(R.layout.loginpage);				
			}

	   passwordPromptBtn = (ImageView) findViewById(R.id.passwordPromptBtn);
	   AbcBtn = (Button) findViewById(R.id.AbcBtn);
	   NumBtn = (Button) findViewById(R.id.NumBtn);
	   passwordText = (EditText) findViewById(R.id.passwordText);
	   androidLayout = (LinearLayout) findViewById(R.id.androidLayout);
	   Hint_ll = (LinearLayout) findViewById(R.id.Hint_ll);
	   HintBtnTxt = (Button) findViewById(R.id.HintBtnTxt);
	   HintBtn = (ImageView) findViewById(R.id.HintBtn);
	   hintText = (TextView) findViewById(R.id.hintText);
	   TextView LoginBtnInfoStr = (TextView) findViewById(R.id.LoginBtnInfoStr);

	   // Only looked up by id; a layout may lack this view, so the listener is set only when it
	   // exists.
	   if (LoginBtnInfoStr != null)
	   {
	   	LoginBtnInfoStr.setOnClickListener(this);
	   }
	   
      passwordPromptBtn.setOnClickListener(this);
	   AbcBtn.setOnClickListener(this);		   
	   NumBtn.setOnClickListener(this);		   
	   Hint_ll.setOnClickListener(this);		   
	   
	   mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
	   
	   int mode=DBManager.getMode(this);
		if (DBManager.getMode(this)==2)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
		}else if (mode==1)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		}
	
		// Restores text carried over when the keypad buttons restart this screen with the same
		// intent.
		if (getIntent().getExtras()!=null && getIntent().hasExtra("enteredPwd"))
		{
			passwordText.setText(getIntent().getExtras().getString("enteredPwd"));
		}
	   
	   initUI();
		if (Constants.DEBUG) {
    		Log.d("Kestrel","LOGIN CREATED");
    	}

     // Stores 0 as the last-activity time on each creation of this screen.
     DBManager.setLastActivtyMilies(this,0L);	
		if (Constants.DEBUG) {
    		Log.d("Login","Set Flag to 0");
		}

		// -1 applies whichever keypad the stored flag names, so a restart after a keypad switch
		// shows the newly chosen one.
		PerformNumberTouch(-1);

		passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    		if (Constants.DEBUG) {
		    		Log.d("Kestrel","actionId = " + actionId);
	    		}
	           // Only the Next action tries a login, but true is returned for every action, so the
	           // default handling never runs.
	           if (actionId == EditorInfo.IME_ACTION_NEXT)  tryLogin();
	            return true;
	        }
	    });		
		InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(passwordText, 0);		
		passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener()
	  {
	    @Override
	    public void onFocusChange(View v, boolean hasFocus)
	    {
	      if(hasFocus)
	      {
	        // Keeps the soft keyboard open whenever the password field gains focus.
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);   
	      }
	    }     
	  });
		
		passwordText.requestFocus();

    if (getIntent().getExtras()!=null && getIntent().hasExtra(Constants.SyncEmailData)) {		 
    	data = (Uri) getIntent().getExtras().getParcelable(Constants.SyncEmailData);
			LoginbyEmailSync = true;
		}
	
    // An empty string in the extra is ignored, so CustomURL stays "" and the main screen is used.
    if (getIntent().getExtras()!=null && getIntent().hasExtra(Constants.CustomURLStr) && !getIntent().getExtras().getString(Constants.CustomURLStr).equals(""))
		{
    		CustomURL = getIntent().getExtras().getString(Constants.CustomURLStr);
		}

		if (Constants.DEBUG) {
    		Log.d("Kestrel","CustomURL = " + CustomURL);
		}

		if (Constants.DEBUG) {
    		Log.d("Kestrel","data = " + data);
		}

		if (Constants.DEBUG) {
    		Log.d("Kestrel","LoginbyEmailSync = " + LoginbyEmailSync);
		}
	}


@Override 
public boolean onKeyUp(int keyCode, KeyEvent event){
	// Simply passes through to the default handling.
	return super.onKeyUp(keyCode, event);
}

 private void onResumeLogin() {
     com.jalrator.msecure.data.Constants.ApplicationPaused = false;
      // The auto-sync thread is started on every resume, before the login check.
      DBManager.StartAutoSyncRecurringThread(com.jalrator.msecure.data.Constants.DropboxFileCheckingImmidiateSeconds);

     super.onResume();
     initUI();

     // A non-empty login marker means the user is already signed in, so this screen jumps straight
     // to the main screen and closes.
     if (!DBManager.IsLoggedIn.equals(""))
     {
     		DBManager.setdestructCounter(this,1);
    		Intent customIntent = new Intent(this, com.jalrator.msecure.Custom.class);
     		startActivity(customIntent);	
     		finish();
     }
	}

 private void onPauseLogin() {
     // Pending auto-sync work is fired immediately before the screen pauses.
     DBManager.ImmediateFireAutoSyncProcess(mContext);
	      
     super.onPause();
 }

 @Override
 public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
	 if (Constants.DEBUG) {
		 Log.d("Kestrel","event.getKeyCode() = " + event.getKeyCode());
		 	
	 }
		 
		 // The branches only write debug logs; every key, Back included, ends in the default
		 // handling below.
		 if (getIntent().getExtras()!=null && event.getKeyCode()==KeyEvent.KEYCODE_BACK)
		 {
			 if (Constants.DEBUG){ Log.d("Kestrel","Killing----------");}
			 					 
		 }
		 else
		 {
	   		 if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER)			
	   		 {
	   			if (Constants.DEBUG){ Log.d("Kestrel","******************88--");}
	   			
	   		 }
	   		 else
			 if (Constants.DEBUG){ Log.d("Kestrel","Not Killing----------");} 

		 }

	   
	   return super.onKeyDown(keyCode,event);
	}
 
	@Override
	public boolean onSearchRequested() {
	    // Don't launch search
	    return false;
	}
	
 private void onDestroyLogin() {
     super.onDestroy();
 }

	private void initUI() {		
		
	}

	
	public void onClick(View v) {
		
		
		// The prompt image and the optional info text both submit the password.
		if (v.getId() == R.id.passwordPromptBtn || v.getId()== R.id.LoginBtnInfoStr)
		{
			tryLogin();
		}else
		if (v.getId() == R.id.Hint_ll)
		{
			// Toggles the hint: showing it loads the stored hint text and switches the label and
			// icon to their hide forms, hiding reverses both.
			if (HintBtnTxt.getVisibility() !=View.VISIBLE)
			{
				HintBtnTxt.setVisibility(View.VISIBLE);
				HintBtnTxt.setText(DBManager.getHint(this));
				hintText.setText(R.string.hidehintStr);
				HintBtn.setImageResource(R.drawable.eye_blue_off);
			}
			else
			{
				HintBtnTxt.setVisibility(View.GONE);
				hintText.setText(R.string.showhintStr);
				HintBtn.setImageResource(R.drawable.eye_blue);
			}
		}else
		if (v.getId() == R.id.NumBtn)
		{
			// The keypad choice is saved first, then the screen restarts with the same intent plus
			// the current text, so the new instance picks up both.
			PerformNumberTouch(0);
			Intent intent = this.getIntent();
			intent.putExtra("enteredPwd", passwordText.getText().toString());
			this.finish();
			startActivity(intent);	
		}else
		if (v.getId() == R.id.AbcBtn)
		{
			PerformNumberTouch(1);

			Intent intent = this.getIntent();
			intent.putExtra("enteredPwd", passwordText.getText().toString());
			this.finish();
			startActivity(intent);	
		}
		
	}

	/**
	 * TagID 0 selects the number keypad, 1 the text keypad, and -1 reapplies the stored choice.
	 * Example: tapping NumBtn calls this with 0, which saves true; the restarted screen calls it
	 * with -1, reads true and shows the number keypad again.
	 */
	private void PerformNumberTouch(int TagID)
	{

		if (Constants.DEBUG) {
    		Log.d("Kestrel","TagID = " + TagID );
		}

		if (Constants.DEBUG) {
    		Log.d("Kestrel","getNumFlag = " + DBManager.getNumFlag(this));
		}
		
		// TagID -1 restores the keypad stored in the preferences
		if (TagID== 0 || ( DBManager.getNumFlag(this) && TagID == -1 ) )
		{
			if (Constants.DEBUG) {
	    		Log.d("Kestrel","Number KeyPad" );
			}
			
			// The raw input type is set from the 12-key keyboard constant, and the button colours
			// swap so NumBtn looks selected.
			passwordText.setRawInputType(Configuration.KEYBOARD_12KEY);
			NumBtn.setBackgroundColor(getResources().getColor(R.color.blue_theme_color));
			NumBtn.setTextColor(getResources().getColor(R.color.white));
			
			AbcBtn.setBackgroundColor(getResources().getColor(R.color.white));
			AbcBtn.setTextColor(getResources().getColor(R.color.blue_theme_color));
			
			DBManager.setNumFlag(this,true);
			passwordText.setTypeface(Typeface.SANS_SERIF);
			
		}
		else 
		{
			if (Constants.DEBUG) {
				
	    		Log.d("Kestrel","ABC KeyPad" );
			}
			
			AbcBtn.setBackgroundColor(getResources().getColor(R.color.blue_theme_color));
			AbcBtn.setTextColor(getResources().getColor(R.color.white));
			
			NumBtn.setBackgroundColor(getResources().getColor(R.color.white));
			NumBtn.setTextColor(getResources().getColor(R.color.blue_theme_color));
			
			// Resetting to 0 before setting the password text type clears the previous number
			// setting.
			passwordText.setInputType(0);
			passwordText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			DBManager.setNumFlag(this,false);
			passwordText.setTypeface(Typeface.SANS_SERIF);
			
		}
		
		// Moves the cursor to the end so restored text can be extended at once.
		passwordText.setSelection(passwordText.length());
		
	}
	
	/**
	 * Enter on key release tries a login; false is returned so the event still goes on to other
	 * handlers.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		if(event.getAction() == KeyEvent.ACTION_UP) {
			  if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					tryLogin();					
			  }
		}
		return false;
	}
	
	 /**
	  * The entered text is passed through GetEncryptedPassword and compared with the stored
	  * "hasauth" value; a null or empty result always counts as a failure.
	  */
	 final void tryLogin()
	 {

	   String savedPrthHasAuth = DBManager.GetConfigValue(mContext,"hasauth");
	   
	   String EnteredPrthHasAuth = DBManager.GetEncryptedPassword(this,passwordText.getText().toString());

	   if ( EnteredPrthHasAuth!= null && EnteredPrthHasAuth.length() > 0 && savedPrthHasAuth.equals(EnteredPrthHasAuth)) // Login successful
	   {
	   	
	   	if (Constants.DEBUG){	Log.d("Kestrel", "Custom.aliveCounter=" + com.jalrator.msecure.Custom.aliveCounter);}
	   	
         // A positive alive counter on the main screen takes this branch instead of starting a new
         // main screen; the target is either the restart activity name, if set, or the custom URL.
         if (com.jalrator.msecure.Custom.aliveCounter>0)
         {
        	// A successful login resets the failed-attempt counter to 1 and stores the entered
        	// password.
        	DBManager.setdestructCounter(this,1);
        	DBManager.SetAuthBlowFish(this,passwordText.getText().toString());

         	if (CustomURL.equals(""))
         	{
         		
         		// With no custom URL and no restart name, nothing new is started and this screen
         		// just closes.
         		if (!com.jalrator.msecure.data.Constants.RestartActivityName.equals(""))
         		{
                 	Intent intent = new Intent();
                 	intent.setClassName(mContext ,Constants.RestartActivityName);
             		startActivity(intent);
         		}
         	}else
         	{
         		DBManager.StartBrowserActivity(mContext,CustomURL,"","","","",false);   		
         	}
         }
         else
         {
         	// Hide keyboard
         	try
         	{
         		InputMethodManager inputManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
         		// getCurrentFocus() can return null; any exception here is ignored so the login
         		// still completes.
         		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
         	}catch(Exception err)
         	{}

        	DBManager.SetAuthBlowFish(this,passwordText.getText().toString());

        	DBManager.setdestructCounter(this,1);

        	if (Constants.DEBUG){Log.d("Kestrel", "CustomURL=" + CustomURL);}
        	
        	if (CustomURL.equals(""))
        	{
        		Intent customIntent = new Intent(this, com.jalrator.msecure.Custom.class);
        		if (LoginbyEmailSync)
        		{
        			customIntent.putExtra(Constants.SyncEmailData,data);
        		}
        		startActivity(customIntent); 
        		if (Constants.DEBUG) {
        				 Log.d("Kestrel", "Custom Activity Started...");
        		}
        	}
        	else
        	{
        		   DBManager.StartBrowserActivity(mContext,CustomURL,"","","","",false);

             if (Constants.DEBUG) {
      		 Log.d("Kestrel", "mBrowser Activity Started...");
             }
        	}
         }
         
         // Every successful path ends here, removing this screen from the back stack.
         this.finish();
       
	   }else // Login unsuccessful
	   {
		   
		   destructCounter = DBManager.getdestructCounter(this);
		   // Attempts left before the reset. Example: limit 5, counter 1 gives count 4; the
		   // counter then becomes 2, and the dialog fills [[COUNT]] with 4 and [[TIMEVALUE]] with
		   // 5.
		   int count = DBManager.getSelfDesValue(this)-destructCounter;

		   if (Constants.DEBUG) {
	    		Log.d("Kestrel","destructCounter = " + destructCounter + "------- count = " + count);
		   }
			 
		   int TimeValue = DBManager.getSelfDesValue(this);
			// A limit of 0 or less turns the feature off: only a plain invalid-password dialog is
			// shown and the counter is left alone.
			if (TimeValue<=0)
			{
				DialogMessage = getString(R.string.InvalidPasswordStr);
				showDialog(0);
			}else
			if (destructCounter < DBManager.getSelfDesValue(this))
			{
				DBManager.setdestructCounter(this,destructCounter+1);								

				
				DialogMessage = getString(R.string.InvalidPasswordWithAttempStr);
				DialogMessage = DialogMessage.replace("[[COUNT]]",java.lang.Integer.toString(count));
				DialogMessage = DialogMessage.replace("[[TIMEVALUE]]",java.lang.Integer.toString(TimeValue));
				showDialog(0);				
			}else
				if (destructCounter!=1 && destructCounter == DBManager.getSelfDesValue(this))
				{
					// Self-destruct: reset the database on a background thread
					pd = ProgressDialog.show(mContext,"",getString(R.string.ResetDBOnSelfDestructMsgStr), true , false);
	        		// mContext is this activity, so the new thread runs this class's run method.
	        		Thread thread = new Thread((Runnable) mContext);
	        		thread.start();
				}
	   }
	}

	
	 /**
	  * Builds dialog 0 around the current DialogMessage; other ids go to the default.
	  */
	 private Dialog onCreateDialogLogin(int id) {
		 if (Constants.DEBUG) {
    		Log.d("Kestrel","onCreateDialog = " + id);
		}			
		 
			switch (id)
			{
				case 0:
				return new AlertDialog.Builder(this) 			
					.setMessage(DialogMessage)
				.setNegativeButton(R.string.okBtnStr,  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		
						// Dismissing clears the field and removes the dialog, so the next failure
						// builds a new one with the new message.
						passwordText.setText("");
						passwordText.setTag("");
						removeDialog(0);
						
					}}).create();
				
				default:
					return super.onCreateDialog(id);
			}		 		 
	 }
	 
	 @Override
	 protected void onPrepareDialog(int id, Dialog dialog) {
		 if (Constants.DEBUG) {
    		Log.d("Kestrel","onPrepareDialog = " + id);
		}
			
		 switch(id) {
		 case 0:
			 // An empty message leaves the dialog untouched and does not call show().
			 if (!DialogMessage.equals(""))
			 {
				 String strMessage =DialogMessage;
				 AlertDialog alertDialog = (AlertDialog) dialog;
				alertDialog.setMessage(strMessage);
				alertDialog.show();
			 }
			return;
		 
		 default:
			return;
		 }
	 }


	/**
	 * Runs on the background thread started by tryLogin. It deletes "MSDB.db"; on success it
	 * rebuilds empty tables and resets the password, keys, cache and preference flags, otherwise
	 * it reports -1.
	 */
	public void run() {
		com.jalrator.msecure.data.Constants.ThreadProcessExist = true;
		if (Constants.DEBUG) {
       		Log.d("Login","run");
       	}
		// Stays 0 unless the delete fails, so the handler receives 0 only after the full reset.
		int message = 0;
		
		if (DBManager.DeleteDBFile(mContext,"MSDB.db"))
		{
			
			DBManager.resetTableData(this);
			DBManager.createDB(mContext);
			DBManager.createDefaultTables(mContext);

			DBManager.ClearAuthStr(this);			
			DBManager.setAppPassword(this,"");
			DBManager.setPasswordSet(this,false);
			DBManager.setDbUpdatedFlag(this,1L);
			DBManager.setGmailInfo(this,"","");
			DBManager.SetLastSendGmailAccount(this,"");
			
			DBManager.setKeys(this,"","");
				MainCache.DeleteCache(getFilesDir(),this);

			// The attempt counter goes back to 1 so the next password entry starts a new count.
			DBManager.setdestructCounter(this,1);
        	DBManager.ChangeSyncConfig(this,"");
        	DBManager.SetMainViewVisitedCount(this,0);
        	DBManager.setShowSurveyDialogState(this,true);
        	
        	DBManager.setBooleanFlag(mContext,"AutoSyncFlag",false);
        	DBManager.setBooleanFlag(mContext,"ShowAutoSyncModelDialog",false);
        	DBManager.setBooleanFlag(mContext,"AutoSyncProcessRunningFlag",false);
        	DBManager.setBooleanFlag(mContext,"DropboxFileModifiedFlag",false);
        	DBManager.setBooleanFlag(mContext,"DropboxFileCheckingFlag",false);
        	DBManager.setBooleanFlag(mContext,"UserChangeOnRecordSetFlag",false);
          DBManager.setBooleanFlag(mContext,"AutoBackupWarningFlag",false);
          DBManager.setBooleanFlag(mContext,Constants.UseLocalPassword,false);
          
          DBManager.SetLongSharedPrefValue(mContext,"IconStyle",1L);
          DBManager.SetStringSharedPrefValue(mContext,"AutoSyncErrorMsg","");
          DBManager.SetStringSharedPrefValue(mContext,"AutoSyncSuccessMsg","");
        	
          DBManager.setUrlLaunchOptionValue(mContext,0);
          DBManager.setTwoPanelLayoutFlag(this,-1);
          DBManager.SetStringSharedPrefValue(this,"DefaultSearchEngine", "mseven");
		}else
		{
			message = -1;
		}
		// Posts the result to the UI thread, where the handler closes the progress dialog.
		handler.sendEmptyMessage(message);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that Kiwi does not handle go to the default handling.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		// The Login-specific setup runs first, including super.onCreate, and Kiwi is told
		// afterwards.
		onCreateLogin(bundle);
		Kiwi.onCreate(this, false);
	}

	@Override
	public Dialog onCreateDialog(int i) {
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		// Kiwi gets the first chance at each id; only when it returns null does dialog 0 come from
		// this class.
		return dialog != null ? dialog : onCreateDialogLogin(i);
	}

	@Override
	public Dialog onCreateDialog(int i, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		// The default two-argument method of Activity calls the one-argument override above, so
		// dialog 0 still reaches onCreateDialogLogin.
		return dialog != null ? dialog : super.onCreateDialog(i, bundle);
	}

	@Override
	public void onDestroy() {
		// Each of these lifecycle overrides runs the Login-specific method, which also calls the
		// matching super method, before notifying Kiwi.
		onDestroyLogin();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		onPauseLogin();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeLogin();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		onStartLogin();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		onStopLogin();
		Kiwi.onStop(this);
	}

}
