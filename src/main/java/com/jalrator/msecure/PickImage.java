/*
 * Lets the user pick an icon from two tabbed pages, a default set and a custom set, and add or
 * delete custom icons. Two PickImageFragment pages sit in a ViewPager. The action bar items and
 * two pop-up panels change with the current page and with the integer mode in MenuCase, which
 * ReDrawMenu can also move on. Adding an icon goes through a picker, then either a gallery copy or
 * a camera shot into one temp file, then a crop, and ends by storing the crop under a unique name
 * through DBManager. IgnoreLogoutProcess is raised while those outside screens run, so pause and
 * resume skip the auto-sync and auto-logout steps.
 */
package com.jalrator.msecure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.android.Kiwi;
import com.astuetz.PagerSlidingTabStrip;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.fragments.PickImageFragment;
import com.jalrator.msecure.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PickImage extends SherlockFragmentActivity implements View.OnClickListener {

	public static String EDITOR_VALUE = "E_VALUE";
	/**
	 * Bound to the looper of the thread that constructs the activity; drawableCallback posts and
	 * removes runnables on it.
	 */
	private final Handler handler = new Handler();
	private Context mContext = this;
	/**
	 * Written in onSaveInstanceState and read back in onRestoreInstanceState, so it survives
	 * recreation of the activity.
	 */
	private int currentColor = 0xFF666666;
	/**
	 * Icon name handed to every page fragment in getItem; onCreatePickImage may replace the
	 * default from the launching Intent.
	 */
	private String current_iconname = "";
	private LinearLayout edit_menu_ll, iconstyle_menu_ll, ll_edit,
			ll_delete_selected, ll_cancel, ll_fullcolor, ll_tint, ll_dark;
	private TextView tv_fullcolor, tv_tint, tv_dark;
	/**
	 * When true, onCreatePickImage calls DBManager.AddTransitionAnimation with true and
	 * onPausePickImage calls it with false.
	 */
	private Boolean AllowAnimation = false;
	/* Activity code for call external module result handler */
	private static final int REQUEST_CODE_GALLERY = 0x1;
	private static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	/**
	 * The three codes must differ, because onActivityResultPickImage tells the gallery, camera and
	 * crop results apart only by them.
	 */
	private static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	/**
	 * One scratch file shared by the add-icon flow: created in ShowAddCustomIcons, filled or shot
	 * into, cropped, copied into the icons folder and then deleted. Its path is saved with the
	 * instance state so a recreated activity can still finish the flow.
	 */
	private File mFileTemp;
	private MyPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	private View full_view;
	/**
	 * Current menu mode, matched against the case values below: 0 shows add and overflow, 1 add
	 * and select, 2 cancel and delete, 3 cancel only.
	 */
	int MenuCase = 0;
	int DefautMenuCase = 0;
	int CustomMenuCase = 1;
	private int DeleteMenuCase = 2;
	private int SelectMenuCase = 3;
	/**
	 * True between a gallery or camera result and the crop result, so pause and resume skip
	 * auto-sync, the stored time stamp and auto-logout.
	 */
	private Boolean IgnoreLogoutProcess = false;

	/**
	 * Runs from onCreate and calls super.onCreate itself. If the Intent has any extras, the icon
	 * name comes from the "image" key; Bundle.getString returns null when that key is absent, so
	 * current_iconname is then null instead of "foursquare.png".
	 */
	private void onCreatePickImage(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.DEBUG)
			Log.d("MSecureLog", "onCreate");
		Constants.ApplicationPaused = false;
		Constants.AllowToRunBackgroundAutoSync = false;
		current_iconname = "foursquare.png";
		if (getIntent().getExtras() != null) {
			current_iconname = getIntent().getExtras().getString("image");
			AllowAnimation = getIntent().getExtras().getBoolean("AllowAnimation");
		}
		if (Constants.DEBUG)
			Log.d("MSecureLog", "AllowAnimation=" + AllowAnimation);
		if (AllowAnimation)
			DBManager.AddTransitionAnimation(mContext, true);

		DBManager.DisableScreenCaptureAbility(this);
		DBManager.ChangeLanguage(this, getBaseContext().getResources());

		// When Constants.AutoLockSystem reports a lock, the stored auth string is cleared and the
		// login screen is started before this activity is finished.
		if (Constants.AutoLockSystem(this, true)) {
			DBManager.ClearAuthStr(this);
			Intent LoginScreenIntent = new Intent(this, Login.class);
			LoginScreenIntent.putExtra("value", "dummy");
			startActivity(LoginScreenIntent);
			finish();
		}
		setContentView(R.layout.pick_image);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle(R.string.SelectIconStr);
		SetActionBarIcon(DBManager.GetItemStyle(mContext));
		iconstyle_menu_ll = (LinearLayout) findViewById(R.id.iconstyle_menu_ll);
		edit_menu_ll = (LinearLayout) findViewById(R.id.edit_menu_ll);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		ll_delete_selected = (LinearLayout) findViewById(R.id.ll_delete_selected);
		ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
		ll_fullcolor = (LinearLayout) findViewById(R.id.ll_fullcolor);
		ll_tint = (LinearLayout) findViewById(R.id.ll_tint);
		ll_dark = (LinearLayout) findViewById(R.id.ll_dark);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		full_view = findViewById(R.id.full_view);
		final ImageView img_fullcolor = (ImageView) findViewById(R.id.img_fullcolor);
		final ImageView img_tint = (ImageView) findViewById(R.id.img_tint);
		final ImageView img_dark = (ImageView) findViewById(R.id.img_dark);
		tv_tint = (TextView) findViewById(R.id.tv_tint);
		tv_dark = (TextView) findViewById(R.id.tv_dark);
		tv_fullcolor = (TextView) findViewById(R.id.tv_fullcolor);
		// All three style previews draw the same base icon: "bug" for full color, and
		// "bug_template" once with the last argument true and once with it false.
		DBManager.DisplayDefaultIcon(mContext, img_fullcolor, "bug", false);
		DBManager.DisplayDefaultIcon(mContext, img_tint, "bug_template", true);
		DBManager.DisplayDefaultIcon(mContext, img_dark, "bug_template", false);
		ll_fullcolor.setOnClickListener(this);
		ll_tint.setOnClickListener(this);
		ll_dark.setOnClickListener(this);
		ll_edit.setOnClickListener(this);
		ll_delete_selected.setOnClickListener(this);
		ll_cancel.setOnClickListener(this);
		tabs.setShouldExpand(true);

		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Converts 4 dp to pixels for this screen; at a density of 2.0 this gives 8 px, and the
		// cast drops any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
		tabs.setIndicatorColor(getResources().getColor(
				R.color.blue_theme_color));
		// Set on the tab strip, not on the pager, because setViewPager installs the strip's own
		// pager listener, which forwards events to this one.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// MenuCase follows the page each time the scroll state changes: page 0 gives the
				// default menu and page 1 the custom menu, replacing any select or delete mode.
				if (pager == null || pager.getCurrentItem() == -1)
					return;
				if (pager.getCurrentItem() == 0) {
					MenuCase = DefautMenuCase;
				} else if (pager.getCurrentItem() == 1) {
					MenuCase = CustomMenuCase;
				}
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});

	}

	private void SetActionBarIcon(int IconStyle) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (Constants.DEBUG)
			Log.d("MSecureLog", "onCreateOptionsMenu");
		getSupportMenuInflater().inflate(R.menu.picimage_menu, menu);
		if (MenuCase == DefautMenuCase) {
			menu.findItem(R.id.addMenuBut).setVisible(true);
			menu.findItem(R.id.OverflowMenuBut).setVisible(true);
			menu.findItem(R.id.DeleteMenuBut).setVisible(false);
			menu.findItem(R.id.CancelMenuBtn).setVisible(false);
			menu.findItem(R.id.SelectMenuBut).setVisible(false);
		} else if (MenuCase == CustomMenuCase) {
			menu.findItem(R.id.addMenuBut).setVisible(true);
			menu.findItem(R.id.SelectMenuBut).setVisible(true);
			menu.findItem(R.id.OverflowMenuBut).setVisible(false);
			menu.findItem(R.id.DeleteMenuBut).setVisible(false);
			menu.findItem(R.id.CancelMenuBtn).setVisible(false);
		} else if (MenuCase == SelectMenuCase) {
			menu.findItem(R.id.CancelMenuBtn).setVisible(true);
			menu.findItem(R.id.addMenuBut).setVisible(false);
			menu.findItem(R.id.SelectMenuBut).setVisible(false);
			menu.findItem(R.id.OverflowMenuBut).setVisible(false);
			menu.findItem(R.id.DeleteMenuBut).setVisible(false);
		} else if (MenuCase == DeleteMenuCase) {
			menu.findItem(R.id.CancelMenuBtn).setVisible(true);
			menu.findItem(R.id.DeleteMenuBut).setVisible(true);
			menu.findItem(R.id.addMenuBut).setVisible(false);
			menu.findItem(R.id.SelectMenuBut).setVisible(false);
			menu.findItem(R.id.OverflowMenuBut).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Takes a count of selected icons: a positive count moves to delete mode, while zero leaves
	 * MenuCase unchanged. The menu is rebuilt in both cases.
	 */
	public void ReDrawMenu(int SelectedCount) {
		Log.d("MSecureLog", "ReDrawMenu:" + SelectedCount);
		if (SelectedCount > 0)
			MenuCase = DeleteMenuCase;
		supportInvalidateOptionsMenu();
	}

	/**
	 * Handles each action bar item and then always returns the superclass result, so the return
	 * value never reports an item as handled here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.addMenuBut) {
			ShowAddCustomIcons();
		} else if (id == R.id.SelectMenuBut) {
			// Select mode starts only when at least one custom icon exists; with none, a toast
			// explains and MenuCase stays as it was.
			ArrayList<String> objPhotos = DBManager.loadCustomIcon(mContext,
					false);
			if (objPhotos.size() > 0) {
				MenuCase = SelectMenuCase;
				Toast.makeText(mContext, R.string.DeleteCustomIconInfoStr,
						Toast.LENGTH_SHORT).show();
				RefreshFragment(true, false);
			} else
				Toast.makeText(mContext, R.string.CustomIconNotFoundStr,
						Toast.LENGTH_SHORT).show();
			supportInvalidateOptionsMenu();
		} else if (id == R.id.CancelMenuBtn) {
			MenuCase = CustomMenuCase;
			RefreshFragment(false, false);
			supportInvalidateOptionsMenu();
		} else if (id == R.id.DeleteMenuBut) {
			// Page 1 is found by the tag FragmentPagerAdapter gives its items, "android:switcher:"
			// + pager id + ":" + position. With an empty DeleteIconsTry only the hint toast shows
			// and the mode stays.
			FragmentManager manager = getSupportFragmentManager();
			PickImageFragment frag = (PickImageFragment) manager
					.findFragmentByTag("android:switcher:" + pager.getId() + ":"
							+ 1);
			if (frag.DeleteIconsTry.size() > 0) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.deleteSelectedIconStr)
						.setPositiveButton(R.string.okBtnStr,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// The second refresh runs after the icons are flagged as
										// deleted, so the reloaded page is built after the
										// database change.
										PerformDeleteOperation();
										RefreshFragment(false, false);
										MenuCase = CustomMenuCase;
										supportInvalidateOptionsMenu();
									}
								})
						.setNegativeButton(R.string.cancelStr,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										MenuCase = CustomMenuCase;
										RefreshFragment(false, false);
										supportInvalidateOptionsMenu();
									}
								}).show();
			} else
				Toast.makeText(mContext, R.string.DeleteCustomIconInfoStr,
						Toast.LENGTH_SHORT).show();
		} else if (id == R.id.OverflowMenuBut) {
			// The saved IconStyle, 1 when unset, picks which of the three labels is drawn in theme
			// blue; for example an unset value highlights tint. Page 0 then opens the style panel,
			// and any other page opens the edit panel.
			final long SavedIconStyle = DBManager.GetLongSharedPrefValue(
					mContext, "IconStyle", 1);

			if (SavedIconStyle == 0) {
				tv_fullcolor.setTextColor(getResources().getColor(
						R.color.blue_theme_color));
				tv_tint.setTextColor(getResources().getColor(R.color.black));
				tv_dark.setTextColor(getResources().getColor(R.color.black));
			} else if (SavedIconStyle == 1) {
				tv_fullcolor.setTextColor(getResources()
						.getColor(R.color.black));
				tv_tint.setTextColor(getResources().getColor(
						R.color.blue_theme_color));
				tv_dark.setTextColor(getResources().getColor(R.color.black));
			} else if (SavedIconStyle == 2) {
				tv_fullcolor.setTextColor(getResources()
						.getColor(R.color.black));
				tv_tint.setTextColor(getResources().getColor(R.color.black));
				tv_dark.setTextColor(getResources().getColor(
						R.color.blue_theme_color));
			}
			if (pager.getCurrentItem() == 0) {
				iconstyle_menu_ll.setVisibility(View.VISIBLE);
			} else {
				edit_menu_ll.setVisibility(View.VISIBLE);
			}
			full_view.setVisibility(View.VISIBLE);
			// The overlay gets a click listener only while a panel is open; CloseOptionMenu
			// removes it again.
			full_view.setOnClickListener(this);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentColor", currentColor);
		if (mFileTemp != null)
			outState.putString("tempFile", mFileTemp.getAbsolutePath());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt gives 0 when the key is missing.
		currentColor = savedInstanceState.getInt("currentColor");
		final String tempPath = savedInstanceState.getString("tempFile");
		if (tempPath != null)
			mFileTemp = new File(tempPath);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_fullcolor) {
			DBManager.SetLongSharedPrefValue(mContext, "IconStyle", 0);
			SetActionBarIcon(0);
			ChangeItemStyle(0);
		} else if (id == R.id.ll_tint) {
			DBManager.SetLongSharedPrefValue(mContext, "IconStyle", 1);
			SetActionBarIcon(1);
			ChangeItemStyle(1);
		} else if (id == R.id.ll_dark) {
			DBManager.SetLongSharedPrefValue(mContext, "IconStyle", 2);
			SetActionBarIcon(2);
			ChangeItemStyle(2);
		} else if (id == R.id.ll_edit) {
			Toast.makeText(mContext, R.string.DeleteCustomIconInfoStr,
					Toast.LENGTH_SHORT).show();
			ll_edit.setVisibility(View.GONE);
			ll_delete_selected.setVisibility(View.VISIBLE);
			ll_cancel.setVisibility(View.VISIBLE);
			RefreshFragment(true, false);
		} else if (id == R.id.ll_delete_selected) {
			// Confirming restores the panel inside PerformDeleteOperation; cancelling leaves edit
			// mode and restores it here, so both paths end with the edit button shown.
			new AlertDialog.Builder(PickImage.this)
					.setMessage(R.string.deleteSelectedIconStr)
					.setPositiveButton(R.string.okBtnStr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									PerformDeleteOperation();
								}
							})
					.setNegativeButton(R.string.cancelStr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									RefreshFragment(false, false);
									ll_edit.setVisibility(View.VISIBLE);
									ll_delete_selected.setVisibility(View.GONE);
									ll_cancel.setVisibility(View.GONE);
								}
							}).show();
		} else if (id == R.id.ll_cancel) {
			ll_edit.setVisibility(View.VISIBLE);
			ll_delete_selected.setVisibility(View.GONE);
			ll_cancel.setVisibility(View.GONE);
			RefreshFragment(false, false);
		} else if (id == R.id.full_view) {
			CloseOptionMenu();
		}
	}

	/**
	 * Takes the selected names from page 1 while turning edit mode off, resets the panel, flags
	 * each name as deleted and then calls UpdateRecordSetFlagWithTimer once. RefreshFragment
	 * returns a list only because its second argument is true here.
	 */
	private void PerformDeleteOperation() {
		ArrayList<String> DeletedIcons = RefreshFragment(false, true);
		ll_edit.setVisibility(View.VISIBLE);
		ll_delete_selected.setVisibility(View.GONE);
		ll_cancel.setVisibility(View.GONE);
		for (int i = 0; i < DeletedIcons.size(); i++)
			DBManager.FlagIconAsDeleted(mContext, null, DeletedIcons.get(i));
		DBManager.UpdateRecordSetFlagWithTimer(mContext);
	}

	/**
	 * Sets page 1 to edit or normal mode. When deleteSelected is true it returns the names from
	 * DeletedSelectedItems, otherwise null. notifyDataSetChanged then rebuilds the pages, and any
	 * open panel is closed.
	 */
	private ArrayList<String> RefreshFragment(Boolean iseditable,
			Boolean deleteSelected) {
		ArrayList<String> DeletedIcons = null;
		FragmentManager manager = getSupportFragmentManager();
		PickImageFragment frag = (PickImageFragment) manager
				.findFragmentByTag("android:switcher:" + pager.getId() + ":"
						+ 1);
		frag.ChangeVariable(iseditable);
		if (deleteSelected)
			DeletedIcons = frag.DeletedSelectedItems();
		adapter.notifyDataSetChanged();
		CloseOptionMenu();
		return DeletedIcons;
	}

	/**
	 * Page 0 is looked up with R.id.pager, which equals pager.getId() since pager comes from that
	 * view. The null checks skip the redraw when the fragment or its view does not exist yet; the
	 * panel closes in every case.
	 */
	private void ChangeItemStyle(int IconStyle) {
		PickImageFragment fragment = (PickImageFragment) getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		if (fragment != null && fragment.getView() != null)
			fragment.DrawNormalIcons(IconStyle);
		CloseOptionMenu();
	}

	/**
	 * Hides both panels and the overlay and drops the overlay's listener; with nothing open this
	 * changes nothing visible.
	 */
	private void CloseOptionMenu() {
		iconstyle_menu_ll.setVisibility(View.GONE);
		edit_menu_ll.setVisibility(View.GONE);
		full_view.setVisibility(View.GONE);
		full_view.setOnClickListener(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For detecting the back key has been press or not
		boolean bReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& iconstyle_menu_ll.getVisibility() == View.VISIBLE) {
			CloseOptionMenu();
		} else
			bReturn = super.onKeyDown(keyCode, event);
		return bReturn;
	}

	/**
	 * While IgnoreLogoutProcess is true there is no immediate auto-sync, no setCurrentMilies time
	 * stamp and no exit animation; super.onPause runs either way.
	 */
	private void onPausePickImage() {
		if (Constants.DEBUG)
			Log.d("MSecureLog", "PickImage onPause");
		if (!IgnoreLogoutProcess) {
			DBManager.ImmediateFireAutoSyncProcess(mContext);
			DBManager.setCurrentMilies(this);
			if (AllowAnimation)
				DBManager.AddTransitionAnimation(mContext, false);
		}
		super.onPause();
	}

	/**
	 * applicationlock stays false while IgnoreLogoutProcess is set, so AutoLogOutProcess does not
	 * run and Constants.RestartActivityName is kept.
	 */
	private void onResumePickImage() {
		Constants.ApplicationPaused = false;
		if (Constants.DEBUG)
			Log.d("MSecureLog", "onResume:" + IgnoreLogoutProcess);
		boolean applicationlock = false;
		if (!IgnoreLogoutProcess)
			applicationlock = DBManager.AutoLogOutProcess(this, false);
		if (applicationlock)
			Constants.RestartActivityName = "";
		super.onResume();
	}

	private void onDestroyPickImage() {
		if (Constants.DEBUG)
			Log.d("MSecureLog", "PickImage - onDestroy");
		super.onDestroy();
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Built with the adapter, so the tab titles use the language active then. getCount is 2,
		 * and getPageTitle throws for any position other than 0 or 1.
		 */
		private final String[] TITLES = { getString(R.string.DefaultStr),
				getString(R.string.CustomStr) };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment from its position (0 default, 1 custom, matching
			// TITLES) and the current icon name.
			return PickImageFragment.newInstance(mContext, position,
					current_iconname);
		}

		// Causes adapter to reload all Fragments when
		// notifyDataSetChanged is called
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Set in onCreatePickImage, then used by the page listener, the fragment tag lookups and
	 * ShowAddCustomIcons.
	 */
	ViewPager pager;

	/**
	 * Moves to the custom page first. The temp file goes on external storage when it is mounted
	 * and in the app's files folder otherwise; the name "temp_photo.jpg" is fixed, so every add
	 * reuses the same path. The picker gets this file and both request codes.
	 */
	private void ShowAddCustomIcons() {
		if (pager.getCurrentItem() == 0)
			pager.setCurrentItem(1);

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					"temp_photo.jpg");
		else
			mFileTemp = new File(getFilesDir(), "temp_photo.jpg");

		DBManager.DrawPhotoPickerDialog(mContext, mFileTemp,
				REQUEST_CODE_TAKE_PICTURE, REQUEST_CODE_GALLERY, true);
	}

	/**
	 * A non-OK result for any of the three codes clears IgnoreLogoutProcess, updates the stored
	 * time unless Constants.AppNeedToLocked says to lock, and returns without calling super. Other
	 * codes match no case and go straight to super.
	 */
	private void onActivityResultPickImage(final int requestCode,
			final int resultCode, final Intent data) {
		Log.d("MSecureLog", "PickImage - onActivityResult = " + resultCode
				+ " = " + requestCode);
		if (resultCode != RESULT_OK && (requestCode == REQUEST_CODE_GALLERY
				|| requestCode == REQUEST_CODE_TAKE_PICTURE
				|| requestCode == REQUEST_CODE_CROP_IMAGE)) {
			IgnoreLogoutProcess = false;
			if (!Constants.AppNeedToLocked(mContext))
				DBManager.setCurrentMilies(this);
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			// Copies the chosen content into mFileTemp, closes both streams through nested finally
			// blocks, then starts the crop. Any failure, including a null Intent or Uri, is logged
			// and clears IgnoreLogoutProcess.
			IgnoreLogoutProcess = true;
			try {
				final InputStream inputStream = getContentResolver()
						.openInputStream(data.getData());
				try {
					final FileOutputStream fileOutputStream = new FileOutputStream(
							mFileTemp);
					try {
						DBManager.copyStream(inputStream, fileOutputStream);
					} finally {
						fileOutputStream.close();
					}
				} finally {
					inputStream.close();
				}
				DBManager.startCropImage(mContext, mFileTemp,
						REQUEST_CODE_CROP_IMAGE);
			} catch (final Exception e) {
				Log.e("MSecureLog", "Error while creating temp file", e);
				IgnoreLogoutProcess = false;
			}
			break;
		case REQUEST_CODE_TAKE_PICTURE:
			// No copy is needed, since the picker was given mFileTemp; the crop starts on that
			// file.
			IgnoreLogoutProcess = true;
			DBManager.startCropImage(mContext, mFileTemp,
					REQUEST_CODE_CROP_IMAGE);
			break;
		case REQUEST_CODE_CROP_IMAGE:
			IgnoreLogoutProcess = false;
			// A crop result without "image-path" returns early and skips super.onActivityResult.
			// Otherwise mFileTemp is copied into the icons folder under a unique name and
			// recorded. An IOException is only printed, and the temp file is deleted and the pages
			// reloaded in either case.
			final String path = data.getStringExtra("image-path");
			if (path != null) {
				final String iconname = DBManager.GetUniqueFileName(mContext,
						false);
				final File destFile = new File(
						DBManager.getIconsPath(mContext), iconname);
				try {
					Util.copy(mFileTemp, destFile);
					DBManager.AddIcontoDB(mContext, null, iconname, "0");
				} catch (final IOException e) {
					e.printStackTrace();
				}
				mFileTemp.delete();
				adapter.notifyDataSetChanged();
				DBManager.UpdateRecordSetFlagWithTimer(mContext);
				if (!Constants.AppNeedToLocked(mContext))
					DBManager.setCurrentMilies(this);
			} else
				return;
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Kiwi sees every result first; the local handler runs only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			onActivityResultPickImage(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle bundle) {
		onCreatePickImage(bundle);
		Kiwi.onCreate(this, false);
	}

	@Override
	public Dialog onCreateDialog(final int id) {
		// Kiwi may supply the dialog for an id, and a null return falls back to the superclass.
		// The two-argument form also asks Kiwi with the id alone.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(final int id, final Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		onDestroyPickImage();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		onPausePickImage();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumePickImage();
		Kiwi.onResume(this);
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

	/**
	 * Runs a drawable's timed runnables on handler at the uptime-based time it passes, and cancels
	 * them on request; invalidation requests are ignored.
	 */
	private final Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(final Drawable who) {

		}

		@Override
		public void scheduleDrawable(final Drawable who, final Runnable what,
				final long when) {
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(final Drawable who, final Runnable what) {
			handler.removeCallbacks(what);
		}
	};
}
