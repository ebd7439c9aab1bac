/*
 * Sets the master password after the welcome pages, or changes it from Settings ("from_setting"):
 * checks the current password, re-encrypts all data with the new one and stores its hint.
 */
package com.jalrator.msecure;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.SHA256;

public class PasswordValidation extends SherlockActivity implements View.OnClickListener, Runnable {
	private Context mContext;
	private boolean FromSetting;
	private EditText CurrentPasswordText, NewPasswordText, ConfirmPasswordText, HintText;
	private String NewPassword, NewHint;
	private ProgressDialog pd;

	/**
	 * Runs on the main thread after run() has finished its work. It clears the busy flag set in
	 * onClick, closes the progress dialog and leaves the screen, so it may only be sent after pd
	 * was shown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Constants.ThreadProcessExist = false;
			pd.dismiss();
			Toast.makeText(mContext, R.string.passwordSavedStr, Toast.LENGTH_SHORT).show();
			LeaveScreen();
		}
	};

	/**
	 * These helpers hold the screen's own lifecycle work; the public overrides call them and then
	 * forward the same event to Kiwi.
	 */
	private void onStartPasswordValidation() {
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}

	private void onStopPasswordValidation() {
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}

	private void onCreatePasswordValidation(Bundle savedInstanceState) {
		Constants.ApplicationPaused = false;
		DBManager.DisableScreenCaptureAbility(this);
		DBManager.ChangeLanguage(this, getBaseContext().getResources());
		mContext = this;
		// When AutoLockSystem reports true, DBManager.ClearAuthStr runs before the theme is chosen
		// or any view is built.
		if (Constants.AutoLockSystem(this, true))
			DBManager.ClearAuthStr(this);

		// setTheme only takes effect before super.onCreate and setContentView. A value outside 0
		// to 3 leaves the theme declared for the activity.
		int theme = DBManager.getTheme(this);
		if (theme == 0)
			setTheme(R.style.Theme_Black);
		else if (theme == 1)
			setTheme(R.style.Theme_Light);
		else if (theme == 2)
			setTheme(R.style.Theme_Gray);
		else if (theme == 3)
			setTheme(R.style.Theme_Blue);
		super.onCreate(savedInstanceState);

		// Mode 2 locks the screen to landscape and mode 1 to portrait; any other value leaves
		// orientation to the system.
		int mode = DBManager.getMode(this);
		if (mode == 2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (mode == 1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// A non-empty "hasauth" value means a master password exists. With one set and nobody
		// logged in, the user is sent to Login and this activity ends before any field below is
		// initialised.
		boolean HasPassword = !DBManager.GetConfigValue(this, "hasauth").equals("");
		if (HasPassword && DBManager.IsLoggedIn.equals("")) {
			Intent login = new Intent(this, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
			finish();
			return;
		}
		FromSetting = getIntent().getBooleanExtra("from_setting", false);
		getSupportActionBar().setTitle(R.string.changePasswordStr);
		setContentView(R.layout.passwordvalidation);
		CurrentPasswordText = (EditText) findViewById(R.id.CurrentPasswordText);
		NewPasswordText = (EditText) findViewById(R.id.NewPasswordText);
		ConfirmPasswordText = (EditText) findViewById(R.id.ConfirmPasswordText);
		HintText = (EditText) findViewById(R.id.HintText);
		// Without a password there is nothing to verify. onClick checks this field's visibility to
		// decide whether the current password must match.
		if (!HasPassword)
			CurrentPasswordText.setVisibility(View.GONE);
		HintText.setText(DBManager.getHint(this));
		findViewById(R.id.SavePasswordBtn).setOnClickListener(this);
		findViewById(R.id.CancelPasswordBtn).setOnClickListener(this);
	}

	/** First-run set-up goes on to the main screen; a change from Settings returns there. */
	private void LeaveScreen() {
		if (!FromSetting)
			startActivity(new Intent(this, Custom.class));
		finish();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.CancelPasswordBtn) {
			LeaveScreen();
			return;
		}
		NewPassword = NewPasswordText.getText().toString();
		NewHint = HintText.getText().toString();
		// Checks run in this order: the encrypted current password must equal "hasauth", the new
		// one must be non-empty and no longer than MAX_PASSWORD_LENGTH, and the confirmation must
		// match. The first failure shows a toast and nothing is changed.
		if (CurrentPasswordText.getVisibility() == View.VISIBLE
				&& !DBManager.GetEncryptedPassword(this, CurrentPasswordText.getText().toString()).equals(DBManager.GetConfigValue(this, "hasauth")))
			Toast.makeText(this, R.string.InvalidPasswordStr, Toast.LENGTH_LONG).show();
		else if (NewPassword.equals(""))
			Toast.makeText(this, R.string.passwordEmptyStr, Toast.LENGTH_LONG).show();
		else if (NewPassword.length() > Constants.MAX_PASSWORD_LENGTH)
			Toast.makeText(this, R.string.tooHighPasswdCharStr, Toast.LENGTH_LONG).show();
		else if (!NewPassword.equals(ConfirmPasswordText.getText().toString()))
			Toast.makeText(this, R.string.SyncPasswordsNotMatchedStr, Toast.LENGTH_LONG).show();
		else {
			// The flag stays true until the handler clears it. The dialog is indeterminate and not
			// cancelable, so the user cannot leave while the worker thread re-encrypts.
			Constants.ThreadProcessExist = true;
			pd = ProgressDialog.show(this, getString(R.string.changePasswordStr), getString(R.string.progressMessageStr), true, false);
			new Thread(this).start();
		}
	}

	/**
	 * Re-encrypts the records, then the values kept encrypted with the old key (sync password,
	 * mail password) and the cached list, under the new password.
	 */
	public void run() {
		// Both values are read before the key changes, so they come back under the old key and can
		// be stored again under the new one below.
		String SyncPassword = DBManager.GetSyncConfigValue(this);
		String[] GmailInfo = DBManager.getGmailAccountInfo(this);
		// The old cipher is the logged-in AuthBlowFish, or DBManager.getBlowfishInstance("") when
		// AuthBlowFish is null.
		Blowfish OldBlowfish = DBManager.AuthBlowFish != null ? DBManager.AuthBlowFish : DBManager.getBlowfishInstance("");
		// The new key is the SHA-256 hash of the new password, taken as bytes.
		DBManager.doEncryptData(this, Constants.DBNAME, OldBlowfish, DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(NewPassword)));
		DBManager.setAppPassword(this, NewPassword);
		DBManager.ChangeSyncConfig(this, SyncPassword);
		if (GmailInfo != null)
			DBManager.setGmailInfo(this, GmailInfo[0], GmailInfo[1]);
		DBManager.setHint(this, NewHint);
		MainCache.RebuildArrayLists(this, getFilesDir());
		// Marks the database as changed. The handler is notified only after every write above has
		// finished.
		DBManager.setDbUpdatedFlag(this, 1);
		handler.sendEmptyMessage(0);
	}

	private void onResumePasswordValidation() {
		Constants.ApplicationPaused = false;
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		// AutoLogOutProcess is skipped when the activity is already finishing, as after the
		// redirect to Login in onCreate.
		if (!isFinishing())
			DBManager.AutoLogOutProcess(this, true);
		super.onResume();
	}

	private void onPausePasswordValidation() {
		// Fires the auto-sync at once and stores the current time through
		// DBManager.setCurrentMilies before the superclass pause.
		DBManager.ImmediateFireAutoSyncProcess(mContext);
		DBManager.setCurrentMilies(this);
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees each result first; the superclass gets it only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreatePasswordValidation(savedInstanceState);
		Kiwi.onCreate(this, false);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi may supply the dialog for this id; a null answer falls back to the default
		// handling.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, bundle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		onPausePasswordValidation();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumePasswordValidation();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		onStartPasswordValidation();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		onStopPasswordValidation();
		Kiwi.onStop(this);
	}
}
