/*
 * Keeps user-defined record types and their records in one private SQLite database. The registry
 * table primarytable lists each type by tId, and each type gets a data table "t<tId>" plus a
 * property table "pt<tId>" whose five rows hold, per column, the data type, showable flag,
 * sensitive flag, display order and field ID. Record text is passed through encryptData and
 * decryptData with the shared AuthBlowFish, so that field must be set before records are written
 * or loaded. Type deletions are logged in deleted_types. Each public method opens the database
 * itself and closes it before returning.
 */
package com.jalrator.msecure.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.FieldBean;
import com.jalrator.msecure.data.MainTableBean;
import com.jalrator.msecure.data.TableProperty;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.EncodeColumnName;
import com.jalrator.msecure.util.FieldComparator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class DBManager {

	private static String DBNAME="MSDB.db";
	/**
	 * Used by every insert and read that encrypts or decrypts; nothing in this class assigns it,
	 * so callers must set it before using the record methods.
	 */
	public  static Blowfish AuthBlowFish =null;
	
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
	 * Produces the date with dashes, a literal T, then hour (kk, 1 to 24), minute and second
	 * separated by dots, followed by a numeric zone offset such as +0000.
	 */
	public static String createTimeStamp() {
		
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy'-'MM'-'dd'T'kk'.'mm'.'ssZ");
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
}
