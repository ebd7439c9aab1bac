package com.jalrator.msecure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;

import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;

/**
 * A screen with no UI. It copies the text passed in the intent action to the clipboard, schedules
 * the clipboard to be cleared, then finishes at once.
 */
public class CopyToClipboard extends Activity {
	Context mContext;

	private void onCreateCopyToClipboard(Bundle savedInstanceState) {

		if (Constants.DEBUG)
			Log.d("Quinn", "CopyToClipboard - onCreate");

		super.onCreate(savedInstanceState);

		mContext = this;

		DBManager.ChangeLanguage(this, getBaseContext().getResources());

		// The text to copy is carried in the intent's action field rather than in an extra.
		String cliptext = getIntent().getAction();

		if (Constants.DEBUG)
			Log.d("Quinn", "CopyToClipboard - text received");

		DBManager.CopyClipboardText(mContext, cliptext);

		// Clear the copied text from the clipboard after two minutes,
		// unless it has been replaced in the meantime

		Handler textClearHandler = new Handler();
		// 120000 ms equals two minutes.
		long textClearDelay = 120000;
		// The handler is bound to the main looper, so it still fires after finish() as long as the
		// process is alive.
		textClearHandler.postDelayed(new Runnable() {
			public void run() {
				try {

					ClipboardManager clipboard = (ClipboardManager) mContext
							.getSystemService(CLIPBOARD_SERVICE);

					// The clipboard is cleared only if it still holds this exact text. Empty
					// clipboard content throws here and is caught below.
					if (clipboard.getText().equals(cliptext)) {
						clipboard.setText(null);
						Constants.LastCopiedText = "";
					}
				} catch (Exception e) {
					if (Constants.DEBUG)
						Log.d("Quinn", "CopyToClipboard - Error");
				}
			}
		}, textClearDelay);

		// finish() is called immediately because the activity exists only to perform the copy.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Perform Amazon setup
		onCreateCopyToClipboard(savedInstanceState);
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
		return (kiwiDialog != null) ? kiwiDialog : super.onCreateDialog(id,
				args);
	}

	@Override
	public void onStart() {
		// Perform Amazon setup
		super.onStart();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		// Perform Amazon setup
		super.onStop();
		Kiwi.onStop(this);
	}

	@Override
	public void onPause() {
		// Perform Amazon setup
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// Perform Amazon setup
		super.onResume();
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
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
