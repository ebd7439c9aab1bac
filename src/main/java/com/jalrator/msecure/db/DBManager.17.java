/*
 * Static helpers shared by the app's screens, all working on the local database "MSDB.db" or on
 * shared static state. Stored web logins are matched to a page by reducing both URLs to a base
 * domain with GetBaseURL. Stored values are decrypted with AuthBlowFish before that comparison, so
 * AuthBlowFish must be set first. Clipboard clearing, auto-sync and auto-logout are scheduled
 * through handlers and runnables held in Constants, so CopyClipboardText should run before
 * StartClearClipboardThread, and AutoLogOutProcess cancels the pending clear. The remaining
 * methods migrate standard record types, show dialogs and start the Flurry analytics session.
 */
package com.jalrator.msecure.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.jalrator.msecure.Custom;
import com.jalrator.msecure.Login;
import com.jalrator.msecure.R;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.MainTableBean;
import com.jalrator.msecure.data.TableBean;
import com.jalrator.msecure.data.TypeBean;
import com.jalrator.msecure.data.WebLoginBean;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.ParsePList;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class DBManager {
	
	/**
	 * Key object passed to decryptData for every stored URL, username and password read in
	 * GetWebLoginInfoByBaseURL; it must be set before that method runs.
	 */
	public static Blowfish AuthBlowFish = null;
	/**
	 * An empty string is treated as logged out. AutoLogOutProcess and AutoLogoutOnScreenOff both
	 * test it with equals("") before acting.
	 */
	public static String IsLoggedIn = "";
	
	/**
	 * Returns the decrypted username and password of every stored record whose URL has the same
	 * base domain as LoginPageURL. It returns an empty list when no table or row matches. The
	 * database is opened for the call and closed before returning.
	 */
	public static ArrayList<WebLoginBean> GetWebLoginInfoByBaseURL(Context mContext, String LoginPageURL )
	{
		// The page URL is reduced once, so each stored URL only has to be reduced the same way and
		// compared with equals.
		String s = GetBaseURL(LoginPageURL);
		ArrayList<WebLoginBean> WRecList = new ArrayList<WebLoginBean>();
	    ArrayList<MainTableBean> objTableInfo = DBManager.getAllTableInfo(mContext);
	    SQLiteDatabase db = mContext.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE, null);
	    String _tname = "";
	    String _tableName = "";
	    String URLColumnName;
	    String UColumnName;
	    String PwdColumnName;
	    for (int i = 0; i < objTableInfo.size(); i++)
	    {
	    	boolean UserNameExist = false;
	    	boolean PasswordExist = false;
	        _tname = ((MainTableBean)objTableInfo.get(i)).tableName;

	        // Only tables whose type CheckTypeIsWebLogin accepts are scanned, and the table named
	        // "t9" is always skipped.
	        if (DBManager.CheckTypeIsWebLogin(mContext, _tname) && !_tname.equals("t9"))
	        {
                URLColumnName = "";
                UColumnName = "";
                PwdColumnName = "";

                // The companion table, named with a "p" prefix, holds a first row of codes, one
                // per column. Those codes decide which columns of the data table hold the URL, the
                // username and the password.
                _tableName = "p" + _tname;
                Cursor tCursor = db.query(_tableName, null, null, null, null, null, null);
                if ((tCursor != null) && (tCursor.getCount() > 0)) 
                {
                  tCursor.moveToFirst();
                  // The URL column is overwritten on every match, so the last column coded 2 wins.
                  // Username and password keep the first column coded 7 or 8 because of their
                  // Exist flags.
                  for (int idx = 0; idx < tCursor.getColumnCount(); idx++)
                  {
                    if (tCursor.getInt(idx) == 2)
                      URLColumnName = tCursor.getColumnName(idx);
                    if ((tCursor.getInt(idx) == 7) && (!UserNameExist))
                    {
                      UserNameExist = true;
                      UColumnName = tCursor.getColumnName(idx);
                    }
                    if ((tCursor.getInt(idx) == 8) && (!PasswordExist))
                    {
                      PasswordExist = true;
                      PwdColumnName = tCursor.getColumnName(idx);
                    }
                  }
                }
                tCursor.close();
                if (URLColumnName != "") 
                {
                  Cursor c = db.query(_tname, null, null, null, null, null, null);
                  if ((c != null) && (c.getCount() > 0)) 
                  {
                    c.moveToFirst();
                    do
                    {
                      String _urlval = DBManager.GetBaseURL(DBManager.decryptData(mContext, AuthBlowFish, c.getString(c.getColumnIndex(URLColumnName))));
                      if (_urlval.equals(s) )
                      {
                        WebLoginBean wlrecord = new WebLoginBean();
                        wlrecord.Username = DBManager.decryptData(mContext, AuthBlowFish, c.getString(c.getColumnIndex(UColumnName)));
                        wlrecord.Password = DBManager.decryptData(mContext, AuthBlowFish, c.getString(c.getColumnIndex(PwdColumnName)));
                        WRecList.add(wlrecord);
                      }
                    } while (c.moveToNext());
                  }
                  c.close();
                }
	        }
	    }

	    db.close();
	    return WRecList;
	}
	
	public static String GetBaseURL(String URL)
    {
        String DomainStr = URL;
        // replace removes every occurrence of these strings, not only a leading one.
        DomainStr = DomainStr.replace("http://", "").replace("https://", "").replace("www.", "");
        if (DomainStr.indexOf("/") > -1)
            DomainStr = DomainStr.substring(0, DomainStr.indexOf("/"));

        if (DomainStr.indexOf(".") > -1)
        {
            String[] DomainArray = DomainStr.split("[.]");
            if (DomainArray.length > 2)
            {
            	boolean PreDefinedDomainExist = false;
                // Example: "mail.example.co.uk" splits into 4 labels and "co" is in the list, so
                // CaptureLevel becomes 3 and the result is "example.co.uk". For "a.b.example.com"
                // the label "example" is not in the list, so two labels remain and the result is
                // "example.com".
                int CaptureLevel = 2;
                String DomainPart = DomainArray[DomainArray.length - 2].toLowerCase();
                String[] PreDefinedDomainPartArray = "com,co,info,net,org,me,mobi,edu,nom,idv,gen,firm".split(",");
                for (int i = 0; i < PreDefinedDomainPartArray.length; i++) {
                	if (DomainPart.equals(PreDefinedDomainPartArray[i]))
                		PreDefinedDomainExist = true;
                }
                if (PreDefinedDomainExist)
                    CaptureLevel = 3;
                // Each pass removes the leftmost label up to and including its first dot, until
                // the label count is no more than CaptureLevel.
                while (DomainStr.split("[.]").length > CaptureLevel) {
                    DomainStr = DomainStr.substring(DomainStr.indexOf(".") + 1, DomainStr.length());
                }
            }
        }

        if (Constants.DEBUG)
            Log.d("DebugTag", "DomainStr=" + DomainStr);

        return DomainStr.toLowerCase();
    }
	
    /**
     * Finds a "login assist" column in the record at row_id and maps its value to an option code.
     * Values containing "msecure", "auto fill" or "auto submit" give 1, "prompt" gives 4,
     * "default" gives 0, "password clipboard" gives 2 and "password notification" gives 3. The
     * method returns -1 when the table is missing, no such column exists or no value matches.
     */
    public static int OpenWebUrlRecordOpenOption(Context mContext, String lastMemTable, long row_id) {
        int rtnValue = -1;

        
        SQLiteDatabase db1 = mContext.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE,null);
    	Boolean TableExist = doesTableExist(mContext, db1, "MSDB.db", lastMemTable);
    	db1.close();
        if (TableExist) {
            TableBean tableValue = getTableInfo(mContext, lastMemTable, row_id);
            // The loop does not stop at the first match, so if several columns qualify, the last
            // one that matches decides the result.
            for (int i = 0; i < tableValue.columns.length; i++) {
	            if (CheckKeywordValidforLoginAssistAndUserAgent(DecodeColumnName.GetValue(tableValue.columns[i].toString().toLowerCase()), "login assist")) {
	                if (tableValue.values[i] != null) {
	                    String ColumnValue = tableValue.values[i].toString().toLowerCase();
	                    if (CheckKeywordValidforLoginAssistAndUserAgent(ColumnValue, "msecure") || CheckKeywordValidforLoginAssistAndUserAgent(ColumnValue, "auto fill") || CheckKeywordValidforLoginAssistAndUserAgent(ColumnValue, "auto submit")) {
	                        rtnValue = 1;
	                    } else {
	                        if (CheckKeywordValidforLoginAssistAndUserAgent(ColumnValue, "prompt")) {
	                            rtnValue = 4;
	                        } else if (CheckKeywordValidforLoginAssistAndUserAgent(ColumnValue, "default")) {
	                            rtnValue = 0;
	                        } else if (CheckKeywordValidforLoginAssistAndUserAgent(ColumnValue, "password clipboard")) {
	                            rtnValue = 2;
	                        } else if (CheckKeywordValidforLoginAssistAndUserAgent(ColumnValue, "password notification")) {
	                            rtnValue = 3;
	                        }
	                    }
	                }
	            }
            }
            return rtnValue;
        }
        return rtnValue;
    }
    
    
    /**
     * True only when the trimmed, lowercased value equals the keyword with its spaces replaced by
     * one of space, comma, underscore or hyphen. For example "login assist" matches "Login_Assist
     * " and "login-assist" but not "login assist mode".
     */
    public static boolean CheckKeywordValidforLoginAssistAndUserAgent(String ColumnValue, String Keyword)
    {
    	 	String[] possibleMatch = new String[]{" ",",","_","-"};
    	    ColumnValue = ColumnValue.toLowerCase().trim();
    	    Keyword = Keyword.toLowerCase();
    	    for (int i =0;i< possibleMatch.length; i++)
    	    {
    	        if (ColumnValue.equals(Keyword.replace(" ", possibleMatch[i])))
    	            return true;
    	    }
    	    return false;
    }

    /**
     * Shows a non-cancellable notice when the stored AutoBackupError flag is set and returns that
     * flag. The flag itself is left unchanged here.
     */
    public static boolean IsAutoBackupError(Context mcontext) {
        Boolean AutoBackupError = DBManager.GetBooleanFlag(mcontext, "AutoBackupError", false);
        if (AutoBackupError) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
            GetDialogTitleView(mcontext, builder, R.string.AutoBackupErrorTitle);
            builder.setMessage(R.string.AutoBackupErrorMsg);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        return AutoBackupError;
    }

    public static void CopyClipboardText(Context mContext, String copyText)
    {
        try {
            // The text is recorded before it is copied so that the delayed clear can tell whether
            // the clipboard still holds it. Any exception from the clipboard service is silently
            // ignored.
            Constants.LastCopiedText = copyText;
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            clipboard.setText(Constants.LastCopiedText);
        } catch (Exception exc) {
        }
    }

    public static void StartClearClipboardThread(final Context mContext)
    {
        if (Constants.DEBUG)
            Log.d("DebugTag", "Start Clear Clipboard Thread");

        // Nothing is scheduled when no copied text is recorded.
        if (!Constants.LastCopiedText.equals("")) {
            // clear the copied text after 2 minutes
        	long delayInMilliseconds = 120000;
        	// The runnable is kept in Constants so that AutoLogOutProcess can remove it with
        	// removeCallbacks.
        	Constants.CopyToClipBoardRunnable = new Runnable() {
                public void run() {
                    try {
                        ClipboardManager clipboard1 = (ClipboardManager) mContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                        if (Constants.DEBUG)
                            Log.d("DebugTag", "clipboard1.getText() = " + clipboard1.getText());
                        // The clipboard is cleared only if it still holds the text this app
                        // copied, so anything the user copied since is left alone. An exception,
                        // such as the clipboard being empty, is swallowed.
                        if (clipboard1.getText().equals(Constants.LastCopiedText)) {
                            clipboard1.setText(null);
                            Constants.LastCopiedText = "";
                        }
                    } catch (Exception exc) {
                    }
                }
            };

            Constants.CopyToClipBoardHandler.postDelayed(Constants.CopyToClipBoardRunnable, delayInMilliseconds);
        }

    }

    /**
     * Decides on resume whether the session has to be locked. It returns true when the activity is
     * sent to the login screen or finished, and false when the user may continue.
     */
    public static boolean AutoLogOutProcess(Activity mcontext, boolean CloseCurrentActivity)
    {
        boolean rtnFlag = true;
        if (Constants.DEBUG)
            Log.d("DebugTag", "Remove CopyToClipBoardHandler Thread: " + CloseCurrentActivity);

        // The pending clipboard clear is cancelled first, whichever branch follows.
        Constants.CopyToClipBoardHandler.removeCallbacks(Constants.CopyToClipBoardRunnable);

        // When the auto-lock check fails, the stored auth is cleared and the login screen is
        // started. The current activity is then either finished or left open with
        // Custom.aliveCounter set to 1.
        if (Constants.AutoLockSystem(mcontext, true)) {
            ClearAuthStr(mcontext);
            Intent login = new Intent(mcontext, Login.class);
            login.putExtra("value", "dummy");
            mcontext.startActivity(login);
            if (CloseCurrentActivity)
                mcontext.finish();
            else
                Custom.aliveCounter = 1;
        }
        else
        {
            // The session continues when the user is logged in or no "hasauth" value is
            // configured. In that case the trial counter and the auto-backup check run; otherwise
            // the activity is finished.
            if (!IsLoggedIn.equals("") || GetConfigValue(mcontext, "hasauth").equals("")) {
                CheckAndIncrementTrialCounter(mcontext, true);

                CheckAndRunAutoBackupThread(mcontext);
                rtnFlag = false;
            } else
                mcontext.finish();
        }
        return rtnFlag;
    }

    public static void ShowShareDialog(Context mContext,String Title, String Subject, String Content)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, Subject);
        intent.putExtra(Intent.EXTRA_TEXT, Content);
        mContext.startActivity(Intent.createChooser(intent, Title));
    }

    /**
     * Returns true and shows the message when there is no internet connection, and returns false
     * without showing anything when there is one.
     */
    public static boolean ShowNoConnectionDialog(Context mContext, int messageid) {
        boolean rtnVal = true;
        if (!CheckInternetConnection(mContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setMessage(messageid);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else
            rtnVal = false;
        return rtnVal;
    }

    /**
     * If a primarytable row already uses the tId oldtid, that row is deleted and inserted again
     * with the same _id, description, image and active flag but a fresh modDate and no tId value.
     * The new tId is read back for that _id, and the type's t and pt tables are renamed to it,
     * which frees oldtid.
     */
    public static void CheckNewStandardTypeExistUnderPrimaryTable(SQLiteDatabase tempdb, Context mContext, int oldtid)
    {
        Cursor c = tempdb.query("primarytable", null, "tId=" + oldtid, null, null, null, null);
        if ((c != null) && (c.getCount() > 0)) {
            c.moveToFirst();
            if (Constants.DEBUG)
                Log.d("DebugTag", oldtid + " tId exist under the 'primartable'");
            tempdb.delete("primarytable", "tId=" + oldtid, null);
            ContentValues cv = new ContentValues();
            // The values are copied by column position (0, 2, 3 and 4), so this depends on the
            // column order of primarytable.
            cv.put("_id", c.getInt(0));
            cv.put("tDes", c.getString(2));
            cv.put("tImage", c.getString(3));
            cv.put("tActive", c.getString(4));
            cv.put("modDate", new Date().getTime());
            tempdb.insert("primarytable", null, cv);
            int newtId = gettIdFromDB(tempdb, c.getInt(0));
            if (Constants.DEBUG)
                Log.d("DebugTag", "newtId = " + newtId);

            // Both renames run unconditionally, so the t and pt tables for oldtid must exist or
            // execSQL throws.
            tempdb.execSQL("alter table t" + oldtid + " rename to t" + newtId);
            tempdb.execSQL("alter table pt" + oldtid + " rename to pt" + newtId);
            c.close();
        }
    }

    /**
     * Frees oldtid when a deleted_types entry refers to it. It obtains an unused tId from
     * primarytable, points the entry and any t and pt tables at that new tId, and creates
     * deleted_types if it is absent so the query cannot fail.
     */
    public static void CheckNewStandardTypeExistUnderDeletedTypesTable(SQLiteDatabase tempdb, String _dbName, Context mContext, int oldtid)
    {
        tempdb.execSQL("CREATE TABLE IF NOT EXISTS deleted_types (_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING)");
        Cursor c1 = tempdb.query("deleted_types", null, "tId=" + oldtid, null, null, null, null);
        if ((c1 != null) && (c1.getCount() > 0)) {
            c1.moveToFirst();
            if (Constants.DEBUG)
                Log.d("DebugTag", oldtid + " tId exist under the 'deleted_types'");
            //find the new id (primarytable does not have this tId but will with new id)
            int randomId = getRandomID("primarytable", "_id", mContext);
            ContentValues cv1 = new ContentValues();
            cv1.put("_id", randomId);
            cv1.put("tDes", "");
            cv1.put("tImage", "");
            cv1.put("tActive", "true");
            cv1.put("modDate", new Date().getTime());
            tempdb.insert("primarytable", null, cv1);
            int newtId = gettIdFromDB(tempdb, randomId);
            if (Constants.DEBUG)
                Log.d("DebugTag", "newtId = " + newtId);
            tempdb.delete("primarytable", "tId=" + newtId, null); //delete what was just inserted

            // Point the deleted_types entry of the old tId at the new tId
            tempdb.execSQL("update deleted_types set tId='" + newtId + "',modDate='" + new Date().getTime() + "' where tId=" + oldtid);
            // Rename the tables of the old tId to the new tId

            if (doesTableExist(mContext, tempdb, _dbName, "t" + oldtid))
            {
                // Unlike the primarytable path, each rename here is guarded by doesTableExist,
                // because a deleted type may no longer have its tables.
                if (Constants.DEBUG)
                    Log.d("DebugTag", "alter table t" + oldtid + " rename to t" + newtId);


                tempdb.execSQL("alter table t" + oldtid + " rename to t" + newtId);
            }

            if (doesTableExist(mContext, tempdb, _dbName, "pt" + oldtid))
            {
                if (Constants.DEBUG)
                    Log.d("DebugTag", "alter table pt" + oldtid + " rename to pt" + newtId);

                tempdb.execSQL("alter table pt" + oldtid + " rename to pt" + newtId);
            }

            c1.close();
        }
    }

    /**
     * Adds standard types parsed from the GetStandardType plist when they are missing from the
     * database. It returns false if parsing fails or throws, or if addNewType fails, and true
     * otherwise.
     */
    public static boolean AddNewStandardTypes(Context mContext, String _dbName)
    {
        ParsePList plist = new ParsePList();
        String xmlString = GetStandardType(mContext);
        boolean successFlag = false;
        try {
            successFlag = plist.PlistXMLParse(xmlString, false);
        } catch (IOException exc) {
        } catch (XmlPullParserException exc) {
        }

        if (successFlag) {
            SQLiteDatabase tempdb = mContext.openOrCreateDatabase(_dbName, SQLiteDatabase.OPEN_READWRITE, null);
            for (int i = 0; i < plist.typeArrayList.size(); i++) {
                TypeBean typeBean = (TypeBean) plist.typeArrayList.get(i);

                // Only type IDs 18, 19 and 20 are considered, and each is looked up by name in the
                // tDes column, with single quotes escaped by addSingleQuote.
                if ((typeBean.ID == 18) || (typeBean.ID == 19) || (typeBean.ID == 20)) {
                    Cursor c2 = tempdb.query("primarytable", null, "tDes='" + addSingleQuote(typeBean.name) + "'", null, null, null, null);
                    if ((c2 == null) || (c2.getCount() == 0)) {
                        // Right here check that whether all standard types are exists in the primarytable or not
                        int oldtid = typeBean.ID;

                        if (Constants.DEBUG)
                            Log.d("DebugTag", "oldtid = " + oldtid);

                        // Both checks run before addNewType so that the fixed typeBean.ID is free
                        // in primarytable and in deleted_types when the type is inserted with it.
                        CheckNewStandardTypeExistUnderPrimaryTable(tempdb,mContext,oldtid);

                        CheckNewStandardTypeExistUnderDeletedTypesTable(tempdb,_dbName,mContext,oldtid);

                        typeBean.modDate = String.valueOf(new Date().getTime());
                        if (addNewType(mContext, tempdb, _dbName, typeBean, typeBean.ID) == false)
                            return false;
                        c2.close();
                    }
                }
            }

            CloseDBObject(tempdb);

            return true;
        }
        return false;
    }

    /**
     * Clears the pending restart name and opens Custom with "browser_back" set.
     */
    public static void RestartMainViewActivity(Context mContext) {
        Constants.RestartActivityName = "";
        Intent intent = new Intent(mContext,Custom.class);
        intent.putExtra("browser_back", "true");
        mContext.startActivity(intent);
    }

    /**
     * Only an enabled auto-sync is turned off, and the flag set alongside it asks the app to offer
     * re-enabling it later.
     */
    public static void DisableAutoSyncByRestoreTask(Context mContext) {
        if (Constants.DEBUG)
            Log.d("DebugTag", "DisableAutoSyncByRestoreTask");
        if (DBManager.GetBooleanFlag(mContext, "AutoSyncFlag", false)) {
            DBManager.setBooleanFlag(mContext, "AutoSyncFlag", false);
            DBManager.setBooleanFlag(mContext, "ShowAutoSyncEnableDialog", true);
        }
    }

    public static void StopAutoSyncRecurringThread() {
        if (Constants.DEBUG)
            Log.d("DebugTag2", "StopAutoSyncRecurringThread");
        Constants.AutoSyncCheckHandler.removeCallbacks(Constants.autoSyncRunnable);
    }

    /**
     * The delay is given in seconds, so 30 posts the runnable after 30000 ms. Nothing is posted
     * while Constants.ApplicationPaused is true.
     */
    public static void StartAutoSyncRecurringThread(int delaysecond) {
        if (Constants.ApplicationPaused == false) {
            if (Constants.DEBUG)
                Log.d("DebugTag2", "StartAutoSyncRecurringThread");
            Constants.AutoSyncCheckHandler.postDelayed(Constants.autoSyncRunnable, delaysecond * 1000);
        }
    }
    
    /**
     * Marks the app as paused and, after 2000 ms, restarts the auto-sync runnable at once if the
     * app is still paused. It always goes on to AutoLogoutOnScreenOff, even when a sync is already
     * running.
     */
    public static void ImmediateFireAutoSyncProcess(final Context mContext) {
        //Skip while a sync process is already running
        if (!DBManager.GetBooleanFlag(mContext, "AutoSyncProcessRunningFlag", false)) {
            if (Constants.DEBUG)
                Log.d("DebugTag", "ImmediateFireAutoSyncProcess Called...............");

            // Setting this flag also blocks StartAutoSyncRecurringThread until it is cleared.
            Constants.ApplicationPaused = true;
            //Wait for 2 seconds and fire only if the application is still paused
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (Constants.ApplicationPaused) {
                        if (Constants.DEBUG)
                            Log.d("DebugTag", "ImmediateFireAutoSyncProcess Executed...............");
                        //Stop the existing AutoSyncRecurring thread
                        DBManager.StopAutoSyncRecurringThread();
                        //Reset the interrupted time
                        DBManager.SetLongSharedPrefValue(mContext, "AutoSyncInterruptedTime", 0);
                        //Start the AutoSyncThread immediately
                        Constants.AutoSyncCheckHandler.post(Constants.autoSyncRunnable);
                    }
                }
            }, 2000);

        }
        AutoLogoutOnScreenOff(mContext);
    }
    /**
     * Schedules a lock for a logged-in user whose screen is off. It is skipped when the auto-lock
     * value is 6 or Constants.ThreadProcessExist is set.
     */
    public static void AutoLogoutOnScreenOff(final Context mContext) {
        if (!IsLoggedIn.equals(""))         {
            int id = getAutoLockValue(mContext);
            if ((id != 6) && !Constants.ThreadProcessExist) {
                PowerManager powerManager = (PowerManager) mContext.getSystemService(android.content.Context.POWER_SERVICE);
                boolean isScreenOn = powerManager.isScreenOn();
                if (!isScreenOn)
                {
                    if (Constants.DEBUG)
                        Log.d("DebugTag4", "Custom - Screen is locked fired...............................");
                    final long ExecutionTime;
                    // The delay is in seconds: a value of 0 gives 1 second, and any other value
                    // gives 60 per unit, so 5 gives 300 seconds, or 300000 ms.
                    if (id == 0)
                        ExecutionTime = 1;
                    else
                        ExecutionTime = 60 * id;

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (Constants.DEBUG)
                                Log.d("DebugTag4", "Custom - Screen is locked Executed...............................");
                            // When the delay ends, the lock happens only if the app is still
                            // paused and the auto-lock check passes. It then resets the
                            // last-activity time, clears the auth and opens the login screen.
                            if (Constants.ApplicationPaused && (Constants.AutoLockSystem(mContext, false))){
                                setLastActivtyMilies(mContext,0);
                                if (Constants.DEBUG)
                                    Log.d("DebugTag4", "Locked Screen...............................");

                                ClearAuthStr(mContext);
                                Intent login = new Intent(mContext, Login.class);
                                login.putExtra("value", "dummy");
                                mContext.startActivity(login);
                            }
                        }
                    }, 1000 * ExecutionTime);


                }
            }
        }

    }
    
    /**
     * Shows a message with a single OK button that only dismisses the dialog.
     */
    public static void ShowAlertDialog(Context mContext, int MessageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(MessageId)
                .setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }
    
    public static void ShowAlertDialogWithTitle(Context mContext, int title, int MessageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title).setMessage(MessageId)
                .setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }
    
    public static void StartFlurryAnalyticSession(Context mContext)
    {
    	if (Constants.DEBUG)
    		Log.d("DebugTag", "StartFlurryAnalyticSession - " + Constants.IsFreemiumVersion);
    	
        // The flag named by Constants.IsFreemiumVersion selects which of the two key strings the
        // Flurry session is started with.
        if (!GetBooleanFlag(mContext, Constants.IsFreemiumVersion, false)) {
        	FlurryAgent.onStartSession(mContext, "YOUR_FLURRY_API_KEY");   
         } else {
         	FlurryAgent.onStartSession(mContext, "YOUR_FLURRY_FREEMIUM_API_KEY");           
         }
    }

}
