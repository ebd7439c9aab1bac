/*
 * Lists the user's groups with their record counts and opens EditGroup, either to edit the tapped
 * group or to add a new one. Each public lifecycle callback first runs a private ...GroupList
 * helper, which calls the matching super method, and then forwards to the matching Kiwi call.
 * onActivityResult and onCreateDialog give Kiwi the first chance and fall back to super. The list
 * lives in groupsValues, which onResume reloads from DBManager and the inner adapter reads
 * directly, so notifyDataSetChanged picks up the new list. Pausing fires an auto-sync and records
 * the time; resuming restarts the recurring sync and runs the auto-logout check.
 */
package com.jalrator.msecure;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Util;

import java.util.ArrayList;

public class GroupList extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private ListItemAdapter lAdapter;
	private ListView itemList;
	private TextView noGroupText;
	private ImageButton NewGroupImagebtn, CancelGroupsbtn, LockGroupbtn;
	private int mode, theme;
	/**
	 * Shared by onResumeGroupList, which replaces it, and ListItemAdapter, which indexes into it
	 * by row position.
	 */
	private ArrayList<GroupsBean> groupsValues;

	private Context mContext;

	private void onStartGroupList()
	{
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}

	private void onStopGroupList()
	{
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}

	/**
	 * Returning false keeps the search key from opening search on this screen.
	 */
	public boolean onSearchRequested()
	{
		return false;
	}

	private void onCreateGroupList(Bundle savedInstanceState)
	{
		Constants.ApplicationPaused = false;
		Constants.AllowToRunBackgroundAutoSync = false;
		DBManager.DisableScreenCaptureAbility(this);
		DBManager.ChangeLanguage(this, getBaseContext().getResources());
		mContext = this;

		if (Constants.AutoLockSystem(this, true))
		{
			DBManager.ClearAuthStr(this);
			Intent login = new Intent(this, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
			finish();
		}

		// Theme codes 0 to 3 pick the Black, Light, Gray or Blue style; any other value leaves the
		// activity's default theme. The theme is applied before super.onCreate and setContentView.
		theme = DBManager.getTheme(this);
		if (theme == 0)
		{
			this.setTheme(R.style.Theme_Black);
		}
		else if (theme == 1)
		{
			this.setTheme(R.style.Theme_Light);
		}
		else if (theme == 2)
		{
			this.setTheme(R.style.Theme_Gray);
		}
		else if (theme == 3)
		{
			this.setTheme(R.style.Theme_Blue);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setTitle(R.string.editGroupsStr);
		getSupportActionBar().setHomeButtonEnabled(true);

		super.onCreate(savedInstanceState);

		mode = DBManager.getMode(this);
		// Mode 2 requests orientation 0 (landscape) and mode 1 requests 1 (portrait); other modes
		// leave the orientation free.
		if (DBManager.getMode(this) == 2)
		{
			this.setRequestedOrientation(0);
		}
		else if (mode == 1)
		{
			this.setRequestedOrientation(1);
		}

		if (getIntent() != null)
		{
			getIntent().getExtras();
		}
		setContentView(R.layout.grouplist);
		setTitle(R.string.groupListActivityTitleStr);
		itemList = (ListView) findViewById(R.id.itemList);
		NewGroupImagebtn = (ImageButton) findViewById(R.id.NewGroupImagebtn);
		CancelGroupsbtn = (ImageButton) findViewById(R.id.CancelGroupsbtn);
		LockGroupbtn = (ImageButton) findViewById(R.id.LockGroupbtn);

		NewGroupImagebtn.setOnClickListener(this);
		CancelGroupsbtn.setOnClickListener(this);
		LockGroupbtn.setOnClickListener(this);

		// This first load is replaced in onResume, which also removes the group with ID 1; the
		// removal happens only when the auto-logout check returns false.
		groupsValues = DBManager.getGroupsInfo(this, true);
		lAdapter = new ListItemAdapter(this);
		itemList.setAdapter(lAdapter);
		itemList.setOnItemSelectedListener(this);
	}

	private void onResumeGroupList()
	{
		Constants.ApplicationPaused = false;
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		if (Constants.DEBUG)
			Log.d("GroupsList", "onResume");

		// The list is refreshed only when the auto-logout check returns false; otherwise the
		// earlier data stays in place.
		if (!DBManager.AutoLogOutProcess(this, false))
		{
			groupsValues = DBManager.getGroupsInfo(this, true);
			// Only the first entry with ID 1 is removed, then the loop stops, so the index shift
			// from remove never skips an element.
			for (int i = 0; i < groupsValues.size(); i++)
			{
				if (groupsValues.get(i).ID == 1)
				{
					groupsValues.remove(i);
					break;
				}
			}
			lAdapter.notifyDataSetChanged();
			noGroupText = (TextView) findViewById(R.id.noGroupsText);
			if (groupsValues.size() == 0 || groupsValues == null)
			{
				noGroupText.setVisibility(View.VISIBLE);
				noGroupText.setText(R.string.groupsListNoGroupsStr);
			}
			else
			{
				noGroupText.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}

	@Override
	public void onItemSelected(AdapterView<?> v, View selectedView, int pos,
			long id)
	{
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	/**
	 * Each row shows a group's name and record count. Clicks on the name are handled by this
	 * adapter, not by the list's item listener.
	 */
	private class ListItemAdapter extends BaseAdapter implements View.OnClickListener
	{
		private LayoutInflater mInflater;
		private TextView name;
		private ImageView arrow;
		private TextView count;

		public ListItemAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return groupsValues.size();
		}

		public Object getItem(int position)
		{
			// Returns the position itself, not the group bean; callers look the bean up in
			// groupsValues.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{

			// A new row is inflated for every call, and convertView is never reused.
			convertView = mInflater.inflate(R.layout.grouplistrow, null);

			name = (TextView) convertView.findViewById(R.id.itemBtn);
			arrow = (ImageView) convertView.findViewById(R.id.nextImageB);
			count = (TextView) convertView.findViewById(R.id.itemCount);

			name.setText(groupsValues.get(position).name);

			Util.setFontSize(mContext, name, Constants.TYPE_LIST_OFFSET);
			name.setTag(groupsValues.get(position));
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setSingleLine();
			name.setOnClickListener(this);
			// This replaces the bean tag set above; onClick relies on the tag being the Integer
			// row position.
			name.setTag(new Integer(position));

			arrow.setVisibility(View.VISIBLE);
			// The record count is shown in parentheses, for example a group with 5 records shows
			// "(5)".
			count.setText("(" + groupsValues.get(position).numRecords + ")");

			Util.setFontSize(mContext, count, Constants.TYPE_LIST_OFFSET);

			return convertView;
		}

		public void onClick(View v)
		{
			Intent intent = new Intent(GroupList.this, EditGroup.class);
			// The tagged position indexes groupsValues, so the list must not change between
			// drawing the row and the click.
			int groupid = groupsValues.get((Integer) v.getTag()).ID;
			intent.putExtra("groupid", groupid);
			startActivity(intent);
			Util.ShowSoftKeyboard(mContext);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.NewGroupImagebtn)
		{
			OpenAddGroupProcess();
		}
		else if (v.getId() == R.id.CancelGroupsbtn)
		{
			CancelGroupActivityProcess();
		}
		else if (v.getId() == R.id.LockGroupbtn)
		{
			LockGroupProcess();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.addgroup_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			finish();
		}
		else if (id == (R.id.addGroupMenuBtn))
		{
			OpenAddGroupProcess();
		}
		return super.onOptionsItemSelected(item);
	}

	// Opening new Add groups
	private void OpenAddGroupProcess()
	{
		Intent intent = new Intent(GroupList.this, EditGroup.class);
		int groupid = -1;
		// A groupid of -1 tells EditGroup to create a new group, as opposed to the real IDs passed
		// from the adapter's row clicks.
		intent.putExtra("groupid", groupid);
		startActivity(intent);
		Util.ShowSoftKeyboard(mContext);
	}

	private void CancelGroupActivityProcess()
	{
		finish();
	}

	private void LockGroupProcess()
	{
		// When a login is active (IsLoggedIn is non-empty), the stored auth is cleared and Login
		// is opened; otherwise the user only gets the LockMsg toast.
		if (!DBManager.IsLoggedIn.equals(""))
		{
			DBManager.ClearAuthStr(this);
			Intent login = new Intent(this, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
		}
		else
		{
			Toast.makeText(GroupList.this, R.string.LockMsg, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void onPauseGroupList()
	{
		if (Constants.DEBUG)
			Log.d("TemplateList", "onPause");

		// The immediate auto-sync is fired and the pause time recorded before super.onPause; the
		// auto-logout check on resume works from this time.
		DBManager.ImmediateFireAutoSyncProcess(mContext);
		DBManager.setCurrentMilies(this);
		super.onPause();
	}

	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data)
	{
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onCreate(final Bundle savedInstanceState)
	{
		onCreateGroupList(savedInstanceState);
		// Kiwi.onCreate runs after onCreateGroupList, so the layout and adapter already exist by
		// the time it is called.
		Kiwi.onCreate(this, false);
	}

	public Dialog onCreateDialog(final int id)
	{
		// Kiwi gets the first chance to build the dialog; a null result falls back to the default
		// implementation.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id);
	}

	public Dialog onCreateDialog(final int id, final Bundle args)
	{
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id, args);
	}

	public void onDestroy()
	{
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	public void onPause()
	{
		onPauseGroupList();
		Kiwi.onPause(this);
	}

	public void onResume()
	{
		onResumeGroupList();
		Kiwi.onResume(this);
	}

	public void onStart()
	{
		onStartGroupList();
		Kiwi.onStart(this);
	}

	public void onStop()
	{
		onStopGroupList();
		Kiwi.onStop(this);
	}
}
