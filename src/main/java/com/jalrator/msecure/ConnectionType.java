/*
 * Lets the user choose how to sync: Wi-Fi sync to a desktop or Dropbox. onCreate applies
 * auto-lock, theme and orientation from DBManager before wiring the two selector views to onClick.
 * A Wi-Fi tap passes a connectivity check, with a warning dialog when Wi-Fi is down, before
 * opening SelectConnection in SYNC_DESKTOP mode; a Dropbox tap opens DropboxLogin. The lifecycle
 * methods start and stop a Flurry session, start auto sync and the auto-logout check on resume and
 * fire pending sync on pause, and each also hands the callback to Kiwi.
 */
package com.jalrator.msecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;

public class ConnectionType extends Activity implements View.OnClickListener {

	private Context mContext;
	private View wifiView;
	private View dropboxView;
	/**
	 * Read from DBManager: 2 forces landscape, 1 portrait, any other value leaves the orientation
	 * alone.
	 */
	private int mode;
	/**
	 * Values 0 to 3 pick a style; any other value keeps the manifest theme.
	 */
	private int theme;

	/**
	 * Pairs with onStopConnectionType, which closes the Flurry session opened here.
	 */
	private void onStartConnectionType() {
		super.onStart();

		DBManager.StartFlurryAnalyticSession(this);
	}

	private void onStopConnectionType() {
		super.onStop();

		// Configure Flurry Analytic
		DBManager.StopFlurryAnalyticSession(this);
	}

	private void onCreateConnectionType(Bundle savedInstanceState) {
		Constants.ApplicationPaused = false;
		Constants.AllowToRunBackgroundAutoSync = false;

		DBManager.DisableScreenCaptureAbility(this);

		mContext = this;

		DBManager.ChangeLanguage(mContext, getBaseContext().getResources());

		// Auto lock
		if (Constants.AutoLockSystem(this, true)) {
			DBManager.ClearAuthStr(this);
			Intent intent = new Intent(this, Login.class);
			intent.putExtra("value", "dummy");
			startActivity(intent);
			finish();
		}
		// End Auto Lock

		theme = DBManager.getTheme(this);
		// setTheme must come before super.onCreate and setContentView for the style to reach the
		// layout.
		if (theme == 0)
			setTheme(R.style.Theme_Black);
		else if (theme == 1)
			setTheme(R.style.Theme_Light);
		else if (theme == 2)
			setTheme(R.style.Theme_Gray);
		else if (theme == 3)
			setTheme(R.style.Theme_Blue);

		super.onCreate(savedInstanceState);

		mode = DBManager.getMode(this);

		if (DBManager.getMode(this) == 2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (mode == 1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.connectiontype);
		setTitle(R.string.ConnectionTypeTitleStr);

		wifiView = findViewById(R.id.WIFISelector);
		wifiView.setOnClickListener(this);

		dropboxView = findViewById(R.id.DropboxSelector);
		dropboxView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only the two selector views are registered, so other ids are ignored.
		if (v.getId() == R.id.WIFISelector) {
			CheckWiFiConnectionAndPerformSyncOperation();
		} else if (v.getId() == R.id.DropboxSelector) {
			Intent dropboxLoginIntent = new Intent(mContext, DropboxLogin.class);
			startActivity(dropboxLoginIntent);
		}
	}

	private void CheckWiFiConnectionAndPerformSyncOperation() {
		if (CheckWiFiConnection() == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.WIFINotConnectedDialogMessageStr);
			// With setCancelable(false) Back cannot dismiss the warning; the user must pick
			// Continue, which still syncs, or Cancel, which only closes it.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.WIFINotConnectedDialogContinueBtnStr, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					PerformSyncOperation();
				}

			}).setNegativeButton(R.string.WIFINotConnectedDialogCancelBtnStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

			AlertDialog warning = builder.create();

			warning.show();
		} else {
			PerformSyncOperation();
		}
	}

	private void PerformSyncOperation() {
		Intent i = new Intent(mContext, SelectConnection.class);
		// SelectConnection receives SYNC_DESKTOP in the "Mode" extra.
		i.putExtra("Mode", Constants.SYNC_DESKTOP);
		startActivity(i);
	}

	private boolean CheckWiFiConnection() {

		boolean WiFiConnected = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Wi-Fi counts only when its info exists, is available and is connected; a null result, as
		// for a device without Wi-Fi, gives false.
		if (wifiNetworkInfo != null)
			if (wifiNetworkInfo.isAvailable())
				if (wifiNetworkInfo.isConnected())
					WiFiConnected = true;

		return WiFiConnected;
	}

	private void onResumeConnectionType() {
		Constants.ApplicationPaused = false;
		// The auto-sync thread and auto-logout check run before super.onResume.
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		DBManager.AutoLogOutProcess(this, false);

		super.onResume();
	}

	private void onPauseConnectionType() {
		//IF AUTO SYNC STARTED THEN IMMIDIATELY PERFORM OPERATION
		DBManager.ImmediateFireAutoSyncProcess(mContext);
		
		DBManager.setCurrentMilies(this);
		super.onPause();
	}

	@Override
	public boolean onSearchRequested() {

		// Returning false keeps the search UI from opening on this screen.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Perform Amazon setup
		onCreateConnectionType(savedInstanceState);
		Kiwi.onCreate(this, false);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Perform Amazon dialog creation, if this is a Kiwi dialog return it
		// immediately.
		Dialog kiwiDialog = Kiwi.onCreateDialog(this, id);
		return (kiwiDialog != null) ? kiwiDialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Perform Amazon dialog creation, if this is a Kiwi dialog return it
		// immediately.
		Dialog kiwiDialog = Kiwi.onCreateDialog(this, id);
		return (kiwiDialog != null) ? kiwiDialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onStart() {
		// Perform Amazon setup
		onStartConnectionType();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		// Perform Amazon setup
		onStopConnectionType();
		Kiwi.onStop(this);
	}

	@Override
	public void onPause() {
		// Perform Amazon setup
		onPauseConnectionType();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// Perform Amazon setup
		onResumeConnectionType();
		Kiwi.onResume(this);
	}

	@Override
	public void onDestroy() {
		// Perform Amazon setup
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Perform Amazon setup
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			// Results Kiwi does not consume go to the framework.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
