/*
 * Main screen after login: lists the records of the chosen group in sections by type or by first
 * letter, searches them, opens and adds records and reaches the other screens from its menu.
 */
package com.jalrator.msecure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.FieldBean;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.fragments.EditRecordFragment;
import com.jalrator.msecure.fragments.FragmentNotification;
import com.jalrator.msecure.fragments.ItemInfoFragment;
import com.jalrator.msecure.util.SortAlphabetic;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The main record list. onCreate either sends a logged-out user to Login or calls InitView, which
 * builds the list, the group spinner and the search box. Each resume that does not lock calls
 * RefreshView. That reads the cached records into AllRecords, rebuilds the spinner with counts,
 * and has ShowRecords filter the records into sectionNames and sectionItems, which
 * RecordListAdapter draws. An emailed backup can also be restored from here: run() does the work
 * on a worker thread and reports back through handler, which updates the list or asks for the
 * backup's password.
 */
public class Custom extends SherlockFragmentActivity implements FragmentNotification, Runnable {
	/** Above 0 while a main screen is alive; Login then returns to the screen below instead of opening a new one. */
	public static int aliveCounter = 0;
	/**
	 * MenuCase becomes ItemInfoMenuCase while an ItemInfoFragment fills the right pane, and
	 * fragmentAction sets it back to DefautMenuCase.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final int DefautMenuCase = 0;
	public static final int ItemInfoMenuCase = 1;
	public int MenuCase = DefautMenuCase;
	/** Set while a photo is taken or cropped for the record editor, so returning does not lock. */
	public boolean StopAutoLock = false;
	/**
	 * The restore progress dialog; handler changes its text and dismisses it.
	 */
	public ProgressDialog pd;

	protected Context mContext;
	/**
	 * Set only by InitView, so a screen that was sent to Login shows no menu and leaves
	 * aliveCounter alone when destroyed.
	 */
	private boolean mMainView = false;
	/**
	 * Read from the two-panel setting in InitView; it decides whether records open as right-pane
	 * fragments or as separate activities.
	 */
	private boolean mDualPane = false;
	private ExpandableListView recordList;
	private Spinner groupSpinner;
	private ArrayList<GroupsBean> groupsValues;
	/**
	 * Element 0 of the main cache, holding every record; ShowRecords filters this list and never
	 * changes it.
	 */
	private ArrayList<FieldBean> AllRecords = new ArrayList<FieldBean>();
	/**
	 * sectionNames and sectionItems are parallel: entry i is the name and the records of list
	 * section i. ShowRecords replaces both together before it notifies the adapter.
	 */
	private ArrayList<String> sectionNames = new ArrayList<String>();
	private ArrayList<ArrayList<FieldBean>> sectionItems = new ArrayList<ArrayList<FieldBean>>();
	private RecordListAdapter lAdapter;
	private BroadcastReceiver closeReceiver;
	/**
	 * Empty on the first restore attempt and set from the password dialog; handler clears it after
	 * each attempt.
	 */
	private String EnteredPassword = "";
	/**
	 * Written by run() on the worker thread and read by handler once its final message arrives.
	 * RestoreXmlFileVersion picks the crib function used in the password dialog.
	 */
	private boolean RestoreOK, PasswordErrorOnRestore;
	private String XmlPasswordCrib = "", RestoreErrorMsg = "";
	private int RestoreXmlFileVersion = 3;

	/** Progress text (what 1) and the end of the email restore started by StartEmailRestore. */
	private Handler handler = new Handler() {
		// Message what 1 carries progress text in obj. Any other what marks the end of the
		// restore.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (pd != null) pd.setMessage(String.valueOf(msg.obj));
				return;
			}
			// The outcome is checked in order: success first, then a wrong password, then any
			// error text from Sync.
			Constants.ThreadProcessExist = false;
			if (pd != null) pd.dismiss();
			EnteredPassword = "";
			if (RestoreOK) {
				DBManager.ShowAlertDialog(mContext, R.string.syncRestoreSuccessfulStr);
				// The cache was rebuilt in run(), so the refresh reads the restored records.
				RefreshView();
			} else if (PasswordErrorOnRestore)
				DrawRestorePasswordDialog();
			else if (RestoreErrorMsg != null && !RestoreErrorMsg.equals(""))
				new AlertDialog.Builder(mContext).setMessage(RestoreErrorMsg).setPositiveButton(R.string.okBtnStr, null).show();
		}
	};

	private void onStartCustom() {
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}

	private void onStopCustom() {
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}

	private void onCreateCustom(Bundle savedInstanceState) {
		// If the auto-lock time has passed, the stored auth string is cleared before the login
		// check below.
		Constants.ApplicationPaused = false;
		DBManager.DisableScreenCaptureAbility(this);
		DBManager.ChangeLanguage(this, getBaseContext().getResources());
		mContext = this;
		if (Constants.AutoLockSystem(this, true))
			DBManager.ClearAuthStr(this);

		// The theme must be set before super.onCreate and setContentView so the views inflate with
		// it. Values other than 0 to 3 keep the default theme.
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

		// Mode 2 locks landscape and mode 1 locks portrait; any other value leaves rotation free.
		int mode = DBManager.getMode(this);
		if (mode == 2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (mode == 1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// A password exists ("hasauth" is set) but no one is logged in. The counter resets, Login
		// opens and this screen ends without InitView, so mMainView stays false.
		if (DBManager.IsLoggedIn.equals("") && !DBManager.GetConfigValue(this, "hasauth").equals("")) {
			aliveCounter = 0;
			Intent login = new Intent(this, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
			finish();
			return;
		}
		if (DBManager.AuthBlowFish == null)
			DBManager.SetAuthBlowFish(this, "");
		InitView();
	}

	/** Builds the screen's content once the user may see the data; EditItem builds the editor instead. */
	protected void InitView() {
		// aliveCounter rises only here and falls in onDestroyCustom, which checks mMainView so
		// only a built screen gives its count back.
		mMainView = true;
		aliveCounter++;
		setContentView(R.layout.custom);
		// A setting of 1 means two panes; otherwise the details container is hidden.
		mDualPane = DBManager.getTwoPanelLayoutFlag(this) == 1;
		findViewById(R.id.details).setVisibility(mDualPane ? View.VISIBLE : View.GONE);

		recordList = (ExpandableListView) findViewById(R.id.recordList);
		recordList.setEmptyView(findViewById(R.id.noRecordsText));
		lAdapter = new RecordListAdapter();
		recordList.setAdapter(lAdapter);
		recordList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The positions index sectionItems directly because the adapter reads the same
				// lists. The record id is stored as a string and parsed to a long here.
				FieldBean fb = sectionItems.get(groupPosition).get(childPosition);
				OpenRecord(fb.tableName, Long.parseLong(fb.id));
				return true;
			}
		});
		// Collapsed sections are remembered per sort mode in rem_collapse.
		recordList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// The listener runs before the list toggles. An expanded section is therefore being
			// collapsed, so its name is stored under the current sort mode; expanding deletes the
			// name again.
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (parent.isGroupExpanded(groupPosition))
					DBManager.InsertGroup(mContext, sectionNames.get(groupPosition), DBManager.GetAlphaSort(mContext));
				else
					DBManager.DeleteGroups(mContext, sectionNames.get(groupPosition), DBManager.GetAlphaSort(mContext));
				// Returning false lets the list perform the toggle itself.
				return false;
			}
		});

		groupSpinner = (Spinner) findViewById(R.id.groupSpinner);
		groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A spinner position is also an index into groupsValues, because LoadGroups builds
				// the labels from that list in the same order.
				int groupid = groupsValues.get(position).ID;
				DBManager.setGroupViewID(mContext, groupid);
				// The favourites view (-1) keeps the favourites-only flag on, which the group counts and the record editor read.
				if ((groupid == -1) != DBManager.GetBooleanFlag(mContext, Constants.ShowFavoritesOnlyFlag, false)) {
					DBManager.setBooleanFlag(mContext, Constants.ShowFavoritesOnlyFlag, groupid == -1);
					// LoadGroups refreshes the counts for the new flag. The flag now matches the
					// selection, so selecting the same entry again does not reload a second time.
					LoadGroups();
				}
				ShowRecords();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		EditText searchText = (EditText) findViewById(R.id.searchText);
		// The query lives in a static field, so it survives a recreated screen. It is restored
		// before the watcher is added so the restore does not trigger ShowRecords early.
		searchText.setText(DBManager.LastSearchQury);
		searchText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Every edit refilters the whole of AllRecords.
				DBManager.LastSearchQury = s.toString();
				ShowRecords();
			}
		});

		// ItemInfo broadcasts this before it opens the browser, which brings a new main screen back.
		closeReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		// The receiver is unregistered in onDestroyCustom only when it exists, which covers the
		// Login path where InitView never ran.
		registerReceiver(closeReceiver, new IntentFilter("com.jalrator.msecure.Closemainview"));

		// Counts every InitView. The survey screen opens once the count reaches
		// SHOW_SURVEY_DIALOG_NUMBER while the survey state is still on.
		int visits = DBManager.GetMainViewVisitedCount(this) + 1;
		DBManager.SetMainViewVisitedCount(this, visits);
		if (visits >= Constants.SHOW_SURVEY_DIALOG_NUMBER && DBManager.GetShowSurveyDialogState(this))
			startActivity(new Intent(this, GetSupport.class));
		if (getIntent().hasExtra(Constants.EXTRA_BROWSER_BACK))
			DBManager.AddTransitionAnimation(this, false);
	}

	/** Reloads what the screen shows; runs on every resume that does not lock. */
	protected void RefreshView() {
		// A theme, layout or language change needs onCreateCustom to run again. All three flags
		// are cleared before the restart so the new screen does not restart itself in turn.
		if (DBManager.GetRestartMainActivityFlag(this) || DBManager.GetDisplayLayoutChangedFlag(this) || Constants.LANGUAGE_CHANGED) {
			DBManager.setRestartMainActivityFlag(this, false);
			DBManager.setDisplayLayoutChangedFlag(this, false);
			Constants.LANGUAGE_CHANGED = false;
			finish();
			startActivity(new Intent(this, Custom.class));
			return;
		}
		// The order matters: AllRecords must be filled before ShowRecords filters it, and
		// LoadGroups sets the spinner counts and selection first.
		ReadRecords();
		LoadGroups();
		ShowRecords();
		// Offered once, because ShowEmailRestoreDialog clears ShowEmailSyncDialog.
		if (Constants.ShowEmailSyncDialog && Constants.EmailUri != null)
			ShowEmailRestoreDialog();
		DBManager.SamsungBuildProcess(this);
	}

	private void ReadRecords() {
		// A missing or empty cache is rebuilt and read again. If it is still empty, AllRecords
		// keeps its previous contents.
		MainCache cache = MainCache.ReadData(getFilesDir(), this);
		if (cache == null || cache.isEmpty()) {
			MainCache.RebuildArrayLists(this, getFilesDir());
			cache = MainCache.ReadData(getFilesDir(), this);
		}
		if (cache != null && !cache.isEmpty())
			AllRecords = (ArrayList<FieldBean>) cache.get(0);
	}

	private void LoadGroups() {
		// The favourites entry (ID -1) is inserted at index 1, right after the first group. For
		// example, [All, Work] becomes [All, Favourites, Work].
		groupsValues = DBManager.getGroupsInfo(this, false);
		GroupsBean favorites = new GroupsBean();
		favorites.ID = -1;
		favorites.name = DBManager.getGroupName(this, -1);
		favorites.numRecords = DBManager.countFavoritesInGroups(this);
		groupsValues.add(1, favorites);
		ArrayList<String> names = new ArrayList<String>();
		int selected = 0;
		for (int i = 0; i < groupsValues.size(); i++) {
			// Each label is the name plus its count, for example "Work (12)". selected stays 0
			// when no entry has the stored view ID, so the first entry is shown.
			names.add(groupsValues.get(i).name + " (" + groupsValues.get(i).numRecords + ")");
			if (groupsValues.get(i).ID == DBManager.getGroupViewID(this))
				selected = i;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupSpinner.setAdapter(adapter);
		groupSpinner.setSelection(selected);
	}

	/** Sorts the live records of the viewed group (or the favourites, view -1) that match the search into sections: by type (sort mode 0) or by first letter (1). */
	private void ShowRecords() {
		int mode = DBManager.GetAlphaSort(this);
		int groupid = DBManager.getGroupViewID(this);
		// The query is lowercased once, and MatchesSearch lowercases each value, so the search
		// ignores case.
		String query = DBManager.LastSearchQury.toLowerCase();
		// The TreeMap keeps section keys in SortAlphabetic order and merges records that share a
		// key.
		TreeMap<String, ArrayList<FieldBean>> sections = new TreeMap<String, ArrayList<FieldBean>>(new SortAlphabetic());
		for (FieldBean fb : AllRecords) {
			// Skips records with no values, records with no more than T_COLUMN_GROUPID values, and
			// records whose mod-date column is "-1".
			if (fb.values == null || fb.values.size() <= Constants.T_COLUMN_GROUPID || "-1".equals(fb.values.get(Constants.T_COLUMN_MODDATE)))
				continue;
			if (groupid == -1 && !"TRUE".equals(fb.values.get(Constants.T_COLUMN_FAVFLAG)))
				continue;
			// A view ID above 0 keeps only records whose group column equals it. Any other view
			// except -1, such as 0, applies no group filter.
			if (groupid > 0 && !String.valueOf(groupid).equals(fb.values.get(Constants.T_COLUMN_GROUPID)))
				continue;
			if (!query.equals("") && !MatchesSearch(fb, query))
				continue;
			String key = fb.tableNamedesc;
			// In mode 1 the key is the upper-cased first letter of the description, so "bank" goes
			// under "B"; an empty description goes under "#". In any other mode the key is the
			// record's type description.
			if (mode == 1)
				key = fb.description.length() > 0 ? fb.description.substring(0, 1).toUpperCase() : "#";
			if (!sections.containsKey(key))
				sections.put(key, new ArrayList<FieldBean>());
			sections.get(key).add(fb);
		}
		// keySet and values iterate in the same key order, so index i lines up in both lists.
		sectionNames = new ArrayList<String>(sections.keySet());
		sectionItems = new ArrayList<ArrayList<FieldBean>>(sections.values());
		// The adapter is notified first, because the expand and collapse calls below act on
		// positions in the new data.
		lAdapter.notifyDataSetChanged();
		ArrayList<String> collapsed = DBManager.getCollapsedGroups(this, mode);
		for (int i = 0; i < sectionNames.size(); i++) {
			// Stored collapsed names are compared in the form 'name'; for example, section B stays
			// collapsed if the list holds 'B'.
			if (collapsed != null && collapsed.contains("'" + sectionNames.get(i) + "'"))
				recordList.collapseGroup(i);
			else
				recordList.expandGroup(i);
		}
	}

	/**
	 * Checks the description first, then each shown field value in turn, skipping null values. For
	 * example, "mail" matches the description "Email account".
	 */
	private boolean MatchesSearch(FieldBean fb, String query) {
		if (fb.description.toLowerCase().contains(query))
			return true;
		if (fb.showableItems != null && fb.showableItems.fieldVal != null)
			for (String value : fb.showableItems.fieldVal)
				if (value != null && value.toLowerCase().contains(query))
					return true;
		return false;
	}

	private void OpenRecord(String tableName, long rowId) {
		// In two-pane mode the record's info replaces the right pane and the menu switches case;
		// otherwise ItemInfo opens with the table name and row id as extras.
		if (mDualPane) {
			MenuCase = ItemInfoMenuCase;
			ShowDetails(ItemInfoFragment.newInstance(this, tableName, rowId));
		} else {
			Intent intent = new Intent(this, ItemInfo.class);
			intent.putExtra("table_name", tableName);
			intent.putExtra("row_id_edit", rowId);
			startActivity(intent);
		}
	}

	private void AddRecord() {
		// In two-pane mode the record editor fragment fills the right pane; otherwise the EditItem
		// screen opens.
		if (mDualPane)
			ShowDetails(EditRecordFragment.newInstance(this, null, 0, 0, false));
		else
			startActivity(new Intent(this, EditItem.class));
	}

	private void ShowDetails(Fragment fragment) {
		// Replacing the content of R.id.details keeps one detail fragment at a time, tagged
		// "detail".
		getSupportFragmentManager().beginTransaction().replace(R.id.details, fragment, "detail").commit();
	}

	/** The right-pane fragment is done: it is removed, and the list reloaded unless nothing changed. */
	public void fragmentAction(Fragment frag, int call_type, int notification_value, String notification_string) {
		if (Constants.DEBUG) Log.d("Custom", "fragmentAction " + call_type);
		// The fragment is removed and the menu returns to its default case. The list reloads
		// unless call_type is RemoveRightPaneOnly.
		getSupportFragmentManager().beginTransaction().remove(frag).commit();
		MenuCase = DefautMenuCase;
		if (call_type != RemoveRightPaneOnly) {
			ReadRecords();
			LoadGroups();
			ShowRecords();
		}
	}

	private void LockApplication() {
		// When someone is logged in, the auth string is cleared and Login opens on top of this
		// screen; otherwise only a toast is shown.
		if (!DBManager.IsLoggedIn.equals("")) {
			DBManager.ClearAuthStr(this);
			Intent login = new Intent(this, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
		} else
			Toast.makeText(this, R.string.LockMsg, Toast.LENGTH_SHORT).show();
	}

	/** Offers to restore the backup attached to the email that SyncFromEmail received. */
	private void ShowEmailRestoreDialog() {
		// Cleared before the dialog opens, so later resumes do not ask again.
		Constants.ShowEmailSyncDialog = false;
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.syncSDRestoreDialogWarningStr) + "\n\n" + getString(R.string.RestoreDialogWarningExtendedStr))
				.setPositiveButton(R.string.yesBtnStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						StartEmailRestore();
					}
				}).setNegativeButton(R.string.noBtnStr, null).show();
	}

	private void StartEmailRestore() {
		// The thread state is stored and ThreadProcessExist is raised; handler lowers the flag
		// when the restore ends. The progress dialog cannot be cancelled.
		DBManager.setThreadState(this, true);
		Constants.ThreadProcessExist = true;
		pd = ProgressDialog.show(this, getString(R.string.restoreProgressMessageStr), getString(R.string.progressMessageStr), true, false);
		// The new thread runs this activity's run().
		new Thread(this).start();
	}

	/** Asks for the password the backup was made with and checks it against the backup's crib before restoring again. */
	private void DrawRestorePasswordDialog() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);
		final EditText editpassword = (EditText) textEntryView.findViewById(R.id.password_edit);
		textEntryView.findViewById(R.id.password_hint).setVisibility(View.GONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DBManager.GetDialogTitleView(this, builder, R.string.RestorePasswordNotMatchTitleStr);
		// When the backup has no crib, the dialog shows a confirmation message instead of the
		// password field.
		if (!XmlPasswordCrib.equals(""))
			builder.setView(textEntryView);
		else
			builder.setMessage(R.string.RestorePassBlankConfirmStr);
		builder.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String PasswordStr = editpassword.getText().toString();
				// Backups of version 1 use the older crib function. The password is checked
				// against the backup's crib before a second restore is started.
				String EnteredCrib = RestoreXmlFileVersion == 1 ? DBManager.GetEncryptedPasswordForDBV1(mContext, PasswordStr)
						: DBManager.GetEncryptedPassword(mContext, PasswordStr);
				// A wrong password shows a toast and opens the dialog again, as many times as
				// needed.
				if (!EnteredCrib.equals(XmlPasswordCrib)) {
					Toast.makeText(mContext, R.string.syncRestorePasswordIncorrectStr, Toast.LENGTH_LONG).show();
					DrawRestorePasswordDialog();
				} else {
					// An empty password is sent as Constants.XMLBlankPassword.
					EnteredPassword = PasswordStr.equals("") ? Constants.XMLBlankPassword : PasswordStr;
					StartEmailRestore();
				}
			}
		});
		builder.setNegativeButton(R.string.cancelStr, null);
		builder.show();
	}

	/** Restores the emailed backup off the UI thread; the handler reports the outcome. */
	public void run() {
		Sync sync = new Sync(this);
		// Runs on the worker thread. On success, automatic sync is turned off and the cache is
		// rebuilt; on failure, Sync's error details are copied for handler.
		RestoreOK = sync.SyncFromCompressedURI(Constants.EmailUri, false, handler, EnteredPassword);
		if (RestoreOK) {
			DBManager.DisableAutoSyncByRestoreTask(this);
			MainCache.RebuildArrayLists(this, getFilesDir());
		} else {
			PasswordErrorOnRestore = sync.SyncPasswordError;
			XmlPasswordCrib = sync.XmlPasswordCrib;
			RestoreXmlFileVersion = sync.RestoreXmlFileVersion;
			RestoreErrorMsg = sync.getErrorString();
		}
		// Message 0 is sent in both cases; handler treats any what other than 1 as the end of the
		// restore.
		handler.sendEmptyMessage(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only a built main screen gets the menu.
		if (mMainView)
			getSupportMenuInflater().inflate(R.menu.custom_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.addItemMenuBut)
			AddRecord();
		else if (id == R.id.lockMenuButMenuBut)
			LockApplication();
		else if (id == R.id.sortMenuBut) {
			// Toggles the sort mode: 1 becomes 0, and any other value becomes 1.
			DBManager.setSortMode(this, DBManager.GetAlphaSort(this) == 1 ? 0 : 1);
			ShowRecords();
		} else if (id == R.id.browserMenuBut)
			DBManager.StartBrowserActivity(this, DBManager.GetSearchEngineURL(this), "", "", "", "", true);
		else if (id == R.id.recommendMenuBut)
			DBManager.RecommendtoFriend(this);
		else if (id == R.id.settingsMenuBut)
			startActivity(new Intent(this, Settings.class));
		else if (id == R.id.supportMenuBut) {
			Intent intent = new Intent(this, GetSupport.class);
			intent.putExtra("fromsetting", true);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	private void onResumeCustom() {
		Constants.ApplicationPaused = false;
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		// With StopAutoLock set, the auto-logout check is skipped entirely. Otherwise the list
		// refreshes only when AutoLogOutProcess returns false.
		if (!isFinishing() && (StopAutoLock || !DBManager.AutoLogOutProcess(this, false)))
			RefreshView();
		super.onResume();
	}

	private void onPauseCustom() {
		// Starts an immediate auto-sync and stores the current time as the app leaves the
		// foreground.
		DBManager.ImmediateFireAutoSyncProcess(mContext);
		DBManager.setCurrentMilies(this);
		super.onPause();
	}

	private void onDestroyCustom() {
		// closeReceiver is null when InitView never ran.
		if (closeReceiver != null)
			unregisterReceiver(closeReceiver);
		// Gives back only the count this screen added, and never goes below 0.
		if (mMainView && aliveCounter > 0)
			aliveCounter--;
		super.onDestroy();
	}

	/**
	 * Reads sectionNames and sectionItems directly. Ids are plain positions and are not stable,
	 * since ShowRecords rebuilds the lists each time.
	 */
	private class RecordListAdapter extends BaseExpandableListAdapter {
		public int getGroupCount() {
			return sectionNames.size();
		}

		public int getChildrenCount(int groupPosition) {
			return sectionItems.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return sectionNames.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return sectionItems.get(groupPosition).get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Reuses the recycled row when there is one. The header shows the section name and its
			// count, for example "B (3)".
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(sectionNames.get(groupPosition) + " ("
					+ sectionItems.get(groupPosition).size() + ")");
			return convertView;
		}

		/** Record row: its own icon or its type's, the description, and the first shown field (masked when sensitive). */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_row, parent, false);
			FieldBean fb = sectionItems.get(groupPosition).get(childPosition);
			// An image value of "-1" selects the type's default image (fb.DefautImage).
			String image = fb.values.get(Constants.T_COLUMN_TIMAGE);
			DBManager.SetImageViewByItemStyle(mContext, (ImageView) convertView.findViewById(R.id.itemIcon), "-1".equals(image) ? fb.DefautImage : image);
			((TextView) convertView.findViewById(R.id.itemDes)).setText(fb.description);
			String sub = "";
			// SensitiveData is read at index 0, the same index as the first field value. The value
			// is replaced by six bullets when it is sensitive and masking is on.
			if (fb.showableItems != null && fb.showableItems.fieldVal != null && fb.showableItems.fieldVal.size() > 0) {
				sub = fb.showableItems.fieldVal.get(0);
				if (fb.showableItems.SensitiveData.get(0) && DBManager.IsMaskSensitiveData(mContext))
					sub = "\u2022\u2022\u2022\u2022\u2022\u2022";
			}
			((TextView) convertView.findViewById(R.id.itemSub)).setText(sub);
			return convertView;
		}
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
		// Each lifecycle override runs this screen's own step first and then the matching Kiwi
		// call. Kiwi.onCreate runs even when onCreateCustom has finished the screen.
		onCreateCustom(savedInstanceState);
		Kiwi.onCreate(this, false);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		// A dialog from Kiwi takes precedence over the default one.
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, bundle);
	}

	@Override
	public void onDestroy() {
		onDestroyCustom();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		onPauseCustom();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeCustom();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		onStartCustom();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		onStopCustom();
		Kiwi.onStop(this);
	}
}
