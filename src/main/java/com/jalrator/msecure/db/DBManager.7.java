/*
 * Manages the app's local SQLite store, where a primarytable lists record types and each type's
 * records live in a table named "t" plus its tId. The upgrade methods rebuild every type table
 * into a fixed six-column layout followed by the user's field columns; the count methods walk
 * primarytable and tally rows across those tables. validateDB checks groups, type tables and their
 * "p" companion tables. The remaining helpers map between _id and tId and keep one-row
 * configuration tables, with the sync password passed through the shared AuthBlowFish instance.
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
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.TypeBean;
import com.jalrator.msecure.util.Blowfish;
import java.util.ArrayList;

public class DBManager
{
	/**
	 * Database opened by every method that is not handed a name or an open database.
	 */
	private static String DBNAME="MSDB.db";
	/**
	 * Shared cipher instance; both sync-config methods pass it to encryptData and decryptData, so
	 * it decides how the sync password is stored and read back.
	 */
	public static Blowfish AuthBlowFish = null;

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
	
}
