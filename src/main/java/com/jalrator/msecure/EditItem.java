/*
 * Adds, edits or duplicates one record ("table_name", "row_id", "dup_flag", "BackToItemInfoPage").
 * It hosts fragments/EditRecordFragment in R.id.details; being a Custom, it gives the fragment the
 * StopAutoLock it sets, and it closes when the fragment reports that it is done.
 */
package com.jalrator.msecure;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.jalrator.msecure.fragments.EditRecordFragment;

public class EditItem extends Custom {
	private EditRecordFragment mEditFragment;

	@Override
	protected void InitView() {
		setContentView(R.layout.edititem);
		Intent intent = getIntent();
		mEditFragment = EditRecordFragment.newInstance(this, intent.getStringExtra("table_name"), intent.getLongExtra("row_id", 0),
				intent.getIntExtra("dup_flag", 0), intent.getBooleanExtra("BackToItemInfoPage", false));
		getSupportFragmentManager().beginTransaction().replace(R.id.details, mEditFragment).commit();
	}

	@Override
	protected void RefreshView() {
	}

	/** Called by the password generator dialog after it wrote a password into the editor's values. */
	public void populateViews() {
		mEditFragment.populateViews();
	}

	/**
	 * Save, cancel or delete finished. Hiding the pane first makes the fragment open the record in
	 * ItemInfo (after a save or cancel) instead of taking this for a two-pane main screen.
	 */
	@Override
	public void fragmentAction(Fragment frag, int call_type, int notification_value, String notification_string) {
		findViewById(R.id.details).setVisibility(View.GONE);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mEditFragment != null) {
			mEditFragment.CancelActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
