/*
 * Static helpers over an Android SQLite store in which primarytable lists item types, and each
 * type owns a data table t<tId> with one row per record plus a property table pt<tId> whose five
 * rows hold per-field type, show, sensitive, order and ID values. Most methods pass their context,
 * handle and name through ReopenDBObject before querying, and return false or null when that
 * handle is null. AddNewTypeTable builds both tables for a type, and the clear methods walk
 * primarytable's tId column to empty or drop them. The lookup methods answer existence questions
 * or assemble RecordBean and RecordBeanForSync objects from these tables.
 */
package com.jalrator.msecure.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.jalrator.msecure.CustomExceptionHandler;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.FieldsBean;
import com.jalrator.msecure.data.RecordBean;
import com.jalrator.msecure.data.RecordBeanForSync;
import com.jalrator.msecure.data.RecordFieldBean;
import com.jalrator.msecure.data.TypeBean;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.DecodeXMLString;
import com.jalrator.msecure.util.EncodeColumnName;
import com.jalrator.msecure.util.Util;
import java.io.File;
import java.util.ArrayList;

public class DBManager {


	/**
	 * Database file opened directly by isValidGroupID, which ignores the handle and name arguments
	 * the other methods take.
	 */
	private static String DBNAME = "MSDB.db";
	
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
			FieldsBean temp = (FieldsBean) fb.get(j);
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
					temp = (FieldsBean) fb.get(j);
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
	
}
