/*
 * Static helpers used across the app's screens: they launch the in-app browser with login details,
 * apply slide transitions to activities and fragments, and check the device for telephony, tablet
 * status and screen size. Others keep auto-sync flags in shared preferences and show the About
 * dialog and a password generator dialog. The generator dialog loads its toggle and length
 * settings from the preferences file named by DBNAME. It regenerates a password through
 * GeneratePassword on every toggle tap or slider release and scores it with PasswordMeter. On save
 * it writes the settings back and pushes the password into a WebView, an EditItem or an
 * EditRecordFragment. GeneratePassword spreads the length over the chosen character classes, then
 * draws characters with the shared SecureRandom until every class quota is spent.
 */
package com.jalrator.msecure.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.jalrator.msecure.EditItem;
import com.jalrator.msecure.R;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.fragments.EditRecordFragment;
import com.jalrator.msecure.mBrowserTabs;
import com.jalrator.msecure.util.PasswordMeter;
import com.jalrator.msecure.util.Util;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

public class DBManager {	
	
    /**
     * Name of the SharedPreferences file holding the generator settings, opened with mode 0
     * (private) in the dialog below.
     */
    private static String DBNAME = "MSDB.db";
    // Used for password generation, so it must be cryptographically strong
    private static Random rand = new SecureRandom();
    
    /**
     * Function will Launch BrowserActivity, if Internet is available
     * @param mContext - Activity context
     * @param URL - URL
     * @param Username - username
     * @param Password - Password
     * @param Tid - Table id
     * @param RowID - Row id
     * @param ShoAnimation - Show Animation
     */
	public static void StartBrowserActivity(Context mContext, String URL, String Username, String Password, String Tid, String RowID, boolean ShoAnimation){
		// A true result from ShowNoConnectionDialog stops the launch before any intent is built,
		// leaving the current activity open.
		if(ShowNoConnectionDialog(mContext, R.string.InternetNotAvailableError)){
			return;
		}
		final Intent _mBrowser = new Intent(mContext, mBrowserTabs.class);
		// The URL passes through FormatURL first; credentials and table/row ids travel as plain
		// string extras, and these key names are the contract with the receiving activity.
		_mBrowser.putExtra("url", FormatURL(URL) );
		_mBrowser.putExtra("uname", Username);
		_mBrowser.putExtra("password", Password);
		_mBrowser.putExtra("table_name", Tid);
		_mBrowser.putExtra("row_id", RowID);
		// CLEAR_TOP with SINGLE_TOP reuses an existing browser instance on the back stack and
		// clears what sits above it, instead of stacking a new copy; the caller is then finished,
		// so mContext must be an Activity or the cast throws ClassCastException.
		_mBrowser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(_mBrowser);
		((Activity) mContext).finish();
	}
	
	/**
	 *  Add translation animation
	 * @param mContext
	 * @param SlideFromRight - true : for slide in right, false : for Slide from left
	 */
	public static void AddTransitionAnimation(final Context mContext, final boolean SlideFromRight) {
		// mContext must be an Activity, and the override applies to the transition just started or
		// finished, so this belongs right after startActivity or finish.
		if(SlideFromRight){
			((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else{
			((Activity) mContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}
	
	/**
	 *  Add Translation animation to fragment
	 * @param frgmentObject
	 * @param SlideFromRight - true for slide from right, false for slide from left
	 */
	 public static void AddTransitionAnimationToFragment(final FragmentTransaction frgmentObject, final boolean SlideFromRight) {
		// Enter/exit pairs mirror the activity version so fragment and activity slides match; they
		// apply to operations added to the transaction after this call.
		if( SlideFromRight ){
			frgmentObject.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}else{
			frgmentObject.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	 }
	 
	/**
	* Check if call is supported by device or not.
	* @return true if supported otherwise false
	*/
	public static boolean isCallingSupported(final Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (Constants.DEBUG)
			Log.d("AppDebug", "Phone Type =" + tm.getPhoneType());
		// Any phone type other than NONE (GSM, CDMA, SIP) counts as able to place calls.
		return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }    
	
	/**
	 * This method check if Tablet device or not
	 * @param activityContext
	 * @return - true : If its tablet device, false - Otherwise 
	 */
	public static boolean isTabletDevice(Context activityContext) {
		
		// Check using xlarge flag
		boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		if(Constants.DEBUG) Log.d("AppDebug", "xlarge = " + xlarge);
		
		// Only xlarge screens get the density check: default (160), TV (213), high (240) and
		// extra-high (320) dpi count as tablet, while any other density, e.g. low 120 or 480,
		// falls through to the Kindle Fire check.
		if (xlarge) {
			DisplayMetrics metrics = new DisplayMetrics();
			// Requires an Activity to reach the window manager; another Context type throws
			// ClassCastException here.
			Activity activity = (Activity) activityContext;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			if(Constants.DEBUG) Log.d("AppDebug", "metrics.densityDpi = " + metrics.densityDpi);
			switch(metrics.densityDpi){
				case DisplayMetrics.DENSITY_DEFAULT:
				case DisplayMetrics.DENSITY_HIGH:
				case DisplayMetrics.DENSITY_TV:
				case DisplayMetrics.DENSITY_XHIGH:
					return true;
			}
		}
		// Non-xlarge screens, and xlarge ones with an unlisted density, are tablets only if
		// IsKindleFire says so.
		return IsKindleFire(activityContext);
	}
		
	/**
	 * This method wil give the screen size in inches
	 * @param activityContext
	 * @return
	 */
	public static double GetScreenSizeinInches(Context activityContext){
		// Stays 0 if anything below throws, e.g. when activityContext is not an Activity, so
		// callers get 0 rather than an exception.
		double SmallestDimension = 0;
		try
		{
		    DisplayMetrics dm = new DisplayMetrics();
	        Activity activity = (Activity) activityContext;
	        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		    // Inches are pixels divided by dots per inch on each axis, a float division since xdpi
		    // and ydpi are floats; e.g. 1280 px / 213 ydpi ≈ 6.0 in and 800 px / 213 xdpi ≈ 3.76
		    // in, so 3.76 is returned.
		    double heightInInches= dm.heightPixels/ dm.ydpi;
		    double widthInInches= dm.widthPixels/ dm.xdpi;
		    if(widthInInches < heightInInches){
		    	SmallestDimension = widthInInches;
		    }else{
		    	SmallestDimension = heightInInches;
		    }
		}catch(Exception e){
		}
		if(Constants.DEBUG) Log.d("AppDebug", "SmallestDimension =" + SmallestDimension);
		return SmallestDimension;
	}
	
	/**
	 * Check if Auto Sync Background Process is running or not.
	 * @param mContext
	 * @return true : If Process is still running. Otherwise, false
	 */
	public static boolean CheckBackgroundProcessRunning(Context mContext){
		// Reads the auto-sync running flag from shared preferences, giving false when it was never
		// written.
		return GetBooleanFlag(mContext, "AutoSyncProcessRunningFlag", false);
	}
	
	/***************************************************************
	 *  Update Record Set Flag -  Progress Dialog Setting
	 * @param mContext
	 *****************************************************************/
	public static void UpdateRecordSetFlagWithTimer(Context mContext){
		if(Constants.DEBUG) Log.d("AppDebug", "UpdateRecordSetFlagWithTimer");
		// Three writes follow: the change flag, the current time in epoch milliseconds under
		// AutoSyncInterruptedTime, and an empty AutoSyncErrorMsg that clears any earlier message.
		setBooleanFlag(mContext, "UserChangeOnRecordSetFlag", true);
		
		SetLongSharedPrefValue(mContext, "AutoSyncInterruptedTime", Calendar.getInstance().getTimeInMillis());
		SetStringSharedPrefValue(mContext, "AutoSyncErrorMsg", "" );
	}
	
	/***************************************************************
	 * DrawGeneratePasswordDialog
	 * @param mContext
	 * @param mWebView
	 * @param ObjEditRecordFragment
	 * @param ObjEditItem
	 * @param values
	 * @param EditTextIndex
	 * @param ShowSaveBtn
	 * @param EnableSaveBtn
	 *****************************************************************/
	public static void DrawGeneratePasswordDialog(final Context mContext, final Object mWebView, final EditRecordFragment ObjEditRecordFragment, 
			final EditItem ObjEditItem,final String []  values, final Object EditTextIndex, final boolean ShowSaveBtn, final boolean EnableSaveBtn) {
	    // The layout is inflated and the dialog created before any listener is wired, so every
	    // listener below can capture ADialog and dismiss it.
	    LayoutInflater factory = LayoutInflater.from(mContext);                 
	    final View GetPGView = factory.inflate(R.layout.passgen, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		DBManager.GetDialogTitleView(mContext, builder, R.string.passgenPasswordText);
		final AlertDialog ADialog = builder.create();
		
	    final TextView charactersLabel = (TextView)GetPGView.findViewById(R.id.passgenCharacters);
	    final TextView specialLabel = (TextView)GetPGView.findViewById(R.id.passgenSpecial);
	    final TextView numberLabel = (TextView)GetPGView.findViewById(R.id.passgenNumber);
	    final TextView upperCaseLabel = (TextView)GetPGView.findViewById(R.id.passgenUpperCase);
	    final TextView lowerCaseLabel = (TextView)GetPGView.findViewById(R.id.passgenLowerCase);
	    final ToggleButton lowerCaseTBut = (ToggleButton)GetPGView.findViewById(R.id.passgenLowerCaseBut);
	    final ToggleButton upperCaseTBut = (ToggleButton)GetPGView.findViewById(R.id.passgenUpperCaseBut);
	    final ToggleButton numberTBut = (ToggleButton)GetPGView.findViewById(R.id.passgenNumberBut);
	    final ToggleButton specialTBut = (ToggleButton)GetPGView.findViewById(R.id.passgenSpecialBut);
	    final ToggleButton BlacklistBut = (ToggleButton)GetPGView.findViewById(R.id.passgenBlacklistBut);
	    final TextView charactersTextView = (TextView)GetPGView.findViewById(R.id.passgenCharactersTextView);
	    final SeekBar charactersSeekBar = (SeekBar)GetPGView.findViewById(R.id.passgenCharactersSeekBar);
	    final Button passwordBtn = (Button)GetPGView.findViewById(R.id.passgenPasswordBtn);
	    final Button saveBtn = (Button)GetPGView.findViewById(R.id.passgenSaveBtn);
	    final Button cancelBtn = (Button)GetPGView.findViewById(R.id.passgenCancelBtn);
	    final Button clipboardBut = (Button)GetPGView.findViewById(R.id.passgenClipboardBut);

	    final ProgressBar StrengthProgressBar = (ProgressBar) GetPGView.findViewById(R.id.StrengthProgressBar);
	    final TextView StrengthMeterlbl = (TextView) GetPGView.findViewById(R.id.StrengthMeterlbl);
	    

	    // Toggle state comes from the preferences; on first run lower, upper, numbers and specials
	    // start on and the blacklist toggle starts off.
	    final SharedPreferences settings = mContext.getSharedPreferences(DBNAME, 0);
	    lowerCaseTBut.setChecked(settings.getBoolean("lowerCaseFlag", true));
	    upperCaseTBut.setChecked(settings.getBoolean("upperCaseFlag", true));
	    numberTBut.setChecked(settings.getBoolean("numberFlag", true));
	    specialTBut.setChecked(settings.getBoolean("specialFlag", true));
	    BlacklistBut.setChecked(settings.getBoolean("blacklistFlag", false));
	    
	    // The seek bar is offset by 4: progress p means p+4 characters, so the stored default 10
	    // sets progress 6, and every read or save of the length adds the same 4 back.
	    charactersTextView.setText(String.valueOf(settings.getInt("Characters", 10)));
	    charactersSeekBar.setProgress(settings.getInt("Characters", 10) - 4);
	    
	    
	    // One listener serves every toggle, the password button and the slider release, so any
	    // change regenerates a fresh password from the current controls.
	    final View.OnClickListener toggleButListener = new View.OnClickListener() {
			public void onClick(View v) {
				final Random rand = new Random();
				
				// With no class selected there is nothing to draw from, so GeneratePassword is not
				// called; the button shows the no-password text and the meter drops to 0.
				if(!lowerCaseTBut.isChecked() && !upperCaseTBut.isChecked() && !numberTBut.isChecked() && !specialTBut.isChecked()){
					passwordBtn.setText(R.string.passgenNoPasswordText);
					StrengthProgressBar.setProgress(0);
					StrengthMeterlbl.setText(mContext.getString(R.string.VeryWeak) + " (0%)");
				}else{
					int length = charactersSeekBar.getProgress()+4;
					String _password = GeneratePassword(length, lowerCaseTBut.isChecked(), upperCaseTBut.isChecked(), numberTBut.isChecked(), specialTBut.isChecked(), BlacklistBut.isChecked());
					passwordBtn.setText(_password);
					// Its results are read back from PasswordMeter's static fields
					// (complexityBgColor, nScore, complexity) in the lines below, so this call
					// must come first.
					PasswordMeter.checkPasswordMeter(mContext, _password);
					// Set the ProgressBar as per Password Strength
					// Here is the code for setting color of progress bar -
					RoundRectShape pgRoundRectShape = new RoundRectShape(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null);
					ShapeDrawable pgDrawable = new ShapeDrawable(pgRoundRectShape);
					pgDrawable.getPaint().setColor(Color.parseColor(PasswordMeter.complexityBgColor));
					ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
					// The old drawable's bounds are copied onto the new one, since a newly created
					// drawable has empty bounds and would not draw until the next layout pass.
					Rect bounds = StrengthProgressBar.getProgressDrawable().getBounds();
					StrengthProgressBar.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.drawable.progress_horizontal));
					StrengthProgressBar.setProgressDrawable(progress);
					StrengthProgressBar.getProgressDrawable().setBounds(bounds);
					// Setting 0 first makes the next call a real change even when the score equals
					// the previous one, so the new drawable receives its level.
					StrengthProgressBar.setProgress(0);
					StrengthProgressBar.setProgress(PasswordMeter.nScore);
					// Set Text for Description and Score
					StrengthMeterlbl.setText(PasswordMeter.complexity + " (" + String.valueOf(PasswordMeter.nScore) + "%)");
					
				}
			}
		};
		
	    lowerCaseTBut.setOnClickListener(toggleButListener);
	    upperCaseTBut.setOnClickListener(toggleButListener);
	    numberTBut.setOnClickListener(toggleButListener);
	    specialTBut.setOnClickListener(toggleButListener);
	    BlacklistBut.setOnClickListener(toggleButListener);
	    passwordBtn.setOnClickListener(toggleButListener);
		    
		// SEEK BAR LISTENER 
	    charactersSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			// Only the length label follows the drag; regeneration waits for onStopTrackingTouch
			// so no password is made for each intermediate length.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) { 
				charactersTextView.setText(String.valueOf(progress+4));
				seekBar.setSecondaryProgress(progress);
			}         
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				 // Passing null works because the shared listener never reads its view argument.
				 toggleButListener.onClick(null);		//Trigger to change the password based on the new char value
			}
	    });

		
		final View.OnClickListener saveButListener = new View.OnClickListener() {
			public void onClick(View v) {
				// While the button still shows the title text no password exists yet, so saving is
				// refused with a toast.
				if (passwordBtn.getText().toString().equals(mContext.getString(R.string.passgenPasswordText))) {
					Toast.makeText(mContext, R.string.mustPressGenerateStr, Toast.LENGTH_LONG).show();
				} else {
					// Save preferences
					final SharedPreferences settings = mContext.getSharedPreferences(DBNAME, 0);
					SharedPreferences.Editor editPrefs = settings.edit();
					editPrefs.putBoolean("lowerCaseFlag", lowerCaseTBut.isChecked());
					editPrefs.putBoolean("upperCaseFlag", upperCaseTBut.isChecked());
					editPrefs.putBoolean("numberFlag", numberTBut.isChecked());
					editPrefs.putBoolean("specialFlag", specialTBut.isChecked());
					editPrefs.putBoolean("blacklistFlag", BlacklistBut.isChecked());
					// Save stores the length with the +4 offset restored and, unlike Cancel, also
					// stores the blacklist flag.
					editPrefs.putInt("Characters", charactersSeekBar.getProgress()+4);
					//Save Editor
					editPrefs.commit();
					
					/************ Trigger Event for WebBrowser *************/
					if(mWebView != null)((WebView) mWebView).loadUrl("javascript: {if (document.activeElement){document.activeElement.value = '" + EscapSingleQuote(passwordBtn.getText().toString()) + "';}}");
					
					/************ Trigger Event for EditItem Activity *************/
					if(ObjEditItem != null){
						if(Constants.DEBUG) Log.d("AppDebug", "Generated password applied");
						// EditTextIndex must hold an Integer index into values; the generated text
						// replaces that slot before populateViews is called on the target.
						values[(Integer) EditTextIndex] = passwordBtn.getText().toString();
						ObjEditItem.populateViews();
					}
					
					/************ Trigger Event for EditRecordFragment *************/
					if(ObjEditRecordFragment != null){
						if(Constants.DEBUG) Log.d("AppDebug", "Generated password applied");
						values[(Integer) EditTextIndex] = passwordBtn.getText().toString();
						ObjEditRecordFragment.populateViews();
					}
					ADialog.dismiss();
				}
			}
		};
		saveBtn.setOnClickListener(saveButListener);
		// GONE removes the button from the layout entirely, while disabling keeps it visible but
		// inert; both flags act independently.
		if(!ShowSaveBtn){
			saveBtn.setVisibility(View.GONE);
		}
		if(!EnableSaveBtn){
			saveBtn.setEnabled(false);
		}

		//Copy to Clipboard
		final View.OnClickListener clipboardButListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Copies whatever the button shows, which after an all-off toggle state is the
				// no-password text.
				CopyClipboardText(mContext, passwordBtn.getText().toString());
				Toast t = Toast.makeText(mContext, R.string.passgenClipboardText, Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				ADialog.dismiss();
			}
		};
		clipboardBut.setOnClickListener(clipboardButListener);

	    //Cancel Btn
		final View.OnClickListener cancelButListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Save Preferences
				final SharedPreferences settings = mContext.getSharedPreferences(DBNAME, 0);
				SharedPreferences.Editor editPrefs = settings.edit();
				editPrefs.putBoolean("lowerCaseFlag", lowerCaseTBut.isChecked());
				editPrefs.putBoolean("upperCaseFlag", upperCaseTBut.isChecked());
				editPrefs.putBoolean("numberFlag", numberTBut.isChecked());
				editPrefs.putBoolean("specialFlag", specialTBut.isChecked());
				editPrefs.putInt("Characters", charactersSeekBar.getProgress()+4);
				//Save Editor
				editPrefs.commit();
				ADialog.dismiss();
			}
		};
		cancelBtn.setOnClickListener(cancelButListener);
		
		// Zero spacing lets the custom view fill the dialog's content area.
		ADialog.setView(GetPGView, 0, 0, 0, 0);
		ADialog.show();
		
		// Fires the shared listener once after showing, so the dialog opens with a generated
		// password and a filled meter.
		passwordBtn.performClick();
		
	}

	/***************************************************************
	 * About mSecure Dialog
	 * @param mContext
	 *****************************************************************/
	public static void AboutmSecureDialog(final Context mContext) {
		final View AboutView = LayoutInflater.from(mContext).inflate(R.layout.about, null);
		final TextView versionName = (TextView) AboutView.findViewById(R.id.versionName);
		final TextView InternalSDId = (TextView) AboutView.findViewById(R.id.InternalSDId);
		final TextView ExternalSDId = (TextView) AboutView.findViewById(R.id.ExternalSDId);
		final TextView LocationOfYourId = (TextView) AboutView.findViewById(R.id.LocationOfYourId);
		
		// The label joins the localized version prefix with Constants.AppVersion.
		final String _VersionName = mContext.getString(R.string.about_version_str) + " " + Constants.AppVersion ;
		versionName.setText(_VersionName);
		
		/********************** Check SD Card Files, Paths and Log files *****************************/
		if(Constants.ALLOW_SD_CODE){
			if(!"/sdcard/mSecure/".equals("")) InternalSDId.setText("/sdcard/mSecure/");
			if(!Constants.MSECURE_External_SD_DIR.equals("") && Util.verifyMSecureDirOnExternalSDCard()) ExternalSDId.setText(Constants.MSECURE_External_SD_DIR);
		}else{
			LocationOfYourId.setVisibility(View.GONE);
			InternalSDId.setVisibility(View.GONE);
			ExternalSDId.setVisibility(View.GONE);
		}
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The empty handler is enough, since AlertDialog buttons dismiss the dialog by default.
		builder.setNegativeButton(R.string.about_close_btn_str, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {
			}
		});
		final AlertDialog alert = builder.create();
		
		alert.setView(AboutView, 0, 0, 0, 0);
		alert.show();

	    // Called after show() so the sizing applies to the shown window; FILL_PARENT stretches it
	    // to the screen in both directions.
	    alert.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}


	/**
	 * Generate password
	 * @param length - password length
	 * @param lowerCaseChecked
	 * @param upperCaseChecked
	 * @param numberChecked
	 * @param specialChecked
	 * @param BlacklistButChecked - blacklist checked flag
	 * @return
	 */
	public static String GeneratePassword(int length, boolean lowerCaseChecked, boolean upperCaseChecked, boolean numberChecked, boolean specialChecked, boolean BlacklistButChecked) {
		StringBuffer password = new StringBuffer();
		// counts holds how many characters each class still owes: 0 lower, 1 upper, 2 digits, 3
		// specials.
		int[] counts = new int[4];

		// First determine how many of each type of letter we will use
		// This method ensures all types of letters will be selected
		int cntTotal = 0;
		// Deals one slot to each enabled class in turn until length is reached; e.g. length 10
		// with all four on fills 4, then 8, then lower and upper take slots 9 and 10, giving
		// counts {3,3,2,2}. Every enabled class gets a slot only when length is at least the
		// number of enabled classes, and with no class enabled cntTotal never grows, so callers
		// must enable at least one, as the dialog's all-off branch does.
		while (cntTotal < length) {
			if (lowerCaseChecked) {
				if (cntTotal < length)
					counts[0]++;
				cntTotal++;
			}
			if (upperCaseChecked) {
				if (cntTotal < length)
					counts[1]++;
				cntTotal++;
			}
			if (numberChecked) {
				if (cntTotal < length)
					counts[2]++;
				cntTotal++;
			}
			if (specialChecked) {
				if (cntTotal < length)
					counts[3]++;
				cntTotal++;
			}
		}

		// Since the length isn't necessarily divisible by all the options passed in, then we make letters
		// and use the count array as a "taken" method. So if count[0] is 0 then all of the lower case letters
		// have been used up and we can't use that option again
		for (int i = 0; i < length; i++) {
			// Picks a class at random and retries until it hits one with slots left, so the class
			// order is random while the final mix matches counts exactly.
			while (true) {
				int use = random(rand, 4);
				if (use == 4)
					continue;
				if (counts[use] == 0)
					continue;
				char nextChar = (char) -1;
				switch (use) {
				case 0:
					nextChar = randomBetween(rand, 'a', 'z', BlacklistButChecked);
					break;
				case 1:
					nextChar = randomBetween(rand, 'A', 'Z', BlacklistButChecked);
					break;
				case 2:
					nextChar = randomBetween(rand, '0', '9', BlacklistButChecked);
					break;
				case 3:
					nextChar = randomSpecial(rand);
					break;
				}
				password.append(nextChar);
				// Decrementing after each append keeps the counts summing to the characters still
				// owed, so every pass of the outer loop finds a class with slots left.
				counts[use]--;
				break;
			}
		}
		return password.toString();
	}

	/**
	 * nextInt(n) yields a uniform value from 0 to n-1; n must be positive.
	 */
	private static int random(Random rand, int n) {
		return rand.nextInt(n);
	}

	/**
	 *  randomBetween
	 * @param rand
	 * @param startChar - start Character
	 * @param endChar - End Character
	 * @param AllowblackList
	 * @return - return generated character
	 */
	private static char randomBetween(Random rand, char startChar, char endChar, boolean AllowblackList) {
		// n is the inclusive span, e.g. 'a'..'z' gives 26 and '0'..'9' gives 10, so the draw
		// covers startChar through endChar.
		int n = ((int) endChar - (int) startChar + 1);
		char nextChar = (char) ((char) random(rand, n) + startChar);
		String nextCharStr = Character.toString(nextChar);
		
		// The caller passes the blacklist toggle, so look-alikes are excluded only while that
		// toggle is unchecked; a rejected draw recurses on the same range, and for digits two of
		// ten values ('0', '1') are rejected, so about one draw in five repeats.
		if(!AllowblackList){
			// Characters that are skipped and drawn again: I, l, 1, O, 0
			String[] BlackListCharacters = { "I", "l", "1", "O", "0" };
			for (int i = 0; i < BlackListCharacters.length; i++) {
				if (BlackListCharacters[i].equals(nextCharStr)) {
					nextChar = randomBetween(rand, startChar, endChar, AllowblackList);
					break;
				}
			}
		}

		return nextChar;
	}

	/**
	 * randomSpecial
	 * @param rand
	 * @return
	 */
	private static char randomSpecial(Random rand) {
		// Special characters to pick from
		char[] specArray = { '-', '/', ':', ';', '(', ')', '$', '&', '@', '?', '!', '[', ']', '%', '#', '*', '+', '=', '<', '>' };
		// Uniform pick among the 20 listed symbols.
		return specArray[random(rand, specArray.length)];
	}

	/**
	 * GetSearchEngineURL
	 * @param context
	 * @return
	 */
	public static String GetSearchEngineURL(final Context context) {
		// The stored engine key defaults to mseven; google, bing and yahoo map to their search
		// sites, mseven maps to the vendor search page, and any other stored value yields an empty
		// string.
		final String DefaultSearchStr = GetStringSharedPrefValue(context, "DefaultSearchEngine", "mseven");
		return DefaultSearchStr.equals("google") ? "http://www.google.com" : DefaultSearchStr.equals("bing") ? "http://www.bing.com/"
				: DefaultSearchStr.equals("yahoo") ? "http://search.yahoo.com/" : DefaultSearchStr.equals("mseven") ? "http://search.vendor.example/android/" : "";
	}
	
	/***************************************************************
	 * Check Type is Web Login of Not
	 * @param context
	 * @param TableID - TAble ID
	 ****************************************************************/
	public static boolean CheckTypeIsWebLogin(Context context, String TableID) {
		// GetFieldTypeInfo supplies the table's field type codes; only whether a code is present
		// matters, not its order or how often it appears.
		Integer[] type = GetFieldTypeInfo(context, TableID);
		// It is a Web Login only if URL (2), username (7) and password (8) fields all exist
		boolean UrlExist=false, UserNameExist=false, PasswordExist=false;

		for (int i = 0; i < type.length; i++) {
			if (type[i].intValue() == 2) {
				UrlExist = true;
			}
			if (type[i].intValue() == 7) {
				UserNameExist = true;
			}
			if (type[i].intValue() == 8) {
				PasswordExist = true;
			}
		}
		// All three codes must appear; e.g. codes {2,7} have no password field and give false.
		if(UrlExist && UserNameExist && PasswordExist) return true;
		else return false;
	}
}
