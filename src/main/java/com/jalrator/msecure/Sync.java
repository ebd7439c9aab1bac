/*
 * Converts the local SQLite database to and from plist XML so it can be backed up to storage or
 * Dropbox, restored from those archives, and merged with a sync file. Backups run DBToPList, then
 * writePListToCacheFile or putSyncXMLStringToFile, then MSIMBackupCommonProcess, which packs the
 * compressed XML and the custom photo and icon files behind a 24-byte header. Restores unpack that
 * layout in ProcesswithMSIMFile and pass the XML to RestoreFromString, which rebuilds TEMP.db
 * through PListToTempDB and copies it over the live database. Syncs go through syncFromFile, a
 * state machine that merges groups, types, records, deletions and icons into TEMP.db before
 * installing it. Most steps poll DBManager.GetThreadState and stop when it returns false, and
 * outcomes come back as a boolean plus errorString and the public flag and crib fields.
 */
package com.jalrator.msecure;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalrator.msecure.data.Attachments;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.DeletedGroupsBean;
import com.jalrator.msecure.data.DeletedRecordBean;
import com.jalrator.msecure.data.DeletedTypeBean;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.PhotoIconList;
import com.jalrator.msecure.data.RecordBean;
import com.jalrator.msecure.data.RecordBeanForSync;
import com.jalrator.msecure.data.SyncAddRecordInfo;
import com.jalrator.msecure.data.TypeBean;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.db.DataBaseHelper;
import com.jalrator.msecure.plist.AbstractWriter;
import com.jalrator.msecure.plist.PlistFactory;
import com.jalrator.msecure.plist.PlistProperties;
import com.jalrator.msecure.plist.PlistReaderException;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.DecodeXMLString;
import com.jalrator.msecure.util.Dropbox;
import com.jalrator.msecure.util.EncodeColumnName;
import com.jalrator.msecure.util.EncodeXMLString;
import com.jalrator.msecure.util.ParsePList;
import com.jalrator.msecure.util.SHA256;
import com.jalrator.msecure.util.Util;
import com.jalrator.msecure.util.Zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class Sync {
	private static final boolean	SYNC_DEBUG 					= false;
	/**
	 * Static, so every Sync instance uses the Context given to the most recent constructor for
	 * resources, files and DBManager calls.
	 */
	private static Context 			mContext;
	/**
	 * Text of the last failure, filled from a string resource by setErrorStr or setErrorString;
	 * nothing in this class clears it on success, so callers read it only after a false return.
	 */
	private String 					errorString;
			
	// plist objects
	private PlistProperties 		plistProperties;
	/**
	 * Scratch holders that DBToPList fills while it builds the plist tree; body is the root
	 * dictionary it returns, and the others are reused for each group, type, field, record and
	 * deleted entry, so two DBToPList runs on one instance must not overlap.
	 */
	private PlistProperties 		body 						= null;
	private PlistProperties 		groupRecord 				= null;
	private PlistProperties 		typeRecord 					= null;
	private PlistProperties 		typeField 					= null;
	private PlistProperties 		recordList 					= null;
	private PlistProperties 		recordFields 				= null;
	private PlistProperties 		recordField 				= null;
	private Vector<PlistProperties> groupsArray 				= null;
	private Vector<PlistProperties> typesArray 					= null;
	private Vector<PlistProperties> fieldsArray 				= null;
	private Vector<PlistProperties> recordsArray 				= null;
	private ArrayList<String> 		attachmentsArray 			= null;
	private Vector<PlistProperties> deletedRecordsArray 		= null;
	private PlistProperties 		deletedRecordList 			= null;
	private Vector<PlistProperties> deletedTypesArray 			= null;
	private PlistProperties 		deletedTypesList 			= null;
	private Vector<PlistProperties> deletedGroupsArray 			= null;
	private PlistProperties 		deletedGroupsList 			= null;
	private Vector<PlistProperties> iconsListArray 				= null;
	private PlistProperties 		iconsList 					= null;
	private Vector<PlistProperties> DeletediconsListArray 		= null;
	private PlistProperties 		DeletediconsList 			= null;
	
	/**
	 * Set to true when the crib in a restored or synced file does not match the local one;
	 * syncFromFile resets it to false after a passing password check, while RestoreFromString only
	 * ever sets it.
	 */
	public boolean SyncPasswordError = false;
	/**
	 * When true, syncFromFile compares against the sync crib, re-keys TEMP.db with the
	 * sync-password key before merging and reverses that during install; when false the local crib
	 * is used and no re-keying happens.
	 */
	public boolean DropBoxSyncProcess = false;
	/**
	 * Makes the restore password check use the sync crib instead of the local crib, and lets an
	 * empty entered password fall back to the stored sync password when the restored data is
	 * re-keyed.
	 */
	public boolean DropBoxBackupRestoreProcess = false;
	/**
	 * When true, sync output is cribbed and keyed with NewEnteredSyncPassword instead of the
	 * stored sync password, and the sync file is rewritten even if
	 * DBManager.AllowToWriteSyncFile() returns false.
	 */
	public boolean SyncViaSyncPasswordChange = false;
	/**
	 * Replacement sync password used while SyncViaSyncPasswordChange is set; syncFromFile clears
	 * it after TEMP.db is installed.
	 */
	public String  NewEnteredSyncPassword = "";
	/**
	 * Crib and hint taken from a file whose crib did not match, or read by GetDropBoxPassword, so
	 * the caller can test a password against them.
	 */
	public String  XmlPasswordCrib = "";
	public String  XmlSyncPasswordHint = "";
	/**
	 * Format version of a restore file whose password check failed; RestoreFromString stores
	 * plist.version here before stopping.
	 */
	public int  RestoreXmlFileVersion = 3;
	/**
	 * Version written into generated plists and read by DBToPList: 1 limits output to active
	 * types, leaves out groups, favorites and deleted groups, and takes crib and key from
	 * V1BackupPassword; 2 and above add those parts.
	 */
	public Integer XMLVersion = 3;
	/**
	 * Password for version-1 backup output; both the crib and the encryption key of the written
	 * file are derived from it.
	 */
	public String  V1BackupPassword = "";	
	
	/**
	 * Crib that the last DBToPList run wrote into its plist; BackupToSDFile compares it with the
	 * expected crib after an automatic backup and then clears it.
	 */
	public String  AutoBackupCrib = "";
	
	// constructor
	public Sync (Context c) { 
		this.NewEnteredSyncPassword = "";
		this.SyncViaSyncPasswordChange = false;
		
		this.SyncPasswordError = false;
		this.XmlPasswordCrib = "";
		this.XmlSyncPasswordHint = "";
		this.RestoreXmlFileVersion = 3;
		
		// Replaces the shared static context for all Sync instances, not just this one.
		mContext = c;
		XMLVersion = 3;
	}
	
	// get 
	public String getErrorString() {	
		return errorString;
	}
	
	public void setErrorString(String s) {
		errorString = s;
	}
	
	// backup
	public boolean BackupToSDFile(String fileName, Boolean AutoBackup, String AutoBackupDBName) {
		// Builds the plist in the cache, packs it with custom photos and icons into fileName under
		// the fixed external-storage directory, and mirrors the archive to the external SD card
		// directory when that exists. Returns true only when the archive was written; a missing
		// directory or failed step sets an error string, and a failed mirror copy is logged
		// without changing the result.
		final String METHOD_NAME = "BackupToSDFile";
		
		boolean result = false;
		// Cleared first so the comparison below sees only the crib written by this backup's
		// DBToPList run.
		AutoBackupCrib = "";
		
		if (!Util.verifyMSecureDir()) {
			setErrorStr(METHOD_NAME + "->verifyMSecureDir", R.string.syncSDAccessErrorStr);
		}
		else if (BackupToCacheFile (AutoBackup, AutoBackupDBName)) {
			File dbXmlFile = new File(mContext.getCacheDir(), DBManager.GetPlistFileName(AutoBackup));
			// Automatic backups check the crib they just wrote against the one the current
			// settings produce: a pending sync password change uses NewEnteredSyncPassword,
			// version 1 uses V1BackupPassword, and otherwise the local crib is used.
			if (AutoBackup && dbXmlFile.exists()) {
				String tempCrib;
				if(SyncViaSyncPasswordChange){
					tempCrib = DBManager.getSyncCribwithPass(mContext, NewEnteredSyncPassword);
				}
				else if(XMLVersion == 1){
					tempCrib = DBManager.getCribForV1BackupFile(mContext, V1BackupPassword);
				}
				else{
					tempCrib = DBManager.getCrib(mContext);
				}
				// A mismatch does not stop the backup; it only raises the AutoBackupError flag and
				// writes a log entry, and the archive is still created.
				if(!tempCrib.equalsIgnoreCase(AutoBackupCrib)) {
					// the crib written into the auto backup does not match the current password
					DBManager.setBooleanFlag (mContext, "AutoBackupError", true);
					Util.CreateSDLogFile();
					Util.writeSDLogFile("AutoBackup Error ", "Version: " + com.jalrator.msecure.data.Constants.AppVersion);
				}
			}
			AutoBackupCrib = "";
			File MSIMfile = new File("/sdcard/mSecure/", fileName);
			boolean successflag = MSIMBackupCommonProcess(AutoBackup, MSIMfile, dbXmlFile);
			// The intermediate XML is deleted whether packing succeeded or not.
			dbXmlFile.delete();
			
			// The mirror copy runs only after a successful write and only if
			// verifyMSecureDirOnExternalSDCard confirms the external directory.
			if (successflag && Util.verifyMSecureDirOnExternalSDCard()) {
				try {
					File InternalSDCardFile = new File("/sdcard/mSecure/", fileName);
					File ExternalSDCardFile = new File(com.jalrator.msecure.data.Constants.MSECURE_External_SD_DIR, fileName);
					Util.copyDirectory(InternalSDCardFile,ExternalSDCardFile);
				}
				catch (IOException e) {
					CustomExceptionHandler.putlog(e, "Backup To SD Card");
				}
			}
			result = successflag;
		}
		
		return result;
	}
	
	/**
	 * Writes an archive laid out as a 24-byte header (checksum, compressed-XML size and image size
	 * as little-endian longs), the zip-compressed plist, then one entry per custom photo and icon:
	 * three little-endian ints (name length, data length, their sum), the name bytes and the file
	 * bytes. Example: 1000 compressed bytes plus one photo with a 12-byte name and 500 bytes gives
	 * imageBytes 12+12+500=524, checksum 1524 and a 1548-byte buffer. Manual backups return false
	 * whenever GetThreadState turns false; automatic ones skip those checks.
	 */
	private boolean MSIMBackupCommonProcess  (Boolean AutoBackup, File MSIMfile, File DBPlistFile) {
		int SBackupHeaderSize = 24;
		long imageBytes = 0;
		
		// A null compression result fails the backup before any image file is read.
		byte[] databaseBytes = Zip.CompressBytesFromFile(DBPlistFile);
		if(databaseBytes == null) {
			setErrorStr("BackupToSDFile->compressXMLFileToMSCXBackupFile", R.string.syncPListParseErrorStr);
			return false;
		}
		long dbBytes = databaseBytes.length;
		
		if (!AutoBackup && !DBManager.GetThreadState(mContext)) {
			return false;
		}
		
		ArrayList<PhotoIconList> ObjPhotoIconList = new ArrayList<PhotoIconList>();
		
		// Photos are collected first, then icons; ProcesswithMSIMFile later routes each entry by
		// its name prefix and extension, not by this order.
		File[] photofiles = DBManager.getPhotosPath(mContext).listFiles(DBManager.CustomPhotosFilter);
		for (File file:photofiles) {
			if(!file.isDirectory()) {
				byte[] fnamebytes = file.getName().getBytes();
				byte[] fileBytes = Util.getFileBytes(file);
				
				PhotoIconList ObjPhotoIcon = new PhotoIconList();
				ObjPhotoIcon.PhotoName = fnamebytes;
				ObjPhotoIcon.Photo = fileBytes;
				
				ObjPhotoIconList.add(ObjPhotoIcon);
			}
		}
		
		File[] iconfiles = DBManager.getIconsPath(mContext).listFiles(DBManager.CustomIconFilter);
		for (File file:iconfiles) {
			if(!file.isDirectory()) {
				byte[] fnamebytes = file.getName().getBytes();
				byte[] fileBytes = Util.getFileBytes(file);
				
				PhotoIconList ObjPhotoIcon = new PhotoIconList();
				ObjPhotoIcon.PhotoName = fnamebytes;
				ObjPhotoIcon.Photo = fileBytes;
				
				ObjPhotoIconList.add(ObjPhotoIcon);
			}
		}
		
		for (PhotoIconList ObjPhotoIcon:ObjPhotoIconList) {
			imageBytes += 12; // three 4-byte ints per entry: name size, image size, their sum
			imageBytes += (ObjPhotoIcon.PhotoName.length + ObjPhotoIcon.Photo.length);
		}
		
		if (!AutoBackup && !DBManager.GetThreadState(mContext)) {
			return false;
		}
		
		long checksum = dbBytes + imageBytes;
		
		// header: checksum, database size and image size as little-endian longs
		ByteBuffer byteBuffer = ByteBuffer.allocate((int)(SBackupHeaderSize + dbBytes + imageBytes));
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putLong(checksum);
		byteBuffer.putLong(dbBytes);
		byteBuffer.putLong(imageBytes);
		byteBuffer.put(databaseBytes);
		
		if (!AutoBackup && !DBManager.GetThreadState(mContext)) {
			return false;
		}
		
		// Entries are written in list order, each with the name-plus-data sum repeated as the
		// check value the reader compares against.
		for (PhotoIconList ObjPhotoIcon:ObjPhotoIconList) {
			 int nameSize = ObjPhotoIcon.PhotoName.length;
			 int imageSize = ObjPhotoIcon.Photo.length;
			 
			 byteBuffer.putInt(nameSize);
			 byteBuffer.putInt(imageSize);
			 byteBuffer.putInt(nameSize+imageSize);
			 
			 byteBuffer.put(ObjPhotoIcon.PhotoName);
			 byteBuffer.put(ObjPhotoIcon.Photo);
		}
		
		if (!AutoBackup && !DBManager.GetThreadState(mContext)) {
			return false;
		}
		
		// Only a failed file write sets an error string here; the earlier false returns on
		// cancellation leave errorString as it was.
		if (!Zip.WriteByteBufferToMSIMFile(byteBuffer,MSIMfile)) {
			setErrorStr("BackupToSDFile->WriteByteBufferToMSIMFile", R.string.syncSDAccessErrorStr);
			return false;
		}
		return true;
	}
	
	/**
	 * Uploads an encrypted backup archive to the Dropbox backup folder as BackupFileName. It
	 * returns false without doing anything unless a sync password is stored or the
	 * UseLocalPassword flag is set. The database is copied to AUTOBACKUP_DROPBOX_TEMP.db, re-keyed
	 * with the sync password when one exists, turned into plist XML and packed by
	 * MSIMBackupCommonProcess into a cache file that is deleted after upload. The handler gets
	 * what=3 messages with progress text and a final empty message 0. The Context parameter
	 * shadows the static field here, while the helpers it calls use the field.
	 */
	public boolean BackuptoDropbox (Context mContext,boolean AutoBackup, String BackupFileName, Handler handler) {
		final String METHOD_NAME = "BackuptoDropbox";
		
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace",METHOD_NAME + " 1");}
		
		boolean successflag;
		if (DBManager.GetSyncConfigValue(mContext).equals("") && !DBManager.GetBooleanFlag (mContext, com.jalrator.msecure.data.Constants.UseLocalPassword, false)) {
			successflag = false;
		}
		else {
			successflag = true;
			if (handler != null) {
				Message msgCount = Message.obtain();
				msgCount.what = 3;
				msgCount.obj = mContext.getString (R.string.backupDropboxCreateProgressMessageStr).toString();
				handler.sendMessage (msgCount);
			}
			
			if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace",METHOD_NAME + " 2");}
			if (Dropbox.IsAuthenticated (mContext)) {
				if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace",METHOD_NAME + " 3");}
				
				// The live database is never re-keyed here; all encryption and export work happens
				// on this copy.
				if (!Util.copyDBToTempDBUsingCursor (mContext,"AUTOBACKUP_DROPBOX_TEMP.db")) {
					successflag = false;
				}
				if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace",METHOD_NAME + " 4");}
				
				if (successflag) {
					try {
						String SyncPassword = DBManager.GetSyncConfigValue(mContext);
						if (!SyncPassword.equals("")) {
							// With a stored sync password the copy is passed to doEncryptData with
							// AuthBlowFish first and the SHA-256-derived sync key second; without
							// one the copy keeps its current encryption.
							DBManager.doEncryptData (mContext, "AUTOBACKUP_DROPBOX_TEMP.db", DBManager.AuthBlowFish, DBManager.getBlowfishInstance(
									SHA256.HashStringToByteArray(SyncPassword)));
						}
			
						// Get plist file
						plistProperties = DBToPList (false,false,AutoBackup,"AUTOBACKUP_DROPBOX_TEMP.db");
						// writePListToCacheFile reads the plistProperties field assigned on the
						// line before, so the two calls must stay in this order; an exception from
						// either marks the backup failed.
						writePListToCacheFile (AutoBackup);
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace",METHOD_NAME + " 5");}
					}
					catch (Exception e) {
						successflag = false;
					}
				}
				
				if (successflag) {
					//Create MSIM File
					File msimFile = new File(mContext.getCacheDir(), "dropbox_" + BackupFileName);
					File dbXmlFile = new File(mContext.getCacheDir(), DBManager.GetPlistFileName(AutoBackup));
					msimFile.delete();
					successflag = MSIMBackupCommonProcess(AutoBackup, msimFile, dbXmlFile);
					dbXmlFile.delete();
					
					if (successflag) {
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace",METHOD_NAME + " 6");}
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace",METHOD_NAME + " 7");}
						
						if (handler != null) {
							Message msgCount = Message.obtain();
							msgCount.what = 3;
							msgCount.obj = mContext.getString (R.string.backupDropboxUploadProgressMessageStr).toString();
							handler.sendMessage (msgCount);
						}
					
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace",METHOD_NAME + " 8");}
						Dropbox.uploadDropboxFile (mContext,msimFile,"/mSecure/backup/"+BackupFileName);
						msimFile.delete();
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace",METHOD_NAME + " 9");}
					}
				}
			}
			
			// Sent on every path past the password check, including when Dropbox is not
			// authenticated, so the caller can close its progress display.
			if (handler != null) {
				handler.sendEmptyMessage (0);
			}
		}
		
		return successflag;
	}
	
	/**
	 * Runs DBToPList and then writePListToCacheFile as a small state machine: states 0 and 2 build
	 * the plist, 1 writes it, 3 ends with true and 4 with false. Manual backups end in 4 as soon
	 * as GetThreadState is false; automatic backups ignore it. Example: a PlistReaderException
	 * goes from 0 straight to 4 with the parse error string set.
	 */
	public boolean BackupToCacheFile(Boolean AutoBackup, String AutoBackupDBName) {
		final String METHOD_NAME = "BackupToCacheFile";
		
		int state = 0;
		
		do { 
			switch (state) {
				case 0: // START
				case 2: // WRITE_PLIST_FILE
					if (AutoBackup ? false : !DBManager.GetThreadState (mContext)) {
						state = 4;
						break;
					}
					
					try {
						plistProperties = DBToPList (AutoBackup, AutoBackupDBName);
					}
					catch (PlistReaderException e) {
						setErrorStr(METHOD_NAME+"->UPDATE_PLIST", R.string.syncPListParseErrorStr);
						state = 4;
						break;
					}
					
					state = 1;
					break;
				case 1: // WRITE_PLIST_FILE
					if (AutoBackup ? false : !DBManager.GetThreadState (mContext)) {
						state = 4;
						break;
					}
					
					if (!writePListToCacheFile (AutoBackup)) {
						setErrorStr(METHOD_NAME+"->WRITE_PLIST_FILE", R.string.syncDBUpdateErrorStr);
						state = 4;
						break;
					}
					   
					state = 3;
					break;
				case 3:
				case 4:
					break;
				default:
					state = 4;
					setErrorStr(METHOD_NAME, R.string.syncUnknownErrorStr);
					break;
			}
		} while (state != 3 && state != 4);
		
		return (state == 3) ? true : false;
	}
	
	// restore
	public boolean RestoreFromDropboxFile(String fileName, String EnteredPassword)
	{
		// Restores from a backup the caller already placed in the cache directory. Names
		// containing .mscx are expanded from the fixed cache name dropbox_backup.mscx rather than
		// fileName, names containing .msim go to ProcesswithMSIMFile, and anything else is read
		// from cache temp.xml. Only the presence of the substring is tested, so a name such as
		// a.mscx.old also takes the .mscx branch.
		boolean result = false;
		
		if (DBManager.GetThreadState (mContext)) {
			if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "RestoreFromSDFile- fileName : "+ fileName);}
			if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "RestoreFromSDFile- fileName lastIndexOf : "+ fileName.lastIndexOf(".mscx"));}
			
			if (fileName.lastIndexOf(".mscx") > -1) {
				//Backup MSCX File Process 
				if (!Zip.expandMSCXFileToXMLFile(
						mContext, "dropbox_backup.mscx",
						new File(mContext.getCacheDir(), "temp.xml"),
						mContext.getCacheDir().getPath())) {
					setErrorStr("RestoreFromSDFile->expandMSCXFileToXMLFile", R.string.syncPListParseErrorStr);
					return false;
				}
				// The expanded XML is read back from the cache temp.xml that
				// expandMSCXFileToXMLFile was told to write.
				String temp = new String(Util.readTempXMLFileToString (mContext));
				if (!RestoreFromString(temp, EnteredPassword)){
					return false;
				}
			}
			else {
				if (fileName.lastIndexOf(".msim") > -1) {
					//Backup MSIM File Process 
					String XMLfileName = "temp.xml";
					File msimFile = new File(mContext.getCacheDir(), fileName);
					File xmlFile = new File(mContext.getCacheDir(), XMLfileName);
					// Returns ProcesswithMSIMFile's result directly, so the final GetThreadState
					// check below does not apply to archives.
					return ProcesswithMSIMFile (mContext, msimFile, xmlFile, EnteredPassword,false,null);
				}
				String temp = new String(Util.readCacheFileToString (mContext, "temp.xml"));
				if (!RestoreFromString(temp, EnteredPassword)){
					return false;
				}
			}
			
			// A cancellation raised during the restore still makes the result false even though
			// RestoreFromString may already have installed the data.
			if (DBManager.GetThreadState (mContext)) {
				result = true;
			}
		}
		
		return result;
	}
	
	public boolean RestoreFromSDFile(String fileName, String EnteredPassword, String MSCXFilePath)
	{
		// Same dispatch as RestoreFromDropboxFile, but archives are read from MSCXFilePath under
		// the given name, and plain XML is read from external storage by fileName through
		// Util.readSDFileToString.
		boolean result = false;
		String XMLfileName = fileName;
		
		if (DBManager.GetThreadState (mContext)) {
			if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "RestoreFromSDFile- fileName: "+ fileName+" - MSCXFilePath: "+ MSCXFilePath);}
			
			if (fileName.lastIndexOf(".mscx") > -1) {
				//Backup MSCX File Process 
				XMLfileName = "temp.xml";
				if (!Zip.expandMSCXFileToXMLFile(
						mContext, fileName,
						new File(mContext.getCacheDir(), XMLfileName),
						MSCXFilePath)) {
					setErrorStr("RestoreFromSDFile->expandMSCXFileToXMLFile", R.string.syncPListParseErrorStr);
					return false;
				}
				String temp = new String(Util.readTempXMLFileToString (mContext));
				if (!RestoreFromString(temp, EnteredPassword)){
					return false;
				}
			}
			else {
				if (fileName.lastIndexOf(".msim") > -1) {
					//Backup MSIM File Process 
					XMLfileName = "temp.xml";
					File msxmFile = new File(MSCXFilePath, fileName);
					File xmlFile = new File(mContext.getCacheDir(), XMLfileName);
					return ProcesswithMSIMFile (mContext, msxmFile, xmlFile, EnteredPassword,false,null);
				}
				String temp = new String(Util.readSDFileToString(XMLfileName));
				if (!RestoreFromString(temp, EnteredPassword)){
					return false;
				}
			}
			
			if (DBManager.GetThreadState (mContext)) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Unpacks an archive in the layout MSIMBackupCommonProcess writes: it checks the header,
	 * expands the compressed plist into outFile, then restores it when syncFlag is false or merges
	 * it with syncFromFile when true, and finally writes each photo and icon entry into its
	 * folder. Restores delete the existing custom photo and icon files before those entries are
	 * written. Returns false on an empty file, a bad header, a size mismatch, a failed restore or
	 * merge, or any failed image write; a failed write does not stop the remaining entries.
	 */
	private boolean ProcesswithMSIMFile (Context mContext, File infile, File outFile, String EnteredPassword,boolean syncFlag, Handler handler) {
		// Leftover output from an earlier run is removed before the new expansion.
		if (outFile.exists()) {
			outFile.delete();
		}
		
		String ErrorTemplate = "Error: Could not restore, failed %s";
		boolean Retval = true;
		
		// The whole file is read into one array sized from its length; a zero-length file is
		// rejected before any read.
		byte[] fileContent = new byte[(int) infile.length()];
		long physicalSize = infile.length();

		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace","FileLength= "+physicalSize);}
		
		if(physicalSize==0) {
			setErrorString(String.format(ErrorTemplate, "reading backup file"));
			Retval = false;
		}
		else {
			try
			{
				FileInputStream fin = new FileInputStream(infile);
				fin.read(fileContent);
				fin.close();
			}
			catch (IOException ex)
			{
				setErrorString(String.format(ErrorTemplate, "opening backup file"));
				return false;
			}
			ByteBuffer buffer = ByteBuffer.wrap(fileContent);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			
			// the header holds three longs; only their low 4 bytes are read
			int checksum = buffer.getInt(0);
			int dbBytes = buffer.getInt(8);
			int imageBytes = buffer.getInt(16);
			// Example: header values 1524, 1000 and 524 pass because 1000 + 524 = 1524; any other
			// sum rejects the file before decompression.
			if (dbBytes + imageBytes != checksum) {
				setErrorString(String.format(ErrorTemplate, "backup header checksum"));
				Retval = false;
			} 
			else 
			{
				if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace",checksum+"= "+dbBytes+"= "+imageBytes);}
				
				int SBackupHeaderSize = 24;
				int CurrentIndex = SBackupHeaderSize;
				
				// The header sizes must also match the bytes on disk, 24 + 1000 + 524 = 1548 in
				// the example, so truncated or padded files are rejected.
				if (dbBytes + imageBytes + SBackupHeaderSize == physicalSize) 
				{
					byte[] bs = new byte[dbBytes + 24];
					byte[] databaseBytes = new byte[dbBytes + 24];
					int index = 0;
					
					// Copies the dbBytes compressed bytes that follow the header, offsets 24
					// through dbBytes + 23, to the start of databaseBytes.
					for (int i = CurrentIndex; i < (dbBytes + 24); i++)
					{
						databaseBytes[index] = buffer.get(i);
						index++;
					}
					
					Zip.expandFileFromBytesArray(databaseBytes,outFile);
					
					// On restore the database is replaced first, and only after that succeeds are
					// the local custom photo and icon files removed and then replaced by the
					// archive's entries.
					if(!syncFlag) {
						String temp = new String(Util.readTempXMLFileToString (mContext));
						if (!RestoreFromString(temp, EnteredPassword)){
							return false;
						}
						
						//Delete existing photos from Cache photo directory
						File[] photofiles = DBManager.getPhotosPath(mContext).listFiles(DBManager.CustomPhotosFilter);
						for (File file:photofiles) {
							if(!file.isDirectory()) {
								if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace","Photo ImageName:" + file.getName());}
								file.delete();
							}
						}
						
						//Delete existing icons from Cache icons directory
						File[] iconfiles = DBManager.getIconsPath(mContext).listFiles(DBManager.CustomIconFilter);
						for (File file:iconfiles) {
							if(!file.isDirectory()) {
								if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace","Icon ImageName:" + file.getName());}
								file.delete();
							}
						}
					}
					else {
						if (!DBManager.GetThreadState (mContext)) {
							return false;
						}
						
						if (!Util.removeIllegalXMLHeaderFromTempXMLFile (mContext)) {
							setErrorStr("SyncWithDropboxFile->removeMSecureTag", R.string.syncPListParseErrorStr);
							return false;
						}
						
						if (!DBManager.GetThreadState (mContext)) {
							return false;
						}
						
						// Merges the expanded XML into the local data; an error string already set
						// by syncFromFile is kept, otherwise a generic parse error is set.
						if (!syncFromFile (outFile,handler, false)) {
							if (getErrorString() == null || getErrorString().equals("")) {
								setErrorStr("SyncWithDropboxFile->syncFromString", R.string.syncPListParseErrorStr);
							}
							return false;
						}
					}
					
					int imageSize;
					// Entries start right after the compressed plist and are read while the offset
					// is below the checksum value; a written entry moves the offset past its 12
					// header bytes, name and data. Example with the sizes above: the entry at 1024
					// has its name at 1036–1047 and data at 1048–1547, leaving the offset at 1548
					// and ending the loop.
					for (CurrentIndex = dbBytes + 24; CurrentIndex < checksum; CurrentIndex += imageSize) {
						// The name length is stored as a 4-byte little-endian int; reading its
						// first two bytes as a short yields the same value for names shorter than
						// 32768 bytes.
						Short nameSize = buffer.getShort(CurrentIndex);
						CurrentIndex = CurrentIndex + 4;
						imageSize = buffer.getInt(CurrentIndex);
						CurrentIndex = CurrentIndex + 4;
						int checkSum = buffer.getInt(CurrentIndex);
						
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace",nameSize+"= "+imageSize+"= "+checkSum);}
						
						CurrentIndex = CurrentIndex + 4;
						
						// An entry whose stored sum disagrees with name length plus data length is
						// skipped without writing a file.
						if((nameSize+imageSize)==checkSum) {
							byte[] imageNameBytes = new byte[nameSize];
							byte[] imageDataBytes = new byte[imageSize];
							
							index = 0;
							
							for (int i = CurrentIndex; i < (CurrentIndex+nameSize); i++)
							{
								imageNameBytes[index] = buffer.get(i);
								index++;
							}
							String imageName = new String(imageNameBytes);
							if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace","ImageName:" + imageName);}
							
							CurrentIndex = CurrentIndex + nameSize;
							
							index = 0;
							
							for (int i = CurrentIndex; i < (CurrentIndex+imageSize); i++)
							{
								imageDataBytes[index] = buffer.get(i);
								index++;
							}
							
							File dirPath = null;
							// The file name picks the folder: an ms_ prefix with .encjpg goes to
							// photos, an mc_ prefix with .jpg goes to icons.
							if (imageName.startsWith ("ms_") && imageName.endsWith (".encjpg")) {
								dirPath = DBManager.getPhotosPath(mContext);
							}
							if (imageName.startsWith ("mc_") && imageName.endsWith (".jpg")) {
								dirPath = DBManager.getIconsPath(mContext);
							}
							File file = new File (dirPath.getPath(), imageName);
							
							// Entries whose resolved path falls outside the chosen folder, for
							// example a name containing ../, are skipped.
							if (!isInsideFolder(dirPath, file)) {
								continue;
							}
							
							if (file.exists()) {
				                file.delete();
				            }
							
							if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace","Image FullPath:" + file.getPath());}
							
							try{
								FileOutputStream fos1 = new FileOutputStream(file);
								fos1.write(imageDataBytes);
								fos1.flush();
					        	fos1.close();
					        	
					        	// Icon files are also registered in the database with the flag
					        	// value "0", the same value syncIconsInTempDB uses for icons it
					        	// adds.
					        	if (imageName.startsWith ("mc_") && imageName.endsWith (".jpg")) {
					        		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace","AddIcontoDB: " + imageName);}
					        		DBManager.AddIcontoDB (mContext, null,imageName,"0");
					        	}
							}
							catch(IOException e){
								if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d ("SyncTrace","Exception:" + e.getMessage());}
								// A failed write marks the whole call as failed, but the loop goes
								// on with the next entry.
								setErrorString(String.format(ErrorTemplate, "writing image file"));
								Retval = false;
							}
						}
					}
					return Retval;
				} 
				else 
				{
					// Reached when the header sum is consistent but the file length differs from
					// 24 + dbBytes + imageBytes.
					setErrorString(String.format(ErrorTemplate, "logical size checked against physical size"));
					Retval = false;
				}
			}
		}
		return Retval;
	}
	
	/**
	 * Restores from the default cache file read by Util.readCacheFileToString; an empty read sets
	 * a parse error and returns false. The restore counts only if GetThreadState is true before
	 * and after RestoreFromString.
	 */
	public boolean RestoreFromCacheFile (String EnteredPassword) {
		boolean result = false;
		
		if (DBManager.GetThreadState (mContext)) {
			String temp = new String(Util.readCacheFileToString (mContext));
			if (temp != null && !temp.equals("")) {
				if (DBManager.GetThreadState (mContext) && RestoreFromString(temp, EnteredPassword)
						&& DBManager.GetThreadState (mContext)) {
					result = true;
				}
			}
			else {
				setErrorStr("RestoreFromSDFile->RestoreFromCacheFile", R.string.syncPListParseErrorStr);
			}
		}
		
		return result;
	}	

	/**
	 * Restores the database from plist XML text as a state machine: 0 start, 1 strip wrapper tags,
	 * 10 parse only crib, hint and version, 3 reject versions above 9, 4 check the password when
	 * none was entered, 2 parse the whole file, 5 build TEMP.db, 6 validate it, 7 re-key and copy
	 * it over the live database, ending in 8 (true) or 9 (false). A false GetThreadState in any
	 * state returns false at once. On a password mismatch the file's crib, hint and version are
	 * copied to the public fields for the caller.
	 */
	public boolean RestoreFromString(String xmlString, String EnteredPassword)
	{
		final String METHOD_NAME = "RestoreFromCacheFile";
		
		ParsePList plist = new ParsePList();
		boolean successFlag = false;
		
		String xmlStringTemp = "";
		
		int state = 0;
		
		do { 
			switch (state) {
				case 0:	// START
					if (!DBManager.GetThreadState (mContext)) {
						return false;
					}
					// An empty input only records an error; the state still advances to 1.
					if (xmlString.equals ("")) {
						setErrorStr(METHOD_NAME+"->START", R.string.syncPListParseErrorStr);
					}
					state = 1;
					break;
				case 1: // REMOVE_TAGS
					if (!DBManager.GetThreadState (mContext)) {
						return false;
					}
					// removeMBackupTag runs before removeMSecureTag; an empty result again only
					// records an error and the run continues.
					xmlStringTemp = Util.removeMSecureTag (Util.removeMBackupTag (xmlString));
					if (xmlStringTemp.equals ("")) {
						setErrorStr(METHOD_NAME+"->START", R.string.syncPListParseErrorStr);
					}
					state = 10;
					break;
				case 10: // GET_AND_PARSE_FOR_PASSWORD_VERSION
					if (!DBManager.GetThreadState(mContext)) {
						return false;
					}
					try
					{
						// This quick parse supplies plist.heuristic, plist.hint and plist.version,
						// which states 3 and 4 read before the full parse in state 2.
						successFlag = plist.PlistXMLParseForCrib (xmlStringTemp, true);
					}
					catch (IOException e)
					{
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1", "RestoreFromCacheFile->GET_AND_PARSE_FOR_PASSWORD_VERSION->IOException:"+e);}
						successFlag = false;
					}
					catch (XmlPullParserException e)
					{
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1", "RestoreFromCacheFile->GET_AND_PARSE_FOR_PASSWORD_VERSION->Parser XmlPullParserException:"+e);}
						successFlag = false;
					}
					if(!successFlag)
					{
						state = 9;
						setErrorStr(METHOD_NAME+"->GET_AND_PARSE_FOR_PASSWORD_VERSION", R.string.syncPListParseErrorStr);
						break;
					}
				    state = 3;
				    break;
				case 3: // VALIDATE_VERSION
					if (!DBManager.GetThreadState(mContext)) {
						return false;
					}
					// Files of version 9 or lower are accepted; 10 and above stop with the
					// not-supported message.
					if(plist.version <= 9){
						state = 4;
						break;
					}
					setErrorStr(METHOD_NAME+"->VALIDATE_VERSION", R.string.syncRestoreVersionNotSupportedStr);
					state = 9;
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1","Sync->"+METHOD_NAME+"->VALIDATE_VERSION->Version Error");}
					break;
				case 4: // VALIDATE_PASSWORD, only when no password was entered
					// Runs only for an empty entered password that is not the blank-password
					// marker; with a typed password the check is skipped and the data is re-keyed
					// with that password in state 7 instead.
					if (EnteredPassword.equals("") && !EnteredPassword.equals(com.jalrator.msecure.data.Constants.XMLBlankPassword)) {
						if (!DBManager.GetThreadState (mContext)) {
							return false;
						}
						boolean errorFlag = false;
						String crib;
						if (DropBoxBackupRestoreProcess) {
							crib = DBManager.getSyncCrib (mContext);
						}
						else {
							crib = DBManager.getCrib (mContext);
						}
						
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "Crib 1: "+crib);}
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "plist.heuristic: "+plist.heuristic );}
						// A file without a heuristic passes only when the local crib is empty too;
						// otherwise the two cribs must be equal ignoring case. Example: an empty
						// file heuristic against a non-empty local crib fails, and equal cribs in
						// different letter case pass.
						if(plist.heuristic.equals("")) {
							if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "If Case: "+plist.heuristic );}
							if (!crib.equals("")) {
								errorFlag = true;
							}
						}
						else {
							if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "Else Case: "+crib.equalsIgnoreCase (plist.heuristic) );}
							if (!crib.equalsIgnoreCase (plist.heuristic)) {
								errorFlag = true;
							}
						}
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "errorFlag: "+errorFlag );}
						
						if (errorFlag) {
							SyncPasswordError = true;
							XmlPasswordCrib = plist.heuristic;
							XmlSyncPasswordHint = plist.hint;
							RestoreXmlFileVersion = plist.version;
							
							setErrorStr(METHOD_NAME+"->VALIDATE_PASSWORD", R.string.syncRestorePasswordIncorrectStr);
							state = 9;
							break;
						}
					}
					state = 2;
					break;
				case 2: // GET_AND_PARSE_FILE
					if (!DBManager.GetThreadState (mContext)) {
						return false;
					}
					successFlag = false;
					try
					{
						// Exceptions from the full parse are swallowed and reported with the same
						// parse error as a false return.
						successFlag = plist.PlistXMLParse (xmlStringTemp, false);
					}
					catch (IOException | XmlPullParserException e) { }
					if(!successFlag)
					{
						state = 9;
						setErrorStr(METHOD_NAME+"->GET_AND_PARSE_FILE", R.string.syncPListParseErrorStr);
						break;
					}
				    state = 5;
				    break;
				case 5: // UPDATE_TEMP_DB
					if (!DBManager.GetThreadState (mContext)) {
						return false;
					}
					// PListToTempDB rebuilds TEMP.db from a fresh copy of the live database plus
					// the parsed lists.
					if (!PListToTempDB (plist, EnteredPassword)) {
						setErrorStr(METHOD_NAME+"->UPDATE_TEMP_DB", R.string.syncPListParseErrorStr);
						state = 9;
						break;
					}
					state = 6;
					break;
				case 6: // VALIDATE_DB
					if (!DBManager.GetThreadState (mContext)) {
						return false;
					}
					// The live database stays untouched until TEMP.db passes this validation.
					if (!DBManager.validateDB (mContext, "TEMP.db")) {
						state = 9;
						setErrorStr(METHOD_NAME+"->VALIDATE_DB", R.string.syncDBUpdateErrorStr);
						break;
					}
					state = 7;
					break;
				case 7: // LOAD_DB
					if (!DBManager.GetThreadState (mContext)) {
						return false;
					}
					// Re-keying runs when a password was entered, when the blank-password marker
					// was given, or during a Dropbox backup restore; otherwise TEMP.db is copied
					// as built.
					if (!EnteredPassword.equals("") || EnteredPassword.equals(com.jalrator.msecure.data.Constants.XMLBlankPassword) || DropBoxBackupRestoreProcess) {
						String NewPass = "";
						
						// Password choice: with none entered, Dropbox restores use the stored sync
						// password and others stay empty; a typed password is used as is; the
						// blank marker forces an empty password.
						if (EnteredPassword.equals("") && !EnteredPassword.equals(com.jalrator.msecure.data.Constants.XMLBlankPassword)) {
							if (DropBoxBackupRestoreProcess) {
								NewPass = DBManager.GetSyncConfigValue(mContext);
							}
						}
						else {
							NewPass = EnteredPassword;
						}
						
						// choose encrypt/decrypt parameter
						if (EnteredPassword.equals(com.jalrator.msecure.data.Constants.XMLBlankPassword)) {
							NewPass = "";
						}
						
						// Version 1 passes the password string itself, while version 2 and later
						// pass a Blowfish instance built from its SHA-256 hash followed by
						// AuthBlowFish; a Dropbox restore with no password resolved skips the
						// version-2 re-keying.
						if (plist.version == 1) {
							DBManager.doEncryptData (mContext, "TEMP.db", NewPass, DBManager.AuthBlowFish, 5);
						}
						else if(plist.version >= 2) {
							if (!DropBoxBackupRestoreProcess || (DropBoxBackupRestoreProcess && !NewPass.equals(""))) {
								DBManager.doEncryptData (mContext, "TEMP.db", DBManager.getBlowfishInstance (
										SHA256.HashStringToByteArray(NewPass)), DBManager.AuthBlowFish, 5);
							}
						}
					}
					// Copying TEMP.db over the live database is the commit point; a failed copy
					// returns false without setting an error string.
					if (!Util.copyTempDBToDBUsingCursor (mContext)) {
						return false;
					}
					
					DBManager.setDbUpdatedFlag(mContext, 1L);
					
					state = 8;
					break;
				case 8: 
				case 9: break;
				default:
					state = 9;
					setErrorStr(METHOD_NAME, R.string.syncUnknownErrorStr);
					break;
		  }
		
		} while (state != 8 && state != 9);
		
		return state == 8;
	}

	/**
	 * Writes the live database (MSDB.db) as sync-style plist XML with a header element carrying
	 * userCrib, then packs it with photos and icons into fileName in the cache directory. Returns
	 * false without work when GetThreadState is false, or when the XML file could not be produced.
	 */
	public boolean SyncToZipFile(String userCrib, String fileName, boolean syncFlag, Handler handler) {
		boolean result = false;
		
		if (DBManager.GetThreadState (mContext)) {
			// Get string
			String headerString = String.format ("<mSecureData userCrib=\"%s\"/>", userCrib);
			
			// Get Sync XML file
			File dbXmlFile = putSyncXMLStringToFile (headerString, false);
			
			if (dbXmlFile == null || !dbXmlFile.exists()) {
				setErrorStr ("SyncToZipFile->CreateSyncXMLFile", R.string.syncGenerateSyncXMLErrorStr);
			}
			else {
				// Create msim file
				File emailfile = new File(mContext.getCacheDir(), fileName);
				// Packs in manual-backup mode, so a false GetThreadState during packing aborts it.
				result = MSIMBackupCommonProcess(false, emailfile, dbXmlFile);
				
				dbXmlFile.delete();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the name unchanged if a regular file with exactly that name sits directly in the
	 * download folder on external storage, otherwise an empty string; an empty name or an
	 * unreadable folder also gives an empty string.
	 */
	private String GetAttachmentFileName (String AttachmentFileName) {
		if (!AttachmentFileName.equals("")) {
			File f = new File ("/sdcard/Download/");
		    File[] files = f.listFiles();
		    
		    if(files != null){
				for(int i=0; i<files.length; i++){
					File file = files[i];
					if(!file.isDirectory()) {
						if (file.getName().equals(AttachmentFileName)) {
							return AttachmentFileName;
						}
					}
				}
		    }
		}
		return "";
	}
	
	/**
	 * Restores or syncs from an archive received by URI. If a file named
	 * Constants.EmailUriFileName already sits in the download folder it is used directly when it
	 * contains .msim, or expanded to cache temp.xml otherwise; if not, the URI content is expanded
	 * into a time-stamped cache .msim file or temp.xml depending on the URI's last path segment.
	 * Archives in .msim form go through ProcesswithMSIMFile; XML is restored through
	 * RestoreFromString, or merged through syncFromFile when syncFlag is true.
	 */
	public boolean SyncFromCompressedURI (Uri uriName, boolean syncFlag, Handler handler, String EnteredPassword) {
		final String METHOD_NAME = "SyncFromCompressedURI";
		boolean result;
		Boolean IsMsim = false;
		
		DBManager.UpdateProgressBarMessage (mContext, handler, R.string.SyncDropboxDecompressionProgress);
		
		if (!DBManager.GetThreadState (mContext)) {
			result = false;
		}
		else {
			File xmlFile = new File(mContext.getCacheDir(), "temp.xml");
			File ExtractXMLFile;
			
			String fileName = GetAttachmentFileName (com.jalrator.msecure.data.Constants.EmailUriFileName);
			
			if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "fileName = "+fileName);}
			
			if (!fileName.equals("")) 
			{
				if (fileName.lastIndexOf(".msim") > -1) {
					ExtractXMLFile = new File("/sdcard/Download/", fileName);
					IsMsim = true;
				}
				else {
					Util.writeSDLogFile("The '"+com.jalrator.msecure.data.Constants.EmailUriFileName+"' exists under the 'Download' Folder.");
					
					if (!Zip.expandMSCXFileToXMLFile(mContext, fileName, xmlFile, "/sdcard/Download/")) {
						setErrorStr("SyncWithDropboxFile->expandStringFromURI", R.string.syncPListParseErrorStr);
						return false;
					}
					ExtractXMLFile = xmlFile;
				}
			}
			else {
				Util.writeSDLogFile("The '"+com.jalrator.msecure.data.Constants.EmailUriFileName+"' file does not exist under the 'Download' Folder.");
				
				//If file is not found in Download folder then first save it to the temp location and then restore backup 
				if (uriName.getLastPathSegment().lastIndexOf(".msim") > -1) {
					IsMsim = true;
					String TempFileName = "mSecureData[Time-stamp].msim";
					TempFileName = TempFileName.replace("[Time-stamp]", Util.createTimeStampedFileName(""));
					ExtractXMLFile = new File(mContext.getCacheDir(), TempFileName);
				}
				else {
					ExtractXMLFile = xmlFile;
				}
				
				if (!Zip.expandSyncAttachment(mContext, uriName, ExtractXMLFile)) {
					// Zip.SecurityExceptionError is read right after the failed call to pick the
					// permission message over the generic parse error.
					if(Zip.SecurityExceptionError)
					{
						setErrorStr("SyncWithDropboxFile->expandStringFromURI->SecurityExceptionError", R.string.GmailSecurityExceptionStr);
					}
					else
					{
						setErrorStr("SyncWithDropboxFile->expandStringFromURI", R.string.syncPListParseErrorStr);
					}
					return false;
				}
			}
			
			if (!DBManager.GetThreadState (mContext)) {
				result = false;
			}
			else {
				DBManager.UpdateProgressBarMessage (mContext, handler, R.string.RestoreProgress);
				
				if (IsMsim) {
					result = ProcesswithMSIMFile (mContext, ExtractXMLFile, xmlFile, EnteredPassword,syncFlag,handler);
				}
				else {
					if (!syncFlag) {
						String xmlString = Util.readTempXMLFileToString (mContext);
						if (xmlString.equals ("")) {
							setErrorStr(METHOD_NAME+"->removeMSecureTag", R.string.syncReadErrorStr);
							return false;
						}
						
						if (!DBManager.GetThreadState (mContext)) {
							return false;
						}
						
						// Only the app wrapper tag is stripped here; RestoreFromString strips both
						// wrapper tags again on its own.
						xmlString = Util.removeMSecureTag (xmlString);
						if (xmlString.equals ("")) {
							setErrorStr(METHOD_NAME+"->removeMSecureTag", R.string.syncPListParseErrorStr);
							return false;
						}
						
						if (!DBManager.GetThreadState (mContext)) {
							return false;
						}
						
						if (!RestoreFromString (xmlString, EnteredPassword)) {
							setErrorStr(METHOD_NAME+"->RestoreFromString", R.string.syncPListParseErrorStr);
							return false;
						}
					}
					else {
						if (!DBManager.GetThreadState (mContext)) {
							return false;
						}
						
						// The merge path cleans the XML header inside cache temp.xml and then
						// parses ExtractXMLFile, which in this branch is that same temp.xml.
						if (!Util.removeIllegalXMLHeaderFromTempXMLFile (mContext)) {
							setErrorStr("SyncWithDropboxFile->removeMSecureTag", R.string.syncPListParseErrorStr);
							return false;
						}
						
						if (!DBManager.GetThreadState (mContext)) {
							return false;
						}
						
						if (!syncFromFile (ExtractXMLFile, handler, false)) {
							if (getErrorString() == null || getErrorString().equals("")) {
								setErrorStr("SyncWithDropboxFile->syncFromString", R.string.syncPListParseErrorStr);
							}
							return false;
						}
					}
					
					// On the XML path, success is whatever GetThreadState reports after the
					// restore or merge.
					result = DBManager.GetThreadState (mContext);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * True only when Dropbox is authenticated and the sync file exists there; any exception is
	 * logged in debug builds and gives false.
	 */
	public boolean CheckDropboxExist (Handler handler) {
		boolean result = false;
		DBManager.UpdateProgressBarMessage (mContext, handler, R.string.CheckingDropBoxExist);
		try {
			if (Dropbox.IsAuthenticated (mContext)) {
				if (Dropbox.doesSyncDropboxFileExist(mContext)) {
					result = true;
				}
			}
		}
		catch (Exception ex) {
			if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", ex.getMessage());}
		}
		
		return result;
	}
	
	/**
	 * Downloads the Dropbox sync file, expands it to cache temp.xml, cleans its header and parses
	 * only the crib and hint into XmlPasswordCrib and XmlSyncPasswordHint. Returns true only when
	 * every step ran; a parse exception returns false without an error string, and a false
	 * GetThreadState stops silently.
	 */
	public boolean GetDropBoxPassword (Handler handler) {
		final String METHOD_NAME = "SyncWithDropboxFile";
		
		boolean result = false;
		
		if (DBManager.GetThreadState (mContext)) {
			if (!Dropbox.IsAuthenticated (mContext)) {
				setErrorStr(METHOD_NAME+"->readDropboxFileToCache", R.string.syncDropboxAuthErrorStr);
			}
			else {
				File dbFile = Dropbox.readDropboxFileToCacheFile(mContext);
				
				if (dbFile != null && dbFile.exists()) {
					DBManager.UpdateProgressBarMessage (mContext, handler, R.string.SyncDropboxDecompressionProgress);
					if (DBManager.GetThreadState (mContext)) {
						if (!Zip.expandMSXMFileToXMLFile(mContext)) {
							setErrorStr(METHOD_NAME+"->expandStringFromURI", R.string.syncPListParseErrorStr);
						}
						else if (DBManager.GetThreadState (mContext)) {
							if (!Util.removeIllegalXMLHeaderFromTempXMLFile (mContext)) {
								setErrorStr(METHOD_NAME+"->removeMSecureTag", R.string.syncPListParseErrorStr);
							}
							else if (DBManager.GetThreadState (mContext)) {
								File xmlFile = new File(mContext.getCacheDir(), "temp.xml");
								
								ParsePList plist = new ParsePList();
								try {
									plist.PlistXMLParseForCrib (xmlFile, true);
								}
								catch (IOException | XmlPullParserException e) {
									return result;
								}
								
								XmlPasswordCrib = plist.heuristic;
								XmlSyncPasswordHint = plist.hint;
								
								result = true;
							}
						}
					}
				}
				else {
					setErrorStr(METHOD_NAME+"->readDropboxFileToCacheFile", R.string.SyncDropboxReadProgress);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Decides whether the Dropbox sync file changed since the last successful sync. It first
	 * clears the DropboxFileExist flag, then returns true only when auto sync is on, keys are set,
	 * a sync password or local-password mode is configured, the device is online and
	 * authenticated, the remote file exists, and either no date was stored yet or the remote date
	 * is later. Example: a stored date earlier than Dropbox.LastModifiedDate gives true; equal
	 * dates give false, and an empty remote date gives false.
	 */
	public static boolean CheckDropboxFileModified(Context mContext)
	{
		boolean RtnBool = false;
		DBManager.setBooleanFlag(mContext, "DropboxFileExist", false);
		
		if (DBManager.GetBooleanFlag(mContext, "AutoSyncFlag", false)) {
			if (DBManager.isKeysSet(mContext)) {
				if (!DBManager.GetSyncConfigValue(mContext).equals("") || DBManager.GetBooleanFlag(mContext, com.jalrator.msecure.data.Constants.UseLocalPassword, false)) {
					if (DBManager.CheckInternetConnection(mContext)) {
						if (Dropbox.IsAuthenticated(mContext)) {
							if (Dropbox.doesSyncDropboxFileExist(mContext)) {
								DBManager.setBooleanFlag(mContext, "DropboxFileExist", true);
								if (!Dropbox.LastModifiedDate.equals("")) {
									String DropBoxFileLastModifiedDate = DBManager.GetStringSharedPrefValue(mContext, "DropBoxFileLastModifiedDate", "");
									
									if (!DropBoxFileLastModifiedDate.equals("")) {
										if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "dropbox.LastModifiedDate   ="+Dropbox.LastModifiedDate);}
										if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "DropBoxFileLastModifiedDate="+DropBoxFileLastModifiedDate);}
										
										if (Util.DropboxModifiedDateToTime (Dropbox.LastModifiedDate) > Util.DropboxModifiedDateToTime (DropBoxFileLastModifiedDate)) {
											if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "True - Dropbox LastModifiedDate is newer");}
											RtnBool = true;
										}
									}
									else {
										if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "True - Sync first time after Auto-Sync Process");}
										RtnBool = true;
									}
								}
							}
							else{
								if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "True - Dropbox file Not exist");}
							}
						}
					}
				}
			}
		}
		
		return RtnBool;
	}
	
	/**
	 * Runs a full Dropbox sync. Without a remote sync file it exports: the database is copied to
	 * TEMP.db, re-keyed with the sync password, written as sync XML, compressed, photos are
	 * reconciled and the file is uploaded. With a remote file it downloads, expands and merges it
	 * through syncFromFile, then uploads the sync file that merge rewrote when writing is allowed.
	 * Either success stores the remote modification date, clears DropboxFileModifiedFlag and sets
	 * the thread state back to true.
	 */
	public boolean SyncWithDropboxFile (Handler handler) {
		final String METHOD_NAME = "SyncWithDropboxFile";
		
		boolean result = false;
		
		Log.d("SyncTrace", "SyncWithDropboxFile called");
		DBManager.UpdateProgressBarMessage (mContext, handler, R.string.SyncDropboxReadProgress);
		
		if (!DBManager.CheckInternetConnection (mContext)) {
			setErrorStr(METHOD_NAME+"->CheckInternetConnection", R.string.InternetNotAvailableError);
		}
		else if (!Dropbox.IsAuthenticated (mContext)) {
			setErrorStr(METHOD_NAME+"->readDropboxFileToCache", R.string.syncDropboxAuthErrorStr);
		}
		else if (!Dropbox.doesSyncDropboxFileExist(mContext)) {
			if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "DropboxFile does not Exist");}
			if (DBManager.GetThreadState (mContext)) {
				if (!Util.copyDBToTempDBUsingCursor (mContext)) {
					setErrorStr("SyncFromString->DropboxFileExist->COPY_DB_TO_TEMP", R.string.syncPListParseErrorStr);
				}
				else{
					String SyncPass = DBManager.GetSyncConfigValue(mContext);
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "SyncPass set = "+!SyncPass.equals(""));}
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "SyncPassCrib = "+DBManager.getSyncCrib(mContext));}
					if (!SyncPass.equals("")) {
						DBManager.doEncryptData (mContext,"TEMP.db", DBManager.AuthBlowFish, DBManager.getBlowfishInstance(
								SHA256.HashStringToByteArray (SyncPass)));
					}
					// The header crib comes from the same sync password that keyed the
					// doEncryptData call above.
					String headerString = String.format ("<mSecureData userCrib=\"%s\"/>", DBManager.getSyncCrib(mContext));
					if (DBManager.GetThreadState (mContext)) {
						File dbXmlFile = putSyncXMLStringToFile (headerString, true); // Create temp.xml file with the sync data to be sent to Dropbox
						if (dbXmlFile != null) {
							if (!dbXmlFile.exists()) {
								setErrorStr(METHOD_NAME + "->CREATE_SYNC_XML", R.string.syncGenerateSyncXMLErrorStr);
							}
							else if (DBManager.GetThreadState (mContext)) {
								DBManager.UpdateProgressBarMessage (mContext, handler, R.string.SyncDropboxCompressionProgress);
								// Compression runs only once temp.xml is confirmed to exist in the
								// cache.
								if (!Zip.compressXMLFileToMSXMSyncFile (mContext)) {
									setErrorStr(METHOD_NAME + "->SEND_SYNC_FILE", R.string.syncSendErrorStr);
								}
								else if (DBManager.GetThreadState (mContext)) {
									// Photos are reconciled against TEMP.db before the sync file
									// is uploaded; the database is opened only for that and closed
									// right after.
									String _dbname = "TEMP.db";
									SQLiteDatabase tempdb = mContext.openOrCreateDatabase (_dbname,SQLiteDatabase.OPEN_READWRITE,null);			
									DownloadUploadDeleteSyncPhotos(handler,tempdb,_dbname);
									tempdb.close();
									
									DBManager.UpdateProgressBarMessage (mContext, handler, R.string.SyncDropboxWriteProgress);
									if (!Dropbox.writeCacheFileToDropboxFile(mContext)) {
										setErrorStr(METHOD_NAME+"->SEND_SYNC_FILE", R.string.syncSendErrorStr);
									}
									else {
										// Storing Dropbox.LastModifiedDate lets
										// CheckDropboxFileModified treat this upload as already
										// seen.
										DBManager.SetStringSharedPrefValue(mContext, "DropBoxFileLastModifiedDate", Dropbox.LastModifiedDate);
										DBManager.setBooleanFlag(mContext, "DropboxFileModifiedFlag", false);
										DBManager.setThreadState (mContext, true);

										result = true;
									}
								}
							}
						}
						else {
							setErrorStr(METHOD_NAME + "->CREATE_SYNC_XML", R.string.syncGenerateSyncXMLErrorStr);
						}
					}
				}
			}
		}
		else {
			if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "Dropbox File exist");}
			if (DBManager.GetThreadState (mContext)) {
				File dbFile = Dropbox.readDropboxFileToCacheFile(mContext);
				if (dbFile != null && dbFile.exists()) {
					if (DBManager.GetThreadState (mContext)) {
						DBManager.UpdateProgressBarMessage (mContext, handler, R.string.SyncDropboxDecompressionProgress);
						if (!Zip.expandMSXMFileToXMLFile(mContext)) {
							setErrorStr(METHOD_NAME+"->expandStringFromURI", R.string.syncPListParseErrorStr);
						}
						else if (DBManager.GetThreadState (mContext)) {
							if (!Util.removeIllegalXMLHeaderFromTempXMLFile (mContext)) {
								setErrorStr(METHOD_NAME+"->removeMSecureTag", R.string.syncPListParseErrorStr);
							}
							else if (DBManager.GetThreadState (mContext)) {
								File xmlFile = new File(mContext.getCacheDir(), "temp.xml");
								if (!syncFromFile (xmlFile,handler, true)) { // update local DB with the new data from dropbox
									try {
										if (getErrorString() == null || getErrorString().equals("")) {
											setErrorStr("SyncWithDropboxFile->syncFromString", R.string.syncPListParseErrorStr);
										}
									}
									catch(Exception ex) {}
								}
								else {
									// When DropBoxSyncProcess is set and writing is allowed,
									// syncFromFile's install step has already rewritten cache
									// temp.xml with the merged data, so that file is compressed
									// and uploaded here; otherwise the remote file is left as it
									// is.
									if(DBManager.AllowToWriteSyncFile() || SyncViaSyncPasswordChange){
										if (!xmlFile.exists()) {
											setErrorStr(METHOD_NAME + "->CREATE_SYNC_XML", R.string.syncGenerateSyncXMLErrorStr);
											return result;
										}
										
										DBManager.UpdateProgressBarMessage (mContext, handler, R.string.SyncDropboxCompressionProgress);
										
										if (!DBManager.GetThreadState (mContext)) {
											return result;
										}
											
										if (!Zip.compressXMLFileToMSXMSyncFile (mContext)) {
											setErrorStr(METHOD_NAME + "->SEND_SYNC_FILE", R.string.syncSendErrorStr);
											return result;
										}
										
										if (!DBManager.GetThreadState (mContext)) {
											return result;
										}
										
										DBManager.UpdateProgressBarMessage (mContext, handler, R.string.SyncDropboxWriteProgress);
										
										if (!Dropbox.writeCacheFileToDropboxFile(mContext)) {
											if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "Sync File Step 5");}
											setErrorStr(METHOD_NAME+"->SEND_SYNC_FILE", R.string.syncSendErrorStr);
											return result;
										}
									}
									Log.d("SyncTrace", "Dropbox.LastModifiedDate="+Dropbox.LastModifiedDate);
									// Stored even when nothing was uploaded, so the downloaded
									// version counts as seen.
									DBManager.SetStringSharedPrefValue(mContext, "DropBoxFileLastModifiedDate", Dropbox.LastModifiedDate);
									DBManager.setBooleanFlag(mContext, "DropboxFileModifiedFlag", false);
									DBManager.setThreadState (mContext, true);
									
									Log.d("SyncTrace", "Sync File Step 6");
									result = true;
								}
							}
						}
					}
				}
				else {
					setErrorStr(METHOD_NAME+"->readDropboxFileToCacheFile", R.string.SyncDropboxReadProgress);
				}
			}
		}
		
		return result;
	}

	/**
	 * Fetches one custom icon from the Dropbox icons folder into the local icons folder unless it
	 * already exists locally or its name resolves outside that folder; a null or empty name does
	 * nothing and the stream result is only logged.
	 */
	public static void DownloadCustomIcon (Context mContext, String fname) {
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace4", "DownloadCustomIcon="+fname);}
		
		if (fname == null || fname.equals(""))
			return;
		
		File downlodFile = new File (DBManager.getIconsPath(mContext),fname);
						
		if (!downlodFile.exists() && isInsideFolder(DBManager.getIconsPath(mContext), downlodFile)) {
			boolean successFlag = Dropbox.streamDropboxFile(mContext,"/mSecure/icons/" +fname,downlodFile);
			if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace4", "successFlag="+successFlag);}
		}
	}
	
	/**
	 * Merges a sync plist file into a copy of the local database and installs it, as a state
	 * machine run while GetThreadState is true: 0 start, 15 crib parse, 2 version check, 3
	 * password check, 1 full parse, 4 copy to TEMP.db, 5 groups, 6 types, 7 records, 8 deleted
	 * records, 9 deleted types, 10 deleted groups, 17 icons, 18 deleted icons, 16 change counting,
	 * 12 install, ending in 13 (true) or 14 (false). Groups and types are merged before records
	 * because both can rewrite record group and type IDs in the parsed lists.
	 */
	public boolean syncFromFile (File inFile, Handler handler, Boolean IsDropboxSync)
	{
		DBManager.ResetSynProcessCountVariable();
		// The per-item failure text is cleared before any step sets it.
		com.jalrator.msecure.data.Constants.SyncFailedMessage = "";
		
		SQLiteDatabase 	tempdb 	= null;
		DataBaseHelper 	ObjDataBaseHelper = new DataBaseHelper (mContext, "TEMP.db");
		ParsePList plist = new ParsePList ();
		
		int 	state 	 = 0;
		boolean successFlag;
		
		// Read once so the copy step and the install step work with the same sync password.
		String SyncPass = DBManager.GetSyncConfigValue(mContext);
		
		// If GetThreadState turns false between steps the loop exits and the method returns false,
		// and TEMP.db is never installed.
		while (DBManager.GetThreadState (mContext)) {
			switch (state) {
				case 0:	// START
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "START");}
					// A missing file only records an error; the crib parse in state 15 is still
					// attempted.
					if (!inFile.exists()) {
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1","Sync.syncFromFile->file is does not exist");}
						setErrorStr("SyncFromFile->START", R.string.syncPListParseErrorStr);
					}
					state = 15;
					break;
				case 15: // GET_AND_PARSE_FOR_PASSWORD_VERSION
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "GET_AND_PARSE_FOR_PASSWORD_VERSION");}
					try
					{
						successFlag = plist.PlistXMLParseForCrib (inFile, true);
					}
					catch (IOException e)
					{
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1","Sync->SyncFromCacheFile->GET_AND_PARSE_FILE->IOException:"+e);}
						successFlag = false;
					}
					catch (XmlPullParserException e)
					{
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1","Parser XmlPullParserException:"+e);}
						successFlag = false;
					}
					if(!successFlag)
					{
						state = 14;
						setErrorStr("SyncFromString->GET_AND_PARSE_FILE", R.string.syncPListParseErrorStr);
						break;
					}
					state = 2;
					break;
				case 1: // GET_AND_PARSE_FILE
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "GET_AND_PARSE_FILE");}
					DBManager.ChangeProgressBarMessage (handler, mContext.getString(R.string.SyncParseFileProgress).toString());
					try
					{
						// The full parse runs only after the version and password checks passed,
						// so a file with a wrong crib is never fully parsed.
						successFlag = plist.PlistXMLParse (inFile, true);
					}
					catch (IOException e)
					{
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1","Sync->SyncFromCacheFile->GET_AND_PARSE_FILE->IOException:"+e);}
						successFlag = false;
					}
					catch (XmlPullParserException e)
					{
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1","Parser XmlPullParserException:"+e);}
						successFlag = false;
					}
					if(!successFlag)
					{
						state = 14;
						setErrorStr("SyncFromString->GET_AND_PARSE_FILE", R.string.syncPListParseErrorStr);
						break;
					}
					state = 4;
					break;
				case 2: // VALIDATE_VERSION
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "VALIDATE_VERSION");}
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "plist.version = "+plist.version);}
					if(plist.version <= 9)
					{
						state = 3;
						break;
					}
					setErrorStr("SyncFromString->VALIDATE_VERSION", R.string.syncRestoreVersionNotSupportedStr);
					state = 14;
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1","Sync->SyncFromCacheFile->VALIDATE_VERSION->Error");}
					break;
				case 3: // VALIDATE_PASSWORD
					{
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "VALIDATE_PASSWORD");}
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("Custom", "Sync - VALIDATE_PASSWORD");}
						
						boolean errorFlag = false;
						String crib;
						
						// Dropbox syncs compare with the sync crib and other merges with the local
						// crib, using the same matching rule as RestoreFromString.
						if (DropBoxSyncProcess) {
							crib = DBManager.getSyncCrib (mContext);
						}
						else {
							crib = DBManager.getCrib (mContext);
						}
						
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1", "Crib: "+crib);}
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1", "plist.heuristic: "+plist.heuristic);}
						if(plist.heuristic.equals("")) {
							if (!crib.equals("")) {
								errorFlag = true;
							}
						}
						else {
							if (!crib.equalsIgnoreCase (plist.heuristic)) {
								errorFlag = true;
							}
						}
									
						if (errorFlag) {
							SyncPasswordError = true;
							XmlPasswordCrib = plist.heuristic;
							XmlSyncPasswordHint = plist.hint;
							
							setErrorStr("SyncFromString->VALIDATE_PASSWORD", R.string.DropboxSyncPasswordNotMatchStr);
							state = 14;
							break;
						}
						
						SyncPasswordError = false;
						
						state = 1;
						break;
					}
				case 4: // COPY_DB_TO_TEMP
					if(com.jalrator.msecure.data.Constants.DEBUG)  {Log.d("SyncTrace", "COPY_DB_TO_TEMP");}
					DBManager.ChangeProgressBarMessage (handler, mContext.getString(R.string.SyncCopyDBFileProgress).toString());
					// TEMP.db is a fresh copy of the live database; every merge step writes only
					// to it until the install step copies it back.
					if (!Util.copyDBToTempDBUsingCursor (mContext)) {
						setErrorStr("SyncFromString->COPY_DB_TO_TEMP", R.string.syncPListParseErrorStr);
						state = 14;
						break;
					}	

					// This writable handle is the one each merge step reopens through
					// ReopenDBObject; a null handle ends the run.
					tempdb = ObjDataBaseHelper.getWritableDatabase();
					if(tempdb==null) {
						mContext.openOrCreateDatabase ("TEMP.db",SQLiteDatabase.OPEN_READWRITE,null);
					}
					
					if (tempdb == null) {
						setErrorStr("SyncFromString->COPY_DB_TO_TEMP", R.string.syncPListParseErrorStr);
						state = 14;
						break;
					}
					
					// For Dropbox syncs with a sync password, TEMP.db is passed to
					// doEncryptDataForSync with AuthBlowFish first and the sync-password key
					// second; the install step later calls it with the two swapped.
					if (DropBoxSyncProcess) {
						DBManager.ChangeProgressBarMessage (handler, mContext.getString(R.string.SyncEncryptTempDBFileProgress).toString());
						if (!SyncPass.equals("")) {
							if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "First doEncryptData - Start");}
							// choose encrypt/decrypt parameter
							if (DBManager.doEncryptDataForSync (mContext,tempdb,"TEMP.db",DBManager.AuthBlowFish, DBManager.getBlowfishInstance(
									SHA256.HashStringToByteArray(SyncPass)),5)) {
								state = 5;
							}
							else {
								setErrorStr("SyncFromString->SYNC_GROUPSS", R.string.errorStr);
								state = 14;
							}
							if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "First doEncryptData - End");}
							
							break;
						}
					}
					
					state = 5;
					break;
				case 5: // SYNC_GROUPS
					if(com.jalrator.msecure.data.Constants.DEBUG)  {Log.d("SyncTrace", "SYNC_GROUPS");}
					com.jalrator.msecure.data.Constants.SyncFailedMessage = "";
					
					// Each merge step runs in its own transaction on tempdb, which is ended
					// whether the step succeeded or not.
					DBManager.SetDBTransactionStart(tempdb);
					
					// Group merge can remap group IDs in plist.recordsArrayList and drop entries
					// from plist.deletedGroupsArrayList, both of which later steps read.
					if (!syncGroupsToTempDB (plist, tempdb,handler,"TEMP.db")) {
						setErrorStr("SyncFromString->SYNC_GROUPSS", R.string.syncPListParseErrorStr);
						state = 14;
					}
					else {
						state = 6;
					}
					
					DBManager.SetDBTransactionEnd(tempdb);
					
					break;
				case 6: // SYNC_TYPES
					if(com.jalrator.msecure.data.Constants.DEBUG)  {Log.d("SyncTrace", "SYNC_TYPES");}
					com.jalrator.msecure.data.Constants.SyncFailedMessage = "";
					
					DBManager.SetDBTransactionStart(tempdb);
					
					// Type merge can remap record type IDs in plist.recordsArrayList before the
					// records are merged.
					if (!syncTypesToTempDB (plist, tempdb,handler,"TEMP.db")) {
						setErrorStr("SyncFromString->SYNC_TYPES", R.string.syncPListParseErrorStr);
						state = 14;
					}
					else {
						state = 7;
					}
					
					DBManager.SetDBTransactionEnd (tempdb);
					
					break;
				case 7: // SYNC_RECORDS
					if(com.jalrator.msecure.data.Constants.DEBUG)  {Log.d("SyncTrace", "SYNC_RECORDS");}
					com.jalrator.msecure.data.Constants.SyncFailedMessage = "";
					
					DBManager.SetDBTransactionStart(tempdb);
					
					if (!syncRecordsToTempDB (plist, tempdb,handler,"TEMP.db")) {
						setErrorStr("SyncFromString->SYNC_RECORDS", R.string.syncPListParseErrorStr);
						state = 14;
					}
					else {
						state = 8;
					}
					
					DBManager.SetDBTransactionEnd (tempdb);
					
					break;
				case 8: // SYNC_DELETED_RECORDS
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "SYNC_DELETED_RECORDS");}
					com.jalrator.msecure.data.Constants.SyncFailedMessage = "";
					
					DBManager.SetDBTransactionStart(tempdb);
					
					// Deletions are applied only after all additions and updates.
					if (!syncDeleteRecordsInTempDB (plist, tempdb,handler,"TEMP.db")) {
						setErrorStr("SyncFromString->SYNC_DELETED_RECORDS", R.string.syncPListParseErrorStr);
						state = 14;
					}
					else {
						state = 9;
					}
					
					DBManager.SetDBTransactionEnd (tempdb);
					
					break;
				case 9: // SYNC_DELETED_TYPES
					if(com.jalrator.msecure.data.Constants.DEBUG)  {Log.d("SyncTrace", "SYNC_DELETED_TYPES");}
					com.jalrator.msecure.data.Constants.SyncFailedMessage = "";
					
					DBManager.SetDBTransactionStart(tempdb);
					
					if (!syncDeleteTypesInTempDB (plist, tempdb,handler,"TEMP.db")) {
						setErrorStr("SyncFromString->SYNC_DELETED_TYPES", R.string.syncPListParseErrorStr);
						state = 14;
					}
					else {
						state = 10;
					}
					
					DBManager.SetDBTransactionEnd (tempdb);
					
					break;
				case 10: // SYNC_DELETED_GROUPS
					if(com.jalrator.msecure.data.Constants.DEBUG)  {Log.d("SyncTrace", "SYNC_DELETED_GROUPS");}
					com.jalrator.msecure.data.Constants.SyncFailedMessage = "";
					
					DBManager.SetDBTransactionStart(tempdb);
					
					if (!syncDeleteGroupsInTempDB (plist, tempdb,handler,"TEMP.db")) {
						setErrorStr("SyncFromString->SYNC_DELETED_TYPES", R.string.syncPListParseErrorStr);
						state = 14;
					}
					else {
						state = 17;
					}
					
					DBManager.SetDBTransactionEnd (tempdb);
					
					break;
				case 12: // INSTALL_DB
					if(com.jalrator.msecure.data.Constants.DEBUG)  {Log.d("SyncTrace", "INSTALL_DB");}
					
					// Only Dropbox syncs re-key and rewrite the sync XML here; other merges go
					// straight to installing TEMP.db.
					if (DropBoxSyncProcess) {
						DBManager.ChangeProgressBarMessage (handler, mContext.getString(R.string.SyncDecrypttTempDBFileProgress).toString());
						try {
							if (!DBManager.GetThreadState (mContext)) {
								return false;
							}
							
							if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "Second doEncryptData - Start : SyncViaSyncPasswordChange: "+SyncViaSyncPasswordChange);}
							// Password change: doEncryptData gets the old key (sync password or
							// AuthBlowFish) and then the new password's key, the sync XML is
							// written with a header crib from the new password, and then
							// doEncryptData gets the new key and AuthBlowFish before install.
							if (SyncViaSyncPasswordChange && !NewEnteredSyncPassword.equals("")) {
								String headerString = String.format ("<mSecureData userCrib=\"%s\"/>", 
										DBManager.getSyncCribwithPass (mContext, NewEnteredSyncPassword));
								Util.writeSDLogFile("INSTALL_DB", "doEncyptData1 next");
								Blowfish Oldblowfish;
								if (!SyncPass.equals("")) {
									Oldblowfish = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(SyncPass));
								}
								else {
									Oldblowfish = DBManager.AuthBlowFish;
								}
								DBManager.doEncryptData (mContext, "TEMP.db", Oldblowfish, DBManager.getBlowfishInstance(
											SHA256.HashStringToByteArray(NewEnteredSyncPassword)));
								
								Util.writeSDLogFile("INSTALL_DB", "putSyncXMLStringToFile1 next");
								// putSyncXMLStringToFile with true rewrites cache temp.xml from
								// TEMP.db; SyncWithDropboxFile compresses and uploads that file
								// after this method returns.
								if (DBManager.AllowToWriteSyncFile() || SyncViaSyncPasswordChange) {
									putSyncXMLStringToFile (headerString, true);
								}
								
								Util.writeSDLogFile("INSTALL_DB", "doEncyptData2 next");
								DBManager.doEncryptData (mContext, "TEMP.db", DBManager.getBlowfishInstance(
										SHA256.HashStringToByteArray(NewEnteredSyncPassword)), DBManager.AuthBlowFish);
							}
							else {
								// Normal sync: the sync XML is written from TEMP.db while it still
								// carries the sync-password keying from the copy step, and only
								// then is it converted back.
								String headerString = String.format ("<mSecureData userCrib=\"%s\"/>", DBManager.getSyncCribwithPass (mContext, SyncPass));
								Util.writeSDLogFile("INSTALL_DB", "doEncyptData3 next");
								
								Util.writeSDLogFile("INSTALL_DB", "putSyncXMLStringToFile2 next");
								if (DBManager.AllowToWriteSyncFile() || SyncViaSyncPasswordChange) {
									putSyncXMLStringToFile (headerString, true);
								}
								
								if (!SyncPass.equals("")) {
									Log.d("SyncTrace","doEncryptDataForSync Start...");
																		
									// A failed conversion sets state 14, which the check below
									// uses to skip installing.
									if (!DBManager.doEncryptDataForSync (mContext,tempdb,"TEMP.db",DBManager.getBlowfishInstance(
										SHA256.HashStringToByteArray(SyncPass)),
										DBManager.AuthBlowFish,5)) {
											setErrorStr("SyncFromString->INSTALL_DB", R.string.errorStr);
											state = 14;
									}
									Log.d("SyncTrace","doEncryptDataForSync End...");
								}
								
								Util.writeSDLogFile("INSTALL_DB", "done");
							}
						}
						catch (Exception ex) {
							state = 14;
							setErrorStr("SyncFromString->INSTALL_DB->Second doEncryptData", R.string.syncDBUpdateErrorStr);
							CustomExceptionHandler.putlog (ex, "SyncFromString>>INSTALL_DB>>Second doEncryptData");
						}
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "Second doEncryptData - End");}
					}
					
					// Reached with state 12 on success, so only a failure above keeps TEMP.db from
					// being installed.
					if (state != 14) {
						if (!DBManager.GetThreadState (mContext)) {
							return false;
						}
						
						// keep the progress dialog from being cancelled during the install
						try {
							((Custom)mContext).pd.setCancelable(false); 
						}
						catch(Exception ex){ }
						
						// Dropbox syncs reconcile photo files against the merged TEMP.db before it
						// is closed and copied.
						if (IsDropboxSync) {
							if(com.jalrator.msecure.data.Constants.DEBUG)  {Log.d("SyncTrace", "Download Sync Photos/Icons Start...");}
							DownloadUploadDeleteSyncPhotos(handler, tempdb,"TEMP.db");
							if(com.jalrator.msecure.data.Constants.DEBUG)  {Log.d("SyncTrace", "Download Sync Photos/Icons End...");}
						}
						
						// Both the reopened handle and the helper are closed before TEMP.db is
						// copied over the live database.
						tempdb = DBManager.ReopenDBObject (mContext, tempdb,"TEMP.db");
						DBManager.CloseDBObject(tempdb);
						
						try {
							ObjDataBaseHelper.close();
						}
						catch(Exception ex){
							
						}
						
						DBManager.ChangeProgressBarMessage (handler, mContext.getString(R.string.SyncCopyTempDBFileProgress).toString());
						
						if (!Util.copyTempDBToDBUsingCursor (mContext)) {
							state = 14;
							setErrorStr("SyncFromString->INSTALL_DB", R.string.syncDBUpdateErrorStr);
							if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1","Sync->SyncFromCacheFile->INSTALL_DB->Error");}
						}
						else {
							DBManager.setDbUpdatedFlag(mContext, 1L);
							
							// The new sync password is cleared only after a successful install.
							NewEnteredSyncPassword = "";
							
							state = 13;
						}
						// The shared Constants counters decide whether the automatic backup timer
						// is reset; records added or changed from the file trigger it.
						if ((Constants.RecordAddedCount > 0 || Constants.RecordChangedCount > 0) && state != 14) {
							DBManager.setAutoBackupTimerByRecordSave(mContext);
						}
					}
					break;
				case 13:
				case 14: break;
				case 16: // COUNT_SYNC_REPORT
					if(com.jalrator.msecure.data.Constants.DEBUG)  {Log.d("SyncTrace", "COUNT_SYNC_REPPORT");}
					
					// Counting runs after all merge steps in its own transaction, so it sees the
					// merged TEMP.db.
					DBManager.SetDBTransactionStart(tempdb);
					CountSyncFileChangesForGroups(mContext,tempdb,plist,"TEMP.db");
					CountSyncFileChangesForTypes(mContext,tempdb,plist,"TEMP.db");
					CountSyncFileChangesForRecords(mContext,tempdb,plist,"TEMP.db");
					DBManager.SetDBTransactionEnd (tempdb);
					
					state = 12;
					break;
				case 17: // SYNC_ICONS
					com.jalrator.msecure.data.Constants.SyncFailedMessage = "";
					
					DBManager.SetDBTransactionStart(tempdb);
					// Icon steps only act for Dropbox syncs; other merges pass straight to the
					// next state.
					if (IsDropboxSync && !syncIconsInTempDB (plist, tempdb,handler,"TEMP.db")) {
						setErrorStr("SyncFromString->SYNC_ICONS", R.string.syncPListParseErrorStr);
						state = 14;
					}
					else {
						state = 18;
					}
					
					DBManager.SetDBTransactionEnd (tempdb);
					
					break;
				case 18: // SYNC_DELETED_ICONS
					com.jalrator.msecure.data.Constants.SyncFailedMessage = "";
					DBManager.SetDBTransactionStart(tempdb);
					if (IsDropboxSync && !syncDeleteIconsInTempDB (plist, tempdb,handler,"TEMP.db")) {
						setErrorStr("SyncFromString->SYNC_DELETED_ICONS", R.string.syncPListParseErrorStr);
						state = 14;
					}
					else {
						state = 16;
					}
					DBManager.SetDBTransactionEnd (tempdb);
					break;
				default:
					state = 14;
					setErrorStr("SyncFromString", R.string.syncUnknownErrorStr);
					break;
		  }
		  
		  if (state == 13 || state == 14) {	  
			  if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "state - End.................................................");}
			  return state == 13 ? true : false;
		  }
		}
		
		// Reached only when GetThreadState turned false before a final state.
		return false;
	}
	
	/**
	 * Reconciles attachment photo files between the local photos folder, the attachment lists in
	 * tempdb and the Dropbox photos folder: it downloads attachments missing locally, deletes
	 * remote photos listed as deleted unless an attachment still uses them, and uploads
	 * attachments missing remotely unless their record is reported deleted.
	 */
	private void DownloadUploadDeleteSyncPhotos (Handler handler, SQLiteDatabase tempdb, String _dbname) {
		DBManager.UpdateProgressBarMessage (mContext,handler, R.string.UploadingIconPhotosMsg);
		
		ArrayList<String> DBPhotosList = new ArrayList<String>();
		
		// Attachment lists are comma-separated file names; every name found here goes into
		// DBPhotosList for the upload pass.
		ArrayList<Attachments> ObjAttachment = DBManager.GetAllAttachments (mContext,tempdb);
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace4","Attachments="+ObjAttachment.size());}
		if(ObjAttachment!=null && ObjAttachment.size()>0) {
			for (int i=0;i<ObjAttachment.size();i++ ) {
				if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace4","AttachmentList="+ObjAttachment.get(i).AttachmentList);}
				String[] fileslist = ObjAttachment.get(i).AttachmentList.split(",");
				if (fileslist.length>0) {
					for (int l=0;l<fileslist.length;l++) {
						String fname = fileslist[l];
						DBPhotosList.add(fname);
						
						File downlodFile = new File (DBManager.getPhotosPath(mContext),fname);
						
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace4", "downlodFile.exists()="+downlodFile.exists());}
						// Downloads only into the photos folder; names that resolve elsewhere are
						// skipped.
						if (!downlodFile.exists() && isInsideFolder(DBManager.getPhotosPath(mContext), downlodFile)) {
							if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace4", "File downloaded = " + downlodFile.exists());}
							Dropbox.DownloadDropboxFile (mContext,"/mSecure/photos/"+fname,downlodFile);
						}
					}
				}
			}
		}
		
		ArrayList<String> DelPhotos = DBManager.FetchDeletedPhotos(mContext,tempdb);
		// Wrapped in commas and matched with indexOf against each remote file name.
		String IndividualDeletedPhotos = ","+DBManager.FetchIndividualDeletedPhotos(mContext,tempdb)+",";
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "DelPhotos: "+DelPhotos.size());}
		
		// A null listing skips remote deletions and makes every attachment name a candidate for
		// upload below.
		String[] RemotefileList = Dropbox.GetDropboxFolderList("/mSecure/photos");
        if(RemotefileList!=null) {
        	for (int i=0; i<RemotefileList.length; i++) {
				String fname = RemotefileList[i];
					
				if (com.jalrator.msecure.data.Constants.DEBUG)
	                if (com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "DeleteDropboxPhoto: "+fname);}
				
				if (DelPhotos.contains(fname)) {
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "DelPhoto contains: "+fname);}
					
					// A photo that is both in the deleted list and still attached is kept, and
					// removed from the deleted records instead of being deleted remotely.
					if (DBManager.CheckAttachmentExist(mContext,tempdb,fname)) {
						DBManager.CheckAndRemoveFromDeletedRecords (mContext,tempdb,fname);
					}
					else {
						Dropbox.DeleteDropboxPhoto (mContext, fname);
					}
				}
				if (IndividualDeletedPhotos.indexOf(fname)>-1) {
					Dropbox.DeleteDropboxPhoto (mContext, fname);
				}
			}
        }
		
		ArrayList<String> localPhotos = DBManager.loadCustomIcon (mContext,true);
		 
		for (int i=0;i<localPhotos.size();i++) {
			String fname = localPhotos.get(i);
			
			if(!DBPhotosList.contains(fname)) {
				if(!new File(DBManager.getPhotosPath(mContext), fname).exists()) {
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace4","Local File Deleted = "+ fname);}
				}
			}
		}
		
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace4","DBPhotosList="+DBPhotosList.size());}
		for (int i=0;i<DBPhotosList.size();i++) {
			String fname = DBPhotosList.get(i);
			
			if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace4", "fname="+fname);}
		
			if(RemotefileList==null || (RemotefileList!=null && !Arrays.asList(RemotefileList).contains(fname))) {
				
				int id = 0;
				// id becomes the ID of the last attachment row whose comma-wrapped list contains
				// the name, or 0 when none does. Example: the list p1.jpg,p2.jpg becomes
				// ,p1.jpg,p2.jpg, which contains ,p2.jpg,.
				for (int k = 0; k < ObjAttachment.size(); k++) {
					String attachmentlist = ","+ObjAttachment.get(k).AttachmentList+","; 
					if (attachmentlist.indexOf(","+fname+",")>-1) {
						id = ObjAttachment.get(k).ID;
					}
				}
				
				if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace4","'"+fname+"' not exist on dropbox");}
				
				// The upload is skipped when the record tied to that attachment ID is reported
				// deleted; the upload result is only logged.
				if(!DBManager.AttachmentTypeRecordIsDeleted (mContext, tempdb, _dbname, id)) {
					
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace4","'"+fname+"' not deleted");}
					
					//Upload missing file to Dropbox
					File f1 = new File(DBManager.getPhotosPath(mContext), fname);
					String fpath = "/mSecure/photos/"+fname;
					Boolean uploadsuc = Dropbox.uploadDropboxFile (mContext, f1, fpath);
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "Upload Photo="+uploadsuc+"("+fpath+")");}
				}
			}
		}
		DBPhotosList.clear();
	}
	
	/**
	 * For each icon name in the sync file that CheckIconExist does not report in the database,
	 * downloads it from Dropbox when it is not already on disk and registers it with flag "0" only
	 * after a successful download. Returns false if the database cannot be reopened or
	 * GetThreadState turns false, and true otherwise even when downloads fail.
	 */
	private boolean syncIconsInTempDB (ParsePList plist, SQLiteDatabase tempdb, Handler handler, String DBName) {
		boolean result = false;
		
		SQLiteDatabase database = DBManager.ReopenDBObject(mContext, tempdb, DBName);		
		if (database != null && plist != null) {
			for (int i=0;i<plist.iconsArrayList.size();i++) {
				DBManager.ChangeProgressBarMessage (handler, mContext.getString(R.string.SyncIconsProgress).toString()
						.replace("[[CURRENTRECORD]]",String.valueOf(i+1)).replace("[[TOTAL]]",String.valueOf(plist.iconsArrayList.size())));
				
				if (!DBManager.GetThreadState (mContext)) {
					return result;
				}
				
				String iconname = plist.iconsArrayList.get(i);
				
				com.jalrator.msecure.data.Constants.SyncFailedMessage = "The Sync failed on adding icon named '"+iconname+"'";
				
				if(!DBManager.CheckIconExist (mContext,database,iconname,false)) {					
					File downlodFile = new File (DBManager.getIconsPath(mContext),iconname);
					if (!downlodFile.exists() && isInsideFolder(DBManager.getIconsPath(mContext), downlodFile)) {
						boolean success = Dropbox.DownloadDropboxFile (mContext,"/mSecure/icons/"+iconname,downlodFile);
						if(success) {
							DBManager.AddIcontoDB (mContext,database,iconname,"0");
							com.jalrator.msecure.data.Constants.IconAddedCount++;
						}
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace",iconname+"("+success+")");}
					}
				}
			}
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Applies the file's deleted-icon list, then reconciles icons with the Dropbox icons folder.
	 * Names already flagged deleted are skipped, known live ones lose their local file and are
	 * flagged deleted, and unknown names are added with flag "1". With a remote listing, locally
	 * deleted icons are removed from Dropbox and live icons present remotely but missing locally
	 * are downloaded; live icons absent remotely, or all of them when the listing is null, are
	 * uploaded.
	 */
	private boolean syncDeleteIconsInTempDB (ParsePList plist, SQLiteDatabase tempdb, Handler handler, String DBName) {
		SQLiteDatabase database = DBManager.ReopenDBObject(mContext, tempdb, DBName);		
		if (database != null && plist != null) {
			for (int i=0;i<plist.deletedIconsArrayList.size();i++) {
				DBManager.ChangeProgressBarMessage (handler, mContext.getString(R.string.SyncDeletedIconsProgress).toString()
						.replace("[[CURRENTRECORD]]",String.valueOf(i+1)).replace("[[TOTAL]]",String.valueOf(plist.deletedIconsArrayList.size())));
				
				if (!DBManager.GetThreadState (mContext)) {
					return false;
				}
				
				String iconname = plist.deletedIconsArrayList.get(i);
				
				com.jalrator.msecure.data.Constants.SyncFailedMessage = "The Sync failed on adding icon named '"+iconname+"'";
				
				if(DBManager.CheckIconExist (mContext,database,iconname,true)) {
					continue;
				}
				
				if(DBManager.CheckIconExist (mContext,database,iconname,false)) {
					File downlodFile = new File (DBManager.getIconsPath(mContext),iconname);
					
					if (downlodFile.exists() && isInsideFolder(DBManager.getIconsPath(mContext), downlodFile)) {
						downlodFile.delete();
					}
					
					DBManager.FlagIconAsDeleted (mContext,database,iconname);
					com.jalrator.msecure.data.Constants.IcondeletedCount++;
				}
				else {
					DBManager.AddIcontoDB (mContext,database,iconname,"1");
				}
			}
			
			ArrayList<String> IconListArray = DBManager.GetIcons(mContext, database, false);
			
			String[] fileList = Dropbox.GetDropboxFolderList("/mSecure/icons");
			if(fileList!=null) {				
				ArrayList<String> DeletedIconListArray = DBManager.GetIcons(mContext, database, true);
				
				for (int i=0; i<DeletedIconListArray.size(); i++) {
					String iconname = DeletedIconListArray.get(i);
					if(Arrays.asList(fileList).contains(iconname)) {
						Dropbox.DeleteDropboxIcon (mContext, DeletedIconListArray.get(i));
						com.jalrator.msecure.data.Constants.SyncIconDeletedCount++;
					}
				}
				
				for (int i=0; i<IconListArray.size(); i++) {
					String iconname = IconListArray.get(i);
					File downlodFile = new File (DBManager.getIconsPath(mContext),iconname);
					
					if (!downlodFile.exists() && Arrays.asList(fileList).contains(iconname)
							&& isInsideFolder(DBManager.getIconsPath(mContext), downlodFile)) {
						Dropbox.DownloadDropboxFile (mContext,"/mSecure/icons/"+iconname,downlodFile);
						com.jalrator.msecure.data.Constants.IconAddedCount++;
					}
				}
			}
			
			for (int i=0;i<IconListArray.size();i++) {
				String fname = IconListArray.get(i);
				if(fileList==null || (fileList!=null && !Arrays.asList(fileList).contains(fname))) {
					File f1 = new File(DBManager.getIconsPath(mContext), fname);
					String fpath = "/mSecure/icons/"+fname;
					Boolean uploadsuc = Dropbox.uploadDropboxFile (mContext, f1, fpath);
					com.jalrator.msecure.data.Constants.SyncIconAddedCount++;
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "Upload Photo="+uploadsuc+"("+fpath+")");}
				}
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Applies each deleted group from the file through deleteGroupTableSync with its deletion time
	 * converted by dateTimeStampToTime. Returns false only when the database cannot be reopened or
	 * GetThreadState turns false.
	 */
	private boolean syncDeleteGroupsInTempDB (ParsePList plist, SQLiteDatabase tempdb, Handler handler, String DBName) {
		SQLiteDatabase database = DBManager.ReopenDBObject(mContext, tempdb, DBName);		
		if (database != null && plist != null) {
			for (int i=0;i<plist.deletedGroupsArrayList.size();i++) {
				DBManager.ChangeProgressBarMessage (handler, mContext.getString(R.string.SyncdeletedGroupsProgress).toString()
						.replace("[[CURRENTRECORD]]",String.valueOf(i+1)).replace("[[TOTAL]]",String.valueOf(plist.deletedGroupsArrayList.size())));
				
				if (!DBManager.GetThreadState (mContext)) {
					return false;
				}
				
				DeletedGroupsBean deletedgroupsBean = plist.deletedGroupsArrayList.get(i);
				
				com.jalrator.msecure.data.Constants.SyncFailedMessage = "The Sync failed on deleting group of "+deletedgroupsBean.ID+"\" ID.";
				
				DBManager.deleteGroupTableSync(mContext, database, DBName,deletedgroupsBean.ID, Util.dateTimeStampToTime (deletedgroupsBean.modDate));
				
				if (com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1", "delete Group:"+deletedgroupsBean.ID);}
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Same as the group version, for the file's deleted types through deleteTypeTableSync.
	 */
	private boolean syncDeleteTypesInTempDB (ParsePList plist, SQLiteDatabase tempdb, Handler handler, String DBName) {
		SQLiteDatabase database = DBManager.ReopenDBObject(mContext, tempdb, DBName);		
		if (database != null && plist != null) {
			for (int i=0;i<plist.deletedTypeArrayList.size();i++) {
				DBManager.ChangeProgressBarMessage (handler, mContext.getString(R.string.SyncDeletedTypesProgress).toString()
						.replace("[[CURRENTRECORD]]",String.valueOf(i+1)).replace("[[TOTAL]]",String.valueOf(plist.deletedTypeArrayList.size())));
				
				if (!DBManager.GetThreadState (mContext)) {
					return false;
				}
				
				DeletedTypeBean deletedtypeBean = plist.deletedTypeArrayList.get(i);
				
				com.jalrator.msecure.data.Constants.SyncFailedMessage = "The Sync failed on deleting type of "+deletedtypeBean.ID+"\" ID.";
				
				DBManager.deleteTypeTableSync(mContext, database, DBName,deletedtypeBean.ID, Util.dateTimeStampToTime (deletedtypeBean.modDate));
				
				if (com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1", "delete Type:"+deletedtypeBean.ID);}
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Applies each deleted record from the file; findRecordInTypeTable supplies the record's type,
	 * a 0 result skips the entry, and otherwise the row is removed from table t<typeID> with the
	 * file's deletion time.
	 */
	private boolean syncDeleteRecordsInTempDB (ParsePList plist, SQLiteDatabase tempdb, Handler handler, String DBName) {
		SQLiteDatabase database = DBManager.ReopenDBObject(mContext, tempdb, DBName);		
		if (database != null && plist != null) {
			if(com.jalrator.msecure.data.Constants.DEBUG)  {Log.d("SyncTrace", "plist.deletedRecordArrayList.size() :"+ plist.deletedRecordArrayList.size());}
			for (int i=0;i<plist.deletedRecordArrayList.size();i++) {
				DBManager.ChangeProgressBarMessage (handler, mContext.getString(R.string.SyncDeletedRecordsProgress).toString()
						.replace("[[CURRENTRECORD]]",String.valueOf(i+1)).replace("[[TOTAL]]",String.valueOf(plist.deletedRecordArrayList.size())));
				
				if (!DBManager.GetThreadState (mContext)) {
					return false;
				}
				
				DeletedRecordBean deletedRecordBean = plist.deletedRecordArrayList.get(i);
				
				com.jalrator.msecure.data.Constants.SyncFailedMessage = "The Sync failed on deleting record of "+deletedRecordBean.ID+"\" ID.";
				
				int typeID = DBManager.findRecordInTypeTable (mContext, database, DBName, deletedRecordBean.ID);
				if (typeID != 0) {
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace","syncDeleteRecordsInTempDB--"+deletedRecordBean.ID+"-----t"+typeID+"-------"+deletedRecordBean.modDate);}
					DBManager.deleteRecordFromTableSync(mContext, database, DBName, "t"+typeID, deletedRecordBean.ID, Util.dateTimeStampToTime (deletedRecordBean.modDate));
					
					if (com.jalrator.msecure.data.Constants.DEBUG) Log.d("SyncTrace","delete Record1:"+deletedRecordBean.ID); 
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Merges the file's records into TEMP.db. Each record is matched by ID against the records and
	 * deleted records loaded at the start: a deleted one may be restored, an unknown one is added,
	 * and an existing one is replaced when the file's date is later, moving between type tables if
	 * its type changed. Attachment entries change only for records added, restored or replaced.
	 * Any failed database call returns false.
	 */
	private boolean syncRecordsToTempDB (ParsePList plist, SQLiteDatabase tempdb, Handler handler, String DBName) {
		SQLiteDatabase database = DBManager.ReopenDBObject(mContext, tempdb, DBName);		
		if (database != null && plist != null) {
			// Cipher for incoming description and image-context values: the sync-password key when
			// a sync password is stored, AuthBlowFish otherwise.
			String SyncPass = DBManager.GetSyncConfigValue(mContext);
			Blowfish SyncBlowfish;
			if (!SyncPass.equals("")) {
				SyncBlowfish = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(SyncPass));
			}
			else {
				SyncBlowfish = DBManager.AuthBlowFish;
			}
			
			// Resets the shared DBManager.SyncAddRecordInfoList before records are added and
			// clears it again at the end.
			if(DBManager.SyncAddRecordInfoList != null) DBManager.SyncAddRecordInfoList.clear();
			DBManager.SyncAddRecordInfoList = new ArrayList<SyncAddRecordInfo>();
			
			// Loaded once before the loop, so records added in this loop are not found by later
			// lookups; a file listing the same ID twice sends both copies through the not-found
			// branch.
			ArrayList<RecordBeanForSync> TempDBRecordsList = DBManager.getRecordList (mContext, database, DBName);
			ArrayList<RecordBeanForSync> TempDeletedDBRecordsList = DBManager.getDeletedRecordList (mContext, database, DBName);
			
			for (int i=0;i<plist.recordsArrayList.size();i++) {
				Boolean AllowUpdates = false;
				
				DBManager.ChangeProgressBarMessage (handler, mContext.getString(R.string.SyncRecordsProgress).toString()
						.replace("[[CURRENTRECORD]]",String.valueOf(i+1)).replace("[[TOTAL]]",String.valueOf(plist.recordsArrayList.size())));
				
				if (!DBManager.GetThreadState (mContext)) {
					return false;
				}
				
				RecordBean syncRecord = plist.recordsArrayList.get(i);
				// Records with ID 0 are skipped.
				if (syncRecord.ID == 0) {
					continue;
				}
				
				String RecTypeName = "";
				// The type name is only used in the failure message; type 1 uses the unassigned
				// string and other names come from the file's type list.
				if (syncRecord.typeID == 1)
				{
					RecTypeName = mContext.getString (R.string.unassignedStr);
				}
				else
				{
					for (int y = 0; y < plist.typeArrayList.size(); y++)
					{
						if(plist.typeArrayList.get(y).ID== syncRecord.typeID)
							RecTypeName = plist.typeArrayList.get(y).name;
					}
				}
				com.jalrator.msecure.data.Constants.SyncFailedMessage = "The Sync failed on \""+DBManager.decryptData(mContext, SyncBlowfish, syncRecord.description)+"\" record of \""+RecTypeName+"\" type";
				
				RecordBeanForSync dbRecord =  GetRecordBean(TempDBRecordsList, syncRecord.ID);
				if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "syncRecord.ID="+syncRecord.ID);}
				if (dbRecord == null) {
					if (isRecordIDDeletedInDB (TempDeletedDBRecordsList, syncRecord.ID)) {
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace","syncRecordsToTempDB--2--"+syncRecord.ID+"-----t"+syncRecord.typeID+"--------"+syncRecord.modDate);}
						// A -1 result fails the merge, 1 allows the attachment update, and any
						// other value leaves attachments untouched.
						int rtnvalue = DBManager.RestoreDeletedRecordSync(mContext, database, DBName, syncRecord, Util.dateTimeStampToTime (syncRecord.modDate));
						if (rtnvalue==-1) {
							return false;
						}
						else if (rtnvalue==1) {							
							AllowUpdates = true;
						}
					} else {
						// Entirely new record, add to db						
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace","syncRecordsToTempDB--3--"+syncRecord.ID+"-----t"+syncRecord.typeID+"-----GroupId:"+syncRecord.groupID);}
						if (!DBManager.addNewRecord(mContext,database, DBName, syncRecord, syncRecord.ID, syncRecord.typeID,true)) {
							return false;
						}
						
						com.jalrator.msecure.data.Constants.RecordAddedCount++;
						
						AllowUpdates = true;
					}
				}  
				else
				{
					// Report counting only: a local copy newer than the file, compared without
					// milliseconds, counts as a local change if the type matches and as a local
					// addition otherwise.
					if ((Util.IgnoreMiliSeconds(dbRecord.modDate) > Util.IgnoreMiliSeconds(Util.dateTimeStampToTime (syncRecord.modDate))) && !dbRecord.modDate.equals("") && !dbRecord.modDate.equals("0")) {
						if (syncRecord.typeID == dbRecord.typeID) {
							com.jalrator.msecure.data.Constants.SyncRecordChangedCount++;
						}
						else {
							com.jalrator.msecure.data.Constants.SyncRecordAddedCount++;
						}
					}
					// The file wins only when its date is non-empty, not "0", and strictly later
					// than the stored date, with an empty stored date counting as 0. Example:
					// stored 1000 and incoming 2000 replaces the record; equal dates keep the
					// local one.
					if (Util.dateTimeStampToTime (syncRecord.modDate) > (dbRecord.modDate.equals("") ? 0 : Long.parseLong (dbRecord.modDate)) && !syncRecord.modDate.equals("") && !syncRecord.modDate.equals("0")) {
						AllowUpdates = true;
						//Updates the existing record.
						if (syncRecord.typeID == dbRecord.typeID) {
							if (!DBManager.updateRecordSync(mContext, database, DBName,syncRecord, syncRecord.ID, syncRecord.typeID)) {
								if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace","updateRecordSync Error");}
								return false;
							}
							
							com.jalrator.msecure.data.Constants.RecordChangedCount++;
						}
						else {
							// the record moved to another type: remove it from the old type table and add it again
							if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "Else Case");}
							
							// The old row lives in the table named t plus the tId of the record's
							// current type; a -1 tId ends the merge with false.
							String tTableName = "t" + DBManager.gettId (database, dbRecord.typeID);
							
							if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "tTableName: "+tTableName);}
							if (tTableName.equals("t-1")) {
								return false;
							}
							//delete the record by its id from the table
							if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace","Deleted Record from '"+tTableName+"' table where id="+syncRecord.ID);}
							// The old row and its attachment row for the old type are removed
							// before the record is re-added under its new type.
							database.delete (tTableName,"__id__="+syncRecord.ID, null);
							database.execSQL("delete from attachments where _id='" + syncRecord.ID + "' and tId='"+dbRecord.typeID+"'");
							
							if (!DBManager.addNewRecord(mContext,database, DBName, syncRecord, syncRecord.ID, syncRecord.typeID,true)) {
								return false;
							}
							
							com.jalrator.msecure.data.Constants.RecordAddedCount++;
						}
					}
				}
				
				if (AllowUpdates) {
					String decryptedImgContext = DBManager.decryptData(mContext, SyncBlowfish,syncRecord.imageContext);
					
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "syncRecord.attachments:"+syncRecord.attachments);}
				
					// An empty attachment list removes the record's attachment entry; otherwise
					// the entry is rewritten with the decrypted image context.
					if (!syncRecord.attachments.equals("")) {
						DBManager.AddEditAttachmentEntry(mContext, database, syncRecord.ID, syncRecord.typeID, syncRecord.attachments,decryptedImgContext,true);
					}
					else {
						DBManager.DeleteAttachmentEntry(mContext, database, syncRecord.ID, syncRecord.typeID);
					}
				}
			}
			
			if(TempDBRecordsList!= null) TempDBRecordsList.clear();
			if(TempDeletedDBRecordsList!= null) TempDeletedDBRecordsList.clear();
			if(DBManager.SyncAddRecordInfoList != null) DBManager.SyncAddRecordInfoList.clear();
			return true;
		}
		return false;
	}
	
	/**
	 * Linear search by ID; null when the list is null or has no match.
	 */
	private RecordBeanForSync GetRecordBean (ArrayList<RecordBeanForSync> TempDBRecordsList, int SyncRecordId) {
		
		if(TempDBRecordsList != null) {
			for (int i=0;i<TempDBRecordsList.size();i++) {
				if (TempDBRecordsList.get(i).ID==SyncRecordId) {
					return TempDBRecordsList.get(i);
				}
			}
		}
			
		return null;
	}
	
	/**
	 * Linear search; true when any deleted record has the ID, false for a null list.
	 */
	public static boolean isRecordIDDeletedInDB (ArrayList<RecordBeanForSync> TempDeletedDBRecordsList, int recordID)
	{
		if(TempDeletedDBRecordsList!=null) {
			for (int i=0;i<TempDeletedDBRecordsList.size();i++) {
				if (TempDeletedDBRecordsList.get(i).ID==recordID) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Merges the file's types into TEMP.db. An existing ID is updated when the file's date is
	 * later. An unknown ID whose name already exists locally is mapped onto the local type: its ID
	 * and every record typeID in the file are rewritten, and the local type is updated if the file
	 * is newer. Otherwise a locally deleted ID is restored and anything else is added.
	 */
	private boolean syncTypesToTempDB (ParsePList plist, SQLiteDatabase tempdb, Handler handler, String DBName) {
		SQLiteDatabase database = DBManager.ReopenDBObject(mContext, tempdb, DBName);
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "syncTypesToTempDB");}
		if (database != null && plist != null) {
			for (int i=0;i<plist.typeArrayList.size();i++) {
				DBManager.ChangeProgressBarMessage (handler, mContext.getString(R.string.SyncTypesProgress).toString()
						.replace("[[CURRENTRECORD]]",String.valueOf(i+1)).replace("[[TOTAL]]",String.valueOf(plist.typeArrayList.size())));
				
				if (!DBManager.GetThreadState (mContext)) {
					return false;
				}
				
				TypeBean syncType = plist.typeArrayList.get(i);
				
				com.jalrator.msecure.data.Constants.SyncFailedMessage = "The Sync failed on \""+syncType.name+"\" type record";
				
				if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "modDate = "+syncType.modDate+"-----"+syncType.ID+"-----"+syncType.name+"-----"+syncType.icon);}
				TypeBean dbType =  DBManager.getTypeBean(mContext, database, DBName, syncType.ID);
				
				if (dbType != null) {
					Log.d("SyncTrace", "dbType.modDate = "+Util.IgnoreMiliSeconds(dbType.modDate));
					Log.d("SyncTrace", "syncType.modDate = "+Util.IgnoreMiliSeconds(Util.dateTimeStampToTime (syncType.modDate)));
					
					if (Util.IgnoreMiliSeconds(dbType.modDate) > Util.IgnoreMiliSeconds(Util.dateTimeStampToTime (syncType.modDate)) && !dbType.modDate.equals("") && !dbType.modDate.equals("0")) {
						com.jalrator.msecure.data.Constants.SyncTypeChangedCount++;
					}
					if (Util.dateTimeStampToTime (syncType.modDate) > Long.parseLong (dbType.modDate) && !syncType.modDate.equals("") && !syncType.modDate.equals("0")) {
						int tid = DBManager.gettId (database,syncType.ID);
						if (!DBManager.UpdateTypeSync(mContext, database, DBName,syncType, dbType, tid)) { 
							return false;
						}
						com.jalrator.msecure.data.Constants.TypeChangedCount++;
					}
				}
				else
				{
					if (DBManager.isTypeNameExistInDB (mContext,database, DBName,syncType.name)) {
						int OriginalID = syncType.ID;
						// Looks up the local type _id by description; the name passes through
						// addSingleQuote before going into the quoted SQL literal.
						String _SyncTypeId = DBManager.getSingleFieldValue(mContext, database, DBName, "primarytable", "_id", "tDes='"+DBManager.addSingleQuote(syncType.name)+"'");
						if(!_SyncTypeId.equals("")) {
							// a type with this name already exists locally: map the synced records onto it
							syncType.ID = Integer.parseInt(_SyncTypeId);
							// Records pointing at the file's type ID now point at the local one,
							// so syncRecordsToTempDB finds them under the local type. Example:
							// file type 25 named like local type 19 turns every record with typeID
							// 25 into 19.
							for (int p=0; p<plist.recordsArrayList.size();p++) {
								RecordBean syncRecord = plist.recordsArrayList.get(p);
								if (syncRecord.typeID == OriginalID) {
									syncRecord.typeID = syncType.ID;
								}
							}
							
							dbType =  DBManager.getTypeBean(mContext, database, DBName, syncType.ID);
							
							if (Util.IgnoreMiliSeconds(dbType.modDate) > Util.IgnoreMiliSeconds(Util.dateTimeStampToTime (syncType.modDate)) && !dbType.modDate.equals("") && !dbType.modDate.equals("0")) {
								com.jalrator.msecure.data.Constants.SyncTypeChangedCount++;
							}
							if (Util.dateTimeStampToTime (syncType.modDate) > Long.parseLong (dbType.modDate) && !syncType.modDate.equals("") && !syncType.modDate.equals("0")) {
								int tid = DBManager.gettId (database,syncType.ID);
								if (!DBManager.UpdateTypeSync(mContext, database, DBName,syncType, dbType, tid)) { 
									return false;
								}
								com.jalrator.msecure.data.Constants.TypeChangedCount++; 
							}
							continue;
						}
						// If the name check passed but no _id was returned, the type is added as
						// new.
						if (!DBManager.addNewType(mContext,database, DBName,syncType,0)) {
							return false;
						}
						com.jalrator.msecure.data.Constants.TypeAddedCount++;
					}
					else if (DBManager.isTypeIDDeletedInDB (mContext,database, DBName,syncType.ID)) { 					   	
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "UpdateTypeSync Record 3-----------");}
						if (!DBManager.RestoreDeletedType (mContext,database, DBName,syncType)) {
							return false;
						}
					}
					else {
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "UpdateTypeSync Record 4-----------"+syncType.name);}
						if (!DBManager.addNewType (mContext,database, DBName,syncType,0)) {
							return false;
						}
						com.jalrator.msecure.data.Constants.TypeAddedCount++;
					}
					if (com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1", "addType:"+syncType.ID);}
				}
			}
			return true;
		}
		return false;
	}
		
	/**
	 * Merges the file's groups into TEMP.db after creating groupstable if missing. Existing IDs
	 * are updated when the file is newer; a group whose name exists locally under another ID is
	 * mapped onto that ID in the file's records and deleted-group list without being updated;
	 * locally deleted IDs are restored and the rest are added.
	 */
	private boolean syncGroupsToTempDB (ParsePList plist, SQLiteDatabase tempdb, Handler handler, String DBName) {
		SQLiteDatabase database = DBManager.ReopenDBObject(mContext, tempdb, DBName);
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "syncGroupsToTempDB");}
		if (database != null && plist != null) {
			database.execSQL ("CREATE TABLE IF NOT EXISTS groupstable (id INTEGER PRIMARY KEY NOT NULL, name TEXT NOT NULL, icon TEXT NOT NULL, modDate INTEGER)");
			
			for (int i=0;i<plist.groupsArrayList.size();i++) {
				DBManager.ChangeProgressBarMessage (handler, mContext.getString(R.string.SyncGroupsProgress).toString()
						.replace("[[CURRENTRECORD]]",String.valueOf(i+1)).replace("[[TOTAL]]",String.valueOf(plist.groupsArrayList.size())));
				
				if (!DBManager.GetThreadState (mContext)) {
					return false;
				}
				
				GroupsBean syncGroup = plist.groupsArrayList.get(i);
				
				com.jalrator.msecure.data.Constants.SyncFailedMessage = "The Sync failed on \""+syncGroup.name+"\" group record";
				
				GroupsBean dbGroup =  DBManager.getGroupsBean(mContext, database, DBName, syncGroup.ID);
				
				if (dbGroup != null) {
					if (Util.IgnoreMiliSeconds(dbGroup.modDate) > Util.IgnoreMiliSeconds(Util.dateTimeStampToTime (syncGroup.modDate)) && !dbGroup.modDate.equals("") && !dbGroup.modDate.equals("0")) {
						com.jalrator.msecure.data.Constants.SyncGroupChangedCount++;
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "GroupChangedCount 1");}
					}
					if (Util.dateTimeStampToTime (syncGroup.modDate) > Long.parseLong (dbGroup.modDate) && !syncGroup.modDate.equals("") && !syncGroup.modDate.equals("0")) {	
						if (!DBManager.updateGroup (mContext, database, DBName, syncGroup)) {
							return false;
						}
						com.jalrator.msecure.data.Constants.GroupChangedCount++;
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "GroupChangedCount 2");}
					}	
				}
				else {
					if (DBManager.isGroupNameExistInDB (mContext,database, DBName,syncGroup.name)) {
						if (com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "Group Exist:"+syncGroup.name);}
						int OriginalID = syncGroup.ID;
						String DBGroupId = DBManager.getSingleFieldValue(mContext, database, DBName, "groupstable", "id", "name='"+DBManager.addSingleQuote(syncGroup.name)+"'");
						
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", OriginalID+" = "+DBGroupId);}
						
						if(!DBGroupId.equals("")) {
							syncGroup.ID = Integer.parseInt(DBGroupId);
							for (int p=0; p<plist.recordsArrayList.size();p++) {
								RecordBean syncRecord = plist.recordsArrayList.get(p);
								if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "syncRecord.groupID:"+syncRecord.groupID);}
								if (syncRecord.groupID == OriginalID) {
									if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "syncRecord.groupID matched:"+syncRecord.groupID);}
									syncRecord.groupID = syncGroup.ID;
								}
							}
							
							// Deleted-group entries that now carry the mapped local ID are removed
							// from the file's list, which syncDeleteGroupsInTempDB later walks.
							for (int p=0; p<plist.deletedGroupsArrayList.size();p++) {
								DeletedGroupsBean syncdelGroup = plist.deletedGroupsArrayList.get(p);
								if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "Remove DeleteEntry:"+syncdelGroup.ID);}
								if (syncdelGroup.ID == syncGroup.ID) {
									plist.deletedGroupsArrayList.remove(p);
								}
							}
							
							dbGroup =  DBManager.getGroupsBean(mContext, database, DBName, syncGroup.ID);
							if (Util.IgnoreMiliSeconds(dbGroup.modDate) > Util.IgnoreMiliSeconds(Util.dateTimeStampToTime (syncGroup.modDate)) && !dbGroup.modDate.equals("") && !dbGroup.modDate.equals("0")) {
								com.jalrator.msecure.data.Constants.SyncGroupChangedCount++;
								if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "GroupChangedCount 1");}
							}
						}
					}
					else if (DBManager.isGroupIDDeletedInDB (mContext,database, DBName,syncGroup.ID)) {
						if (!DBManager.RestoreDeletedGroup(mContext,database, DBName,syncGroup)) {
							return false;
						}
					}
					else {						
						if (!DBManager.addNewGroup(mContext,database, DBName,syncGroup)) {
							return false;
						}
						com.jalrator.msecure.data.Constants.GroupAddedCount++;
					}
				}
			}	
			return true;
		}
		return false;
	}
	
	/**
	 * Report counting: each local group other than ID 1 missing from the file adds to
	 * SyncGroupAddedCount, and each file group with a later local deletion time in deleted_groups
	 * adds to SyncGroupDeletedCount.
	 */
	private boolean CountSyncFileChangesForGroups (Context context, SQLiteDatabase tempdb, ParsePList plist, String Dbname) {
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "CountSyncFileChangesForGroups");}
		SQLiteDatabase database = DBManager.ReopenDBObject(context, tempdb, Dbname);		
		if (database != null && plist != null) {
			Cursor c = database.query ("groupstable", null,"id!='1'", null,null, null, null);
			
			if (c!= null && c.getCount() > 0)
			{
				c.moveToFirst();
				do {
					Boolean GroupExist = false;
					int GroupID = c.getInt(0);
					
					for (int i=0; i<plist.groupsArrayList.size(); i++) {
						
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", plist.groupsArrayList.get(i).ID+" == "+GroupID);}
						
						if (plist.groupsArrayList.get(i).ID == GroupID) {
							GroupExist = true;
							break;
						}
					}
					
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "GroupExist = "+GroupExist);}
					
					if (!GroupExist) {
						com.jalrator.msecure.data.Constants.SyncGroupAddedCount++;
					}
					
				}while (c.moveToNext());
			}
			
			c.close();
			c = null;
			
			// deleted_groups keeps its time in column 1; an empty or unparseable value counts as 0
			// and is never counted as a deletion.
			if (DBManager.doesTableExist(context, database, Dbname, "deleted_groups")) {
				for (int i=0; i<plist.groupsArrayList.size(); i++) {
					GroupsBean syncGroup = plist.groupsArrayList.get(i);
					
					Cursor delc = database.query ("deleted_groups", null,"id="+syncGroup.ID,null, null, null, null);
					if (delc!= null && delc.getCount() >0)
					{
						delc.moveToFirst();
						String modDateStr = delc.getString(1);
						long dbModDate = 0;
						if (modDateStr != null && !modDateStr.equals("")) {
							try {
								dbModDate = Long.parseLong (modDateStr);
							} catch (NumberFormatException e){}
						}
						
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "dbGroup.modDate = "+Util.IgnoreMiliSeconds(dbModDate));}
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "syncGroup.modDate = "+Util.IgnoreMiliSeconds(Util.dateTimeStampToTime (syncGroup.modDate)));}
						
						if (Util.IgnoreMiliSeconds(dbModDate) > Util.IgnoreMiliSeconds(Util.dateTimeStampToTime (syncGroup.modDate)) && dbModDate != 0) {
							if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "GroupDeletedCount");}
							com.jalrator.msecure.data.Constants.SyncGroupDeletedCount++;
						}
					}
					delc.close();
					delc = null;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Same counting as for groups, against primarytable _id other than 1 and against
	 * deleted_types, whose time is in column 2.
	 */
	private boolean CountSyncFileChangesForTypes (Context context, SQLiteDatabase tempdb, ParsePList plist, String Dbname) {
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "CountSyncFileChangesForTypes");}
		SQLiteDatabase database = DBManager.ReopenDBObject(context, tempdb, Dbname);		
		if (database != null && plist != null) {
			Cursor primaryCursor = database.query ("primarytable", null,"_id!='1'" ,null,null, null, null);
			if (primaryCursor!= null && primaryCursor.getCount() > 0)
			{
				primaryCursor.moveToFirst();
				do {
					Boolean TypeExist = false;
					int TypeID = primaryCursor.getInt(0);
					
					for (int i=0; i<plist.typeArrayList.size(); i++) {
						if (plist.typeArrayList.get(i).ID == TypeID) {
							TypeExist = true;
							break;
						}
					}
					
					if (!TypeExist) {
						com.jalrator.msecure.data.Constants.SyncTypeAddedCount++;
					}
					
				}while (primaryCursor.moveToNext());
			}
			
			primaryCursor.close();
			primaryCursor = null;
			
			if (DBManager.doesTableExist(context, database, Dbname, "deleted_types")) {
				for (int i=0; i<plist.typeArrayList.size(); i++) {
					TypeBean syncType = plist.typeArrayList.get(i);
					
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "CountSyncFileChangesForTypes----_id="+syncType.ID);}
					
					Cursor delc = database.query ("deleted_types", null,"_id="+syncType.ID ,null, null, null, null);
					if (delc!= null && delc.getCount() >0)
					{
						delc.moveToFirst();
						String modDateStr = delc.getString(2);
						long dbModDate = 0;
						if (modDateStr != null && !modDateStr.equals("")) {
							try {
								dbModDate = Long.parseLong (modDateStr);
							} catch (NumberFormatException e){}
						}
						
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "dbModDate----"+Util.IgnoreMiliSeconds(dbModDate));}
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "syncmodDate----"+Util.IgnoreMiliSeconds(Util.dateTimeStampToTime (syncType.modDate)));}
						
						if (Util.IgnoreMiliSeconds(dbModDate) > Util.IgnoreMiliSeconds(Util.dateTimeStampToTime (syncType.modDate)) && dbModDate != 0) {
							com.jalrator.msecure.data.Constants.SyncTypeDeletedCount++;
						}
					}
					delc.close();
					delc = null;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Counts local records missing from the file and local deletions newer than the file's copy.
	 * Keys join record ID and type ID with an underscore, so record 7 of type 20 is 7_20.
	 */
	private boolean CountSyncFileChangesForRecords (Context context, SQLiteDatabase tempdb, ParsePList plist, String Dbname) {
		if(com.jalrator.msecure.data.Constants.DEBUG) { Log.d("SyncTrace","CountSyncFileChangesForRecords"); }
		SQLiteDatabase database = DBManager.ReopenDBObject(context, tempdb, Dbname);		
		if (database != null && plist != null) {
			int tableID;
			
			ArrayList<String> ids = new ArrayList<String>();
			for (int i=0; i<plist.recordsArrayList.size(); i++) {
				ids.add(plist.recordsArrayList.get(i).ID+"_"+plist.recordsArrayList.get(i).typeID);
			}
			
			// Each type's rows live in table t<tId>, but the key uses the type _id, matching the
			// typeID that file records carry.
			Cursor pCursor = database.query ("primarytable", new String[] {"_id,tId"},null,null,null,null,null);
			
			if (pCursor!= null && pCursor.getCount() > 0)
			{
				pCursor.moveToFirst();
				do {
					tableID = pCursor.getInt(1);
					
					// Rows with a mod date of -1 are left out of the count, as DBToPList leaves
					// them out of its output.
					Cursor tCursor = database.query ("t"+tableID, new String[] {"__id__"},"__modDate__!=-1",null,null,null,null);
					tCursor.moveToFirst();
					if (tCursor!= null && tCursor.getCount() > 0)
					{
						tCursor.moveToFirst();
						do {
							if (!ids.contains(tCursor.getInt(0)+"_"+pCursor.getInt(0))) {
								com.jalrator.msecure.data.Constants.SyncRecordAddedCount++;
							}
						}while (tCursor.moveToNext());
					}
					tCursor.close();
					tCursor = null;
					
				}while (pCursor.moveToNext());
			}
			
			pCursor.close();
			pCursor = null;
			
			if (DBManager.doesTableExist(context, database, Dbname, "deleted_records")) {
				for (int i=0; i<plist.recordsArrayList.size(); i++) {
					RecordBean syncRecord = plist.recordsArrayList.get(i);
					
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "CountSyncFileChangesForRecords----_id="+syncRecord.ID);}
					
					Cursor delc = database.query ("deleted_records", null,"_id="+syncRecord.ID,null, null, null, null);
					if (delc!= null && delc.getCount() >0)
					{
						delc.moveToFirst();
						String modDateStr = delc.getString(2);
						long dbModDate = 0;
						if (modDateStr != null && !modDateStr.equals("")) {
							try {
								dbModDate = Long.parseLong (modDateStr);
							} catch (NumberFormatException e){}
						}
										
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "dbModDate = "+Util.IgnoreMiliSeconds(dbModDate));}
						if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "dbModDate = "+Util.IgnoreMiliSeconds(Util.dateTimeStampToTime (syncRecord.modDate)));}
						
						if (Util.IgnoreMiliSeconds(dbModDate) > Util.IgnoreMiliSeconds(Util.dateTimeStampToTime (syncRecord.modDate)) && dbModDate != 0) {
							com.jalrator.msecure.data.Constants.SyncRecordDeletedCount++;
						}
					}
					delc.close();
					delc = null;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Builds TEMP.db for a restore from a fresh copy of the live database and the parsed plist.
	 * Groups are replaced only if the file has some; types are replaced, together with all records
	 * and the attachments table, if the file has types, otherwise only records are cleared.
	 * Records are then added with their attachment entries, and the file's hint becomes the local
	 * hint. Returns false on a failed setup step or when GetThreadState turns false; a record that
	 * fails to add does not stop the restore.
	 */
	private boolean PListToTempDB (ParsePList plist, String EnteredPassword) {
		SQLiteDatabase tempdb = null;
		
		if (!Util.copyDBToTempDBUsingCursor(mContext)) {	
			return false;
		}
		
		tempdb = DBManager.ReopenDBOrCreateObject (mContext, tempdb, "TEMP.db");
		if (tempdb == null) {
			return false;
		}
		
		if (plist.groupsArrayList.size() != 0)
		{
			try {
				tempdb.execSQL("DELETE FROM groupstable");
			}catch(SQLException e) {
				return false;
			}
			
			if(!DBManager.setupUnassignedGroup(mContext, tempdb,"TEMP.db")) {
				return false;
			}
			
			Util.writeSDLogFile("PListToTempDB","addGroup:"+mContext.getString(R.string.groupUnassignedStr).trim()+"(1)");
			
			for (int i=0;i<plist.groupsArrayList.size();i++) {
				if (!DBManager.GetThreadState (mContext)) {
					return false;
				}
				GroupsBean groupsBean = plist.groupsArrayList.get(i);
				
				if (com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1", "addGroup:"+groupsBean.ID);}
				
				if (!DBManager.addNewGroup(mContext,tempdb, "TEMP.db", groupsBean)) {
					return false;
				}
				Util.writeSDLogFile("PListToTempDB","addGroup:"+groupsBean.name+" ("+groupsBean.ID+")");
			}
		}
		
		if (plist.typeArrayList.size() != 0)
		{
			if(!DBManager.clearAllTypeRecords(mContext,tempdb,"TEMP.db")) {
				return false;
			}
			
			if(!DBManager.setupUnassignedType(mContext,tempdb,"TEMP.db")) {
				return false;
			}
			
			// Drops the attachments table before the records are re-added.
			tempdb.execSQL ("drop table IF EXISTS attachments");
			
			// types with an ID above 17 get consecutive table ids starting at 18
			int t = 18;
			for (int i=0;i<plist.typeArrayList.size();i++) {
				if (!DBManager.GetThreadState (mContext)) {
					return false;
				}
				
				TypeBean typeBean = plist.typeArrayList.get(i);
				
				int ID = typeBean.ID;
				int tId;
				
				// Example: file types 1, 5, 20 and 42 get table ids 1, 5, 18 and 19.
				if (ID > 17) {
					tId = t;
					t++;
				}
				else
					tId = ID;
					
				if (!DBManager.addNewType (mContext, tempdb, "TEMP.db", typeBean, tId)) {
					return false;
				}
				Util.writeSDLogFile("PListToTempDB","addType:"+DecodeXMLString.decode(typeBean.name)+" ("+tId+")");
			}
		}
		else {
			if (!DBManager.clearAllItemRecords(mContext,tempdb,"TEMP.db")) {
				return false;
			}
		}
		
		// Same password choice as RestoreFromString's re-keying step, so image contexts are
		// decrypted with the key that step later applies to TEMP.db.
		String NewPass = "";
		if (EnteredPassword.equals("") && !EnteredPassword.equals(com.jalrator.msecure.data.Constants.XMLBlankPassword)) {
			if (DropBoxBackupRestoreProcess) {
				NewPass = DBManager.GetSyncConfigValue(mContext);
			}
		}
		else {
			NewPass = EnteredPassword;
		}
		
		if (EnteredPassword.equals(com.jalrator.msecure.data.Constants.XMLBlankPassword)) {
			NewPass = "";
		}
		
		Blowfish SyncBlowfish;
		if (!NewPass.equals("")) {
			SyncBlowfish = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(NewPass));
		}
		else {
			SyncBlowfish = DBManager.AuthBlowFish;
		}
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "SyncBlowfish:" + SyncBlowfish);}
		
		for (int i=0;i<plist.recordsArrayList.size();i++) {					
			if (!DBManager.GetThreadState (mContext)) {
				return false;
			}
			
			RecordBean recordItem = plist.recordsArrayList.get(i);
			int typeID;
			if (recordItem.typeID == 0) {//for backward compatibility
				if (recordItem.typeName != null && !recordItem.typeName.equals("")){
					// A record without typeID is matched by type name, and with neither it goes to
					// type 1.
					typeID = DBManager.findTypeIDByName(mContext, tempdb, "TEMP.db", recordItem.typeName);
				}
				else {
					typeID = 1;
				}
			}
			else {
				typeID = recordItem.typeID;
			}
			
			if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "addRecord:" + recordItem.ID + " typeID:"+typeID);}
			
			// Attachment entries are written only when the record was added and lists attachments.
			if (DBManager.addNewRecord(mContext,tempdb, "TEMP.db", recordItem, recordItem.ID, typeID,false)
					&& recordItem.attachments != null && !recordItem.attachments.equals("")) 
			{						
				String decryptedImgContext = DBManager.decryptData(mContext, SyncBlowfish,recordItem.imageContext);
				if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", decryptedImgContext+" - "+recordItem.imageContext);}
				DBManager.AddEditAttachmentEntry (mContext, tempdb, recordItem.ID, typeID, recordItem.attachments, decryptedImgContext,true);
			}
			Util.writeSDLogFile("PListToTempDB","addRecord:"+DecodeXMLString.decode(recordItem.description)+" ("+recordItem.ID+")");
		}
		
		// Reopens and then closes TEMP.db so it is closed before validation and the copy in
		// RestoreFromString.
		DBManager.CloseDBObject(DBManager.ReopenDBObject (mContext, tempdb, "TEMP.db"));
		DBManager.setHint (mContext, plist.hint);
		
		return true;
	}
	
	/**
	 * Writes sync-style plist XML, with field IDs, deletion lists and icon lists, to cache
	 * temp.xml, reading TEMP.db when syncDropboxFlag is true and MSDB.db otherwise, under the
	 * given header. Returns that file, or null when it cannot be created, the plist fails to build
	 * or write, or DBToPList returns null.
	 */
	public File putSyncXMLStringToFile(String header, boolean syncDropboxFlag) {
		final String Dbname = "MSDB.db";
		File outFile = new File (mContext.getCacheDir(), "temp.xml");
		PrintWriter pw = null;
		try {
			// Any previous temp.xml is replaced.
			outFile.delete();
			outFile.createNewFile();
			pw = new PrintWriter(outFile);
		}
		catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		
		try {
			//If syncDropbox Flag is TRUE then builds the XML string using Temp DB, else uses MSDB.db
			String Database = Dbname; 
			if (syncDropboxFlag) {
				Database = "TEMP.db";
			}
			
			// syncFlag true selects the field IDs and deletion and icon lists in DBToPList.
			plistProperties = DBToPList(true,syncDropboxFlag,false,Database);
		} catch (PlistReaderException e) {
			if (com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1", "getSyncXMLString->PlistWriterException:"+e.toString());}
			pw.close();
			return null;
		} catch (Exception e) {
			pw.close();
			return null;
		}
		
		if (plistProperties == null) {
			pw.close();
			outFile = null;
		}
		else {
			try {
				AbstractWriter writer = PlistFactory.createWriter();
				writer.write(pw,plistProperties,header);
				pw.close();
			} catch (PlistReaderException e) {
				if (com.jalrator.msecure.data.Constants.DEBUG) {Log.d("mSecure1", "getSyncXMLString->PlistWriterException:"+e.toString());}
				pw.close();
				return null;
			}
            
            // A copy also goes to temp.xml in the fixed external-storage directory; a failed copy
            // is ignored and the cache file is still returned.
            File destxmlFile = new File ("/sdcard/mSecure/","temp.xml");
            try {
            	Util.copy(outFile, destxmlFile);
            }
            catch (IOException e) {
            }
		}
		return outFile;
	}
	
	/**
	 * Backup form: no sync data, reading AutoBackupDBName.
	 */
	private PlistProperties DBToPList(Boolean AutoBackup, String AutoBackupDBName) throws PlistReaderException {
		return DBToPList (false,false,AutoBackup.booleanValue(),AutoBackupDBName);
	}
	
	/**
	 * Reads primarytable, groupstable, the pt<tId> layout tables and the t<tId> record tables of
	 * Database into a plist dictionary with version, hint, heuristic, platform, timestamp,
	 * groupsList, typesList and recordsList. syncFlag adds field IDs and the deleted record, type,
	 * group and icon lists; syncDropboxFlag changes where hint and crib come from. Outside
	 * automatic backups a false GetThreadState returns the partly built body. The crib written is
	 * kept in AutoBackupCrib.
	 */
	private PlistProperties DBToPList(boolean syncFlag, boolean syncDropboxFlag, boolean AutoBackupFlag, String Database) throws PlistReaderException
	{
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "DBToPList Start: "+Database);}
		this.body = new PlistProperties();
		
		DataBaseHelper ObjDataBaseHelper = new DataBaseHelper(mContext, Database);
		SQLiteDatabase db1 = ObjDataBaseHelper.getWritableDatabase();
		
		Cursor mainCursor = null;
		
		// version 1 files only carry the active types
		String Selection = null; 
		String[] SelectionArgs = null;
		if (XMLVersion == 1) {
			Selection = "tActive = ?";
			SelectionArgs = new String[] { "true" };
		}
		// Types are ordered by tId; _id, tid, des, img and mod are parallel arrays in that order,
		// so index 0 is the type with the lowest tId.
		mainCursor = db1.query ("primarytable", new String[] {"_id", "tId", "tDes", "tImage", "tActive", "modDate"}, Selection, SelectionArgs, null, null, "tId");
		
		String []_id = null;
		String tid[] = null;
		String[] des = null;
		String[] img = null;
		String[] mod = null;
		
		if(mainCursor != null && mainCursor.getCount() > 0)
		{
			int cnt = mainCursor.getCount();
			
			_id = new String[cnt];
			tid = new String[cnt];
			des = new String[cnt];
			img = new String[cnt];
			mod = new String[cnt];
			
			mainCursor.moveToFirst();
			
			for (int i = 0; mainCursor.isAfterLast() == false; i++) {
				_id[i] = mainCursor.getString(0);
				tid[i] = mainCursor.getString(1);
				des[i] = mainCursor.getString(2);
				img[i] = mainCursor.getString(3);
				mod[i] = mainCursor.getString(5);
				mainCursor.moveToNext();
			}
		}
		
		mainCursor.close();
		mainCursor = null;
		
		this.body.setProperty("version",XMLVersion);
		
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "XMLVersion = "+XMLVersion);}
		
		// Backups use the local hint; Dropbox sync output uses the stored sync hint, or in
		// local-password mode the local hint unless the sync password is changing.
		if (!syncDropboxFlag) {
			this.body.setProperty("hint",com.jalrator.msecure.util.EncodeXMLString.encode(DBManager.getHint (mContext)));
		}
		else {
			if (DBManager.GetBooleanFlag (mContext, com.jalrator.msecure.data.Constants.UseLocalPassword,false)) {
				if (SyncViaSyncPasswordChange) {
					this.body.setProperty("hint",com.jalrator.msecure.util.EncodeXMLString.encode(DBManager.GetStringSharedPrefValue(mContext,"SyncHintText","")));
				}
				else{
					this.body.setProperty("hint",com.jalrator.msecure.util.EncodeXMLString.encode(DBManager.getHint (mContext)));
				}
			}
			else {
				// set Sync Hint here
				this.body.setProperty("hint",com.jalrator.msecure.util.EncodeXMLString.encode(DBManager.GetStringSharedPrefValue(mContext,"SyncHintText","")));
			}
		}
		
		String crib = "";
		String SyncPass = "";
		Blowfish DecryptBF = null;
		// Crib and record cipher: a sync password change uses the new password, Dropbox sync uses
		// the stored sync password (AuthBlowFish if none), version-1 output uses V1BackupPassword,
		// and everything else uses the local crib with AuthBlowFish.
		if (SyncViaSyncPasswordChange) {
			crib = DBManager.getSyncCribwithPass (mContext, NewEnteredSyncPassword);
			DecryptBF = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(NewEnteredSyncPassword));
		}
		else if (syncDropboxFlag) {
			crib = DBManager.getSyncCrib (mContext);
			SyncPass = DBManager.GetSyncConfigValue(mContext);
					
			if (!SyncPass.equals("")) {
				DecryptBF = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(DBManager.GetSyncConfigValue(mContext)));
			}
			else {
				DecryptBF = DBManager.AuthBlowFish;
			}
		}
		else {
			if (XMLVersion == 1){
				crib = DBManager.getCribForV1BackupFile(mContext, V1BackupPassword); 
				DecryptBF = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(V1BackupPassword));
			}
			else{
				crib = DBManager.getCrib (mContext);
				DecryptBF = DBManager.AuthBlowFish;
			}
		}
		
		// The == test compares references, so it matches when the caller passes the same interned
		// literal, as BackuptoDropbox does; then hint, crib and cipher are taken from the sync
		// settings instead.
		if(Database=="AUTOBACKUP_DROPBOX_TEMP.db") {
			if (DBManager.GetBooleanFlag (mContext, com.jalrator.msecure.data.Constants.UseLocalPassword,false)) {
				this.body.setProperty("hint",com.jalrator.msecure.util.EncodeXMLString.encode(DBManager.getHint (mContext)));
			}
			else {
				this.body.setProperty("hint",com.jalrator.msecure.util.EncodeXMLString.encode(DBManager.GetStringSharedPrefValue(mContext,"SyncHintText","")));
			}
			
			String SyncPassword = DBManager.GetSyncConfigValue(mContext);
			if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "SyncPassword set: "+!SyncPassword.equals(""));}
			
			crib = DBManager.getSyncCribwithPass(mContext, SyncPassword);
			if (!SyncPassword.equals("")) {
				DecryptBF = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(SyncPassword));
			}
			else {
				DecryptBF = DBManager.AuthBlowFish;
			}
		}
		
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "DBToPList - crib: "+crib);}
		
		// An empty crib leaves heuristic out, which RestoreFromString treats as a file without a
		// password.
		if (!crib.equals("")) {
			this.body.setProperty("heuristic",crib);
		}
		
		AutoBackupCrib = crib;
		
		this.body.setProperty("platform","android");
		
		// put the modDateTimeStamp
        this.body.setProperty ("modDateTime", Util.createTimeStamp ());
        
        if (XMLVersion >= 2) {        
			// Build groupsList in the dictionary.  An array of groupBeans 
			Cursor gCursor = db1.query ("groupstable", new String[] {"id", "name", "icon", "modDate"}, null, null, null, null, "id");
			
			String[] id = null;
			String[] name = null;
			String[] modDate = null;
			
			if(gCursor != null && gCursor.getCount() > 0)
			{
				int cnt = gCursor.getCount();
				
				id = new String[cnt];
				name = new String[cnt];
				String icon[] = new String[cnt];
				modDate = new String[cnt];
				
				gCursor.moveToFirst();
				
				for (int i = 0; gCursor.isAfterLast() == false; i++) {
					id[i] = gCursor.getString(0);
					name[i] = gCursor.getString(1);
					icon[i] = gCursor.getString(2);
					modDate[i] = gCursor.getString(3);
					gCursor.moveToNext();
				}
			}
			
			gCursor.close();
			gCursor = null;
			
			// groupsList exists only from version 2, and its loop starts at index 1 of the
			// id-ordered rows.
			groupsArray = new Vector<PlistProperties>();
			
			// fill with group data, ignoring the default group 1
			for (int i = 1; i < id.length; i++) {
				if(AutoBackupFlag ? false : !DBManager.GetThreadState (mContext)) {
					return this.body;
				}
				groupRecord = new PlistProperties(); // "ID", "name","modDate"
				groupRecord.setProperty("ID",Integer.parseInt(id[i]));
				groupRecord.setProperty("name",com.jalrator.msecure.util.EncodeXMLString.encode(name[i]));
				// Empty or "0" dates are written as an empty modDate; others are converted by
				// timeToDateTimeStamp.
				if (!modDate[i].equalsIgnoreCase("") && !modDate[i].equalsIgnoreCase("0")) {
					groupRecord.setProperty("modDate",Util.timeToDateTimeStamp(modDate[i]));
				}
				else {
					groupRecord.setProperty("modDate","");
				}
				groupsArray.add(groupRecord);
				
				Util.writeSDLogFile("DBToPList", "Group:"+name[i]+" ("+id[i]+")");
			}
			this.body.setProperty("groupsList",groupsArray);
		}
		
		// Build typesList in the dictionary.  An array of typeBeans
		typesArray = new Vector<PlistProperties>();
		
		// fill with type data, ignoring the default type 1
		for (int index = 1; tid != null && index < tid.length; index++) {
			if(AutoBackupFlag ? false : !DBManager.GetThreadState (mContext)) {
				return this.body;
			}
			
			db1 = DBManager.ReopenDBObject (mContext, db1, Database);
			
			Cursor ptCursor = db1.query ("pt"+tid[index], null, null, null, null, null, null);
			
			// A type is written only when its pt table has rows.
			if (ptCursor!= null && ptCursor.getCount() > 0) {
				typeRecord = new PlistProperties();// "ID", "name","icon","modDate"
				
				typeRecord.setProperty("ID",Integer.parseInt(_id[index]));
				typeRecord.setProperty("name",com.jalrator.msecure.util.EncodeXMLString.encode(des[index]));
				typeRecord.setProperty("icon",img[index]);
				
				if (!mod[index].equalsIgnoreCase("") && !mod[index].equalsIgnoreCase("0")) {
					typeRecord.setProperty("modDate",Util.timeToDateTimeStamp(mod[index]));
				}
				else {
					typeRecord.setProperty("modDate","");
				}
				
				// the pt table rows hold type, show, sensitive, order (and field ID) per column
				ptCursor.moveToFirst();
				String[] columns = ptCursor.getColumnNames();
				
				fieldsArray = new Vector<PlistProperties>();
				// fieldsArray is pre-sized so each field lands at its order value rather than its
				// column position, and the _Notes_ column is not placed. Example: a column whose
				// order row holds 3 goes into slot 2.
				fieldsArray.setSize(columns.length);
				for (int colInd = 0; colInd < columns.length; colInd++) {
					String s = DecodeColumnName.GetValue (columns[colInd]);
					if (!s.equalsIgnoreCase("_Notes_")) {
						ptCursor.moveToFirst();				
						typeField = new PlistProperties();
						
						typeField.setProperty("name",com.jalrator.msecure.util.EncodeXMLString.encode(s));
						
						try {
							// A type cell that cannot be read as an int is written as 0.
							typeField.setProperty("type",ptCursor.getInt(colInd));
						}
						catch(Exception ex) {
							typeField.setProperty("type",0);
						}
						
						ptCursor.moveToNext();
						typeField.setProperty("show",Util.stringToBoolean(ptCursor.getString(colInd)));
						
						ptCursor.moveToNext();
						typeField.setProperty("sensitive",Util.stringToBoolean(ptCursor.getString(colInd)));
						
						ptCursor.moveToNext();
						int order = Integer.parseInt(ptCursor.getString(colInd));
						
						if (syncFlag) {
							ptCursor.moveToNext();
							typeField.setProperty("ID", Integer.parseInt(ptCursor.getString(colInd)));
						}
						
						fieldsArray.setElementAt(typeField, order - 1);
					}
				}
				
				typeRecord.setProperty("fields",fieldsArray);
				
				typesArray.add(typeRecord);

				Util.writeSDLogFile("DBToPList", "Type:"+des[index]+" ("+_id[index]+")");
			}
			ptCursor.close();
			ptCursor = null;
		}
		
		this.body.setProperty ("typesList",typesArray);
		
		// Build recordsList in the dictionary.  An array of decryptedRecordBeans
		recordsArray = new Vector<PlistProperties>();
		
		// fill with records, fields sorted by order index
		for (int index = 0; tid != null && index < tid.length; index++) {
			if(AutoBackupFlag ? false : !DBManager.GetThreadState (mContext)) {
				return this.body;
			}
				
			db1 = DBManager.ReopenDBObject (mContext, db1, Database);
			Cursor ptCursor = db1.query ("pt"+tid[index], null, null, null, null, null, null);
			Cursor tCursor = db1.query ("t"+tid[index], null, null, null, null, null, null);	
			
			if (ptCursor!= null && ptCursor.getCount() > 0 && tCursor!= null && tCursor.getCount() > 0) {
				tCursor.moveToFirst();
				// Positions ptCursor on the next-to-last row, which the record loop reads as each
				// column's order value.
				ptCursor.moveToLast();
				ptCursor.moveToPrevious();
				
				for (int recordIndex = 0; recordIndex < tCursor.getCount(); recordIndex++) {
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "MODDATE="+tCursor.getString(4));}
					
					// Records whose mod date column holds -1 are not exported.
					if (!tCursor.getString(4).equals("-1")) {
												
						recordList = new PlistProperties(); 
						
						recordList.setProperty("ID",Integer.parseInt(tCursor.getString(0)));
						recordList.setProperty("typeID",Integer.parseInt(_id[index]));
						
						recordList.setProperty("modDate",Util.timeToDateTimeStamp(tCursor.getString(4)));
						
						// groupID and favorite are written only from version 2.
						if (XMLVersion >= 2){//for groups
							recordList.setProperty("groupID",tCursor.getInt (5));
							
							recordList.setProperty("favorite",Util.stringToBoolean(tCursor.getString(3)));
						}
						
						String iconName = tCursor.getString(2);
						if (!iconName.matches("-1")) {
							recordList.setProperty("icon",iconName);
						}
						
						String description = tCursor.getString(1);
						recordList.setProperty("description",com.jalrator.msecure.util.EncodeXMLString.encode(description));
						String[] columns = ptCursor.getColumnNames();
						
						int[] fieldOrder = new int[columns.length];
						for (int colInd = 0; colInd < columns.length; colInd++) {
							String ord = ptCursor.getString(colInd);
							// fieldOrder maps order position to pt column: if column 4 has order
							// 1, fieldOrder[0] = 4.
							fieldOrder[Integer.parseInt(ord) - 1] = colInd;
						}
						
						if (!syncFlag) {
							recordFields = new PlistProperties();
							
							for (int i = 0; i < columns.length - 1; i++) {
								// Record values sit in the t table 5 columns after their pt
								// column, or 6 from version 2, where column 5 holds groupID. The
								// last order position is not written as a field.
								int ColInd = 5;
								if (XMLVersion >= 2) {
									ColInd = 6;
								}
								
								String t = com.jalrator.msecure.util.EncodeXMLString.encode (tCursor.getString (fieldOrder[i] + ColInd));
								if (t == null) t = "";
								recordFields.setProperty(String.valueOf(i),t);
							}
											
							// Backup output stores fields as a plain value list without field IDs.
							recordList.setProperty("fields",recordFields.getValues());					
							
							String t = com.jalrator.msecure.util.EncodeXMLString.encode (tCursor.getString (tCursor.getColumnIndex(EncodeColumnName.SetValue("_Notes_")))); 
							if (t == null) t = "";
							recordList.setProperty("note",t);
							
							Attachments ObjAttachment = DBManager.CheckAndGetAttachment (mContext, db1, tCursor.getString (0),Long.parseLong (_id[index]));
							if (ObjAttachment!=null && !ObjAttachment.AttachmentList.equals("")) {
								// The image context is encrypted with DecryptBF, the cipher chosen
								// above for this output.
								String encimgContext = DBManager.encryptData(mContext, DecryptBF, ObjAttachment.imageContext);
								recordList.setProperty("imageContext",encimgContext);
								
								String[] attachments = ObjAttachment.AttachmentList.toString().split(",");
								recordList.setProperty("attachments",attachments);
							}
						}
						else
						{
							fieldsArray = new Vector<PlistProperties>();
							fieldsArray.setSize(columns.length);
							
							// Sync output reads field IDs from the last pt row, then steps back so
							// the order row is current again for the next record.
							ptCursor.moveToLast();
							for (int i = 0; i < columns.length - 1; i++) 
							{
								recordField = new PlistProperties();
								
								// Sync output always uses offset 6, whatever XMLVersion is.
								String t = com.jalrator.msecure.util.EncodeXMLString.encode (tCursor.getString (fieldOrder[i] + 6));
								if (t == null) t= "";
								
								recordField.setProperty("val", t);
								
								int j = ptCursor.getInt(fieldOrder[i]);
								recordField.setProperty("ID", j);
								
								fieldsArray.setElementAt(recordField, i);
							}
							
							ptCursor.moveToPrevious();
														
							recordList.setProperty("fields",fieldsArray);
							
							String t = com.jalrator.msecure.util.EncodeXMLString.encode (tCursor.getString (tCursor.getColumnIndex(EncodeColumnName.SetValue("_Notes_")))); 
							if (t == null) t = "";
							recordList.setProperty("note",t);
							
							Attachments ObjAttachment = DBManager.CheckAndGetAttachment (mContext, db1, tCursor.getString (0),Long.parseLong (_id[index]));
							if (ObjAttachment!=null && !ObjAttachment.AttachmentList.equals("")) {
								String encimgContext = DBManager.encryptData(mContext, DecryptBF, ObjAttachment.imageContext);
								recordList.setProperty("imageContext",encimgContext);
								
								String[] attachments = ObjAttachment.AttachmentList.toString().split(",");
								recordList.setProperty("attachments",attachments);
							}
						}
						
						recordsArray.add(recordList);
						
						// The description is decrypted only as a check before logging; the
						// decrypted text is not logged, and a failure just logs the stored form.
						try {
							String descr = DBManager.decryptData(mContext, DecryptBF, description);
							Util.writeSDLogFile("DBToPList", "Record: ("+tCursor.getString (0)+", TypeID:"+_id[index]+")");
						}
						catch(Exception ex){
							Util.writeSDLogFile("DBToPList", "Catch...Record:"+description+" ("+tCursor.getString (0)+")");
						}
					}
					
					tCursor.moveToNext();
				}
			}
			tCursor.close();
			tCursor = null;
			ptCursor.close();
			ptCursor = null;
		}
		this.body.setProperty("recordsList",recordsArray);
		
		// Deleted records and types use column 2 for the time, deleted groups column 1, and
		// deleted groups are written only from version 2.
		if (syncFlag) {	
			// Build deletedRecordsList
			if (DBManager.doesTableExist(mContext, db1, Database, "deleted_records")) {
				deletedRecordsArray = new Vector<PlistProperties>();
				if(AutoBackupFlag ? false : !DBManager.GetThreadState (mContext)) {
					return this.body;
				}
				
				db1 = DBManager.ReopenDBObject (mContext, db1, Database);
				Cursor dCursor = db1.query ("deleted_records", null,null,null,null,null,null);
				if(dCursor != null && dCursor.getCount() > 0) {
					dCursor.moveToFirst();
					if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "DELETED COUNT="+dCursor.getCount());}
					
					for (int i = 0; i < dCursor.getCount(); i++) {
						deletedRecordList = new PlistProperties();
						deletedRecordList.setProperty("ID", Integer.parseInt(dCursor.getString(0)));
						String s = Util.timeToDateTimeStamp(dCursor.getString(2));
						deletedRecordList.setProperty("modDate",s);
						
						deletedRecordsArray.add(deletedRecordList);
						
						dCursor.moveToNext();
					}
					
					this.body.setProperty("deletedRecordsList",deletedRecordsArray);
				}
				dCursor.close();
				dCursor = null;
			}
		
			// Build deletedTypesList
			if (DBManager.doesTableExist (mContext, db1, Database, "deleted_types")) {
				deletedTypesArray = new Vector<PlistProperties>();
				if(AutoBackupFlag ? false : !DBManager.GetThreadState (mContext)) {
					return this.body;
				}
				
				db1 = DBManager.ReopenDBObject (mContext, db1, Database);
				Cursor tCursor = db1.query ("deleted_types", null,null,null,null,null,null);
				if (tCursor != null && tCursor.getCount() > 0) {
					tCursor.moveToFirst();
					
					for (int i = 0; i < tCursor.getCount(); i++) {
						deletedTypesList = new PlistProperties();
						deletedTypesList.setProperty("ID", Integer.parseInt(tCursor.getString(0)));
						String s = Util.timeToDateTimeStamp(tCursor.getString(2));
						deletedTypesList.setProperty("modDate",s);
						
						deletedTypesArray.add(deletedTypesList);
						
						tCursor.moveToNext();
					}
					
					this.body.setProperty("deletedTypesList",deletedTypesArray);
				}
				tCursor.close();
				tCursor = null;
			}
			
			// Build deletedGroupsList
			if (XMLVersion >= 2) {
				if (DBManager.doesTableExist(mContext, db1, Database, "deleted_groups")) {
					deletedGroupsArray = new Vector<PlistProperties>();
				
					if(AutoBackupFlag ? false : !DBManager.GetThreadState (mContext)) {
						return this.body;
					}
				
					Cursor grCursor = db1.query ("deleted_groups", null,null,null,null,null,null);
					if (grCursor != null && grCursor.getCount() > 0) {
						grCursor.moveToFirst();
				
						for (int i = 0; i < grCursor.getCount(); i++) {
							deletedGroupsList = new PlistProperties();
							deletedGroupsList.setProperty("ID", Integer.parseInt(grCursor.getString(0)));
							String s = Util.timeToDateTimeStamp(grCursor.getString(1));
							deletedGroupsList.setProperty("modDate",s);
				
							deletedGroupsArray.add(deletedGroupsList);
				
							grCursor.moveToNext();
						}
				
						this.body.setProperty("deletedGroupsList",deletedGroupsArray);
					}
					grCursor.close();
					grCursor = null;
				}
			}
			
			// Icon and deleted-icon lists are added only when non-empty.
			iconsListArray = new Vector<PlistProperties>();
			
			if(AutoBackupFlag ? false : !DBManager.GetThreadState (mContext)) {
				return this.body;
			}
				
			ArrayList<String> images = DBManager.GetIcons(mContext, db1, false);
			if(images.size()>0) {
				for (int i=0;i<images.size();i++) {
					iconsList = new PlistProperties();
					iconsList.setProperty("fileName", images.get(i));
					iconsListArray.add(iconsList);
				}
				
				this.body.setProperty("iconsList",iconsListArray);
			}
			
			DeletediconsListArray = new Vector<PlistProperties>();
			
			if(AutoBackupFlag ? false : !DBManager.GetThreadState (mContext)) {
				return this.body;
			}

			images = DBManager.GetIcons(mContext, db1, true);
			if(images.size()>0) {
				for (int i=0;i<images.size();i++) {
					DeletediconsList = new PlistProperties();
					DeletediconsList.setProperty("fileName", images.get(i));
					DeletediconsListArray.add(DeletediconsList);
				}
			
				this.body.setProperty("deletedIconsList",DeletediconsListArray);
			}
		}
		
		DBManager.CloseDBObject (db1);
		
		try {
			ObjDataBaseHelper.close();
		}
		catch(Exception ex){
	
		}
		
		if(com.jalrator.msecure.data.Constants.DEBUG) {Log.d("SyncTrace", "DBToPList End: "+Database);}
		return this.body;
	}	
	
	/**
	 * Writes plistProperties, set by the preceding DBToPList call, to the cache file named by
	 * GetPlistFileName; the storage directory check must pass first even though the file goes to
	 * the cache. Returns false on that check or a writer error.
	 */
	private boolean writePListToCacheFile(Boolean AutoBackupFlag) {
		boolean result = false;
		
		if (!Util.verifyMSecureDir()) {
			setErrorStr(R.string.syncSDAccessErrorStr);
		}
		else {
			String PlistFileName = DBManager.GetPlistFileName(AutoBackupFlag);
			
			File writeFile = new File(mContext.getCacheDir(), PlistFileName);
			try {
				AbstractWriter writer = PlistFactory.createWriter();
				writer.write(writeFile,plistProperties);
				result = true;
			}
			catch (PlistReaderException e) {
				if (com.jalrator.msecure.data.Constants.DEBUG) {Log.d("PlistTrace", "PlistWriterException:"+e.toString()); }
			}
		}
		
		return result;
	}
	
	/**
	 * Looks up the resource text, logs it under the category and makes it the current errorString.
	 */
	private void setErrorStr(String category, int stringResource) { 
		String s = mContext.getResources().getString(stringResource);
		Util.writeSDLogFile (category, s);
		errorString = s; 
	}
	
	private void setErrorStr(int stringResource) { 
		String s = mContext.getResources().getString(stringResource);
		Util.writeSDLogFile (s);
		errorString = s; 
	}
	
	/**
	 * True only when file's canonical path lies under dir's canonical path. Appending a separator
	 * keeps sibling folders out: with dir /a/icons, /a/icons2/x.jpg fails and /a/icons/../x.jpg
	 * resolves to /a/x.jpg and fails too. An IOException from canonicalisation gives false.
	 */
	private static boolean isInsideFolder(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Same behaviour as the one-argument setErrorStr.
	 */
	private void setErrorString(int stringResource) { 
		String s = mContext.getResources().getString(stringResource);
		Util.writeSDLogFile (s);
		errorString = s; 
	}
	
}
