/*
 * Keeps the app's cached record list in an encrypted file named thequeue.dat inside a directory
 * the caller passes in. MainCache is a Vector used as a FIFO queue, but every writer puts exactly
 * one element into it: the whole ArrayList of FieldBean. Readers therefore fetch that list with
 * the inherited Vector.get(0). WriteData serializes the queue with Java object streams, encrypts
 * the bytes through DBManager with the AuthBlowFish setting and overwrites the file, and ReadData
 * reverses those steps. Each Rebuild method reads the list, changes one or more records, often
 * re-sorts with FieldComparator and writes the whole list back.
 */
package com.jalrator.msecure;

import android.content.Context;
import android.util.Log;

import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.FieldBean;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.FieldComparator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

//Queue holding the field list, stored encrypted in "thequeue.dat"
public class MainCache extends Vector
{
  MainCache() 
  {}

  /**
   * Appends at the tail, so get and peek return items in insertion order.
   */
  void put(Object object) 
  {
	    addElement(object);
  }

  /**
   * Removes and returns the head, or returns null when the queue is empty. This is not the
   * inherited Vector.get(int) that the Rebuild methods call, which leaves the element in place.
   */
  Object get() 
  {
    Object objectItem;
    
    if( isEmpty() )
    	objectItem = null;
    else
    {
    	objectItem = firstElement();
    	// removeElement drops the first element equal to objectItem, which is the head just read.
    	removeElement(objectItem);
    }

    return objectItem;
  }
  
  Object peek() 
  {
	    Object objectItem;
	    if( isEmpty() )
	    	objectItem = null;
	    else
	    	objectItem = firstElement();
	    
	    return objectItem;
  }
  
  /**
   * Any exception is printed and swallowed, so callers cannot tell whether the file was updated.
   * If the failure happens before the output stream opens, the old file stays as it was.
   */
  public static void WriteData (File Path , ArrayList<FieldBean> fieldInfoList , Context mContext )
  {
	  if (Constants.DEBUG)Log.d("MainCache" , "WriteData");
	  // A fresh one-element queue, so the file's earlier contents are replaced, not appended to.
	  MainCache theQueue = new MainCache();  
	  theQueue.put(fieldInfoList);
	  
	  try 
	  {
	  //Convert Java object to byte array
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  ObjectOutputStream oos = new ObjectOutputStream(baos);
		  oos.writeObject(theQueue);
		  // Closing flushes the object stream, so baos holds the complete serialized form before
		  // it is encrypted.
		  oos.close();
	  
		  byte[] buf_enc;
		  buf_enc = DBManager.encryptByteArray(mContext , DBManager.AuthBlowFish , baos.toByteArray());
	  
	  // now save this object (as a byte array) into a file
		  File f = new File(Path , "thequeue.dat");
		  FileOutputStream fos = new FileOutputStream(f);
		  fos.write(buf_enc);
		  fos.close();
	  } 
	  catch (Exception e) 
	  {
		  e.getMessage();
		  e.printStackTrace();
	  }
  }
  
  /**
   * Returns null when the file does not exist, or when reading, decrypting or deserializing
   * throws.
   */
  public static MainCache ReadData (File Path , Context mContext )
  {
	  if (Constants.DEBUG)Log.d("MainCache" , "ReadData");
	  MainCache theQueue = null; 
	  
	  try 
	  {
		File f = new File(Path , "thequeue.dat");
		if (f.exists() )
		{
		  //read in the object as a byte array
			FileInputStream fis = new FileInputStream(f);
			// The buffer is sized to the whole file so the encrypted block is decrypted in one
			// piece.
			byte[] buf = new byte[(int)f.length()];
			fis.read(buf);
			fis.close();
	  
		  //convert byte array to Java object
			byte[] buf_dec =  DBManager.decryptByteArray(mContext ,DBManager.AuthBlowFish,  buf);
		    ByteArrayInputStream bais = new ByteArrayInputStream(buf_dec);
			ObjectInputStream ois = new ObjectInputStream(bais);
			theQueue = (MainCache)ois.readObject();
			ois.close();
		}
	  } 
		  catch (Exception e) 
		  {
			  e.printStackTrace();
	
		  }
		  return theQueue;
  }
  
  /**
   * Discards the cached copy and rewrites the file from a full load of stored data; DeleteCache
   * does the same.
   */
  public static void RebuildArrayLists(Context mcontext , File Path)
  {
   ArrayList<FieldBean> fieldInfoList = DBManager.getStoredData(mcontext);
   WriteData(Path , fieldInfoList , mcontext);
  }
  
  /**
   * Sets the __favFlag__ column of the record matching both RecordID and TableID to "TRUE" or
   * "FALSE", then refreshes that record's child items. When the cache cannot be read, it starts
   * from getStoredData.
   */
  public static void RebuildArrayOnFavIconChange(Context mcontext , File Path, String RecordID, String TableID , Boolean FavFlag) 
  {  
	   MainCache cache = ReadData(Path ,mcontext);
	   ArrayList<FieldBean> fieldInfoList = cache != null ? (ArrayList<FieldBean>)cache.get(0) : DBManager.getStoredData(mcontext);
	   for (int i=0; i<fieldInfoList.size(); i++) 
	   {     	
		   if (fieldInfoList.get(i).id.equals(RecordID) && fieldInfoList.get(i).tableName.equals(TableID)) 
		   {      	
				FieldBean _fb = fieldInfoList.get(i);
				for(int colInd = 0 ; colInd < _fb.columns.size() ; colInd++)
				{
					if (_fb.columns.get(colInd).equals("__favFlag__"))
						_fb.values.set(colInd , FavFlag ? "TRUE" : "FALSE");
				}
				fieldInfoList.set(i , _fb);
				fieldInfoList.get(i).showableItems = DBManager.getChildren(mcontext , TableID, RecordID);
				// Sorting reorders the list, which is why the loop breaks straight after it
				// instead of going on with index i.
				Collections.sort(fieldInfoList, new FieldComparator());
				
				break;
		   }
	   }
	   WriteData(Path , fieldInfoList , mcontext);
  }
  
  //RebuildArrayListOnFavoriteChange
  public static void RebuildArrayListOnFavoriteChange(Context mcontext , File Path, String RecordID, String TableID , String FavFlagValue) 
  {  
	  ArrayList<FieldBean> fieldInfoList;
	  // ReadData may return null; the exception then thrown by cache.get(0) is caught below and
	  // leads to the full reload.
	  MainCache cache = ReadData(Path, mcontext);
	  try
	  {
		  fieldInfoList = (ArrayList<FieldBean>) cache.get(0);
			  
	      for (int i=0; i<fieldInfoList.size(); i++) 
		   {     	
			   if (fieldInfoList.get(i).id.equals(RecordID) && fieldInfoList.get(i).tableName.equals(TableID)) 
			   {      	
				    FieldBean _fb = fieldInfoList.get(i);				    				         		    
				    _fb.values.set(3, FavFlagValue);  // set(index, Object)
				    				    
				    fieldInfoList.set(i , _fb);
				    Collections.sort(fieldInfoList, new FieldComparator());
			   }
		   }	
	  }
	  catch (Exception ex)
	  {
		  fieldInfoList = DBManager.getStoredData(mcontext);
	  }
	  
	  WriteData(Path , fieldInfoList , mcontext);
  }
  
  
//RebuildArrayListOnEditDelete
  public static void RebuildArrayListOnEditDelete(Context mcontext , String action  , File Path, String RecordID, String TableID , String[] Columns,String[] UpdatedValues) 
  {
	  MainCache cache = ReadData(Path ,mcontext);
	  ArrayList<FieldBean> fieldInfoList;
	  
	  try
	  {
		  fieldInfoList = (ArrayList<FieldBean>) cache.get(0);
		  for (int i=0; i<fieldInfoList.size(); i++) 
		   {     	
			   if (fieldInfoList.get(i).id.equals(RecordID) && fieldInfoList.get(i).tableName.equals(TableID)) 
			   {      	
				   if ("edit".equals(action))
				   {
						FieldBean _fb = fieldInfoList.get(i);
						
						_fb.columns.clear();
						_fb.values.clear();
				
						// Columns and UpdatedValues are parallel arrays, and UpdatedValues must be
						// at least as long as Columns. The rebuilt columns and values lists keep
						// the order of these arrays.
						for (int colInd = 0; colInd < Columns.length; colInd++)
						{
							// A column named description, in any letter case, also updates the
							// bean's description field.
							if (Columns[colInd].toLowerCase().equals("description"))
								_fb.description = UpdatedValues[colInd];
							
							_fb.columns.add(Columns[colInd]);
							_fb.values.add(UpdatedValues[colInd]);
						}        		    
						fieldInfoList.set(i , _fb);
						fieldInfoList.get(i).showableItems = DBManager.getChildren(mcontext , TableID , RecordID);
						
						Collections.sort(fieldInfoList, new FieldComparator());
						
						break;
				   }	
				   else if ("delete".equals(action))
				   {
					   // Joins the favourite flag and mod date into slot 3 and puts "-1" in slot
					   // 4, which is the marker the deleteall and recoverall passes test for. For
					   // example, flag "TRUE" and date "12345" become "TRUE_12345" and "-1".
					   String value = fieldInfoList.get(i).values.get(3) + "_" + fieldInfoList.get(i).values.get(4);
					   fieldInfoList.get(i).values.set(4, "-1");  
					   fieldInfoList.get(i).values.set(3, value);
					   
					   break;
				   }	
				   else if ("permenent_delete".equals(action))
				   {
					   fieldInfoList.remove(i);
					   break;
				   }	
				   else if ("recover".equals(action))
				   {
					   String moddate = String.valueOf(new Date().getTime());
					   String favflgvalue  = fieldInfoList.get(i).values.get(3);
					   if (favflgvalue.indexOf(favflgvalue)> -1)						   
					   {
						   // Keeping the part before the first underscore undoes the delete join,
						   // so "TRUE_12345" gives back "TRUE".
						   String[] StrSplit = favflgvalue.split("_");
						   favflgvalue = StrSplit[0];
					   }
					   

					   fieldInfoList.get(i).values.set(4, moddate); 
					   fieldInfoList.get(i).values.set(3, favflgvalue);
					   
					   // Also writes the restored flag and the new time in epoch milliseconds to
					   // the database row, with the record id parsed as a long.
					   DBManager.RecoverdeletedRecordFromTable(mcontext, fieldInfoList.get(i).tableName, Long.parseLong(fieldInfoList.get(i).id), moddate, favflgvalue );
					   					   
					   break;
				   }
				   break;
			   }	
		   }	
	  }
	  catch (Exception ex)
	  {
		  fieldInfoList = DBManager.getStoredData(mcontext);
	  }
	  
	  
	  WriteData(Path , fieldInfoList , mcontext);
  }
  
  /**
   * Walks the whole list. With deleteall, every record whose slot 4 is "-1" is removed from both
   * the database and the list. With recoverall, each such record is restored as in the single
   * recover action. Records with null or empty values are skipped. When the cache file cannot be
   * read, the list is loaded from stored data.
   */
  public static void RebuildArrayListOnDeleteRecoverAll(Context mcontext , String action  , File Path)
  {  
	  MainCache ObjQueue = ReadData(Path ,mcontext);
	  ArrayList<FieldBean> fieldInfoList =  ObjQueue != null ? (ArrayList<FieldBean>)ObjQueue.get(0) : DBManager.getStoredData(mcontext);
	  if (Constants.DEBUG)Log.d("DevTrace" , "Count: " + fieldInfoList.size());
	  Iterator<FieldBean> IteratorFB = fieldInfoList.iterator();
	  
	  while (IteratorFB.hasNext())
	  {
		  FieldBean fbItem = IteratorFB.next();
		  if (action.equals("deleteall"))
		  {
			  if (fbItem.values != null && fbItem.values.size() > 0)
			  if (fbItem.values.get(4).equals("-1"))
			  {
				  DBManager.deletePermenentProcess(mcontext, fbItem.tableName , Long.parseLong(fbItem.id));
				  // Removal goes through the iterator so the loop in progress stays valid.
				  IteratorFB.remove();
			  }
			  
		  }
		  else 
		  if (action.equals("recoverall"))
		  {
			  if (fbItem.values != null && fbItem.values.size() > 0)
			  if (fbItem.values.get(4).equals("-1"))
			  {
				  String moddate = String.valueOf(new Date().getTime());
				   String favflgvalue  = fbItem.values.get(3);
				   if (favflgvalue.indexOf(favflgvalue)> -1)						   
				   {
					   String[] StrSplit = favflgvalue.split("_");
					   favflgvalue = StrSplit[0];
				   }					   

				   fbItem.values.set(4, moddate); 
				   fbItem.values.set(3, favflgvalue);
				   
				   DBManager.RecoverdeletedRecordFromTable(mcontext, fbItem.tableName, Long.parseLong(fbItem.id), moddate, favflgvalue );
			  }
		  }
		  
	  }
	  WriteData(Path , fieldInfoList , mcontext);
  }
  
  //Rebuild the ArrayList; when the cached list is not found, recreate the FieldBean list from the local data store
  public static void RebuildArrayListOnAdd(Context mcontext , File Path, long RecordID , String tableName) 
  {
	  ArrayList<FieldBean> fieldInfoList;
	  try 
	  {
		  fieldInfoList = (ArrayList<FieldBean>) ReadData(Path, mcontext).get(0);	
	  }
	  catch (Exception ex)
	  {
		  fieldInfoList = DBManager.getStoredData(mcontext);
	  }
	  try
	  {
		  // When the record is not found, nothing is added, but the list is still sorted and
		  // rewritten. An exception here skips the write, so the file keeps its earlier contents.
		  FieldBean _fb = DBManager.getSingleData(mcontext, tableName, RecordID);
		  if (_fb != null)
			  fieldInfoList.add(_fb);
		  Collections.sort(fieldInfoList, new FieldComparator());
		  WriteData(Path , fieldInfoList , mcontext);
	  }
	  catch (Exception ex)
	  {}
  }
  
  
  
  
  public static void DeleteCache(File Path , Context mContext)
  {
	  ArrayList<FieldBean> fieldInfoList = DBManager.getStoredData(mContext);
	  WriteData(Path , fieldInfoList , mContext);
  }   
}
