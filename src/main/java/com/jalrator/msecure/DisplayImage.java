/*
 * Shows one photo attached to a record at full size. The photo file ("name") is stored encrypted
 * with a key made from the record's image context ("imagecontext").
 */
package com.jalrator.msecure;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.SHA256;

/**
 * Shows one record photo at full size. It runs the auto-lock check, applies the theme, decrypts
 * the photo file and shows it, or shows a placeholder image when nothing is decrypted. Each
 * lifecycle callback runs its own step and then the matching Kiwi call.
 */
public class DisplayImage extends SherlockActivity {

	private void onStartDisplayImage() {
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}

	private void onStopDisplayImage() {
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}

	private void onCreateDisplayImage(Bundle savedInstanceState) {
		Constants.ApplicationPaused = false;
		DBManager.DisableScreenCaptureAbility(this);
		// If the auto-lock time has passed, the auth string is cleared, Login opens and this
		// screen finishes.
		if (Constants.AutoLockSystem(this, true)) {
			DBManager.ClearAuthStr(this);
			Intent login = new Intent(this, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
			finish();
		}
		// The theme is set before super.onCreate so the layout inflates with it. Values other than
		// 0 to 3 keep the default theme.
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
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.displayimage);

		// The key is the SHA-256 hash of the "imagecontext" extra, made into a Blowfish instance.
		// It decrypts the file named by the "name" extra.
		byte[] imgbyte = DBManager.DecryptPhotoFile(this,
				DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(getIntent().getStringExtra("imagecontext"))),
				getIntent().getStringExtra("name"));
		ImageView photo = (ImageView) findViewById(R.id.DisplayImageView);
		// A null or zero-length result shows the placeholder image instead of decoding.
		if (imgbyte != null && imgbyte.length > 0)
			photo.setImageBitmap(BitmapFactory.decodeByteArray(imgbyte, 0, imgbyte.length));
		else
			photo.setImageResource(R.drawable.imageplaceholder);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's Up button closes the photo and returns to the screen below.
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	private void onResumeDisplayImage() {
		Constants.ApplicationPaused = false;
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		// Runs the auto-logout check on each resume unless the screen is already finishing.
		if (!isFinishing())
			DBManager.AutoLogOutProcess(this, true);
		super.onResume();
	}

	private void onPauseDisplayImage() {
		DBManager.ImmediateFireAutoSyncProcess(this);
		DBManager.setCurrentMilies(this);
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateDisplayImage(savedInstanceState);
		Kiwi.onCreate(this, false);
	}

	@Override
	public Dialog onCreateDialog(int id) {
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
		// No step of its own is needed here; super.onDestroy runs before Kiwi.onDestroy.
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		onPauseDisplayImage();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeDisplayImage();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		onStartDisplayImage();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		onStopDisplayImage();
		Kiwi.onStop(this);
	}
}
