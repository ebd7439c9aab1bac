/*
 * Builds and fills the app's SQLite store of record types, groups and records. initDB creates the
 * base tables and seeds type 1 (tables t1 and pt1) and group 1; addNewType and addNewGroup add
 * rows to primarytable and groupstable, and addNewRecord maps a RecordBean onto the table named
 * "t" plus the type's tId. The static SyncAddRecordInfoList caches each type's table name, column
 * list and field map, so repeated inserts of one type skip the schema queries. Types and their
 * tables must exist before records of that type are added.
 */
package com.jalrator.msecure.db;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.jalrator.msecure.R;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.FieldsBean;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.RecordBean;
import com.jalrator.msecure.data.RecordFieldBean;
import com.jalrator.msecure.data.SyncAddRecordInfo;
import com.jalrator.msecure.data.TypeBean;
import com.jalrator.msecure.util.DecodeXMLString;
import com.jalrator.msecure.util.EncodeColumnName;
import com.jalrator.msecure.util.Util;
import java.util.ArrayList;

public class DBManager {

	/**
	 * Database opened and closed by the overloads that take no SQLiteDatabase, such as
	 * addNewGroup(Context, GroupsBean) and getGroupsInfo.
	 */
	private static String DBNAME = "MSDB.db";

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

}
