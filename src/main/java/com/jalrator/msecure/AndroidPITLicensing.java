/*
 * Checks the app's AndroidPIT license when this activity starts and sends the user on according to
 * the answer. onCreate builds an AndroidPitLicenseChecker with the package name and the embedded
 * key and passes it MyLicenseCheckerCallback. An allowed license goes straight to Launcher, while
 * a refusal or an error posts showDialog(1) or showDialog(0) on the UI thread. In each dialog the
 * positive button runs LicenseAsyncTask, which probes a web page and then opens it, and the
 * negative button enters Launcher in demo mode. Each lifecycle callback is also handed to Kiwi.
 */
package com.jalrator.msecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;

import de.androidpit.licensing.AndroidPitLicenseCheckCode;
import de.androidpit.licensing.AndroidPitLicenseChecker;
import de.androidpit.licensing.IAndroidPitLicenseCheckerCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AndroidPITLicensing extends Activity {

	/**
	 * Passed unchanged to the AndroidPitLicenseChecker constructor in onCreateAndroidPITLicensing;
	 * nothing else in the class reads it.
	 */
	private static final String ANDROIDPIT_PUBLIC_KEY = "rO0ABXNyABRqYXZhLm1hdGguQmlnSW50ZWdlcoz8nx+pO/sdAwAGSQAIYml0Q291bnRJAAliaXRMZW5ndGhJABNmaXJzdE5vbnplcm9CeXRlTnVtSQAMbG93ZXN0U2V0Qml0SQAGc2lnbnVtWwAJbWFnbml0dWRldAACW0J4cgAQamF2YS5sYW5nLk51bWJlcoaslR0LlOCLAgAAeHD///////////////7////+AAAAAXVyAAJbQqzzF/gGCFTgAgAAeHAAAACAg+tWeUtKoe8U2IJmNBmhJYCs4sgb//pejcFeV5leuvEdduh7vijCHJcbgfJq06DtzDdCpyCJRJAx3PZSCxjD7yradrbcc/+88z7pHutO+oAEhpacM32sQ9cvo6oDcJ36GqFgmEu2jp9SU7PyhdnxPiIT58stBZjX0SgUsT8qbG94c3EAfgAA///////////////+/////gAAAAF1cQB+AAQAAAADAQABeA==";
	private Handler mHandler;
	private AndroidPitLicenseChecker mChecker;
	private IAndroidPitLicenseCheckerCallback mLicenseCheckerCallback;
	private Context mContext;
	/**
	 * Set from the checker's error code just before showDialog(0) and formatted into that dialog's
	 * message, so it has to be assigned before dialog 0 is first built.
	 */
	private String ErrorCodeStr;
	/**
	 * Shared between LicenseAsyncTask.onPreExecute, which shows it, and onPostExecute, which
	 * dismisses it.
	 */
	private ProgressDialog pd;
	private String RtnMessage = "";

	/**
	 * Runs from onCreate before Kiwi.onCreate; the language is switched before super.onCreate so
	 * the resources loaded afterwards use it.
	 */
	private void onCreateAndroidPITLicensing(Bundle savedInstanceState) {

		Constants.ApplicationPaused = false;

		if (Constants.DEBUG)
			Log.d("Quinn", "Licensing - onCreate");

		mContext = this;

		DBManager.ChangeLanguage(mContext, getBaseContext().getResources());

		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, which is why the
		// layout is set last.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		mHandler = new Handler();
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		mChecker = new AndroidPitLicenseChecker(mContext, getPackageName(), ANDROIDPIT_PUBLIC_KEY);
		setProgressBarIndeterminateVisibility(true);
		// The check starts before the layout exists; the callbacks wrap their dialog calls in
		// runOnUiThread, so they need not arrive on the UI thread.
		mChecker.checkAccess(mLicenseCheckerCallback);

		setContentView(R.layout.license);
	}

	private void onResumeAndroidPITLicensing() {

		Constants.ApplicationPaused = false;

		super.onResume();
	}

	/**
	 * Id 0 is the connection or check error dialog, id 1 the denied-license dialog; any other id
	 * falls through to the framework default.
	 */
	private Dialog onCreateDialogAndroidPITLicensing(int id) {

		String ErrorMessageContent;

		if (Constants.DEBUG)
			Log.d("Quinn", "Licensing - onCreateDialog");

		switch (id) {
		case 0:
			ErrorMessageContent = String.format(mContext.getString(R.string.AppCenterConnectionErrorDescription),
					ErrorCodeStr);

			AlertDialog.Builder ErrorBuilder = new AlertDialog.Builder(this);
			DBManager.GetDialogTitleView(mContext, ErrorBuilder, R.string.AppCenterConnectionError);
			ErrorBuilder.setMessage(ErrorMessageContent).setPositiveButton(R.string.InstallAppCenterBtn,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {

							// Open AppCenter Page
							String PurchaseAppURL = "http://www.androidpit.com";

							// The probe runs in an AsyncTask because Android does not allow
							// network I/O on the UI thread.
							LicenseAsyncTask mTaskAppURL = new LicenseAsyncTask();
							mTaskAppURL.execute(PurchaseAppURL);
						}
					}).setNegativeButton(R.string.DemomodeBtn, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {

					startMainActivity();

				}
			});
			return ErrorBuilder.create();
		case 1:
			AlertDialog.Builder LicensingBuilder = new AlertDialog.Builder(this);
			DBManager.GetDialogTitleView(mContext, LicensingBuilder, R.string.AppCenterLicensingError);
			LicensingBuilder.setMessage(R.string.AppCenterLicensingErrorDescription)
					.setPositiveButton(R.string.ContactAndroidPITBtn, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {

							// Open AndroidPIT contact page
							String ContactURL = "http://www.androidpit.com/en/android/contact/form";

							LicenseAsyncTask mTaskAppURL = new LicenseAsyncTask();
							mTaskAppURL.execute(ContactURL);
						}
					}).setNegativeButton(R.string.DemomodeBtn, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {

					startMainActivity();

				}
			});
			return LicensingBuilder.create();
		}

		return super.onCreateDialog(id);
	}

	/**
	 * super.onDestroy runs first, then the checker is released; the null check covers an activity
	 * destroyed before onCreate set it.
	 */
	private void onDestroyAndroidPITLicensing() {

		super.onDestroy();
		if (mChecker != null) {
			mChecker.onDestroy();
		}

	}

	/**
	 * finish() takes this screen off the back stack, so Back from Launcher does not return to the
	 * license check.
	 */
	final void startMainActivity() {
		if (Constants.DEBUG)
			Log.d("Quinn", "Licensing - startMainActivity");
		Intent intent = new Intent(this, Launcher.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Takes one URL and returns that same URL when the server answers HTTP 200; on any other code
	 * or exception it returns "".
	 */
	class LicenseAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			pd = ProgressDialog.show(mContext, "", getString(R.string.PleaseWaitStr), false, false);
		}

		@Override
		protected String doInBackground(String... params) {

			String result = "";

			String urlString = params[0];

			try {
				URL url = new URL(urlString);
				HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
				urlc.setRequestProperty("Connection", "close");
				// Only the connect phase is limited, to 3000 ms (3 seconds); no read timeout is
				// set.
				urlc.setConnectTimeout(3000);
				urlc.connect();
				if (urlc.getResponseCode() == 200) {
					if (Constants.DEBUG)
						Log.d("Quinn", "AndroidPITLicensing - urlc.getResponseCode()");
					result = urlString;
				} else {
					if (Constants.DEBUG)
						Log.d("Quinn", "AndroidPITLicensing - URL not found");
					// A non-200 answer goes to Launcher here, and result stays "".
					startMainActivity();
				}
			} catch (MalformedURLException e) {
				if (Constants.DEBUG)
					Log.d("Quinn", "AndroidPITLicensing - MalformedURLException");
			} catch (IOException e) {
				if (Constants.DEBUG)
					Log.d("Quinn", "AndroidPITLicensing - IOException");
			}

			return result;
		}

		@Override
		protected void onPostExecute(String returnURL) {

			try {
				if (pd != null)
					pd.dismiss();
			} catch (Exception e) {

			}

			if (!returnURL.equals("true")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(returnURL));
				startActivity(intent);
				finish();
			} else {
				startMainActivity();
			}

		}
	}

	private class MyLicenseCheckerCallback implements IAndroidPitLicenseCheckerCallback {

		public void allow() {
			if (Constants.DEBUG)
				Log.d("Quinn", "Licensing Allowed");

			// allow() starts Launcher directly, without runOnUiThread.
			startMainActivity();
		}

		public void dontAllow() {
			if (Constants.DEBUG)
				Log.d("Quinn", "Licensing Not Allowed");

			runOnUiThread(new Runnable() {
				public void run() {
					showDialog(1);
				}
			});
		}

		public void applicationError(final AndroidPitLicenseCheckCode errorCode) {
			if (Constants.DEBUG)
				Log.d("Quinn", "Licensing - applicationError = " + errorCode.toString());
			runOnUiThread(new Runnable() {
				public void run() {
					// The code is stored inside the runnable so the field is written on the UI
					// thread right before dialog 0 reads it.
					ErrorCodeStr = errorCode.toString();
					showDialog(0);
				}
			});

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Perform Amazon setup
		onCreateAndroidPITLicensing(savedInstanceState);
		Kiwi.onCreate(this, false);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Perform Amazon dialog creation, if this is a Kiwi dialog return it
		// immediately.
		Dialog kiwiDialog = Kiwi.onCreateDialog(this, id);
		// Kiwi gets the first claim on every dialog id; only when it returns null do ids 0 and 1
		// reach the licensing builder.
		return (kiwiDialog != null) ? kiwiDialog : onCreateDialogAndroidPITLicensing(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Perform Amazon dialog creation, if this is a Kiwi dialog return it
		// immediately.
		Dialog kiwiDialog = Kiwi.onCreateDialog(this, id);
		// The framework's base two-argument version delegates to the one-argument override, so ids
		// 0 and 1 still end in the licensing dialogs.
		return (kiwiDialog != null) ? kiwiDialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onStart() {
		super.onStart();

		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		Kiwi.onStop(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// Perform Amazon setup
		onResumeAndroidPITLicensing();
		Kiwi.onResume(this);
	}

	@Override
	public void onDestroy() {
		// Perform Amazon setup
		onDestroyAndroidPITLicensing();
		Kiwi.onDestroy(this);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Perform Amazon setup
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
