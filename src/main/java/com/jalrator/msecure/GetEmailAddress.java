/*
 * Screen that asks for an email address, checks its shape locally, then posts it as a form field
 * from a background task. On success the address is saved to shared preferences and the user moves
 * on: to the Dropbox login when the screen was opened with a "setupsync" extra, otherwise to
 * connection selection in desktop-sync mode. The lifecycle methods follow the app's pattern of
 * auto-lock on create, auto-sync and auto-logout on resume, and an immediate sync on pause.
 */
package com.jalrator.msecure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GetEmailAddress extends Activity implements View.OnClickListener {

	private Context mContext;
	private ProgressDialog pd;
	
	private EditText SfEmailAddress;
	private Button BtnNext;
	/**
	 * Set from the launching intent in onCreate and read in onPostExecute to choose the next
	 * screen.
	 */
	private boolean RedirectForSync = false;
	@Override
	protected void onStart() {
		super.onStart();

		DBManager.StartFlurryAnalyticSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		DBManager.StopFlurryAnalyticSession(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// These flags are set before the auto-lock check and before super.onCreate.
		Constants.ApplicationPaused = false;
		Constants.AllowToRunBackgroundAutoSync = false;
		
		mContext = this;
		DBManager.DisableScreenCaptureAbility(this);

		DBManager.ChangeLanguage(this, getBaseContext().getResources());

		// Auto-lock: clear the auth data and go back to the login screen
		if (Constants.AutoLockSystem(this, true)) {
			DBManager.ClearAuthStr(this);
			Intent i = new Intent(this, Login.class);
			i.putExtra("value", "dummy");
			startActivity(i);
			finish();
		}


		super.onCreate(savedInstanceState);
		
		if (getIntent().getExtras() != null) {
			if (getIntent().hasExtra("setupsync")) {
				RedirectForSync = true;	
			}
		}
		
		setContentView(R.layout.get_email_for_sf);		

		SfEmailAddress = (EditText)findViewById(R.id.SfEmailAddress); 
		BtnNext  = (Button)findViewById(R.id.BtnNext);
		
		BtnNext.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Log.d("Parth", "GetEmailAddress - onClick");
		if (v.getId() == R.id.BtnNext) {
			String Email = SfEmailAddress.getText().toString();
			
			Log.d("Parth", "SfEmailAddress = "+SfEmailAddress.getText().toString());
		if (Email.length() == 0){
				DBManager.ShowAlertDialog(mContext, R.string.EnterEmailAddressStr);
				
			}else{
				
				boolean emailvalid = false;
				
				int atspos = Email.indexOf('@') + 1;
				int dtspos = Email.lastIndexOf('.');
				
				int len = Email.length() - 3;
				
				// At least one character before '@', the last dot after the '@' position, and the
				// earlier tests reject a missing '@' (indexOf gives -1, so atspos is 0).
				if(atspos >= 2)
				{
					if(dtspos >= 3)
					{				
						if(dtspos > atspos)
						{
							if(len >= dtspos)
							{
								emailvalid = true;
							}
						}
					}
				}	
				
			if (emailvalid == true) {
				
				GetEmailAsyncTask Task = new GetEmailAsyncTask();
				Task.execute();
				
					
				}else {
					
					DBManager.ShowAlertDialog(mContext, R.string.EnterEmailAddressStr);					
				}				
				
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		Constants.ApplicationPaused = false;
		
		// Restarts the recurring auto-sync thread on every resume and runs the auto-logout check
		// before super.onResume.
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		
		if (Constants.DEBUG)
			Log.d("Parth", "GetEmailAddress - onResume");
		DBManager.AutoLogOutProcess(this, false);
		super.onResume();		
	}	
	
	
	@Override
	protected void onPause() {
		// Triggers sync straight away when leaving the screen.
		DBManager.ImmediateFireAutoSyncProcess(mContext);
		
		if (Constants.DEBUG)
			Log.d("EditConnection", "onPause");
		
		DBManager.setCurrentMilies(this);
		super.onPause();		
	}	
	
	private class GetEmailAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user waits for the post to finish; onPostExecute dismisses it
			// on both outcomes.
			pd = ProgressDialog.show(mContext, "", getString(R.string.progressMessageStr), false, false);
		}

		@Override
		protected String doInBackground(String... params) {

			// An empty result means success. A client-protocol or IO failure, or a non-2xx
			// HTTP status, sets "false".
			String result = "";
			
			if(Constants.DEBUG) Log.d("Parth", "GetEmailAddress - doInBackground");
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.domain.com/test.aspx");
			
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				
				String EmailAddress = SfEmailAddress.getText().toString();				
				nameValuePairs.add(new BasicNameValuePair("email_address", EmailAddress));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				int status = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				// The response body is consumed and discarded; only the status code decides the
				// outcome.
				if (entity != null) entity.consumeContent();
				// Any non-2xx status returns "false" before the address is saved.
				if (status < 200 || status >= 300) return "false";
							
				// The address is stored only after a 2xx reply.
				DBManager.SetStringSharedPrefValue(mContext, "freemium_captured_email", EmailAddress);
				
			} catch (ClientProtocolException e) {
				result = "false";
			} catch (IOException e) {
				result = "false";
			} finally {
				// Runs on every exit, including the early return for a bad status, so the client's
				// connections are always released.
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();

			// Any result other than "false" is treated as success.
			if (result.equals("false")) {
				DBManager.ShowAlertDialog(mContext, R.string.EmailAddressSFErrorStr);
				
			} else {
				Intent intent = new Intent();
				// Both branches finish this activity after starting the next one, so Back does not
				// return to the email form.
				if(RedirectForSync){
					
					intent.setClass(mContext, DropboxLogin.class);	
				}
				else{
					intent.setClass(mContext, SelectConnection.class);
					intent.putExtra("Mode", Constants.SYNC_DESKTOP);
				}
				startActivity(intent);
				
				finish();
			}
		}
	}
		
}
