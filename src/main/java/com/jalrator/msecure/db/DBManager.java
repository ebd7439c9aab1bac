/*
 * Central static helper around one SQLite database file and one SharedPreferences file, both
 * opened under the same DBNAME. Every database method opens its own connection, does one job and
 * closes it before returning, so callers hold no handle between calls. The preference methods are
 * typed get/set pairs that commit at once. A few methods combine both stores: getLastType checks a
 * remembered table name against primarytable, and GetAlphaSort moves an old boolean sort flag into
 * the integer SortMode and rewrites the collapse table to match.
 */
package com.jalrator.msecure.db;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.jalrator.msecure.MainCache;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.SyncAddRecordInfo;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.EncodeColumnName;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class DBManager {
	/**
	 * Starts null; nothing in this class assigns or fills it.
	 */
	public  static ArrayList<SyncAddRecordInfo> SyncAddRecordInfoList;
	/**
	 * Used as the database file name and as the SharedPreferences file name, so every method here
	 * reads and writes the same two stores.
	 */
	private static String DBNAME = "MSDB.db";
	private static Random rand = new Random();	
	public static String LastSearchQury = "";
	public static Boolean DbChangedInSearchWindow = false;	
	public static boolean SetLockStr = true;
	
	public static Blowfish AuthBlowFish = null;	
	public static String IsLoggedIn = "";
	
	/**
	 * Either condition is enough, so a name such as x.jpg passes both this filter and
	 * CustomPhotosFilter.
	 */
	public static FilenameFilter CustomIconFilter = new FilenameFilter() { public boolean accept(File dir, String name) { return ( (name.startsWith("mc_") || name.endsWith(".jpg") ) ? true : false ); } };
	public static FilenameFilter CustomPhotosFilter = new FilenameFilter() { public boolean accept(File dir, String name) { return ( (name.startsWith("ms_") || name.endsWith(".jpg") ) ? true : false ); } };		
		
	/**
	 * Must be paired with SetDBTransactionEnd on the same database object, or the transaction
	 * stays open.
	 */
	public static void SetDBTransactionStart(SQLiteDatabase _DBObject)	{
		_DBObject.beginTransaction();		
	}
	
	/**
	 * Marks the transaction successful before ending it, so everything done since
	 * SetDBTransactionStart is committed; ending without that mark would roll it back.
	 */
	public static void SetDBTransactionEnd(SQLiteDatabase _DBObject)
	{
		_DBObject.setTransactionSuccessful();
		_DBObject.endTransaction();
	}

	/**
	 * Writes a column order into the row with rowid 4 of the given table, one value per column,
	 * skipping the encoded notes column, and then stores the total column count in that notes
	 * column.
	 */
	public static void updateOrder(Context context, String tableName,
			int[] _order) {
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		Cursor cc = db.query(tableName, null, null, null, null, null, null);
		String[] dbColumns = cc.getColumnNames();
		// Nothing is written when the table has no rows.
		if(cc.getCount() > 0) {
			cc.moveToFirst();
			cc.moveToNext();
			cc.moveToNext();
			cc.moveToNext();
			int i = 0;
			int j = 0;
			String EncodedNotesColumn = EncodeColumnName.SetValue("_Notes_");
			// The loop runs once per column except one, and j jumps past the notes column.
			// Example: columns [a, N, b, c] with N the encoded notes column: i=0 writes _order[0]
			// to a; i=1 sees N, so j becomes 2 and _order[1] goes to b; i=2 writes _order[2] to c;
			// then N receives 4.
			while(i < dbColumns.length - 1) {
				if(dbColumns[i].equals(EncodedNotesColumn)) 
					j++;
				try {
					// Any failure here, including an _order array shorter than the loop, is
					// swallowed, so only that column is left unchanged.
					String query = "update " + tableName + " set '" + dbColumns[j] + "'='" + _order[i] + "' where rowid=4";
	 				db.execSQL(query);
	 			} catch(Exception e) {
	 				
	 			}
				i++;
				j++;
			}
			// Runs outside the try, so a failure here propagates after the loop has already
			// written its values.
			String query = "update " + tableName + " set '" + EncodedNotesColumn + "'='" + dbColumns.length + "' where rowid=4";
			db.execSQL(query);
		}		
		cc.close();
		db.close();
	}
		
	public static void setRecentAppsSettingFlag(Context context, boolean sentFrom) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("RecentApps", sentFrom);
		ed.commit();	
	}
	
	public static boolean GetRecentAppsSettingFlag(Context context)	{
		boolean DefaultFlag = true;		
		// Defaults to true when the flag has never been stored.
		return context.getSharedPreferences(DBNAME, 0).getBoolean("RecentApps", DefaultFlag);				
	}
	
	/**
	 * Returns the stored group ids for one sort mode, or null rather than an empty list when none
	 * match, so callers must check for null. The ids keep the single quotes InsertGroup wraps
	 * around them.
	 */
	public static ArrayList<String> getCollapsedGroups(Context context, int SortMode) {
		ArrayList<String> result = null;
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME,Context.MODE_PRIVATE, null);		
		// Creating the table on demand lets the query run on a fresh database.
		db.execSQL("CREATE TABLE IF NOT EXISTS rem_collapse (_id TEXT,alphaSort TEXT)");		
		Cursor mainCursor = db.query("rem_collapse", null, "alphaSort='" + String.valueOf(SortMode) + "'", null, null, null, null);		
		if(mainCursor != null && mainCursor.getCount() > 0){			
			result = new ArrayList<String>();
			mainCursor.moveToFirst();
			int i = 0;
			do {
				if(Constants.DEBUG)
					Log.d("Parth", mainCursor.getString(0) + " -- " + mainCursor.getString(1));
				result.add(mainCursor.getString(0));
				i++;
			} while(mainCursor.moveToNext());
		}
		mainCursor.close();
		db.close();
		return(result);
	}
	
	/**
	 * Converts old 'true'/'false' sort values to '1'/'0' so existing rows match the integer
	 * SortMode that the other collapse methods query with.
	 */
	public static void UpdateCollapseExpandGroups(Context context){
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME,Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS rem_collapse (_id TEXT,alphaSort TEXT)");
		String query = "update rem_collapse set alphaSort='1' where alphaSort='true'";
		db.execSQL(query);
		query = "update rem_collapse set alphaSort='0' where alphaSort='false'";
		db.execSQL(query);
		db.close();
	}
	
	/**
	 * Records a group for a sort mode at most once. The name is stored wrapped in single quotes.
	 */
	public static void InsertGroup(Context context, String GroupName, int SortMode){
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME,Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS rem_collapse (_id TEXT,alphaSort TEXT)");		
		// In SQL, '''x''' is the literal 'x' with its quotes, matching how the name is stored.
		// Example: GroupName Bank and SortMode 1 store _id 'Bank' with alphaSort 1; a second
		// identical call finds that row and inserts nothing.
		Cursor c = db.query("rem_collapse", new String[]{"_id"}, "_id='''" + addSingleQuote(GroupName) + "''' and alphaSort='" + String.valueOf(SortMode) + "'", null, null, null, null);		
		if (c==null || c.getCount()==0){
			ContentValues cv = new ContentValues();
			cv.put("_id", "'" + GroupName + "'");
			cv.put("alphaSort", String.valueOf(SortMode));
			db.insert("rem_collapse", null, cv);
		}
		c.close();
		db.close();
	}
	
	public static void DeleteGroups(Context context, String GroupName, int SortMode){
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME,Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS rem_collapse (_id TEXT,alphaSort TEXT)");		
		// Uses the same quoted match as InsertGroup, so it removes only the row for this name and
		// sort mode.
		db.delete("rem_collapse", "_id='''" + addSingleQuote(GroupName) + "''' and alphaSort='" + String.valueOf(SortMode) + "'", null);
		db.close();
	}

	public static void setEnableNotification(Context context, boolean notification) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("notification", notification);		
		ed.commit();
	}
	
	public static boolean isAutoCopyUserName(Context context) {
		return context.getSharedPreferences(DBNAME, 0).getBoolean("autoCopyUserName", false);		
	}
	
	public static void setAutoCopyUserName(Context context, boolean autoCopy) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("autoCopyUserName", autoCopy);		
		ed.commit();
	}
	
	public static boolean isAutoCopyPassword(Context context) {
		return context.getSharedPreferences(DBNAME, 0).getBoolean("autoCopyPassword", false);		
	}
	
	public static void setAutoCopyPassword(Context context, boolean autoCopy) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("autoCopyPassword", autoCopy);		
		ed.commit();
	}
	
	public static boolean isNotificationEnabled(Context context) {
		// Notifications default to off when never set.
		return context.getSharedPreferences(DBNAME, 0).getBoolean("notification", false);		
	}

	/**
	 * Stores the current time as the last activity before calling StartClearClipboardThread, so
	 * that call runs after the new time is saved.
	 */
	public static void setCurrentMilies(Context context) {
		if (Constants.DEBUG)
			Log.d("Parth","setCurrentMilies");
		Calendar calendar = Calendar.getInstance();
		long milliseconds = calendar.getTimeInMillis();
		setLastActivtyMilies(context, milliseconds);
		StartClearClipboardThread(context);
	}

	public static void setLastActivtyMilies(Context context, long miliseconds) {
		if (Constants.DEBUG)
			Log.d("Parth","setLastActivtyMilies="+miliseconds);
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong("LastActivtyMilies", miliseconds);
		ed.commit();
	}
	
	public static long getLastActivtyMilies(Context context) {
		// Returns 0 when no activity time has been stored.
		return context.getSharedPreferences(DBNAME, 0).getLong("LastActivtyMilies", 0);
	}
	
	public static void setTwoPanelLayoutFlag(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("TwoPanelLayoutFlag", value);
		ed.commit();
	}
	
	public static long getTwoPanelLayoutFlag(Context context) {
		// Stored as an int and widened to long; -1 means the value was never set.
		return context.getSharedPreferences(DBNAME, 0).getInt("TwoPanelLayoutFlag", -1);
	}
	
	public static void setDbUpdatedFlag(Context context, long value) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong("DBUpdate", value);
		ed.commit();
	}
	
	/**
	 * Returns 0 when the flag has never been stored.
	 */
	public static long getDbUpdatedFlag(Context context) {
		return context.getSharedPreferences(DBNAME, 0).getLong("DBUpdate", 0);		
	}
	
	public static void setTheme(Context context, int mode) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("theme", mode);
		ed.commit();
	}
	
	public static int getTheme(Context context) {
		return context.getSharedPreferences(DBNAME, 0).getInt("theme", 0);
	}	
	
	public static int getMode(Context context) {
		return context.getSharedPreferences(DBNAME, 0).getInt("dmode", 0);
	}
	
	public static void setMode(Context context, int mode){
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("dmode", mode);
		ed.commit();
	}
	
	public static boolean getNumFlag(Context context) {
		return context.getSharedPreferences(DBNAME, 0).getBoolean("nummode", false);
	}
	
	public static void setNumFlag(Context context, boolean nummode){
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("nummode", nummode);
		ed.commit();
	}
	
	/**
	 * If reading the key throws, for example when it holds a non-int value, the default index is
	 * returned instead.
	 */
	public static int getFontSizeIndex(Context context) {
		int rtnvalue = Constants.FONT_INDEX_DEFAULT;
		try
		{
			rtnvalue = context.getSharedPreferences(DBNAME, 0).getInt("fontSizeIndex",Constants.FONT_INDEX_DEFAULT);
		}		
		catch(Exception e) { 
			rtnvalue = Constants.FONT_INDEX_DEFAULT;
		}
		return rtnvalue;
	}

	public static void setFontSizeIndex(Context context, int mode) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("fontSizeIndex", mode);
		ed.commit();
	}
		
	/**
	 * Returns an empty string when no locale is stored or reading it fails.
	 */
	public static String getCustomLocale(Context context) {
		String LanguageCode = "";
		try
		{
			LanguageCode = context.getSharedPreferences(DBNAME, 0).getString("LocaleCode", "");
		}
		catch(Exception e){}
		return LanguageCode; 
	}
	
	public static void setCustomLocale(Context context,String languagecode){
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("LocaleCode", languagecode);
		ed.commit();
	}
	
	public static void setRestartMainActivityFlag(Context context, boolean sentFrom) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("RestartMainActivityFlag", sentFrom);
		ed.commit();	
	}
	
	public static boolean GetRestartMainActivityFlag(Context context)	{
		boolean DefaultFlag = false;		
		return context.getSharedPreferences(DBNAME, 0).getBoolean("RestartMainActivityFlag", DefaultFlag);				
	}

	public static void setDisplayLayoutChangedFlag(Context context, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("DisplayLayoutChangedFlag", value);
		ed.commit();
	}
	
	/**
	 * Generic accessors for any key in the same preferences file, so a FlagName equal to one of
	 * the named keys above shares its value.
	 */
	public static boolean GetBooleanFlag(Context context, String FlagName, boolean DefaultValue){
		boolean rtnvalue = DefaultValue;
		try{
			rtnvalue = context.getSharedPreferences(DBNAME, 0).getBoolean(FlagName, DefaultValue);
		} catch(Exception e) {}
		return rtnvalue;
	}

	public static void setBooleanFlag(Context context, String FlagName, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(FlagName, value);
		ed.commit();
	}

	public static String GetStringSharedPrefValue(Context context,String FlagName,String DefaultValue) {
		return context.getSharedPreferences(DBNAME, 0).getString(FlagName, DefaultValue);
	}
	
	public static void SetStringSharedPrefValue(Context context,String FlagName,String value) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(FlagName, value);
		ed.commit();
	}

	public static void SetLongSharedPrefValue(Context context,String FlagName,long value) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong(FlagName, value);
		ed.commit();
	}
	
	public static long GetLongSharedPrefValue(Context context,String FlagName,long DefaultValue) {
		return context.getSharedPreferences(DBNAME, 0).getLong(FlagName, DefaultValue);
	}

	public static boolean GetDisplayLayoutChangedFlag(Context context) {
		return context.getSharedPreferences(DBNAME, 0).getBoolean("DisplayLayoutChangedFlag", false);
	}
	
	public static void setLastType(Context context, String table){
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("mem_table", table);
		ed.commit();
	}
	
	/**
	 * Returns the remembered table name such as "t3", checked against primarytable. substring(1)
	 * drops the leading character to get the tId, here 3; if no row has that tId, "t1" is returned
	 * instead.
	 */
	public static String getLastType(Context context){
		String TableName = context.getSharedPreferences(DBNAME, 0).getString("mem_table", "t1");
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME,Context.MODE_PRIVATE, null);		
		Cursor c = db.query("primarytable", new String[]{"tId"}, "tId =" + TableName.substring(1), null, null, null, null);		
		if(c == null || c.getCount() == 0)
			TableName = "t1";
		c.close();
		db.close();
		
		if(TableName.equals(""))
			TableName = "t1";
		
		return TableName;
	}
	
	public static void SetExternalSDCardStatus(Context context, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("ExternalSDCardSet", value);
		ed.commit();
	}

	public static boolean IsExternalSDCardSet(Context context) {		
		return context.getSharedPreferences(DBNAME, 0).getBoolean("ExternalSDCardSet", false);	
	}

	public static void SetDBVersion(Context context,int flagvalue)	{
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("DefaultDBCreatedFlag", flagvalue);
		ed.commit();
	}
	
	/**
	 * Returns 0 when no version has been stored.
	 */
	public static int GetDBVersion(Context context) {
		return context.getSharedPreferences(DBNAME, 0).getInt("DefaultDBCreatedFlag", 0);
	}

	public static void setMaskSensitiveData(Context context, boolean automask) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("MaskSensitiveData", automask);
		ed.commit();
	}
	
	public static boolean IsMaskSensitiveData(Context context)	{
		// Masking defaults to on when never set.
		return context.getSharedPreferences(DBNAME, 0).getBoolean("MaskSensitiveData", true);
	}
	
	public static void setAlphaSort(Context context, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("AlphaSort", value);
		ed.commit();
	}
	
	public static void setSortMode(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("SortMode", value);
		ed.commit();
	}
	
	/**
	 * On the first call after an old boolean AlphaSort key is found, converts it to SortMode (true
	 * gives 1, false gives 0), converts the collapse table, removes the old key and rebuilds the
	 * cache. Later calls read SortMode, which defaults to 0.
	 */
	public static int GetAlphaSort(Context context)
	{
		int rtnvalue;
		if(context.getSharedPreferences(DBNAME, 0).contains("AlphaSort"))
		{
			if(Constants.DEBUG)Log.d("Parth", "Alpha_Sort Exist!");
			boolean flg = context.getSharedPreferences(DBNAME, 0).getBoolean("AlphaSort", false);
			if (flg)
				rtnvalue = 1;
			else
				rtnvalue = 0;
			
			// The collapse rows are converted and the new mode stored before the old key is
			// removed and the cache rebuilt, so the rebuild sees integer sort values.
			UpdateCollapseExpandGroups(context);
			setSortMode(context,rtnvalue);
			SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);// Remove the old boolean Alpha_Sort flag once migrated to SortMode.
			SharedPreferences.Editor ed = sp.edit();
			ed.remove("AlphaSort");
			ed.commit();
			MainCache.RebuildArrayLists(context, context.getFilesDir());
		}
		else
		{
			if(Constants.DEBUG)
				Log.d("Parth", "Alpha_Sort Not Exist!");
			rtnvalue = context.getSharedPreferences(DBNAME, 0).getInt("SortMode", 0);
		}
		return rtnvalue;
	}

	public static void setThreadState(Context context, boolean isrunning) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("ThreadState", isrunning);
		ed.commit();
	}
	
	public static boolean GetThreadState(Context context)
	{
		boolean flag = true; // Default thread Running
		// Defaults to true when the state has never been stored.
		return context.getSharedPreferences(DBNAME, 0).getBoolean("ThreadState", flag);
	}
	
	public static void setShowSurveyDialogState(Context context, boolean ishow) {
		SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("ShowSurveyDialog", ishow);
		ed.commit();
		// Hiding the dialog also stores the current time in milliseconds under
		// SurveyDialogCancelDate.
		if(!ishow)
		{
			//Save cancel date 
			SetLongSharedPrefValue(context,"SurveyDialogCancelDate", new Date().getTime());
		}		
	}

	public static boolean GetShowSurveyDialogState(Context context)
	{
		boolean flag = true; // Default Show dialog
		return context.getSharedPreferences(DBNAME, 0).getBoolean("ShowSurveyDialog", flag);
	}
	
	public static void SetMainViewVisitedCount(Context context, int count) { 

		// MODE_PRIVATE is 0, so this opens the same preferences file as the other methods.
		SharedPreferences sp = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("MainViewVisitedCount", count);
		ed.commit();
	}
	
	public static int GetMainViewVisitedCount(Context context) { 
		return context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE).getInt("MainViewVisitedCount", 0);
	}

	/**
	 * Message is a string resource id; it is resolved to text and passed to
	 * ChangeProgressBarMessage.
	 */
	public static void UpdateProgressBarMessage(Context mContext,Handler handler, int Message) {
		String MessageStr = mContext.getString(Message).toString();
		ChangeProgressBarMessage(handler, MessageStr);
	}

	/**
	 * Sends the text as msg.obj with what set to 1 to the given handler; nothing is sent when the
	 * handler is null.
	 */
	public static void ChangeProgressBarMessage(Handler handler, String MessageStr) {
		if (handler != null) {
			Message.obtain();
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = MessageStr;
			handler.sendMessage(msg);
		}
	}
	
}
