/*
 * Keeps one static Dropbox API client that links the account, checks, downloads and uploads the
 * sync file under /mSecure, and deletes it and its photo and icon files. The client is built from
 * the app key pair plus any token pair stored by DBManager. The constructor, GetApi,
 * IsAuthenticated and the two single-file delete helpers create it, and the other methods use it
 * directly, so one of those must run first. Dropbox errors mostly become a false or null result.
 */
package com.jalrator.msecure.util;

import android.content.Context;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Account;
import com.dropbox.client2.DropboxAPI.DropboxInputStream;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.DropboxAPI.UploadRequest;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.client2.session.Session.AccessType;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Dropbox {
	/**
	 * Shared by every method. It is created lazily and is replaced on each IsAuthenticated call.
	 */
	private static DropboxAPI<AndroidAuthSession> mApi;
	private static final Session.AccessType ACCESS_TYPE = AccessType.DROPBOX;
	/**
	 * Modified timestamp of the sync file as the API returns it. It stays empty until an existence
	 * check or upload of that exact path succeeds.
	 */
	public static String LastModifiedDate="";
	
	public  Dropbox(Context mContext)
	{
		if (mApi == null){
			AndroidAuthSession session = buildSession(mContext);
			mApi = new DropboxAPI<AndroidAuthSession>(session);
		}
	}
	
	public static DropboxAPI<AndroidAuthSession> GetApi(Context mContext){
		if (mApi == null){
			AndroidAuthSession session = buildSession(mContext);
			mApi = new DropboxAPI<AndroidAuthSession>(session);
		}
		return mApi;
	}
	
	/**
	 * Rebuilds the session from the stored keys on every call and replaces mApi, so the linked
	 * state reflects whatever tokens are stored now.
	 */
	public static boolean IsAuthenticated(Context mContext){
		AndroidAuthSession session = buildSession(mContext);
		mApi = new DropboxAPI<AndroidAuthSession>(session);
		return mApi.getSession().isLinked();
	}
	
	public static void LogIn(Context mContext){
		if (!IsAuthenticated(mContext))
		{
			// Only starts the authentication flow. Storing the resulting tokens for buildSession
			// is left to the caller.
			mApi.getSession().startAuthentication(mContext);
		}
	}
	
	public static Account AccountInfo(){
		Account account = null;
		try {
			account = mApi.accountInfo();
		} catch (DropboxException e) {
			account = null;
		}
		return account;
	}
	
	/**
	 * With a stored pair from DBManager.getKeys (index 0 key, index 1 secret) the session starts
	 * linked; with null it starts unlinked.
	 */
	private static AndroidAuthSession buildSession(Context mContext) {
		AppKeyPair appKeyPair = new AppKeyPair("YOUR_APP_KEY",
				"YOUR_APP_SECRET");
		AndroidAuthSession session;
		String[] stored = DBManager.getKeys(mContext);
		if (stored != null) {
			AccessTokenPair accessToken = new AccessTokenPair(stored[0],
					stored[1]);
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE,
					accessToken);
		} else {
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
		}
		return session;
	}
	
	public static boolean doesSyncDropboxFileExist(Context mContext){
		return doesDropboxFileExist(mContext, "/mSecure/mSecureSync.mscc");
	}
	
	/**
	 * Any exception, including a missing path or a null mApi, yields false.
	 */
	public static boolean doesDropboxFileExist(Context mContext, String FilePath) {
		
		boolean exist=false;
		Entry mSecurefile;
		try{
			mSecurefile=mApi.metadata(FilePath, 1000, null, false, null);
			if(mSecurefile!=null && mSecurefile.modified!=null && FilePath.equals("/mSecure/mSecureSync.mscc"))
				LastModifiedDate=mSecurefile.modified;
			// A zero-byte file counts as not existing.
			if(mSecurefile.bytes!=0)
				exist=true; 
		}catch(Exception e){
			exist = false;
		}
		
		return exist;
	}

	public static File readDropboxFileToCacheFile(Context mContext){
				
		// Returns null when streaming fails, so callers must check before reading.
		File cacheFile = new File(mContext.getCacheDir(), "mSecureSync.mscc");
		if (!streamDropboxFile(mContext, "/mSecure/mSecureSync.mscc", cacheFile))
			cacheFile = null;
		return cacheFile;
	}
		
	// Copies the Dropbox file into localFile; a file created here is removed again on failure.
	public static boolean streamDropboxFile(Context mContext, String dbPath, File localFile) {
		
		boolean successFlag = true;
		
		BufferedInputStream br = null;
		DropboxInputStream fd;
		BufferedOutputStream bw = null;
		boolean IsfileCreated=false;
		
		try {
			// The flag lets the failure path delete only a file created here. A file that already
			// existed is truncated by FileOutputStream and, on failure, is left with partial
			// contents.
			if(!localFile.exists()){
				IsfileCreated =true;
				localFile.createNewFile();
			}
			fd = mApi.getFileStream(dbPath, null);
			br = new BufferedInputStream(fd);
			bw = new BufferedOutputStream(new FileOutputStream(localFile));
			byte data[] = new byte[4096];
			int read = 0;
			// Copies in chunks of up to 4096 bytes until read reports end of stream with -1.
			while ((read = br.read(data)) > 0) {
				bw.write(data, 0, read);
			}
		} catch (IOException e) {
			successFlag = false;
		} catch (DropboxException e) {
			successFlag = false;
		}  finally {
			// Closing bw flushes its buffer, so a failed close means the copy is incomplete and
			// counts as failure.
			try{
				if(bw != null)
					bw.close();
				if(br != null)
					br.close();
			} catch (IOException e) {
				successFlag = false;
			} catch (Exception e) {
				successFlag = false;
			} 
		}
		if(!successFlag && IsfileCreated){
			localFile.delete();
		}
		return successFlag;
	}
	
	/**
	 * Same create-and-clean-up rule as streamDropboxFile, but getFile writes straight into the
	 * output stream.
	 */
	public static boolean DownloadDropboxFile(Context mContext, String dbPath, File localFile)
	{
		Log.d("DropboxSync", dbPath+" download start...!!!");
		boolean successFlag = true;
		FileOutputStream mFos = null;

		boolean IsfileCreated=false;
		try {
			if(!localFile.exists()){
				IsfileCreated =true;
				localFile.createNewFile();
			}
			mFos = new FileOutputStream(localFile);
			mApi.getFile(dbPath, null, mFos, null);			
		} catch (IOException e) {
			successFlag = false;
		} catch (DropboxException e) {
			successFlag = false;

		} finally {
			try {
				if (mFos != null)
					mFos.close();
			} catch (IOException e) {
				successFlag = false;
			}
		}
		if(!successFlag && IsfileCreated){
			localFile.delete();
		}
		Log.d("DropboxSync", dbPath+" download End...("+successFlag+")...!!!");
		
		return successFlag;
	}
	
	/**
	 * Uploads the cache file written by the sync code; any exception yields false.
	 */
	public static boolean writeCacheFileToDropboxFile(Context mContext) {
		
		File cacheFile = new File(mContext.getCacheDir(), "mSecureSync.mscc");
		boolean isUploaded = false;
		try {
			isUploaded = uploadDropboxFile(mContext, cacheFile, "/mSecure/mSecureSync.mscc");
		} catch (Exception e) {}
		return isUploaded;
	}
	
	public static boolean uploadDropboxFile(Context mContext, File localFile, String dbPath){
		
		boolean isUploaded;
		FileInputStream fis = null;
		try {
			isUploaded = true;
			fis = new FileInputStream(localFile);
			// Overwrites any remote file at dbPath, sending localFile.length() bytes from the
			// stream. A null request is reported as not uploaded.
			UploadRequest count = mApi.putFileOverwriteRequest(dbPath, fis, localFile.length(), null);
			if (count == null) {
				isUploaded = false;
			} else {
				count.upload();

				// After the upload, the sync file's metadata is read back; its timestamp is stored
				// only when the sync file itself was the target.
				Entry mSecurefile = mApi.metadata("/mSecure/mSecureSync.mscc", 5, null, false, null);
				
				if(mSecurefile!=null && mSecurefile.modified!=null && dbPath.equals("/mSecure/mSecureSync.mscc"))
				{
					LastModifiedDate=mSecurefile.modified;
					if(Constants.DEBUG) Log.d("DropboxSync", "LastModifiedDate=" + LastModifiedDate);
				}
			}
		} catch (DropboxException e) {
			isUploaded = false;
		} catch (FileNotFoundException e) {
			isUploaded = false;
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		return isUploaded;
	}

	/**
	 * Each delete has its own try block, so a failure on one path does not stop the others.
	 */
	public static void DeleteDropboxFile()
	{
		try
		{
			mApi.delete("/mSecure/mSecureSync.mscc");
		}
		catch (DropboxException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			mApi.delete("/mSecure/photos/");
		}
		catch (DropboxException e)
		{

		}
		
		try
		{
			mApi.delete("/mSecure/icons/");
		}
		catch (DropboxException e)
		{

		}
	}
	
	public static void DeleteDropboxPhoto(Context mContext, String PhotoPath) {
		
		// An empty name is skipped; otherwise the path would be the whole photos folder.
		if(!PhotoPath.equals(""))
		{
			Log.d("DropboxSync", "DeleteDropboxPhoto:"+PhotoPath);
			// Deletes only when tokens are stored and either a sync config value is set or the
			// UseLocalPassword flag is on.
			if (DBManager.isKeysSet(mContext) && (!DBManager.GetSyncConfigValue(mContext).equals("") || DBManager.GetBooleanFlag(mContext, Constants.UseLocalPassword, false)))
			{
				Initialization(mContext);
				try {
					mApi.delete("/mSecure/photos/"+PhotoPath);
				}
				catch (DropboxException e) {

				}
			}
		}
		
	}

	public static void DeleteDropboxIcon(Context mContext, String IconPath)
	{
		if(!IconPath.equals(""))
		{
			Initialization(mContext);

			if (DBManager.isKeysSet(mContext) && (!DBManager.GetSyncConfigValue(mContext).equals("") || DBManager.GetBooleanFlag(mContext, Constants.UseLocalPassword, false)))
			{
				try
				{
					mApi.delete("/mSecure/icons/"+IconPath);
				}
				catch (DropboxException e)
				{

				}
			}
		}
	}
	
	private static void Initialization(Context mContext)
	{
		if (mApi == null){
			AndroidAuthSession session = buildSession(mContext);
			mApi = new DropboxAPI<AndroidAuthSession>(session);
		}
	}

	/**
	 * Returns the names of a folder's direct children, an empty array for an empty folder, and
	 * null when the path is not a folder, has no contents list, or any call fails.
	 */
	public static String[] getFileNames(String DirectoryPath){
		String[] Files=null;
		try
		{
			Entry dropboxDir = mApi.metadata(DirectoryPath, 0, null, true, null);
			if(dropboxDir.isDir)
			{
				List<Entry> contents = dropboxDir.contents;
				if(contents!=null)
				{
					Files=new String[contents.size()];
					for(int i=0;i<contents.size();i++)
					{
						Entry e = contents.get(i);
						Files[i]=e.fileName();
					}
				}				
			}
		} 
		catch (Exception e)
		{
			Files=null;
		}
		return Files;
	}
	
	/**
	 * Same logic and results as getFileNames.
	 */
	public static String[] GetDropboxFolderList(String DirectoryPath) {
		String[] Files = null;
		try {
			Entry dropboxDir = mApi.metadata(DirectoryPath, 0, null, true, null);
			if (dropboxDir.isDir) {
				List<Entry> contents = dropboxDir.contents;
				if (contents != null) {
					Files = new String[contents.size()];
					for (int i = 0; i < contents.size(); i++) {
						Entry e = contents.get(i);
						Files[i] = e.fileName();
					}
				}
			}
		} catch (Exception e) {
			Files = null;
		}
		return Files;
	}
}
