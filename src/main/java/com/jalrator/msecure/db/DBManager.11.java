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
package com.jalrator.msecure.db;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.jalrator.msecure.data.Attachments;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.RecordBean;
import com.jalrator.msecure.data.TypeBean;
import com.jalrator.msecure.util.ParsePList;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class DBManager {

	/**
	 * Used by the methods that open their own connection through the Context; the other methods
	 * take the database name as a parameter.
	 */
	private static String			DBNAME                   	= "MSDB.db";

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
}
