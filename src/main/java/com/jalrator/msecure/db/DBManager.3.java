/*
 * Reads and updates an SQLite store of record tables, each paired with a "p"-prefixed table whose
 * rows hold per-field metadata (type, shown, sensitive, order, sync ID). Every method opens the
 * database by name and closes it before returning, except getGroupsBean, which works on a handle
 * it is given. Encrypted field values go through decryptData with the shared AuthBlowFish key.
 * getWebLoginsInfo builds each login from getTableInfo, and getDetailedChild fills each entry from
 * getChildren, so metadata layout and column offsets must agree across all of them.
 */
package com.jalrator.msecure.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.jalrator.msecure.R;
import com.jalrator.msecure.data.ChildListDataBean;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.ShowableBean;
import com.jalrator.msecure.data.TableBean;
import com.jalrator.msecure.data.WebLoginBean;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.EncodeColumnName;
import com.jalrator.msecure.util.Util;
import java.util.ArrayList;
import java.util.Date;

public class DBManager 
{	
	/**
	 * Shared key passed to decryptData by every reader; all callers in this class use the same
	 * instance.
	 */
	public static Blowfish AuthBlowFish = null;
	/**
	 * Every method opens this file by name through Context.openOrCreateDatabase rather than
	 * holding a long-lived handle.
	 */
	private static String DBNAME ="MSDB.db";
		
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
}
