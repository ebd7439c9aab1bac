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
package com.jalrator.msecure.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import com.jalrator.msecure.CustomExceptionHandler;
import com.jalrator.msecure.R;
import com.jalrator.msecure.Sync;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.util.Dropbox;
import com.jalrator.msecure.util.Util;
import com.jalrator.msecure.util.XMLBacupFileFilter;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

public class DBManager 
{
	/**
	 * The database file name used by every method that opens the database directly; it is also the
	 * name of the SharedPreferences file that holds the auto backup timer.
	 */
	private static String DBNAME = "MSDB.db";
	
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
}
