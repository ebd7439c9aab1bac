/*
 * Keeps the app's SQLite data consistent across record-type deletion during sync, saved network
 * connections, random ID allocation and database schema upgrades. Type tables are named "t" plus
 * their tId, and primarytable holds one row per type. ID allocation draws random ints and rejects
 * any value already used in a table or logged in deleted_types or deleted_records. The V2 and V3
 * upgrades first make best-effort copies and backups. They then work on a TEMP.db copy (convert,
 * validate) and only move it over MSDB.db once every step has succeeded. Connections live in a
 * separate CONN.db.
 */
package com.jalrator.msecure.db;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import com.jalrator.msecure.CustomExceptionHandler;
import com.jalrator.msecure.MainCache;
import com.jalrator.msecure.R;
import com.jalrator.msecure.Sync;
import com.jalrator.msecure.data.ConnectionBean;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.SHA256;
import com.jalrator.msecure.util.Util;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class DBManager {		
	private static String DBNAME = "MSDB.db";
	private static Random rand = new Random();	
	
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
	 * Takes the resource string after "nodpi/", e.g. "res/drawable-nodpi/icon.png" gives
	 * "icon.png". If the marker is missing, indexOf returns -1 and the result starts at character
	 * 5.
	 */
	public static String getImName(Context context, int tImage){
		String nm=context.getResources().getString(tImage);
		return nm.substring(nm.indexOf("nodpi/")+"nodpi/".length());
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
}
