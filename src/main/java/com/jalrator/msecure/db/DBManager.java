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
import com.jalrator.msecure.data.FieldBean;
import com.jalrator.msecure.data.MainTableBean;
import com.jalrator.msecure.data.TableProperty;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.FieldComparator;
import java.text.SimpleDateFormat;
import java.util.Collections;
import com.jalrator.msecure.R;
import com.jalrator.msecure.data.ChildListDataBean;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.ShowableBean;
import com.jalrator.msecure.data.TableBean;
import com.jalrator.msecure.data.WebLoginBean;
import com.jalrator.msecure.util.Util;
import com.jalrator.msecure.CustomExceptionHandler;
import com.jalrator.msecure.util.SHA256;
import android.database.SQLException;
import com.jalrator.msecure.Sync;
import com.jalrator.msecure.data.ConnectionBean;
import java.io.IOException;
import com.jalrator.msecure.data.TypeBean;
import com.jalrator.msecure.data.FieldsBean;
import com.jalrator.msecure.data.RecordBean;
import com.jalrator.msecure.data.RecordFieldBean;
import com.jalrator.msecure.util.DecodeXMLString;
import com.jalrator.msecure.data.RecordBeanForSync;
import android.content.res.Resources;
import com.jalrator.msecure.data.Attachments;
import com.jalrator.msecure.util.ParsePList;
import org.xmlpull.v1.XmlPullParserException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import com.jalrator.msecure.util.Dropbox;
import com.jalrator.msecure.util.XMLBacupFileFilter;
import java.util.Arrays;
import java.util.Comparator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import com.jalrator.msecure.EditItem;
import com.jalrator.msecure.fragments.EditRecordFragment;
import com.jalrator.msecure.mBrowserTabs;
import com.jalrator.msecure.util.PasswordMeter;
import java.security.SecureRandom;
import android.view.WindowManager;
import android.os.PowerManager;
import android.text.ClipboardManager;
import com.flurry.android.FlurryAgent;
import com.jalrator.msecure.Custom;
import com.jalrator.msecure.Login;
import android.content.ActivityNotFoundException;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;
import com.jalrator.msecure.GoPremium;
import com.jalrator.msecure.InternalStorageContentProvider;
import com.jalrator.msecure.SamsungPayment;
import com.jalrator.msecure.billing.util.IabHelper;
import com.jalrator.msecure.billing.util.IabResult;
import com.jalrator.msecure.billing.util.Inventory;
import com.jalrator.msecure.billing.util.Purchase;
import com.jalrator.msecure.cropimage.CropImage;
import com.squareup.picasso.Picasso;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class DBManager {
	/**
	 * Used as the database file name and as the SharedPreferences file name, so every method here
	 * reads and writes the same two stores.
	 */
	private static String DBNAME = "MSDB.db";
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
	

	/*
	 * Keeps user-defined record types and their records in one private SQLite database. The registry
	 * table primarytable lists each type by tId, and each type gets a data table "t<tId>" plus a
	 * property table "pt<tId>" whose five rows hold, per column, the data type, showable flag,
	 * sensitive flag, display order and field ID. Record text is passed through encryptData and
	 * decryptData with the shared AuthBlowFish, so that field must be set before records are written
	 * or loaded. Type deletions are logged in deleted_types. Each public method opens the database
	 * itself and closes it before returning.
	 */

	
	/**
	 * With update false, registers tableName as a new type and returns its tId, or -1 when a type
	 * of that exact description already exists or the data table cannot be created; with update
	 * true, tableName is taken as an existing "t<tId>" name, only missing tables are created, and
	 * 0 is returned.
	 */
	public static int createDB(Context context,String tableName,String imageid,String primary,ArrayList<String> tableColumn,ArrayList<TableProperty> tb ,boolean update,boolean primarytype){
		
		// _Notes_ always ends up as a column with a hidden text property, keeping tableColumn and
		// tb the same length, which the property-row loops below depend on.
		if(!tableColumn.contains("_Notes_")){
			tableColumn.add("_Notes_");
			TableProperty tpp= new TableProperty();
			tpp.dataType=0;
			tpp.showable=false;
			tpp.ID=0;
			tb.add(tpp);
		}
		SQLiteDatabase db= context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		
		String tName=tableName;
		
		int latestColumn =0;
		ContentValues cv= new ContentValues();
		
		//_id - Unique ID, tId - table number, tDes - Table Description, tImage - table default image for row
		String tableQuery="CREATE TABLE IF NOT EXISTS primarytable (_id INTEGER, tId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, tDes TEXT NOT NULL, tImage TEXT NOT NULL, tActive TEXT NOT NULL DEFAULT 'TRUE', modDate INTEGER)";
		
		if(!update){
				//check existance of same table by name;
				Cursor c=db.query("primarytable", new String[]{"_id","tDes"}, null, null, null, null, null);
				ArrayList<String> desNames= new ArrayList<String>();
				if(c!=null && c.getCount()>0){
					c.moveToFirst();
					do{
						desNames.add(c.getString(1));
					}while(c.moveToNext());
					c.close();
				}
				// The name match is exact and case-sensitive, so "Bank" and "bank" count as
				// different types.
				if(desNames.contains(tableName)){
					db.close();
					return -1;
				}
				
			db.execSQL(tableQuery);
		
			db.close();
		
			int randomId=getRandomID("primarytable", "_id", context);
		
			db= context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
			c=db.query("primarytable", new String[]{"tId","tDes"}, null, null, null, null, null);
			if(c!=null && c.getCount()>0){
				// The last row of the unordered query is taken as the highest tId.
				c.moveToLast();
				latestColumn=Integer.parseInt(c.getString(0));
				c.close();
			}
		
			// primary types take the next sequential id while it stays below 1000
			if(primarytype){
				// Example: if the last tId is 7, a primary type gets _id 8; once the last tId is
				// 1000 or more, the random id is kept.
				if(latestColumn<1000){
					randomId=latestColumn+1;
				}
				cv.put("_id", randomId);
			}else{
				cv.put("_id", randomId);
			}
			cv.put("tDes", tableName);
			cv.put("tImage", FixIconName(imageid));
			cv.put("tActive", primary);
			// Primary types get modDate 0, so only user-created types carry a real creation time.
			cv.put("modDate", primarytype?0:(new Date().getTime()));
	
			db.insert("primarytable", null, cv);
		
			c= db.query("primarytable", new String[]{"tId","tDes"}, null, null, null, null, null);
			if(c!=null && c.getCount()>0){
				c.moveToLast();
				latestColumn=Integer.parseInt(c.getString(0));
				c.close();
			}
			// Example: a new registry row with tId 12 gives data table t12 and property table
			// pt12.
			tName="t"+latestColumn;
		}
		
		// The six fixed columns come first, so positions 0 to 5 are always __id__, description,
		// __tImage__, __favFlag__, __modDate__ and __groupid__; insertIntoTable and the readers
		// pick plain or encrypted handling by these positions.
		tableQuery="CREATE TABLE IF NOT EXISTS "+tName+" ( __id__ INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, description TEXT NOT NULL, __tImage__ TEXT NOT NULL , __favFlag__ TEXT NOT NULL DEFAULT 'FALSE' ,  __modDate__ INTEGER ,__groupid__ INTEGER NOT NULL DEFAULT 1, ";
		
		String s="";
		// this is for decode all column name enter from UI
		if(tableColumn.size() > 0){
			// Names are decoded first and re-encoded when the SQL is built, so both raw and
			// already-encoded input end up in the same stored form.
			for(int i=0; i< tableColumn.size(); i++)
			tableColumn.set(i,DecodeColumnName.GetValue(tableColumn.get(i)));
		}
		
		// The loop stops after the second-to-last column, and the last one is appended with the
		// closing bracket. Example: [A, B, _Notes_] gives "'A' TEXT , 'B' TEXT , '_Notes_' TEXT)".
		// With one column the loop is skipped, and the list is never empty because _Notes_ was
		// added.
		if(tableColumn.size()>1)
		for(int i=0;i<tableColumn.size();i++){
			
			s+="'"+EncodeColumnName.SetValue(tableColumn.get(i))+"' TEXT ";
			
			s+=" , ";
			if(i==tableColumn.size()-2){
				break;
			}
		}
		s+="'"+EncodeColumnName.SetValue(tableColumn.get(tableColumn.size()-1))+"' TEXT)";
		
		tableQuery+=s;
		
		try{
			if(Constants.DEBUG)
				Log.d("DBLog", "Create Query for t: "+tableQuery);
			
			db.execSQL(tableQuery);
		}	
		catch(Exception ex){
			
			db.close();
			return -1;
		}
		
		//Table For Managing Properties like Order,show/hide,masking
		String pName="";
						
			if(update)
				pName="p"+tableName;
			else
				pName="pt"+latestColumn;
			
			// The property table reuses the same column list, so its columns match the data
			// table's user columns, all as TEXT.
			tableQuery="CREATE TABLE IF NOT EXISTS "+pName+"(";
			tableQuery+=s;
			db.execSQL(tableQuery);
			
			if(Constants.DEBUG)
				Log.d("DBLog", "Create Query for pt: "+tableQuery);
			
			cv.clear();
			// Five rows are inserted in a fixed order: data type, showable "1"/"0", sensitive
			// "1"/"0", 1-based display order, and field ID. getStoredData finds each property by
			// its row position, so this order must not change.
			for(int i=0;i<tb.size();i++){
				cv.put("'"+EncodeColumnName.SetValue(tableColumn.get(i))+"'", tb.get(i).dataType);
			}
			
			db.insert(pName, null, cv);
			
			cv.clear();
			for(int i=0;i<tb.size();i++){
				cv.put("'"+EncodeColumnName.SetValue(tableColumn.get(i))+"'", tb.get(i).showable?"1":"0");
			}
			
			db.insert(pName, null, cv);
			
			cv.clear();
			for(int i=0;i<tb.size();i++){
				cv.put("'"+EncodeColumnName.SetValue(tableColumn.get(i))+"'", tb.get(i).sensitive?"1":"0");
			}
			
			db.insert(pName, null, cv);
			
			cv.clear();
			for(int i=0;i<tb.size();i++){
				cv.put("'"+EncodeColumnName.SetValue(tableColumn.get(i))+"'", String.valueOf(i+1));
			}
			
			db.insert(pName, null, cv);
			cv.clear();
			
			for(int i=0;i<tb.size();i++){
				cv.put("'"+EncodeColumnName.SetValue(tableColumn.get(i))+"'", tb.get(i).ID);
				
				if(Constants.DEBUG)
					Log.d("DBLog - createDB", EncodeColumnName.SetValue(tableColumn.get(i)) +" = " + tb.get(i).ID);
			}
			
			db.insert(pName, null, cv);
			cv.clear();
			
			db.close();
			return latestColumn;
	}
	
	/**
	 * col and values are parallel arrays in the data table's column order. Index 0 is skipped
	 * because __id__ is set from row_id, or from a random id when row_id is 0. The id used is
	 * returned.
	 */
	public static long insertIntoTable(Context context, String tableName, String col[], String[] values,long row_id) {
		long randomID;	
		
		SQLiteDatabase db=context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		ContentValues cv= new ContentValues();
		if(Constants.DEBUG)
			Log.d("DBLog", "Else values[1] = " + values[1]);
		
		// __modDate__ is always the current time in milliseconds; values[4] is ignored.
		cv.put("__modDate__", new Date().getTime());
		
		for(int i=1;i<values.length;i++){
			if(i==4)//4th column is modDate no processing for this.
				continue;
			
			// Example: description (index 1) and user columns from index 6 are encrypted, while
			// __tImage__, __favFlag__ and __groupid__ (2, 3, 5) are stored as given.
			if((i>5) || (i==1)){//column 1 and columns > 5 are stored encrypted.
			if(Constants.DEBUG)
				Log.d("DBLog", "IF values[" + i + "] = " + values[i]);
			
				cv.put("'"+removeSingleQuote(col[i])+"'", encryptData(context,AuthBlowFish,values[i]));
			}
			else{
				if(Constants.DEBUG)
					Log.d("DBLog", "Else values[" + i + "] = " + values[i]);
				
				cv.put("'"+removeSingleQuote(col[i])+"'",values[i]);
			}
		}
		db.close();
		
		 if(row_id == 0)
		  randomID= getRandomID(tableName, "id", context);
		else
		  randomID = row_id;
		
		cv.put("__id__", randomID);
		db=context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		db.insert(tableName, null, cv);
		
		db.close();
		
		return randomID;
		
	}
	
	/**
	 * Expects a "t<tId>" name. Example: "t12" drops t12 and pt12, deletes registry row tId=12 and
	 * logs that type in deleted_types. If no registry row matches, a log entry with _id 0 and tId
	 * 0 is still written.
	 */
	public static void dropTable(Context context,String tableName){
		SQLiteDatabase db=context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		
		String dropStatement="DROP TABLE "+tableName;
		
		db.execSQL(dropStatement);
		
		//Drop properties table.
		db.execSQL("drop table p"+tableName);
		
		// Strips the leading "t" to get the numeric tId.
		String id=tableName.substring(1, tableName.length());
		long _id = 0;
		int tId = 0;
		
		Cursor c= db.query("primarytable", new String[]{"_id","tId"}, "tId="+id, null, null, null, null);
		if(c!=null && c.getCount()>0){
			c.moveToFirst();
			_id=c.getInt(0);
			tId=c.getInt(1);
			if(Constants.DEBUG)
			Log.d("ReorderFields", "_id1 = "+_id);
			c.close();
		}
		
		db.delete("primarytable", "tId="+id, null);
		db.close();
		
		SaveDeleteActionLog(context, _id,  tId,  true);
	}

	/**
	 * Produces the date with dashes, a literal T, then hour (HH, 0 to 23), minute and second
	 * separated by dots, followed by a numeric zone offset such as +0000.
	 */
	public static String createTimeStamp() {
		
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH'.'mm'.'ssZ");
		return formatDate.format(new Date());
	}
	
	
	/**
	 * Creates deleted_records first so the delete cannot fail on a missing table.
	 */
	private static void DeleteActionLog(Context context, long _id) {
		SQLiteDatabase db=context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		
		db.execSQL("CREATE TABLE IF NOT EXISTS deleted_records (_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING, attachment_list text)");
		
		db.execSQL("delete from deleted_records where _id="+_id);
		db.close();

	}

	/**
	 * IsType true logs a deleted type and false a deleted record. modDate is epoch milliseconds
	 * stored in a STRING column. Because _id is the primary key, logging the same _id twice makes
	 * the second insert fail, and SQLiteDatabase.insert returns -1 instead of throwing.
	 */
	private static void SaveDeleteActionLog(Context context,long _id,int tId, Boolean IsType) {
		
		SQLiteDatabase db=context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		ContentValues cv= new ContentValues();
		
		cv.put("_id", _id);
		cv.put("tId", tId);
		cv.put("modDate", new Date().getTime());
		
		if(IsType)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS deleted_types (_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING)");
			db.insert("deleted_types", null, cv);
		}
		else
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS deleted_records (_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING, attachment_list text)");
			db.insert("deleted_records", null, cv);	
		}
			
		if(Constants.DEBUG)
		Log.d("SaveDeleteActionLog","id = "+_id+"tId = "+tId+" IsType = "+IsType);
		db.close();
	}
	//this function is same as of above but it uses an already open database so it doesn't close it after inserting the record.
	private static void SaveDeleteActionLog(SQLiteDatabase db,long _id,int tId, Boolean IsType) {
		ContentValues cv= new ContentValues();
		
		cv.put("_id", _id);
		cv.put("tId", tId);
		cv.put("modDate", new Date().getTime());
		
		if(IsType)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS deleted_types (_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING)");
			db.insert("deleted_types", null, cv);
		}
		else
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS deleted_records (_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING, attachment_list text)");
			db.insert("deleted_records", null, cv);	
		}
	}
	
	/**
	 * Loads every record of every visible type, with types in case-insensitive description order,
	 * then sorts the combined list with FieldComparator.
	 */
	public static ArrayList<FieldBean> getStoredData(Context context){
		
		if(Constants.DEBUG)
			Log.d("DBLog", "getStoredData Start....");
		
		SQLiteDatabase db1 = context.openOrCreateDatabase(DBNAME,
				Context.MODE_PRIVATE, null);
		ArrayList<FieldBean> fb = new ArrayList<FieldBean>();
		
		//Get all type and other details. -- happen once per call. 
		Cursor mainCursor=db1.query("primarytable", new String[]{"tId", "tDes", "tActive", "tImage"}, null,null, null, null, "tDes COLLATE NOCASE");
		
		ArrayList<String> ids=new ArrayList<String>();//Table Id
		ArrayList<String> des=new ArrayList<String>();//Table Names
		ArrayList<String> timg= new ArrayList<String>();
		
		if(mainCursor!=null && mainCursor.getCount()>0){
			mainCursor.moveToFirst();
			
			do{
				//Check for Visible tables only..
				if(!mainCursor.getString(2).equalsIgnoreCase("FALSE")){				
					ids.add("t"+mainCursor.getString(0));
					des.add(mainCursor.getString(1));
					timg.add(mainCursor.getString(3));
				}
			}while(mainCursor.moveToNext());
				
		}
		
		mainCursor.close();
		
		for(int k=0;ids!=null && k<ids.size();k++){
			//Get properties and order for current Table. 
			if(db1==null || !db1.isOpen()){
				db1 = context.openOrCreateDatabase(DBNAME,
				Context.MODE_PRIVATE, null);
			}
			
			ArrayList<String> name=new ArrayList<String>();
			ArrayList<Boolean> masklist=new ArrayList<Boolean>();
			ArrayList<Integer> order=new ArrayList<Integer>();
			
			String tableId=ids.get(k);
			
			Cursor c= db1.query("p"+tableId, null,null,null,null,null,null);
			if(c!=null && c.getColumnCount()>0){
				// Moves from the data-type row to the showable row of the property table.
				c.moveToFirst();
				c.moveToNext();
				
				String columnNames[]=c.getColumnNames();
				for(int i=0;i<columnNames.length;i++){
					
					// For each showable column, the cursor steps down to the sensitive row for the
					// mask flag and to the order row for the display position, then steps back two
					// rows so the next column is read from the showable row again.
					if(c.getString(i)!=null && c.getString(i).equals("1")){
						
						String colnameDyn=c.getColumnName(i);
						
						name.add(c.getColumnName(i));
						c.moveToNext();
						masklist.add(c.getString(c.getColumnIndex(colnameDyn)).equals("1")?true:false);
						c.moveToNext();
						int possiblyNewColumnIndex = c.getInt(c.getColumnIndex(colnameDyn));
						order.add(possiblyNewColumnIndex);
						c.moveToPrevious();
						c.moveToPrevious();
					}
					
				}
			}
			c.close();		
			
			//For each Table get all records.
			c=db1.query(tableId, null,null,null,null,null,"description");
			if(c!=null && c.getCount()>0){
				c.moveToFirst();
				do{
					FieldBean _fb= new FieldBean();//one record
					_fb.columns= new ArrayList<String>();
					_fb.values= new ArrayList<String>();
					
					_fb.tableName=ids.get(k);
					_fb.tableNamedesc=des.get(k);
					_fb.DefautImage=timg.get(k);
				
					_fb.id=c.getString(0);
					_fb.description = decryptData(context,AuthBlowFish,c.getString(1));
					
					ArrayList<String> __name=new ArrayList<String>();
					ArrayList<Boolean> __masklist= new ArrayList<Boolean>();
					ArrayList<Integer> __order= new ArrayList<Integer>();
					
					//Copy arrayLists to keep those safe.
					__name.addAll(name);
					__masklist.addAll(masklist);
					__order.addAll(order);
					//get All Childs for this record..
					_fb.showableItems=getChildrenFast(context, ids.get(k), c.getString(0), __name, __masklist,__order,c);
					String columnNames[]=c.getColumnNames();
					for(int i=0;i<columnNames.length;i++){
						_fb.columns.add(columnNames[i]);
						// Positions 0 and 2 to 5 are stored plain, and description and user
						// columns are decrypted. This mirrors the encryption rule in
						// insertIntoTable.
						if(i<6 && i!=1){
							_fb.values.add(c.getString(i));
						}else{
							_fb.values.add(decryptData(context,AuthBlowFish,c.getString(i)));
						}
					}
					
					fb.add(_fb);
				}while(c.moveToNext());
			}
			c.close();
		}
		
		// Any exception from sorting or closing is ignored, and the list built so far is still
		// returned.
		try{
			Collections.sort(fb, new FieldComparator());
			db1.close();
		}catch(Exception ex)
		{ 
		}
		if(Constants.DEBUG)
			Log.d("DBLog", "getStoredData End....");
		
		return fb;
	}
	
	
	/**
	 * Reads one record from a "t<tId>" table by __id__, along with its type's description and
	 * image. If no row matches, the returned FieldBean has null columns and values.
	 */
	public static FieldBean getSingleData(Context context,String tableName,long RowID) {
		
		SQLiteDatabase db1 = context.openOrCreateDatabase(DBNAME,
				Context.MODE_PRIVATE, null);
		
		//Get all type and other details. -- happen once per call. 
		Cursor mainCursor=db1.query("primarytable", new String[]{"tId", "tDes", "tActive", "tImage"}, "tId="+tableName.substring(1), null, null, null, null);
		
		String tabledesc="";//Table Names
		String tableimg= "";
		
		if(mainCursor!=null && mainCursor.getCount()>0){
			mainCursor.moveToFirst();
				tabledesc=mainCursor.getString(1);//table desc
				tableimg=mainCursor.getString(3);//table image
		} 
		
		mainCursor.close();
		FieldBean _fb= new FieldBean();
		
		//Get properties and order for current Table. 
		if(db1==null || !db1.isOpen()){
			db1 = context.openOrCreateDatabase(DBNAME,
			Context.MODE_PRIVATE, null);
		}
		
		Cursor c=db1.query(tableName, null,"__id__="+RowID,null,null,null,"description");
		
		if(c!=null && c.getCount()>0){
			c.moveToFirst();
			_fb.columns= new ArrayList<String>();
			_fb.values= new ArrayList<String>();
			
			_fb.tableName=tableName;
			_fb.tableNamedesc=tabledesc;
			_fb.DefautImage=tableimg;
		
			_fb.id=c.getString(0);
			_fb.description = decryptData(context,AuthBlowFish,c.getString(1));
					
			//get All Childs for this record..
			_fb.showableItems=getChildren(context, tableName, c.getString(0));
				
			String columnNames[]=c.getColumnNames();
			for(int i=0;i<columnNames.length;i++){
						_fb.columns.add(columnNames[i]);
						if(i<6 && i!=1){
							_fb.values.add(c.getString(i));
						}else{
						    _fb.values.add(decryptData(context,AuthBlowFish,c.getString(i)));
						}
			}					
		}
		
		c.close();
		
		db1.close();
		
		return _fb;
	}
	
	/**
	 * Returns the visible types sorted case-insensitively by description, except that t1 is moved
	 * to the end. Example: t1 "Notes", t2 "Bank", t3 "Zip" gives t2, t3, t1.
	 */
	public static ArrayList<MainTableBean> getAllTableInfo(Context context) {
		
		ArrayList<MainTableBean> result = new ArrayList<MainTableBean>();
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME,
				Context.MODE_PRIVATE, null);
		Cursor mainCursor = db.query("primarytable", new String[]{"tId", "tDes", "tImage",
				"tActive" }, null, null, null, null, "tDes COLLATE NOCASE");
		if (mainCursor != null && mainCursor.getCount() > 0) {
			mainCursor.moveToFirst();
			
			MainTableBean mTBN = null;
			do {
				MainTableBean mTB = new MainTableBean();
				mTB.tableName = "t" + mainCursor.getString(0);
				mTB.tableDescription = mainCursor.getString(1);
				mTB.image = mainCursor.getString(2);
				mTB.isPrimary = mainCursor.getString(3);
		
				//Check for Visible tables only..
				if(!mTB.isPrimary.equalsIgnoreCase("FALSE"))
				{
					//Check if current table is Notes t1 or not.
					if(mTB.tableName.equals("t1")) {
						//if yes then add later separately
						mTBN = mTB;
					}	
					else
						result.add(mTB);
				}
				
			} while (mainCursor.moveToNext());
			
			//Add Note table now..
			if(mTBN != null) {
				result.add(mTBN);
			}
		}
		mainCursor.close();
		db.close();
		return result;
	}
	/**
	 * Returns true only when the table holds at least one row; an empty table gives false.
	 */
	public static boolean proceedInsert(Context context, String tableName) {
		
		boolean proceed=false;
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME,
				Context.MODE_PRIVATE, null);
		  Cursor c= db.query(tableName, null, null, null, null, null, null);
		  if(c!=null && c.getCount()>0)
		  {
			  c.moveToFirst();
			  
			  if(!(c.getColumnNames()==null))
				  proceed=true;
			  else
				  proceed=false;
		  }
		  c.close();
		  db.close();
		  
		  return proceed;
		  
	}

	/*
	 * Reads and updates an SQLite store of record tables, each paired with a "p"-prefixed table whose
	 * rows hold per-field metadata (type, shown, sensitive, order, sync ID). Every method opens the
	 * database by name and closes it before returning, except getGroupsBean, which works on a handle
	 * it is given. Encrypted field values go through decryptData with the shared AuthBlowFish key.
	 * getWebLoginsInfo builds each login from getTableInfo, and getDetailedChild fills each entry from
	 * getChildren, so metadata layout and column offsets must agree across all of them.
	 */
		
	/**
	 * Returns the column names and values of one row (row_id) or, with -1, of the first row, plus
	 * field metadata from the p table sorted by order. Metadata index k describes columns[k+6] and
	 * values[k+6], because the p table has no entries for the six fixed leading columns.
	 */
	public static TableBean getTableInfo(Context context, String tableName, long row_id)
	{
		String[] columns = null;
	    String[] values = null;
	    Integer[] type = null;
	    boolean[] showable = null;
	    boolean[] sensitive = null;
	    int[] order = null;
	    int[] ID = null;
	    
		TableBean result = new TableBean();
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, 0, null);
		Cursor c;
		// With -1 the query is unfiltered, but only the row under the cursor after moveToFirst is
		// read.
		if(row_id!=-1)
		{
			c = db.query(tableName, null, "__id__=" + row_id, null, null, null, null);
		}
		else
		{
			c = db.query(tableName, null, null, null, null, null, null);
		}
		if(c!= null && c.getCount()>0)
		{
			c.moveToFirst();
			columns = c.getColumnNames();
			values = new String[columns.length];
			type = new Integer[columns.length];
			showable = new boolean[columns.length];
			sensitive = new boolean[columns.length];
			order = new int[columns.length];
			ID = new int[columns.length];
		}
		
		// With no matching rows, column names still come from the cursor so callers see the
		// schema; values stays null, and the metadata arrays stay null unless the p table fills
		// them.
		if (columns==null)
		{
			columns = c.getColumnNames();	
		}
		// columns 0 and 2..5 are stored plain, the rest are encrypted
		for (int i=0; i<columns.length && c.getCount()>0; i++)
		{
			if (i<=5 && i!=1)
			{				
				values[i] = c.getString(c.getColumnIndex(c.getColumnNames()[i]));				
			}
			else
			{	
				values[i]=decryptData(context,AuthBlowFish,c.getString(c.getColumnIndex(c.getColumnNames()[i])));
			}
		}	
		c.close();
		
		// The p table rows are read in cursor order as type, showable, sensitive, order and sync
		// ID. A null cell leaves the array default: null Integer, false or 0.
		c = db.query("p" + tableName, null, null, null, null, null, null);		
		if(c!= null && c.getCount()>0)
		{
			
			type = new Integer[c.getColumnCount()];
			showable = new boolean[c.getColumnCount()];
			sensitive = new boolean[c.getColumnCount()];
			order = new int[c.getColumnCount()];
			ID = new int[c.getColumnCount()];
			c.moveToFirst();
			for (int i=0; i<c.getColumnCount(); i++)
			{
				if(!c.isNull(i))
				type[i] = Integer.parseInt(c.getString(i));
			}
			c.moveToNext();
			for (int i=0; i<c.getColumnCount(); i++)
			{
				if(!c.isNull(i))
				showable[i] = c.getString(i).equals("1");
			}
			c.moveToNext();
			for (int i=0; i<c.getColumnCount(); i++)
			{
				if(!c.isNull(i))
				sensitive[i] = c.getString(i).equals("1");
			}
			c.moveToNext();
			for (int i=0; i<c.getColumnCount(); i++)
			{
				if(!c.isNull(i))
				order[i] = Integer.parseInt(c.getString(i));
			}
			c.moveToNext();
			for (int i=0; i<c.getColumnCount(); i++)
			{
				if(!c.isNull(i))
				ID[i] = Integer.parseInt(c.getString(i));
			}
		}
		result.columns = columns;
	    result.values = values;
	    result.showable = showable;
	    result.sensitive = sensitive;
	    result.type = type;
	    result.order = order;
	    result.ID=ID;	    
		db.close();
		
			// arrange the extra fields by their order; columns and values are offset by the 6 predefined fields
		String tVal = null;
		if(result.order!=null)
		{
		// Exchange sort over all index pairs, swapping whenever order[temp1] < order[temp]; all
		// seven arrays move together to stay aligned. Example orders {3,1,2}: temp1=1 vs temp=0
		// swaps to {1,3,2}, then temp1=2 vs temp=1 swaps to {1,2,3}, giving ascending order.
		for(int temp1=0;temp1<result.order.length;temp1++)
		{
			for(int temp=0;temp<result.order.length;temp++)
			{
				if (result.order[temp1] < result.order[temp])
				{
					String tCol = result.columns[temp1+6];
					if(result.values!=null)
					{
						 tVal = result.values[temp1+6];
					}
					Integer tType = result.type[temp1];
					boolean tshow = result.showable[temp1];
					boolean tsensitive = result.sensitive[temp1];
					int temp5 = result.order[temp1];
					int tID = result.ID[temp1];

					result.columns[temp1+6] = result.columns[temp+6];
					if(result.values!=null)
					{
						result.values[temp1+6] = result.values[temp+6];
					}
					result.type[temp1] = result.type[temp];
					result.showable[temp1] = result.showable[temp];
					result.sensitive[temp1] = result.sensitive[temp];
					result.order[temp1] = result.order[temp];
					result.ID[temp1] = result.ID[temp];

					result.columns[temp+6] = tCol;
					if(result.values!=null)
					{
					result.values[temp+6] = tVal;
					}
					result.type[temp] = tType;
					result.showable[temp] = tshow;
					result.sensitive[temp] = tsensitive;
					result.order[temp] = temp5;
					result.ID[temp] = tID;
				}
			}
		}
		}
		
		return result;
	}
	
	/**
	 * Reads only the first p-table row, the field types, one Integer per column with null for
	 * empty cells; returns null when the p table has no rows.
	 */
	public static Integer[] GetFieldTypeInfo(Context context, String tableName)
	{
		//get the field type info from the ptable.
	    Integer[] type = null;
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, 0, null);
		Cursor c = db.query("p" + tableName, null, null, null, null, null, null);		
		if(c!= null && c.getCount()>0)
		{
			
			type = new Integer[c.getColumnCount()];

			c.moveToFirst();
			for (int i=0; i<c.getColumnCount(); i++)
			{
				if(!c.isNull(i))
				type[i] = Integer.parseInt(c.getString(i));
			}
		}
		db.close();
		
		return type;
	}
	
	/**
	 * Stamps __modDate__ with the current time in milliseconds on the row whose __id__ is the
	 * table name without its first character.
	 */
	public static void createSelectedTables(Context context, String table, ArrayList<String> selectedColumns) 
	{
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE, null);
		ContentValues cv  = new ContentValues();
		cv.put("__modDate__", new Date().getTime());	
		// Stripping the one-character prefix gives the row id, e.g. table "t12" updates the row
		// with __id__=12.
		db.update(table, cv, "__id__=" + table.substring(1), null);
		db.close();
	}
	
	/**
	 * Adds every name in dbColumns as a TEXT column to both the data table and its p table, then
	 * writes the given type, showable, sensitive and sync ID values into p-table rows 1, 2, 3 and
	 * 5 for each new column, and finally stamps __modDate__.
	 */
	public static void addNewColumn(Context context, String tableName, 
			ArrayList<String> dbColumns, int NewdataType, 
			boolean NewShowable, 
			boolean NewSensitive,
			int NewSyncID) 
	{
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME,
				SQLiteDatabase.OPEN_READWRITE, null);

		Cursor cc = db.query("p" + tableName, null, null, null, null, null, null);

		cc.close();
		String columnsStr = "";
		
		for (int i = 0; i < dbColumns.size(); i++) {
			columnsStr += "'"+ removeSingleQuote(EncodeColumnName.SetValue(dbColumns.get(i))) + "' TEXT,";
		}
		// Drops the trailing comma, e.g. "'a' TEXT,'b' TEXT," becomes "'a' TEXT,'b' TEXT"; an
		// empty dbColumns makes this substring call throw.
		columnsStr = columnsStr.substring(0, columnsStr.length() - 1);
		String query = "alter table " + tableName + " add column " + columnsStr;
		
		// The same column list goes to both tables so new fields keep the same relative position,
		// which preserves the k to k+6 pairing that getTableInfo relies on.
		db.execSQL(query);
		
		query = "alter table p" + tableName + " add column " + columnsStr;
		
		db.execSQL(query);
		// rows of the p table: 1 type, 2 shown, 3 sensitive, 5 sync id
		for (int i = 0; i < dbColumns.size(); i++) {
			String query1 = "update p"+ tableName + " set '" + EncodeColumnName 
					.SetValue(dbColumns.get(i)) + "'='" 
					+ NewdataType 
					+ "' where rowid=1";

			db.execSQL(query1);
			
			query1 = "update p" + tableName + " set '" + EncodeColumnName 
					.SetValue(dbColumns.get(i)) + "'='" + (NewShowable == true ? 1 : 0)
					+ "' where rowid=2";

			db.execSQL(query1);
			
			query1 = "update p" + tableName + " set '" + EncodeColumnName 
					.SetValue(dbColumns.get(i)) + "'='" + (NewSensitive == true ? 1 : 0)
					+ "' where rowid=3";

			db.execSQL(query1);

			query1 = "update p"+ tableName + " set '" + EncodeColumnName 
					.SetValue(dbColumns.get(i)) + "'='" 
					+ NewSyncID 
					+ "' where rowid=5";
			db.execSQL(query1);
		}

		ContentValues cv  = new ContentValues();
		cv.put("__modDate__", new Date().getTime());	
		// Same modification stamp as createSelectedTables, keyed by the table name without its
		// prefix.
		db.update(tableName, cv, "__id__=" + tableName.substring(1), null);
		
		db.close();
	}	

	/**
	 * Looks up tDes in primarytable for the row whose tId equals tableName; returns an empty
	 * string when there is no match.
	 */
	public static String getDescriptionForTable(Context context, String tableName)
	{
		String resTable = "";
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		Cursor c = db.query("primarytable", new String[]{"tDes"}, "tId=" + tableName, null, null, null, null);
		if(c !=null && c.getCount()>0)
		{
			c.moveToFirst();
			db.close();
			resTable = c.getString(0); 
			c.close();
		}
		else 
		{
			c.close();
			db.close();
		}
		return resTable;
	}
	/**
	 * Returns tImage for the given tId from primarytable; any exception during the lookup is
	 * swallowed and null returned.
	 */
	public static String getIconForTable(Context context, String tableName)
	{
		try{
			SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
			Cursor c = db.query("primarytable", new String[]{"tImage"}, "tId =" + tableName, null, null, null, null);
			if(c !=null && c.getColumnCount()>0)
			{
				c.moveToFirst();
				String string = c.getString(0);
				c.close();
				db.close();
				return string;
			}
			c.close();
			db.close();
		}catch (Exception e) {		
		}
		return null;
		
	}
	
	public static String getGroupName(Context context, int groupid)
	{
		String retString;
		
		// Ids 0 and -1 are reserved for the all-items and favorites lists and map to string
		// resources without touching the database.
		if(groupid == 0)
			retString = context.getString(R.string.groupListAllStr);
		else if(groupid == -1)
			retString = context.getString(R.string.groupFavoritesStr);
		else
		{
			// Other ids are looked up in groupstable.name through a bound parameter; no match
			// yields the unknown-group string.
			SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
			Cursor c = db.query("groupstable", new String[]{"name"}, "id =?", 
					new String[] {Integer.toString(groupid)}, null, null, null, null);
			if(c !=null && c.getCount()>0)
			{
				c.moveToFirst();
				retString = c.getString(0);
			}
			else
			{
				retString = context.getString(R.string.groupUnknownStr);
			}
			c.close();
			
			db.close();
		}
		
		return retString;
	}
	
	/**
	 * Opens its own handle, delegates to getGroupsBean and closes the handle afterwards.
	 */
	public static GroupsBean getGroup(Context context, int groupid) {
		final SQLiteDatabase tempdb = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		GroupsBean g = getGroupsBean(context, tempdb, DBNAME, groupid);
		tempdb.close();
		return g;		
	}
	
	/**
	 * Obtains a handle through ReopenDBObject and leaves it open, so closing it is up to the
	 * caller. Columns are read by position as id, name, icon and modDate; returns null when no
	 * group has the id.
	 */
	public static GroupsBean getGroupsBean(final Context context, final SQLiteDatabase db, final String dbName, int groupid)
	{		
		final SQLiteDatabase tempdb = ReopenDBObject(context, db, dbName);
		Cursor c = tempdb.query("groupstable", null, "id =?", 
				new String[] {Integer.toString(groupid)}, null, null, null);
		GroupsBean group = new GroupsBean();
		if(c !=null && c.getCount()>0)
		{
			c.moveToFirst();
			group.ID = c.getInt(0);
			group.name = c.getString(1);
			group.icon = c.getString(2);
			group.modDate = c.getString(3);
		}
		else
		{
			group = null;
		}
		c.close();
		return group;
	}	
	
	/**
	 * Finds the primarytable entry whose tDes matches primarTableDes through LIKE. It then lists
	 * the rows of the "t"-prefixed table as beans holding row id, decrypted description and icon,
	 * and finally fills each bean's showableItems through getChildren. Returns null when no table
	 * matches or the table is empty.
	 */
	public static ArrayList<ChildListDataBean> getDetailedChild(Context context, String primarTableDes, boolean search, String query)
	{
		ArrayList<ChildListDataBean> value = new ArrayList<ChildListDataBean>();		 
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, 0, null);
		Cursor c = db.query("primarytable", new String[] {"tId", "tImage"}, 
				"tDes like ?", new String[] {primarTableDes}, null, null, null);
		if(c !=null && c.getCount()!=0)
		{
			c.moveToFirst();
			String tableName = c.getString(0);
			String imageId = c.getString(1);
			c.close();
			
			//Perform search in the master table record
			if(search)
			{
				c = db.query(tableName, new String[] {"tId"}, null, null, null, null, null);
				boolean flag = c != null && c.getCount() > 0;
				if(!flag)
				{
					c.close();
					return null;
				}
				else
				{
					int columnCount = c.getColumnCount();
					for(int k = 1; k < columnCount; k++)
					{
						if(k!=2)
							flag = flag | c.getString(k).contains(query);
					}
					if(!flag)
					{
						c.close();
						return null;
					}
				}
			}
			else//get all the records from the child table
			{
				// Record tables are named "t" plus the tId, and their metadata lives in "p" plus
				// that name.
				c = db.query("t" + tableName, null, null, null, null, null, null);
				if(c ==null || c.getCount()==0)
				{
					c.close();
					return null;
				}
				
			}			
				int i=0;
			
				if(c !=null && c.getCount()>0)
				{
					c.moveToFirst();
					do
					{
						ChildListDataBean cB = new ChildListDataBean();
						cB.tableId ="t"+ tableName;
						// A "-1" icon on a record means it uses the table's icon read from
						// primarytable.
						cB.imageId = c.getString(2).equals("-1") ? imageId : c.getString(2);
						cB.description =decryptData(context,AuthBlowFish,c.getString(1));
						cB.rowId = c.getString(0);
						value.add(cB);
						i++;
					}
					while(c.moveToNext());
				}
			c.close();
			db.close();
			
			//fetch the showable parent items and child items corresponding to a description
			for(int j=0; j<value.size();j++)
			{
				// Runs after db.close because getChildren opens and closes its own handle for each
				// row.
				value.get(j).showableItems = getChildren(context, value.get(j).tableId, value.get(j).rowId);
			}
		}
		else
		{
			c.close();
			value = null;
		}
		return value;
	}
	
	/**
	 * Collects each shown field's name, sensitive flag and order from the p table, reads the
	 * record with __id__ row_id, drops fields that are null or empty, decrypts the rest and sorts
	 * the remaining fields by ascending order.
	 */
	public static ShowableBean getChildren(Context context, String tableId, String row_id)
	{
		ShowableBean result = new ShowableBean();
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();
		ArrayList<Boolean> masklist = new ArrayList<Boolean>();
		ArrayList<Integer> order = new ArrayList<Integer>(); int possiblyNewColumnIndex = 0;
		int currentColumnIndex ;
		String currentColumnName;
		String pId = "p"+ tableId;
		
		
		SQLiteDatabase db2 = context.openOrCreateDatabase(DBNAME, 0, null);
		
		try
		{
		
			Cursor c = db2.query(pId, null, null, null, null, null, null);
	
			if(c !=null && c.getColumnCount()>0)
			{
				// moveToFirst then moveToNext lands on the second p-table row, the showable flags.
				c.moveToFirst();
				c.moveToNext();
				String[] columns = c.getColumnNames();
				for(int i=0;i<columns.length;i++)
				{	   	
					//only the columns with showable=true are added to the list
					if(c.getString(i)!= null && c.getString(i).equals("1"))
					{
						currentColumnName = c.getColumnName(i);
						// The loop steps down one row for the sensitive flag and another for the
						// order value, then steps back twice so the next column is again tested
						// against the showable row.
						name.add(c.getColumnName(i)); c.moveToNext();
						masklist.add(c.getString(c.getColumnIndex(currentColumnName)).equals("1"));
						c.moveToNext();
						possiblyNewColumnIndex = c.getInt(c.getColumnIndex(currentColumnName) );
						order.add(possiblyNewColumnIndex);
						c.moveToPrevious();
						c.moveToPrevious();
					}
				}
			}
			
			c.close();
		}
		catch (Exception e) {
			// A failure while reading metadata is logged with the table names, and processing goes
			// on with whatever fields were collected.
			Util.writeSDLogFile("getStoredData->getChildren", "DBNAME:" + DBNAME +"--PtTable:" + pId + "--tableId:" + tableId+ "--row_id:" +row_id);
		}
		if(!db2.isOpen())
			db2 = context.openOrCreateDatabase(DBNAME, 0, null);

		Cursor tc = db2.query(tableId, null, "__id__=" + row_id, null, null, null, null);
		if(tc!=null && tc.getCount()>0)
		{
			tc.moveToFirst();
			for(int i=0; i<name.size();i++)
			{	
				currentColumnName = name.get(i);
				currentColumnIndex = tc.getColumnIndex(currentColumnName);
			
			
				String v = tc.getString(currentColumnIndex);
				// An empty field is removed from all three parallel lists and i is stepped back so
				// the entry shifted into slot i is not skipped. Example: with names [a,b] and a
				// empty, a is removed, i returns to 0 and b is read next, keeping value aligned
				// with name.
				if(v == null || (v!=null && v.length()==0))
				{
					name.remove(i);
					order.remove(i);
					masklist.remove(i);
					i--;
				}
				else
				{
					value.add(decryptData(context,AuthBlowFish,v));
				}
			}
		}
		tc.close();
		try{db2.close();}catch (Exception e) {}
		// Same exchange sort as getTableInfo, applied to the four parallel lists by ascending
		// order.
		for(int one=0; one <value.size(); one++){
			for(int two=0; two<value.size(); two++){				
				if(order.get(one) < order.get(two)){
					String a = name.get(one);
					String b = value.get(one);
					int torder = order.get(one);

					Boolean c1 = masklist.get(one);
					name.set(one, name.get(two));
					value.set(one, value.get(two));
					order.set(one, order.get(two));
					
					masklist.set(one, masklist.get(two));
					name.set(two, a);
					value.set(two, b);
					masklist.set(two, c1);
					order.set(two, torder);
				}
			}
		}
		// The order list is not returned; it only determines the sequence of the returned fields.
		result.fieldName = name;
		result.fieldVal = value;	
		result.SensitiveData = masklist;
			
		return result;
	}
	
	/**
	 * Scans every table listed in primarytable, sorted case-insensitively by description, and
	 * keeps only tables whose type row has URL, user name and password fields. For each row
	 * matching condition, a raw SQL where clause, it builds a WebLoginBean from getTableInfo,
	 * optionally strips the scheme from the URL and adds the bean if the URL is non-empty.
	 */
	public static ArrayList<WebLoginBean> getWebLoginsInfo(Context context
			, String condition, boolean stripHttp)
	{
		boolean UrlExist,UserNameExist,PasswordExist;
		SQLiteDatabase db1 = context.openOrCreateDatabase(DBNAME, 0, null);
		final ArrayList<WebLoginBean> result = new ArrayList<WebLoginBean>();
		//Get all tables ids from the primary table.
		Cursor c = db1.query("primarytable", new String[] {"tId", "tImage"}, 
				null, null, null, null, "tDes COLLATE NOCASE");
		
		final ArrayList<String> alltids = new ArrayList<String>();
		final ArrayList<String> timg = new ArrayList<String>();
		
		if(c !=null && c.getCount()>0)
		{
			c.moveToFirst();
			do 
			{
				// Table ids get the "t" prefix here, so the metadata table is "p" plus this name;
				// timg stays index-aligned with alltids.
				alltids.add("t" + c.getString(0));
				timg.add(c.getString(1));
			} 
			while (c.moveToNext());
		
		}
		c.close();
		
		int i;
		for(i=0; alltids!=null && i<alltids.size();i++)
		{
			
			if(db1 == null || !db1.isOpen())
			{
				db1 = context.openOrCreateDatabase(DBNAME, 0, null);
			}
			UrlExist=false;UserNameExist=false;PasswordExist=false;
			// Only the first p-table row, the field types, is examined to decide whether the table
			// qualifies.
			final Cursor cc = db1.query("p" + alltids.get(i), null, null, null, null, null, null);
		
			if(cc !=null  && cc.getCount()>0)
			{
				cc.moveToFirst();
				String[] columns = cc.getColumnNames();
				// field types: 2 URL, 7 user name, 8 password
				for(int j=0;j<columns.length;j++)
				{	   	
					
					if(cc.getInt(j) == 2)
						UrlExist=true;
					if(cc.getInt(j) == 7)
						UserNameExist=true;
					if(cc.getInt(j) == 8)
						PasswordExist=true;
						
				}
		    }
		    cc.close();
		    
		    //Only a table with all of Url, Username and Password fields can be a web account.
		    if(UrlExist && UserNameExist && PasswordExist)
		    {
		    	if(db1 == null || !db1.isOpen())
				{
					db1 = context.openOrCreateDatabase(DBNAME, 0, null);
				}
		    	Cursor Cursor1 = db1.query(alltids.get(i), new String[] {"__id__"}, condition, null, null, null, null);
		    	if(Cursor1 !=null  && Cursor1.getCount()>0)
		    	{
			    	Cursor1.moveToFirst();
			    	do
			    	{
			    		// getTableInfo returns metadata already sorted by order, so type[k]
			    		// describes values[k+6] and the first matching field in that order is
			    		// used.
			    		TableBean tableValue = getTableInfo(context, alltids.get(i), Cursor1.getLong(0));
			    		
			    		WebLoginBean Objwl = new WebLoginBean();
			    		Objwl.TID = alltids.get(i);
			    		Objwl.RowID=tableValue.values[0];
			    		// The flags are reset for each record so only the first URL, user name and
			    		// password field per record is taken.
			    		UrlExist=false;UserNameExist=false;PasswordExist=false;
			    		for(int k=0;k<tableValue.ID.length;k++)
			    		{	
			    			Objwl.Description = tableValue.values[1];
			    			if(tableValue.type[k] == 2 && !UrlExist)
			    			{
			    				Objwl.URL = FormatURL(tableValue.values[k+6]);
			    				UrlExist=true;
			    				if(stripHttp)
			    				{
			    					if (Objwl.URL.regionMatches(true, 0, "http://",0, 7))
		    						{
			    						Objwl.URL = Objwl.URL.replace(Objwl.URL.substring(0,7), "");
		    						}
		    						if (Objwl.URL.regionMatches(true, 0, "https://",0, 8))
		    						{
		    							Objwl.URL = Objwl.URL.replace(Objwl.URL.substring(0,8), "");
		    						}
			    				}
			    				if(Constants.DEBUG)
			    					Log.d("Robin", "Objwl.URL = " + Objwl.URL);
			    				
			    			}
			    			else if(tableValue.type[k] == 7 && !UserNameExist)
			    			{
			    				Objwl.Username = tableValue.values[k+6];
			    				UserNameExist=true;
			    			}
			    			else if(tableValue.type[k] == 8 && !PasswordExist)
			    			{
			    				Objwl.Password = tableValue.values[k+6];
			    				PasswordExist=true;
			    			}
	
			    			Objwl.Id = tableValue.values[0];
			    			Objwl.ImageID = tableValue.values[2];
			    			// A "-1" record icon falls back to the table icon collected at the
			    			// same index in timg.
			    			if(Objwl.ImageID.equals("-1"))
			    				Objwl.ImageID = timg.get(i);
			    		}
			    		// Records with an empty URL are left out of the result.
			    		if(!Objwl.URL.equals(null) && !Objwl.URL.equals(""))
			    		{
			    			result.add(Objwl);
			    		}
			    		
			    	} while(Cursor1.moveToNext());
		    	}
		    	Cursor1.close();
		    }
		}
		db1.close();
		return result;
	}



    public static ShowableBean getChildrenFast(Context context, String tableId, String row_id,
							                   ArrayList<String> name,
							                   ArrayList<Boolean> masklist,
							                   ArrayList<Integer> order,
							                   Cursor tc)
    {
        ArrayList<String> value = new ArrayList<String>();
        ShowableBean result=new ShowableBean();
        String a,b;

        int i,j;

        int torder;
        Boolean c;

        // Drop empty fields and decrypt the remaining values
        if (tc != null && tc.getCount() > 0)
        {
            for(i=0;i< name.size();i++)
            {
                String currentColumnName = name.get(i);
                int columnIndex = tc.getColumnIndex(currentColumnName);
                String v = tc.getString(columnIndex);
                if (v != null)
                {
                    if (v != null && v.length() == 0)
                    {
                        name.remove(i);
                        order.remove(i);
                        masklist.remove(i);
                        i--;
                    }
                    else
                    {
                        v = decryptData(context, AuthBlowFish, v);
                        value.add(v);
                    }
                }
                else
                {
                    name.remove(i);
                    order.remove(i);
                    masklist.remove(i);
                    i--;
                }
            }
        }

        // Sort all lists together by field order
        for(i=0;i<value.size();i++)
        {
            for (j = 0; j < value.size(); j++) {
                if (order.get(i) < order.get(j)) {
                    a = name.get(i);
                    b = value.get(i);
                    torder = order.get(i);
                    c = masklist.get(i);

                    name.set(i, name.get(j));
                    value.set(i, value.get(j));
                    order.set(i, order.get(j));
                    masklist.set(i, masklist.get(j));

                    name.set(j, a);
                    value.set(j, b);
                    masklist.set(j, c);
                    order.set(j, torder);
                }
            }
        }
        result.fieldName = name;
        result.fieldVal = value;
        result.SensitiveData = masklist;

        return result;
    }

    public static void renameField(Context context, String tableId, String name, String iid,
                                   ArrayList<TableProperty> tb, ArrayList<String> field, ContentValues post)
    {
        SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        Cursor mC = db.query("primarytable", new String[] { "tDes" }, null, null, null, null, null);

        if(mC != null && mC.getCount() > 0)
        {
            ArrayList<String> type = new ArrayList<String>();
            mC.moveToFirst();

            do
            {
                type.add(mC.getString(0));
            } while (mC.moveToNext());

            ContentValues cv = new ContentValues();
            cv.put("tDes",name);
            cv.put("modDate",new Date().getTime());

            db.update("primarytable", cv, "tId="+tableId.substring(1), null);
        }

        String query = "drop table IF EXISTS tmp_table_name";
        db.execSQL(query);

        query = "ALTER TABLE " + tableId + " RENAME TO tmp_table_name";
        db.execSQL(query);

        query = "drop table IF EXISTS tmp_p"+tableId;
        db.execSQL(query);

        query = "ALTER TABLE p" + tableId + " RENAME TO tmp_p" + tableId;
        db.execSQL(query);
        db.close();


        String createnew = String.valueOf(false);
        createDB(context,tableId,iid,createnew,field,tb,true,false);
        db = context.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);

        String oldcol = "";
        String newcol = "";

        for(int i=0;i<field.size();i++)
        {
            if(post.get(field.get(i)) != null)
            {
                newcol += " '" + EncodeColumnName.SetValue(field.get(i)) + "'" + ",";
                oldcol += "b." + "'" + EncodeColumnName.SetValue((String) post.get(field.get(i))) + "'" + ",";
            }
        }

        newcol += " '" + EncodeColumnName.SetValue("_Notes_") + "'" + ",";
        oldcol += "b." + "'" + EncodeColumnName.SetValue("_Notes_") + "'" + ",";
        oldcol = oldcol.substring(0, oldcol.length() - 1);
        newcol = newcol.substring(0, newcol.length()-1);

        query = "INSERT INTO " + tableId + " ('__id__', 'description', '__tImage__', '__favFlag__', '__modDate__', '__groupid__', " + newcol + ") SELECT  b.'__id__', b.'description', b.'__tImage__', b.'__favFlag__', b.'__modDate__', b.'__groupid__', " + oldcol + " FROM tmp_table_name b";

        if (Constants.DEBUG)
            Log.d("Robin","renameField - INSERT INTO Query: "+ query);

        try
        {
            db.execSQL(query);
            query = "DROP TABLE tmp_table_name";
            db.execSQL(query);
            query = "drop table tmp_p"+tableId;
            db.execSQL(query);
        }
        catch(Exception ex)
        {
            // Restore the original tables
            query = "drop table IF EXISTS "+tableId;
            db.execSQL(query);
            query = "ALTER TABLE tmp_table_name RENAME TO "+tableId ;
            db.execSQL(query);
            query = "drop table IF EXISTS p"+tableId;
            db.execSQL(query);
            query = "ALTER TABLE tmp_p"+tableId+" RENAME TO p"+tableId;
            db.execSQL(query);
            CustomExceptionHandler.putlog(ex, "DBManager > renameField");
        }

        db.close();
    }

    public static void updateImage(Context cxt, String tableId, String iid)
    {
        SQLiteDatabase db = cxt.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);

        ContentValues cv = new ContentValues();
        cv.put("tImage", FixIconName(iid));
        cv.put("modDate", new Date().getTime());
        String tabledid = "";

        if( tableId.length() > 1)
            tabledid = tableId.substring( 1 );
        else
            tabledid = tableId;

        if(tabledid.length() > 0 )
        {
            db.update("primarytable",cv, "tId="+tabledid, null);
        }
        db.close();
    }

    public static void updateTable(Context cxt, String tableId, String[] field, String[] query, String name, long rid)
    {
        SQLiteDatabase db = cxt.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        ContentValues cv = new ContentValues();

        for(int i=0; i<field.length; i++)
        {
            if(query[i] != null)
            {
                if (i <= 5 && i != 1)
                    cv.put("'" + field[i] + "'", query[i]);
                else
                    cv.put("'" + field[i] + "'", encryptData(cxt, AuthBlowFish, query[i]));
            }
        }
        cv.put("description", encryptData(cxt, AuthBlowFish, name));
        db.update(tableId, cv, "__id__="+rid, null);
        db.close();
    }

    public static boolean updateGroup(Context context, GroupsBean groupsBean)
    {
        boolean toreturn=false;
        SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        toreturn=updateGroup(context,db,DBNAME,groupsBean);
        db.close();

        return toreturn;
    }

    public static boolean updateGroup(Context context, SQLiteDatabase _dbg, String _dbName,GroupsBean groupsBean)
    {
        long GroupmodDate=new Date().getTime();
        if(groupsBean.modDate!=null &&  !groupsBean.modDate.equals(""))
            GroupmodDate= Util.dateTimeStampToTime(groupsBean.modDate);

        _dbg=ReopenDBObject(context,_dbg,_dbName);
        ContentValues cv=new ContentValues();
        cv.put("name", groupsBean.name);
        cv.put("modDate", GroupmodDate);
        if(groupsBean.icon!=null)
            cv.put("icon", groupsBean.icon);
        else
            cv.put("icon", "-1");

        int num= _dbg.update("groupstable", cv, "id="+groupsBean.ID, null);

        return (num>0);
    }

    public static boolean updateGroupIDToUnassigned(Context context, SQLiteDatabase _dbg,int grpID)
    {
        boolean apptoreturn=false;
        if (_dbg!=null)
        {
            Cursor mcType=_dbg.query("primarytable", new String[] { "tId" }, null, null, null, null, null);
            ArrayList<String> tablearray=new ArrayList<String>();

            if(mcType!=null && mcType.getCount() > 0)
            {
                mcType.moveToFirst();
                do
                {
                    tablearray.add("t"+mcType.getString(0));
                } while(mcType.moveToNext());
                mcType.close();

                for(int cntTable=0;tablearray!=null&&cntTable<tablearray.size();cntTable++)
                {
                    String tablename=tablearray.get(cntTable);
                    ContentValues cv = new ContentValues();
                    cv.put("__groupid__", 1);
                    cv.put("__modDate__", new Date().getTime());
                    _dbg.update(tablename, cv, "__groupid__="+grpID, null);
                }
                apptoreturn=true;
            }
        }
        return apptoreturn;
    }

    public static boolean deleteGroupTableSync(Context mContext, SQLiteDatabase _dbg,String _dbName,int groupid,long modDate)
    {
        boolean success=false;
        long modDateDd=0;
        if(Constants.DEBUG)
            Log.d("Robin","deleteGroupTableSync-groupid= "+groupid);
        _dbg=ReopenDBObject(mContext,_dbg, _dbName);
        Cursor c;
        String modDatew;
        if(_dbg!=null && groupid>1)
        {
            c = _dbg.query("groupstable",new String[]{"id","modDate"}, "id="+groupid, null, null, null, null);
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                modDatew=c.getString(1);
                if(modDatew!=null &&  !modDatew.equals(""))
                {
                    try
                    {
                        modDateDd=Long.parseLong(modDatew);
                    }
                    catch(NumberFormatException e)
                    {
                        return success;
                    }
                }
                c.close();

                if(Constants.DEBUG)
                    Log.d("Robin", modDate+">"+modDateDd+(modDate>modDateDd));
                if(modDate>modDateDd)
                {
                    Constants.SyncFailedMessage="The Sync failed on deleting type \""+getDeletedFieldName(_dbg,"groupstable", "name", "id="+groupid)+"\"";
                    if(Constants.DEBUG)
                        Log.d("Robin - deleteGroupTableSync",Constants.SyncFailedMessage);

                    DBManager.deleteGroupFromTable(mContext, groupid, _dbg);

                    Constants.SyncFailedMessage="";
                    Constants.GroupDeletedCount++;
                }
                success=true;
            }
        }

        return success;
    }

    public static void deleteGroupFromTable(Context context, long groupid, SQLiteDatabase _dbg)
    {
        // Before Delete set all the records of groupid to 1
        updateGroupIDToUnassigned(context, _dbg, (int)groupid);

        if (DBManager.getGroupViewID(context) == groupid) {
            DBManager.setGroupViewID(context, 0);
        }

        _dbg.delete("groupstable", "id="+groupid, null);

        ContentValues cv = new ContentValues();
        cv.put("id", groupid);
        cv.put("modDate", new Date().getTime());
        _dbg.execSQL("CREATE TABLE IF NOT EXISTS deleted_groups (id INTEGER PRIMARY KEY NOT NULL, modDate STRING)");
        _dbg.insert("deleted_groups", null, cv);
    }

    public static void deleteRecordFromTable(Context cxt, String tableId, long rid)
    {
        SQLiteDatabase db = cxt.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        int tid=Integer.parseInt(tableId.substring(1,tableId.length()));

        String tempfavflag=" ";
        String query;

        Cursor mC=db.query(tableId, new String[] {"__favFlag__", "__modDate__"}, "__id__="+rid, null, null, null, null);

        if(mC!=null && mC.getCount() > 0)
        {
            mC.moveToFirst();
            tempfavflag=mC.getString(0)+"_"+mC.getString(1);
        }

        mC.close();

        query = "update " + tableId + " set __modDate__='-1',__favFlag__='"+tempfavflag+"' where __id__=" + rid;

        if(Constants.DEBUG)
            Log.d("Robin", "deleteRecordFromTable Query: "+query);

        ContentValues cv = new ContentValues();
        cv.put("__modDate__", "-1");
        cv.put("__favFlag__", tempfavflag);
        db.update(tableId, cv, "__id__=" + rid, null);
        db.close();

        SaveDeleteActionLog(cxt, rid, tid, false);
    }

    public static void deletePermenentProcess(Context cxt, String tableId, long rid)
    {
        SQLiteDatabase db = cxt.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        int tid=Integer.parseInt(tableId.substring(1,tableId.length()));
        long TypeId=get_id(db,tid);

        // Delete the record's attachments and remember them in deleted_records
        String attachmentids= DeleteAttachmentEntry(cxt,db,(int)rid,TypeId);
        if(!attachmentids.equals(""))
        {
            String query="";
            String createNewTableQuery = "CREATE TABLE IF NOT EXISTS deleted_records (_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING, attachment_list text)";
            db.execSQL(createNewTableQuery);

            AddFieldIfNotExists(db,"deleted_records","attachment_list");

            query = "update deleted_records set attachment_list='" + addSingleQuote(attachmentids) + "' where _id=" + rid;
            db.execSQL(query);

        }

        db.close();
        DeleteOnlyRecord(cxt,tableId,rid);
    }

    public static boolean AddFieldIfNotExists(SQLiteDatabase db , String TableName, String FieldName)
    {
        boolean toreturn=false;
        String queryCheck="select * from sqlite_master where name='deleted_records' and sql like '%attachment_list%'";
        Cursor mCur= db.rawQuery(queryCheck, null);

        if(mCur!=null && mCur.moveToFirst())
        {
            mCur.close();
            toreturn=true;
        }
        else
        {
            db.execSQL("alter table "+TableName+" add column "+FieldName+" text");
            mCur.close();
        }

        return toreturn;
    }

    public static void RecoverdeletedRecordFromTable(Context cxt, String tableId, long rid,String moddate,String Favflag)
    {
        SQLiteDatabase db = cxt.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        String query = "update " + tableId + " set __modDate__='" + moddate + " ',__favFlag__='" + Favflag + "' where __id__=" + rid;

        if(Constants.DEBUG)
            Log.d("Robin","RecoverdeletedRecordFromTable Query: "+query);

        ContentValues cv = new ContentValues();
        cv.put("__modDate__", moddate + " ");
        cv.put("__favFlag__", Favflag);
        db.update(tableId, cv, "__id__=" + rid, null);
        db.close();

        DeleteActionLog(cxt, rid);
    }

    public static void DeleteOnlyRecord(Context cxt, String tableId, long rid)
    {
        SQLiteDatabase db = cxt.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        db.delete(tableId, "__id__="+rid, null);

        if (Constants.DEBUG)
            Log.d ("Robin", "DeleteOnlyRecord: delete from attachments where _id='"+rid+"' and tId='"+Integer.parseInt(tableId.replace("t",""))+"'");

        long TypeId=get_id(db,Integer.parseInt(tableId.replace("t","")));
        db.execSQL("delete from attachments where _id='"+rid+"' and tId='"+TypeId+"'");
        db.close();
    }

    public static String[] getKeys(Context context)
    {
        String[] ret = null;
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        String key = prefs.getString("access_key", null);
        String secret = prefs.getString("access_secret", null);

        if (key != null && secret != null && key != "" && secret != null)
        {
            ret = new String[2];
            ret[0] = key;
            ret[1] = secret;
        }

        return ret;
    }

    public static boolean isKeysSet(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        String key = prefs.getString("access_key", null);
        String secret = prefs.getString("access_secret", null);

        return (key != null && secret != null && !key.equals("") && !secret.equals(""));
    }

    public static void setKeys(Context context, String key, String secret)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("access_key", key);
        edit.putString("access_secret", secret);
        edit.commit();
    }

    public static String[] getGmailAccountInfo(Context context)
    {
        String[] ret = null;
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        String email = prefs.getString("gmail_emailaddress", null);
        String password = prefs.getString("gmail_password", null);

        if (email != null && password != null)
        {
            ret = new String[2];
            ret[0] = email;
            String Decryptpassword=decryptData(context, AuthBlowFish,password);
            ret[1] = Decryptpassword;
        }

        return ret;
    }

    public static boolean isGmailAccountSet(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        String email = prefs.getString("gmail_emailaddress", null);
        String password = prefs.getString("gmail_password", null);
            return (email != null && password != null && email != "" && password != "");
    }

    public static void setGmailInfo(Context context, String email, String password)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("gmail_emailaddress", email);
        String encryptedpassword=encryptData(context, AuthBlowFish, password);
        edit.putString("gmail_password", encryptedpassword);
        edit.commit();
    }

    public static void clearKeys(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }

    public static void SetLastSendGmailAccount(Context context,String GmailAddressText)
    {
        SharedPreferences sp = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("last_send_emailaddress", GmailAddressText);
        ed.commit();
    }

    public static String GetLastSendGmailAccount(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        String SendEmail = prefs.getString("last_send_emailaddress","");

        if(SendEmail.equals(""))
        {
            String[] keys=getGmailAccountInfo(context);
            if(keys!=null)
                SendEmail=keys[0];
        }
        return SendEmail;
    }

    public static void setHint (Context context, String hint)
    {
        SharedPreferences sp = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("hint", hint);
        ed.commit();
    }

    public static String getHint (Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        return prefs.getString("hint",null);
    }

    public static void setGroupViewID(Context mContext, int groupID)
    {
        SharedPreferences sp = mContext.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("group", groupID);
        ed.commit();
    }

    public static int getGroupViewID(Context mContext)
    {
        final SharedPreferences prefs = mContext.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        return prefs.getInt("group", 0);
    }

    public static void setLastGroupID(Context mContext, int groupID)
    {
        SharedPreferences sp = mContext.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("lastGroup", groupID);
        ed.commit();
    }

    public static int getLastGroupID(Context mContext)
    {
        final SharedPreferences prefs = mContext.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);

        int groupid=prefs.getInt("lastGroup", 1);

        if(!isValidGroupID(mContext,groupid))
            groupid=1;

        return groupid;
    }

    public static boolean isAppPasswordSet(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("set", false);
    }

    public static void setPasswordSet(Context context, boolean is_set)
    {
        SharedPreferences sp = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("set", is_set);
        ed.commit();
    }

    public static String getCrib(Context context)
    {
        String authTest = "";
        String authPassForDB = GetConfigValue(context, "hasauth");

        if(!authPassForDB.equals(""))
        {
            authTest = DBManager.encryptData(context, AuthBlowFish, "Copyright (c) 2008 by Example Vendor Ltd");
            authTest = authTest.substring(0, authTest.length() - 16);
        }

        return authTest;
    }

    public static String getCribForV1BackupFile(Context context, String Password)
    {
        Blowfish mAuthBlowFish = null;
        String authTest = "";

        if(!Password.equals(""))
        {
            mAuthBlowFish = getBlowfishInstance(Password);
            authTest = DBManager.encryptData(context, mAuthBlowFish, "Copyright (c) 2008 by Example Vendor Ltd");
            authTest = authTest.substring(0, authTest.length() - 16);
        }

        return authTest;
    }

    public static String getSyncCrib(Context mContext)
    {
        String SyncPassword = DBManager.GetSyncConfigValue(mContext);
        return getSyncCribwithPass(mContext, SyncPassword);
    }






	public static String getSyncCribwithPass(Context context,String SyncPassword) {
		if(Constants.DEBUG) Log.d("DevLog", "getSyncCribwithPass");
		String CribStr = "";
		if(!SyncPassword.equals("")){
			Blowfish blowfish = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(SyncPassword));
			CribStr = DBManager.encryptData(context, blowfish,"Copyright (c) 2008 by Example Vendor Ltd");
			
			CribStr = CribStr.substring(0,CribStr.length()-16);
		}else if(DBManager.GetBooleanFlag(context,Constants.UseLocalPassword,false)){
			CribStr = DBManager.encryptNoPaddingData(context,AuthBlowFish, "Copyright (c) 2008 by Example Vendor Ltd");
		}
		
		return CribStr;
	}
	public static void setCrib(Context context, String crib ){
		SharedPreferences sp = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("crib", crib);
		ed.commit();
	}	
	

	/**
	 * Gets the blowfish instance.
	 * 
	 * @return the blowfish instance
	 */
	public static Blowfish getBlowfishInstance(String password) {
		Blowfish blowfish = new Blowfish();
		if (password != null)
			blowfish.setKey(password);
		return blowfish;
	}

	public static Blowfish getBlowfishInstance(byte[] password) {
		Blowfish blowfish = new Blowfish();
		if (password != null)
			blowfish.setKey(password);
		return blowfish;
	}
	/**
	 * Returns the crib string, padded with digits when it is shorter than the key data count.
	 * 
	 * @param context
	 * @return Cribing string
	 */
	public static String getCribString(Context context) {
		String CribStr = "Copyright (c) 2008 by Example Vendor Ltd";
		Integer TotalChar = CribStr.length();
		if (TotalChar < Constants.DESKeyDataCount && TotalChar > 0) {
			CribStr = CribStr + ("12345678").substring(0, (Constants.DESKeyDataCount - TotalChar));
		}
		return CribStr;
	}

	public static String GetEncryptedPasswordForDBV1(Context context, String password) {
		String EncryptedPassword = "";
		if (password != null && password.length() > 0) {
			Blowfish passwordBlowfish = DBManager.getBlowfishInstance(password);

			EncryptedPassword = DBManager.encryptNoPaddingData(context, passwordBlowfish,
					"Copyright (c) 2008 by Example Vendor Ltd");
		}
		return EncryptedPassword;
	}
	
	public static String GetEncryptedPassword(Context context, String password) {
		String EncryptedPassword = "";
		if (password != null && password.length() > 0) {
			Blowfish passwordBlowfish = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(password));
			EncryptedPassword = DBManager.encryptNoPaddingData(context, passwordBlowfish,
					"Copyright (c) 2008 by Example Vendor Ltd");
		}
		
		return EncryptedPassword;
	}
	
	public static void setAppPassword(Context context,String password){
		String PrthHasAuthStr = DBManager.GetEncryptedPassword(context, password);
		DBManager.ChangeConfig(context, "hasauth", PrthHasAuthStr);
		SetAuthBlowFish(context, password);
			
		DBManager.setPasswordSet(context, true);
	}
	/**
	 * 
	 * @param context
	 * @param password
	 *            : String password, if password is an empty string then we do not have authentication
	 *            key otherwise key will be created from given password
	 */
	public static void SetAuthBlowFish(Context context, String password) {

		if (Constants.DEBUG)
			Log.d("DevLog", "SetAuthBlowFish-------------------------------------------------------------------------");
		if (!password.equals("")) {
			AuthBlowFish = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(password));			
			IsLoggedIn = "true";
		} else {
			AuthBlowFish = getBlowfishInstance("");
			IsLoggedIn = "";
		}
	}

	/**
	 * Clear auth Blowfish.
	 */
	public static void ClearAuthStr(Context context) {
		IsLoggedIn = "";
	}

	/**
	 * This method decrypts data using the given blowfish. Null data becomes an empty string; if blowfish is
	 * null the data is returned as it is.
	 * 
	 * @param context
	 * @param blowfish
	 * @param to_decrypt
	 * @return decrypted string
	 */
	public static String decryptData(Context context, Blowfish blowfish, String to_decrypt) {
		if (to_decrypt == null)
			to_decrypt = "";
		else if (blowfish != null) {
			to_decrypt = _decryptData(context, blowfish, to_decrypt);
		}
		return to_decrypt;
	}

	/**
	 * Actual decryption happen here
	 * 
	 * @param context
	 * @param blowfish
	 * @param to_decrypt
	 * @return
	 */
	public static String _decryptData(Context context, Blowfish blowfish, String to_decrypt) {
		byte[] decryptedBytes = "".getBytes();
		try {
			if (blowfish.ValidKey) {
				byte[] tempBytes = Blowfish.hexStringBytesToCharacterBytes(to_decrypt.getBytes());
				decryptedBytes = blowfish.decrypt(tempBytes);
			}
		} catch (RuntimeException e) {
			if (Constants.DEBUG)
				Log.d("DevTrace", "exception in decryptBlowfish");
		} catch (Throwable e) {
		}
		if (blowfish.ValidKey)
			return Blowfish.printByteString(decryptedBytes);
		else
			return to_decrypt;
	}

	/**
	 * Actual decryption happen here
	 * 
	 * @param context
	 * @param blowfish
	 * @param to_decrypt
	 * @return
	 */
	public static byte[] decryptByteArray(Context context, Blowfish blowfish, byte[] to_decrypt) {
		byte[] decryptedBytes = "".getBytes();
		try {
			if (blowfish.ValidKey) {
				decryptedBytes = blowfish.decrypt(to_decrypt);
			}
		} catch (RuntimeException e) {
			if (Constants.DEBUG)
				Log.d("DevTrace", "exception in decryptBlowfish");
			e.printStackTrace();
		} catch (Throwable e) {
		}
		if (!blowfish.ValidKey)
			decryptedBytes = to_decrypt;

		return decryptedBytes;
	}

	/**
	 * This method encrypts data using the given blowfish. If the key is not valid the data is returned as it
	 * is; null data is encrypted as an empty string.
	 * 
	 * @param context
	 * @param blowfish
	 * @param to_encrypt
	 * @return encrypted string
	 */
	
	public static String encryptData(Context context, Blowfish blowfish, String to_encrypt) {
		String result = to_encrypt;
		try {
			// if in memory key is not valid then no need to encrype data we can return same data as it is
			if (!blowfish.ValidKey)
				return result;
		} catch (Exception e) {
			// do nothing return data as it is
			return result;
		}
		if (to_encrypt == null)
			to_encrypt = "";
		Log.d("DevLog", "to_encrypt.getBytes()= "+to_encrypt.getBytes().length);
		byte[] encryptedBytes = blowfish.encrypt(to_encrypt.getBytes());
		Log.d("DevLog", "to_encrypt.getBytes()= "+encryptedBytes.length);
		result = Blowfish.characterBytesToHexString(encryptedBytes);
		return result;
	
	
	}

	
	
	public static String encryptNoPaddingData(Context context, Blowfish blowfish, String to_encrypt) {
		String result = to_encrypt;
		// if in memory key is not valid then no need to encrype data we can return same data as it is
		if (!blowfish.ValidKey)
			return result;
		if (to_encrypt == null)
			to_encrypt = "";
		byte[] encryptedBytes = blowfish.encrypt_prthstring(to_encrypt.getBytes());
		result = Blowfish.characterBytesToHexString(encryptedBytes);
		return result;

	}	
	public static byte[] encryptByteArray(Context context, Blowfish blowfish, byte[] to_encrypt) {
		if (blowfish.ValidKey) {
			byte[] encryptedBytes = blowfish.encrypt(to_encrypt);
			to_encrypt = encryptedBytes;
		}
		return to_encrypt;
	}

	/**
	 * Decrypt data which we are finding in sqlitedb with the help of oldPass and newPass get convert it with
	 * the help of new blowfish
	 * 
	 * @param context
	 * @oldPass
	 * @newPassword
	 */
	public static void doEncryptData(Context context, String _DBNAME, String OldPassword, byte[] newPassword,
			int UserFieldsStartIndex) {
		Blowfish old_blowfish = getBlowfishInstance(OldPassword);
		Blowfish new_blowfish = getBlowfishInstance(newPassword);
		doEncryptData(context, _DBNAME, old_blowfish, new_blowfish, UserFieldsStartIndex);
	}

	/**
	 * Decrypt data which we are finding in sqlitedb with the help of oldPass and newBlowfish get convert it
	 * with the help of new blowfish
	 * 
	 * @param context
	 * @oldPass
	 * @newBlowfish
	 */
	public static void doEncryptData(Context context, String _DBNAME, String OldPassword, Blowfish new_blowfish,
			int UserFieldsStartIndex) {
		Blowfish old_blowfish = getBlowfishInstance(OldPassword);
		doEncryptData(context, _DBNAME, old_blowfish, new_blowfish, UserFieldsStartIndex);
	}

	/**
	 * Re-encrypts the data in sqlitedb from the old blowfish to the new blowfish, using the default user
	 * fields start index.
	 * 
	 * @param context
	 * @oldBlowfish
	 * @newblowfish
	 */
	public static void doEncryptData(Context context, String _DBNAME, Blowfish old_blowfish, Blowfish new_blowfish) {
		doEncryptData(context, _DBNAME, old_blowfish, new_blowfish, 5);
	}

	/**
	 * Decrypt data which we are finding in sqlitedb with the help of old and new blowfish get convert it with
	 * the help of new blowfish
	 * 
	 * @param context
	 * @param old_blowfish
	 * @param new_blowfish
	 * @param UserFieldsStartIndex
	 */
	public static void doEncryptData(Context context, String _DBNAME, Blowfish old_blowfish, Blowfish new_blowfish,
			int UserFieldsStartIndex) {
		if (old_blowfish != null && new_blowfish != null) {
			// loop for each table of db (t1, t2 ... so on)
			ArrayList<Integer> ids = getIds(_DBNAME, context, "tId", "primarytable");
			DataBaseHelper ObjDataBaseHelper = new DataBaseHelper(context, _DBNAME);
			SQLiteDatabase db = ObjDataBaseHelper.getWritableDatabase();
			for (int i = 0; ids != null && i < ids.size(); i++) {
				String tableName = "t" + ids.get(i);
				if (!db.isOpen())
					db = ObjDataBaseHelper.getWritableDatabase();
				if (doesTableExist(context, db, _DBNAME, tableName)) {
					Cursor cur = db.query(tableName, null, null, null, null, null, null);
					if (cur != null && cur.getCount() > 0) {
						cur.moveToFirst();
						// loop through all row of each table
						do {
							String[] cols = cur.getColumnNames();
							ContentValues cv = new ContentValues();
							// loop through all the columns of row
							for (int idIndex = 1; idIndex < cols.length; idIndex++) {
								if (idIndex == 1 || idIndex > UserFieldsStartIndex) {
									String old_encrypted = cur.getString(idIndex);
									if (Constants.DEBUG)
										Log.d("DevLog", "Old Encrypted = " + old_encrypted);
									String decrypted_value = decryptData(context, old_blowfish, old_encrypted);
									if (Constants.DEBUG)
										Log.d("DevLog", "Decrypted");
									String new_encrypted = encryptData(context, new_blowfish, decrypted_value);
									if (Constants.DEBUG)
										Log.d("DevLog", "New Encrypted = " + new_encrypted);
									cv.put("'" + cols[idIndex] + "'", new_encrypted);
								}
							}
							// loop through all the columns of row end.
							String idString = "__id__=" + cur.getInt(0);
							if (!db.isOpen())
								db = ObjDataBaseHelper.getWritableDatabase();
							db.update(tableName, cv, idString, null);
						} while (cur.moveToNext());
					}
					if (cur != null)
						cur.close();
				}
			}
			// loop for each table of db (t1, t2 ... so on)
			try {
				db.close();
			} catch (Exception e) {

			}
			try {
				ObjDataBaseHelper.close();
			} catch (Exception e) {

			}
		} else {
			Util.writeSDLogFile("DBManager.doEncryptData", "blowfish context == null");
		}
	}

	/**
	 * Re-encrypts the non-empty data of the given database inside one transaction, from the old blowfish to
	 * the new blowfish.
	 * 
	 * @param context
	 * @param tempdb
	 * @param dbname
	 * @param old_blowfish
	 * @param new_blowfish
	 * @param UserFieldsStartIndex
	 * @return false when there is nothing to convert or a blowfish is missing
	 */
	public static boolean doEncryptDataForSync(Context context, SQLiteDatabase tempdb, String dbname, Blowfish old_blowfish,
			Blowfish new_blowfish, int UserFieldsStartIndex) {

		if (old_blowfish != null && new_blowfish != null) {
			// loop for each table of db (t1, t2 ... so on)
			
			SetDBTransactionStart(tempdb);
			ArrayList<Integer> ids = getIdsForSync(tempdb, dbname,context,"tId","primarytable");
			if(Constants.DEBUG)Log.d("DevLog", "ids Size = "+ids.size());

			if(ids == null || ids.size()==0) {
				return false;
			}
			
			SQLiteDatabase database = ReopenDBObject(context,tempdb,dbname);
						
			for (int i = 0; ids != null && i < ids.size(); i++) {
                String tableName = "t" + ids.get(i);
                if(doesTableExist(context, database, dbname, tableName)){
                // get all columns of table with <tableName>
                    Cursor cur = database.query(tableName, null, null, null, null, null, null);
	                if (cur != null && cur.getCount() > 0) {
	                        cur.moveToFirst();
	                        // loop through all row of each table
	                        do {
	                                String[] cols = cur.getColumnNames();
	                                ContentValues cv = new ContentValues();
	                                // loop through all the columns of row
	                                for (int idIndex = 1; idIndex < cols.length; idIndex++) {
	                                	if (idIndex == 1 || idIndex > UserFieldsStartIndex) {
	                                		String old_encrypted = cur.getString(idIndex);
	                                		// empty values are left unchanged
	                                		if(old_encrypted == null || old_encrypted.equals("")){
	                    					
	                    					} else{
	                    						String decrypted_value = decryptData(context, old_blowfish, old_encrypted);
	                                			String new_encrypted = encryptData(context, new_blowfish, decrypted_value);
	                                			if(Constants.DEBUG)Log.d("DevLog3", "New Encrypted = " + new_encrypted);
	                                			cv.put("'" + cols[idIndex] + "'", new_encrypted);
	                    					}
	                                	}
	                                }
	                                
	                                // loop through all the columns of row end.
	                                String idString = "__id__=" + cur.getInt(0);
	                                database = ReopenDBObject(context,database,dbname);
	                                database.update(tableName, cv, idString, null);
	                        } while (cur.moveToNext());
	                			}
	                			if (cur != null)
	                			        cur.close();
	                			}				
		        }		
			SetDBTransactionEnd(database);
			return true;
		}else{
			Util.writeSDLogFile("DBManager.doEncryptData", "blowfish context == null");	
			return false;
		}		
	}
	
	public static void setProcessId( Context context, int privateKey ){
		SharedPreferences sp = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("pid", privateKey);
		ed.commit();
	}
	
	public static int getProcessId( Context context ){
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		return prefs.getInt("pid", 0);
	}
	
	public static int getAutoLockValue(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		return prefs.getInt("lock", 2);
	}

	public static void setAutoLockValue(Context context, int timeinterval) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("lock", timeinterval);
		prefsEditor.commit();
	}

	public static int getUrlLaunchOptionValue(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		return prefs.getInt("url_launch", 1);
	}

	public static void setUrlLaunchOptionValue(Context context, int value) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("url_launch", value);
		prefsEditor.commit();
	}	

	public static int getAutoBackupValue(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		return prefs.getInt("appbackup", 0);
	}

	public static int getAutoBackupValue_ForAlert(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		return prefs.getInt("appbackup", -2);
	}

	
	
	public static void setAutoBackupValue(Context context, int value) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("appbackup", value);
		prefsEditor.commit();
	}

	public static boolean getAutoBackupDialogFlag(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		return prefs.getBoolean("show_autobackupdialog_flag", true);
	}

	public static void setAutoBackupDialogFlag(Context context, boolean flag) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("show_autobackupdialog_flag", flag);
		prefsEditor.commit();
	}

	public static int getSelfDesValue(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		return prefs.getInt("dest", 0);
	}
	
	

	public static void setSelfDesValue(Context context, int timeinterval) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("dest", timeinterval);
		prefsEditor.commit();
	}

	public static void setdestructCounter(Context contex, int counter) {
		SharedPreferences prefs = contex.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("destructCounter", counter);
		prefsEditor.commit();
	}
	

	public static int getdestructCounter(Context contex) {
		SharedPreferences prefs = contex.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		return prefs.getInt("destructCounter", 1);
	}

	public static void resetTableData(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("CONN.db", Context.MODE_PRIVATE, null);
		String sql = "DROP TABLE IF EXISTS connections;";
		db.execSQL(sql);
		sql = "CREATE TABLE connections (name TEXT, ipaddress TEXT);";
		db.execSQL(sql);
		db.close();
	}

	public static boolean isSearchResultThere(Context con, String table_name, String query) {
		boolean present = false;
		SQLiteDatabase db = con.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		Cursor c = db.query(table_name, new String[] { "tId" }, null, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			present = true;
		}
		for (int i = 1, j = c.getColumnCount(); i < j; i++) {
			if (i == 2) {
			} else {

				present |= c.getString(i).contains(query);
			}
		}
		c.close();
		db.close();
		return present;
	}

	public static int[] getTypeForTable(Context context, String lastMemTable) {
		int[] ret = null;

		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		Cursor cr = db.query(lastMemTable, null, null, null, null, null, null);
		if (cr != null && cr.getCount() > 0) {
			cr.moveToFirst();
			ret = new int[cr.getColumnCount()];

			TableBean tableValue = getTableInfo(context, lastMemTable.replace("p", ""), -1);
			if (tableValue.columns.length > 6) {
				for (int i = 6, j = 0; i < tableValue.columns.length; i++, j++) {
					try {
						ret[j] = cr.getInt(cr.getColumnIndex(tableValue.columns[i]));
					} catch (Exception e) {
					}
				}
			}
		}
		cr.close();
		db.close();
		return ret;
	}

	private static String removeSingleQuote(String formData) {
		return formData.replaceAll("'", "__SINGLE_QUOTE");
	}

	/**
	 * This function is use to add Single Quote while inserting into dB and updating DB.
	 * 
	 * @param dbData
	 * @return
	 */
	public static String addSingleQuote(String dbData) {

		return dbData.replaceAll("'", "''");
	}

	/**
	 * Escapes backslashes and single quotes with a backslash; null is returned as it is.
	 * 
	 * @param Value
	 * @return
	 */
	public static String EscapSingleQuote(String Value) {
		if (Value != null)
			return Value.replace("\\", "\\\\").replace("'", "\\'");
		else
			return Value;
	}

	public static void copyToUnassigned(Context context, String tableName) {
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		String copyStr = "insert into t1 ( ", fromColumns = "";
		Cursor cr;
		String[] columns = null;
		int t17fieldcount = 0;
		int limit;
		cr = db.query("t1", null, null, null, null, null, null);
		if (cr != null) {
			t17fieldcount = cr.getColumnCount();
			columns = cr.getColumnNames();

		}
		cr.close();

		cr = db.query(tableName, null, null, null, null, null, null);
		if (cr != null) {
			int totalF = cr.getColumnCount();
			if (totalF > t17fieldcount) {
				limit = t17fieldcount;
			} else {
				limit = totalF;
			}
			if (totalF > 0) {

				for (int i = 0; i < limit; i++) {
					String ColumnLabel = DecodeColumnName.GetValue(cr.getColumnName(i));
					if (Constants.DEBUG)
						Log.d("DevLog", "ColumnLabel =" + ColumnLabel);
					if (ColumnLabel.equals("_Notes_")) {
						fromColumns += " X.'" + cr.getColumnName(i) + "',";
						copyStr += "'" + cr.getColumnName(i) + "',";
					} else if (cr.getColumnName(i).equals("__tImage__")) {
						fromColumns += " '-1',";
						copyStr += "'" + cr.getColumnName(i) + "',";
					} else {
						fromColumns += " X.'" + cr.getColumnName(i) + "',";
						copyStr += "'" + columns[i] + "',";
					}
				}
				fromColumns = fromColumns.substring(0, fromColumns.length() - 1);
				fromColumns += " from " + tableName + " X";
				copyStr = copyStr.substring(0, copyStr.length() - 1);
				copyStr += ") select ";
			}
		}

		cr.close();

		if(Constants.DEBUG)Log.d("DevLog","copyStr+fromColumns"+ copyStr + fromColumns);
		db.execSQL(copyStr + fromColumns);
		db.close();

		DBManager.dropTable(context, tableName);
		DBManager.setLastType(context, "t1");

	}

	/*
	 * Keeps the app's SQLite data consistent across record-type deletion during sync, saved network
	 * connections, random ID allocation and database schema upgrades. Type tables are named "t" plus
	 * their tId, and primarytable holds one row per type. ID allocation draws random ints and rejects
	 * any value already used in a table or logged in deleted_types or deleted_records. The V2 and V3
	 * upgrades first make best-effort copies and backups. They then work on a TEMP.db copy (convert,
	 * validate) and only move it over MSDB.db once every step has succeeded. Connections live in a
	 * separate CONN.db.
	 */
	
	/**
	 * Builds one INSERT ... SELECT that moves every row of tableName into t1. For example: "insert
	 * into t1 ('a','b') select X.'a', X.'b' from t7 X". Only the first min(source, t1) column
	 * count columns are copied; with 6 source columns and 4 in t1, the last 2 are dropped. The
	 * other columns map by position to t1's column of the same index.
	 */
	public static void copyToUnassignedSync(SQLiteDatabase db, String tableName){
		
		String copyStr = "insert into t1 ( ";		
		String fromColumns = "";
		Cursor cr = db.query("t1", null, null, null, null, null, null);
		int t1fieldcount = cr.getColumnCount();
		String[] columns = cr.getColumnNames();
		cr.close();
		
		if(Constants.DEBUG)Log.d("Dana", "copyToUnassignedSync - tableName : " + tableName);
		
		cr = db.query(tableName, null, null, null, null, null, null);
		int fieldCount;
		int limit;
		
		fieldCount = cr.getColumnCount();
		
		if(fieldCount > t1fieldcount) limit = t1fieldcount;
		else limit = fieldCount;
		
		if(fieldCount > 0){
			for(int i=0; i < limit; i++){
				String ColumnLabel = DecodeColumnName.GetValue(cr.getColumnName(i));
				  if(Constants.DEBUG) Log.d("Dana", "ColumnLabel ="+ColumnLabel);
				  // A column whose decoded label is "_Notes_" is written to a t1 column of the
				  // same name, not by position.
				  if (ColumnLabel.equals("_Notes_")){
						fromColumns += " X.'" + cr.getColumnName(i) + "',";
						copyStr += "'" + cr.getColumnName(i) + "'" + ",";
					  }
				  else{
					  // The image column always gets the literal '-1', whatever the source row
					  // held.
					  if(cr.getColumnName(i).equals("__tImage__")){
						  	fromColumns += " '-1',";
						  	copyStr += "'" + cr.getColumnName(i) + "'" + ",";
					  }						
					  else{
						  fromColumns += " X.'" + cr.getColumnName(i) + "',";
						  copyStr += "'" + columns[i] + "'" + ",";
						  }
				  	}
				}
			// Both strings end with a trailing comma from the loop, which these substrings strip.
			fromColumns = fromColumns.substring(0, fromColumns.length()-1);		
			fromColumns += " from " + tableName + " X";
			
			copyStr = copyStr.substring(0, copyStr.length()-1);
			copyStr += ") select ";
		}
		
		if(Constants.DEBUG) Log.d("Dana", "copyToUnassignedSync - fromColumns : " + fromColumns);
		if(Constants.DEBUG) Log.d("Dana", "copyToUnassignedSync - copyStr : " + copyStr);
		cr.close();		
		db.execSQL(copyStr + fromColumns);
	}
	
	/**
	 * Returns true whenever a primarytable row with _id=ID exists, even if nothing is deleted
	 * because the incoming modDate is not newer. Returns false if the database could not be
	 * reopened, ID is 1 or less, or no row matches.
	 */
	public static boolean deleteTypeTableSync(Context mContext,SQLiteDatabase db, String DBName, int ID, long modDate){
		
		SQLiteDatabase database = ReopenDBObject(mContext, db, DBName);
		
		String tableName;
		long _id;
		int typeID;
		int tId;

		long dbModDate = 0;
		
		if(database != null && ID > 1){
			
			Cursor c = database.query("primarytable", new String[] { "_id","tId","modDate" }, "_id="+ID,
					null, null, null, null);
			
			if(c != null && c.getCount() > 0){
				
				c.moveToFirst();
				_id = c.getInt(0);
				tId = c.getInt(1);
				typeID = tId;
				tableName = "t"+tId;
				String modDateStr = c.getString(2);
				
				// A null or empty stored modDate counts as 0, so any positive incoming modDate
				// wins.
				if(modDateStr != null && !modDateStr.equals("")) dbModDate = Long.parseLong(modDateStr);
				c.close();
				
				if(modDate > dbModDate){
					
					// The failure message is set before the destructive steps and cleared only
					// after all of them finish. If one throws, the message still names the type
					// being deleted.
					Constants.SyncFailedMessage = "The Sync failed on deleting type \"" + 
							getDeletedFieldName(database, "primarytable", "tDes", "tId="+typeID) + "\"";
					
					if(Constants.DEBUG) Log.d("Dana - deleteTypeTableSync", Constants.SyncFailedMessage);
					
					// Rows are copied to t1 before the type's tables are dropped; reversing the
					// order would lose them.
					copyToUnassignedSync(database, tableName);
					SaveDeleteActionLog(database, _id,tId,true);
					database.delete("primarytable", "tId="+typeID,null);
					database.execSQL("DROP TABLE "+tableName);
					database.execSQL("drop table p"+tableName);
					try{
						database.execSQL("DELETE FROM "+tableName);
					}
					catch (SQLException e) {
					}
					Constants.SyncFailedMessage = "";
					Constants.TypeDeletedCount++;
				}
				return true;				
			}
		}
		return false;
	}	
	
	/**
	 * Columns are read by index, so the order must stay name then ipaddress, as in the CREATE
	 * statements. An ipaddress of "-1" marks a zero connection, mirroring what saveConnections
	 * writes.
	 */
	public static ArrayList<ConnectionBean> getConnections(Context context)
	{
		ArrayList<ConnectionBean> result = new ArrayList<ConnectionBean>();
		SQLiteDatabase db = context.openOrCreateDatabase("CONN.db", 0, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS connections (name TEXT, ipaddress TEXT)");
		Cursor mainCursor = db.query("connections", null,
				null, null, null, null, null);

		if(mainCursor != null && mainCursor.getCount() > 0)
		{
			mainCursor.moveToFirst();
			int i = 0;
			do{
				ConnectionBean myConnection = new ConnectionBean();
				myConnection.connectionName = mainCursor.getString(0);
				myConnection.connectionString = mainCursor.getString(1);
				myConnection.saveFlag = true;
				myConnection.ConnectionIcon = Constants.Wifi_ForDB_Icon;
				if(mainCursor.getString(1).equals("-1"))
					myConnection.IsZeroConnection = true;
				else
					myConnection.IsZeroConnection = false;
					
				result.add(myConnection);				
				i++;
			}while(mainCursor.moveToNext());
		}
		mainCursor.close();
		db.close();	
		return result;		
	}
	
	/**
	 * Replaces the whole table with the beans whose saveFlag is set. The return value is true only
	 * when an insert threw, after which the remaining beans are skipped. If the DROP or CREATE
	 * fails (for example DROP when the table does not yet exist), it returns false with nothing
	 * saved.
	 */
	public static boolean saveConnections(Context context, ArrayList<ConnectionBean> result)
	{
		boolean retValue = false;
		SQLiteDatabase db = context.openOrCreateDatabase("CONN.db", 0, null);
		// One ContentValues is reused; both keys are put again on every insert, so no value
		// carries over from the previous bean.
		ContentValues values = new ContentValues();
		try{
			String sql = "DROP TABLE connections;";
			db.execSQL(sql);
			sql = "CREATE TABLE connections (name TEXT, ipaddress TEXT);";
			db.execSQL(sql);
		}		
		catch (SQLException e) {
			db.close();
			return retValue;
			}
		
		for(int i=0; i < result.size(); i++){
			if(Constants.DEBUG)Log.d("Dana","saveFlag = " + result.get(i).saveFlag);
			boolean saveFlag = result.get(i).saveFlag;
			try{
				if (saveFlag)
				{
					values.put("name", result.get(i).connectionName);
					if(!result.get(i).IsZeroConnection)
						values.put("ipaddress", result.get(i).connectionString.replace(" ", ""));
					else
						values.put("ipaddress", "-1");
					db.insertOrThrow("connections", null, values);
				}
			}catch (SQLException e) {
				retValue = true;
				break;
				}			
		}
		db.close();		
		return retValue;
	}
	
	public static boolean existConnection(Context context, String connectionName)
	{
		boolean retValue = false;
		SQLiteDatabase db = context.openOrCreateDatabase("CONN.db", 0, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS connections (name TEXT, ipaddress TEXT)");
		String sql = "SELECT * FROM connections WHERE name=?";       
		// The name is bound as a parameter rather than concatenated, so quotes in it cannot break
		// the query.
		Cursor mainCursor = db.rawQuery(sql, new String[] { String.valueOf(connectionName) });
		if(mainCursor != null && mainCursor.getCount() > 0)
			retValue = true;
		db.close();	
		return retValue;	
		
	}
	
	/**
	 * Takes the resource file name after its folder, e.g. "res/drawable-nodpi-v4/icon.png" gives
	 * "icon.png".
	 */
	public static String getImName(Context context, int tImage){
		String nm=context.getResources().getString(tImage);
		return nm.substring(nm.lastIndexOf('/')+1);
	}
	
	
	/**
	 * "icon.png" gives "icon". A name without a dot makes indexOf return -1 and substring throw.
	 */
	public static String getAbsName(Context context, String fullName){
		return fullName.substring(0, fullName.indexOf('.'));
	}
	
	
	/**
	 * Without a table name, it draws until the value exceeds 1000. With a table name, it draws
	 * until GetUniqueNumber accepts the value: at least 1000 and absent from the table's column
	 * and the matching deleted-ID log. The start value 0 is always rejected, so at least one draw
	 * happens.
	 */
	public static int getRandomID(String tableName, String colName, Context context){
		int randomNumber=0;
		if(Constants.DEBUG)Log.d("Dana", "tableName = " + tableName);
		if(tableName == null || tableName.equals("")){
			while (randomNumber <= 1000) {
				randomNumber = rand.nextInt();
			}
		}
		else
		{
			ArrayList<Integer> ids = getIds(DBNAME,context, colName,tableName);
			while(!GetUniqueNumber(randomNumber, ids)){
				randomNumber = rand.nextInt();
			}
		}
		if(Constants.DEBUG)Log.d("Dana", "randomNumber = "+randomNumber);
		return randomNumber;
	
	}

	public static boolean GetUniqueNumber(int randomNumber, ArrayList<Integer> ids) {
		return randomNumber >= 1000 && !ids.contains(randomNumber);
	}

	
	/**
	 * Negative draws and values up to 4 are rejected, as is any value for which getGroup finds an
	 * existing group.
	 */
	public static int getGroupRandomID(Context context){		
		int randomNumber=0;		
		while (randomNumber <= 4 || getGroup(context, randomNumber) != null) {
			randomNumber = rand.nextInt();
		}
		return randomNumber;
	}

	
	/**
	 * Collects colName from tableName plus IDs of deleted entries, so deleted IDs are never handed
	 * out again. Every exception is swallowed, and the list holds whatever was read before the
	 * failure. The database is closed on every path.
	 */
	public static ArrayList<Integer> getIds(String _DBNAME,Context context, String colName,String tableName){
		ArrayList<Integer> ids=new ArrayList<Integer>();
		SQLiteDatabase db = context.openOrCreateDatabase(_DBNAME, 0, null);
	try{
		Cursor c = null;
		try {		
		c = db.query(tableName, new String[] { colName },null, null, null, null, null);			
		if(c!=null && c.getCount()>0) {
			c.moveToFirst();
			do {
				ids.add(c.getInt(0));
			} while (c.moveToNext());
		}
		c.close();
		if(tableName.toLowerCase().equals("primarytable"))
		{
			// Creating the log table first keeps the following query from failing on a database
			// that has never deleted a type.
			db.execSQL("CREATE TABLE IF NOT EXISTS deleted_types ("+
					"_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING)");
			
			c = db.query("deleted_types", new String[] { colName },null, null, null, null, null);	
			if(c!=null && c.getCount()>0) {
				c.moveToFirst();
				do {
					ids.add(c.getInt(0));
				} while (c.moveToNext());
			}
			c.close();
		}
		else
		{
			// Strips the leading "t", e.g. "t12" becomes "12", to match deleted_records.tId.
			tableName = tableName.substring(1, tableName.length());
						
			db.execSQL("CREATE TABLE IF NOT EXISTS deleted_records ("+
					"_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING, attachment_list text)");
			
			Cursor c1 = db.query("deleted_records", new String[] { "_id" },"tId="+tableName, null, null, null, null);	
			if(c1!=null && c1.getCount()>0) {
				c1.moveToFirst();
				do {
					ids.add(c1.getInt(0));
				} while (c1.moveToNext());
			}
			c1.close();
		}
	}
	catch(Exception e){Log.e("ROBIN","Got the table name="+tableName+" not found");		
	}
	}catch (Throwable e) {
	}
	db.close();	
	return ids;
	}
	
	/**
	 * Same collection as getIds, but on the database returned by ReopenDBObject. It is reopened
	 * before each step and never closed here, so the caller's sync connection stays usable.
	 */
	public static ArrayList<Integer> getIdsForSync(SQLiteDatabase tempdb, String dbname, Context context, String colName,String tableName){
		ArrayList<Integer> ids=new ArrayList<Integer>();
		try{
		Cursor c = null;
		try {
			SQLiteDatabase database = ReopenDBObject(context, tempdb, dbname);
			
			c = database.query(tableName, new String[] { colName },null, null, null, null, null);			
			if(c!=null && c.getCount()>0) {
				c.moveToFirst();
				do {
					ids.add(c.getInt(0));
				} while (c.moveToNext());
			}
			c.close();
			
			if(tableName.toLowerCase().equals("primarytable"))
			{
				database = ReopenDBObject(context, database, dbname);
				database.execSQL("CREATE TABLE IF NOT EXISTS deleted_types ("+
						"_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING)");
				
				database = ReopenDBObject(context, database, dbname);
				
				c = database.query("deleted_types", new String[] { colName },null, null, null, null, null);	
				if(c!=null && c.getCount()>0) {
					c.moveToFirst();
					do {
						ids.add(c.getInt(0));
					} while (c.moveToNext());
				}
				c.close();			
					
			}
			else
			{
				tableName = tableName.substring(1, tableName.length());
				database = ReopenDBObject(context, database, dbname);
				database.execSQL("CREATE TABLE IF NOT EXISTS deleted_records ("+
						"_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING, attachment_list text)");
				
				database = ReopenDBObject(context, database, dbname);
				
				Cursor c1 = database.query("deleted_records", new String[] { "_id" },"tId="+tableName, null, null, null, null);	
				if(c1!=null && c1.getCount()>0) {
					c1.moveToFirst();
					do {
						ids.add(c1.getInt(0));
					} while (c1.moveToNext());
				}
				c1.close();
			}
		} catch(Exception e){Log.e("ROBIN","Got the table name="+tableName+" not found");		
		}
		}catch (Throwable e) {
		}		
		return ids;
	}
	
	/**
	 * The first block only makes backups (a V1-format backup with the current password, then a
	 * copy of the db to the SD card); any exception there is ignored and the upgrade proceeds.
	 * Each later step gates the next, and true is returned only when the temp copy has been
	 * converted, validated, copied back and the caches rebuilt.
	 */
	public static boolean updateDBToV2(Context context, Handler handler, String CurrentPass)
	{
		try{
			CopyFromOldSdCard();
			SetExternalSDCardStatus(context,true);
			
			Sync sync = new Sync(context);
			sync.XMLVersion = 1;
			sync.V1BackupPassword = CurrentPass;
			sync.BackupToSDFile("updatebackup_"+Util.createTimeStampedFileName(".mscx"),false,"MSDB.db");
			// The backup password is cleared right after use so the Sync object does not keep it.
			sync.V1BackupPassword = "";						
			
			Util.writeSDLogFile("DBManager:updateDBToV2", "start");
			Util.copyDBToSD(context);
			Util.writeSDLogFile("DBManager:updateDBToV2", "copied existing db to SD Card");
		}
		catch(Exception e)
		{
			
		}
		
		ChangeProgressBarMessage(handler, context.getString(R.string.DBVersion2UpdateMessageStr));
		if(Util.copyDBToTempDBUsingCursor(context))
		{
			if(!CurrentPass.equals("")){
				// Encryption is applied to TEMP.db only when a password is set; an empty password
				// leaves the copied data as it was.
				doEncryptData(context, "TEMP.db", CurrentPass, SHA256.HashStringToByteArray(CurrentPass), 4);
			}
			Util.writeSDLogFile("DBManager:updateDBToV2", "copied existing db to tempDB");
			if(updateTablesToV2(context,"TEMP.db"))
			{
				Util.writeSDLogFile("DBManager:updateDBToV2", "converted tempDB to V2");
				if(validateDB(context,"TEMP.db"))
				{
					Util.writeSDLogFile("DBManager:updateDBToV2", "tempDB validated");
					SQLiteDatabase tempdb = context.openOrCreateDatabase("TEMP.db", 0, null);	
					tempdb.close();
					SQLiteDatabase db = context.openOrCreateDatabase("MSDB.db", 0, null);
					db.close();
					if(Util.copyTempDBToDBUsingCursor(context))
					{
						// The app password is stored only after the converted data is back in
						// MSDB.db, so a failed upgrade does not change it.
						setAppPassword(context,CurrentPass);
						Util.writeSDLogFile("DBManager:updateDBToV2", "tempDB renames to MSDB.db");
						MainCache.RebuildArrayLists(context, context.getFilesDir());
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns without copying when the old directory is missing, when the new directory already
	 * exists, or when the SD card test fails. A failed copy is logged, not thrown.
	 */
	public static void CopyFromOldSdCard(){		
		if(Constants.DEBUG)Log.d("Dana", "CopyFromOldSdCard called...");
		
		String oldDir = "/sdcard/mSecure/";
    	if(!Util.verifyMSecureDirExist(oldDir)){
    		return;
    	}
    	
    	if(Constants.DEBUG)Log.d("Dana", "mSecure exist under the old directory");
    	String newDir = "/sdcard/mSecure/";
    	
    	if(Util.verifyMSecureDirExist(newDir)){
    		return;
    	}
    	
    	if(Constants.DEBUG)Log.d("Dana", "mSecure does not exists under the new directory");
    	
    	if(Constants.DEBUG)Log.d("Dana", "CopyFromOldSdCard");
    	
    	if (Util.testSDStatus()) {
			File sorcedir = new File("/sdcard/mSecure/");
			File extStore = new File(newDir);
			try {				
				Util.copyDirectory(sorcedir, extStore);
			} catch (IOException e) {
				CustomExceptionHandler.putlog(e,"Launcher > CopyFromOldSdCard");
			}
    	}
	}
	
		/**
		 * Launch option values 1 and 2 are shifted up by one (1 becomes 2, 2 becomes 3); other
		 * values are left alone. After that it follows the V2 flow, but adds the new standard
		 * types before validation and replaces MSDB.db by renaming TEMP.db.
		 */
		public static boolean updateDBToV3(Context context, Handler handler)
		{
			int launchval = DBManager.getUrlLaunchOptionValue(context);			
			if(launchval == 1 || launchval == 2)
			{
				launchval++;
				DBManager.setUrlLaunchOptionValue(context,launchval);
			}
			
			try{
				CopyFromOldSdCard();
				SetExternalSDCardStatus(context,true);			
				Util.writeSDLogFile("DBManager:updateDBToV3", "start");
				Util.copyDBToSD(context);
				Util.writeSDLogFile("DBManager:updateDBToV3", "copied existing db to SD Card");
			}
			catch(Exception e)
			{
				
			}
			
			ChangeProgressBarMessage(handler, context.getString(R.string.DBVersion2UpdateMessageStr));
			
			if(Util.copyDBToTempDB(context,"TEMP.db"))
			{
				Util.writeSDLogFile("DBManager:updateDBToV3", "copied existing db to tempDB");
				if(updateTablesToV3(context,"TEMP.db"))
				{
					Util.writeSDLogFile("DBManager:updateDBToV3", "converted tempDB to V3");
					AddNewStandardTypes(context, "TEMP.db");
					if(validateDB(context,"TEMP.db"))
					{
						Util.writeSDLogFile("DBManager:updateDBToV3", "tempDB validated");
						
						SQLiteDatabase tempdb = context.openOrCreateDatabase("TEMP.db", 0, null);	
						tempdb.close();
						
						SQLiteDatabase db = context.openOrCreateDatabase("MSDB.db", 0, null);
						db.close();
						File dbFile = new File(Util.getDBDir(context), "MSDB.db");
						File tempFile = new File(Util.getDBDir(context), "TEMP.db");
			
						// If the rename fails, false is returned and MSDB.db is left as it was
						// before the rename.
						if(tempFile.renameTo(dbFile))
						{
							Util.writeSDLogFile("DBManager:updateDBToV3", "tempDB renames to MSDB.db");
							MainCache.RebuildArrayLists(context, context.getFilesDir());
							return true;
						}
					}
				}
			}
			return false;
		}	

	/*
	 * Manages the app's local SQLite store, where a primarytable lists record types and each type's
	 * records live in a table named "t" plus its tId. The upgrade methods rebuild every type table
	 * into a fixed six-column layout followed by the user's field columns; the count methods walk
	 * primarytable and tally rows across those tables. validateDB checks groups, type tables and their
	 * "p" companion tables. The remaining helpers map between _id and tId and keep one-row
	 * configuration tables, with the sync password passed through the shared AuthBlowFish instance.
	 */

	/**
	 * Returns true only when every type table was rebuilt and the default groups were created; an
	 * empty or missing primarytable gives false.
	 */
	public static boolean updateTablesToV2(Context context,String dbName)
	{
		SQLiteDatabase tempdb=context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE,null);
		// Type tables are named "t" plus the tId, so tId 5 means table t5.
		Cursor mainCursor=tempdb.query("primarytable", new String[]{"tId"}, null,null, null, null,null);	
		ArrayList<String> ids=new ArrayList<String>();
		if(mainCursor!=null && mainCursor.getCount()>0)
		{
			mainCursor.moveToFirst();
			do
			{
				ids.add("t"+mainCursor.getString(0));
			}while(mainCursor.moveToNext());
			mainCursor.close();
			boolean errorflag=false;
			// Rebuild each type table with the new layout, copy its rows and swap it in
			for(int i=0;ids!=null && i<ids.size();i++)
			{
				String tablename=ids.get(i);
				Cursor tCursor=tempdb.query(tablename, null, null, null, null, null, "description");
				// Old tables must have at least six columns: five fixed ones followed by the
				// user's fields.
				if(tCursor!=null && tCursor.getColumnCount()>=6)
				{
					String[] columns=tCursor.getColumnNames();
					// Builds the replacement under a second "t" prefix (t5 becomes tt5) so the old
					// table stays readable while rows are copied.
					String ttQuery=String.format("CREATE TABLE IF NOT EXISTS %s (__id__ INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, description TEXT NOT NULL, __tImage__ TEXT NOT NULL, __favFlag__ TEXT NOT NULL DEFAULT 'FALSE',  __modDate__ INTEGER, __groupid__ INTEGER NOT NULL DEFAULT 1, ","t"+tablename);
						// In the old layout the user fields start at index 5, so each column from
						// 5 on becomes a TEXT column after the six fixed ones.
						for(int k=5;k<tCursor.getColumnCount();k++)
						{
							ttQuery=ttQuery+" '"+columns[k]+"' TEXT,";
						}
				    // Drops the trailing comma left by the last column before the closing
				    // parenthesis.
				    ttQuery=ttQuery.trim().substring(0,ttQuery.length()-1);
				    ttQuery=ttQuery+");";
				    try
					{
						tempdb.execSQL(ttQuery);
					}catch(SQLException e)
					{
						errorflag=true;
					}
					if(errorflag)
					{
						return false;
					}
				    if(tCursor!=null && tCursor.getCount()>0)
					{
						tCursor.moveToFirst();
						do
						{
							ContentValues cv= new ContentValues();
							// Keeps old columns 0, 1, 2 and 4; old column 3 is not carried over.
							cv.put("'"+columns[0]+"'", tCursor.getInt(0));
							cv.put("'"+columns[1]+"'", tCursor.getString(1));
							cv.put("'"+columns[2]+"'", tCursor.getString(2));
							// Every migrated record starts as not favourite and in group 1.
							cv.put("'"+"__favFlag__"+"'", "FALSE");
							cv.put("'"+columns[4]+"'", tCursor.getString(4));
							cv.put("'__groupid__'", String.valueOf(1));
							for(int k=5;k<tCursor.getColumnCount();k++)
							{
								cv.put("'"+columns[k]+"'", tCursor.getString(k));
							}
							// A failed insert aborts the whole upgrade; tables already swapped
							// stay in the new layout.
							if(tempdb.insert("t"+tablename, null, cv)==-1)
							{
								return false;
							}
							
						}while(tCursor.moveToNext());
					}
					
					tCursor.close();
					try
					{
						// Only after all rows are copied is the old table dropped and the copy
						// renamed to the old name, e.g. tt5 back to t5.
						tempdb.execSQL("drop table "+tablename);
						tempdb.execSQL("alter table t"+tablename+" rename to "+tablename);
					}catch(SQLException e)
					{
						errorflag=true;
					}
					if(errorflag)
					{
						return false;
					}
				}else
				{
					return false;
				}
			}
			tempdb.execSQL("CREATE TABLE IF NOT EXISTS groupstable (id INTEGER PRIMARY KEY NOT NULL, name TEXT NOT NULL, icon TEXT NOT NULL, modDate INTEGER)");
			// The upgrade succeeds only if the default groups can be written into the new
			// groupstable.
			if(!createDefaultGroupTable(context, tempdb, dbName))
			{
				return false;
			}else
			{
				
				tempdb.close();
				return true;
			}
		}
		return false;	
	}
	
	/**
	 * Same rebuild as updateTablesToV2 but for tables already holding the six fixed columns, so
	 * all six are copied as they are and user fields start at index 6.
	 */
	public static boolean updateTablesToV3(Context context,String dbName)
	{
		SQLiteDatabase tempdb=context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE,null);
		Cursor mainCursor=tempdb.query("primarytable", new String[]{"tId"}, null,null, null, null,null);	
		ArrayList<String> ids=new ArrayList<String>();
		if(mainCursor!=null && mainCursor.getCount()>0)
		{
			mainCursor.moveToFirst();
			do
			{
				ids.add("t"+mainCursor.getString(0));
			}while(mainCursor.moveToNext());
			mainCursor.close();
			boolean errorflag=false;
			// Rebuild each type table, keeping the existing fixed columns, and swap it in
			for(int i=0;ids!=null && i<ids.size();i++)
			{
				String tablename=ids.get(i);
				Cursor tCursor=tempdb.query(tablename, null, null, null, null, null, "description");
				if(tCursor!=null && tCursor.getColumnCount()>=6)
				{
					String[] columns=tCursor.getColumnNames();
					String ttQuery=String.format("CREATE TABLE IF NOT EXISTS %s (__id__ INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, description TEXT NOT NULL, __tImage__ TEXT NOT NULL, __favFlag__ TEXT NOT NULL DEFAULT 'FALSE',  __modDate__ INTEGER, __groupid__ INTEGER NOT NULL DEFAULT 1, ","t"+tablename);
						for(int k=6;k<tCursor.getColumnCount();k++)
						{
							ttQuery=ttQuery+" '"+columns[k]+"' TEXT,";
						}
				    ttQuery=ttQuery.trim().substring(0,ttQuery.length()-1);
				    ttQuery=ttQuery+");";
				    try
					{
						tempdb.execSQL(ttQuery);
					}catch(SQLException e)
					{
						errorflag=true;
					}
					if(errorflag)
					{
						return false;
					}
				    if(tCursor!=null && tCursor.getCount()>0)
					{
						tCursor.moveToFirst();
						do
						{
							ContentValues cv= new ContentValues();
							cv.put("'__id__'", tCursor.getInt(0));
							cv.put("'description'", tCursor.getString(1));
							cv.put("'__tImage__'", tCursor.getString(2));
							// Unlike the V2 upgrade, favourite flag and group are kept from the
							// old row.
							cv.put("'"+"__favFlag__"+"'", tCursor.getString(3));
							cv.put("'"+"__modDate__"+"'", tCursor.getString(4));
							cv.put("'__groupid__'", tCursor.getString(5));
							for(int k=6;k<tCursor.getColumnCount();k++)
							{
								cv.put("'"+columns[k]+"'", tCursor.getString(k));
							}
							if(tempdb.insert("t"+tablename, null, cv)==-1)
							{
								return false;
							}
							
						}while(tCursor.moveToNext());
					}
					
					tCursor.close();
					try
					{
						tempdb.execSQL("drop table "+tablename);
						tempdb.execSQL("alter table t"+tablename+" rename to "+tablename);
					}catch(SQLException e)
					{
						errorflag=true;
					}
					if(errorflag)
					{
						return false;
					}
				}else
				{
					return false;
				}
			}
			// The groups table is created if missing but no default groups are added here.
			tempdb.execSQL("CREATE TABLE IF NOT EXISTS groupstable (id INTEGER PRIMARY KEY NOT NULL, name TEXT NOT NULL, icon TEXT NOT NULL, modDate INTEGER)");
			tempdb.close();
			return true;
		}
		return false;	
	}
	
	/**
	 * Adds each visible record's count to the group bean whose ID matches its __groupid__; records
	 * with no matching bean are not counted. Counts are added to the existing numRecords, so beans
	 * should come in at zero.
	 */
	public static boolean countRecordsInGroups(Context context,ArrayList<GroupsBean> groupsbean,boolean editable)
	{
		int _groupid=-1;
		SQLiteDatabase db=context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE,null);
		Cursor mainCursor=db.query("primarytable", new String[]{"tId"}, null,null, null, null,null);	
		ArrayList<String> ids=new ArrayList<String>();
		if(mainCursor!=null && mainCursor.getCount()>0)
		{
			mainCursor.moveToFirst();
			do
			{
				ids.add("t"+mainCursor.getString(0));
			}while(mainCursor.moveToNext());
			mainCursor.close();
			for(int i=0;ids!=null && i<ids.size();i++)
			{
			    
				String tablename=ids.get(i);

				// An earlier step can leave the database closed, so it is reopened before each
				// table check.
				if(!db.isOpen())
				{
					db=context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE,null);
				}
				
				if(DBManager.doesTableExist(context, db, DBNAME, tablename))
				{
				// Rows whose __modDate__ is -1 are never counted; with the ShowFavoritesOnlyFlag
				// setting on, only rows flagged 'TRUE' count.
				String Where="__modDate__!=-1";
				if(DBManager.GetBooleanFlag(context, "ShowFavoritesOnlyFlag", false))
				{
					Where=Where+" and __favFlag__='TRUE'";
				}
				Cursor tCursor=db.query(tablename, new String[]{"__groupid__"},Where, null, null, null, null);
		    	if(tCursor!=null && tCursor.getCount()>0)
				{
					tCursor.moveToFirst();
					do
					{
						_groupid=tCursor.getInt(0);
					    for(int j=0;j<groupsbean.size();j++)
					    {
					    	if(groupsbean.get(j).ID==_groupid)
					    	{
					        groupsbean.get(j).numRecords++;
					        break;
					    	}
					    }
					}while(tCursor.moveToNext());
				}
		    	
		    	tCursor.close();
				}
			}
			
			try
			{
				db.close();
			}catch(Exception ex)
			{
				
			}
	    	
			// The first entry holds the total over all real groups
			if(!editable)
			{
				int allCount=0;
				for(int i=0;i<groupsbean.size();i++)
				{
					if(groupsbean.get(i).ID!=-1)
					{
						allCount=allCount+groupsbean.get(i).numRecords;
					}
				}
				groupsbean.get(0).numRecords=allCount;	
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns one bean per type, sorted case-insensitively by tDes, each counting rows whose
	 * __modDate__ is not -1. With includeAll, a leading entry with an empty table name holds the
	 * sum.
	 */
	public static ArrayList<TypeBean> getTypesInfo(Context context,Boolean includeAll)
	{
		ArrayList<TypeBean> results=new ArrayList<TypeBean>();
		SQLiteDatabase db1=context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE,null);
		// The single string "tId,tDes" is placed into the column list as written, selecting both
		// columns.
		Cursor mainCursor=db1.query("primarytable", new String[]{"tId,tDes"}, null,null, null, null,"tDes COLLATE NOCASE");
		TypeBean ObjAllTB=new TypeBean();
		if(includeAll)
		{
			ObjAllTB.tTableName="";
			ObjAllTB.name=context.getResources().getString(R.string.allStr);
			ObjAllTB.numRecords=0;
			results.add(ObjAllTB);
		}
		if(mainCursor!=null && mainCursor.getCount()>0)
		{
			mainCursor.moveToFirst();
			do
			{
				int _id=mainCursor.getInt(0);
				TypeBean ObjTB=new TypeBean();	
				ObjTB.tTableName="t" + _id;
				ObjTB.name=mainCursor.getString(1);
				Cursor subTC=db1.query("t"+_id, new String[]{"__groupid__"},"__modDate__!=-1", null, null, null, null);
				if(subTC!=null && subTC.getCount()>0)
				{
					ObjTB.numRecords=subTC.getCount();
					// The total is kept even when includeAll is false, but the bean is then not
					// added to the results.
					ObjAllTB.numRecords+=ObjTB.numRecords;
				}
				subTC.close();
				results.add(ObjTB);
			}while(mainCursor.moveToNext());
		}
		mainCursor.close();
		db1.close();
		return results;	
	}
	
	/**
	 * Counts rows flagged 'TRUE' across all type tables, with no __modDate__ filter. Returns -1
	 * when primarytable has no rows; any table whose query throws is skipped.
	 */
	public static int countFavoritesInGroups(Context context)
	{
		int count=0;
		SQLiteDatabase db=context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE,null);
		Cursor mainCursor=db.query("primarytable", new String[]{"tId"}, null,null, null, null,null);	
		ArrayList<String> ids=new ArrayList<String>();
		if(mainCursor!=null && mainCursor.getCount()>0)
		{
			mainCursor.moveToFirst();
			do
			{
				ids.add("t"+mainCursor.getString(0));
			}while(mainCursor.moveToNext());
			mainCursor.close();
			for(int i=0;ids!=null && i<ids.size();i++)
			{
				String tablename=ids.get(i);
				try{
				Cursor tCursor=db.query(tablename, new String[]{"__favFlag__"},"__favFlag__=?", new String[]{"TRUE"}, null, null, null);
		    	if(tCursor!=null && tCursor.getCount()>0)
				{
		    		count+=tCursor.getCount();
				}
		    	tCursor.close();
				}catch(Exception ex)
				{}
			}
			db.close();
		}else
		{
			count=-1;
		}	
		return count;
	}
	
	/**
	 * Returns true only when groupstable has rows, primarytable lists at least one type, and each
	 * type's t table exists with a well-formed "p" table. A missing group 1 is then created.
	 */
	public static boolean validateDB(Context context,String dbName)
	{
		SQLiteDatabase db=context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE,null);
		ArrayList<String> ids=new ArrayList<String>();
		Cursor gCursor=db.query("groupstable", new String[]{"id"},null, null, null, null, null);
		if(gCursor!=null&& gCursor.getCount()>0)
		{
			gCursor.close();
		}else
		{
			return false;
		}
		Cursor mainCursor=db.query("primarytable", new String[]{"tId"}, null,null, null, null,null);	
		if(mainCursor!=null && mainCursor.getCount()>0)
		{
			mainCursor.moveToFirst();
			do
			{
				ids.add("t"+mainCursor.getString(0));
			}while(mainCursor.moveToNext());
			mainCursor.close();
			for(int i=0;ids!=null && i<ids.size();i++)
			{
				if(!DBManager.doesTableExist(context, db, dbName, ids.get(i)))
				{
					return false;
				}
				Cursor tCursor=db.query(ids.get(i), null, null, null, null, null, null);
		    	if(tCursor!=null && tCursor.getCount()>0)
				{
		    		tCursor.moveToFirst();
		    		while(tCursor.moveToNext());
				}else
				{
					if(tCursor==null)
					{
						return false;
					}
				}
		    	tCursor.close();
				// The "p" table rows are checked in turn: values 0..8, two rows of 0/1 flags, then a permutation of 1..numColumns
				Cursor ptCursor=db.query("p"+ids.get(i), null, null, null, null, null, null);
				if(ptCursor!=null && ptCursor.getCount()>0)
				{
					ptCursor.moveToFirst();
					int numColumns=ptCursor.getColumnCount();
					for(int j=0;j<numColumns;j++)
					{
						int temp=ptCursor.getInt(j);
						if(temp<0 || temp>8)
						{
							return false;
						}
					}
					ptCursor.moveToNext();
					for(int j=0;j<numColumns;j++)
					{
						int temp=ptCursor.getInt(j);
						if(temp<0 || temp>1)
						{
							return false;
						}
					}
					ptCursor.moveToNext();
					for(int j=0;j<numColumns;j++)
					{
						int temp=ptCursor.getInt(j);
						if(temp<0 || temp>1)
						{
							return false;
						}
					}
					ptCursor.moveToNext();
					int[] sequence=new int[numColumns];
					for(int j=0;j<numColumns;j++)
					{
						int temp=ptCursor.getInt(j);
						// Values are 1-based, so they are shifted down before use as an index.
						temp--;
						if(temp<0 || temp>=numColumns)
						{
							return false;
						}
						sequence[temp]=1;
					}
					for(int j=0;j<numColumns;j++)
					{
						if(sequence[j]!=1)
						{
							return false;
						}
					}
				}else
				{
					return false;
				}
				ptCursor.close();
			}
		}else
		{
			return false;
		}
		
		if(!doesTableExist(context, db, dbName, "groupstable"))
		{
			return false;
		}
		Cursor groupsCursor=db.query("groupstable", new String[]{"id"},null, null, null, null, null);
		boolean unassignedGroupExistsFlag=false;
		if(groupsCursor!=null && groupsCursor.getCount()>0)
		{
			groupsCursor.moveToFirst();
			do
			{
				int groupID=groupsCursor.getInt(0);
				// Group ID 1 is the unassigned group; it is set up when absent rather than failing
				// validation.
				if(groupID==1)
				{
					unassignedGroupExistsFlag=true;
				}
			}while(groupsCursor.moveToNext());
		}
		if(!unassignedGroupExistsFlag)
		{
			if(!setupUnassignedGroup(context, db, dbName))
			{
				return false;
			}
		}
		groupsCursor.close();
		db.close();
		return true;
	}
	/**
	 * Looks the name up in sqlite_master after ReopenDBObject; if that gives null the answer is
	 * false.
	 */
	public static boolean doesTableExist(Context mContext,SQLiteDatabase db,String dbname,String tableName) 
	{
		db=ReopenDBObject(mContext,db, dbname);
		if(db!=null)
		{
		    Cursor schemaCursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + tableName + "'", null);
		    if(schemaCursor!=null && schemaCursor.getCount()>0)
		    {
		    	schemaCursor.close();
		    	return true;
		    }else
		    {
		    	schemaCursor.close();
		    	return false;
		    }
		}
		return false;
	}
	
	

    /**
     * Maps a tId to its primarytable _id; tId 0, a null database or no match give -1.
     */
    public static int get_id(SQLiteDatabase db,int tId)
	{
		int _id=-1;
		if(tId!=0 && db!=null)
		{
			Cursor mainCursor=db.query("primarytable", new String[]{"_id"}, "tId="+tId,null, null, null,null);
			if(mainCursor!=null && mainCursor.getCount()>0)
			{
				mainCursor.moveToFirst();
				_id=mainCursor.getInt(0);
			}
			mainCursor.close();
		}
		return _id;
	}
	
	/**
	 * _id values from 2 to 17 are returned unchanged without a query, e.g. 5 gives 5; 0 gives -1;
	 * any other value, including 1, is looked up.
	 */
	public static int gettId(SQLiteDatabase db,int _id)
	{
		int tId=-1;
		if(_id>1 && _id<18)
		{
			return _id;
		}else if(_id==0)
		{
			return -1;
		}
		if(db!=null)
		{
			Cursor mainCursor=db.query("primarytable", new String[]{"tId"}, "_id="+_id,null, null, null,null);
			if(mainCursor!=null && mainCursor.getCount()>0)
			{
				mainCursor.moveToFirst();
				tId=mainCursor.getInt(0);
			}
			mainCursor.close();
		}else
		{
			tId=-1;
		}
		return tId;
	}
	
	/**
	 * Always looks up the tId for a non-zero _id, without the shortcut used by gettId; returns -1
	 * when nothing matches.
	 */
	public static int gettIdFromDB(SQLiteDatabase db,int _id)
	{
		int tId=-1;
		if(_id!=0 && db!=null)
		{
			Cursor mainCursor=db.query("primarytable", new String[]{"tId"}, "_id="+_id,null, null, null,null);
			if(mainCursor!=null && mainCursor.getCount()>0)
			{
				mainCursor.moveToFirst();
				tId=mainCursor.getInt(0);
			}
			mainCursor.close();
		}
		return tId;
	}

	/**
	 * Reads the named column of the first type whose tDes matches as an int, or -1 when no type
	 * matches. The name passes through addSingleQuote before being placed between quotes.
	 */
	public static int getFieldByTypeName(SQLiteDatabase db,String TypeName,String FetchField)
	{
		Cursor mainCursor=db.query("primarytable", new String[]{FetchField}, "tDes='"+((addSingleQuote(TypeName)))+"'",null, null, null,null);
		int Id=-1;
		if(mainCursor!=null && mainCursor.getCount()>0)
		{
			mainCursor.moveToFirst();
			Id=mainCursor.getInt(0);
		}
		mainCursor.close();
		return Id;
	}
		
	/**
	 * Keeps configuration as one row with _id 1: updated when any row exists, inserted otherwise.
	 * FieldName must be a column of configuration.
	 */
	public static void ChangeConfig(Context context,String FieldName,String FieldValue)
	{
		ContentValues cv= new ContentValues();
		cv.put("_id","1");
		cv.put(FieldName,FieldValue);
		
		SQLiteDatabase db1=context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE,null);
		db1.execSQL("CREATE TABLE IF NOT EXISTS configuration (_id INTEGER,hasauth TEXT)");
		Cursor c=db1.query("configuration", null, null, null, null, null, null);
		if(c!=null && c.getCount()>0)
		{
			db1.update("configuration", cv,"_id=1", null);
			c.close();
		}else
		{
			db1.insert("configuration", null, cv);
		}
		db1.close();
	}
	
	public static String GetConfigValue(Context context,String FieldName) {

		String Value = "";
		SQLiteDatabase db1 = context.openOrCreateDatabase(DBNAME,
				Context.MODE_PRIVATE, null);
		db1.execSQL("CREATE TABLE IF NOT EXISTS configuration (_id INTEGER,hasauth TEXT)");
		Cursor c = db1.query("configuration", new String[] { FieldName }, null,
				null, null, null, null);
		if (c != null && c.getCount() > 0) {
			// The last row is read so the newest value wins if more than one row exists; no row
			// gives an empty string.
			c.moveToLast();
			Value = c.getString(0);
			c.close();
		}
		db1.close();
		return Value;
	}

	/**
	 * An empty password is stored as an empty string without encryption; any other value is stored
	 * encrypted with AuthBlowFish.
	 */
	public static void ChangeSyncConfig(Context context,String FieldValue)
	{
		if(Constants.DEBUG)
			Log.d("DevLog4", "ChangeSyncConfig");
		
		ContentValues cv= new ContentValues();
		cv.put("_id","1");
		if(Constants.DEBUG)
			Log.d("DevLog", "FieldValue received");
		String encryptedSyncpassword="";
		if(!FieldValue.equals(""))
			encryptedSyncpassword=encryptData(context,AuthBlowFish,FieldValue);
		cv.put("syncpass_crib",encryptedSyncpassword);
		
		SQLiteDatabase db1=context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE,null);
		db1.execSQL("CREATE TABLE IF NOT EXISTS sync_config (_id INTEGER,syncpass_crib TEXT)");
		Cursor c=db1.query("sync_config", null, null, null, null, null, null);
		if(c!=null && c.getCount()>0)
		{
			if(Constants.DEBUG)
				Log.d("DevLog4", "ChangeSyncConfig Update");
			db1.update("sync_config", cv,"_id=1", null);
			c.close();
		}else
		{
			if(Constants.DEBUG)
				Log.d("DevLog4", "ChangeSyncConfig Insert");
				db1.insert("sync_config", null, cv);
			
		}
		db1.close();
	}
	
	/**
	 * Reads and decrypts syncpass_crib from the last sync_config row, or returns an empty string
	 * when the table has no rows.
	 */
	public static String GetSyncConfigValue(Context context)
	{
		if(Constants.DEBUG)
			Log.d("DevLog4", "ChangeSyncConfig Insert ("+DBNAME+")");
		
		String RtnValue="";
		SQLiteDatabase db1=context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE,null);
		db1.execSQL("CREATE TABLE IF NOT EXISTS sync_config (_id INTEGER,syncpass_crib TEXT)");
		Cursor c=db1.query("sync_config", new String[]{"syncpass_crib"}, null, null, null, null, null);
		if(Constants.DEBUG)
			Log.d("DevLog4", "Sync Config Count="+c.getCount());		
		if(c!=null && c.getCount()>0)
		{
			c.moveToLast();
			RtnValue=decryptData(context,AuthBlowFish,c.getString(0));
			if(Constants.DEBUG)
				Log.d("DevLog4", "Sync password decrypted");
			c.close();
		}
		db1.close();
		return RtnValue;
	}
	

	/*
	 * Builds and fills the app's SQLite store of record types, groups and records. initDB creates the
	 * base tables and seeds type 1 (tables t1 and pt1) and group 1; addNewType and addNewGroup add
	 * rows to primarytable and groupstable, and addNewRecord maps a RecordBean onto the table named
	 * "t" plus the type's tId. The static SyncAddRecordInfoList caches each type's table name, column
	 * list and field map, so repeated inserts of one type skip the schema queries. Types and their
	 * tables must exist before records of that type are added.
	 */


	/**
	 * Caching only happens while a caller keeps this non-null; this class only adds entries and
	 * never clears them.
	 */
	public static ArrayList<SyncAddRecordInfo> SyncAddRecordInfoList = null;

	// index of the cached table info for the given type, or -1
	private static int SyncAddRecordInfoExist(int typeID) {
		// Linear scan; an entry is only added after a miss, so each typeID appears at most once.
		if (SyncAddRecordInfoList != null && SyncAddRecordInfoList.size() > 0) {
			for (int j = 0; j < SyncAddRecordInfoList.size(); j++) {
				if (SyncAddRecordInfoList.get(j).typeID == typeID)
					return j;
			}
		}
		return -1;
	}

	/**
	 * Returns false for an unknown type, a table with fewer than 7 columns, missing field data or
	 * a failed insert. The row layout is: column 0 id, 1 description, 2 icon, 3 favourite flag, 4
	 * modDate, 5 group id, data columns from index 6, and the encoded notes column.
	 */
	public static boolean addNewRecord(Context mContext, SQLiteDatabase tempdb, String dbname, RecordBean recordItem,
			int id, int typeID, boolean syncDesk) {

		ArrayList<FieldsBean> Dbfields = null;

		boolean errorFlag = false;
		String tTableName = "";
		String[] colNames;
		ContentValues cv = new ContentValues();

		int Index = SyncAddRecordInfoExist(typeID);
		if (Constants.DEBUG)
			Log.d("Quill", "Index = " + Index);

		if (Index > -1) {
			tTableName = SyncAddRecordInfoList.get(Index).tTableName;
			colNames = SyncAddRecordInfoList.get(Index).TableColumns;
			Dbfields = SyncAddRecordInfoList.get(Index).DbFieldsInfo;
		} else {
			// Reassigns only the local reference; the caller's handle is not replaced.
			tempdb = DBManager.ReopenDBObject(mContext, tempdb, dbname);
			int tId = DBManager.gettId(tempdb, typeID);
			tTableName = "t" + tId;
			// gettId yields -1 for an unknown type, which gives the name "t-1".
			if (tTableName.equals("t-1")) { // type not found
				return false;
			}
			// A missing table falls back to t1 with typeID reset to 1, so the cache entry is
			// stored under typeID 1 and a later lookup for the original type misses again.
			if (!DBManager.doesTableExist(mContext, tempdb, dbname, tTableName)
					|| tTableName.equals("t1")) {
				typeID = 1;
				tTableName = "t1";
				if (Constants.DEBUG)
					Log.d("mSecure1", "DBManager->PListToTempDB: no type available:" + typeID);
			}
			// get column names
			Cursor tCursor = tempdb.query(tTableName, null, null, null, null, null, null);
			colNames = tCursor.getColumnNames();
			tCursor.close();
			// Six fixed columns plus the notes column are the minimum; anything shorter has no
			// room for data.
			if (colNames.length < 7)
				return false;

			// The field map is only needed by the sync branch, which matches fields by ID instead
			// of by position.
			if (syncDesk || recordItem.fields != null) {
				Dbfields = DBManager.getTypeBeanForSyncColumnName(mContext, tempdb, dbname, typeID,
						"p" + tTableName);
			}

			SyncAddRecordInfo obj = new SyncAddRecordInfo();
			obj.typeID = typeID;
			obj.tTableName = tTableName;
			obj.TableColumns = colNames;
			obj.DbFieldsInfo = Dbfields;

			if (SyncAddRecordInfoList != null)
				SyncAddRecordInfoList.add(obj);
		}

		if (Constants.DEBUG)
			Log.d("Quill", "syncRecordsToTempDB----addNewRecord----tTableName=" + tTableName + "(" + colNames.length + ")");

		// Names are wrapped in single quotes because data columns contain spaces, e.g. 'Field 1'.
		cv.put("'" + colNames[0] + "'", id);

		cv.put("'" + colNames[1] + "'", DecodeXMLString.decode(recordItem.description));

		if (recordItem.icon == null)
			recordItem.icon = "";
		// "Credit Card " becomes "credit_card"; a null or blank icon is stored as "-1".
		String tImage = recordItem.icon.toLowerCase().trim().replace(" ", "_");
		if (tImage.equals(""))
			tImage = "-1";
		cv.put("'" + colNames[2] + "'", FixIconName(tImage));

		cv.put("'" + colNames[3] + "'", ((recordItem.favFlag) ? "TRUE" : "FALSE"));

		cv.put("'" + colNames[4] + "'", Util.dateTimeStampToTime(recordItem.modDate));

		// Any groupID of 1 or less, including 0, is stored as 1, the group seeded by
		// setupUnassignedGroup.
		if (recordItem.groupID > 1)
			cv.put("'" + colNames[5] + "'", recordItem.groupID);
		else
			cv.put("'" + colNames[5] + "'", 1);

		// old sync
		if (!syncDesk && recordItem.fields == null) {

			ArrayList<String> fields = recordItem.values;

			if (Constants.DEBUG)
				Log.d("Quill", "addNewRecord----fields=" + fields.size());

			// add fields contents
			if (fields == null)
				return false;
			int numberFields = fields.size();
			// The seven non-data columns are excluded. For t1 (13 columns) this gives 6, so with 8
			// values only the first 6 are written, into colNames[6] to colNames[11]; extra values
			// are dropped.
			int numberDataColumns = colNames.length - 7;
			if (numberFields >= numberDataColumns)
				numberFields = numberDataColumns;

			for (int j = 0; j < numberFields; j++) {
				String fieldValue = DecodeXMLString.decode(fields.get(j));
				String colName = "'" + colNames[j + 6] + "'";
				cv.put(colName, fieldValue);

				if (Constants.DEBUG)
					Log.d("Quill", "addNewRecord : " + colName + " = " + fieldValue);
			}
		}
		// Sync
		else {

			ArrayList<RecordFieldBean> recordFieldsArrayList = recordItem.fields;

			if (Constants.DEBUG)
				Log.d("Quill", "recordFieldsArrayList : " + recordFieldsArrayList);

			if (recordFieldsArrayList == null)
				return false;

			if (Constants.DEBUG)
				Log.d("Quill", "Dbfields : " + Dbfields);
			if (Dbfields == null)
				return false;

			// Fields with an ID of 0 or below keep an empty name and are skipped; other IDs are
			// looked up in Dbfields and encoded the same way the table's columns were named.
			for (int j = 0; j < recordFieldsArrayList.size(); j++) {

				RecordFieldBean recordFieldBean = recordFieldsArrayList.get(j);
				String fieldValue = DecodeXMLString.decode(recordFieldBean.val);
				String colName = "";

				if (recordFieldBean.ID > 0) {
					colName = GetDbFieldBySyncID(Dbfields, recordFieldBean.ID);
					colName = EncodeColumnName.SetValue(colName);
				}

				if (!colName.equals(""))
					cv.put("'" + colName + "'", fieldValue);

				if (Constants.DEBUG)
					Log.d("Quill", "Sync addNewRecord : " + colName + " = " + fieldValue + " -- " + recordFieldBean.ID);
			}
		}

		// The notes column is encoded the same way as when setupUnassignedType created it, and it
		// is put without quotes.
		String EnCodedNoteField = EncodeColumnName.SetValue("_Notes_");

		cv.put(EnCodedNoteField, DecodeXMLString.decode(recordItem.notes));

		// SQLiteDatabase.insert returns -1 on failure, for example a duplicate id in an
		// autoincrement primary key.
		if (tempdb.insert(tTableName, null, cv) == -1) {
			errorFlag = true;
			if (Constants.DEBUG)
				Log.d("mSecure1", "DBManager->PListToTempDB: Table " + tTableName + " insert problem:" + cv);
		} else
			errorFlag = false;

		if (errorFlag) {
			return false;
		} else {
			if (Constants.DEBUG)
				Log.d("Quill", "syncRecordsToTempDB----addNewRecord----added successfully");
			return true;
		}
	}

	/**
	 * Returns an open database with the base tables and the type 1 and group 1 seeds, or null on
	 * any failure. TEMP.db is always deleted, whatever dbName is.
	 */
	public static SQLiteDatabase initDB(Context mContext, String dbName) {
		boolean errorFlag = false;
		SQLiteDatabase tempdb = null;
		// delete old temporary database
		if (!DeleteDBFile(mContext, "TEMP.db"))
			return null;
		// and create the new one
		tempdb = mContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		if (tempdb == null)
			return null;
		try {
			// IF NOT EXISTS keeps these statements from throwing on an existing file, but the seed
			// inserts then hit existing keys (tId 1, group id 1) and initDB returns null.
			tempdb.execSQL("CREATE TABLE IF NOT EXISTS rem_collapse (_id TEXT,alphaSort TEXT)");
			tempdb.execSQL("CREATE TABLE IF NOT EXISTS primarytable (_id INTEGER, tId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, tDes TEXT NOT NULL, tImage TEXT NOT NULL, tActive TEXT NOT NULL DEFAULT 'TRUE', modDate INTEGER)");
			tempdb.execSQL("CREATE TABLE IF NOT EXISTS groupstable (id INTEGER PRIMARY KEY NOT NULL, name TEXT NOT NULL, icon TEXT NOT NULL, modDate INTEGER)");
		} catch (SQLException e) {
			errorFlag = true;
		}
		if (errorFlag)
			return null;

		if (!setupUnassignedType(mContext, tempdb, dbName))
			return null;

		if (!setupUnassignedGroup(mContext, tempdb, dbName))
			return null;

		return tempdb;
	}

	/**
	 * Seeds group 1 with the localized name, icon "-1" and modDate 0; it fails if id 1 already
	 * exists.
	 */
	public static boolean setupUnassignedGroup(Context mContext, SQLiteDatabase tempdb, String dbName) {
		SQLiteDatabase database = DBManager.ReopenDBObject(mContext, tempdb, dbName);
		ContentValues cv = new ContentValues();
		cv.put("id", 1);
		String tDes = mContext.getString(R.string.groupUnassignedStr);
		cv.put("name", tDes.trim());
		cv.put("icon", "-1");
		cv.put("modDate", 0);
		if (database.insert("groupstable", null, cv) == -1)
			return false;
		return true;
	}

	/**
	 * Inserts type row tId 1, creates t1 (six fixed columns, 'Field 1' to 'Field 6', notes) and
	 * pt1 with the same data columns, then inserts five rows into pt1.
	 */
	public static boolean setupUnassignedType(Context mContext, SQLiteDatabase tempdb, String dbName) {
		SQLiteDatabase database = DBManager.ReopenDBObject(mContext, tempdb, dbName);
		boolean errorFlag = false;
		int j;

		ContentValues cv = new ContentValues();
		cv.put("_id", Integer.valueOf(1));
		cv.put("tId", Integer.valueOf(1));

		String tDes = mContext.getString(R.string.table_unassigned);
		cv.put("tDes", tDes.trim());
		cv.put("tImage", getImName(mContext, R.drawable.blue_button));
		cv.put("tActive", "true");
		cv.put("modDate", 0);
		if (database.insert("primarytable", null, cv) == -1)
			return false;

		String EnCodedNotesField = EncodeColumnName.SetValue("_Notes_");

		String tTableName = "t1";
		String ptTableName = "pt1";
		String tQuery = String.format(
				"CREATE TABLE IF NOT EXISTS %s (__id__ INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, description TEXT NOT NULL, __tImage__ TEXT NOT NULL, __favFlag__ TEXT NOT NULL DEFAULT 'FALSE',  __modDate__ INTEGER, __groupid__ INTEGER NOT NULL DEFAULT 1, ",
				tTableName);
		String ptQuery = String.format("CREATE TABLE IF NOT EXISTS %s (", ptTableName);

		// Runs j from 1 to 6, so both tables get six data columns.
		for (j = 1; j < 7; j++) {
			tQuery += "'Field " + j + "' TEXT, ";
			ptQuery += "'Field " + j + "' TEXT, ";
		}
		tQuery += EnCodedNotesField + " TEXT);";
		ptQuery += EnCodedNotesField + " TEXT);";

		try {
			database.execSQL(tQuery);
		} catch (SQLException e) {
			if (Constants.DEBUG)
				Log.d("mSecure1", "DBManager->setupGenericType: execSQL Error: tQuery=" + tQuery);
			errorFlag = true;
		}
		if (errorFlag)
			return false;
		try {
			database.execSQL(ptQuery);
		} catch (SQLException e) {
			if (Constants.DEBUG)
				Log.d("mSecure1", "DBManager->setupGenericType: execSQL Error: ptQuery=" + ptQuery);
			errorFlag = true;
		}
		if (errorFlag)
			return false;

		// Clearing is needed because cv still holds the primarytable values.
		cv.clear();
		for (j = 1; j < 7; j++)
			cv.put("'Field " + j + "'", 0);
		cv.put(EnCodedNotesField, 0);
		if (database.insert(ptTableName, null, cv) == -1)
			return false;

		cv.clear();
		for (j = 1; j < 7; j++)
			cv.put("'Field " + j + "'", 1);
		cv.put(EnCodedNotesField, 0);
		if (database.insert(ptTableName, null, cv) == -1)
			return false;

		cv.clear();
		for (j = 1; j < 7; j++)
			cv.put("'Field " + j + "'", 0);
		cv.put(EnCodedNotesField, 0);
		if (database.insert(ptTableName, null, cv) == -1)
			return false;

		cv.clear();
		for (j = 1; j < 7; j++)
			cv.put("'Field " + j + "'", j);
		// After the loop j is 7, so this row stores Field 1 to 6 as 1 to 6 and notes as 7.
		cv.put(EnCodedNotesField, j);
		if (database.insert(ptTableName, null, cv) == -1)
			return false;

		cv.clear();
		for (j = 1; j < 7; j++)
			cv.put("'Field " + j + "'", j);
		cv.put(EnCodedNotesField, 0);
		if (database.insert(ptTableName, null, cv) == -1)
			return false;

		return true;
	}

	/**
	 * Opens DBNAME, delegates and closes it, so the caller needs no handle.
	 */
	public static boolean addNewGroup(Context mContext, GroupsBean groupsBean) {
		SQLiteDatabase db = mContext.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		boolean ret = addNewGroup(mContext, db, DBNAME, groupsBean);
		db.close();
		return ret;
	}

	public static boolean addNewGroup(Context mContext, SQLiteDatabase tempdb, String dbname, GroupsBean groupsBean) {
		boolean ret = true;
		SQLiteDatabase database = DBManager.ReopenDBObject(mContext, tempdb, dbname);

		// An ID of 0 means "new", and a value from getGroupRandomID is assigned; the bean is
		// changed in place.
		if (groupsBean.ID == 0)
			groupsBean.ID = DBManager.getGroupRandomID(mContext);

		String _icon = groupsBean.icon;
		String icon = "-1";
		// A null or empty icon stays "-1"; otherwise it is lower-cased and spaces become
		// underscores, without the FixIconName step used for types and records.
		if (_icon != null) {
			if (!_icon.equals(""))
				icon = _icon.toLowerCase().trim().replace(" ", "_");
		}

		long modDate = 0;
		// A null or empty modDate is stored as 0.
		if (groupsBean.modDate != null) {
			if (!groupsBean.modDate.equals(""))
				modDate = Util.dateTimeStampToTime(groupsBean.modDate);
		}
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put("id", groupsBean.ID);
		cv.put("name", groupsBean.name);
		cv.put("icon", icon);
		cv.put("modDate", modDate);

		// Fails if the id already exists, since id is the primary key.
		if (database.insert("groupstable", null, cv) == -1) {
			if (Constants.DEBUG)
				Log.d("mSecure1", "DBManager->addNewType: insert Error: cv=" + cv);
			ret = false;
		}

		return ret;
	}

	/**
	 * Returns groups sorted by name ignoring case. When editable is false, a pseudo-group with ID
	 * 0 and the "all" label is put first.
	 */
	public static ArrayList<GroupsBean> getGroupsInfo(Context context, boolean editable) {
		ArrayList<GroupsBean> result = new ArrayList<GroupsBean>();
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		}

		Cursor mainCursor = db.query("groupstable", new String[] { "id", "name", "icon", "modDate" }, null, null, null, null,
				"name " + "COLLATE NOCASE");

		if (!editable) {
			GroupsBean gb = new GroupsBean();
			gb.ID = 0;
			gb.name = context.getString(R.string.groupListAllStr);
			gb.icon = "green_button.png";
			result.add(gb);
		}

		// The count guard is required because the do-while reads the row before checking
		// moveToNext.
		if (mainCursor != null && mainCursor.getCount() > 0) {
			mainCursor.moveToFirst();

			do {
				GroupsBean gb = new GroupsBean();
				gb.ID = mainCursor.getInt(0);
				gb.name = mainCursor.getString(1);
				gb.icon = mainCursor.getString(2);
				gb.modDate = mainCursor.getString(3);
				result.add(gb);
			} while (mainCursor.moveToNext());
		}
		mainCursor.close();
		try {
			db.close();
		} catch (Exception e) {
		}

		// Runs after db is closed; it receives only the context and the built list.
		countRecordsInGroups(context, result, editable);

		return result;
	}

	/**
	 * Inserts the primarytable row, then builds the type's tables through AddNewTypeTable, passing
	 * the insert's row id as errorCode. A tId above 0 is stored as given; otherwise the
	 * autoincrement value is used.
	 */
	public static boolean addNewType(Context mContext, SQLiteDatabase tempdb, String dbname, TypeBean typeBean, int tId) {

		SQLiteDatabase database = DBManager.ReopenDBObject(mContext, tempdb, dbname);
		boolean ret = true;

		String _icon = typeBean.icon;
		String icon = "-1";
		if (_icon != null) {
			if (!_icon.equals(""))
				icon = _icon.toLowerCase().trim().replace(" ", "_");
		}

		long modDate = 0;
		if (typeBean.modDate != null) {
			if (!typeBean.modDate.equals(""))
				modDate = Util.dateTimeStampToTime(typeBean.modDate);
		}
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put("_id", typeBean.ID);
		if (tId > 0) {
			cv.put("tId", tId);
		}
		cv.put("tDes", DecodeXMLString.decode(typeBean.name));
		cv.put("tImage", FixIconName(icon));
		cv.put("tActive", "true");
		cv.put("modDate", Long.valueOf(modDate));

		long errorCode = database.insert("primarytable", null, cv);
		if (errorCode == -1) {
			if (Constants.DEBUG)
				Log.d("mSecure1", "DBManager->addNewType: insert Error: cv=" + cv);
			ret = false;
		} else {

			// Only tId 0 is looked up again by the type's _id; any other value, including a
			// negative one, is passed on unchanged.
			switch (tId) {
			case 0:
				tId = DBManager.gettIdFromDB(database, typeBean.ID);
				break;
			default:
			}

			ret = AddNewTypeTable(mContext, database, dbname, typeBean, tId, errorCode);
		}

		return ret;
	}


	/*
	 * Static helpers over an Android SQLite store in which primarytable lists item types, and each
	 * type owns a data table t<tId> with one row per record plus a property table pt<tId> whose five
	 * rows hold per-field type, show, sensitive, order and ID values. Most methods pass their context,
	 * handle and name through ReopenDBObject before querying, and return false or null when that
	 * handle is null. AddNewTypeTable builds both tables for a type, and the clear methods walk
	 * primarytable's tId column to empty or drop them. The lookup methods answer existence questions
	 * or assemble RecordBean and RecordBeanForSync objects from these tables.
	 */


	
	/**
	 * Creates t<tId> data table and pt<tId> property table for type with specified tID
	 * @param tId - type ID
	 * @return <TRUE> if table creation is successful
	 * @return <FALSE> if any of the table creation fails
	 */
	private static boolean AddNewTypeTable(Context mContext,SQLiteDatabase tempdb, String dbname, TypeBean typeBean, int tId, long dt){
		// Every later step works on this handle rather than on tempdb.
		SQLiteDatabase db = ReopenDBObject(mContext, tempdb, dbname);
		
		/*<<Check for Undo first>>*/
		if(doesTableExist(mContext, db, dbname,"deleted_types")){
			try{
				// Adding a type removes any deleted_types row for the same tId, so re-creating a
				// type clears its deleted marker; a failure here is ignored and creation
				// continues.
				db.delete("deleted_types", "tId="+tId,null);
			}catch(SQLException e){
			}
		}
		/*<<done with undo operation>>*/
		
		/*create t<tID> table*/
		boolean errFlag = false;
		String pTableName = "pt" + tId, ptQuery, tQuery = null;
		int i, j, k;
		ArrayList<FieldsBean> fb = null;
		// The property table has one column per field plus notes and no id column, so its rows are
		// told apart only by the order they are inserted.
		ptQuery = String.format("CREATE TABLE IF NOT EXISTS %s (", pTableName);
		// Six fixed columns come first in t<tId>; getRecordBean reads them by positions 0 to 5 and
		// reads field values from index 6 on, so this order must not change.
		tQuery = String.format("CREATE TABLE IF NOT EXISTS %s (__id__ "+
											"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
							"description TEXT NOT NULL, __tImage__ TEXT NOT NULL, __favFlag__ TEXT NOT NULL "
							+ "DEFAULT 'FALSE',  __modDate__ INTEGER, __groupid__ INTEGER NOT NULL DEFAULT 1, ",
					"t" + tId);
		// Rename fields that clash with each other or with the reserved column names
		for(i = 0; i<typeBean.fields.size(); i++){
			FieldsBean type1 = typeBean.fields.get(i);
			// k restarts at 2 for each outer field, so clashes found while checking field i get
			// suffixes 2, 3 and so on; e.g. with fields Pin, pin, PIN, at i=0 pin becomes pin2 and
			// PIN becomes PIN3, and later passes find no clash.
			k=2;
			for(j=0; j<typeBean.fields.size(); j++){
				FieldsBean type2 = typeBean.fields.get(j);
				if(i!=j){
					// On a case-insensitive name clash, or when the inner field's name is
					// reserved, the inner field type2 is renamed, never type1, and the renamed
					// bean is written back into the list.
					if(type1.name.toLowerCase().equals(type2.name.toLowerCase()) ||
							type2.name.toLowerCase().equals("__id__") ||
							type2.name.toLowerCase().equals("description") ||
							type2.name.toLowerCase().equals("__tImage__") ||
							type2.name.toLowerCase().equals("__modDate__") ||
							type2.name.toLowerCase().equals("__groupid__") ||
							type2.name.toLowerCase().equals("__favFlag__") ||
							type2.name.toLowerCase().equals("tactive")){
						type2.name = type2.name+k++;
						typeBean.fields.set(j, type2);
					}
				}else{
					// When j equals i the field is compared only with the reserved names, so a
					// field never clashes with itself.
					if(type2.name.toLowerCase().equals("__id__") ||
							type2.name.toLowerCase().equals("description") ||
							type2.name.toLowerCase().equals("__tImage__") |
							type2.name.toLowerCase().equals("__modDate__") ||
							type2.name.toLowerCase().equals("__groupid__") ||
							type2.name.toLowerCase().equals("__favFlag__") ||
							type2.name.toLowerCase().equals("tactive")){
						type2.name = type2.name+k++;
						typeBean.fields.set(j, type2);
					}
				}
			}
		}
		fb = typeBean.fields;
		for(j = 0; j<fb.size(); j++){
			FieldsBean temp = fb.get(j);
			String DecodedData = "";
			DecodedData = DecodeXMLString.decode(temp.name);
			// Each name is XML-decoded, then column-encoded and quoted; a name that decodes to
			// null or empty gets no column in either table.
			if( DecodedData != null && !DecodedData.equals("")){
				tQuery += "\'" + EncodeColumnName.SetValue(DecodedData) + "\' TEXT, ";
				ptQuery += "\'" + EncodeColumnName.SetValue(DecodedData) + "\' TEXT, ";
			}
		}
		// Notes closes both CREATE statements, so it is always the last column of t<tId> and
		// pt<tId>; getRecordBean relies on this when it leaves out the final property column.
		String EnCodedNotesField = EncodeColumnName.SetValue("_Notes_");
		tQuery += EnCodedNotesField + " TEXT);";
		ptQuery += EnCodedNotesField + " TEXT);";
		try{
				db.execSQL(tQuery); // Execute Query here
				if (Constants.DEBUG)
					Log.d("Parth", "AddNewTypeTable---- tQuery=" + tQuery);
		}catch(SQLException e){
			errFlag = true;
			if (Constants.DEBUG)
				Log.d("mSecure1", "DBManager->addNewType: execSQL Error: tQuery=" + tQuery);
		}
		
		// The property table is attempted only if the data table was created; any failure in
		// either CREATE makes the method return false.
		if(!errFlag){
			try{
					db.execSQL(ptQuery);
					if (Constants.DEBUG)
						Log.d("Parth", "AddNewTypeTable---- tQuery=" + ptQuery);
			}catch(SQLException e){
				errFlag = true;
				if (Constants.DEBUG)
					Log.d("mSecure1", "DBManager->addNewType: execSQL Error: ptQuery=" + ptQuery);
			}
			if(!errFlag){
				// One ContentValues per property row, holding field type, showable flag, sensitive
				// flag, display order and field ID, each keyed by the same quoted, encoded column
				// names used in the CREATE statements.
				ContentValues cv = new ContentValues(), cv2 = new ContentValues(), cv3 = new ContentValues(), 
						cv4 = new ContentValues(), cv5 = new ContentValues();
				String encodedData = "";
				FieldsBean temp;
				for(j = 0; j<fb.size(); j++){
					temp = fb.get(j);
					encodedData = DecodeXMLString.decode(temp.name);
					encodedData = EncodeColumnName.SetValue(encodedData);
					cv.put("\'"+encodedData + "\'", temp.type);
					cv2.put("\'"+encodedData + "\'", temp.showable);
					cv3.put("\'"+encodedData + "\'", temp.sensitive);
					// Order and ID fall back to the field's 1-based position when not positive;
					// e.g. the third field with order 0 gets 3.
					if(temp.order > 0)
						cv4.put("\'"+encodedData + "\'", temp.order);
					else
						cv4.put("\'"+encodedData + "\'", j+1);
					if(temp.ID > 0)
						cv5.put("\'"+encodedData + "\'", temp.ID);
					else
						cv5.put("\'"+encodedData + "\'", j+1);
				}
				/* Type field*/
				db = ReopenDBObject(mContext, db, dbname);
				// The five rows are inserted in this fixed order, and getRecordBean reads the last
				// row it gets back as the field IDs. A failed insert returns false at once,
				// leaving both tables and any earlier rows in place.
				cv.put(EnCodedNotesField, 0);
				if(db.insert(pTableName, null,cv) == -1)
					return false;
				/* Show field */
				cv2.put(EnCodedNotesField, false);
				if(db.insert(pTableName, null,cv2) == -1)
					return false;
				/* Sensitive field */
				cv3.put(EnCodedNotesField, false);
				if(db.insert(pTableName, null,cv3) == -1)
				   return false;
				/* Order field */
				cv4.put(EnCodedNotesField, j + 1);
				// The loop leaves j at fb.size(), so notes gets order fb.size()+1; with four
				// fields notes is stored with order 5, after every field.
				if(db.insert(pTableName, null,cv4) == -1)
					return false;

				/* ID field */
				cv5.put(EnCodedNotesField, "0");
				if(db.insert(pTableName, null,cv5) == -1)
					return false;
				return true;
			}
			
		}
		return false;
	}
	
	/**
	 * Deletes the named file from Util.getDBDir; a file that is already absent counts as success,
	 * otherwise the result is that of File.delete.
	 */
	public static boolean DeleteDBFile(Context mContext, String DBFileName){
    	File file = new File(Util.getDBDir(mContext), DBFileName);
    	if(file.exists()){
			return file.delete();
		}else{
			return true;
		}
    }
	
	/**
	 * Empties every t<tId> table listed in primarytable, then deleted_types, deleted_records and
	 * rem_collapse, keeping the table definitions and the type list. An empty primarytable or a
	 * query error returns false before anything is deleted; a failing DELETE returns false at once
	 * with earlier tables already emptied.
	 */
	public static boolean clearAllItemRecords(Context context, SQLiteDatabase tempdb, String dbname) {
		SQLiteDatabase mDatabase = ReopenDBObject(context, tempdb, dbname);
		ArrayList<Integer> arr = null;
		
		if (mDatabase != null) {
			Cursor tCur = null;
			int i;
			try{
				arr = new ArrayList<Integer>();
				tCur = mDatabase.query("primarytable", new String[] { "tId" },
						null, null, null, null, null);
				if (tCur != null && tCur.getCount() > 0) {
					tCur.moveToFirst();
					do{
						arr.add(tCur.getInt(0));
						
					}while(tCur.moveToNext());
					tCur.close();
				}else{
					return false;
				}
			}catch(Exception e){
				return false;
			}

			// Table names are built from tId values, e.g. tId 7 gives t7.
			for(i = 0 ; arr != null && i < arr.size() ; i++){
				String tableName = "t" + arr.get(i);
				try{
					mDatabase.execSQL("DELETE FROM " + tableName);
				}catch(SQLException e){
					return false;
				}
			}
			if(doesTableExist(context, mDatabase, dbname,"deleted_types")){
				try{
					mDatabase.execSQL("DELETE FROM deleted_types");
				}catch(SQLException e){
					return false;
				}
			}
			if(doesTableExist(context, mDatabase, dbname,"deleted_records")){
				try{
					mDatabase.execSQL("DELETE FROM deleted_records");
				}catch(SQLException e){
					return false;
				}
			}
			if(doesTableExist(context, mDatabase, dbname,"rem_collapse")){
				try{
					mDatabase.execSQL("DELETE FROM rem_collapse");
				}catch(SQLException e){
					return false;
				}
			}
			return true;
		} 
		return false;
	}

	/**
	 * Removes all types: drops t<tId> and pt<tId> for each listed tId, drops deleted_types and
	 * deleted_records, empties rem_collapse and deletes every primarytable row. Each table is
	 * checked with doesTableExist first so a missing one is skipped, and the first SQL failure
	 * returns false with earlier drops already done.
	 */
	public static boolean clearAllTypeRecords(Context context, SQLiteDatabase tempdb, String dbname) {
		SQLiteDatabase mDatabase = ReopenDBObject(context, tempdb, dbname);
		ArrayList<Integer> arr = null;
		
		if (mDatabase != null) {
			Cursor tCur = null;
			int i;
			try{
				arr = new ArrayList<Integer>();
				tCur = mDatabase.query("primarytable", new String[] { "tId" },
						null, null, null, null, null);
				if (tCur != null && tCur.getCount() > 0) {
					tCur.moveToFirst();
					do{
						arr.add(tCur.getInt(0));
						
					}while(tCur.moveToNext());
					tCur.close();
				}else{
					return false;
				}
			}catch(Exception e){
				return false;
			}
			for(i = 0 ; arr != null && i < arr.size() ; i++){
				int tID = arr.get(i);
				if(doesTableExist(context, mDatabase, dbname,"t"+tID)){
					try{
						mDatabase.execSQL("DROP TABLE t"+tID);
					}catch(SQLException e){
						return false;
					}
				}
				if(doesTableExist(context, mDatabase, dbname,"pt"+tID)){
					try{
						mDatabase.execSQL("DROP TABLE pt"+tID);
					}catch(SQLException e){
						return false;
					}
				}
			}
			if(doesTableExist(context, mDatabase, dbname,"deleted_types")){
				try{
					mDatabase.execSQL("DROP TABLE deleted_types");
				}catch(SQLException e){
					return false;
				}
			}
			if(doesTableExist(context, mDatabase, dbname,"deleted_records")){
				try{
					mDatabase.execSQL("DROP TABLE deleted_records");
				}catch(SQLException e){
					return false;
				}
			}
			if(doesTableExist(context, mDatabase, dbname,"rem_collapse")){
				try{
					mDatabase.execSQL("DELETE FROM rem_collapse");
				}catch(SQLException e){
					return false;
				}
			}
			// Only rows are removed from primarytable; the table itself stays for later types.
			try{
				mDatabase.execSQL("DELETE FROM primarytable");
			}catch(SQLException e){
				return false;
			}
			return true;
		} 
		return false;
	}

	/**
	 * Returns column 0 of the primarytable row whose tDes equals name; a null or empty name, a
	 * null handle or no match all yield 1.
	 */
	public static int findTypeIDByName(Context context, SQLiteDatabase db, String dbName, String name){
		int typeID = 1;
		SQLiteDatabase mDatabase = ReopenDBObject(context, db, dbName); 

		if(name != null && !name.equals("") && mDatabase!= null ){
			Cursor pTableCursor = mDatabase.query("primarytable", null, "tDes=?", new String[] {name},
					null, null, null);
			if (pTableCursor != null && pTableCursor.getCount()>0) {
				pTableCursor.moveToFirst();
				typeID = pTableCursor.getInt(0);
			}
			pTableCursor.close();
		}		
		return typeID;
	}
	
	/**
	 * True when groupstable has a row whose name matches name after it passes through
	 * addSingleQuote; a query error is logged and gives false.
	 */
	public static boolean isGroupNameExistInDB(Context mContext, SQLiteDatabase db, String DBName, String name){
		SQLiteDatabase mDatabase = ReopenDBObject(mContext, db, DBName);
		boolean flag = false;
		
		if(mDatabase == null)
			return flag;
		
		Cursor pTableCursor;
		try {
			pTableCursor = mDatabase.query("groupstable", null, "name='"+addSingleQuote(name)+"'", null,
					null, null, null);
			if (pTableCursor != null && pTableCursor.getCount()>0) {
				flag = true;
			}
			pTableCursor.close();
		} catch (Exception e) {
			CustomExceptionHandler.putlog(e, "DBManager >> isGroupNameExistInDB");
		}
		return flag;
	}
	
	/**
	 * Same check against primarytable's tDes column, but with no try block, so a query error
	 * reaches the caller.
	 */
	public static boolean isTypeNameExistInDB(Context mContext, SQLiteDatabase db, String DBName, String name){
		SQLiteDatabase mDatabase = ReopenDBObject(mContext, db, DBName);
		boolean flag = false;
		
		if(mDatabase == null)
			return flag;
		
		Cursor pTableCursor;
		pTableCursor = mDatabase.query("primarytable", null, "tDes='"+addSingleQuote(name)+"'", null,
				null, null, null);
		if (pTableCursor != null && pTableCursor.getCount()>0) {
			flag = true;
		}
		pTableCursor.close();
		return flag;
	}
	
	/**
	 * Uses db as given, without ReopenDBObject, and matches primarytable's _id column rather than
	 * tId.
	 */
	public static boolean isTypeIDExistInDB(SQLiteDatabase db, int ID){
		boolean flag = false;
		
		if(db == null)
			return flag;
		
		Cursor pTableCursor;
		pTableCursor = db.query("primarytable", null, "_id="+ID, null, null, null, null);
		if (pTableCursor != null && pTableCursor.getCount()>0) {
			flag = true;
		}
		pTableCursor.close();
		
		return flag;
	}
	
	/**
	 * Opens DBNAME itself with openOrCreateDatabase in private mode and checks groupstable's id
	 * column; the opened handle is not closed here.
	 */
	public static boolean isValidGroupID(Context mContext, int ID){
		boolean flag = false;
		SQLiteDatabase db = mContext.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		Cursor pTableCursor;
		pTableCursor = db.query("groupstable", null, "id="+ID, null, null, null, null);
		if (pTableCursor != null && pTableCursor.getCount()>0) {
			flag = true;
		}
		pTableCursor.close();
		return flag;
	}
	
	/**
	 * A groupID of 0 is never looked up and gives false, and when deleted_groups does not exist
	 * the group counts as not deleted.
	 */
	public static boolean isGroupIDDeletedInDB(Context mContext, SQLiteDatabase db, String DBName, int groupID){
		SQLiteDatabase mDatabase = ReopenDBObject(mContext, db, DBName);
		boolean flag = false;
		
		if( mDatabase == null || groupID == 0)
			return flag;
		if(doesTableExist(mContext, mDatabase, DBName, "deleted_groups")){
			Cursor pTableCursor;
			pTableCursor = mDatabase.query("deleted_groups", null, "id="+groupID, null, null, null, null);
			if (pTableCursor != null && pTableCursor.getCount()>0) {
				flag = true;
			}
			pTableCursor.close();
		}
		
		return flag;
	}
	
	/**
	 * Same pattern for types, matching deleted_types on _id; a typeID of 0 or a missing table
	 * gives false.
	 */
	public static boolean isTypeIDDeletedInDB(Context mContext, SQLiteDatabase db, String DBName, int typeID){
		SQLiteDatabase mDatabase = ReopenDBObject(mContext, db, DBName);
		boolean flag = false;
		
		if(mDatabase == null || typeID == 0)
			return flag;
		if(doesTableExist(mContext, mDatabase, DBName, "deleted_types")){
			Cursor pTableCursor;
			pTableCursor = mDatabase.query("deleted_types", null, "_id="+typeID, null, null, null, null);
			if (pTableCursor != null && pTableCursor.getCount()>0) {
				flag = true;
			}
			pTableCursor.close();
		}
		
		return flag;
	}
	
	/**
	 * Builds a RecordBean from the record's row in t<typeID> and the rows of pt<typeID>, where
	 * typeID comes from findRecordInPrimaryAndDeletedTable. A typeID of 0 there, a recordID of 0,
	 * a null handle or an empty cursor all return null.
	 */
	public static RecordBean getRecordBean(Context mContext, SQLiteDatabase db, String dbname, int recordID) {
		SQLiteDatabase mDatabase = ReopenDBObject(mContext, db, dbname);
		RecordBean rb = new RecordBean();
		if (mDatabase != null && recordID != 0) {
			Cursor tCursor = null;
			Cursor ptCursor = null;
			int typeID = 0;
			typeID = findRecordInPrimaryAndDeletedTable(mContext, mDatabase, dbname, recordID);
			if (Constants.DEBUG)
				Log.d("Parth","getRecordBean - typeID=" + typeID);
			if(typeID == 0){
				return null;
			}
			tCursor = mDatabase.query("t" + typeID, null,
					"__id__=" + recordID, null, null, null, null);
			ptCursor = mDatabase.query("pt" + typeID, null, null, null,
					null, null, null);
			
			if (Constants.DEBUG)
				Log.d("Parth","getRecordBean - tCursor.getCount()=" + tCursor.getCount()+" --- " +
					"ptCursor.getCount() = " + ptCursor.getCount());
			
			if (tCursor != null && tCursor.getCount() > 0 &&
					ptCursor != null && ptCursor.getCount() > 0) {
				
				if (Constants.DEBUG)
					Log.d("Parth","getRecordBean - tCursor.getCount()=" + tCursor.getCount()+" --- " +
							"ptCursor.getCount() = " + ptCursor.getCount());
				
				// The last property column is notes, so cols counts only the fields; with three
				// fields pt has four columns and cols is 3.
				int cols = ptCursor.getColumnCount() - 1;
				tCursor.moveToFirst();
				// The last property row is read as the ID row that AddNewTypeTable inserts last,
				// so getInt(i) below yields each field's ID.
				ptCursor.moveToLast();
				String[] rawNames = ptCursor.getColumnNames();
				rb.ID = tCursor.getInt(0);
				// The bean's typeID comes from get_id rather than being the number used in the
				// table names.
				rb.typeID = get_id(mDatabase, typeID);
				rb.typeName = "";
				rb.description = tCursor.getString(1);
				rb.icon = tCursor.getString(2);
				rb.favFlag = tCursor.getString(3).equalsIgnoreCase("TRUE")? true : false;
				rb.modDate = tCursor.getString(4);
				rb.groupID = tCursor.getInt(5);
				// Notes are read by column name, not position, since they follow a variable number
				// of field columns.
				rb.notes = tCursor.getString(tCursor.getColumnIndex(EncodeColumnName.SetValue("_Notes_")));
				int i = 0;
				rb.values = new ArrayList<String>();
				rb.fields = new ArrayList<RecordFieldBean>();
				// Field i's value is data column i+6, past the six fixed columns, and its label is
				// property column name i decoded by DecodeColumnName; e.g. the first field's value
				// is data column 6.
				for (i = 0; i < cols; i++) {
					rb.values.add(DecodeColumnName.GetValue(rawNames[i]));
					RecordFieldBean temp = new RecordFieldBean();
					temp.ID = ptCursor.getInt(i);
					temp.val = tCursor.getString(i + 6);
					rb.fields.add(temp);
				}
				tCursor.close();
				ptCursor.close();
			} else {
				rb = null;
			}
		} else{
			rb = null;
		}
		return rb;
	}

	/**
	 * Returns every deleted_records row as ID, typeID and modDate taken from its first three
	 * columns; a missing or empty table gives an empty list, and null comes back only when the
	 * handle is null.
	 */
	public static ArrayList<RecordBeanForSync> getDeletedRecordList(Context mContext,SQLiteDatabase db, String dbname) {

		SQLiteDatabase mDatabase = ReopenDBObject(mContext, db, dbname);
		if (mDatabase != null) {
			ArrayList<RecordBeanForSync> RecordsList = new ArrayList<RecordBeanForSync>();
			if(doesTableExist(mContext, mDatabase, dbname, "deleted_records")){
				Cursor mainCursor = mDatabase.query("deleted_records",null, null, null, null, null, null);
				if (mainCursor != null && mainCursor.getCount() > 0) {
					mainCursor.moveToFirst();
					do {
						RecordBeanForSync rbfs = new RecordBeanForSync();
						rbfs.ID = mainCursor.getInt(0);
						rbfs.typeID = mainCursor.getInt(1);
						rbfs.modDate = mainCursor.getString(2);
						RecordsList.add(rbfs);
					}while(mainCursor.moveToNext());
				}
				mainCursor.close();
			}
			return RecordsList;
		} else{
			return null;
		}
	}

	/**
	 * Gathers, for every type in primarytable, each record whose __modDate__ is not -1, tagging it
	 * with the type's _id while the rows are read from the t<tId> table.
	 */
	public static ArrayList<RecordBeanForSync> getRecordList(Context mContext,SQLiteDatabase db, String dbname) {
		ArrayList<RecordBeanForSync> RecordsList = null;
		SQLiteDatabase mDatabase = ReopenDBObject(mContext, db, dbname);

		if (mDatabase != null) {
			RecordsList = new ArrayList<RecordBeanForSync>();
			// The single string tId,_id becomes the select list, so column 0 is tId and column 1
			// is _id.
			Cursor pTableCurosr = mDatabase.query("primarytable",new String[] { "tId,_id" },
					null, null, null, null, null);

			if (pTableCurosr != null && pTableCurosr.getCount() > 0) {
				pTableCurosr.moveToFirst();
				do {
					int currentTID = pTableCurosr.getInt(0);
					int currentTypeID =  pTableCurosr.getInt(1);
					Cursor tTableCurosr = mDatabase.query("t" + currentTID, new String[] {"__id__,__modDate__"},
							"__modDate__!=-1", null, null, null, null);

					if (tTableCurosr != null && tTableCurosr.getCount() > 0) {
						tTableCurosr.moveToFirst();
						do {
							RecordBeanForSync rfs = new RecordBeanForSync();

							rfs.ID = tTableCurosr.getInt(0);
							rfs.modDate = tTableCurosr.getString(1);
							rfs.typeID = currentTypeID;
							RecordsList.add(rfs);
						}while(tTableCurosr.moveToNext());
					}
					tTableCurosr.close();
				}while(pTableCurosr.moveToNext());
			}
			pTableCurosr.close();
			return RecordsList;
		} 
		else{
			return null;
		}
	}
	

	/*
	 * Keeps the local SQLite store of record types, groups and records in step with synced data. Each
	 * type has a row in primarytable whose tId selects two tables: t<tId> holds its records, and
	 * pt<tId> holds one column per field plus five rows of field settings. getTypeBean and
	 * getTypeBeanForSyncColumnName read those settings back as FieldsBean lists. The sync and restore
	 * methods rewrite primarytable or groupstable rows, then rebuild a type's tables by copying the
	 * old records into t0 and renaming t0 and pt0 over the old pair. Fields are matched by
	 * FieldsBean.ID, not by name, so a renamed field keeps its data.
	 */

	/**
	 * Builds a TypeBean from the primarytable row with _id=typeID and the pt table that row's
	 * second column names. Returns null when there is no database, typeID is 0, the row is absent,
	 * or the pt table has no rows. If the pt table is absent, the bean comes back without its
	 * fields filled in.
	 */
	public static TypeBean getTypeBean(Context mContext, SQLiteDatabase tempdb1, String dbname, int typeID){
		TypeBean typeBean;
		String[] colnames;
		int numberFields, i;

		SQLiteDatabase database = ReopenDBObject(mContext, tempdb1, dbname);
		if(database == null || typeID == 0)
			return(null); // No database available

		typeBean = new TypeBean();

		// primarytable columns are read by position: 0 _id, 1 tId, 2 name, 3 icon, 5 modDate, the
		// same order AddEditPrimaryRecord writes (tActive sits at 4).
		Cursor pCursortemp = database.query("primarytable", null, "_id=" + typeID, null, null, null, null);
		if(pCursortemp != null && pCursortemp.getCount() > 0){
			pCursortemp.moveToFirst();
			if(doesTableExist(mContext, database, dbname, "pt" + pCursortemp.getInt(1))){
				Cursor tCursortemp = database.query("pt" + pCursortemp.getInt(1), null, null, null, null, null, null);
				if(tCursortemp != null){
					tCursortemp.getCount();
				}
				tCursortemp.close();

				Cursor ptCursortemp = database.query("pt" + pCursortemp.getInt(1), null, null, null, null, null, null);
				if(ptCursortemp != null && ptCursortemp.getCount() > 0){

					// The last column of a pt table is not a field, so a pt table with 4 columns
					// yields 3 fields.
					numberFields = ptCursortemp.getColumnCount() - 1;
					ptCursortemp.moveToFirst();
					colnames = ptCursortemp.getColumnNames();

					// Save primary table data
					typeBean.ID = pCursortemp.getInt(0);
					typeBean.name = pCursortemp.getString(2);
					typeBean.icon = pCursortemp.getString(3);
					typeBean.modDate = pCursortemp.getString(5);
					// Save the field information
					typeBean.fields = new ArrayList<FieldsBean>(numberFields);
					// Each field is one column of pt<tId>, and its settings run down that column:
					// row 0 type, row 1 show, row 2 sensitive, row 3 order, row 4 ID. The cursor
					// is rewound for every column, so the table must hold at least these five
					// rows.
					for(i = 0; i < numberFields; i++){
						FieldsBean temp = new FieldsBean();
						temp.name = DecodeColumnName.GetValue(colnames[i]);

						//ancillary data includes type:show:sens:order:ID
						ptCursortemp.moveToFirst();
						temp.type = ptCursortemp.getInt(i);
						ptCursortemp.moveToNext();
						String tp = ptCursortemp.getString(i);
						// A flag is off for null, "0" or any case of "false", and on for anything
						// else, so both "1" and "TRUE" mean on.
						if(tp!= null)
							temp.showable = !(tp.equals("0") || tp.equalsIgnoreCase("false"));
						else
							temp.showable = false;
						ptCursortemp.moveToNext();
						tp = ptCursortemp.getString(i);
						if(tp!= null)
							temp.sensitive = !(tp.equals("0") || tp.equalsIgnoreCase("false"));
						else
							temp.sensitive = false;
						ptCursortemp.moveToNext();
						temp.order = ptCursortemp.getInt(i);
						ptCursortemp.moveToNext();
						temp.ID = ptCursortemp.getInt(i);
						typeBean.fields.add(temp);
					}
					ptCursortemp.close();
				}
				else{
					ptCursortemp.close();
					return(null);
				}
			} // Exists 
			pCursortemp.close();
		}
		else{
			pCursortemp.close();
			typeBean = null;
		}

		return(typeBean);
	}
	/**
	 * Reads field settings in the same way as getTypeBean, but from a table named by the caller
	 * rather than one found through primarytable. typeID is checked only for 0. Returns null when
	 * there is no database or the table is empty.
	 */
	public static ArrayList<FieldsBean> getTypeBeanForSyncColumnName(Context mContext, SQLiteDatabase tempdb1, String dbname, int typeID,String ptTableName){
		TypeBean typeBean = new TypeBean();
		ArrayList<FieldsBean> FieldssList	= null;

		String[] colnames;
		int numberFields, i;

		SQLiteDatabase database = ReopenDBObject(mContext, tempdb1, dbname);
		if(database == null || typeID == 0)
			return FieldssList; // No database available

		Cursor ptCursortemp = database.query(ptTableName, null, null, null, null, null, null);
		if(ptCursortemp != null && ptCursortemp.getCount() > 0){

			numberFields = ptCursortemp.getColumnCount() - 1;
			ptCursortemp.moveToFirst();
			colnames = ptCursortemp.getColumnNames();

			// Save the field information
			typeBean.fields = new ArrayList<FieldsBean>(numberFields);
			for(i = 0; i < numberFields; i++){
				FieldsBean temp = new FieldsBean();
				temp.name = DecodeColumnName.GetValue(colnames[i]);

				//ancillary data includes type:show:sens:order:ID
				ptCursortemp.moveToFirst();
				temp.type = ptCursortemp.getInt(i);
				ptCursortemp.moveToNext();
				String tp = ptCursortemp.getString(i);
				if(tp!= null)
					temp.showable = !(tp.equals("0") || tp.equalsIgnoreCase("false"));
				else
					temp.showable = false;
				ptCursortemp.moveToNext();
				tp = ptCursortemp.getString(i);
				if(tp!= null)
					temp.sensitive = !(tp.equals("0") || tp.equalsIgnoreCase("false"));
				else
					temp.sensitive = false;
				ptCursortemp.moveToNext();
				temp.order = ptCursortemp.getInt(i);
				ptCursortemp.moveToNext();
				temp.ID = ptCursortemp.getInt(i);
				typeBean.fields.add(temp);
			}
			ptCursortemp.close();
			FieldssList	= typeBean.fields;

		}
		else{
			ptCursortemp.close();
			typeBean = null;
		}

		return(FieldssList);
	}

	/**
	 * Finds which record table holds recordID by trying t<tId> for every tId in primarytable,
	 * stopping at the first table that has a matching __id__ row. Returns 0 when no table has it,
	 * when recordID is 0, or when there is no database.
	 */
	public static int findRecordInTypeTable(Context mContext, SQLiteDatabase db, String dbname, int recordID){
		int tId = 0;
		SQLiteDatabase database = ReopenDBObject(mContext, db, dbname);
		if(database == null || recordID == 0)
			return(tId); // No database available
		Cursor pCursor = database.query("primarytable", new String[]{"tId"},null, null, null, null, null);
		if(pCursor != null && pCursor.getCount() > 0){
			pCursor.moveToFirst();
			do{
				int temptId = pCursor.getInt(0);

				Cursor tempCursor = database.query("t"+temptId, null, "__id__=" +recordID, null, null, null, null);
				tempCursor.moveToFirst();
				if(tempCursor != null){
					if(tempCursor.getCount() > 0){
						tId = temptId;
					}
				}
				tempCursor.close();

			}while(pCursor.moveToNext()&& (tId == 0));
		}

		pCursor.close();
		return tId;
	}	

	/**
	 * Like findRecordInTypeTable, but when no active type holds the record it also searches the
	 * record tables of types listed in deleted_types. Tables that are missing are skipped. Returns
	 * 0 if neither search finds it.
	 */
	public static int findRecordInPrimaryAndDeletedTable(Context mContext, SQLiteDatabase db, String dbname, int recordID){
		int tId = 0,tableID = 0;
		int returnValue = findRecordInTypeTable(mContext, db, dbname, recordID);
		if(returnValue == 0 && doesTableExist(mContext, db, dbname, "deleted_types")){
			SQLiteDatabase database = ReopenDBObject(mContext, db, dbname);
			Cursor pCursor = database.query("deleted_types", new String[]{"tId"},null, null, null, null, null);
			if(pCursor != null && pCursor.getCount() > 0){
				pCursor.moveToFirst();
				do{
					tableID = pCursor.getInt(0);
					if(doesTableExist(mContext, database, dbname, "t"+tableID))
					{
						Cursor tempCursor = database.query("t"+tableID, null, "__id__=" +recordID, null, null, null, null);
						tempCursor.moveToFirst();
						if(Constants.DEBUG) Log.d("Robin","findRecordInPrimaryAndDeletedTable---tableID = "+tableID+" --- tCursor.getCount()= "+tempCursor.getCount());
						if(tempCursor != null){
							if(tempCursor.getCount() > 0){
								tId = tableID;
							}
						}
						tempCursor.close();
					}
				}while(pCursor.moveToNext()&& (tId == 0));
			}

			pCursor.close();
		}
		else{
			return returnValue;
		}
		return tId;
	}
	/**
	 * Updates the type's primarytable row, then rebuilds its tables under the given tid. The copy
	 * step inserts into t0 and renames t0 and pt0, so those tables must exist by the time it runs;
	 * the AddNewTypeTable call comes just before it.
	 */
	public static boolean UpdateTypeSync(Context mContext, SQLiteDatabase tempdb, String dbname, TypeBean syncType, TypeBean dbType, int tid) {
		SQLiteDatabase database = ReopenDBObject(mContext, tempdb, dbname);
		long errorCode =-1;
		if(Constants.DEBUG) Log.d("mSecure1","DBManager->UpdateTypeSync:" + syncType.ID);
		// The update's result is the number of rows changed, and it is also passed on to
		// AddNewTypeTable.
		errorCode = AddEditPrimaryRecord(mContext,database,dbname,syncType,0,true);
		if(errorCode ==-1){
			if(Constants.DEBUG) Log.d("mSecure1","DBManager->UpdateTypeSync: Update Error");
			return false;
		} 


		if (!AddNewTypeTable(mContext,database,dbname,syncType, 0, errorCode))
			return false;


		CopyExistingRecordsToTempTable(mContext,database, dbname, syncType,dbType,tid);

		return true;
	}
	/**
	 * Moves a type's records into the new layout held in t0/pt0, then renames those to
	 * t<tid>/pt<tid>. When either old table is missing, nothing is copied or dropped, but the
	 * renames still run.
	 */
	private static void CopyExistingRecordsToTempTable(Context mContext, SQLiteDatabase tempdb, String dbname, TypeBean syncType,TypeBean dbType,int tid) {
		SQLiteDatabase database = ReopenDBObject(mContext, tempdb, dbname);
		String tablename = "t"+tid;
		if(Constants.DEBUG) Log.d("Robin","CopyExistingRecordsToTempTable - tablename: " + tablename +" -- "+doesTableExist(mContext, database, dbname, tablename) +" ---- "+ doesTableExist(mContext, database, dbname, "pt"+tid));

		if (doesTableExist(mContext, database, dbname, tablename) && doesTableExist(mContext, database, dbname, "pt"+tid)) {


			ArrayList<FieldsBean> Syncfields = syncType.fields;
			ArrayList<FieldsBean> Dbfields = dbType.fields;


			FieldsBean typeField;


			String SyncColumnsStr="",DbColumnsStr="";
			// Only fields whose ID appears in both layouts are copied, each from its old column
			// name into its new one. For example, a sync field ID 7 named "PIN" paired with a
			// stored field ID 7 named "Code" adds the new "PIN" column and the old b."Code" column
			// at the same list position. Unmatched new fields are left to t0's defaults.
			for(int j = 0; j < Syncfields.size(); j++){
				typeField = Syncfields.get(j);

				String OldfieldName = GetDbFieldBySyncID(Dbfields, typeField.ID);
				if (!OldfieldName.equals("")) {

					SyncColumnsStr += " '" + EncodeColumnName.SetValue(typeField.name) + "',";
					DbColumnsStr += "b.'" + EncodeColumnName.SetValue(OldfieldName) + "',";
				}
			}

			// The notes column is always added, so both lists hold at least one entry and the
			// trailing-comma trim below never cuts into a name.
			SyncColumnsStr += " '" + EncodeColumnName.SetValue("_Notes_") + "',";
			DbColumnsStr += "b.'" + EncodeColumnName.SetValue("_Notes_") + "',";

			// Drop the trailing commas
			SyncColumnsStr = SyncColumnsStr.substring(0, SyncColumnsStr.length()-1);
			DbColumnsStr = DbColumnsStr.substring(0, DbColumnsStr.length()-1);

			// Copy the old rows into the new type table t0, mapping columns by field ID
			String queryStr = "INSERT INTO t0 ('__id__', 'description', '__tImage__', '__favFlag__', '__modDate__', '__groupid__', " + SyncColumnsStr + ") SELECT  b.'__id__', b.'description', b.'__tImage__', b.'__favFlag__', b.'__modDate__', b.'__groupid__', "+DbColumnsStr+" FROM " + tablename+ " b";
			if(Constants.DEBUG) Log.d("Robin","UpdateTypeSync - INSERT INTO Query: " + queryStr);
			// The old tables are dropped only after the copy, since the SELECT reads from t<tid>.
			database.execSQL(queryStr);
			database.execSQL("drop table " + tablename);
			database.execSQL("drop table pt"+tid);
		}
		database.execSQL("alter table t0 rename to "+tablename);
		database.execSQL("alter table pt0 rename to pt"+tid);
	}

	/**
	 * Writes a primarytable row from syncType: it updates the row with _id=syncType.ID, or inserts
	 * a new row with the given tId. Returns the update's row count, or the insert's row ID, which
	 * is -1 on failure. syncType.modDate must not be null; an empty one is stored as 0.
	 */
	private static long AddEditPrimaryRecord(Context mContext, SQLiteDatabase tempdb, String DbName, TypeBean syncType,int tId,boolean IsUpdate) {
		SQLiteDatabase database = ReopenDBObject(mContext, tempdb, DbName);
		long errorCode;
		String _icon = syncType.icon;
		String icon = "-1";

		// Icons are lowercased, trimmed and have spaces replaced by underscores, so " Credit Card
		// " becomes "credit_card". A null or empty icon becomes "-1".
		if(_icon != null && !_icon.equals(""))
			icon = _icon.toLowerCase().trim().replace(" ", "_");

		long modDate=0;
		if(!syncType.modDate.equals("")){
			modDate = Util.dateTimeStampToTime(syncType.modDate);
		}

		ContentValues cv = new ContentValues();

		cv.clear();
		cv.put("tDes", DecodeXMLString.decode(syncType.name));
		cv.put("tImage", FixIconName(icon));
		cv.put("tActive", "true");
		cv.put("modDate", modDate);

		if(IsUpdate){
			errorCode = database.update("primarytable", cv, "_id="  + syncType.ID, null);
		}
		else{
			cv.put("_id", syncType.ID);
			cv.put("tId", tId);

			errorCode = database.insert("primarytable", null, cv);
		}

		return errorCode;
	}	

	/**
	 * Writes a groupstable row keyed by id, in the same way AddEditPrimaryRecord writes types,
	 * except the icon is stored without FixIconName.
	 */
	private static long AddEditGroupsRecord(Context mContext, SQLiteDatabase tempdb, String dbname, GroupsBean syncGroup,boolean IsUpdate) {
		SQLiteDatabase database = ReopenDBObject(mContext, tempdb, dbname);
		long errorCode;
		String _icon = syncGroup.icon;
		String icon = "-1";
		if(_icon != null && !_icon.equals(""))
			icon = _icon.toLowerCase().trim().replace(" ", "_");

		long modDate=0;
		if(!syncGroup.modDate.equals("")){
			modDate = Util.dateTimeStampToTime(syncGroup.modDate);
		}
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put("name", DecodeXMLString.decode(syncGroup.name));
		cv.put("icon", icon);
		cv.put("modDate", modDate);

		if(IsUpdate){
			errorCode = database.update("groupstable", cv, "id="  + syncGroup.ID, null);
		}
		else{
			cv.put("id", syncGroup.ID);
			errorCode = database.insert("groupstable", null, cv);
		}

		return errorCode;
	}	


	/**
	 * Brings a group back from deleted_groups when the synced copy is newer. Column 0 holds the id
	 * and column 1 the stored modDate as a number string. With a stored "1000" and a sync date
	 * converting to 2000, the group is reinserted and GroupChangedCount goes up. Returns true
	 * whenever there is nothing to restore; false only when the insert fails.
	 */
	public static boolean RestoreDeletedGroup(Context mContext, SQLiteDatabase tempdb, String dbname, GroupsBean syncGroup){
		SQLiteDatabase database = ReopenDBObject(mContext, tempdb, dbname);
		long errorCode =-1;
		int id = 0;
		long dbModDate=0;
		Cursor mainCursor;
		String _modDate = ""; // Initialize to empty

		mainCursor = database.query("deleted_groups", null, "id=" + syncGroup.ID, null, null, null, null);

		if(null != mainCursor)
			if(mainCursor.getCount() > 0){
				mainCursor.moveToFirst();
				id = mainCursor.getInt(0);

				_modDate = mainCursor.getString(1);
				if(_modDate != null && !_modDate.equals(""))
					dbModDate = Long.parseLong(_modDate);

			}
		if(Constants.DEBUG) Log.d("Robin","RestoreDeletedGroup----tid = "+id);
		mainCursor.close();

		// The group is restored only if a deleted row was found and the sync date is non-empty,
		// not "0" and later than the stored date.
		if((id > 0) && (Util.dateTimeStampToTime(syncGroup.modDate)>dbModDate) && !syncGroup.modDate.equals("") && !syncGroup.modDate.equals("0")){

			errorCode = AddEditGroupsRecord(mContext,database,dbname,syncGroup,false);

			if(errorCode ==-1){
				if(Constants.DEBUG) Log.d("mSecure1","DBManager->RestoreDeletedGroup: Insert/Update Error");
				return false;
			} else {
				Constants.GroupChangedCount++;
			}
		}	
		return true;
	}
	/**
	 * Brings a type back from deleted_types, whose columns are 0 _id, 1 tId, 2 modDate. It applies
	 * the same newer-date test as RestoreDeletedGroup, then reinserts the primarytable row under
	 * its old tId and rebuilds its tables.
	 */
	public static boolean RestoreDeletedType(Context mContext, SQLiteDatabase tempdb, String dbname, TypeBean syncType){
		SQLiteDatabase database = ReopenDBObject(mContext, tempdb, dbname);
		long errorCode ;
		int tid = 0;
		long dbModDate=0;
		Cursor mainCursor;
		String _modDate = ""; // Initialize to empty

		mainCursor = database.query("deleted_types", null, "_id=" + syncType.ID, null, null, null, null);

		if(null != mainCursor){
			if(mainCursor.getCount() > 0){
				mainCursor.moveToFirst();
				tid = mainCursor.getInt(1);
				_modDate = mainCursor.getString(2);
				if(_modDate != null && !_modDate.equals(""))
					dbModDate = Long.parseLong(_modDate);
			}


		}
		if(Constants.DEBUG) Log.d("Robin","RestoreDeletedType----tid = "+tid);
		mainCursor.close();

		if((tid > 0) && (Util.dateTimeStampToTime(syncType.modDate)>dbModDate) && !syncType.modDate.equals("") && !syncType.modDate.equals("0")){
			errorCode = AddEditPrimaryRecord(mContext,database,dbname,syncType,tid,false);
			if(errorCode ==-1){
				if(Constants.DEBUG) Log.d("mSecure1","DBManager->RestoreDeletedType: Insert/Update Error");
				return false;
			} else {
				Constants.TypeChangedCount++;
			}

			// The deleted_types row is removed only after the primarytable insert succeeds, so a
			// failed insert leaves the type still listed as deleted.
			database.delete("deleted_types",
					"_id=" + syncType.ID,
					null);

			if (!AddNewTypeTable(mContext,database,dbname,syncType, 0, errorCode))
				return false;
			if(Constants.DEBUG) Log.d("Robin","RestoreDeletedType----syncType.ID = "+syncType.ID);
			// This read has to come after the primarytable insert, which supplies the row
			// getTypeBean looks up. It also has to come before the copy, which drops pt<tid>. It
			// captures the old field layout that the copy maps from.
			TypeBean dbType = getTypeBean(mContext,database,dbname,syncType.ID);	
			CopyExistingRecordsToTempTable(mContext,database, dbname, syncType,dbType,tid);
		}

		return true;
	}
	/**
	 * Linear search of the stored fields for the first one whose ID equals SyncID. It returns that
	 * field's name, or "" when none matches, which callers treat as "skip this field".
	 */
	private static String GetDbFieldBySyncID(ArrayList<FieldsBean> Dbfields, int SyncID) {
		FieldsBean DbtypeField;
		String FieldName="";
		for(int j = 0; j < Dbfields.size(); j++){
			DbtypeField = Dbfields.get(j);
			if (DbtypeField.ID == SyncID){
				FieldName= DbtypeField.name;
				break;
			}
		}
		return FieldName;

	}

	/**
	 * Updates the record whose __id__ equals id in the record table of typeID. Returns false for
	 * an unknown type, a table with fewer than six columns, or a record without a field list.
	 */
	public static boolean updateRecordSync(Context mContext, SQLiteDatabase tempdb, String DBName, RecordBean recordItem,int id,int typeID) {

		SQLiteDatabase database = ReopenDBObject(mContext, tempdb, DBName);

		ContentValues rv = new ContentValues();
		ArrayList<RecordFieldBean> recordFieldsArrayList;
		int tId;
		String tTableName, tImage;
		Cursor tCursor;
		String[] columns;

		tId = gettId(database, typeID);
		tTableName = "t" + tId;
		// gettId is taken to return -1 for an unknown type, which makes the name "t-1".
		if(tTableName.equals("t-1"))
			return(false); // Unknown type

		// When the type's table is missing, the record goes to t1 instead.
		if(false == doesTableExist(mContext, database, DBName, tTableName) || tTableName.equals("t1")){
			if(Constants.DEBUG) Log.d("mSecure1","DBManager->updateRecord: no type available:" + typeID);
			tTableName = "t1";
		}
		tCursor = database.query(tTableName, null, null, null, null, null, null);
		columns = tCursor.getColumnNames();

		if(columns.length < 6){
			return(false); // Rough test of no data
		}

		tCursor.close();

		// The first six columns are set by position in the order __id__, description, __tImage__,
		// __favFlag__, __modDate__, __groupid__. Names are quoted because encoded column names may
		// need it.
		rv.put("'"+columns[0]+"'", id); // RecID
		rv.put("'"+columns[1]+"'", DecodeXMLString.decode(recordItem.description)); // Description
		// Icon
		if(recordItem.icon == null)
			recordItem.icon = "";
		// An empty icon becomes "-1", the same way AddEditPrimaryRecord handles an empty icon.
		tImage = recordItem.icon.toLowerCase().trim().replace(" ", "_");
		if(tImage.equals(""))
			tImage ="-1";
		rv.put("'"+columns[2]+"'", FixIconName(tImage));
		rv.put("'"+columns[3]+"'", recordItem.favFlag ? "TRUE" : "FALSE"); // Favorites
		rv.put("'"+columns[4]+"'", Util.dateTimeStampToTime(recordItem.modDate)); // Date
		// Group ID
		if(recordItem.groupID > 1)
			rv.put("'"+columns[5]+"'", recordItem.groupID);
		else
			rv.put("'"+columns[5]+"'", 1); // No Group

		// Field data
		recordFieldsArrayList = recordItem.fields;
		if(recordFieldsArrayList != null){
			// Field values are matched to columns through the stored type's field IDs. Sync fields
			// with an ID of 0 or less, or with an ID the stored type lacks, are dropped.
			TypeBean dbType = getTypeBean(mContext,database,DBName,typeID);
			ArrayList<FieldsBean> Dbfields = dbType.fields;
			String colName;
			for(int j = 0; j < recordFieldsArrayList.size(); j++){
				RecordFieldBean recordFieldBean = recordFieldsArrayList.get(j);
				String fieldValue = DecodeXMLString.decode(recordFieldBean.val);				
				colName="";
				if(recordFieldBean.ID > 0){
					colName = EncodeColumnName.SetValue(GetDbFieldBySyncID(Dbfields,recordFieldBean.ID));
				}
				if(!colName.equals(""))
					rv.put("'"+colName+"'", fieldValue);
				if(Constants.DEBUG) Log.d("Robin", "UpdateRecord : " + colName + " -- "+ recordFieldBean.ID);
			}

			rv.put(EncodeColumnName.SetValue("_Notes_"), DecodeXMLString.decode(recordItem.notes));

			// Only the columns placed in rv change. Stored fields the sync record leaves out keep
			// their old values.
			int errorCode = database.update(tTableName, rv, "__id__=" + id, null);
			if(errorCode == -1){
				if(Constants.DEBUG) Log.d("mSecure1","DBManager->updateRecord: Table " + tTableName + " update problem");

				return(false);
			}
		} // Special fields exist
		else
			return(false); // Failed
		return(true);

	}


	/*
	 * Static helpers over a local SQLite database that keeps one record table per type (named "t" plus
	 * the type id), a deleted_records log, an attachments table that maps a record and type to a
	 * comma-separated list of photo file names, and a max_refids table. Sync code calls
	 * deleteRecordFromTableSync and RestoreDeletedRecordSync. Each compares the sync modification time
	 * with the local one, read from __modDate__ or deleted_records.modDate, and acts only when the
	 * sync side is strictly newer. The attachment helpers run CREATE TABLE IF NOT EXISTS before they
	 * query, so they can be called in any order on a fresh database. Default types and groups are
	 * imported from a plist string parsed by ParsePList.
	 */


	/**
	 * Applies a deletion that came from sync, but only when no local timestamp is as new or newer.
	 * Returns false only when the database cannot be reopened; a skipped deletion still returns
	 * true.
	 */
	public static boolean deleteRecordFromTableSync(Context mContext,SQLiteDatabase db, String dbname, String tableName, int recordId, long syncModDate) {
		SQLiteDatabase tempdb = ReopenDBObject(mContext, db, dbname);
		if (tempdb == null) {
			return false;
		}

		// Stays 0 when neither the t table nor deleted_records has a row for the id, so any
		// positive syncModDate then wins and the record is deleted.
		long dbModDate = 0; //from t pt table
		int tId;
		Cursor mainCursor = null;
		String modDateStr;
		if (doesTableExist(mContext, tempdb, dbname, tableName)) {
			mainCursor = tempdb.query(tableName,
					new String[] {
					"__modDate__" },
							 "__id__=" + recordId, null, null,
							null, null);
			
			if (mainCursor != null && mainCursor.getCount() > 0) {
				mainCursor.moveToFirst();
				modDateStr = mainCursor.getString(0);
				if (Constants.DEBUG)
					Log.d("Parth", "modDateStr=" + modDateStr);
				if (modDateStr != null) {
					// A stored __modDate__ of "-1" makes the method return at once and leave the
					// row in place.
					if(modDateStr.equals("-1")) {
						mainCursor.close();
						return true;
					}
					dbModDate = Long.parseLong(modDateStr);
					// Example: local 2000 and sync 1500 keep the local record; the deletion log is
					// never consulted.
					if (dbModDate > syncModDate) {
						// local record is newer - do not delete it
						mainCursor.close();
						return true;
					}
				}
			}
			mainCursor.close();
		}

		// When deleted_records holds a non-empty modDate for this id, it replaces the value read
		// from the t table, so the final comparison uses the deletion-log time.
		if (doesTableExist(mContext, tempdb, dbname, "deleted_records")) {			
			// check whether the local deleted info is fresh or not
			mainCursor = tempdb.query("deleted_records",
					new String[] {"modDate" }, "_id=" + recordId, null,
					null, null, null);
			
			if (mainCursor != null && mainCursor.getCount() > 0) {
				mainCursor.moveToFirst();
				modDateStr = mainCursor.getString(0);
				if (Constants.DEBUG)
					Log.d("Parth", "modDateStr1=" + modDateStr);
				if (modDateStr != null) {
					if (!modDateStr.equals(""))
						dbModDate = Long.parseLong(modDateStr);
				}
				if (Constants.DEBUG)
					Log.d("Parth", "dbModDate="+dbModDate);
			}
			if (Constants.DEBUG)
				Log.d("Parth", "mainCursor.close");
			mainCursor.close();
		}

		if (Constants.DEBUG)
			Log.d("Parth", "deleteRecordFromTableSync="+syncModDate +" - "+ dbModDate);

		// The test is strict: sync 1500 against local 1500 deletes nothing. The type id comes from
		// the table name without its first character, so "t12" gives 12 for the deletion log.
		if (syncModDate > dbModDate) {
			// Set before the delete and cleared only after the delete and the log entry are done,
			// so if either step throws, the message still names the record.
			Constants.SyncFailedMessage = "The Sync failed on deleting record \"" +
					getDeletedFieldName(tempdb, tableName, "description", "__id__=" + recordId) + "\"";
			if (Constants.DEBUG)
				Log.d("Parth - deleteRecordFromTableSync", Constants.SyncFailedMessage);

			// Delete Record from T Table
			tempdb.delete(tableName, "__id__="
					+ recordId, null);
			
			// Retrieve TypeID from table name
			tId = Integer.parseInt(tableName.substring(1,tableName.length()));

			// Log the deletion
			SaveDeleteActionLog(tempdb, recordId, tId, false);
			Constants.SyncFailedMessage = "";
			
			// Counts only deletions that were actually applied.
			Constants.RecordDeletedCount++;
		}
		return true;
	}	

	/**
	 * Restore the deleted record during sync
	 */
	public static int RestoreDeletedRecordSync(Context mContext, SQLiteDatabase db,
			String DBName, RecordBean syncRecord, long syncModDate) {
		// Returns -1 when the database cannot be reopened or addNewRecord fails, and 1 after a
		// restore. It returns 0 when there is no deleted_records table or when the local deletion
		// is as new as the sync record or newer.
		SQLiteDatabase tempdb = ReopenDBObject(mContext, db, DBName);
		if (Constants.DEBUG)
			Log.d("Parth", "RestoreDeletedRecordSync");
		if (tempdb == null) {
			return -1;
		}
		
		Cursor mainCursor = null;
		int restoreRecord = 0;
		// Stays 0, and tId stays 0, when deleted_records has no row for syncRecord.ID.
		long dbModDate = 0;
		int tId = 0;
		String ptTableName;
				
		if (doesTableExist(mContext, tempdb, DBName, "deleted_records")) {
			// The single string "modDate,tId" becomes the column list, so index 0 is modDate and
			// index 1 is tId.
			mainCursor = tempdb.query("deleted_records", new String[] { 
					"modDate,tId" },
					"_id=" + syncRecord.ID, null, null, null, null);
			if (mainCursor != null && mainCursor.getCount() > 0) {
				mainCursor.moveToFirst();
				String modDateStr = mainCursor.getString(0);
				if (modDateStr != null) {
					if (!modDateStr.equals(""))
						dbModDate = Long.parseLong(modDateStr);
				}
				tId = mainCursor.getInt(1);
			}
			mainCursor.close();
			
			// Example: deleted locally at 1000 and edited on the sync side at 1200 means the
			// record is restored.
			if(syncModDate > dbModDate) {
				Constants.RecordChangedCount++;
				// Removes any leftover row from the t table and its deletion-log entry before the
				// insert, so the record is re-added under the same ID and is no longer reported as
				// deleted.
				ptTableName = "t" + tId;
				//To Delete records from t table if exists
				tempdb.execSQL("delete from "+ptTableName+ " where __id__='"+syncRecord.ID + "'");
				
				//To Delete records from deleted_table if exists
				tempdb.delete("deleted_records","_id=" + syncRecord.ID 
						+ " and tId=" + tId, null);
				
				// Passes syncRecord.ID explicitly, so the restored row keeps the ID it has on the
				// sync side.
				restoreRecord = addNewRecord(mContext, tempdb,DBName, syncRecord, syncRecord.ID, syncRecord.typeID, true)? 1 : -1;
				return restoreRecord;
			}
		}
		return 0;
	}
		
	/**
	 * Uses the same file name as DBNAME.
	 */
	public static void createDB(Context context) {
		initDB(context, "MSDB.db");
	}

	/**
	 * Parse errors and import failures are ignored, so the caller cannot tell whether the defaults
	 * were loaded. Because status starts as true, the parse always runs.
	 */
	public static void createDefaultTables(Context mContext) {
		/*
		 * Initialize our default object for plist parsing
		 */

		ParsePList plist = new ParsePList();
		boolean status = true;
		
		String xmlString = GetStandardType(mContext);
		if (status) {
			status = false;
			try {
				status = plist.PlistXMLParse(xmlString, false);
			} catch (IOException e) {
			} catch (XmlPullParserException e) {
			}
			if (status) {
				if (!PListToMSDB(mContext, plist)) {
					// failure is ignored
				}
			}
		}
	}

	/**
	 * Adds or updates the attachment entry of a record.
	 */
	public static void AddEditAttachmentEntry(Context context,SQLiteDatabase tempdb, int recordId, long Typeid,String AttachmentList, String imageContext, boolean FromSync) {
		// In this schema the table has no primary key; a table that already exists keeps its old
		// schema, because IF NOT EXISTS changes nothing.
		tempdb.execSQL("CREATE TABLE IF NOT EXISTS attachments (_id INTEGER, tId "+ "INTEGER, imageContext text, attachment_list text)");
		Cursor c = tempdb.rawQuery("select * from attachments" + " where _id"+ "='" + recordId + "' and tId='"+ Typeid + "'", null);
		if (c != null && c.getCount() > 0) {

			// The imageContext column is rewritten only when the argument is empty, and then it is
			// set to empty; a non-empty argument leaves the stored value as it is.
			String extraUpdateStr = ",imageContext='"+ addSingleQuote(imageContext) + "'";
			if (!imageContext.equals("")) {
				extraUpdateStr = "";
			}
			if (Constants.DEBUG)
				Log.d("Parth","AddEditAttachmentEntry - Edit Record (attachment_list='"+ addSingleQuote(AttachmentList) 
						+ "'"+ extraUpdateStr + " where _id='"+ recordId + "')");
			/*
			 * If record is already added, below code is executed to update them.
			 */
			c.moveToFirst();
			// The match is on _id alone, so every attachments row with this record id gets the new
			// list, whatever its tId.
			tempdb.execSQL("update attachments"+ " set attachment_list"+ "='"+ addSingleQuote(AttachmentList)+ "'"
					+ extraUpdateStr+ " where _id='"+ recordId + "'");
		} else {
			/*
			 * If the record is not added, insert them in table.
			 */
			if (!AttachmentList.equals("")) {
				// only if attachment list is not empty, insert a new record
				if (imageContext.equals("") && !FromSync) {
					// An entry created locally with no context gets a generated value. Entries
					// that come from sync keep whatever context was passed in, even an empty one.
					imageContext = DBManager.GeneratePassword(30, true, true,true, true, true);
				}
				if (Constants.DEBUG)
					Log.d("Parth",
							"AddEditAttachmentEntry - Insert Record ('"+ recordId + "','" + Typeid + "','"
									+ "***" + "','"
									+ addSingleQuote(AttachmentList)+ "')");
				// Kept in a variable so the same insert can be run again after the table rebuild
				// below.
				String insertquery = "insert into attachments values ('"+ recordId + "','" + Typeid + "','"
						+ addSingleQuote(imageContext) + "','"+ addSingleQuote(AttachmentList)+ "')";

				try {
					tempdb.execSQL(insertquery);
				} catch (Exception e) {

					Log.d("Parth", "Exception: " + e.getMessage());

					// When an existing attachments table enforces a primary key and the insert
					// collides, the rows are copied into a new table without the key, the old
					// table is dropped, the copy takes its name and the insert is retried. Any
					// other exception is only logged.
					if (e.getMessage().indexOf("PRIMARY KEY must be unique") > -1) {
						// rebuild the table without the primary key and retry
						tempdb.execSQL("CREATE TABLE IF NOT EXISTS attachments_temp (_id INTEGER , "
								+ "tId INTEGER, imageContext text, attachment_list text)");

						tempdb.execSQL("INSERT INTO attachments_temp (_id, tId, imageContext, attachment_list) "
								+ "SELECT _id, tId, imageContext, attachment_list "
								+ "FROM attachments;");
						tempdb.execSQL("DROP TABLE attachments");

						tempdb.execSQL("ALTER TABLE attachments_temp RENAME TO attachments");

						tempdb.execSQL(insertquery);
					}

				}
			}
		}
		c.close();
	}

	/**
	 * Splits the comma-separated list and deletes each named file under getPhotosPath; names whose
	 * file does not exist are skipped. Null or empty input does nothing.
	 */
	public static void DeletePhotos(Context mContext, String delPhotosList, SQLiteDatabase _db) {
		if (delPhotosList == null) {
			return;
		}
		if (delPhotosList.equals("")) {
			return;
		}

		String[] PhotosListArray = delPhotosList.split(",");

		int index;
		String photoname;
		for (index = 0; index < PhotosListArray.length; index++) {
			photoname = PhotosListArray[index];
			File delFile = new File(getPhotosPath(mContext), photoname);
			if (delFile.exists()) {
				delFile.delete();
				if (Constants.DEBUG)
					Log.d("Parth", photoname + " file deleted...");
			}
		}
	}

	/**
	 * Collects the file names from the attachment_list of every deleted_records row into one flat
	 * list, in cursor order and with duplicates kept.
	 */
	public static ArrayList<String> FetchDeletedPhotos(Context mContext, SQLiteDatabase db1) {
		// Create table if not exists
		db1.execSQL("CREATE TABLE IF NOT EXISTS deleted_records (_id INTEGER PRIMARY KEY NOT NULL," +
				" tId INTEGER, modDate STRING, attachment_list text)");

		AddFieldIfNotExists(db1, "deleted_records", "attachment_list");

		ArrayList<String> ObjDelPhotos = new ArrayList<String>();
		Cursor c = db1.rawQuery("select * from deleted_records", null);
		if (Constants.DEBUG)
			Log.d("Parth", "FetchDeletedPhotos: " + c.getCount());
		if (c != null && c.getCount() > 0) {

			c.moveToFirst();
			do {
				int _id = c.getInt(c.getColumnIndex("_id"));
				String attachmentList = c.getString(c.getColumnIndex("attachment_list"));

				if (Constants.DEBUG)
					Log.d("Parth", "FetchDeletedPhotos-_id\t\t\t :" + _id);
				if (Constants.DEBUG)
					Log.d("Parth", "FetchDeletedPhotos-attachmentList: " + attachmentList);
				
				// Null or empty lists add nothing; "a.jpg,b.jpg" adds two entries.
				if ((attachmentList != null) && (!attachmentList.equals(""))) {
					String[] fileslist = attachmentList.split(",");

					if (fileslist.length > 0) {
						for (int i = 0; i < fileslist.length; i++) {
							ObjDelPhotos.add(fileslist[i]);
						}
					}
				}
			} while (c.moveToNext());
		}
		c.close();

		return ObjDelPhotos;		
	}

	/**
	 * Deletes the record's photo files from disk and then its attachments row. Returns the list of
	 * deleted file names, or "" when there was no entry or it was empty.
	 */
	public static String DeleteAttachmentEntry(Context context,SQLiteDatabase tempdb, int recordId, long TypeId) {
		tempdb.execSQL("CREATE TABLE IF NOT EXISTS attachments (_id INTEGER, tId "+ "INTEGER, imageContext text, attachment_list text)");
		Attachments ObjAttachment = CheckAndGetAttachment(context, tempdb, String.valueOf(recordId), TypeId);
		String delattachlist = "";
		if (ObjAttachment != null) {
			if (ObjAttachment.AttachmentList != null) {
				if (!ObjAttachment.AttachmentList.equals("")) {
					delattachlist = ObjAttachment.AttachmentList;
					DeletePhotos(context, ObjAttachment.AttachmentList, tempdb);
				}
			}
		}
		tempdb.execSQL("delete from attachments where _id='" + recordId+ "' and tId='" + TypeId + "'");
		return delattachlist;
	}	

	public static boolean CheckAttachmentExist(Context mContext,SQLiteDatabase db1, String attachmentName) {
		boolean rtnFlag = false;

		// Create table if not exists
		db1.execSQL("CREATE TABLE IF NOT EXISTS deleted_records (_id INTEGER PRIMARY KEY NOT NULL," +
				" tId INTEGER, modDate STRING, attachment_list text)");

		AddFieldIfNotExists(db1, "deleted_records", "attachment_list");

		db1.execSQL("CREATE TABLE IF NOT EXISTS attachments (_id INTEGER, tId "+ "INTEGER, imageContext text, attachment_list text)");

		// LIKE with %name% matches any substring, so a search for "img1" also finds rows that list
		// only "img10".
		Cursor c = db1.rawQuery("select * from attachments" + " where attachment_list like ?",
				new String[] { "%" + attachmentName + "%" });

		if (c != null && c.getCount() > 0) {
			rtnFlag = true;
			c.moveToFirst();
		}
		c.close();
		return rtnFlag;
	}

	/**
	 * Removes one file name from the attachment_list of the first deleted_records row whose list
	 * contains it; any other matching rows are left as they are.
	 */
	public static void CheckAndRemoveFromDeletedRecords(Context mContext,SQLiteDatabase db1, String attachmentName) {
		db1.execSQL("CREATE TABLE IF NOT EXISTS deleted_records (_id INTEGER PRIMARY KEY NOT NULL"+
				", tId INTEGER, modDate STRING, attachment_list text)");

		AddFieldIfNotExists(db1, "deleted_records", "attachment_list");

		Cursor c1 = db1.rawQuery("select * from deleted_records" + " where attachment_list like ?",
				new String[] { "%" + attachmentName + "%" });
		if (c1 != null && c1.getCount() > 0) {
			c1.moveToFirst();
			String AttachmentList = c1.getString(c1.getColumnIndex("attachment_list"));
			int row_id = c1.getInt(c1.getColumnIndex("_id"));

			if (!AttachmentList.equals("")) {
				// Commas around the list let one replace remove a whole entry at the start, middle
				// or end. Example: removing b.jpg from "a.jpg,b.jpg,c.jpg" gives
				// ",a.jpg,b.jpg,c.jpg," then ",a.jpg,c.jpg," and finally "a.jpg,c.jpg".
				AttachmentList = "," + AttachmentList + ",";
				AttachmentList = AttachmentList.replace("," + attachmentName + ",", ",");

				if (AttachmentList.startsWith(",")) {
					AttachmentList = AttachmentList.substring(1);
				}
				if (AttachmentList.endsWith(",")) {
					AttachmentList = AttachmentList
							.substring(0, AttachmentList.length() - 1);
				}

				db1.execSQL("update deleted_records" + " set attachment_list" + "='"
						+ addSingleQuote(AttachmentList)
						+ "'" + " where _id=" + row_id);
			}
		}
		c1.close();
	}
	
	public static boolean CheckAttachmentNameExistInDeletedRecords(Context mContext,SQLiteDatabase db1, String attachmentName) {
		db1.execSQL("CREATE TABLE IF NOT EXISTS deleted_records (_id INTEGER PRIMARY KEY NOT NULL," +
				" tId INTEGER, modDate STRING, attachment_list text)");

		AddFieldIfNotExists(db1, "deleted_records", "attachment_list");

		boolean status = false;
		Cursor c1 = db1.rawQuery("select * from deleted_records" + " where attachment_list like ?",
				new String[] { "%" + attachmentName + "%" });
		if (c1 != null && c1.getCount() > 0) {
			c1.moveToFirst();
			status = true;
		}
		c1.close();
		return status;
	}

	/**
	 * Returns the first matching attachments row as an Attachments object, or null when the record
	 * and type have none.
	 */
	public static Attachments CheckAndGetAttachment(Context mContext,SQLiteDatabase db1, String recordId, long TypePkid) {
		db1.execSQL("CREATE TABLE IF NOT EXISTS attachments (_id INTEGER, tId "+ "INTEGER, imageContext text, attachment_list text)");

		Attachments ObjAttachment = null;
		Cursor c = db1.rawQuery("select * from attachments" + " where _id"+ "='" + recordId + "' and tId='"+ TypePkid + "'", null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			ObjAttachment = new Attachments();
			ObjAttachment.ID = c.getInt(c.getColumnIndex("_id"));
			ObjAttachment.TypeId = c.getLong(c.getColumnIndex("tId"));
			ObjAttachment.imageContext = c.getString(c.getColumnIndex("imageContext"));
			ObjAttachment.AttachmentList = c.getString(c.getColumnIndex("attachment_list"));
		}
		c.close();
		return ObjAttachment;
	}

	public static ArrayList<Attachments> GetAllAttachments(Context mContext, SQLiteDatabase db1) {

		db1.execSQL("CREATE TABLE IF NOT EXISTS attachments (_id INTEGER, tId "+ "INTEGER, imageContext text, attachment_list text)");

		ArrayList<Attachments> ObjAttachmentList = new ArrayList<Attachments>();
		Cursor c = db1.rawQuery("select * from attachments", null);
		if (Constants.DEBUG)
			Log.d("Parth","GetAllAttachments: "+c.getCount());
		if (c != null && c.getCount() > 0) {
			
				c.moveToFirst();
				do {
					Attachments ObjAtcmnt = new Attachments();
					ObjAtcmnt.ID = c.getInt(c.getColumnIndex("_id"));
					ObjAtcmnt.TypeId = c.getInt(c.getColumnIndex("tId"));
					ObjAtcmnt.imageContext = c.getString(c.getColumnIndex("imageContext"));
					ObjAtcmnt.AttachmentList = c.getString(c.getColumnIndex("attachment_list"));
					ObjAttachmentList.add(ObjAtcmnt);
				} while (c.moveToNext());
			
		}
		c.close();
		if (Constants.DEBUG)
			Log.d("Parth","GetAllAttachments size: "+ObjAttachmentList.size());
		return ObjAttachmentList;
	}

	/**
	 * True only when the id is positive and deleted_records has a row with that id; false also
	 * when the database cannot be reopened.
	 */
	public static boolean AttachmentTypeRecordIsDeleted(Context mContext,SQLiteDatabase tempdb, String dbname, int _Id) {

		boolean rtnvalue = false;

		SQLiteDatabase tempdb1 = ReopenDBObject(mContext, tempdb, dbname);
		if (tempdb1 == null) {
			return rtnvalue;
		}

		if (doesTableExist(mContext, tempdb1, dbname, "deleted_records")) {
			if (_Id > 0) {
				Cursor mainCursor = tempdb1.query("deleted_records", null,
						"_id=" + _Id, null, null,
						null, null);
				if (mainCursor != null && mainCursor.getCount() > 0) {
					rtnvalue = true;
				}
				mainCursor.close();
			}
		}
		return rtnvalue;
	}

	/**
	 * Load our default plist to the database for a default initial state.
	 */
	private static boolean PListToMSDB(Context context, ParsePList plist) {
		// Opens its own connection to DBNAME. Types are imported before groups, and all inserts
		// are committed together by the transaction.
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, 0, null);
		db.beginTransaction();
		int i;
		if (db != null) {
			// import types first, then groups
			for (i = 0; i < plist.typeArrayList.size(); i++) {

				TypeBean typeBean = plist.typeArrayList.get(i);
				if (!addNewType(context, db, DBNAME, typeBean, typeBean.ID)) {
					return false;
				}
			}
			// import groups
			for (i = 0; i < plist.groupsArrayList.size(); i++) {
				GroupsBean groupsBean = plist.groupsArrayList.get(i);
				if (!addNewGroup(context, db, DBNAME, groupsBean)) {
					return false;
				}
			}
			// Reached only when every type and group insert succeeded; an earlier false return
			// leaves this method without committing.
			db.setTransactionSuccessful();
			db.endTransaction();
			CloseDBObject(db);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Imports only the default groups into the given database. Returns false when the
	 * standard-type resource is missing, the parse fails or any group insert fails; groups
	 * inserted before the failing one stay in the database.
	 */
	public static boolean createDefaultGroupTable(Context mContext,SQLiteDatabase tempdb, String dbName) {
		
		ParsePList plist = new ParsePList();
		boolean status = true;
		
		String xmlString = null;
		try {
			xmlString = GetStandardType(mContext);			
		} catch (Resources.NotFoundException e) {
			status = false;
		}
		if (status) {
			status = false;
			try {
				status = plist.PlistXMLParse(xmlString, false);
			} catch (IOException e) {
			} catch (XmlPullParserException e) {
			}
			if (status) {
				// import groups
				int i;
				for (i = 0; i < plist.groupsArrayList.size(); i++) {
					GroupsBean groupsBean = plist.groupsArrayList
							.get(i);
					if (!addNewGroup(mContext, tempdb, dbName, groupsBean)) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
		
	}

	/**
	 * Records the largest ref id found in pt<tId>. The first call for a type inserts a row
	 * whatever the value. Later calls only raise it, and only when isupdate is true. Example:
	 * stored 7 and table maximum 9 give 9 with isupdate true, while 7 stays with false.
	 */
	public static void AddEditMaxRefID(Context context, int tId, Boolean isupdate) {
		SQLiteDatabase db1 = context.openOrCreateDatabase(DBNAME, 0, null);
		db1.execSQL("CREATE TABLE IF NOT EXISTS max_refids (tId INTEGER,max_refid INTEGER)");

		ContentValues cv = new ContentValues();

		int MaxRefID = GetMaxRefIDFromPtTable(context,tId);
		
		Cursor c = db1.query("max_refids", null, "tId='" + tId + "'", null, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			if (Constants.DEBUG)
				Log.d("Parth", "Max RefID = " + c.getInt(1) + " PT Table Max ID = " + MaxRefID);
			if (MaxRefID > c.getInt(1) && isupdate) {
				cv.put("max_refid", MaxRefID);
				db1.update("max_refids", cv, "tId=" + tId, null);
			}
			c.close();
		} else {
			cv.put("tId", tId);
			cv.put("max_refid", MaxRefID);
			db1.insert("max_refids", null, cv);
		}
		db1.close();
	}
	
	/**
	 * Reads only the last row of pt<tId> and returns the largest integer among its columns, or 0
	 * when the table is missing or empty. Example: a last row of (3, 12, 5) gives 12.
	 */
	public static int GetMaxRefIDFromPtTable(Context context, int tId) {
		int ind;
		int Value = 0;
		SQLiteDatabase db1 = context.openOrCreateDatabase(DBNAME,
				0, null);
		if (doesTableExist(context, db1, DBNAME, "pt"
				+ tId)) {
			Cursor c = db1.query("pt" + tId, null, null, null, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToLast();
				for (ind = 0; ind < c.getColumnCount(); ind++) {
					if (c.getInt(ind) > Value) {
						Value = c.getInt(ind);
					}
				}
				c.close();
			}
		}

		db1.close();
		return Value;
	}

	/**
	 * Returns the stored max_refid for the type, or 0 when no row exists for it.
	 */
	public static int GetMaxRefIDFromMaxRefIDsTable(Context context, int tId) {
		int Value = 0;
		SQLiteDatabase db1 = context.openOrCreateDatabase(DBNAME, 0, null);
		Cursor c = db1.query("max_refids", new String[] { "max_refid" },"tId='" + tId + "'", null, null, null, null);
		
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			Value = c.getInt(0);
		}
		db1.close();
		return Value;
	}

	
	/**
	 * Opens or creates the named database when no handle is given; otherwise delegates to
	 * ReopenDBObject with the existing handle.
	 */
	public static SQLiteDatabase ReopenDBOrCreateObject(Context context,SQLiteDatabase tempdb, String dbname) {
		if (tempdb == null) {
			return context.openOrCreateDatabase(dbname, 0, null);
		} else {
			return ReopenDBObject(context, tempdb, dbname);
		}
	}

	/*
	 * Static helpers around the app's SQLite database MSDB.db, the sync counters and the automatic
	 * backup flow. The query helpers open or reuse a database handle, read the first column of the
	 * first matching row, and return "" when nothing matches. Global counters in Constants are summed
	 * into a status message, checked to decide whether a sync file is written, and then reset for the
	 * next run. Auto backup is driven by a start time kept in preferences: a record save stores the
	 * current time, CheckAndRunAutoBackupThread waits at least five minutes, clears the time and
	 * starts a thread that runs AutoBackupSystem. That method copies the database to the SD card,
	 * prunes old backups and also sends the backup to Dropbox.
	 */
	
	  /* Function to reopen DB Object if it settled */
	public static SQLiteDatabase ReopenDBObject(Context context, SQLiteDatabase tempdb, String _dbName) 
	{
        // A handle that was closed elsewhere is replaced by a fresh one on the same file before
        // the probe query runs.
        if (!tempdb.isOpen()) 
        {
            tempdb = context.openOrCreateDatabase(_dbName, 0, null);
        }
        try 
        {
            // This probe checks that the handle can still run a query; any exception it throws
            // makes the method reopen the database instead of returning a broken handle.
            Cursor _schema = tempdb.rawQuery("SELECT name FROM sqlite_master WHERE name='primarytable'", null);
            if (_schema != null) 
            {
                // getCount makes the cursor actually run the query, so a failing handle fails
                // here, inside the try.
                _schema.getCount();
            }
            _schema.close();
        } 
        catch (Exception e) 
        {
            // The handle returned here may differ from the one passed in, so callers must use the
            // return value.
            tempdb = context.openOrCreateDatabase(_dbName, 0, null);
        }
        return tempdb;
    }
	
	/**
	 * Closes a handle supplied by the caller; a null handle is ignored, and a failure while
	 * closing is logged instead of thrown.
	 */
	public static void CloseDBObject(SQLiteDatabase _dbObject)
	{
		/* Check and Close DB Object */
        if(_dbObject != null)
        {
	        try 
	        {
	        	_dbObject.close();
			} 
	        catch (Exception e) 
			{
				CustomExceptionHandler.putlog(e, "DBManager > CloseDBObject");
			}
        }
	}
	/* Function to reset all counters for Sync operation */
	public static void ResetSynProcessCountVariable()
	{
		//	Reset few Mobile Internal variable
    	Constants.RecordAddedCount = 0;
    	// Two families of counters exist: the plain ones count changes made on the device, and the
    	// Sync-prefixed ones count changes for the sync XML. GetUpdatesMsgs adds each pair
    	// together.
    	Constants.RecordChangedCount = 0;
    	Constants.RecordDeletedCount = 0;
    	Constants.TypeAddedCount = 0; 
    	Constants.TypeChangedCount = 0;
    	Constants.TypeDeletedCount = 0;
    	Constants.GroupAddedCount = 0; 
    	Constants.GroupChangedCount = 0;
    	Constants.GroupDeletedCount = 0;
    	
    	//	Reset XML Counters
    	Constants.SyncRecordAddedCount = 0;
    	Constants.SyncRecordChangedCount = 0;
    	Constants.SyncRecordDeletedCount = 0;
    	Constants.SyncTypeAddedCount = 0;
    	Constants.SyncTypeChangedCount = 0;
    	Constants.SyncTypeDeletedCount = 0;
    	Constants.SyncGroupAddedCount = 0;
    	Constants.SyncGroupChangedCount = 0;
    	Constants.SyncGroupDeletedCount = 0;
    	
    	//	Reset Icon counter
    	Constants.IconAddedCount = 0;
    	Constants.IcondeletedCount = 0;
    	
    	//	Icon counter for XMl
    	Constants.SyncIconDeletedCount = 0;
    	Constants.SyncIconAddedCount = 0;	
	}
	
	/* Fetch Field Name for recently deleted/altered record 
	 * 	Parameters are (1) db Object, 
	 * 				   (2) Table Name
	 * 				   (3) Field Name what to fetch
	 * 				   (4) Condition
	 * 	RtnValue is Field Name specified in Condition
	 * */
    public static String getDeletedFieldName(SQLiteDatabase db, String TableName, String FetchFieldName, String Condition)
    {
    	// Condition is passed as a raw WHERE clause with no bound arguments. Only the first
    	// matching row is read, and "" is returned when no row matches.
    	Cursor delCursor = db.query(TableName, new String[] {FetchFieldName} , Condition, null, null, null, null);
        String DeletedFieldName = "";
        if (delCursor != null && delCursor.getCount() > 0) 
        {
        	delCursor.moveToFirst();
        	DeletedFieldName = delCursor.getString(0); 
        }
        delCursor.close();
        return DeletedFieldName;   	
    }
    
  /*
    Description: Check for Internet Connection using this method.
    */   
        public static boolean CheckInternetConnection(Context context)
        {
        	// Any exception, for example from the connectivity service, leaves the result false,
        	// so "no connection" is also the failure answer.
        	boolean flag =  false;
        	try
        	{
	        	ConnectivityManager conxMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        	
	        	NetworkInfo mobileNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        	NetworkInfo wifiNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        	NetworkInfo ethernetNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
	        	
	        	// Each network type is checked in turn: mobile, then Wi-Fi, then Ethernet. A type
	        	// the device lacks returns null and counts as not connected.
	        	flag = (mobileNwInfo == null ? false : mobileNwInfo.isConnected());
	        	if(!flag)
	        		flag = (wifiNwInfo == null ? false : wifiNwInfo.isConnected());
	        	if(!flag)
	        		flag = (ethernetNwInfo == null ? false : ethernetNwInfo.isConnected());
	        	
	        	if(!flag)
	        	{
	        		// As a last resort the active network must be both available and connected.
	        		// getActiveNetworkInfo is called again for each test instead of being stored.
	        		if(conxMgr.getActiveNetworkInfo() != null && conxMgr.getActiveNetworkInfo().isAvailable() && conxMgr.getActiveNetworkInfo().isConnected())
		        	{
		        		flag = true;
		        	}
	        	}
        	}
        	catch(Exception ex)
        	{
        		flag = false;
        	}
        	return flag;
        }
        /*
         * 
         * Logic: 
         * 		1. Function gets all types from Primary table.
         * 		2. if Types already exists it appends the suffix " Dup" until the name is unique
         *  
         * */
    	public static String GetUniqueTypeName(Context context, String NewTypeName)
    	{
    		// Opens its own handle on MSDB.db and closes it before returning.
    		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, 0, null);
        	Cursor c = db.query("primarytable", new String[] {"_id", "tDes"} , null, null, null, null, null);
        	ArrayList<String> DesNames = new ArrayList<String>();
        	
        	if (c != null && c.getCount()>0) 
	        {
	            c.moveToFirst();
                do 
                {
                	// Column 1 is tDes, the type name; every existing name is loaded so the loop
                	// below can compare against all of them.
                	DesNames.add(c.getString(1));		 
                }while(c.moveToNext());
            c.close();       
	        }
    		// Suffixes are added until the name no longer matches. For example, with "Bank" and
    		// "Bank Dup" already present, "Bank" becomes "Bank Dup", which is also taken, so the
    		// result is "Bank Dup Dup". The comparison is exact and case-sensitive.
    		while(DesNames.contains(NewTypeName))
    		{
    			NewTypeName = NewTypeName + " Dup";
    		}
            db.close();
    		return NewTypeName;
    	}
    	
        /*
		 * Description: 
		 * 		1. 	This function is return particular field's value from any table in DB	
		 * 		2.	Parameter description:
		 * 				a. context 			: Context from which it is called.
		 * 				b. db 				: Database Object
		 * 				c. DBName 			: DBName required to open DBObject
		 * 				d. TableName 		: From which table we want to fetch data
		 * 				e. FieldName 		: Which Field we want to be fetched. 
		 * 				f. Condition 		: Condition on which we want to fetch the record. 
		 * */
	    public static String getSingleFieldValue(Context context, SQLiteDatabase db, String DBName, String TableName, String FieldName, String Condition)
	    {
	    	// The handle is reopened first, so a closed db argument still works. The reopened
	    	// handle is used only inside this method.
	    	SQLiteDatabase mainDBObj = DBManager.ReopenDBObject(context, db, DBName);
	    	Cursor mainCursor = mainDBObj.query(TableName, new String[] {FieldName} , Condition, null, null, null, null);
	        String rtnValue = "";
	        if (mainCursor != null && mainCursor.getCount() > 0) 
	        {
	        	mainCursor.moveToFirst();
	        	rtnValue = mainCursor.getString(0); 
	        }
	        mainCursor.close();
	        return rtnValue;
	    }
	    
	    /*
	     * Fucntion: Make the Success Message and return it; when ShowStatus is set, the update counts are appended.
	     */
	    public static String SyncStatusMessage(Context context, Boolean ShowStatus)
	    {
			// The success text always ends with a newline, so the comparison below can tell
			// whether any update lines were added.
			String SyncStr = context.getString(R.string.syncGenerateSyncXMLSuccessStr) + "\n";
			String RtnMsg = SyncStr;
					          
			//	Show Updates
			if(ShowStatus)
			{
				RtnMsg = RtnMsg + GetUpdatesMsgs();
				// If GetUpdatesMsgs added nothing, meaning every counter pair is zero, a "no
				// updates" line is appended instead.
				if(RtnMsg.equals(SyncStr))
					RtnMsg = RtnMsg + context.getString(R.string.SyncOperationNoUpdates);
			}
			
			if(Constants.DEBUG)
				Log.d("AppDebug", "SyncStatusMessage - RtnMsg = " + RtnMsg);
			//	Do the required Reset before proceed for next Operation
	        ResetSynProcessCountVariable();
		
	    	return RtnMsg ;
	    }
	    
	    /*
	     * Function: Check for every count variable and update the information message
	     */
	    public static String GetUpdatesMsgs()
	    {
	    	String _RtnMsg = "";
			// Each line appears only when the local count plus the sync count is above zero. For
			// example, RecordAddedCount 2 and SyncRecordAddedCount 1 give "3 records added.".
			if((Constants.RecordAddedCount + Constants.SyncRecordAddedCount) > 0)
				_RtnMsg = _RtnMsg + (Constants.RecordAddedCount + Constants.SyncRecordAddedCount) + " records added.\n";	    					
			
			if((Constants.RecordChangedCount + Constants.SyncRecordChangedCount) > 0)
				_RtnMsg = _RtnMsg + (Constants.RecordChangedCount + Constants.SyncRecordChangedCount) + " records changed.\n";
	
			if((Constants.RecordDeletedCount + Constants.SyncRecordDeletedCount) > 0)
				_RtnMsg = _RtnMsg + (Constants.RecordDeletedCount + Constants.SyncRecordDeletedCount) + " records deleted.\n";
		
			if((Constants.TypeAddedCount + Constants.SyncTypeAddedCount) > 0)
				_RtnMsg = _RtnMsg + (Constants.TypeAddedCount + Constants.SyncTypeAddedCount) + " types added.\n";
			
			if((Constants.TypeChangedCount + Constants.SyncTypeChangedCount) > 0)
				_RtnMsg = _RtnMsg + (Constants.TypeChangedCount + Constants.SyncTypeChangedCount) + " types changed.\n";
			
			if((Constants.TypeDeletedCount + Constants.SyncTypeDeletedCount) > 0)
				_RtnMsg = _RtnMsg + (Constants.TypeDeletedCount + Constants.SyncTypeDeletedCount) + " types deleted.\n";
		
			if((Constants.GroupAddedCount + Constants.SyncGroupAddedCount) > 0)
				_RtnMsg = _RtnMsg + (Constants.GroupAddedCount + Constants.SyncGroupAddedCount) + " groups added.\n";
		
			if((Constants.GroupChangedCount + Constants.SyncGroupChangedCount) > 0)
				_RtnMsg = _RtnMsg + (Constants.GroupChangedCount + Constants.SyncGroupChangedCount) + " groups changed.\n";
		
			if((Constants.GroupDeletedCount + Constants.SyncGroupDeletedCount) > 0)
				_RtnMsg = _RtnMsg + (Constants.GroupDeletedCount + Constants.SyncGroupDeletedCount) + " groups deleted.";
			
			if((Constants.IconAddedCount + Constants.SyncIconAddedCount) > 0)
				_RtnMsg = _RtnMsg + (Constants.IconAddedCount + Constants.SyncIconAddedCount) + " icons added.";
			
			if((Constants.IcondeletedCount + Constants.SyncIconDeletedCount) > 0)
				_RtnMsg = _RtnMsg + (Constants.IcondeletedCount + Constants.SyncIconDeletedCount) + " icons deleted.";
			
	    	return _RtnMsg;
	    }
	    
	    /*
	     * Function: Decide whether to write Sync file or not.
	     */ 
	    public static boolean AllowToWriteSyncFile()
	    {
	    	boolean _RtnBool = false;
	    	
			// Only the Sync-prefixed counters are checked, so changes counted only by the local
			// counters never cause a sync file to be written.
			if((Constants.SyncRecordAddedCount > 0) ||
					(Constants.SyncRecordChangedCount > 0) ||
					(Constants.SyncRecordDeletedCount > 0) ||
					(Constants.SyncTypeAddedCount > 0) ||
					(Constants.SyncTypeChangedCount > 0) ||
					(Constants.SyncTypeDeletedCount > 0) ||
					(Constants.SyncGroupAddedCount > 0) ||
					(Constants.SyncGroupChangedCount > 0) ||
					(Constants.SyncGroupDeletedCount > 0) ||
					(Constants.SyncIconAddedCount > 0) ||
					(Constants.SyncIconDeletedCount > 0))
			{
				_RtnBool = true;
			}
			
	    	return _RtnBool;
	    }
    
    /*
     * Save Flag in database
     * TableName 	: To identify on which table we have to perform operation
     * ID 			: Operate on basis of ID
     * FavFlagValue : TRUE / FALSE
     * */
    public static void SaveFavFlag(Context context, String TableName, long ID, Boolean FavFlagValue)
    {
    	SQLiteDatabase db1 = context.openOrCreateDatabase(DBNAME, 0, null);

    	ContentValues cv = new ContentValues();
        // A row is updated only if a row with that __id__ exists; otherwise the method changes
        // nothing.
        Cursor c = db1.query(TableName,null,"__id__='"+ ID +"'", null, null, null, null);
        if (c != null && c.getCount()>0) 
        {
            c.moveToFirst();
            // The flag is stored as the text "TRUE" or "FALSE", not as a number.
            cv.put("__favFlag__", FavFlagValue?"TRUE":"FALSE");
            db1.update(TableName, cv, "__id__='" + ID + "'", null);
            c.close();
        }
        db1.close();
    }
    
    /*
     * Get Flag in database (Need to pass ID)
     * TableName 	: To identify on which table we have to perform operation
     * ID 			: Operate on basis of ID
     * Returns the Favorite Flag
     * */
    public static String GetFavFlag(Context context, String TableName, String ID)
    {
    	String favflagvalue = "";
    	SQLiteDatabase db1 = context.openOrCreateDatabase(DBNAME, 0, null);
        Cursor c = db1.query(TableName,null,"__id__=?", new String[] {String.valueOf(ID)}, null, null, null);
        if (c != null && c.getCount()>0) 
        {
            c.moveToFirst();
            // The flag is read by position: column index 3 of the full row. The table's fourth
            // column must therefore hold the favorite flag.
            favflagvalue = c.getString(3);
            c.close();
        }
        db1.close();
        return favflagvalue;
    }
    /*
     * AutoBackupSystem Function: 
     * 		Runs only when a password (authentication) is set.
     * 		1. If BackupType is not 0, the database is backed up to the SD card and older backups are removed.
     * 		2. If the trial has not expired, the backup is also sent to Dropbox.
     */
	 public static void AutoBackupSystem(final Context context, Handler _handler, int BackupType) 
	 {
	    	if(Constants.DEBUG)
	    		Log.d("AppDebug", "AutoBackupSystem: " + DBManager.GetConfigValue(context, "hasauth"));
	    	// Auto backup runs only when the "hasauth" config value is non-empty; otherwise the
	    	// method does nothing at all.
	    	if (!DBManager.GetConfigValue(context, "hasauth").equals("")) 
	    	{
	            try 
	            {
	            	if(Constants.DEBUG)
	            		Log.d("AppDebug", "AutoBackupSystem Started - BackupType: " + BackupType);
	                final Sync sync = new Sync(context);
	                // The same time-stamped .msim name is used for both the SD card backup and the
	                // Dropbox backup of this run.
	                String fname = "mSecureAutoBackup_" + Util.createTimeStampedFileName(".msim");
	               
	                
	                //Backup to SD card unless BackupType is 0
	                if(BackupType != 0)
	                {
	            	    //	Show Auto Backup Progress in Title Bar
	            	    if(_handler != null)
	            	    UpdateProgressBarMessage(context, _handler, R.string.SyncAutoBackuptoSD);
	                	
	                	// Create Temp File to make a copy of Original
	                	String AutoBackupDBName = "AUTOBACKUP_TEMP.db";
	                	// The backup is taken from a copy of the database. If the copy fails, the
	                	// live MSDB.db file is backed up directly.
	                	boolean _Result = Util.copyDBToTempDBUsingCursor(context, AutoBackupDBName);
				   		if(!_Result)
				   			AutoBackupDBName = "MSDB.db";
	                	boolean Backup = sync.BackupToSDFile(fname, true, AutoBackupDBName);
	                	if(Backup)
	                	{
		                	//Remove older file if the value of days is other than "Immediate i.e. -1"
		                	if(BackupType != -1)
		                		DeleteOldBackup(context, BackupType);
	                	}
	                	
	                	//Remove temp DB file
	                	DBManager.DeleteDBFile(context, "AUTOBACKUP_TEMP.db");
	                }
	                // Backup to Dropbox if trial has not expired.
	                if(!CheckTrialExpired(context))
	                {
	                	sync.BackuptoDropbox(context, true, fname, null);
	                }
	                
	            } 
	            catch (Exception e)
	            {
	            	// Any failure in either step is logged and swallowed, so the calling thread
	            	// always ends normally.
	            	CustomExceptionHandler.putlog(e, "AutoBackupSystem");
	            }
	    	}
	    }
	    
	    /*
	     * Function to delete files as per value passed
	     * 		1. Getting all backup files + it's count
	     * 		2. Keep BackupType newest files on the SD card; if more than it exists, delete the oldest ones.
	     * */
	 
	 	private static void DeleteOldBackup(Context context, int BackupType)
	 	{
	 		if(Constants.DEBUG)
	 			Log.d("AppDebug", "DeleteOldBackup");
			XMLBacupFileFilter ObjxmlBacupFileFilter = new XMLBacupFileFilter();
	 		/* Find out the directory */
	        File pathForSDFiles = new File("/sdcard/mSecure/");
	        // If the backup folder does not exist or is not a directory, nothing is deleted.
	        if (pathForSDFiles.isDirectory()) 
	        {
	        	/* Get All file List */
	            File[] fileList = pathForSDFiles.listFiles(ObjxmlBacupFileFilter);
	            int BackupFileCount = fileList.length;
	 			if(Constants.DEBUG)
	 				Log.d("AppDebug", "BackupFileCount:" + BackupFileCount);
	            
	            // Check whether for BackupType i.e. count, there are sufficient files. If not, don't proceed.
	            if(BackupFileCount >= BackupType)
	            {
	            	//BackupType is the count of backups to keep
	            	//If BackupFileCount is 5 and BackupType is 3 it needs to remove the 2 oldest files
	            	int RemovedFileCount = BackupFileCount - BackupType;
	            	// Ascending order puts the oldest file first, so the first RemovedFileCount
	            	// entries are the ones deleted.
	            	File[] SortfileList = sortFilesByLastModDate(fileList, "asc");
		            for (int i = 0; i < RemovedFileCount; i++) 
		            {
			        	try
			        	{
			        	   // A failed delete is ignored, and the loop continues with the next
			        	   // file.
			        	   File xmlFile = new File("/sdcard/mSecure/", SortfileList[i].getName());
			        	   xmlFile.delete();  
			        	}catch(Exception ex){}
		 				if(Constants.DEBUG)
		 					Log.d("AppDebug", "FileName: " + SortfileList[i].getName());
		            }
	            }
	        }
	    }
	 	
	 	/*
	 	 * Sort all files based on Last Modified Time.
	 	 * */
	 	private static File[] sortFilesByLastModDate(File[] fList, final String order)
	 	{
	 		// Sorts the given array in place and returns that same array. "desc" puts the newest
	 		// file first; any other value sorts oldest first.
	 		Arrays.sort(fList, new Comparator<File>()
	 		{
	 			@Override
	 			public int compare(File f1, File f2)
	 		    {
	 				//Descending
	 				if ("desc".equals(order))
	 		        {
	 		    		  return Long.compare(f2.lastModified(), f1.lastModified());
	 		        }
	 		        else //Ascending
	 		        {
	 		    		  return Long.compare(f1.lastModified(), f2.lastModified());
	 		        }
	 		    }
	 		});
	 		return fList;
	 	}
	 	
	 	/*
	 	 * Return the plist file name for normal or auto backup
	 	 */
	 	public static String GetPlistFileName(Boolean AutoBackup)
	 	{
	 		// Auto backups and manual backups use different plist names so that one does not
	 		// overwrite the other.
	 		String RtnPlistName = "plist.xml";
	 		if(AutoBackup)
	 			RtnPlistName = "auto-backup_plist.xml";
	 		return RtnPlistName;
	 	}
	    
		/*
		 * Description: 
		 * 		1. 	This function take care about running AutoBackup thread or not
		 * 		2.	It also check if last record save time is >= 5 minutes then only it will process.
		 * */
		public static void CheckAndRunAutoBackupThread(Context context) 
		{
			// If no Auto backup is selected and Dropbox backup not choosed and it is not authenticated then don't process
			if(DBManager.getAutoBackupValue(context) != 0 || (DBManager.GetBooleanFlag(context, "AutoBackupDropboxFlag", false) && Dropbox.IsAuthenticated(context)))
			{
				long AutoBackupStartTime = DBManager.getAutoBackupTimer(context);
				if(Constants.DEBUG)
					Log.d("AppDebug", "AutoBackupStartTime=" + AutoBackupStartTime);
				// A timer of 0 means no record save is pending (it is reset to 0 after each run),
				// so nothing happens.
				if(AutoBackupStartTime > 0)
				{
					Calendar calendar1 = Calendar.getInstance();	
					long CurrentTime = calendar1.getTimeInMillis();
					
					// Integer division truncates the difference. Saved at 10:00:00 and checked at
					// 10:04:59, the difference is 4 minutes and the backup waits; at 10:05:00 it
					// is 5 and the backup starts.
					long diffMinutes = (CurrentTime - AutoBackupStartTime)/(60 * 1000);
					
					if(Constants.DEBUG)
						Log.d("AppDebug", "diffMinutes = " + diffMinutes);
					//Check whether the time difference has reached the wait time of 5 minutes
					if(diffMinutes >= 5)
					{
						//Set timer back to 0
						DBManager.setAutoBackupTimer(context, 0);
						
						//	Check before start Auto Backup thread that, we have Authentication or Not.
						//If not preferences are not set, should first warn user to complete that one first
						if (DBManager.GetConfigValue(context, "hasauth").equals("")) 
						{
							// Without a password the dialog is shown and no backup runs. The timer
							// is already cleared, so the next save starts the wait again.
							new AlertDialog.Builder(context).
								  setMessage(R.string.AutoBackupPwdRequiredStr)
								  .setCancelable(true)
								  .setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() 
								  {
								      public void onClick(DialogInterface dialog, int id) 
								      {
								    	  //	Don't do anything for timebeing.
								      }  
								  }).show();
						}
						else
						{
							//	Otherwise, start Auto Backup thread which will take care of backing up to SD card and Dropbox
							StartAutoBackupThread(context);
						}
					}
					//Check if an Auto backup error is set
					IsAutoBackupError(context);
				}
			}
		}
		
		//Display Auto Backup warning if password is not set and auto backup is turned on
		public static void ShowAutoBackupWarning(final Activity mcontext, final boolean CloseActivity)
		{
			try
			{
				// Warns only when an auto backup interval is set but no password exists. Any
				// exception while building or showing the dialog is ignored.
				if (DBManager.getAutoBackupValue(mcontext) != 0 && DBManager.GetConfigValue(mcontext, "hasauth").equals("")) 
				{					
					  AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
					  builder.setMessage(R.string.AutoBackupWarningDialogMessageStr);
					  builder.setCancelable(true);
					  builder.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() 
					  {
					      public void onClick(DialogInterface dialog, int id) 
					      {
					    	  // When CloseActivity is true, pressing OK also finishes the calling
					    	  // activity.
					    	  if(CloseActivity)
					    		  mcontext.finish();
					      }  
					  });
					  AlertDialog alert = builder.create();
					  alert.show();
				}
			}
			catch(Exception ex)
			{
				//No Point to debug/log the error.
			}
		}
		
		/*
		 * This function is responsible to start AutoBackupThread
		 * */
		public static void StartAutoBackupThread(final Context context)
		{
			// The backup runs on its own thread, so copying the database and uploading do not
			// block the caller. A null handler is passed because there is no progress UI to
			// update.
			Thread t = new Thread() 
		    {
		      public void run() 
		      {
		    	  // The backup type is read again when the thread runs, so it uses the current
		    	  // setting.
		    	  AutoBackupSystem(context, null, DBManager.getAutoBackupValue(context));
		      }
		    };
		    t.start();
		}
		
		/*
		 * Store the current time as the Auto backup start time
		 * */
		public static void setAutoBackupTimerByRecordSave(Context context)
		{
			// Called when a record is saved; this stored time starts the five-minute wait checked
			// in CheckAndRunAutoBackupThread.
			Calendar calendar = Calendar.getInstance();
			long milliseconds=calendar.getTimeInMillis();
			setAutoBackupTimer(context, milliseconds);
		}
		/*
		 * Store the Auto backup start time in preferences
		 * */
		public static void setAutoBackupTimer(Context context, long miliseconds)
		{
			SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
		    SharedPreferences.Editor ed = sp.edit();
		    ed.putLong("AutoBackupTimer", miliseconds);
		    // commit writes the value synchronously before returning, so a check made right
		    // afterwards sees the new timer.
		    ed.commit();
		}
		/*
		 * Return the stored Auto backup start time in milliseconds
		 * */
		public static long getAutoBackupTimer(Context context)
		{
			SharedPreferences sp = context.getSharedPreferences(DBNAME, 0);
			
		    // Returns 0 when no timer has ever been stored, which callers treat as "no backup
		    // pending".
		    return sp.getLong("AutoBackupTimer", 0);
		}
		
		/*
		 * Function to check for a KindleFire device or not.
		 * */
		public static boolean IsKindleFire(Context context)
		{
			//	Kindle fire checking				
			return Build.MODEL.toLowerCase().equals("kindle fire");		
		}
		/*
		 * Function to return Product name
		 * */
		public static String getProductName(Context context)
		{
			// Returns the lowercased build product name; the context argument is not used.
			return Build.PRODUCT.toLowerCase();		
		}
		/*
		 * Check for NookColor device or not.
		 * */
		public static boolean isNook(Context context)
		{
	        //The "sms" metadata item is "off" on devices without SMS support
			String _Sms = Constants.GetMetaInfo(context, "sms");
			// The result is true only when the app's "sms" metadata value is exactly "off".
			boolean _Result = _Sms.equals("off");
			if(Constants.DEBUG)
				Log.d("AppDebug", "isNook =" + _Result);
    		return _Result;		
		}
		
		public static boolean isGoogleTV(Context context)
		{
			String Model = Build.MODEL.toLowerCase();
			if(Constants.DEBUG)
				Log.d("AppDebug", "Model =" + Model);
    		// Compares the lowercased device model with a fixed model string and logs the model in
    		// debug builds.
    		return Model.equals("revue");		
		}

	/*
	 * Produces the built-in catalogue of two groups and nineteen record types as one property-list XML
	 * document held in a String, with each type carrying an ordered list of field descriptors. The
	 * single static method keeps no state of its own. It appends fixed markup to a local string in
	 * output order. Every display name comes from the supplied Context's string resources, and the
	 * header timestamp comes from Util.createTimeStamp. IDs, icon file names and field flags are
	 * constants, but the names are read at call time, so the text follows the Context's current
	 * locale.
	 */
	/**
	 * Holds only the static builder below, so callers use DBManager.GetStandardType(ctx) without
	 * creating an instance.
	 */
	
	// Builds the standard groups and types definition as an XML property list string.
	public static String GetStandardType(Context ctx)
	{ 
        // The prolog, the property-list DOCTYPE and the opening root dict are written in one
        // piece. The matching "</dict></plist>" is added only in the return statement, so every
        // append in between must leave its own tags balanced or the result is not well-formed XML.
        String StandardTypeStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict>";

		// The version integer 2 and the platform string android do not depend on ctx, so these two
		// entries are identical on every call.
		StandardTypeStr = StandardTypeStr + "<key>version</key><integer>2</integer>";
		// modDateTime is the only value that differs between two calls with the same Context,
		// because it is taken from Util.createTimeStamp at the moment of the call; its format is
		// whatever that method returns. It is computed before ctx is first used, so a null ctx
		// fails only later, at the first getString call.
		StandardTypeStr = StandardTypeStr + "<key>platform</key><string>android</string>" + "<key>modDateTime</key><string>"+Util.createTimeStamp() +"</string>";
		
		// In a property-list dict each key element must be followed directly by its value element;
		// here the value is the array opened on the next line.
		StandardTypeStr = StandardTypeStr + "<key>groupsList</key>";
		{
			// The brace-only blocks around these appends only group the code and have no effect on
			// the output. The XML nesting is set solely by the tags each append writes, so moving
			// a line across a brace changes nothing, while dropping a closing tag breaks the
			// document.
			StandardTypeStr = StandardTypeStr + "<array>";
			{
				// Each group entry is a dict with ID, name, icon and modDate. icon and modDate are
				// written as empty strings rather than omitted, so every group carries all four
				// keys. The group with ID 3 takes its name from R.string.PersonalStr.
				StandardTypeStr = StandardTypeStr + "<dict><key>ID</key><integer>3</integer><key>name</key><string>" + ctx.getString(R.string.PersonalStr) + "</string><key>icon</key><string></string><key>modDate</key><string></string></dict>";
				// The second and last group has ID 4. Group IDs are a separate list from the type
				// IDs below, which also include 3 and 4 for different entries.
				StandardTypeStr = StandardTypeStr + "<dict><key>ID</key><integer>4</integer><key>name</key><string>" + ctx.getString(R.string.BusinessStr) + "</string><key>icon</key><string></string><key>modDate</key><string></string></dict>";
			}
			StandardTypeStr = StandardTypeStr + "</array>";
		}
		
		// typesList holds one dict per record type, in the order written below. The IDs run from 2
		// to 20 with no gaps and no repeats in this list.
		StandardTypeStr = StandardTypeStr + "<key>typesList</key>";
		{
			StandardTypeStr = StandardTypeStr + "<array>";
			{
				// Every type dict has the same five keys: ID, localized name, icon file name, an
				// empty modDate, and a fields array. Under property-list rules the elements of
				// that array keep their written order.
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// The icon value is only a file name such as moneybag.png; nothing here checks
					// that the file exists or loads it.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>2</integer><key>name</key><string>" + ctx.getString(R.string.BankAccountsStr) + "</string><key>icon</key><string>moneybag.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						// Each field descriptor has four keys. The name comes from a string
						// resource, show and sensitive are property-list booleans written as true
						// or false elements, and type is an integer code. This first bank field
						// has show true, sensitive false and type 3.
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.AccountNumberStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						// The PINStr label is reused across several types with different flags.
						// Here show is false and sensitive is true, while the credit-card PIN
						// further down has both set to true, so each descriptor's flags must be
						// read on their own rather than inferred from the label.
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PINStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.BranchStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PhoneNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>4</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				// Closes the bank-account type dict. Every type block follows the same sequence:
				// open dict, header keys, open fields array, field dicts, close array, close dict.
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Birthdays has a single field, so its fields array holds exactly one dict.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>3</integer><key>name</key><string>" + ctx.getString(R.string.BirthdaysStr) + "</string><key>icon</key><string>birthdays.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						// DateStr appears here and again in the insurance, memberships and
						// registration-code types, each time with show true, sensitive false and
						// type 0.
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DateStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";

					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}		
				StandardTypeStr = StandardTypeStr + "</dict>";
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Calling cards hold an access number and a PIN. As in the bank-account type,
					// the PIN is hidden (show false) and marked sensitive.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>4</integer><key>name</key><string>" + ctx.getString(R.string.CallingCardsStr) + "</string><key>icon</key><string>phone.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.AccessNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>4</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PINStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>3</integer></dict>";
					}

					StandardTypeStr = StandardTypeStr + "</array>";
				}
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// All four clothes-size fields use type 1 and are shown and not sensitive, so
					// the descriptors differ only in their name resource.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>5</integer><key>name</key><string>" + ctx.getString(R.string.ClothesSizeStr) + "</string><key>icon</key><string>shirts.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.ShirtSizeStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PantSizeStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.ShoeSizeStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DressSizeStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// In the combinations block the tags are split differently from the other
					// types. The field dict is opened on its own line and closed at the end of the
					// next append, so the appends after that close the array and then the type
					// dict.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>6</integer><key>name</key><string>" + ctx.getString(R.string.CombinationsStr) + "</string><key>icon</key><string>lock.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict>";
						{
							// This single append writes the whole field body together with its
							// closing </dict>. Splitting or editing it must keep that closing tag,
							// or the array and type dict closed next would be mismatched.
							StandardTypeStr = StandardTypeStr + "<key>name</key><string>" + ctx.getString(R.string.CodeStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>1</integer></dict>";
						}
						StandardTypeStr = StandardTypeStr + "</array>";
					}
					// Closes the combinations type dict inside the brace block that began after
					// its opening line, unlike the other types where the closing append follows
					// the block. The output is the same either way.
					StandardTypeStr = StandardTypeStr + "</dict>";
				}
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Credit cards have six fields. Card number and PIN are both shown and
					// sensitive. The security code is hidden and sensitive with type 6, the only
					// descriptor in this catalogue that uses that code.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>7</integer><key>name</key><string>" + ctx.getString(R.string.CreditCardsStr) + "</string><key>icon</key><string>creditcards.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.CardNoStr) + "</string><key>show</key><true/><key>sensitive</key><true/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.ExpirationDateStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PINStr) + "</string><key>show</key><true/><key>sensitive</key><true/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.BankStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.SecurityCodeStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>6</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Email accounts pair a username (type 7, shown) with a password (type 8,
					// hidden and sensitive). The same two descriptors, with identical flags, recur
					// in the frequent-flyer and web-login types.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>8</integer><key>name</key><string>" + ctx.getString(R.string.EmailAccountsStr) + "</string><key>icon</key><string>emailaccounts.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.UsernameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>7</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PasswordStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>8</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.POP3HostStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.SMTPHostStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Frequent flyer has five fields. Mileage is the only descriptor outside the
					// identity and passport types that has both show and sensitive set to false.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>9</integer><key>name</key><string>" + ctx.getString(R.string.FrequentFlyerStr) + "</string><key>icon</key><string>frequentflyer.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NumberStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.URLStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>2</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.UsernameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>7</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PasswordStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>8</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.MileageStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Insurance has five shown, non-sensitive fields. Its phone number uses type
					// 4, as in the bank-account type; a label does not fix the code, which is
					// written separately in each descriptor.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>10</integer><key>name</key><string>" + ctx.getString(R.string.InsuranceStr) + "</string><key>icon</key><string>insurance.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PolicyNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.GroupNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.InsuredStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DateStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PhoneNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>4</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Memberships use AccountNoStr, a resource distinct from the AccountNumberStr
					// used by bank accounts, so the two labels can have different text.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>11</integer><key>name</key><string>" + ctx.getString(R.string.MembershipsStr) + "</string><key>icon</key><string>run.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.AccountNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DateStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Notes carry no field descriptors. The type still gets an empty fields array,
					// because nothing is appended between its opening and closing tags, so every
					// type dict keeps the same five keys.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>12</integer><key>name</key><string>" + ctx.getString(R.string.NoteStr) + "</string><key>icon</key><string>note.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{

					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// All five prescription fields are shown and none is marked sensitive.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>13</integer><key>name</key><string>" + ctx.getString(R.string.PrescriptionsStr) + "</string><key>icon</key><string>prescriptions.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.RXNumberStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DoctorStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PharmacyStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PhoneNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Registration codes pair a visible number (type 3) with a visible date (type
					// 0); neither is sensitive.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>14</integer><key>name</key><string>" + ctx.getString(R.string.RegistrationCodesStr) + "</string><key>icon</key><string>cards.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NumberStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DateStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}

				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// In vehicle info, license number, VIN and tire size use type 1 and the
					// purchase date uses type 0; all four are shown and none is sensitive.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>15</integer><key>name</key><string>" + ctx.getString(R.string.VehicleInfoStr) + "</string><key>icon</key><string>car.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.LicenseNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.VINStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.DatePurchasedStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.TireSizeStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Voice mail uses the same two labels as calling cards, and its PIN is again
					// hidden and sensitive.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>16</integer><key>name</key><string>" + ctx.getString(R.string.VoiceMailStr) + "</string><key>icon</key><string>telephone.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.AccessNoStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PINStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>3</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Web logins hold a URL with type 2, the same code used by the frequent-flyer
					// URL and the identity website, followed by the username and password
					// descriptors shared with email accounts.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>17</integer><key>name</key><string>" + ctx.getString(R.string.WebLoginsStr) + "</string><key>icon</key><string>weblogins.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.URLStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>2</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.UsernameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>7</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PasswordStr) + "</string><key>show</key><false/><key>sensitive</key><true/><key>type</key><integer>8</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Identity is the longest type, with eighteen fields in a fixed order: names,
					// company and title, address lines, region and postal code, three phones, two
					// emails, Skype and website. Only the home phone and the first email are
					// shown, and none is marked sensitive.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>18</integer><key>name</key><string>" + ctx.getString(R.string.IdentityStr) + "</string><key>icon</key><string>id.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.FirstNameStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.LastNameStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NickNameStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.CompanyStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.TitleStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.AddressStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.Address2Str) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.CityStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.StateProvinceStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.CountryStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.ZipPostalCodeStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>3</integer></dict>";
						// Phone fields here use type 4 and email fields use type 5; type 5 appears
						// only in the two email descriptors of this type.
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.HomePhoneStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>4</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.OfficePhoneStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>4</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.MobilePhoneStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>4</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.EmailStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>5</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.Email2Str) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>5</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.SkypeStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>1</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.WebsiteStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>2</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Social security has a shown name and a number that is both shown and
					// sensitive; both use type 0.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>19</integer><key>name</key><string>" + ctx.getString(R.string.SocialSecurityStr) + "</string><key>icon</key><string>socialsecurity.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NumberStr) + "</string><key>show</key><true/><key>sensitive</key><true/><key>type</key><integer>0</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				
				StandardTypeStr = StandardTypeStr + "</dict>";
				
				
				StandardTypeStr = StandardTypeStr + "<dict>";
				{
					// Passport starts with the same name and number descriptors as social
					// security, then adds six hidden, non-sensitive fields; its icon is pass2.png.
					StandardTypeStr = StandardTypeStr + "<key>ID</key><integer>20</integer><key>name</key><string>" + ctx.getString(R.string.PassportStr) + "</string><key>icon</key><string>pass2.png</string><key>modDate</key><string></string><key>fields</key>";
					StandardTypeStr = StandardTypeStr + "<array>";
					{
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NameStr) + "</string><key>show</key><true/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NumberStr) + "</string><key>show</key><true/><key>sensitive</key><true/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.TypeStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.IssuingCountryStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.IssuingAuthorityStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.NationalityStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.ExpirationStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
						StandardTypeStr = StandardTypeStr + "<dict><key>name</key><string>" + ctx.getString(R.string.PlaceOfBirthStr) + "</string><key>show</key><false/><key>sensitive</key><false/><key>type</key><integer>0</integer></dict>";
					}
					StandardTypeStr = StandardTypeStr + "</array>";
				}
				// Closes the passport dict, the last type written, so any type appended after this
				// line would come last in typesList.
				StandardTypeStr = StandardTypeStr + "</dict>";
			}
			// Closes typesList. At this point the root dict holds exactly version, platform,
			// modDateTime, groupsList and typesList.
			StandardTypeStr = StandardTypeStr + "</array>";
		}
		// The root dict and plist closing tags are added only here, so the returned string is the
		// complete document. Nothing is cached: each call rebuilds the whole string from resources
		// and a fresh timestamp.
		return StandardTypeStr + "</dict></plist>";
	}

	/*
	 * Static helpers for the app's SQLite database and for dialogs and intents shown from its screens.
	 * ResetTypes is the main database path. It can first back up the database to the SD card, then
	 * parses the standard type list. Each type is then either rebuilt in place, keeping its rows, or
	 * created fresh, and finally the groups are updated or inserted. A rebuild runs in a fixed order
	 * on one open database: rename the live tables aside, create new ones, copy rows across, then drop
	 * the renamed tables. The remaining methods build the support-report dialog, the share dialogs,
	 * locale switching and URL clean-up.
	 */

	/**
	 * Returns "" on success or a localized error message. Both early returns happen before the
	 * database is opened, so a failed backup or parse leaves every table as it was.
	 */
	public static String ResetTypes (Context context, boolean SDbackup)
	{
		String RtnMsg;
		if (SDbackup)
		{
			Sync sync = new Sync (context);
			// If the timestamped backup cannot be written, the reset stops before any table is
			// touched.
			if (!sync.BackupToSDFile (Util.createTimeStampedFileName (".msim"), false, "MSDB.db"))
			{
				RtnMsg = context.getString (R.string.BackupSDAccessErrorStr);
				return RtnMsg;
			}
		}

		ParsePList plist = new ParsePList ();
		try
		{
			// Parsing fills plist.typeArrayList and plist.groupsArrayList, which the two loops
			// below walk.
			String xmlString = GetStandardType (context);
			plist.PlistXMLParse (xmlString, false);

		}
		catch (IOException e)
		{
			RtnMsg = context.getString (R.string.syncPListParseErrorStr);
			return RtnMsg;
		}
		catch (XmlPullParserException e)
		{
			RtnMsg = context.getString (R.string.syncPListParseErrorStr);
			return RtnMsg;
		}

		SQLiteDatabase db = null;
		db = context.openOrCreateDatabase (DBNAME, 0, null);
		int i = 0;

		for (i = 0; i < plist.typeArrayList.size (); i++)
		{
			TypeBean typeBean = plist.typeArrayList.get (i);
			// A type counts as existing when primarytable has a row with this tId. Column 0 of
			// that row is the type id passed to getTypeBean below.
			Cursor mainCursor = db.query ("primarytable", null, "tId='" + typeBean.ID + "'", null, null, null, null);
			if (mainCursor != null && mainCursor.getCount () > 0)
			{
				mainCursor.moveToFirst ();
				ContentValues cv = new ContentValues ();
				cv.put ("tDes", typeBean.name);
				cv.put ("modDate", new java.util.Date ().getTime ());
				// Keeps the existing primarytable row and only refreshes its description and its
				// modDate, set to the current time in milliseconds.
				db.update ("primarytable", cv, "tId=" + typeBean.ID, null);

				// Get Existing fields for the type
				ArrayList<FieldsBean> Dbfields = getTypeBean (context, db, DBNAME, mainCursor.getInt (0)).fields;

				// Leftover x/px tables are dropped first because ALTER TABLE RENAME fails when the
				// target name already exists.
				DropTable (context, db, "x" + typeBean.ID);
				DropTable (context, db, "px" + typeBean.ID);
				// The live t<ID> and pt<ID> tables become x<ID> and px<ID>. The old field list was
				// read before this so that it still describes the old column layout.
				db.execSQL ("ALTER TABLE " + "t" + typeBean.ID + " RENAME TO " + "x" + typeBean.ID);
				db.execSQL ("ALTER TABLE " + "pt" + typeBean.ID + " RENAME TO " + "px" + typeBean.ID);
				// AddNewTypeTable recreates t<ID> and pt<ID> with the standard fields, and
				// CopyDefaultFieldsData then fills t<ID> from x<ID>. Nothing is copied from px<ID>
				// before it is dropped.
				AddNewTypeTable (context, db, DBNAME, typeBean, typeBean.ID, 0);
				CopyDefaultFieldsData (context, db, typeBean, Dbfields);
				DropTable (context, db, "x" + typeBean.ID);
				DropTable (context, db, "px" + typeBean.ID);

				if (Constants.DEBUG)
					Log.d ("Parth", "Record Updated - " + typeBean.name);
			}
			else
			{
				// There is no primarytable row, so any stale tables with this type's names are
				// dropped before addNewType builds it from scratch. For example, type 5 drops t5
				// and pt5 first.
				typeBean.modDate = createTimeStamp ();
				db.execSQL ("drop table IF EXISTS " + "t" + typeBean.ID);
				db.execSQL ("drop table IF EXISTS " + "pt" + typeBean.ID);
				addNewType (context, db, DBNAME, typeBean, typeBean.ID);
				if (Constants.DEBUG)
					Log.d ("Parth", "Record Inserted - " + typeBean.name);
			}
			mainCursor.close ();
		}

		// Update existing groups, insert missing ones
		for (i = 0; i < plist.groupsArrayList.size (); i++)
		{
			GroupsBean groupBean = plist.groupsArrayList.get (i);
			// Found groups only get a new name and modDate, so their icon is kept; missing groups
			// are inserted with id and icon as well.
			Cursor groupCursor = db.query ("groupstable", null, "id='" + groupBean.ID + "'", null, null, null, null);
			ContentValues cv = new ContentValues ();
			cv.put ("name", groupBean.name);
			cv.put ("modDate", new java.util.Date ().getTime ());
			if (groupCursor != null && groupCursor.getCount () > 0)
			{
				db.update ("groupstable", cv, "id=" + groupBean.ID, null);
			}
			else
			{
				cv.put ("id", groupBean.ID);
				cv.put ("icon", groupBean.icon);
				db.insert ("groupstable", null, cv);
			}
			groupCursor.close ();
		}

		// Closes the database opened above; the loops must finish before this call.
		CloseDBObject (db);
		return "";
	}

	/**
	 * Builds a single INSERT … SELECT from x<ID> into the new t<ID>. New field j is paired with
	 * the old column whose sync ID is j+1. For example, new fields [User, Pass] take their data
	 * from the old fields with sync IDs 1 and 2.
	 */
	private static void CopyDefaultFieldsData (Context mContext, SQLiteDatabase _db, TypeBean typeBean, ArrayList<FieldsBean> Dbfields)
	{
		String columnsStr = "";
		String NewColumnsStr = "";
		ArrayList<FieldsBean> fields = typeBean.fields;
		for (int j = 0; j < fields.size (); j++)
		{
			FieldsBean typeField = fields.get (j);
			String fieldName = EncodeColumnName.SetValue (DecodeXMLString.decode (typeField.name));
			String OldcolName = EncodeColumnName.SetValue (GetDbFieldBySyncID (Dbfields, j + 1));
			if (OldcolName != "")
			{
				NewColumnsStr += " '" + fieldName + "',";
				columnsStr += "b." + "'" + OldcolName + "',"; // Specify Table Alias
			}
		}
		// The notes column is always appended to both lists. Each list therefore ends in a comma
		// that the next two lines strip, and neither list is ever empty, even with zero fields.
		NewColumnsStr += " '" + EncodeColumnName.SetValue ("_Notes_") + "',";
		columnsStr += "b." + "'" + EncodeColumnName.SetValue ("_Notes_") + "',"; // Specify Table Alias
		columnsStr = columnsStr.substring (0, columnsStr.length () - 1);
		NewColumnsStr = NewColumnsStr.substring (0, NewColumnsStr.length () - 1);
		String queryStr = "";
		// The fixed columns are copied unchanged from alias b, except __modDate__, which every
		// copied row gets as the current time in milliseconds.
		queryStr = "INSERT INTO " + "t" + typeBean.ID + " ('__id__', 'description', '__tImage__', '__favFlag__', '__modDate__', '__groupid__', "
		                + NewColumnsStr + ")"
		                + " SELECT  b.'__id__', b.'description', b.'__tImage__', b.'__favFlag__', '" + new java.util.Date ().getTime ()
		                + "', b.'__groupid__', " + columnsStr + " FROM " + "x" + typeBean.ID + " b";

		_db.execSQL (queryStr);
	}

	private static void DropTable (Context mContext, SQLiteDatabase _db, String TableName)
	{
		_db.execSQL ("drop table IF EXISTS " + TableName);
	}

	/**
	 * Single-button message dialog; its OK handler does nothing beyond the default dismiss. It is
	 * shown when no app can handle an email or SMS intent.
	 */
	public static void ShowEmailSMSFeatureNotSupportedDialog (Context mContext)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder (mContext).setMessage (R.string.EmailSMSFeatureNotSupportedStr)
		                .setNegativeButton (R.string.okBtnStr, new DialogInterface.OnClickListener ()
		                {

			                @Override
			                public void onClick (DialogInterface dialog, int whichButton)
			                {
			                }
		                });
		alert.show ();
	}

	/**
	 * Sends a GET request and reads only the status code; the response body and every exception
	 * are ignored, so callers get no feedback.
	 */
	public static void ReviewButtonEntries (Context mContext, String urlString)
	{
		HttpURLConnection httpConn = null;
		try
		{
			// Only spaces are encoded; every other character is passed to URL as given.
			urlString = urlString.replace (' ', '+'); // Encode spaces as '+'
			if (Constants.DEBUG)
			{
				Log.d ("Parth", "urlString = " + urlString);
			}
			URL url = new URL (urlString);
			URLConnection conn = url.openConnection ();
			httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction (false);
			httpConn.setInstanceFollowRedirects (true);
			httpConn.setRequestMethod ("GET");
			httpConn.setConnectTimeout (10000);
			if (Constants.DEBUG)
			{
				Log.d ("Parth", "httpConn.connect start...");
			}
			httpConn.connect ();
			// Reading the response code forces the request to be sent and the status line to be
			// received.
			httpConn.getResponseCode ();
			if (Constants.DEBUG)
			{
				Log.d ("Parth", "httpConn.connect End");
			}

		}
		catch (MalformedURLException e)
		{
		}
		catch (IOException e)
		{
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Applies the stored custom locale only when it is non-empty; an empty value leaves the
	 * current configuration alone.
	 */
	public static void ChangeLanguage (Context mContext, Resources res)
	{
		if (!DBManager.getCustomLocale (mContext).equals (""))
			ChangeLanguage (res, DBManager.getCustomLocale (mContext));
	}

	/**
	 * The tag is split at its first underscore: "pt_BR" gives language "pt" and country "BR",
	 * while "fr" gives country "". The check is > 0, so a leading underscore is not treated as a
	 * split.
	 */
	public static void ChangeLanguage (Resources res, String Language)
	{
		String ContryCode = "";
		String language_code = Language;
		if (Language.indexOf ("_") > 0)
		{
			language_code = Language.substring (0, Language.indexOf ("_"));
			ContryCode = Language.substring (Language.indexOf ("_") + 1);
		}
		DisplayMetrics dm = res.getDisplayMetrics ();
		Locale locale = new Locale (language_code, ContryCode);
		// Sets the process-wide default Locale as well as the configuration of the passed
		// Resources.
		Locale.setDefault (locale);
		Configuration conf = res.getConfiguration ();
		conf.locale = locale;
		res.updateConfiguration (conf, dm);
	}

	/**
	 * Before Honeycomb the title is a hand-styled TextView, dark grey with white 20sp text; later
	 * versions use the builder's normal title.
	 */
	public static void GetDialogTitleView (Context mContext, AlertDialog.Builder builder, int TitleResID)
	{
		// Older platforms get a custom styled title view
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			TextView title = new TextView (mContext);
			title.setText (TitleResID);
			title.setBackgroundColor (Color.DKGRAY);
			title.setPadding (5, 5, 5, 5);
			title.setGravity (Gravity.LEFT);
			title.setTextColor (Color.WHITE);
			title.setTextSize (20.0F);
			builder.setCustomTitle (title);
		}
		else
		{
			builder.setTitle (TitleResID);
		}
	}

	/**
	 * Inflates the support-report layout into a full-screen dialog. Each button closes the dialog
	 * after its action. HideSurveySection hides the remind and don't-ask buttons together with
	 * their separator views.
	 */
	public static void DrawGetSupportDialog (final Context mContext, Boolean HideSurveySection)
	{

		LayoutInflater factory = LayoutInflater.from (mContext);
		final View GetSupportView = factory.inflate (R.layout.send_report, null);
		final AlertDialog ADialog = new AlertDialog.Builder (mContext).create ();

		final EditText _ErrorMsg = (EditText) GetSupportView.findViewById (R.id.ErrorMsg);
		final EditText SyncBackupDevice = (EditText) GetSupportView.findViewById (R.id.SyncBackupDevice);
		final Button SendSupportTicketBtn = (Button) GetSupportView.findViewById (R.id.SendSupportTicketBtn);
		final Button GotomSevenSelfBtn = (Button) GetSupportView.findViewById (R.id.GotomSevenSelfBtn);
		final Button RemindMeBtn = (Button) GetSupportView.findViewById (R.id.RemindMeBtn);
		final Button DontAskAgainBtn = (Button) GetSupportView.findViewById (R.id.DontAskAgainBtn);
		final Button SendReportCancelBtn = (Button) GetSupportView.findViewById (R.id.SendReportCancelBtn);
		View DontAskAgainBtntopView = GetSupportView.findViewById (R.id.DontAskAgainBtntopView);
		View RemindMeBtntopView = GetSupportView.findViewById (R.id.RemindMeBtntopView);
		final CheckBox ExceptionAttachement = (CheckBox) GetSupportView.findViewById (R.id.ExceptionAttachement);
		final CheckBox LogAttachement = (CheckBox) GetSupportView.findViewById (R.id.LogAttachement);
		// Both files live under a fixed SD-card path. Their checkboxes are hidden when the file is
		// missing while the dialog is built, and existence is checked again at send time.
		final File Exceptionfile = new File ("/sdcard/mSecure/", "exceptions.txt");
		final File Logfile = new File ("/sdcard/mSecure/", "log.txt");

		if (!Exceptionfile.exists ())
			ExceptionAttachement.setVisibility (View.GONE);

		if (!Logfile.exists ())
			LogAttachement.setVisibility (View.GONE);

		SendSupportTicketBtn.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				String EmailBodyStr = "";
				// The email body holds the user's problem text and sync/backup devices, then
				// device maker and model, OS release, app version and whether SD storage is
				// available.
				EmailBodyStr += mContext.getString (R.string.ProblemDescriptionStr) + "\n" + _ErrorMsg.getText ().toString () + "\n\n";
				EmailBodyStr += mContext.getString (R.string.SyncBackupDevicesEmailStr) + "\n"
				                + SyncBackupDevice.getText ().toString () + "\n\n";
				EmailBodyStr += mContext.getString (R.string.PhoneinfoStr) + "\n";
				EmailBodyStr += mContext.getString (R.string.DeviceStr) + " " + android.os.Build.MANUFACTURER + "(" + android.os.Build.MODEL + ")"
				                + "\n";
				EmailBodyStr += mContext.getString (R.string.AndroidOSStr) + " " + android.os.Build.VERSION.RELEASE + "\n";
				EmailBodyStr += mContext.getString (R.string.app_name) + " " + mContext.getString (R.string.about_version_str) + ": "
				                + Constants.AppVersion + "\n";

				if (Util.testSDStatus ())
					EmailBodyStr += mContext.getString (R.string.sdCardStr) + " " + mContext.getString (R.string.yesBtnStr) + "\n";
				else
					EmailBodyStr += mContext.getString (R.string.sdCardStr) + " " + mContext.getString (R.string.noBtnStr) + "\n";

				try
				{
					// ACTION_SEND_MULTIPLE is used so EXTRA_STREAM can carry a list of
					// attachments. Files are attached only when SD storage is ready and the app
					// directory checks out.
					Intent emailIntent = new Intent (android.content.Intent.ACTION_SEND_MULTIPLE);
					emailIntent.setType ("plain/text");
					emailIntent.putExtra (android.content.Intent.EXTRA_SUBJECT, mContext.getString (R.string.SupportSubjectStr));
					emailIntent.putExtra (android.content.Intent.EXTRA_EMAIL, new String []
					{
					                mContext.getString (R.string.SurveySupportEmail)
					});
					emailIntent.putExtra (android.content.Intent.EXTRA_TEXT, EmailBodyStr);

					if (Util.testSDStatus () && Util.verifyMSecureDir ())
					{
						ArrayList<Uri> uris = new ArrayList<Uri> ();
						if (ExceptionAttachement.isChecked () && Exceptionfile.exists ())
						{
							Uri u = Uri.fromFile (Exceptionfile);
							uris.add (u);
						}
						if (LogAttachement.isChecked () && Logfile.exists ())
						{
							Uri u = Uri.fromFile (Logfile);
							uris.add (u);
						}
						if (Constants.DEBUG)
							Log.d ("Parth", "uris.size() = " + uris.size ());
						// The stream extra is added only when at least one file was selected.
						if (uris.size () > 0)
							emailIntent.putParcelableArrayListExtra (android.content.Intent.EXTRA_STREAM, uris);
					}
					mContext.startActivity (emailIntent);
					Toast.makeText (mContext, R.string.redirectEmailClientBySupportToastMsg, Toast.LENGTH_LONG).show ();
					ADialog.dismiss ();
				}
				catch (Exception e)
				{
					// startActivity throws when no app can take the intent. The message dialog is
					// then shown and the support dialog stays open.
					DBManager.ShowEmailSMSFeatureNotSupportedDialog (mContext);
				}
			}

		});

		GotomSevenSelfBtn.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{

				Intent supportIntent = new Intent (Intent.ACTION_VIEW, Uri.parse ("https://vendor.example/support"));
				mContext.startActivity (supportIntent);
				ADialog.dismiss ();
				if (Constants.DEBUG)
					Log.d ("Parth", "onClick - GotomSevenSelfBtn");
			}

		});

		// Set btn click events
		RemindMeBtn.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				// Resets the stored main-view visit count to 0.
				DBManager.SetMainViewVisitedCount (mContext, 0);
				ADialog.dismiss ();
				if (Constants.DEBUG)
					Log.d ("Parth", "onClick - RemindMeBtn");
			}

		});

		DontAskAgainBtn.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				// Stores the survey-dialog flag as false.
				DBManager.setShowSurveyDialogState (mContext, false);
				ADialog.dismiss ();
				if (Constants.DEBUG)
					Log.d ("Parth", "onClick - DontAskAgainBtn");
			}

		});

		SendReportCancelBtn.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				ADialog.dismiss ();
			}

		});

		if (HideSurveySection)
		{
			RemindMeBtn.setVisibility (View.GONE);
			DontAskAgainBtn.setVisibility (View.GONE);
			DontAskAgainBtntopView.setVisibility (View.GONE);
			RemindMeBtntopView.setVisibility (View.GONE);
		}

		// The view is set with zero spacing, and the window is stretched to fill the parent after
		// setView and before show.
		ADialog.setView (GetSupportView, 0, 0, 0, 0);
		ADialog.getWindow ().setLayout (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ADialog.getWindow ().setGravity (Gravity.CENTER);
		ADialog.show ();
	}

	/**
	 * Appends ".png" only to a non-null, non-empty name with no dot that is not "-1". For example,
	 * "lock" becomes "lock.png", while "lock.jpg" and "-1" are returned unchanged.
	 */
	private static String FixIconName (String IconName)
	{
		if (IconName != null && IconName.lastIndexOf (".") < 0 && !IconName.equals ("-1") && !IconName.equals (""))
			IconName += ".png";
		return IconName;
	}

	/**
	 * Walks every tId in primarytable and queries table t<tid>. It returns true at the first table
	 * that has any rows and false when all of them are empty.
	 */
	public static boolean CheckRecordsExist (Context mContext)
	{
		SQLiteDatabase db = null;
		db = mContext.openOrCreateDatabase (DBNAME, 0, null);
		int tid = 0;

		Cursor cp = db.query ("primarytable", new String []
		{
		                "tId"
		}, null, null, null, null, null);
		if (cp != null && cp.getCount () > 0)
		{
			cp.moveToFirst ();
			do
			{
				tid = cp.getInt (0);
				if (Constants.DEBUG)
				{
					Log.d ("Parth", "CheckRecordsExist = " + "t" + tid);
				}
				Cursor c1 = db.query ("t" + tid, null, null, null, null, null, null);
				if (c1 == null || c1.getCount () == 0)
				{
					c1.close ();
					continue;
				}
				else
				{
					if (Constants.DEBUG)
						Log.d ("Parth", "Record Exist for t" + tid + "---" + c1.getCount ());
					c1.close ();
					cp.close ();
					db.close ();
					return true;
				}
			}
			while (cp.moveToNext ());
			cp.close ();
		}
		return false;
	}

	public static void RecommendtoFriend (final Context mContext)
	{
		// The dialog's item indices depend on which list is built: SMS is index 1 only in the
		// three-item list. The click handler calls the same check again so that indices map to the
		// right action.
		final String [] shareList;
		// Check if we are running on a Nook device.
		// If we are then Remove SMS option
		if (!DBManager.isNook (mContext))
			shareList = new String []
			{
					mContext.getString (R.string.emailStr), mContext.getString (R.string.smsStr),
					mContext.getString (R.string.clipboardStr)
			};
		else
			shareList = new String []
			{
					mContext.getString (R.string.emailStr), mContext.getString (R.string.clipboardStr)
			};

		AlertDialog.Builder recommend = new AlertDialog.Builder (mContext);
		DBManager.GetDialogTitleView (mContext, recommend, R.string.recommendSelectDialogTitleStr);

		ArrayAdapter<String> array_adapter = new ArrayAdapter<String> (mContext, R.layout.alertdialoglist, shareList);
		recommend.setAdapter (array_adapter, new DialogInterface.OnClickListener ()
		{

			// Index 1 means SMS in the first branch and clipboard in the second, matching the
			// order of shareList above.
			public void onClick (DialogInterface dialog, int item)
			{
				String recommendText = mContext.getString (R.string.recommendBodyStr);
				if (!DBManager.isNook (mContext))
				{
					switch (item)
					{
						case 0 :
							DBManager.ShareViaEmail (mContext, recommendText);
							break;
						case 1 :
							DBManager.ShareViaSMS (mContext, recommendText);
							break;
						case 2 :
							DBManager.ShareViaClipBoard (mContext, recommendText);
							break;
					}
				}
				else
				{
					switch (item)
					{
						case 0 :
							DBManager.ShareViaEmail (mContext, recommendText);
							break;
						case 1 :
							DBManager.ShareViaClipBoard (mContext, recommendText);
							break;
					}
				}
			}
		});

		AlertDialog shareDialog = recommend.create ();
		shareDialog.show ();

	}

	/**
	 * Opens a plain-text send intent with the recommendation subject. If no app handles it, the
	 * not-supported dialog is shown.
	 */
	public static void ShareViaEmail (Context mContext, String ContentText)
	{
		try
		{
			final Intent emailIntent = new Intent (android.content.Intent.ACTION_SEND);
			emailIntent.putExtra (android.content.Intent.EXTRA_SUBJECT, mContext.getString (R.string.recommendEmailSubjectStr));
			emailIntent.setType ("plain/text");
			emailIntent.putExtra (android.content.Intent.EXTRA_TEXT, ContentText);
			mContext.startActivity (emailIntent);
		}
		catch (Exception e)
		{
			DBManager.ShowEmailSMSFeatureNotSupportedDialog (mContext);
		}
	}

	/**
	 * Opens the messaging app through ACTION_VIEW with the SMS MIME type and a prefilled sms_body.
	 * On failure it builds the same message dialog inline.
	 */
	public static void ShareViaSMS (Context mContext, String ContentText)
	{
		try
		{
			Intent sendIntent = new Intent (Intent.ACTION_VIEW);
			sendIntent.putExtra ("sms_body", ContentText);
			sendIntent.setType ("vnd.android-dir/mms-sms");
			mContext.startActivity (sendIntent);
		}
		catch (Exception e)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder (mContext).setMessage (R.string.EmailSMSFeatureNotSupportedStr)
			                .setNegativeButton (R.string.okBtnStr, new DialogInterface.OnClickListener ()
			                {

				                @Override
				                public void onClick (DialogInterface dialog, int whichButton)
				                {
				                }
			                });
			alert.show ();
		}
	}

	/**
	 * Copies the text, then confirms with a short toast.
	 */
	public static void ShareViaClipBoard (Context mContext, String ContentText)
	{
		DBManager.CopyClipboardText (mContext, ContentText);
		Toast.makeText (mContext, R.string.recommendClipboardStr, Toast.LENGTH_SHORT).show ();
	}
    
    public static String FormatURL(String url)
	  {
        String url1;
      	if(!url.equals(""))
      	{
      		url1 = url.toString().replace("_URL_", "");
      		if(!(url1.regionMatches(true, 0, "http://", 0, 7) || url1.regionMatches(true, 0, "https://", 0, 8)))
      		  url1 = "http://" + url1.trim();
      	}
      	else
      		url1 = "";
      	return(url1);
	  }

	/*
	 * Static helpers used across the app's screens: they launch the in-app browser with login details,
	 * apply slide transitions to activities and fragments, and check the device for telephony, tablet
	 * status and screen size. Others keep auto-sync flags in shared preferences and show the About
	 * dialog and a password generator dialog. The generator dialog loads its toggle and length
	 * settings from the preferences file named by DBNAME. It regenerates a password through
	 * GeneratePassword on every toggle tap or slider release and scores it with PasswordMeter. On save
	 * it writes the settings back and pushes the password into a WebView, an EditItem or an
	 * EditRecordFragment. GeneratePassword spreads the length over the chosen character classes, then
	 * draws characters with the shared SecureRandom until every class quota is spent.
	 */
	
    // Used for password generation, so it must be cryptographically strong
    private static Random rand = new SecureRandom();
    
    /**
     * Function will Launch BrowserActivity, if Internet is available
     * @param mContext - Activity context
     * @param URL - URL
     * @param Username - username
     * @param Password - Password
     * @param Tid - Table id
     * @param RowID - Row id
     * @param ShoAnimation - Show Animation
     */
	public static void StartBrowserActivity(Context mContext, String URL, String Username, String Password, String Tid, String RowID, boolean ShoAnimation){
		// A true result from ShowNoConnectionDialog stops the launch before any intent is built,
		// leaving the current activity open.
		if(ShowNoConnectionDialog(mContext, R.string.InternetNotAvailableError)){
			return;
		}
		final Intent _mBrowser = new Intent(mContext, mBrowserTabs.class);
		// The URL passes through FormatURL first; credentials and table/row ids travel as plain
		// string extras, and these key names are the contract with the receiving activity.
		_mBrowser.putExtra("url", FormatURL(URL) );
		_mBrowser.putExtra("uname", Username);
		_mBrowser.putExtra("password", Password);
		_mBrowser.putExtra("table_name", Tid);
		_mBrowser.putExtra("row_id", RowID);
		// CLEAR_TOP with SINGLE_TOP reuses an existing browser instance on the back stack and
		// clears what sits above it, instead of stacking a new copy; the caller is then finished,
		// so mContext must be an Activity or the cast throws ClassCastException.
		_mBrowser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(_mBrowser);
		((Activity) mContext).finish();
	}
	
	/**
	 *  Add translation animation
	 * @param mContext
	 * @param SlideFromRight - true : for slide in right, false : for Slide from left
	 */
	public static void AddTransitionAnimation(final Context mContext, final boolean SlideFromRight) {
		// mContext must be an Activity, and the override applies to the transition just started or
		// finished, so this belongs right after startActivity or finish.
		if(SlideFromRight){
			((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else{
			((Activity) mContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}
	
	/**
	 *  Add Translation animation to fragment
	 * @param frgmentObject
	 * @param SlideFromRight - true for slide from right, false for slide from left
	 */
	 public static void AddTransitionAnimationToFragment(final FragmentTransaction frgmentObject, final boolean SlideFromRight) {
		// Enter/exit pairs mirror the activity version so fragment and activity slides match; they
		// apply to operations added to the transaction after this call.
		if( SlideFromRight ){
			frgmentObject.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}else{
			frgmentObject.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	 }
	 
	/**
	* Check if call is supported by device or not.
	* @return true if supported otherwise false
	*/
	public static boolean isCallingSupported(final Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (Constants.DEBUG)
			Log.d("AppDebug", "Phone Type =" + tm.getPhoneType());
		// Any phone type other than NONE (GSM, CDMA, SIP) counts as able to place calls.
		return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }    
	
	/**
	 * This method check if Tablet device or not
	 * @param activityContext
	 * @return - true : If its tablet device, false - Otherwise 
	 */
	public static boolean isTabletDevice(Context activityContext) {
		
		// Check using xlarge flag
		boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		if(Constants.DEBUG) Log.d("AppDebug", "xlarge = " + xlarge);
		
		// Only xlarge screens get the density check: default (160), TV (213), high (240) and
		// extra-high (320) dpi count as tablet, while any other density, e.g. low 120 or 480,
		// falls through to the Kindle Fire check.
		if (xlarge) {
			DisplayMetrics metrics = new DisplayMetrics();
			// Requires an Activity to reach the window manager; another Context type throws
			// ClassCastException here.
			Activity activity = (Activity) activityContext;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			if(Constants.DEBUG) Log.d("AppDebug", "metrics.densityDpi = " + metrics.densityDpi);
			switch(metrics.densityDpi){
				case DisplayMetrics.DENSITY_DEFAULT:
				case DisplayMetrics.DENSITY_HIGH:
				case DisplayMetrics.DENSITY_TV:
				case DisplayMetrics.DENSITY_XHIGH:
					return true;
			}
		}
		// Non-xlarge screens, and xlarge ones with an unlisted density, are tablets only if
		// IsKindleFire says so.
		return IsKindleFire(activityContext);
	}
		
	/**
	 * This method wil give the screen size in inches
	 * @param activityContext
	 * @return
	 */
	public static double GetScreenSizeinInches(Context activityContext){
		// Stays 0 if anything below throws, e.g. when activityContext is not an Activity, so
		// callers get 0 rather than an exception.
		double SmallestDimension = 0;
		try
		{
		    DisplayMetrics dm = new DisplayMetrics();
	        Activity activity = (Activity) activityContext;
	        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		    // Inches are pixels divided by dots per inch on each axis, a float division since xdpi
		    // and ydpi are floats; e.g. 1280 px / 213 ydpi ≈ 6.0 in and 800 px / 213 xdpi ≈ 3.76
		    // in, so 3.76 is returned.
		    double heightInInches= dm.heightPixels/ dm.ydpi;
		    double widthInInches= dm.widthPixels/ dm.xdpi;
		    if(widthInInches < heightInInches){
		    	SmallestDimension = widthInInches;
		    }else{
		    	SmallestDimension = heightInInches;
		    }
		}catch(Exception e){
		}
		if(Constants.DEBUG) Log.d("AppDebug", "SmallestDimension =" + SmallestDimension);
		return SmallestDimension;
	}
	
	/**
	 * Check if Auto Sync Background Process is running or not.
	 * @param mContext
	 * @return true : If Process is still running. Otherwise, false
	 */
	public static boolean CheckBackgroundProcessRunning(Context mContext){
		// Reads the auto-sync running flag from shared preferences, giving false when it was never
		// written.
		return GetBooleanFlag(mContext, "AutoSyncProcessRunningFlag", false);
	}
	
	/***************************************************************
	 *  Update Record Set Flag -  Progress Dialog Setting
	 * @param mContext
	 *****************************************************************/
	public static void UpdateRecordSetFlagWithTimer(Context mContext){
		if(Constants.DEBUG) Log.d("AppDebug", "UpdateRecordSetFlagWithTimer");
		// Three writes follow: the change flag, the current time in epoch milliseconds under
		// AutoSyncInterruptedTime, and an empty AutoSyncErrorMsg that clears any earlier message.
		setBooleanFlag(mContext, "UserChangeOnRecordSetFlag", true);
		
		SetLongSharedPrefValue(mContext, "AutoSyncInterruptedTime", Calendar.getInstance().getTimeInMillis());
		SetStringSharedPrefValue(mContext, "AutoSyncErrorMsg", "" );
	}
	
	/***************************************************************
	 * DrawGeneratePasswordDialog
	 * @param mContext
	 * @param mWebView
	 * @param ObjEditRecordFragment
	 * @param ObjEditItem
	 * @param values
	 * @param EditTextIndex
	 * @param ShowSaveBtn
	 * @param EnableSaveBtn
	 *****************************************************************/
	public static void DrawGeneratePasswordDialog(final Context mContext, final Object mWebView, final EditRecordFragment ObjEditRecordFragment, 
			final EditItem ObjEditItem,final String []  values, final Object EditTextIndex, final boolean ShowSaveBtn, final boolean EnableSaveBtn) {
	    // The layout is inflated and the dialog created before any listener is wired, so every
	    // listener below can capture ADialog and dismiss it.
	    LayoutInflater factory = LayoutInflater.from(mContext);                 
	    final View GetPGView = factory.inflate(R.layout.passgen, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		DBManager.GetDialogTitleView(mContext, builder, R.string.passgenPasswordText);
		final AlertDialog ADialog = builder.create();
		
	    final TextView charactersLabel = (TextView)GetPGView.findViewById(R.id.passgenCharacters);
	    final TextView specialLabel = (TextView)GetPGView.findViewById(R.id.passgenSpecial);
	    final TextView numberLabel = (TextView)GetPGView.findViewById(R.id.passgenNumber);
	    final TextView upperCaseLabel = (TextView)GetPGView.findViewById(R.id.passgenUpperCase);
	    final TextView lowerCaseLabel = (TextView)GetPGView.findViewById(R.id.passgenLowerCase);
	    final ToggleButton lowerCaseTBut = (ToggleButton)GetPGView.findViewById(R.id.passgenLowerCaseBut);
	    final ToggleButton upperCaseTBut = (ToggleButton)GetPGView.findViewById(R.id.passgenUpperCaseBut);
	    final ToggleButton numberTBut = (ToggleButton)GetPGView.findViewById(R.id.passgenNumberBut);
	    final ToggleButton specialTBut = (ToggleButton)GetPGView.findViewById(R.id.passgenSpecialBut);
	    final ToggleButton BlacklistBut = (ToggleButton)GetPGView.findViewById(R.id.passgenBlacklistBut);
	    final TextView charactersTextView = (TextView)GetPGView.findViewById(R.id.passgenCharactersTextView);
	    final SeekBar charactersSeekBar = (SeekBar)GetPGView.findViewById(R.id.passgenCharactersSeekBar);
	    final Button passwordBtn = (Button)GetPGView.findViewById(R.id.passgenPasswordBtn);
	    final Button saveBtn = (Button)GetPGView.findViewById(R.id.passgenSaveBtn);
	    final Button cancelBtn = (Button)GetPGView.findViewById(R.id.passgenCancelBtn);
	    final Button clipboardBut = (Button)GetPGView.findViewById(R.id.passgenClipboardBut);

	    final ProgressBar StrengthProgressBar = (ProgressBar) GetPGView.findViewById(R.id.StrengthProgressBar);
	    final TextView StrengthMeterlbl = (TextView) GetPGView.findViewById(R.id.StrengthMeterlbl);
	    

	    // Toggle state comes from the preferences; on first run lower, upper, numbers and specials
	    // start on and the blacklist toggle starts off.
	    final SharedPreferences settings = mContext.getSharedPreferences(DBNAME, 0);
	    lowerCaseTBut.setChecked(settings.getBoolean("lowerCaseFlag", true));
	    upperCaseTBut.setChecked(settings.getBoolean("upperCaseFlag", true));
	    numberTBut.setChecked(settings.getBoolean("numberFlag", true));
	    specialTBut.setChecked(settings.getBoolean("specialFlag", true));
	    BlacklistBut.setChecked(settings.getBoolean("blacklistFlag", false));
	    
	    // The seek bar is offset by 4: progress p means p+4 characters, so the stored default 10
	    // sets progress 6, and every read or save of the length adds the same 4 back.
	    charactersTextView.setText(String.valueOf(settings.getInt("Characters", 10)));
	    charactersSeekBar.setProgress(settings.getInt("Characters", 10) - 4);
	    
	    
	    // One listener serves every toggle, the password button and the slider release, so any
	    // change regenerates a fresh password from the current controls.
	    final View.OnClickListener toggleButListener = new View.OnClickListener() {
			public void onClick(View v) {
				final Random rand = new Random();
				
				// With no class selected there is nothing to draw from, so GeneratePassword is not
				// called; the button shows the no-password text and the meter drops to 0.
				if(!lowerCaseTBut.isChecked() && !upperCaseTBut.isChecked() && !numberTBut.isChecked() && !specialTBut.isChecked()){
					passwordBtn.setText(R.string.passgenNoPasswordText);
					StrengthProgressBar.setProgress(0);
					StrengthMeterlbl.setText(mContext.getString(R.string.VeryWeak) + " (0%)");
				}else{
					int length = charactersSeekBar.getProgress()+4;
					String _password = GeneratePassword(length, lowerCaseTBut.isChecked(), upperCaseTBut.isChecked(), numberTBut.isChecked(), specialTBut.isChecked(), BlacklistBut.isChecked());
					passwordBtn.setText(_password);
					// Its results are read back from PasswordMeter's static fields
					// (complexityBgColor, nScore, complexity) in the lines below, so this call
					// must come first.
					PasswordMeter.checkPasswordMeter(mContext, _password);
					// Set the ProgressBar as per Password Strength
					// Here is the code for setting color of progress bar -
					RoundRectShape pgRoundRectShape = new RoundRectShape(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null);
					ShapeDrawable pgDrawable = new ShapeDrawable(pgRoundRectShape);
					pgDrawable.getPaint().setColor(Color.parseColor(PasswordMeter.complexityBgColor));
					ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
					// The old drawable's bounds are copied onto the new one, since a newly created
					// drawable has empty bounds and would not draw until the next layout pass.
					Rect bounds = StrengthProgressBar.getProgressDrawable().getBounds();
					StrengthProgressBar.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.drawable.progress_horizontal));
					StrengthProgressBar.setProgressDrawable(progress);
					StrengthProgressBar.getProgressDrawable().setBounds(bounds);
					// Setting 0 first makes the next call a real change even when the score equals
					// the previous one, so the new drawable receives its level.
					StrengthProgressBar.setProgress(0);
					StrengthProgressBar.setProgress(PasswordMeter.nScore);
					// Set Text for Description and Score
					StrengthMeterlbl.setText(PasswordMeter.complexity + " (" + String.valueOf(PasswordMeter.nScore) + "%)");
					
				}
			}
		};
		
	    lowerCaseTBut.setOnClickListener(toggleButListener);
	    upperCaseTBut.setOnClickListener(toggleButListener);
	    numberTBut.setOnClickListener(toggleButListener);
	    specialTBut.setOnClickListener(toggleButListener);
	    BlacklistBut.setOnClickListener(toggleButListener);
	    passwordBtn.setOnClickListener(toggleButListener);
		    
		// SEEK BAR LISTENER 
	    charactersSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			// Only the length label follows the drag; regeneration waits for onStopTrackingTouch
			// so no password is made for each intermediate length.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) { 
				charactersTextView.setText(String.valueOf(progress+4));
				seekBar.setSecondaryProgress(progress);
			}         
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				 // Passing null works because the shared listener never reads its view argument.
				 toggleButListener.onClick(null);		//Trigger to change the password based on the new char value
			}
	    });

		
		final View.OnClickListener saveButListener = new View.OnClickListener() {
			public void onClick(View v) {
				// While the button still shows the title text no password exists yet, so saving is
				// refused with a toast.
				if (passwordBtn.getText().toString().equals(mContext.getString(R.string.passgenPasswordText))) {
					Toast.makeText(mContext, R.string.mustPressGenerateStr, Toast.LENGTH_LONG).show();
				} else {
					// Save preferences
					final SharedPreferences settings = mContext.getSharedPreferences(DBNAME, 0);
					SharedPreferences.Editor editPrefs = settings.edit();
					editPrefs.putBoolean("lowerCaseFlag", lowerCaseTBut.isChecked());
					editPrefs.putBoolean("upperCaseFlag", upperCaseTBut.isChecked());
					editPrefs.putBoolean("numberFlag", numberTBut.isChecked());
					editPrefs.putBoolean("specialFlag", specialTBut.isChecked());
					editPrefs.putBoolean("blacklistFlag", BlacklistBut.isChecked());
					// Save stores the length with the +4 offset restored and, unlike Cancel, also
					// stores the blacklist flag.
					editPrefs.putInt("Characters", charactersSeekBar.getProgress()+4);
					//Save Editor
					editPrefs.commit();
					
					/************ Trigger Event for WebBrowser *************/
					if(mWebView != null)((WebView) mWebView).loadUrl("javascript: {if (document.activeElement){document.activeElement.value = '" + EscapSingleQuote(passwordBtn.getText().toString()) + "';}}");
					
					/************ Trigger Event for EditItem Activity *************/
					if(ObjEditItem != null){
						if(Constants.DEBUG) Log.d("AppDebug", "Generated password applied");
						// EditTextIndex must hold an Integer index into values; the generated text
						// replaces that slot before populateViews is called on the target.
						values[(Integer) EditTextIndex] = passwordBtn.getText().toString();
						ObjEditItem.populateViews();
					}
					
					/************ Trigger Event for EditRecordFragment *************/
					if(ObjEditRecordFragment != null){
						if(Constants.DEBUG) Log.d("AppDebug", "Generated password applied");
						values[(Integer) EditTextIndex] = passwordBtn.getText().toString();
						ObjEditRecordFragment.populateViews();
					}
					ADialog.dismiss();
				}
			}
		};
		saveBtn.setOnClickListener(saveButListener);
		// GONE removes the button from the layout entirely, while disabling keeps it visible but
		// inert; both flags act independently.
		if(!ShowSaveBtn){
			saveBtn.setVisibility(View.GONE);
		}
		if(!EnableSaveBtn){
			saveBtn.setEnabled(false);
		}

		//Copy to Clipboard
		final View.OnClickListener clipboardButListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Copies whatever the button shows, which after an all-off toggle state is the
				// no-password text.
				CopyClipboardText(mContext, passwordBtn.getText().toString());
				Toast t = Toast.makeText(mContext, R.string.passgenClipboardText, Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				ADialog.dismiss();
			}
		};
		clipboardBut.setOnClickListener(clipboardButListener);

	    //Cancel Btn
		final View.OnClickListener cancelButListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Save Preferences
				final SharedPreferences settings = mContext.getSharedPreferences(DBNAME, 0);
				SharedPreferences.Editor editPrefs = settings.edit();
				editPrefs.putBoolean("lowerCaseFlag", lowerCaseTBut.isChecked());
				editPrefs.putBoolean("upperCaseFlag", upperCaseTBut.isChecked());
				editPrefs.putBoolean("numberFlag", numberTBut.isChecked());
				editPrefs.putBoolean("specialFlag", specialTBut.isChecked());
				editPrefs.putInt("Characters", charactersSeekBar.getProgress()+4);
				//Save Editor
				editPrefs.commit();
				ADialog.dismiss();
			}
		};
		cancelBtn.setOnClickListener(cancelButListener);
		
		// Zero spacing lets the custom view fill the dialog's content area.
		ADialog.setView(GetPGView, 0, 0, 0, 0);
		ADialog.show();
		
		// Fires the shared listener once after showing, so the dialog opens with a generated
		// password and a filled meter.
		passwordBtn.performClick();
		
	}

	/***************************************************************
	 * About mSecure Dialog
	 * @param mContext
	 *****************************************************************/
	public static void AboutmSecureDialog(final Context mContext) {
		final View AboutView = LayoutInflater.from(mContext).inflate(R.layout.about, null);
		final TextView versionName = (TextView) AboutView.findViewById(R.id.versionName);
		final TextView InternalSDId = (TextView) AboutView.findViewById(R.id.InternalSDId);
		final TextView ExternalSDId = (TextView) AboutView.findViewById(R.id.ExternalSDId);
		final TextView LocationOfYourId = (TextView) AboutView.findViewById(R.id.LocationOfYourId);
		
		// The label joins the localized version prefix with Constants.AppVersion.
		final String _VersionName = mContext.getString(R.string.about_version_str) + " " + Constants.AppVersion ;
		versionName.setText(_VersionName);
		
		/********************** Check SD Card Files, Paths and Log files *****************************/
		if(Constants.ALLOW_SD_CODE){
			if(!"/sdcard/mSecure/".equals("")) InternalSDId.setText("/sdcard/mSecure/");
			if(!Constants.MSECURE_External_SD_DIR.equals("") && Util.verifyMSecureDirOnExternalSDCard()) ExternalSDId.setText(Constants.MSECURE_External_SD_DIR);
		}else{
			LocationOfYourId.setVisibility(View.GONE);
			InternalSDId.setVisibility(View.GONE);
			ExternalSDId.setVisibility(View.GONE);
		}
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The empty handler is enough, since AlertDialog buttons dismiss the dialog by default.
		builder.setNegativeButton(R.string.about_close_btn_str, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {
			}
		});
		final AlertDialog alert = builder.create();
		
		alert.setView(AboutView, 0, 0, 0, 0);
		alert.show();

	    // Called after show() so the sizing applies to the shown window; FILL_PARENT stretches it
	    // to the screen in both directions.
	    alert.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}


	/**
	 * Generate password
	 * @param length - password length
	 * @param lowerCaseChecked
	 * @param upperCaseChecked
	 * @param numberChecked
	 * @param specialChecked
	 * @param BlacklistButChecked - blacklist checked flag
	 * @return
	 */
	public static String GeneratePassword(int length, boolean lowerCaseChecked, boolean upperCaseChecked, boolean numberChecked, boolean specialChecked, boolean BlacklistButChecked) {
		StringBuffer password = new StringBuffer();
		// counts holds how many characters each class still owes: 0 lower, 1 upper, 2 digits, 3
		// specials.
		int[] counts = new int[4];

		// First determine how many of each type of letter we will use
		// This method ensures all types of letters will be selected
		int cntTotal = 0;
		// Deals one slot to each enabled class in turn until length is reached; e.g. length 10
		// with all four on fills 4, then 8, then lower and upper take slots 9 and 10, giving
		// counts {3,3,2,2}. Every enabled class gets a slot only when length is at least the
		// number of enabled classes, and with no class enabled cntTotal never grows, so callers
		// must enable at least one, as the dialog's all-off branch does.
		while (cntTotal < length) {
			if (lowerCaseChecked) {
				if (cntTotal < length)
					counts[0]++;
				cntTotal++;
			}
			if (upperCaseChecked) {
				if (cntTotal < length)
					counts[1]++;
				cntTotal++;
			}
			if (numberChecked) {
				if (cntTotal < length)
					counts[2]++;
				cntTotal++;
			}
			if (specialChecked) {
				if (cntTotal < length)
					counts[3]++;
				cntTotal++;
			}
		}

		// Since the length isn't necessarily divisible by all the options passed in, then we make letters
		// and use the count array as a "taken" method. So if count[0] is 0 then all of the lower case letters
		// have been used up and we can't use that option again
		for (int i = 0; i < length; i++) {
			// Picks a class at random and retries until it hits one with slots left, so the class
			// order is random while the final mix matches counts exactly.
			while (true) {
				int use = random(rand, 4);
				if (use == 4)
					continue;
				if (counts[use] == 0)
					continue;
				char nextChar = (char) -1;
				switch (use) {
				case 0:
					nextChar = randomBetween(rand, 'a', 'z', BlacklistButChecked);
					break;
				case 1:
					nextChar = randomBetween(rand, 'A', 'Z', BlacklistButChecked);
					break;
				case 2:
					nextChar = randomBetween(rand, '0', '9', BlacklistButChecked);
					break;
				case 3:
					nextChar = randomSpecial(rand);
					break;
				}
				password.append(nextChar);
				// Decrementing after each append keeps the counts summing to the characters still
				// owed, so every pass of the outer loop finds a class with slots left.
				counts[use]--;
				break;
			}
		}
		return password.toString();
	}

	/**
	 * nextInt(n) yields a uniform value from 0 to n-1; n must be positive.
	 */
	private static int random(Random rand, int n) {
		return rand.nextInt(n);
	}

	/**
	 *  randomBetween
	 * @param rand
	 * @param startChar - start Character
	 * @param endChar - End Character
	 * @param AllowblackList
	 * @return - return generated character
	 */
	private static char randomBetween(Random rand, char startChar, char endChar, boolean AllowblackList) {
		// n is the inclusive span, e.g. 'a'..'z' gives 26 and '0'..'9' gives 10, so the draw
		// covers startChar through endChar.
		int n = ((int) endChar - (int) startChar + 1);
		char nextChar = (char) ((char) random(rand, n) + startChar);
		String nextCharStr = Character.toString(nextChar);
		
		// The caller passes the blacklist toggle, so look-alikes are excluded only while that
		// toggle is unchecked; a rejected draw recurses on the same range, and for digits two of
		// ten values ('0', '1') are rejected, so about one draw in five repeats.
		if(!AllowblackList){
			// Characters that are skipped and drawn again: I, l, 1, O, 0
			String[] BlackListCharacters = { "I", "l", "1", "O", "0" };
			for (int i = 0; i < BlackListCharacters.length; i++) {
				if (BlackListCharacters[i].equals(nextCharStr)) {
					nextChar = randomBetween(rand, startChar, endChar, AllowblackList);
					break;
				}
			}
		}

		return nextChar;
	}

	/**
	 * randomSpecial
	 * @param rand
	 * @return
	 */
	private static char randomSpecial(Random rand) {
		// Special characters to pick from
		char[] specArray = { '-', '/', ':', ';', '(', ')', '$', '&', '@', '?', '!', '[', ']', '%', '#', '*', '+', '=', '<', '>' };
		// Uniform pick among the 20 listed symbols.
		return specArray[random(rand, specArray.length)];
	}

	/**
	 * GetSearchEngineURL
	 * @param context
	 * @return
	 */
	public static String GetSearchEngineURL(final Context context) {
		// The stored engine key defaults to mseven; google, bing and yahoo map to their search
		// sites, mseven maps to the vendor search page, and any other stored value yields an empty
		// string.
		final String DefaultSearchStr = GetStringSharedPrefValue(context, "DefaultSearchEngine", "mseven");
		return DefaultSearchStr.equals("google") ? "http://www.google.com" : DefaultSearchStr.equals("bing") ? "http://www.bing.com/"
				: DefaultSearchStr.equals("yahoo") ? "http://search.yahoo.com/" : DefaultSearchStr.equals("mseven") ? "http://search.vendor.example/android/" : "";
	}
	
	/***************************************************************
	 * Check Type is Web Login of Not
	 * @param context
	 * @param TableID - TAble ID
	 ****************************************************************/
	public static boolean CheckTypeIsWebLogin(Context context, String TableID) {
		// GetFieldTypeInfo supplies the table's field type codes; only whether a code is present
		// matters, not its order or how often it appears.
		Integer[] type = GetFieldTypeInfo(context, TableID);
		// It is a Web Login only if URL (2), username (7) and password (8) fields all exist
		boolean UrlExist=false, UserNameExist=false, PasswordExist=false;

		for (int i = 0; i < type.length; i++) {
			if (type[i].intValue() == 2) {
				UrlExist = true;
			}
			if (type[i].intValue() == 7) {
				UserNameExist = true;
			}
			if (type[i].intValue() == 8) {
				PasswordExist = true;
			}
		}
		// All three codes must appear; e.g. codes {2,7} have no password field and give false.
		if(UrlExist && UserNameExist && PasswordExist) return true;
		else return false;
	}

	/*
	 * Static helpers over one private SQLite file that stores each record type as two tables: a data
	 * table t<ID>, whose first six columns are fixed (id, description, image, favourite flag,
	 * modification date, group) and are followed by the type's fields, and a property table pt<ID>,
	 * whose rows 1 to 5 hold each field's type code, showable flag, sensitive flag, display order and
	 * sync id. The web-login lookups find field columns by type code in row 1 of pt<ID> and decrypt
	 * cells through decryptData with the shared AuthBlowFish key. Every method opens and closes its
	 * own database handle.
	 */

	

	/**
	 * Parses the standard type list and picks the entry whose ID equals DefaultTypeID. Only when
	 * primarytable has no row with that tId does it rebuild the type through addNewType. A parse
	 * failure returns the localized error string before the database is opened; otherwise the
	 * empty string is returned, including when no entry matches.
	 */
	public static String AddDefaultTypeTable(Context context, String dbname, int DefaultTypeID){
		ParsePList plist;
		
		try {
			plist = new ParsePList();
			String parseStr = GetStandardType(context);
			plist.PlistXMLParse(parseStr, false);
		} catch (IOException e) {
			return context.getString(R.string.syncPListParseErrorStr);
		} catch (XmlPullParserException e) {
			return context.getString(R.string.syncPListParseErrorStr);
		} 
		
		TypeBean typeBean = null;
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		String String2Display = "";
		for (int io = 0; io < plist.typeArrayList.size(); io++) {
			typeBean = plist.typeArrayList.get(io);
			// Only the first entry with the requested ID is handled, because the loop breaks after
			// it; a duplicate ID later in the list is never seen.
			if (!(typeBean.ID ==DefaultTypeID))
				continue;
			
			// The ID is written into the where clause as a quoted literal. A matching row means
			// the type is already registered, and its tables are then left as they are.
			Cursor mainCursor = db.query("primarytable", null, "tId='" + typeBean.ID + "'", null, null, null, null);
			if (mainCursor == null || mainCursor.getCount() <= 0) {
				// The fresh stamp is set on the bean before the bean is passed to addNewType.
				typeBean.modDate = DBManager.createTimeStamp();

				// Both tables are dropped so that addNewType starts with no t<ID> or pt<ID> table;
				// any rows they held are lost.
				db.execSQL("drop table IF EXISTS t" + typeBean.ID);
				db.execSQL("drop table IF EXISTS pt" + typeBean.ID);
				addNewType(context, db, dbname, typeBean, typeBean.ID);
			}
			mainCursor.close();
			break;
		}
		DBManager.CloseDBObject(db);
		return String2Display;
	}
	
	/**
	 * Returns {user agent, login assist} for one record. Each column name is decoded and
	 * lower-cased, then tested against the two keywords; the matching cell of the row whose __id__
	 * equals row_id is decrypted. A blank table name or id returns two empty strings without
	 * opening the database. A missing row also leaves both slots empty, and if several columns
	 * match one keyword, the last one wins.
	 */
	public static String[] GetWebLoginSettings(Context context,String tableName, String row_id)
	{
		String[] RtnValue={"",""};
		if(!tableName.equals("") && !row_id.equals(""))
		{
			SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
			// The row id is bound as a selection argument; the table name goes straight into the
			// query.
			Cursor c = db.query(tableName, null, "__id__=?", new String[]{row_id}, null, null, null);
			int columncount = c.getColumnCount();
			for(int loop = 0 ; loop<columncount ; loop++)
			{
				String columnname = DecodeColumnName.GetValue(c.getColumnName(loop)).toLowerCase();
				if(CheckKeywordValidforLoginAssistAndUserAgent(columnname,"user agent"))
				{
					if(Constants.DEBUG) Log.d("DBManagerLog","columnname : "+columnname);
					if(c.getCount() > 0){
						// The cursor is moved to its first row again for each match, so the read
						// does not depend on where the cursor was left.
						c.moveToFirst();
						RtnValue[0] =  decryptData(context, AuthBlowFish, c.getString(loop));
					}
				}
				if(CheckKeywordValidforLoginAssistAndUserAgent(columnname,"login assist"))
				{
					if(Constants.DEBUG) Log.d("DBManagerLog","columnname : "+columnname);
					if(c.getCount() > 0){
						c.moveToFirst();
						RtnValue[1] =  decryptData(context, AuthBlowFish, c.getString(loop));
					}
				}
			}
			c.close();
			db.close();
			return RtnValue;
		}
		else
		{
			return RtnValue;
		}
	}
	
	/**
	 * Always returns "t17", the data table of type ID 17, after making sure it exists. If it is
	 * absent, the type is created from the standard list; otherwise its URL, username and password
	 * fields are checked and added when missing.
	 */
	public static String GetWebLoginTypeTableName(Context mContext)
	{
		String DefaultTableName = "t17";
		String dbname = "MSDB.db";
		SQLiteDatabase __db = mContext.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
		if(!doesTableExist(mContext, __db, dbname, DefaultTableName)){
			AddDefaultTypeTable(mContext, dbname, 17);
		}else{
			CheckAndRepairWebLoginTable(mContext, __db);
		}
		__db.close();
		return DefaultTableName;
	}
	
	/**
	 * Records whether type codes 2, 7 and 8 appear in the first row of pt17. Each missing code
	 * leads to a CheckAndAddNewColumn call that pairs it with the URL, username or password string
	 * resource and with the showable, sensitive and sync-id values to store. An empty property
	 * table counts as all three missing.
	 */
	private static void CheckAndRepairWebLoginTable(Context mContext, SQLiteDatabase __db)
	{
		String tableName = "t17";
		
		boolean UrlExist = false;
		boolean UserNameExist = false;
		boolean PasswordExist = false;
		
		Cursor subTableCursor = __db.query("p" + tableName, null, null, null, null, null, null);
		if(subTableCursor != null && subTableCursor.getCount() > 0){
			subTableCursor.moveToFirst();
			String[] columns = subTableCursor.getColumnNames();
			for(int i=0; i < columns.length; i++){
				// Every column of the first row is tested, so a code in any column counts as
				// present.
				if(subTableCursor.getInt(i) == 2)
					UrlExist = true;
				if(subTableCursor.getInt(i) == 7)
					UserNameExist = true;
				if(subTableCursor.getInt(i) == 8)
					PasswordExist = true;
			}
		}
		subTableCursor.close();
		
		if(!UrlExist)
			CheckAndAddNewColumn(mContext, tableName, R.string.URLStr, 2, "1", "0", "1");
		
		if(!UserNameExist)
			CheckAndAddNewColumn(mContext, tableName, R.string.UsernameStr, 7, "1", "0", "2");
		
		if(!PasswordExist)
			CheckAndAddNewColumn(mContext, tableName, R.string.PasswordStr, 8, "0", "1", "3");
	}
	
	/**
	 * Re-tags an existing field or adds a new one to the data table and its property table. First
	 * it looks, from column 5 onward, for a column whose lower-cased name equals the lower-cased
	 * resource text; on a hit, only the row-1 type code is updated. Otherwise both tables are set
	 * aside, recreated with the new field placed just before notes, refilled, and given five
	 * property values for the new field.
	 */
	private static void CheckAndAddNewColumn(Context mContext, String tableName, int ColumnResID, int TypeVal, String ShowableVal, String SensitiveVal, String SyncIDVal){
		SQLiteDatabase db1 = mContext.openOrCreateDatabase("MSDB.db", Context.MODE_PRIVATE, null);
		boolean AddField = true;
		Cursor Cursor1 = db1.query(tableName, null, null, null,null, null, null);
		
		if (Cursor1 != null && Cursor1.getColumnCount() > 0) 
		{
			// The name test uses the stored column name as it is, while the update addresses the
			// column by EncodeColumnName's form of the resource text.
			for (int i = 5; i < Cursor1.getColumnCount(); i++) 
			{
				String ColumnNameStr = Cursor1.getColumnName(i).toString().toLowerCase();
				String RequiredStr = mContext.getString(ColumnResID).toLowerCase();
				if(ColumnNameStr.equals(RequiredStr)){
					String query1 = "update p" + tableName + " set '"
							+ EncodeColumnName.SetValue(
									mContext.getString(ColumnResID))
									+ "'='" + TypeVal + "' where rowid=1";
					db1.execSQL(query1);
					AddField = false;
					break;
				}
			}
		}
		
		if(AddField) {
			String NewColumnsPTableStr = "";
			int OrderCount = 0;
			String NotesColumnName = EncodeColumnName.SetValue("_Notes_");
			String ColumnsPTableStr = "";
			
			// SQLite refuses to rename a table onto an existing name, so stale tmp tables are
			// dropped first; the renamed live tables then serve as the copy sources.
			db1.execSQL("drop table IF EXISTS tmp_table_name");
			db1.execSQL("drop table IF EXISTS tmp_pt");
			db1.execSQL("ALTER TABLE " + tableName + " RENAME TO tmp_table_name");
			db1.execSQL("ALTER TABLE p" + tableName + " RENAME TO tmp_pt");

			// The six fixed columns are declared here, and the statement is left open for the
			// field columns appended below.
			String CreatePTableQueryStr = String.format("CREATE TABLE IF NOT EXISTS %s (__id__ INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, description TEXT NOT NULL, __tImage__ TEXT NOT NULL, __favFlag__ TEXT NOT NULL DEFAULT 'FALSE',  __modDate__ INTEGER, __groupid__ INTEGER NOT NULL DEFAULT 1, " , tableName);
			
			// The property table has no fixed columns, only one column per field.
			String CreatePtTableQueryStr = String.format("CREATE TABLE IF NOT EXISTS %s (" , "p" + tableName);
			
			// Rebuild the column lists from the existing data columns, leaving the notes column for the end
			for (int i = 6; i < Cursor1.getColumnCount(); i++) {
				// OrderCount counts every column from index 6 on, notes included. Example: with
				// the six fixed columns, two fields and notes, it ends at 3, so the new field gets
				// order 3 and notes gets 4.
				OrderCount++;
				if (!Cursor1.getColumnName(i).equals(NotesColumnName)) {
					// Existing names are copied as stored into both CREATE statements and both
					// copy lists, keeping their relative order.
					CreatePTableQueryStr += (" '" + Cursor1.getColumnName(i) + "' TEXT,");
					CreatePtTableQueryStr += (" '" + Cursor1.getColumnName(i) + "' TEXT,");
					NewColumnsPTableStr += (" '" + Cursor1.getColumnName(i) + "',");
					ColumnsPTableStr += ("b.'" + Cursor1.getColumnName(i) +"',");
				}
			}
			// The new field and then notes close both column lists, so notes remains the last
			// column of each table.
			CreatePTableQueryStr += (" '" + mContext.getString(ColumnResID) + "' TEXT" + ", '"+ NotesColumnName + "' TEXT" + ");");
			CreatePtTableQueryStr += (" '" + mContext.getString(ColumnResID) + "' TEXT" + ", '"+ NotesColumnName + "' TEXT" + ");");
			// The new field is absent from the copy lists, so it starts empty in every copied row.
			NewColumnsPTableStr += (" '" + EncodeColumnName.SetValue("_Notes_") + "'");
			ColumnsPTableStr += ("b.'" + EncodeColumnName.SetValue("_Notes_") + "'");

			// Copies each old record by column name and keeps its __id__, so record ids survive
			// the rebuild.
			String InsertQueryStr = "INSERT INTO " + tableName + " ('__id__', 'description', '__tImage__', '__favFlag__', '__modDate__', '__groupid__', "
					+ NewColumnsPTableStr
					+ ") SELECT  b.'__id__', b.'description', b.'__tImage__', b.'__favFlag__', b.'__modDate__', b.'__groupid__', " + ColumnsPTableStr
					+ " FROM tmp_table_name b";

			// The property rows are copied without their rowid and receive fresh ones; the updates
			// below address them as rowid 1 to 5.
			String InsertPTQueryStr = "INSERT INTO p" + tableName + " ("
					+ NewColumnsPTableStr + ") SELECT " + ColumnsPTableStr
					+ " FROM tmp_pt b";
			// Both new tables must exist before the INSERT ... SELECT statements run, and the tmp
			// tables must remain until both copies have finished.
			db1.execSQL(CreatePTableQueryStr);
			db1.execSQL(CreatePtTableQueryStr);
			db1.execSQL(InsertQueryStr);
			db1.execSQL(InsertPTQueryStr);
			
			//Add into p+tableName Field Type
			String query1 = "update p" + tableName + " set '"
					+ EncodeColumnName.SetValue(
							mContext.getString(ColumnResID))
					+ "'='" + TypeVal + "' where rowid=1";
			db1.execSQL(query1);
			
			//Add into p+tableName Field Showable
			query1 = "update p" + tableName + " set '"
					+ EncodeColumnName.SetValue(
							mContext.getString(ColumnResID))
					+ "'='" + ShowableVal + "' where rowid=2";
			db1.execSQL(query1);
			
			//Add into p+tableName Field Sensitive
			query1 = "update p" + tableName + " set '"
					+ EncodeColumnName.SetValue(
							mContext.getString(ColumnResID))
					+ "'='" + SensitiveVal + "' where rowid=3";
			db1.execSQL(query1);
			
			//Add into p+tableName Field ORDER
			query1 = "update p" + tableName + " set '"
					+ EncodeColumnName.SetValue(
							mContext.getString(ColumnResID))
					+ "'='" + OrderCount + "' where rowid=4";
			// The order from the loop puts the new field after every existing field.
			db1.execSQL(query1);
			
			//Add into p+tableName Field SYNC-ID
			query1 = "update p" + tableName + " set '"
					+ EncodeColumnName.SetValue(
							mContext.getString(ColumnResID))
					+ "'='" + SyncIDVal + "' where rowid=5";
			db1.execSQL(query1);
			
			//Add into p+tableName Field NOTES ORDER No.
			query1 = "update p" + tableName + " set '"
					+ NotesColumnName
					+ "'='" + (OrderCount+1) + "' where rowid=4";
			// Notes is moved one place later so that it stays after the new field in display
			// order.
			db1.execSQL(query1);
			// The originals are discarded only after every statement above has run; if one throws,
			// they remain and are dropped at the start of the next rebuild.
			db1.execSQL("drop table IF EXISTS tmp_table_name");
			db1.execSQL("drop table IF EXISTS tmp_pt");
		}
		// Cursor1 stays open through the rebuild because the loops read its column names; it is
		// closed only here.
		Cursor1.close();
		db1.close();
	}
	
	/**
	 * Adds FLAG_SECURE, which keeps the window out of screenshots and the recent-apps thumbnail,
	 * only on API 11 or later and only when GetRecentAppsSettingFlag is true. The flag is never
	 * cleared here.
	 */
	public static void DisableScreenCaptureAbility(Activity mActivity){
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			if(GetRecentAppsSettingFlag(mActivity)){
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		}
	}
	
	public static boolean IsInfinity(){
		return false;
	}
	
	/**
	 * Built-in icon file names in a fixed order; a new array is built on each call, so a caller's
	 * changes do not reach later calls.
	 */
	public static String[] loadIcon(){
		final String[] images = new String[]{
				"birthdays.png",
				"birthdays2.png",
				"briefcase.png",
				"car.png",
				"car2.png",
				"motorcycle.png",
				"motorcycle2.png",
				"truck.png",
				"suvblue.png",
				"cards.png",
				"chat.png",
				"coffee.png",
				"combinations.png",
				"creditcards.png",
				"desktop.png",
				"desktop2.png",
				"dice.png",
				"playingcard.png",
				"dining.png",
				"burger.png",
				"cards2.png",
				"dog.png",
				"dog2.png",
				"dog3.png",
				"cat.png",
				"cat2.png",
				"horse.png",
				"emailaccounts.png",
				"favorite.png",
				"flower.png",
				"frequentflyer.png",
				"plane.png",
				"golf.png",
				"helmet.png",
				"helmet2.png",
				"run.png",
				"basketball.png",
				"soccerball.png",
				"sports.png",
				"hat.png",
				"graduation.png",
				"home.png",
				"house.png",
				"insurance.png",
				"ipod.png",
				"iphone.png",
				"lock.png",
				"mail.png",
				"note.png",
				"orders.png",
				"paper.png",
				"pass2.png",
				"money.png",
				"euro.png",
				"ukpound.png",
				"yen.png",
				"lira.png",
				"peso.png",
				"piggy.png",
				"piggy2.png",
				"phone.png",
				"prescriptions.png",
				"prescriptions2.png",
				"red_cross.png",
				"redcross2.png",
				"rss.png",
				"ruler.png",
				"shirts.png",
				"star.png",
				"stock.png",
				"wallet2.png",
				"telephone.png",
				"unassigned.png",
				"weather.png",
				"web.png",
				"weblogins.png",
				"web2.png",
				"addressbook.png",
				"addressbook2.png",
				"computer.png",
				"computer2.png",
				"bug.png",
				"visa.png",
				"mastercard.png",
				"amex.png",
				"discover.png",
				"paypal.png",
				"book.png",
				"card.png",
				"cart.png",
				"cart2.png",
				"cash.png",
				"certificate2.png",
				"chart.png",
				"combinations2.png",
				"contact.png",
				"envelope.png",
				"filecabinet.png",
				"filecabinet2.png",
				"flag.png",
				"heart.png",
				"help.png",
				"ical.png",
				"info.png",
				"key.png",
				"keys.png",
				"messenger.png",
				"mobile.png",
				"wallet.png",
				"moneybag.png",
				"music.png",
				"musicnote.png",
				"music2.png",
				"openbook.png",
				"opencabinet.png",
				"opencabinet2.png",
				"pencil.png",
				"phone2.png",
				"pie.png",
				"pin.png",
				"star2.png",
				"stocks.png",
				"tire.png",
				"tools.png",
				"tools3.png",
				"cone.png",
				"drill.png",
				"universal.png",
				"user.png",
				"users.png",
				"user2.png",
				"users2.png",
				"users3.png",
				"user3.png",
				"users4.png",
				"vcard.png",
				"wand.png",
				"web_violet.png",
				"web3.png",
				"worker.png",
				"camera.png",
				"ring.png",
				"flower2.png",
				"keyboard.png",
				"movies.png",
				"applelogo.png",
				"facebook.png",
				"yahoo.png",
				"google.png",
				"flickr.png",
				"youtube.png",
				"twitter.png",
				"ebay.png",
				"delicious.png",
				"linkedin.png",
				"pandora.png",
				"wordpress.png",
				"foursquare.png",
				"googleplus.png",
				"amazon.png",
				"chrome.png",
				"firefox.png",
				"dropbox.png",
				"myspace.png",
				"aim.png",
				"cloud.png",
				"netflix.png",
				"adobe.png",
				"skype.png",
				"diigo.png",
				"guitar.png",
				"guitar2.png",
				"certificate.png",
				"luggage.png",
				"settings.png",
				"redwine.png",
				"whitewine.png",
				"bike.png",
				"ipodblack.png",
				"wifi.png",
				"news.png",
				"yacht.png",
				"satellite.png",
				"satellitedish.png",
				"idea.png",
				"woman.png",
				"lock2.png",
				"moneybag2.png",
				"bag.png",
				"iphone2.png",
				"man.png",
				"glasses.png",
				"laptop.png",
				"apple.png",
				"card2.png",
				"piano.png",
				"piano2.png",
				"painting.png",
				"bear.png",
				"hourglass.png",
				"beaker.png",
				"brush.png",
				"compass.png",
				"building.png",
				"tablet.png",
				"chip.png",
				"nfl.png",
				"socialsecurity.png",
				"scale.png",
				"radiation.png",
				"gun.png",
				"office.png",
				"cylinder.png",
				"clock.png",
				"controller.png",
				"briefcase2.png",
				"calculator.png",
				"cds.png",
				"microscope.png",
				"software.png",
				"printer.png",
				"computers.png",
				"stamp.png",
				"video.png",
				"mask.png",
				"id.png",
				"tools2.png",
				"scale2.png",
				"atom.png",
				"harleydavidson.png",
				"office2.png",
				"atm.png",
				"medals.png",
				"accounting.png",
				"trophy.png",
				"abacus.png",
				"blocks.png",
				"mailbox.png",
				"bank.png",
				"plug.png",
				"battery.png",
				"tapedrive.png",
				"starbucks.png",
				"ups.png",
				"vw.png",
				"fiat.png",
				"audi.png",
				"bmw.png",
				"buick.png",
				"cadillac.png",
				"chrysler.png",
				"chevy.png",
				"dodge.png",
				"ford.png",
				"gm.png",
				"honda.png",
				"infiniti.png",
				"jaguar.png",
				"jeep.png",
				"lexus.png",
				"mazda.png",
				"mercedes.png",
				"mitsubishi.png",
				"nissan.png",
				"porsche.png",
				"saab.png",
				"scion.png",
				"suzuki.png",
				"toyota.png",
				"volvo.png",
				"drupal.png",
				"evernote.png",
				"github.png",
				"msecure.png",
				"msecure_key.png",
				"safari.png",
				"blue_button.png",
				"green_button.png",
				"red_button.png",
				"purple_button.png",
				"blank.png",
		};
		return images;
	}
	
	/**
	 * With Photos set, lists the photo directory's names that start with ms_ and contain .encjpg
	 * anywhere, not only at the end; otherwise it returns GetIcons' result.
	 */
	public static ArrayList<String> loadCustomIcon(Context mContext, boolean Photos){
		ArrayList<String> images = new ArrayList<String>();
		if(Photos)
		{
			String StartWithStr = "ms_";
			File dir = getPhotosPath(mContext);
			String[] children = dir.list();
			for(int i=0; i<children.length; i++){
				if(children[i].startsWith(StartWithStr)){
					if(children[i].lastIndexOf(".encjpg")> -1 && !children[i].equals("temp_photo.jpg"))
						images.add(children[i]);
				}
			}
		}
		else
		{
			images = GetIcons(mContext, null, false);
		}
		return images;
	}

	/**
	 * Collects web-login records whose base URL matches LoginPageURL's. Each type table that
	 * CheckTypeIsWebLogin accepts, except t9, has its URL, username and password columns found by
	 * type codes 2, 7 and 8 in its property table. Every record's URL is then decrypted and passed
	 * through GetBaseURL for comparison, and each match becomes a decrypted WebLoginBean.
	 */
	public static ArrayList<WebLoginBean> GetWebLoginCount(Context mContext,String LoginPageURL, String LoginPageUsername)
	{
		String q_BaseURL = GetBaseURL(LoginPageURL);
		
		ArrayList<WebLoginBean> WRecList = new ArrayList<WebLoginBean>(); 
		ArrayList<MainTableBean> objTableInfo = DBManager.getAllTableInfo(mContext);
		SQLiteDatabase db = mContext.openOrCreateDatabase("MSDB.db", Context.MODE_PRIVATE, null);
		for (int i = 0; i < objTableInfo.size(); i++) {
			Cursor c = null;
			Cursor tCursor = null;
			String URLval = "";
			String _tname = objTableInfo.get(i).tableName;
			if (!CheckTypeIsWebLogin(mContext, _tname)) continue;
			if (_tname.equals("t9")) continue;
				
			String URLColumnName = "";
			String UColumnName = "";
			String PwdColumnName = "";
				
			String subTable = "p" + _tname;
			tCursor = db.query(subTable, null, null, null, null, null, null);
			if(tCursor != null && tCursor.getCount() > 0){
				tCursor.moveToFirst();
				boolean UrlExist = false;
				boolean UserNameExist = false;
				boolean PasswordExist = false;
				for(int idx=0; idx < tCursor.getColumnCount(); idx++){
					// Only the first column carrying each code is used; a second URL-type field is
					// ignored.
					if(tCursor.getInt(idx) == 2 && !UrlExist){
						UrlExist = true;
						URLColumnName = tCursor.getColumnName(idx);
					}
					if(tCursor.getInt(idx) == 7 && !UserNameExist){
						UserNameExist = true;
						UColumnName = tCursor.getColumnName(idx);
					}
					if(tCursor.getInt(idx) == 8 && !PasswordExist){
						PasswordExist = true;
						PwdColumnName = tCursor.getColumnName(idx);
					}
				}
			}
			tCursor.close();
							
			// A table with no URL-type column contributes nothing.
			if(URLColumnName != ""){
				c = db.query(_tname, null, null, null, null, null, null);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					do{
						URLval = GetBaseURL(decryptData(mContext, AuthBlowFish, c.getString(c.getColumnIndex(URLColumnName))));
						if (URLval.equals(q_BaseURL))
						{
							WebLoginBean wlrecord = new WebLoginBean();
							// Columns 0, 1, 3 and 5 are the fixed id, description, favourite flag
							// and group; TID drops the leading t, so "t17" gives "17".
							wlrecord.Id = c.getString(0);
							wlrecord.TID = _tname.substring(1);
							wlrecord.URL = decryptData(mContext, AuthBlowFish, c.getString(c.getColumnIndex(URLColumnName)));
							wlrecord.Username = decryptData(mContext, AuthBlowFish, c.getString(c.getColumnIndex(UColumnName)));
							wlrecord.Password = decryptData(mContext, AuthBlowFish, c.getString(c.getColumnIndex(PwdColumnName)));
							wlrecord.FavFlag = c.getString(3);
							wlrecord.GroupID = c.getString(5);
							wlrecord.Description = decryptData(mContext, AuthBlowFish, c.getString(1));
							WRecList.add(wlrecord);
						}
					}
					while (c.moveToNext());
				}
				c.close();
			}
			
			// After each table, if a collected record's username equals LoginPageUsername, the
			// list is cut to that record. Clearing leaves one entry, which ends the loop, so the
			// first match in list order wins. Later tables can still append more records after the
			// cut.
			if(WRecList.size() > 0){
				for(int j=0; j<WRecList.size(); j++){
					if(WRecList.get(j).Username.equals(LoginPageUsername)){
						WebLoginBean matchWrecItem = WRecList.get(j);
						WRecList.clear();
						WRecList.add(matchWrecItem);
					}
				}
			}
		}
		db.close();
		return WRecList;
	}

	/*
	 * Static helpers shared by the app's screens, all working on the local database "MSDB.db" or on
	 * shared static state. Stored web logins are matched to a page by reducing both URLs to a base
	 * domain with GetBaseURL. Stored values are decrypted with AuthBlowFish before that comparison, so
	 * AuthBlowFish must be set first. Clipboard clearing, auto-sync and auto-logout are scheduled
	 * through handlers and runnables held in Constants, so CopyClipboardText should run before
	 * StartClearClipboardThread, and AutoLogOutProcess cancels the pending clear. The remaining
	 * methods migrate standard record types, show dialogs and start the Flurry analytics session.
	 */
	
	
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
	        _tname = objTableInfo.get(i).tableName;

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
                TypeBean typeBean = plist.typeArrayList.get(i);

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


	
	
    /**
     * Stop Flurry Analytic Session.
     */
    public static void StopFlurryAnalyticSession(Context mContext){
        if(Constants.DEBUG){
            Log.d("Parth","StopFlurryAnalyticSession");
        }
    	FlurryAgent.onEndSession(mContext);
    }

    /**
     * Check and Increment Trial Counter value. i.e. Trial Day value.
     */
    public static void CheckAndIncrementTrialCounter(Context mContext,boolean ShowDialog){
        if(Constants.DEBUG){
            Log.d("Parth3","CheckAndIncrementTrialCounter");
        }
    	
    	/*
		 * Check, is Application Freemium Version & Sync Not purchased.
		 */
    	if(GetBooleanFlag(mContext,Constants.IsFreemiumVersion,false) && !GetBooleanFlag(mContext,Constants.SyncBackupPurchased,false)){
    	    if(Constants.DEBUG){
                Log.d("Parth3","Constants.SyncBackupPurchased="+Constants.SyncBackupPurchased);
    	    }
    	    
    		long TrialDaysCounder = GetLongSharedPrefValue(mContext,"trial_days_counter",0);
    		
    		if(Constants.DEBUG){
                Log.d("Parth3","TrialDaysCounder = "+TrialDaysCounder);
    		}
    		
    		// Increment Trial Counter Value with check. i.e. Trial Day value should <30
    		if(TrialDaysCounder < 30){
	    		SimpleDateFormat dfDate  = new SimpleDateFormat("MM/dd/yyyy");
	    		String  TrialInDateStr = GetStringSharedPrefValue(mContext,"trial_installation_date","");
	    		Calendar cal = Calendar.getInstance();
				try {
					Date CurrentDate = dfDate.parse(dfDate.format(cal.getTime()));
					Date InStallDate    =  dfDate.parse(TrialInDateStr);
					int diffInDays = (int) ((CurrentDate.getTime() - InStallDate.getTime()) / (1000 * 60*60*24));

					if(Constants.DEBUG){
		                Log.d("Parth3","diffInDays = "+diffInDays);
		    		}  
					if(diffInDays >0 && diffInDays > TrialDaysCounder){
						if(diffInDays > 30){
							TrialDaysCounder = 30;
						}
						else{
							TrialDaysCounder = diffInDays;
						}
						
						setBooleanFlag(mContext, "ShowSyncExpireDialog", true);
						//Increment Trial Counter Value
						SetLongSharedPrefValue(mContext,"trial_days_counter",TrialDaysCounder);
					}
				} catch (ParseException e) {
				}
    		}
    		
    		if(TrialDaysCounder >=20 && TrialDaysCounder < 30 && ShowDialog){
    			if(GetBooleanFlag(mContext,"ShowSyncExpireDialog",false)){
    				setBooleanFlag(mContext,"ShowSyncExpireDialog", false);
    				String msg = String.format(mContext.getString(R.string.SyncExpireAfterDaysStr),30 - TrialDaysCounder);
    				ShowBuyNowDialog(mContext,msg);
    			}
    		}
    		else if(TrialDaysCounder==30 && ShowDialog){
    			if(GetBooleanFlag(mContext,"ShowSyncExpireDialog",false))
    			{
    				setBooleanFlag(mContext,"ShowSyncExpireDialog", false);
    				ShowBuyNowDialog(mContext,mContext.getString(R.string.SyncExpiredStr));
    			}
	    	}
    	}
    }
    
    
    /**
     * Show Buy Now Dialog.
     * @param MessageId
     */
    public static void ShowBuyNowDialog(final Context mContext,String MessageId){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(MessageId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //Do nothing
                    
                }
            });
        
        builder.setNegativeButton(R.string.BuyNowStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	Intent intent = new Intent(mContext,GoPremium.class);
                	mContext.startActivity(intent);
                }
            });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    
    /**
     * Check, is Trial Expired. Return true if Trial Expired. 
     * @param mContext
     * @return
     */
    public static boolean CheckTrialExpired(Context mContext){
    	boolean IsTrialExpired= false;
    	
    	/*
		 * Check, is Application Freemium Version & Sync Not purchased.
		 */
    	if(GetBooleanFlag(mContext,Constants.IsFreemiumVersion,false) && !GetBooleanFlag(mContext,Constants.SyncBackupPurchased,false)){
    		long TrialDaysCounder = GetLongSharedPrefValue(mContext,"trial_days_counter",0);
    		if(TrialDaysCounder>= 30)
    		{
    			IsTrialExpired= true;
    		}
    	}
    
    	return IsTrialExpired;
    }
    
    
    /**
     * Write Freemium Installation Time to SDCard.
     * @param mcontext
     */
    public static void WriteFreemiumInstallationProcess(Context mcontext){
    	    	
    	SimpleDateFormat dfDate  = new SimpleDateFormat("MM/dd/yyyy");
	    Calendar cal = Calendar.getInstance();
	    String InstallDate = dfDate.format((cal.getTime()));
	    SetStringSharedPrefValue(mcontext,"trial_installation_date",InstallDate);
	    SetLongSharedPrefValue(mcontext,"trial_days_counter",0);  
	    
    	final File mSecureDir = new File("/sdcard/data");
    	if(!mSecureDir.isDirectory() && !mSecureDir.mkdirs()){
    		CustomExceptionHandler.putlog("'/sdcard/data' folder is not created...");
    	}
    	final File file = new File("/sdcard/data","BX0012AU6B.prc");
		
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				CustomExceptionHandler.putlog(e,"'BX0012AU6B.prc' file is not created...");
			}			
			try {
				final FileWriter fileWriter = new FileWriter(file, true);
				fileWriter.write(InstallDate);
				fileWriter.flush();
				fileWriter.close();
			} catch (IOException e) {
				CustomExceptionHandler.putlog(e,"'BX0012AU6B.prc' file written error...");
			}
		}
		else{
			try {
				final BufferedReader br = new BufferedReader(new FileReader(file));
				String PrevInstallDate = br.readLine();
				SetStringSharedPrefValue(mcontext,"trial_installation_date",PrevInstallDate);
				CheckAndIncrementTrialCounter(mcontext,false);
			} catch (IOException e) {
			}
		}
    }
    
    
    /**
     * Check, is Application Purchased and write purchased in preference.
     * @param mContext
     */
    public static void CheckAndMarkApplicationPurchased(final Context mContext){
    	/*
		 * Check, is Application Freemium Version.
		 */
    	if(GetBooleanFlag(mContext,Constants.IsFreemiumVersion,false)){
    		if(Constants.DEBUG){
            Log.d("Parth", "Creating IAB helper.");
    		}
            final IabHelper mHelper = new IabHelper(mContext, Constants.Base64EncodedPublicKey);
            
            if(Constants.DEBUG){
            Log.d("Parth", "Starting setup.");
            }
            
    		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
	    			if(Constants.DEBUG){
	                Log.d("Parth", "Setup finished.");
	    			}
	                if (!result.isSuccess()) {
	                    // There was a problem setting up billing.
	                   	if(Constants.DEBUG){
	                    Log.d("Parth", "Problem setting up in-app billing: " + result);
	                   	}
	                   	Constants.Billing_Supported = false;

	                   	if(Constants.DEBUG){
	                   	Log.d("Parth3", "The supported value =" + result);
	        			}
	                    return;
	                }
	                
	                // Billing is set up; query the inventory of owned items.
	    			if(Constants.DEBUG){
	                Log.d("Parth", "Setup successful. Querying inventory.");
	    			}
	                
	    			Constants.Billing_Supported = true;
	    			if(Constants.DEBUG){
	                Log.d("Parth3", "billing_Supported = " + Constants.Billing_Supported);
	    			}
	                
	                //Get user "Inventory"
	                mHelper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {
	                	public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
	                		if(Constants.DEBUG){
	                        Log.d("Parth", "Purchase query inventory was successful.");
	                		}
	                		if (result.isFailure()) {
	    	                    // handle error here
	                    		if(Constants.DEBUG){
	                            Log.d("Parth", "Failed to query inventory: " + result);
	                    		}
	                        } else {
	                        	boolean IsTrialExpired= false;
	                        	// does the user have the given item(s)?
	                        	boolean SyncBackupPurchased = inventory.hasPurchase(Constants.TK_ProductId_RemoveAdsAndEnableBackup);
	                        	
	                        	if(Constants.DEBUG){
	                        		Log.d("Parth", "User " + (SyncBackupPurchased ? "HAS" : "HAS NO") + " permission to " + "sync purchased.");
	                        	}
	                        	 if(SyncBackupPurchased){              
	                        		setBooleanFlag(mContext, Constants.SyncBackupPurchased, true);
	            	             }
	                        	/*
	                        	 * Check, is trial expired.
	                        	 */
	                        	else if(GetBooleanFlag(mContext, Constants.TK_TrialDayCounterInitialized, false))
	                        	{
	                        		IsTrialExpired = CheckTrialExpired(mContext);
	                        	}
	                        	else
	                        	{
	                        		WriteFreemiumInstallationProcess(mContext);
	                        		IsTrialExpired = CheckTrialExpired(mContext);
	                        	}
	                        	
	                        	 /*
	                        	 * Check, is "Remove Ads" item purchased.
	                        	 */
	        					boolean RemoveAdPurchased = inventory.hasPurchase(Constants.TK_Productid);
	        					if(RemoveAdPurchased){
	        						//Set "IsExpired" flag to true if ads removed.
	        						IsTrialExpired= true;
	        	                	if(Constants.DEBUG){
		                            	Log.d("Parth3", "5..billing...(ads))=");
	        	                	}
	        					}
	        					
	        					if(IsTrialExpired){        					
	        						setBooleanFlag(mContext, Constants.TK_IsExpired, true);
	        						SetHomeScreenTextHeight(mContext);
	        						if(Constants.DEBUG){
			                            Log.d("Parth3", "5.billing...Expire(Ads)=");
	        						}
	        	                }
	        					else{							
									setBooleanFlag(mContext, Constants.TK_IsExpired, false);
	        	                	if(Constants.DEBUG){
		                            	Log.d("Parth3", "5.billing...Active(Ads)=");
	        	                	}
								}
	        					
								try{
		                        	Purchase BackupSyncPurchase = inventory.getPurchase(Constants.TK_ProductId_RemoveAdsAndEnableBackup);
		                        	if(BackupSyncPurchase != null && verifyDeveloperPayload(BackupSyncPurchase)){
		        		            	Log.d("Parth", "We have backup upgrade. Consuming it.");
		                            	mHelper.consumeAsync(inventory.getPurchase(Constants.TK_ProductId_RemoveAdsAndEnableBackup), null);
		                        	}
								}catch(Exception e){
									Log.d("Parth", "Exception",e);
								}
	                        }
	                        
	                     	Constants.localinventory = inventory;
	                    }
	                	
	                });
	             }
	       });
    	}
    }
    
    
    /**
     * Verify DeveloperPayload. 
     * @param p
     * @return
     */
    public static boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }
    
    
    /**
     * Compare two tables and return true if currentTable has more columns than lastMemTable.
     */
    public static Boolean WarnUserOnTypeChange(Context mContext,String currentTable,String lastMemTable) {
        Boolean warnuser = false;
        int OldTableColumnCount =0,NewTableColumnCount = 0;
        try
        {
            SQLiteDatabase db = mContext.openOrCreateDatabase("MSDB.db",0, null);
            Cursor c = db.query(currentTable, null,null, null, null, null, null);
            
            if(c != null){
                if(c.getColumnCount()>0)
                    OldTableColumnCount = c.getColumnCount();
            }
            c.close();
            
           c = db.query(lastMemTable, null, null, null, null, null, null);
            if(c != null){
                if(c.getColumnCount()>0)
                    NewTableColumnCount = c.getColumnCount();
            }
            c.close();
            if(OldTableColumnCount > NewTableColumnCount)
            {
                warnuser = true;
            }
            db.close();
        }
        catch(Exception e) {
        }
        
        return warnuser;
        
    
    }
    
    
    /**
     * Process For Samsung Version. Start Payment if required.
     */
    public static void SamsungBuildProcess(final Context mContext){
    	if(Constants.DEBUG){
            Log.d("Parth3", "IsSamsungVersion = " + GetBooleanFlag(mContext,Constants.IsSamsungVersion,false));
    	}
    	if(Constants.DEBUG){
            Log.d("Parth3", "SamsungPurchased = " + GetBooleanFlag(mContext,"samsung_purchased",false));
    	}
    	if(GetBooleanFlag(mContext,Constants.IsSamsungVersion,false) && !GetBooleanFlag(mContext,"samsung_purchased",false)){
    		int diffInDays=0;
    		SimpleDateFormat dfDate  = new SimpleDateFormat("MM/dd/yyyy");
    		String  TrialInDateStr = GetStringSharedPrefValue(mContext,"samsung_trial_lauchdate","");
    		Calendar cal = Calendar.getInstance();
    		Date CurrentDate = null;
			try {
				CurrentDate = dfDate.parse(dfDate.format(cal.getTime()));
				Date InStallDate    =  dfDate.parse(TrialInDateStr);
				diffInDays = GetTwoDateDiffinDays(CurrentDate.getTime(), InStallDate.getTime());
			} catch (ParseException e) {
			}
			
			if(diffInDays > 90 || diffInDays < 0){
				//if trial expired
				new AlertDialog.Builder(mContext)
				.setMessage(R.string.SamsungBuildExpiredStr)
				.setCancelable(true)
				.setPositiveButton(R.string.BuyNowStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					StartSamsungPaymentActivity(mContext);
					}
				})
				.setNegativeButton(R.string.ExitStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((Activity)mContext).finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						((Activity)mContext).finish();
					}
				})
				.show();
			}
			else if(diffInDays >=76 && diffInDays > 0){
				//if trial last two weeks
				int difflastweeksInDays=0;
				long lastpromdate = GetLongSharedPrefValue(mContext, "samsung_trial_lastpromp_date", 0);
				if(lastpromdate >0){
					difflastweeksInDays = GetTwoDateDiffinDays(CurrentDate.getTime(),lastpromdate);
				}
				if(difflastweeksInDays >= 4 || lastpromdate == 0){
				
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					String msg = String.format(mContext.getString(R.string.SamsungBuildLastTwoWeekStr),90L - diffInDays);
					builder.setMessage(msg)
					.setCancelable(true)
					.setPositiveButton(R.string.BuyNowStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						StartSamsungPaymentActivity(mContext);
						}
					})
					.setNegativeButton(R.string.RemindMeLaterStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					})
					.show();
					
					SetLongSharedPrefValue(mContext, "samsung_trial_lastpromp_date",CurrentDate.getTime() );
				}
			}
    	}
    }
    
    private static int GetTwoDateDiffinDays(long FirstDate,long SecondDate){
    	return (int) ((FirstDate - SecondDate) / (1000 * 60*60*24));
    }
    
    /**
     * Start Samsung Payment Activity.
     * @param mContext
     */
    public static void StartSamsungPaymentActivity(Context mContext){
		Intent act = new Intent(mContext,SamsungPayment.class);
		mContext.startActivity(act);
    }

    
    /**
     * Check, is image exist in given String Array List.
     * @param mContext
     * @param imagename
     * @return
     */
    public static Boolean ImageExistinArrayList(Context mContext,String imagename){
		Boolean validpath = false;
		String[] Assetlist = null;
		Assetlist = loadIcon();
		if (Assetlist != null) {
			for (String fileName : Assetlist) {
				if(fileName.equals(imagename)){
					validpath = true;
					break;
				}
			}
		}
		
		return validpath;
	}
    
    
    
    public static String FormatStringAsPhoneNumber(String input) {
        String output;
        switch (input.length()) {
            case 7:
                output = String.format("%s-%s", input.substring(0, 3), input.substring(3, 7));
                break;
            case 10:
                output = String.format("(%s) %s-%s", input.substring(0, 3), input.substring(3, 6), input.substring(6, 10));
                break;
            case 11:
                output = String.format("%s (%s) %s-%s", input.substring(0, 1), input.substring(1, 4), input.substring(4, 7), input.substring(7, 11));
                break;
            case 12:
                output = String.format("+%s (%s) %s-%s", input.substring(0, 2), input.substring(2, 5), input.substring(5, 8), input.substring(8, 12));
                break;
            default:
                output = input;
                break;
        }
        return output;
    }
    
	
	public static int getRelativeTop(View myView) 
	{
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
	
	public static int ConvertDPToPixcelSize(Context mContext,int SizeinDP){
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (( SizeinDP * scale) + 0.5f);
	}
	
	public static int GetItemStyle(Context mContext){
		return (int) GetLongSharedPrefValue(mContext, "IconStyle", 1);
	}
	
	public static void SetImageView(Context mContext,ImageView Imgview){
		if(GetItemStyle(mContext)==1){
			Imgview.setColorFilter(Color.rgb(0, 122, 255), PorterDuff.Mode.SRC_ATOP);
		}
		
	}
	
	
	public static boolean SetImageViewByItemStyle(Context mContext,ImageView Imgview,String imageId){
		/*
		 * First check, is it user defined image. A user defined image name starts with "mc_"
		 * or it equals '-1'
		 */
		boolean RtnexistStatus = false;
		boolean isUserDefinedImage = false;
		if(imageId.startsWith("mc_") || imageId.equals("-1")){
			isUserDefinedImage = true;
		}
		
		
		if(!isUserDefinedImage){
			try{
				DisplayDefaultTemplateIcon(mContext,imageId,Imgview);
				RtnexistStatus = true;
				}
				catch (Exception ex) {
					CustomExceptionHandler.putlog(ex,
							"DBManager > SetImageViewByItemStyle (" + imageId + ")");
				}
		}
		else{
			 File file = new File(DBManager.getIconsPath(mContext), imageId);
			 if(Constants.DEBUG){
	             Log.d("Parth", imageId+" exist:" + file.exists());
			 }
			 if (file.exists()){
				
				RtnexistStatus = true;
			 	Picasso.with(mContext).load(file).into(Imgview);
			 	Imgview.setColorFilter(null);
			 }
		}
		if(!RtnexistStatus){
			Imgview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.imageplaceholder));
			Imgview.setColorFilter(null);
		}
		return RtnexistStatus;
	}
	
	public static void DisplayDefaultTemplateIcon(Context mContext,String imageId,ImageView Imgview){
		int index = GetItemStyle(mContext);
		
		if (index == 1
				|| index == 2) {
			imageId = imageId.replace(".png", "_template.png");
		}
		
		imageId = imageId.replace(".png", "");
		
		boolean AllowTinted = false; 
		if(index==1){
			AllowTinted = true;
		}
		DisplayDefaultIcon(mContext,Imgview,imageId,AllowTinted);
	}
	
	public static Drawable DisplayDefaultIcon(Context mContext,ImageView Imgview,String imageId,Boolean AllowTinted)
	{
		
		
		imageId = imageId.replace(".png", "");
		imageId = imageId.replace("nodpi/","");
		
		int resourceId  = mContext.getResources().getIdentifier(imageId, "drawable", mContext.getPackageName());
		Drawable icon_d = mContext.getResources().getDrawable(resourceId);
		
		if(AllowTinted){
			Imgview.setColorFilter(Color.rgb(0, 122, 255), PorterDuff.Mode.SRC_ATOP);
		}
		else{
			Imgview.setColorFilter(null);
		}
			
		Imgview.setImageDrawable(icon_d);
		
		return icon_d;
	}
	
	public static int getResId(String variableName, Class<?> c) {
	 	    Field idField;
	 	    int resourceId = -1;
	 	    try {
	 	        idField = c.getDeclaredField(variableName);
	 	        resourceId = idField.getInt(idField);
	 	    } catch (Exception e) {
	 	        e.printStackTrace();
	 	    } 
	 	    return resourceId;
	 	}
	public static void SetTintStyle(Context mContext,ImageView Imgview){
			Imgview.setColorFilter(Color.rgb(0, 122, 255), PorterDuff.Mode.SRC_ATOP);
	}
	
	
	public static void SetTextColorList(Context mContext,TextView txtView,int DrawableXMLId){
		XmlResourceParser parser = mContext.getResources().getXml(DrawableXMLId);
		ColorStateList colors = null;
		try {
			colors = ColorStateList.createFromXml(mContext.getResources(), parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		txtView.setTextColor(colors);
	}
	

    public static void DrawPhotoPickerDialog(final Context mContext, final File mFileTemp,final int REQUEST_CODE_TAKE_PICTURE,final int REQUEST_CODE_GALLERY, boolean AskForIcon){
        String[] items = new String[]{mContext.getResources().getString(R.string.TakeFromCameraStr), mContext.getResources().getString(R.string.SelectFromGalleryStr)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_item, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String str ;
        if(AskForIcon)
        	str= mContext.getResources().getString(R.string.ImportIconStr);
        else
        	str= mContext.getResources().getString(R.string.ImportPhotoStr);
        builder.setTitle(str);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    takePicture(mContext, mFileTemp,REQUEST_CODE_TAKE_PICTURE);
                } else {
                    openGallery(mContext, REQUEST_CODE_GALLERY);
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    
    public static void takePicture(Context mContext, final File mFileTemp,int REQUEST_CODE_TAKE_PICTURE) {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
            	mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
            	// Without external storage, the picture goes through the internal storage content provider.
            	mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            
            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            
        } catch (ActivityNotFoundException e) {
            Log.d("Parth", "cannot take picture", e);
        }
    }
    
    public static void openGallery(Context mContext,int REQUEST_CODE_GALLERY) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        ((Activity) mContext).startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }
    
 public static void startCropImage(Context mContext,final File mFileTemp,int REQUEST_CODE_CROP_IMAGE){
        Intent intent = new Intent(mContext, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
	

	
	public static String GetUniqueFileName(Context mContext,Boolean IsPhotos)
	{
		String StartWithStr ="mc_";
		String EndWithStr = ".jpg";
		
		Random rand = new Random();
		int randomNumber;
		randomNumber = rand.nextInt();
		if (randomNumber < 0)
			randomNumber = -randomNumber;
		String filename = StartWithStr+randomNumber+EndWithStr;
		Boolean fileExist = false;
		
		File dirpath = getIconsPath(mContext);
		if(IsPhotos)
		{
			StartWithStr ="ms_";
			EndWithStr = ".encjpg";
			dirpath = getPhotosPath(mContext);
			filename = StartWithStr+randomNumber+EndWithStr;
			File f1 = new File(dirpath,filename);
			fileExist = f1.exists(); 
			
			if(!fileExist)
			{
				// Check whether the name is used in the deleted records
				SQLiteDatabase db1 = mContext.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE,null);
				fileExist = CheckAttachmentNameExistInDeletedRecords(mContext, db1, filename);
				db1.close();
			}
		}
		else 
		{
			fileExist = CheckIconExist(mContext, null, filename,false);
		}
		if(fileExist)
		{
			filename = GetUniqueFileName(mContext, IsPhotos);
		}
		
		return filename;
	}
	public static byte[] DecryptPhotoFile_ORI(Context mContext,Blowfish img_blowfish,String photoImageName)
	{
		byte[] buf_dec = null;
		try
		{
			File f = new File(getPhotosPath(mContext),photoImageName);
			Log.d("DebugTag", "DecryptPhotoFile="+f.exists());
			if(f.exists())
			{
				FileInputStream fis = new FileInputStream(f);
				byte[] buf = new byte[(int)f.length()];
				fis.read(buf);
				fis.close();
				
				Log.d("DebugTag", "DecryptPhotoFile="+buf.length);
				ByteBuffer buffer1 = ByteBuffer.wrap(buf);
				buffer1.order(ByteOrder.LITTLE_ENDIAN);
				
				File f1 = new File("/sdcard/mSecure/",photoImageName.replace(".encjpg", "")+".txt");
				FileOutputStream fos1 = new FileOutputStream(f1);
				String str = Arrays.toString(buffer1.array());
				fos1.write(str.getBytes());
				fos1.close();
				
				buf_dec = DBManager.decryptByteArray(mContext, img_blowfish, buffer1.array());
			}
		}
		catch(Exception e)
		{
			if(Constants.DEBUG)
			{
				Log.d("DebugTag","Exception:"+e.getMessage());
			}
		}
		return buf_dec;
	}
	
	public static byte[] DecryptPhotoFile(Context mContext,Blowfish img_blowfish,String photoImageName)
	{
		byte[] buf_dec = null;
		try
		{
			File f = new File(getPhotosPath(mContext),photoImageName);
			Log.d("DebugTag", "DecryptPhotoFile="+f.exists());
			if(f.exists())
			{
				FileInputStream fis = new FileInputStream(f);
				FileChannel fChan = fis.getChannel();
			    long fSize = fChan.size();
			    ByteBuffer mBuf = ByteBuffer.allocate((int) fSize);
			    fChan.read(mBuf);
			    mBuf.rewind();
			    fChan.close();
			    fis.close();
			    buf_dec = DBManager.decryptByteArray(mContext, img_blowfish, mBuf.array());
			    Log.d("DebugTag", "buf_dec="+buf_dec.length);
			}
		}
		catch(Exception e)
		{
			if(Constants.DEBUG)
			{
				Log.d("DebugTag","Exception:"+e.getMessage());
			}
		}
		return buf_dec;
	}
	
	public static boolean EncryptPhotoFile(Context mContext,Blowfish img_blowfish, File photoImage,String fName)
	{

		boolean fUploaded = false;
		try
		{
			if(photoImage.exists())
			{
				
				FileInputStream fos = new FileInputStream(photoImage);
				byte[] buf = new byte[(int)photoImage.length()];
				fos.read(buf);
				fos.close();
				byte[] buf_dec = DBManager.encryptByteArray(mContext, img_blowfish, buf);
				
				File f1 = new File(getPhotosPath(mContext),fName);
				FileOutputStream fos1 = new FileOutputStream(f1);
				fos1.write(buf_dec);
				fos1.close();
				fUploaded = true;
			}
			photoImage.delete();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			fUploaded = false;
			if(Constants.DEBUG)
			{
				Log.d("DebugTag","Exceptionnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn");
			}
		}
		return fUploaded;
	}
	
	
	public static void copyStream(InputStream input, OutputStream output) throws IOException
	{
	     byte[] buffer = new byte[1024];
	     int bytesRead;
	     while ((bytesRead = input.read(buffer)) != -1)
	     {
	         output.write(buffer, 0, bytesRead);
	     }
	}
	
	public static File getPhotosPath(Context mContext) 
	{
		File projDir = new File(mContext.getFilesDir().getAbsolutePath()
				+ File.separator+"photos");
		if (!projDir.exists())
			projDir.mkdirs();
		return projDir;
	}
	
	public static File getIconsPath(Context mContext) 
	{
		File projDir = new File(mContext.getFilesDir().getAbsolutePath()
				+ File.separator+"icons");
		if (!projDir.exists())
			projDir.mkdirs();
		return projDir;
	}
	
	private static boolean isInsideDirectory(File dir, File file)
	{
		try
		{
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch(IOException e)
		{
			return false;
		}
	}
	
	
	public static boolean DownloadDropboxFiles(Context mContext)
	{
		if(Constants.DEBUG)
		{
			Log.d("DebugTag4","DownloadDropboxFiles - Start");
		}
		if(CheckInternetConnection(mContext) && Dropbox.IsAuthenticated(mContext))
		{
			
			SQLiteDatabase db2 = mContext.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE,null);
			ArrayList<Attachments> ObjAttachment = GetAllAttachments(mContext, db2);
			if(Constants.DEBUG)
			{
				Log.d("DebugTag4","Attachments="+ObjAttachment.size());
			}
			if(ObjAttachment != null && ObjAttachment.size()>0)
			{
				Blowfish SyncBlowfish = getBlowfishInstance(SHA256.HashStringToByteArray(GetSyncConfigValue(mContext)));	
				for (int i = 0; i < ObjAttachment.size(); i++) 
				{
					String[] fileslist = ObjAttachment.get(i).AttachmentList.split(",");
					if(fileslist.length>0)
					{
						
						String imageContext = ObjAttachment.get(i).imageContext;
						String decryptedImgContext = decryptData(mContext, SyncBlowfish, imageContext);
						for(int l=0;l<fileslist.length;l++)
						{
							String fname = fileslist[l];
							File photosDir = getPhotosPath(mContext);
							File downlodFile = new File(photosDir,fname);
							if(!isInsideDirectory(photosDir, downlodFile))
							{
								continue;
							}
							if(Constants.DEBUG)
							{
								Log.d("DebugTag4","Exists = "+downlodFile.exists());
							}
							if(!downlodFile.exists())
							{
								boolean success = Dropbox.streamDropboxFile(mContext, "/mSecure/photos/"+fname, downlodFile);
								
								if(Constants.DEBUG)
								{
									Log.d("DebugTag4","success1 = "+success);
								}
								if(success)
								{
									// The decrypted context is bound, so it is neither spliced into the SQL nor logged
									String udpatequery = "update attachments set imageContext=?,attachment_list='"+ addSingleQuote(ObjAttachment.get(i).AttachmentList) +"' where _id='"+ObjAttachment.get(i).ID+"' and tId='"+ObjAttachment.get(i).TypeId+"'";
									db2.execSQL(udpatequery, new Object[]{decryptedImgContext});
									if(Constants.DEBUG)
									{
										Log.d("DebugTag4","Query = "+udpatequery);
									}
								}
							}
						}
					}
				}
			}
			
			
			ArrayList<String> ids = new ArrayList<String>();
			Cursor c = db2.query("primarytable", new String[]{"tId,tImage"}, null, null, null, null, null);
			if(c!=null && c.getCount()>0)
			{
				c.moveToFirst();
				do
				{
					ids.add(c.getString(0));
					String imgStr = c.getString(1);
					if(imgStr.indexOf("mc_")>-1)
					{
						//mc_ icons are custom Icons
						if(Constants.DEBUG)
						{
							Log.d("DebugTag4","CustomIcon="+imgStr);
						}
						Sync.DownloadCustomIcon(mContext, imgStr);
					}
				}
				while(c.moveToNext());
			}
			c.close();
			
			for(int index=0;ids!=null && index<ids.size();index++)
			{
				String tablename = "t"+ids.get(index);
				
				Cursor tCursor = db2.query(tablename, new String[]{"__tImage__"}, "__tImage__ like 'mc_%'", null, null, null, null);
				
				if(tCursor!=null && tCursor.getCount()>0)
				{
					tCursor.moveToFirst();
					do
					{
						String imgStr = tCursor.getString(0);
						if(imgStr.indexOf("mc_")>-1)
						{
							//mc_ icons are custom Icons
							if(Constants.DEBUG)
							{
								Log.d("DebugTag4","CustomIcon="+imgStr);
							}
							Sync.DownloadCustomIcon(mContext, imgStr);
						}
					}
					while(tCursor.moveToNext());				
				}
				tCursor.close();				
			}
			db2.close();
			if(Constants.DEBUG)
			{
				Log.d("DebugTag4","DownloadDropboxFiles - End ");
			}
			
			setBooleanFlag(mContext, "mSecure4Download", true);
			return true;
		}
		return false;
	}
	
	
	public static void AddIcontoDB(Context context,SQLiteDatabase _db,String iconName,String deletedFlag)
	{
		if(_db==null )
			_db = context.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE,null);	
		_db.execSQL("CREATE TABLE IF NOT EXISTS icons (iconName text, deleted INTEGER)");
		_db.execSQL("insert into icons values ('"+addSingleQuote(iconName)+"','"+deletedFlag+"')");
	}
	
	public static void FlagIconAsDeleted(Context context,SQLiteDatabase _db,String iconName)
	{
		if(_db==null )
			_db = context.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE,null);	
		_db.execSQL("CREATE TABLE IF NOT EXISTS icons (iconName text, deleted INTEGER)");
		_db.execSQL("update icons set deleted='1' where iconName=?", new Object[]{iconName});
	}
	
	public static boolean CheckIconExist(Context context,SQLiteDatabase _db,String iconName,boolean CheckForDeletedOnly)
	{
		if(_db==null )
			_db = context.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE,null);
		_db.execSQL("CREATE TABLE IF NOT EXISTS icons (iconName text, deleted INTEGER)");
		boolean flag = false;
		String condition = "iconName=?";
		if(CheckForDeletedOnly)
		{
			condition += " and deleted='1'";
		}
		Cursor mainCursor = _db.query("icons", null, condition, new String[]{String.valueOf(iconName)}, null, null, null);
		if(mainCursor!=null && mainCursor.getCount()>0)
		{
			flag = true;
			
		}
		mainCursor.close();
		if(Constants.DEBUG)
		{
			Log.d("DebugTag","CheckIconExist:"+iconName+"("+flag+")");
		}
		return flag;
	}
	
	public static ArrayList<String> GetIcons(Context context,SQLiteDatabase _db,boolean DeletedOnly)
	{
		ArrayList<String> images = new ArrayList<String>();
		
		if(_db==null )
			_db = context.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE,null);
		_db.execSQL("CREATE TABLE IF NOT EXISTS icons (iconName text, deleted INTEGER)");
		String condition ;
		if(DeletedOnly)
		{
			condition = "deleted='1'";
		}
		else
		{
			condition = "deleted='0'";
		}
		Cursor mainCursor = _db.query("icons", null, condition, null, null, null, null);
		if(mainCursor!=null && mainCursor.getCount()>0)
		{
			mainCursor.moveToFirst();
			do
			{
				images.add(mainCursor.getString(0));
			}
			while(mainCursor.moveToNext());
		}
		mainCursor.close();
		return images;
	}
	
	public static void SaveIndividualDeletedPhotos(Context mContext,String delphotolist,SQLiteDatabase _db)
	{
		if(delphotolist!=null && !delphotolist.equals(""))
		{
			_db.execSQL("CREATE TABLE IF NOT EXISTS individual_deleted_photos (deleted_photos_list TEXT)");
			String deletedPhotos = FetchIndividualDeletedPhotos(mContext, _db);
			if(!deletedPhotos.equals(""))
			{
				deletedPhotos+=",";
			}
			deletedPhotos = delphotolist;
			_db.execSQL("insert into individual_deleted_photos values ('"+DBManager.addSingleQuote(deletedPhotos)+"')");
		}
	}
	
	public static String FetchIndividualDeletedPhotos(Context mContext,SQLiteDatabase _db)
	{
		String deletedPhotos = "";
		_db.execSQL("CREATE TABLE IF NOT EXISTS individual_deleted_photos (deleted_photos_list TEXT)");
		Cursor mainCursor = _db.query("individual_deleted_photos", null, null, null, null, null, null);
		if(mainCursor!=null && mainCursor.getCount()>0)
		{
			mainCursor.moveToFirst();
			do
			{
				if(!deletedPhotos.equals(""))
				{
					deletedPhotos+=",";
				}
				deletedPhotos += mainCursor.getString(0);
			}
			while(mainCursor.moveToNext());
		}
		mainCursor.close();
		if(Constants.DEBUG)
		{
			Log.d("DebugTag","FetchIndividualDeletedPhotos = "+deletedPhotos);
		}
		return deletedPhotos;
	}

	/**
	 * Rates the password with PasswordMeter and shows its rating word in the screen's
	 * StrengthMeterlbl, which the caller reads back to colour its meter.
	 */
	public static void SetPassStrength(Activity mActivity, String password)
	{
		PasswordMeter.checkPasswordMeter(mActivity, password);
		((TextView) mActivity.findViewById(R.id.StrengthMeterlbl)).setText(PasswordMeter.complexity);
	}

	/**
	 * Lays the home screen out again once the trial state changes, so that its text takes the room
	 * that is freed.
	 */
	public static void SetHomeScreenTextHeight(Context mContext)
	{
		if (mContext instanceof Custom)
			((Custom) mContext).getWindow().getDecorView().requestLayout();
	}

	/**
	 * The PasswordMeter score of the password, 0 to 100.
	 */
	public static int GetPassStrengthPercentage(Context mContext, String password)
	{
		PasswordMeter.checkPasswordMeter(mContext, password);
		return PasswordMeter.nScore;
	}
}
