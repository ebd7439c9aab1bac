/*
 * First-run welcome: pages through the five fragments/WelcomeScreenFragment pages (new-user or
 * upgrade set chosen by the "firstlaunch" extra), then goes on to set the master password, or to
 * Login when one is already set.
 */
package com.jalrator.msecure;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.fragments.WelcomeScreenFragment;

public class WelcomeScreen extends SherlockFragmentActivity implements View.OnClickListener {
	/**
	 * Next advances until index PageCount - 1; on that last page it finishes instead.
	 */
	private static final int PageCount = 5;
	private ViewPager mPager;
	private boolean IsNewUser;

	/**
	 * The analytics session opens after the superclass start and closes in onStopWelcomeScreen
	 * after the superclass stop.
	 */
	private void onStartWelcomeScreen() {
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}

	private void onStopWelcomeScreen() {
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}

	private void onCreateWelcomeScreen(Bundle savedInstanceState) {
		Constants.ApplicationPaused = false;
		DBManager.DisableScreenCaptureAbility(this);
		DBManager.ChangeLanguage(this, getBaseContext().getResources());
		int theme = DBManager.getTheme(this);
		// The theme must be set before super.onCreate to apply. A value outside 0 to 3 keeps the
		// default theme.
		if (theme == 0)
			setTheme(R.style.Theme_Black);
		else if (theme == 1)
			setTheme(R.style.Theme_Light);
		else if (theme == 2)
			setTheme(R.style.Theme_Gray);
		else if (theme == 3)
			setTheme(R.style.Theme_Blue);
		super.onCreate(savedInstanceState);

		// This is read before the adapter is attached, because getItem passes it to every page.
		IsNewUser = getIntent().getBooleanExtra("firstlaunch", false);
		setContentView(R.layout.welcomescreen);
		mPager = (ViewPager) findViewById(R.id.welcomePager);
		// FragmentPagerAdapter calls getItem only when it holds no fragment for a position, so
		// each page is built once and then reused.
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			public int getCount() {
				return PageCount;
			}

			public Fragment getItem(int position) {
				return WelcomeScreenFragment.newInstance(WelcomeScreen.this, position, IsNewUser);
			}
		});
		findViewById(R.id.WelcomeNextBtn).setOnClickListener(this);
		findViewById(R.id.WelcomeSkipBtn).setOnClickListener(this);
	}

	public void onClick(View v) {
		// On pages 0 to 3, Next moves one page forward. Next on page 4, or Skip on any page, ends
		// the welcome.
		if (v.getId() == R.id.WelcomeNextBtn && mPager.getCurrentItem() < PageCount - 1)
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		else
			FinishWelcome();
	}

	/** Marks the welcome as seen, so Launcher goes straight on next time. */
	private void FinishWelcome() {
		DBManager.setBooleanFlag(this, "IsmSecure4Version", true);
		// An empty "hasauth" means no master password exists yet, so set-up continues in
		// PasswordValidation; otherwise the user signs in.
		if (DBManager.GetConfigValue(this, "hasauth").equals(""))
			startActivity(new Intent(this, PasswordValidation.class));
		else
			startActivity(new Intent(this, Login.class));
		// finish removes the welcome from the back stack, so Back on the next screen does not
		// return here.
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets each result first; the superclass sees it only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateWelcomeScreen(savedInstanceState);
		Kiwi.onCreate(this, false);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		// Kiwi may supply the dialog for this id; a null answer falls back to the default
		// handling.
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
		// This screen's pause and resume do no sync or lock work; they only forward to the
		// superclass and Kiwi.
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		onStartWelcomeScreen();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		onStopWelcomeScreen();
		Kiwi.onStop(this);
	}
}
