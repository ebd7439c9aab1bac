/*
 * Lets the user add a new group or rename an existing one, and delete it when editing. The public
 * lifecycle overrides call private helpers that do this screen's work and the matching superclass
 * call, then run the Kiwi hook for the same stage. Whether the screen edits or adds is decided
 * once in onCreate from the "groupid" extra and kept in editView, and groupsbean holds either the
 * loaded group or a blank one. Saving goes through localSave, which is reached from the save
 * button, the save menu item and the Back key; every successful save ends with finish().
 */
package com.jalrator.msecure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Util;

import java.util.ArrayList;

public class EditGroup extends SherlockActivity implements TextWatcher,
        View.OnClickListener {
    private EditText groupNameText;
    /**
     * In edit mode this is the group read through DBManager. In add mode it is a new bean with
     * name "" and icon "-1". Empty input is rejected before localSave compares names, so the add
     * path never finishes through the unchanged-name branch.
     */
    private GroupsBean groupsbean;
    /**
     * True only when the intent carries a "groupid" extra other than -1. It selects edit or add
     * behaviour in onCreate, localSave and the options menu.
     */
    private boolean editView;
    private Context mContext;
    /**
     * Copied from the loaded bean in edit mode and stays 0 when adding. It is the ID that the
     * delete confirmation removes.
     */
    private int groupID;
    private ImageButton groupIconBtn;
    private ImageButton LockGroupImagebtn;
    private ImageButton CancelGroupImagebtn;
    private ImageButton DeleteGroupImagebtn;
    private ImageButton SaveGroupImagebtn;

    /**
     * Called from onStart: runs the superclass onStart, then opens the analytics session through
     * DBManager.
     */
    private void onStartEditGroup() {
        super.onStart();
        DBManager.StartFlurryAnalyticSession(this);
    }

    /**
     * Called from onStop: runs the superclass onStop, then closes the analytics session.
     */
    private void onStopEditGroup() {
        super.onStop();
        DBManager.StopFlurryAnalyticSession(this);
    }

    /**
     * Holds all of onCreate's setup; the public onCreate calls it before Kiwi.onCreate.
     */
    private void onCreateEditGroup(Bundle savedInstanceState) {

        // Marks the app as not paused and turns off background auto-sync through shared Constants
        // flags.
        Constants.ApplicationPaused = false;
        Constants.AllowToRunBackgroundAutoSync = false;
        DBManager.DisableScreenCaptureAbility(this);
        DBManager.ChangeLanguage(this, getBaseContext().getResources());
        // When the auto-lock check returns true, the stored auth string is cleared, Login is
        // started with a placeholder extra and this screen finishes. finish() does not end the
        // method, so the setup below still runs in this call.
        if (Constants.AutoLockSystem(this, true)) {
            DBManager.ClearAuthStr(this);
            Intent login = new Intent(this, Login.class);
            login.putExtra("value", "dummy");
            startActivity(login);
            finish();
        }
        mContext = this;
        // Marks the database as updated (1); CancelGroupProcess sets it back to 0.
        DBManager.setDbUpdatedFlag(this, 1L);

        // setTheme must run before super.onCreate and setContentView so the chosen style applies
        // to the inflated views. A value outside 0–3 leaves the default theme.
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

        // Mode 2 locks landscape and mode 1 locks portrait; any other value leaves orientation
        // free.
        int mode = DBManager.getMode(this);
        if (DBManager.getMode(this) == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mode == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.editgroup);

        // The icon button is hidden and gets no listener, and every save writes the icon as "-1".
        groupIconBtn = (ImageButton) findViewById(R.id.groupIcon);
        groupIconBtn.setVisibility(View.INVISIBLE);
        groupNameText = (EditText) findViewById(R.id.groupName);
        SaveGroupImagebtn = (ImageButton) findViewById(R.id.SaveGroupImagebtn);
        DeleteGroupImagebtn = (ImageButton) findViewById(R.id.DeleteGroupImagebtn);
        CancelGroupImagebtn = (ImageButton) findViewById(R.id.CancelGroupImagebtn);
        LockGroupImagebtn = (ImageButton) findViewById(R.id.LockGroupImagebtn);

        SaveGroupImagebtn.setOnClickListener(this);
        DeleteGroupImagebtn.setOnClickListener(this);
        CancelGroupImagebtn.setOnClickListener(this);
        // The cancel button is hidden, but the cancel menu item and Home still reach
        // CancelGroupProcess.
        CancelGroupImagebtn.setVisibility(View.GONE);
        LockGroupImagebtn.setOnClickListener(this);

        groupNameText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        Util.setFontSize(mContext, groupNameText,
                Constants.EDIT_RECORD_FIELD_OFFSET);

        // getInt returns the default -1 when the key is absent, so extras without "groupid" also
        // mean add mode. For example, groupid 7 gives editView true, and no extras gives false.
        if (getIntent().getExtras() != null)
            editView = getIntent().getExtras().getInt("groupid", -1) != -1;
        else
            editView = false;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (editView) {
            getSupportActionBar().setTitle(R.string.groupEditTitleStr);
            DeleteGroupImagebtn.setVisibility(View.VISIBLE);
        } else {
            getSupportActionBar().setTitle(R.string.groupAddTitleStr);
            DeleteGroupImagebtn.setVisibility(View.GONE);
        }

        if (editView) {
            int groupid = getIntent().getExtras().getInt("groupid");
            // IDs below 2 are refused with a toast and the screen is closed.
            if (groupid < 2) {
                Toast.makeText(this, R.string.groupIllegalGroupIDStr,
                        Toast.LENGTH_LONG).show();
                finish();
            }

            groupsbean = DBManager.getGroup(mContext, groupid);
            // A null lookup also ends the screen and returns before any view is filled.
            if (groupsbean == null) {
                Toast.makeText(this, R.string.groupIllegalGroupIDStr,
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // If reading the ID throws, CloseEditGroup shows the illegal-ID toast and finishes.
            boolean success = true;
            try {
                groupID = groupsbean.ID;
            } catch (Exception e) {
                success = false;
            }
            if (!success)
                CloseEditGroup();

            groupNameText.setText(groupsbean.name);
            // Puts the cursor after the loaded name so typing continues at its end.
            groupNameText.setSelection(groupNameText.length());
            groupNameText.requestFocus();
        } else {
            groupsbean = new GroupsBean();
            groupsbean.icon = "-1";
            groupsbean.name = "";
        }
    }

    private void CloseEditGroup() {
        Toast.makeText(this, R.string.groupIllegalGroupIDStr,
                Toast.LENGTH_LONG).show();
        finish();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    /**
     * Called from onResume: clears the paused flag, starts the recurring auto-sync thread with the
     * immediate-check interval and runs the auto-logout check, all before super.onResume.
     */
    private void onResumeEditGroup() {

        Constants.ApplicationPaused = false;
        DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
        DBManager.AutoLogOutProcess(this, false);

        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first tries localSave, and the default Back handling runs only if it returns true,
        // so a rejected name keeps the screen open. Other keys return false without calling the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            if (localSave())
                return super.onKeyDown(keyCode, event);
            else
                return false;
        return false;
    }

    // disable searching ability
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    private boolean localSave() {
        if (Constants.DEBUG)
            Log.d("Edit Group", "localSave");

        boolean stat = true;

        String newGroupName = groupNameText.getText().toString();
        if (newGroupName != null && newGroupName.length() > 0
                && newGroupName.charAt(0) == '@') {
            Toast.makeText(this, R.string.noAtDesStr, Toast.LENGTH_LONG).show();
            stat = false;
        } else if (newGroupName == null || newGroupName.length() <= 0) {
            Toast.makeText(this, R.string.addDataWarning, Toast.LENGTH_LONG)
                    .show();
            stat = false;
        } else if (groupsbean.name.equals(newGroupName)) {
            finish();
        } else {
            // Add path: the name is compared with every existing group name using exact,
            // case-sensitive equals. A match shows a non-cancelable alert and returns false at
            // once, so Back does not close the screen.
            if (!editView) {
                // a new group must not reuse an existing group name
                ArrayList<GroupsBean> groupsArrayList = DBManager
                        .getGroupsInfo(mContext, true);
                for (int i = 0; i < groupsArrayList.size(); i++) {
                    if (newGroupName.equals(groupsArrayList.get(i).name)) {
                        AlertDialog.Builder b = new AlertDialog.Builder(mContext);
                        DBManager.GetDialogTitleView(mContext, b,
                                R.string.groupIllegalGroupNameTitle);
                        AlertDialog.Builder builder = b;
                        builder.setMessage(R.string.groupIllegalGroupNameStr);
                        builder.setCancelable(false);
                        builder.setNegativeButton(R.string.okBtnStr,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog warning = builder.create();
                        warning.show();
                        stat = false;
                        return stat;

                    }
                }
                // ID 0, icon "-1" and a fresh timestamp are set before insertion. addNewGroup's
                // result decides between scheduling the record-set update and showing a toast and
                // returning false.
                groupsbean.ID = 0;
                groupsbean.name = newGroupName;
                groupsbean.icon = "-1";
                groupsbean.modDate = Util.createTimeStamp();
                stat = DBManager.addNewGroup(mContext, groupsbean);
                if (stat) {
                    DBManager.UpdateRecordSetFlagWithTimer(mContext);
                } else {
                    Toast.makeText(this, R.string.groupIllegalGroupNameStr,
                            Toast.LENGTH_LONG).show();
                    return false;
                }

            } else {
                // Edit path: writes the new name with icon "-1" into the loaded bean and schedules
                // the record-set update. stat stays true on this path.
                groupsbean.name = newGroupName;
                groupsbean.icon = "-1";
                DBManager.updateGroup(mContext, groupsbean);
                DBManager.UpdateRecordSetFlagWithTimer(mContext);
            }
            finish();
        }

        return stat;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The delete item is visible only in edit mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.editgroup_menu, menu);
        MenuItem m = menu.findItem(R.id.deleteMenuBut);
        m.setVisible(editView);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home cancels. The following chain is a separate if, so Home is also tested there, but it
        // matches none of those IDs.
        if (id == android.R.id.home) {
            CancelGroupProcess();
        }
        if (id == R.id.deleteMenuBut) {
            DeleteGroupProcess();
        } else if (id == R.id.saveMenuBut) {
            SaveGroupProcess();
        } else if (id == R.id.cancelMenuButMenuBut) {
            CancelGroupProcess();

        } else if (id == R.id.lockMenuButMenuBut) {
            LockGroupProcess();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from onPause: fires an immediate auto-sync and records the current time through
     * DBManager before super.onPause. It uses mContext, which onCreate sets.
     */
    private void onPauseEditGroup() {

        if (Constants.DEBUG)
            Log.d("EditGroup", "onPause");

        DBManager.ImmediateFireAutoSyncProcess(mContext);
        DBManager.setCurrentMilies(this);
        super.onPause();
    }

    /**
     * Asks for confirmation first; choosing cancel does nothing.
     */
    private void DeleteGroupProcess() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        DBManager.GetDialogTitleView(mContext, alert,
                R.string.deleteGroupConfirmationStr);
        alert.setMessage(R.string.deleteGroupMessageStr)
                .setPositiveButton(R.string.okBtnStr,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // On OK, opens "MSDB.db" directly, deletes groupID and closes the
                                // handle. It then rebuilds MainCache's lists, marks the database
                                // updated, sets result code 5 for the caller and schedules the
                                // record-set update.
                                SQLiteDatabase _dbg = mContext
                                        .openOrCreateDatabase(
                                                "MSDB.db", 0,
                                                null);
                                DBManager.deleteGroupFromTable(mContext,
                                        groupID, _dbg);
                                _dbg.close();
                                MainCache.RebuildArrayLists(mContext, getFilesDir());
                                DBManager.setDbUpdatedFlag(mContext, 1L);
                                finish();

                                Intent data = new Intent();
                                setResult(5, data);
                                finish();

                                DBManager.UpdateRecordSetFlagWithTimer(mContext);

                            }
                        })
                .setNegativeButton(R.string.cancelStr,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                            }
                        });

        alert.show();
    }

    /**
     * The keyboard is hidden whether or not the save succeeds. A failed check leaves the screen
     * open behind its toast or alert.
     */
    private void SaveGroupProcess() {
        localSave();

        Util.HideSoftKeyboard(mContext, groupNameText.getWindowToken());
    }

    /**
     * Setting 0 undoes the 1 written in onCreate, so leaving by cancel does not leave the updated
     * flag set.
     */
    private void CancelGroupProcess() {
        DBManager.setDbUpdatedFlag(this, 0L);
        finish();
        Util.HideSoftKeyboard(mContext, groupNameText.getWindowToken());
    }

    /**
     * When DBManager.IsLoggedIn is non-empty, clears the auth string and opens Login without
     * finishing this screen. Otherwise it only shows the lock message.
     */
    private void LockGroupProcess() {
        if (!DBManager.IsLoggedIn.equals("")) {
            DBManager.ClearAuthStr(this);
            Intent login = new Intent(this, Login.class);
            login.putExtra("value", "dummy");
            startActivity(login);
        } else {
            Toast.makeText(this, R.string.LockMsg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends each of the four buttons to the same handler its menu item uses.
     */
    public void onClick(View v) {

        if (v.getId() == R.id.SaveGroupImagebtn) {
            SaveGroupProcess();
        } else if (v.getId() == R.id.DeleteGroupImagebtn) {
            DeleteGroupProcess();
        } else if (v.getId() == R.id.CancelGroupImagebtn) {
            CancelGroupProcess();
        } else if (v.getId() == R.id.LockGroupImagebtn) {
            LockGroupProcess();
        }

    }

    /**
     * Kiwi sees the result first; the superclass gets it only when Kiwi reports it unhandled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen's setup, including super.onCreate, runs before Kiwi is attached.
        onCreateEditGroup(savedInstanceState);
        Kiwi.onCreate(this, false);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Kiwi may supply a dialog for the id; a null result falls back to the superclass.
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        return (dialog != null) ? dialog : super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        return (dialog != null) ? dialog : super.onCreateDialog(id, args);
    }

    @Override
    public void onDestroy() {
        // The superclass is destroyed first, then Kiwi is told.
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {

        // Like the other lifecycle overrides, this runs the screen helper, which already calls the
        // superclass method, and then the Kiwi hook.
        onPauseEditGroup();

        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {

        onResumeEditGroup();

        Kiwi.onResume(this);

    }

    @Override
    public void onStart() {
        onStartEditGroup();

        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        onStopEditGroup();

        Kiwi.onStop(this);

    }
}
