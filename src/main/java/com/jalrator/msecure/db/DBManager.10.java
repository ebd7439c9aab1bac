/*
 * Keeps the local SQLite store of record types, groups and records in step with synced data. Each
 * type has a row in primarytable whose tId selects two tables: t<tId> holds its records, and
 * pt<tId> holds one column per field plus five rows of field settings. getTypeBean and
 * getTypeBeanForSyncColumnName read those settings back as FieldsBean lists. The sync and restore
 * methods rewrite primarytable or groupstable rows, then rebuild a type's tables by copying the
 * old records into t0 and renaming t0 and pt0 over the old pair. Fields are matched by
 * FieldsBean.ID, not by name, so a renamed field keeps its data.
 */
package com.jalrator.msecure.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.FieldsBean;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.RecordBean;
import com.jalrator.msecure.data.RecordFieldBean;
import com.jalrator.msecure.data.TypeBean;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.DecodeXMLString;
import com.jalrator.msecure.util.EncodeColumnName;
import com.jalrator.msecure.util.Util;
import java.util.ArrayList;

public class DBManager {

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

}
