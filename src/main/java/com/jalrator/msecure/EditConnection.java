/*
 * Adds, edits or duplicates a desktop connection for SelectConnection: name, IP address and port.
 * Returns "connectionName", "connectionString" (address:port), "OldconnectionName", "edited" and
 * "command" (Constants.SAVE_CMD or DELETE_CMD).
 */
package com.jalrator.msecure;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;

/**
 * The form for one desktop connection. onCreateEditConnection fills the fields from the extras,
 * and onClick turns Cancel, Delete or Save into the result for the calling screen. Save is
 * refused, with a toast, while the name is empty or DesktopConnection rejects the address. Each
 * lifecycle callback also forwards to Kiwi.
 */
public class EditConnection extends SherlockActivity implements View.OnClickListener {
	private EditText NameText, AddressText, PortText;
	private String OldConnectionName;
	private boolean Edited;

	private void onStartEditConnection() {
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}

	private void onStopEditConnection() {
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}

	private void onCreateEditConnection(Bundle savedInstanceState) {
		Constants.ApplicationPaused = false;
		DBManager.DisableScreenCaptureAbility(this);
		DBManager.ChangeLanguage(this, getBaseContext().getResources());
		// If the auto-lock time has passed, the auth string is cleared, Login opens and this
		// screen finishes.
		if (Constants.AutoLockSystem(this, true)) {
			DBManager.ClearAuthStr(this);
			Intent login = new Intent(this, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
			finish();
		}
		// The theme is set before super.onCreate; mode 2 locks landscape and mode 1 locks
		// portrait.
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
		int mode = DBManager.getMode(this);
		if (mode == 2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (mode == 1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.editconnection);
		NameText = (EditText) findViewById(R.id.ConnectionNameText);
		AddressText = (EditText) findViewById(R.id.ConnectionAddressText);
		PortText = (EditText) findViewById(R.id.ConnectionPortText);
		// Both values come back unchanged in every Save or Delete result, so the caller can find
		// the original entry.
		Edited = getIntent().getBooleanExtra("edited", false);
		OldConnectionName = getIntent().getStringExtra("connectionName");
		// An unsaved entry arrives with " Manual" after its address:port.
		String connection = getIntent().getStringExtra("connectionString");
		// The " Manual" marker is removed, then every space. For example, "host:5000 Manual"
		// becomes "host:5000".
		connection = connection == null ? "" : connection.replace(" Manual", "").replace(" ", "");
		// The string is split at its last colon, so "host:5000" fills address "host" and port
		// "5000". With no colon, the whole string becomes the address and the port stays empty.
		int sep = connection.lastIndexOf(':');
		NameText.setText(OldConnectionName);
		AddressText.setText(sep > -1 ? connection.substring(0, sep) : connection);
		PortText.setText(sep > -1 ? connection.substring(sep + 1) : "");

		findViewById(R.id.SaveConnectionBtn).setOnClickListener(this);
		findViewById(R.id.CancelConnectionBtn).setOnClickListener(this);
		View DeleteBtn = findViewById(R.id.DeleteConnectionBtn);
		DeleteBtn.setOnClickListener(this);
		// Delete is shown only when an existing entry is being edited.
		DeleteBtn.setVisibility(Edited ? View.VISIBLE : View.GONE);
	}

	public void onClick(View v) {
		// Cancel returns RESULT_CANCELED with no data.
		if (v.getId() == R.id.CancelConnectionBtn) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent data = new Intent();
		data.putExtra("OldconnectionName", OldConnectionName);
		data.putExtra("edited", Edited);
		if (v.getId() == R.id.DeleteConnectionBtn) {
			// Delete returns the old name with DELETE_CMD. It sends no connection string and does
			// not check the fields.
			data.putExtra("connectionName", OldConnectionName);
			data.putExtra("command", Constants.DELETE_CMD);
		} else {
			String name = NameText.getText().toString().trim();
			// The trimmed fields are joined with a colon, so "host" and port "5000" give
			// "host:5000". An empty port gives "host:", which is left to the address check.
			String connection = AddressText.getText().toString().trim() + ":" + PortText.getText().toString().trim();
			// On either failure the toast shows, the screen stays open and no result is set.
			if (name.equals("")) {
				Toast.makeText(this, R.string.connectionNameEmptyStr, Toast.LENGTH_LONG).show();
				return;
			}
			if (!new DesktopConnection(this, connection).validateIPAddress()) {
				Toast.makeText(this, R.string.syncIPAddressParsingError, Toast.LENGTH_LONG).show();
				return;
			}
			// The saved name may differ from OldconnectionName, which lets the caller rename the
			// entry.
			data.putExtra("connectionName", name);
			data.putExtra("connectionString", connection);
			data.putExtra("command", Constants.SAVE_CMD);
		}
		// Save and Delete both return RESULT_OK; "command" tells them apart.
		setResult(RESULT_OK, data);
		finish();
	}

	private void onResumeEditConnection() {
		Constants.ApplicationPaused = false;
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		// Runs the auto-logout check on each resume unless the screen is already finishing.
		if (!isFinishing())
			DBManager.AutoLogOutProcess(this, false);
		super.onResume();
	}

	private void onPauseEditConnection() {
		DBManager.ImmediateFireAutoSyncProcess(this);
		DBManager.setCurrentMilies(this);
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the first chance at the activity result; super runs only when Kiwi does not
		// handle it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateEditConnection(savedInstanceState);
		Kiwi.onCreate(this, false);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// A dialog from Kiwi takes precedence over the default one.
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
		onPauseEditConnection();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeEditConnection();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		onStartEditConnection();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		onStopEditConnection();
		Kiwi.onStop(this);
	}
}
