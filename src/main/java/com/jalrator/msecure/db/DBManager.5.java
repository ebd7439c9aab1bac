package com.jalrator.msecure.db;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.TableBean;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.SHA256;
import com.jalrator.msecure.util.Util;
import java.util.ArrayList;

public class DBManager {

	public static Blowfish AuthBlowFish = null;

	public static String IsLoggedIn = "";

	private static String DBNAME = "MSDB.db";

	public static String getSyncCribwithPass(Context context,String SyncPassword) {
		if(Constants.DEBUG) Log.d("DevLog", "getSyncCribwithPass");
		String CribStr = "";
		if(!SyncPassword.equals("")){
			Blowfish blowfish = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(SyncPassword));
			CribStr = DBManager.encryptData(context, blowfish,"Copyright (c) 2008 by Example Vendor Ltd");
			
			CribStr = CribStr.substring(0,CribStr.length()-14);
		}else if(DBManager.GetBooleanFlag(context,Constants.UseLocalPassword,false)){
			CribStr = DBManager.encryptNoPaddingData(context,AuthBlowFish, "Copyright (c) 2008 by Example Vendor Ltd");
		}
		
		return CribStr;
	}
	public static void setCrib(Context context, String crib ){
		SharedPreferences sp = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("crib", crib);
		ed.commit();
	}	
	

	/**
	 * Gets the blowfish instance.
	 * 
	 * @return the blowfish instance
	 */
	public static Blowfish getBlowfishInstance(String password) {
		Blowfish blowfish = new Blowfish();
		if (password != null)
			blowfish.setKey(password);
		return blowfish;
	}

	public static Blowfish getBlowfishInstance(byte[] password) {
		Blowfish blowfish = new Blowfish();
		if (password != null)
			blowfish.setKey(password);
		return blowfish;
	}
	/**
	 * Returns the crib string, padded with digits when it is shorter than the key data count.
	 * 
	 * @param context
	 * @return Cribing string
	 */
	public static String getCribString(Context context) {
		String CribStr = "Copyright (c) 2008 by Example Vendor Ltd";
		Integer TotalChar = CribStr.length();
		if (TotalChar < Constants.DESKeyDataCount && TotalChar > 0) {
			CribStr = CribStr + ("12345678").substring(0, (Constants.DESKeyDataCount - TotalChar));
		}
		return CribStr;
	}

	public static String GetEncryptedPasswordForDBV1(Context context, String password) {
		String EncryptedPassword = "";
		if (password != null && password.length() > 0) {
			Blowfish passwordBlowfish = DBManager.getBlowfishInstance(password);

			EncryptedPassword = DBManager.encryptNoPaddingData(context, passwordBlowfish,
					"Copyright (c) 2008 by Example Vendor Ltd");
		}
		return EncryptedPassword;
	}
	
	public static String GetEncryptedPassword(Context context, String password) {
		String EncryptedPassword = "";
		if (password != null && password.length() > 0) {
			Blowfish passwordBlowfish = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(password));
			EncryptedPassword = DBManager.encryptNoPaddingData(context, passwordBlowfish,
					"Copyright (c) 2008 by Example Vendor Ltd");
		}
		
		return EncryptedPassword;
	}
	
	public static void setAppPassword(Context context,String password){
		String PrthHasAuthStr = DBManager.GetEncryptedPassword(context, password);
		DBManager.ChangeConfig(context, "hasauth", PrthHasAuthStr);
		SetAuthBlowFish(context, password);
			
		DBManager.setPasswordSet(context, true);
	}
	/**
	 * 
	 * @param context
	 * @param password
	 *            : String password, if password is an empty string then we do not have authentication
	 *            key otherwise key will be created from given password
	 */
	public static void SetAuthBlowFish(Context context, String password) {

		if (Constants.DEBUG)
			Log.d("DevLog", "SetAuthBlowFish-------------------------------------------------------------------------");
		if (!password.equals("")) {
			AuthBlowFish = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(password));			
			IsLoggedIn = "true";
		} else {
			AuthBlowFish = getBlowfishInstance("");
			IsLoggedIn = "";
		}
	}

	/**
	 * Clear auth Blowfish.
	 */
	public static void ClearAuthStr(Context context) {
		IsLoggedIn = "";
	}

	/**
	 * This method decrypts data using the given blowfish. Null data becomes an empty string; if blowfish is
	 * null the data is returned as it is.
	 * 
	 * @param context
	 * @param blowfish
	 * @param to_decrypt
	 * @return decrypted string
	 */
	public static String decryptData(Context context, Blowfish blowfish, String to_decrypt) {
		if (to_decrypt == null)
			to_decrypt = "";
		else if (blowfish != null) {
			to_decrypt = _decryptData(context, blowfish, to_decrypt);
		}
		return to_decrypt;
	}

	/**
	 * Actual decryption happen here
	 * 
	 * @param context
	 * @param blowfish
	 * @param to_decrypt
	 * @return
	 */
	public static String _decryptData(Context context, Blowfish blowfish, String to_decrypt) {
		byte[] decryptedBytes = "".getBytes();
		try {
			if (blowfish.ValidKey) {
				byte[] tempBytes = Blowfish.hexStringBytesToCharacterBytes(to_decrypt.getBytes());
				decryptedBytes = blowfish.decrypt(tempBytes);
			}
		} catch (RuntimeException e) {
			if (Constants.DEBUG)
				Log.d("DevTrace", "exception in decryptBlowfish");
		} catch (Throwable e) {
		}
		if (blowfish.ValidKey)
			return Blowfish.printByteString(decryptedBytes);
		else
			return to_decrypt;
	}

	/**
	 * Actual decryption happen here
	 * 
	 * @param context
	 * @param blowfish
	 * @param to_decrypt
	 * @return
	 */
	public static byte[] decryptByteArray(Context context, Blowfish blowfish, byte[] to_decrypt) {
		byte[] decryptedBytes = "".getBytes();
		try {
			if (blowfish.ValidKey) {
				decryptedBytes = blowfish.decrypt(to_decrypt);
			}
		} catch (RuntimeException e) {
			if (Constants.DEBUG)
				Log.d("DevTrace", "exception in decryptBlowfish");
			e.printStackTrace();
		} catch (Throwable e) {
		}
		if (!blowfish.ValidKey)
			decryptedBytes = to_decrypt;

		return decryptedBytes;
	}

	/**
	 * This method encrypts data using the given blowfish. If the key is not valid the data is returned as it
	 * is; null data is encrypted as an empty string.
	 * 
	 * @param context
	 * @param blowfish
	 * @param to_encrypt
	 * @return encrypted string
	 */
	
	public static String encryptData(Context context, Blowfish blowfish, String to_encrypt) {
		String result = to_encrypt;
		try {
			// if in memory key is not valid then no need to encrype data we can return same data as it is
			if (!blowfish.ValidKey)
				return result;
		} catch (Exception e) {
			// do nothing return data as it is
			return result;
		}
		if (to_encrypt == null)
			to_encrypt = "";
		Log.d("DevLog", "to_encrypt.getBytes()= "+to_encrypt.getBytes().length);
		byte[] encryptedBytes = blowfish.encrypt(to_encrypt.getBytes());
		Log.d("DevLog", "to_encrypt.getBytes()= "+encryptedBytes.length);
		result = Blowfish.characterBytesToHexString(encryptedBytes);
		return result;
	
	
	}

	
	
	public static String encryptNoPaddingData(Context context, Blowfish blowfish, String to_encrypt) {
		String result = to_encrypt;
		// if in memory key is not valid then no need to encrype data we can return same data as it is
		if (!blowfish.ValidKey)
			return result;
		if (to_encrypt == null)
			to_encrypt = "";
		byte[] encryptedBytes = blowfish.encrypt_prthstring(to_encrypt.getBytes());
		result = Blowfish.characterBytesToHexString(encryptedBytes);
		return result;

	}	
	public static byte[] encryptByteArray(Context context, Blowfish blowfish, byte[] to_encrypt) {
		if (blowfish.ValidKey) {
			byte[] encryptedBytes = blowfish.encrypt(to_encrypt);
			to_encrypt = encryptedBytes;
		}
		return to_encrypt;
	}

	/**
	 * Decrypt data which we are finding in sqlitedb with the help of oldPass and newPass get convert it with
	 * the help of new blowfish
	 * 
	 * @param context
	 * @oldPass
	 * @newPassword
	 */
	public static void doEncryptData(Context context, String _DBNAME, String OldPassword, byte[] newPassword,
			int UserFieldsStartIndex) {
		Blowfish old_blowfish = getBlowfishInstance(OldPassword);
		Blowfish new_blowfish = getBlowfishInstance(newPassword);
		doEncryptData(context, _DBNAME, old_blowfish, new_blowfish, UserFieldsStartIndex);
	}

	/**
	 * Decrypt data which we are finding in sqlitedb with the help of oldPass and newBlowfish get convert it
	 * with the help of new blowfish
	 * 
	 * @param context
	 * @oldPass
	 * @newBlowfish
	 */
	public static void doEncryptData(Context context, String _DBNAME, String OldPassword, Blowfish new_blowfish,
			int UserFieldsStartIndex) {
		Blowfish old_blowfish = getBlowfishInstance(OldPassword);
		doEncryptData(context, _DBNAME, old_blowfish, new_blowfish, UserFieldsStartIndex);
	}

	/**
	 * Re-encrypts the data in sqlitedb from the old blowfish to the new blowfish, using the default user
	 * fields start index.
	 * 
	 * @param context
	 * @oldBlowfish
	 * @newblowfish
	 */
	public static void doEncryptData(Context context, String _DBNAME, Blowfish old_blowfish, Blowfish new_blowfish) {
		doEncryptData(context, _DBNAME, old_blowfish, new_blowfish, 5);
	}

	/**
	 * Decrypt data which we are finding in sqlitedb with the help of old and new blowfish get convert it with
	 * the help of new blowfish
	 * 
	 * @param context
	 * @param old_blowfish
	 * @param new_blowfish
	 * @param UserFieldsStartIndex
	 */
	public static void doEncryptData(Context context, String _DBNAME, Blowfish old_blowfish, Blowfish new_blowfish,
			int UserFieldsStartIndex) {
		if (old_blowfish != null && new_blowfish != null) {
			// loop for each table of db (t1, t2 ... so on)
			ArrayList<Integer> ids = getIds(_DBNAME, context, "tId", "primarytable");
			DataBaseHelper ObjDataBaseHelper = new DataBaseHelper(context, _DBNAME);
			SQLiteDatabase db = ObjDataBaseHelper.getWritableDatabase();
			for (int i = 0; ids != null && i < ids.size(); i++) {
				String tableName = "t" + ids.get(i);
				if (!db.isOpen())
					db = ObjDataBaseHelper.getWritableDatabase();
				if (doesTableExist(context, db, _DBNAME, tableName)) {
					Cursor cur = db.query(tableName, null, null, null, null, null, null);
					if (cur != null && cur.getCount() > 0) {
						cur.moveToFirst();
						// loop through all row of each table
						do {
							String[] cols = cur.getColumnNames();
							ContentValues cv = new ContentValues();
							// loop through all the columns of row
							for (int idIndex = 1; idIndex < cols.length; idIndex++) {
								if (idIndex == 1 || idIndex > UserFieldsStartIndex) {
									String old_encrypted = cur.getString(idIndex);
									if (Constants.DEBUG)
										Log.d("DevLog", "Old Encrypted = " + old_encrypted);
									String decrypted_value = decryptData(context, old_blowfish, old_encrypted);
									if (Constants.DEBUG)
										Log.d("DevLog", "Decrypted");
									String new_encrypted = encryptData(context, new_blowfish, decrypted_value);
									if (Constants.DEBUG)
										Log.d("DevLog", "New Encrypted = " + new_encrypted);
									cv.put("'" + cols[idIndex] + "'", new_encrypted);
								}
							}
							// loop through all the columns of row end.
							String idString = "__id__=" + cur.getInt(0);
							if (!db.isOpen())
								db = ObjDataBaseHelper.getWritableDatabase();
							db.update(tableName, cv, idString, null);
						} while (cur.moveToNext());
					}
					if (cur != null)
						cur.close();
				}
			}
			// loop for each table of db (t1, t2 ... so on)
			try {
				db.close();
			} catch (Exception e) {

			}
			try {
				ObjDataBaseHelper.close();
			} catch (Exception e) {

			}
		} else {
			Util.writeSDLogFile("DBManager.doEncryptData", "blowfish context == null");
		}
	}

	/**
	 * Re-encrypts the non-empty data of the given database inside one transaction, from the old blowfish to
	 * the new blowfish.
	 * 
	 * @param context
	 * @param tempdb
	 * @param dbname
	 * @param old_blowfish
	 * @param new_blowfish
	 * @param UserFieldsStartIndex
	 * @return false when there is nothing to convert or a blowfish is missing
	 */
	public static boolean doEncryptDataForSync(Context context, SQLiteDatabase tempdb, String dbname, Blowfish old_blowfish,
			Blowfish new_blowfish, int UserFieldsStartIndex) {

		if (old_blowfish != null && new_blowfish != null) {
			// loop for each table of db (t1, t2 ... so on)
			
			SetDBTransactionStart(tempdb);
			ArrayList<Integer> ids = getIdsForSync(tempdb, dbname,context,"tId","primarytable");
			if(Constants.DEBUG)Log.d("DevLog", "ids Size = "+ids.size());

			if(ids == null || ids.size()==0) {
				return false;
			}
			
			SQLiteDatabase database = ReopenDBObject(context,tempdb,dbname);
						
			for (int i = 0; ids != null && i < ids.size(); i++) {
                String tableName = "t" + ids.get(i);
                if(doesTableExist(context, database, dbname, tableName)){
                // get all columns of table with <tableName>
                    Cursor cur = database.query(tableName, null, null, null, null, null, null);
	                if (cur != null && cur.getCount() > 0) {
	                        cur.moveToFirst();
	                        // loop through all row of each table
	                        do {
	                                String[] cols = cur.getColumnNames();
	                                ContentValues cv = new ContentValues();
	                                // loop through all the columns of row
	                                for (int idIndex = 1; idIndex < cols.length; idIndex++) {
	                                	if (idIndex == 1 || idIndex > UserFieldsStartIndex) {
	                                		String old_encrypted = cur.getString(idIndex);
	                                		// empty values are left unchanged
	                                		if(old_encrypted == null || old_encrypted.equals("")){
	                    					
	                    					} else{
	                    						String decrypted_value = decryptData(context, old_blowfish, old_encrypted);
	                                			String new_encrypted = encryptData(context, new_blowfish, decrypted_value);
	                                			if(Constants.DEBUG)Log.d("DevLog3", "New Encrypted = " + new_encrypted);
	                                			cv.put("'" + cols[idIndex] + "'", new_encrypted);
	                    					}
	                                	}
	                                }
	                                
	                                // loop through all the columns of row end.
	                                String idString = "__id__=" + cur.getInt(0);
	                                database = ReopenDBObject(context,database,dbname);
	                                database.update(tableName, cv, idString, null);
	                        } while (cur.moveToNext());
	                			}
	                			if (cur != null)
	                			        cur.close();
	                			}				
		        }		
			SetDBTransactionEnd(database);
			return true;
		}else{
			Util.writeSDLogFile("DBManager.doEncryptData", "blowfish context == null");	
			return false;
		}		
	}
	
	public static void setProcessId( Context context, int privateKey ){
		SharedPreferences sp = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("pid", privateKey);
		ed.commit();
	}
	
	public static int getProcessId( Context context ){
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		int pid = prefs.getInt("pid", 0);
		return pid;
	}
	
	public static int getAutoLockValue(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		int TimeInterval = prefs.getInt("lock", 2);
		return TimeInterval;
	}

	public static void setAutoLockValue(Context context, int timeinterval) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("lock", timeinterval);
		prefsEditor.commit();
	}

	public static int getUrlLaunchOptionValue(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		int DialogFlag = prefs.getInt("url_launch", 1);
		return DialogFlag;
	}

	public static void setUrlLaunchOptionValue(Context context, int value) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("url_launch", value);
		prefsEditor.commit();
	}	

	public static int getAutoBackupValue(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		int DialogFlag = prefs.getInt("appbackup", 0);
		return DialogFlag;
	}

	public static int getAutoBackupValue_ForAlert(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		int DialogFlag = prefs.getInt("appbackup", -2);
		return DialogFlag;
	}

	
	
	public static void setAutoBackupValue(Context context, int value) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("appbackup", value);
		prefsEditor.commit();
	}

	public static boolean getAutoBackupDialogFlag(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		boolean DialogFlag = prefs.getBoolean("show_autobackupdialog_flag", true);
		return DialogFlag;
	}

	public static void setAutoBackupDialogFlag(Context context, boolean flag) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("show_autobackupdialog_flag", flag);
		prefsEditor.commit();
	}

	public static int getSelfDesValue(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		int TimeInterval = prefs.getInt("dest", 0);
		return TimeInterval;
	}
	
	

	public static void setSelfDesValue(Context context, int timeinterval) {
		SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("dest", timeinterval);
		prefsEditor.commit();
	}

	public static void setdestructCounter(Context contex, int counter) {
		SharedPreferences prefs = contex.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("destructCounter", counter);
		prefsEditor.commit();
	}
	

	public static int getdestructCounter(Context contex) {
		SharedPreferences prefs = contex.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
		int count = prefs.getInt("destructCounter", 1);
		return count;
	}

	public static void resetTableData(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("CONN.db", Context.MODE_PRIVATE, null);
		String sql = "DROP TABLE IF EXISTS connections;";
		db.execSQL(sql);
		sql = "CREATE TABLE connections (name TEXT, ipaddress TEXT);";
		db.execSQL(sql);
		db.close();
	}

	public static boolean isSearchResultThere(Context con, String table_name, String query) {
		boolean present = false;
		SQLiteDatabase db = con.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		Cursor c = db.query(table_name, new String[] { "tId" }, null, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			present = true;
		}
		for (int i = 1, j = c.getColumnCount(); i < j; i++) {
			if (i == 2) {
			} else {

				present |= c.getString(i).contains(query);
			}
		}
		c.close();
		db.close();
		return present;
	}

	public static int[] getTypeForTable(Context context, String lastMemTable) {
		int[] ret = null;

		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		Cursor cr = db.query(lastMemTable, null, null, null, null, null, null);
		if (cr != null && cr.getCount() > 0) {
			cr.moveToFirst();
			ret = new int[cr.getColumnCount()];

			TableBean tableValue = getTableInfo(context, lastMemTable.replace("p", ""), -1);
			if (tableValue.columns.length > 6) {
				for (int i = 6, j = 0; i < tableValue.columns.length; i++, j++) {
					try {
						ret[j] = cr.getInt(cr.getColumnIndex(tableValue.columns[i]));
					} catch (Exception e) {
					}
				}
			}
		}
		cr.close();
		db.close();
		return ret;
	}

	private static String removeSingleQuote(String formData) {
		return formData.replaceAll("'", "__SINGLE_QUOTE");
	}

	/**
	 * This function is use to add Single Quote while inserting into dB and updating DB.
	 * 
	 * @param dbData
	 * @return
	 */
	public static String addSingleQuote(String dbData) {

		return dbData.replaceAll("'", "''");
	}

	/**
	 * Escapes backslashes and single quotes with a backslash; null is returned as it is.
	 * 
	 * @param Value
	 * @return
	 */
	public static String EscapSingleQuote(String Value) {
		if (Value != null)
			return Value.replace("\\", "\\\\").replace("'", "\\'");
		else
			return Value;
	}

	public static void copyToUnassigned(Context context, String tableName) {
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		String copyStr = "insert into t1 ( ", fromColumns = "";
		Cursor cr;
		String[] columns = null;
		int t17fieldcount = 0;
		int limit;
		cr = db.query("t1", null, null, null, null, null, null);
		if (cr != null) {
			t17fieldcount = cr.getColumnCount();
			columns = cr.getColumnNames();

		}
		cr.close();

		cr = db.query(tableName, null, null, null, null, null, null);
		if (cr != null) {
			int totalF = cr.getColumnCount();
			if (totalF > t17fieldcount) {
				limit = t17fieldcount;
			} else {
				limit = totalF;
			}
			if (totalF > 0) {

				for (int i = 0; i < limit; i++) {
					String ColumnLabel = DecodeColumnName.GetValue(cr.getColumnName(i));
					if (Constants.DEBUG)
						Log.d("DevLog", "ColumnLabel =" + ColumnLabel);
					if (ColumnLabel.equals("_Notes_")) {
						fromColumns += " X.'" + cr.getColumnName(i) + "',";
						copyStr += "'" + cr.getColumnName(i) + "',";
					} else if (cr.getColumnName(i).equals("__tImage__")) {
						fromColumns += " '-1',";
						copyStr += "'" + cr.getColumnName(i) + "',";
					} else {
						fromColumns += " X.'" + cr.getColumnName(i) + "',";
						copyStr += "'" + columns[i] + "',";
					}
				}
				fromColumns = fromColumns.substring(0, fromColumns.length() - 1);
				fromColumns += " from " + tableName + " X";
				copyStr = copyStr.substring(0, copyStr.length() - 1);
				copyStr += ") select ";
			}
		}

		cr.close();

		if(Constants.DEBUG)Log.d("DevLog","copyStr+fromColumns"+ copyStr + fromColumns);
		db.execSQL(copyStr + fromColumns);
		db.close();

		DBManager.dropTable(context, tableName);
		DBManager.setLastType(context, "t1");

	}
}
