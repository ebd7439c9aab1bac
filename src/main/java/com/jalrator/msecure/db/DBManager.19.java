package com.jalrator.msecure.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.jalrator.msecure.Sync;
import com.jalrator.msecure.data.Attachments;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.Dropbox;
import com.jalrator.msecure.util.SHA256;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class DBManager {
	
	public static String GetUniqueFileName(Context mContext,Boolean IsPhotos)
	{
		String StartWithStr ="mc_";
		String EndWithStr = ".jpg";
		
		Random rand = new Random();
		int randomNumber;
		randomNumber = rand.nextInt();
		if (randomNumber < 0)
			randomNumber = -randomNumber;
		String filename = StartWithStr+randomNumber+EndWithStr;
		Boolean fileExist = false;
		
		File dirpath = getIconsPath(mContext);
		if(IsPhotos)
		{
			StartWithStr ="ms_";
			EndWithStr = ".encjpg";
			dirpath = getPhotosPath(mContext);
			filename = StartWithStr+randomNumber+EndWithStr;
			File f1 = new File(dirpath,filename);
			fileExist = f1.exists(); 
			
			if(!fileExist)
			{
				// Check whether the name is used in the deleted records
				SQLiteDatabase db1 = mContext.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE,null);
				fileExist = CheckAttachmentNameExistInDeletedRecords(mContext, db1, filename);
				db1.close();
			}
		}
		else 
		{
			fileExist = CheckIconExist(mContext, null, filename,false);
		}
		if(fileExist)
		{
			filename = GetUniqueFileName(mContext, IsPhotos);
		}
		
		return filename;
	}
	public static byte[] DecryptPhotoFile_ORI(Context mContext,Blowfish img_blowfish,String photoImageName)
	{
		byte[] buf_dec = null;
		try
		{
			File f = new File(getPhotosPath(mContext),photoImageName);
			Log.d("DebugTag", "DecryptPhotoFile="+f.exists());
			if(f.exists())
			{
				FileInputStream fis = new FileInputStream(f);
				byte[] buf = new byte[(int)f.length()];
				fis.read(buf);
				fis.close();
				
				Log.d("DebugTag", "DecryptPhotoFile="+buf.length);
				ByteBuffer buffer1 = ByteBuffer.wrap(buf);
				buffer1.order(ByteOrder.LITTLE_ENDIAN);
				
				File f1 = new File("/sdcard/mSecure/",photoImageName.replace(".encjpg", "")+".txt");
				FileOutputStream fos1 = new FileOutputStream(f1);
				String str = Arrays.toString(buffer1.array());
				fos1.write(str.getBytes());
				fos1.close();
				
				buf_dec = DBManager.decryptByteArray(mContext, img_blowfish, buffer1.array());
			}
		}
		catch(Exception e)
		{
			if(Constants.DEBUG)
			{
				Log.d("DebugTag","Exception:"+e.getMessage());
			}
		}
		return buf_dec;
	}
	
	public static byte[] DecryptPhotoFile(Context mContext,Blowfish img_blowfish,String photoImageName)
	{
		byte[] buf_dec = null;
		try
		{
			File f = new File(getPhotosPath(mContext),photoImageName);
			Log.d("DebugTag", "DecryptPhotoFile="+f.exists());
			if(f.exists())
			{
				FileInputStream fis = new FileInputStream(f);
				FileChannel fChan = fis.getChannel();
			    long fSize = fChan.size();
			    ByteBuffer mBuf = ByteBuffer.allocate((int) fSize);
			    fChan.read(mBuf);
			    mBuf.rewind();
			    fChan.close();
			    fis.close();
			    buf_dec = DBManager.decryptByteArray(mContext, img_blowfish, mBuf.array());
			    Log.d("DebugTag", "buf_dec="+buf_dec.length);
			}
		}
		catch(Exception e)
		{
			if(Constants.DEBUG)
			{
				Log.d("DebugTag","Exception:"+e.getMessage());
			}
		}
		return buf_dec;
	}
	
	public static boolean EncryptPhotoFile(Context mContext,Blowfish img_blowfish, File photoImage,String fName)
	{

		boolean fUploaded = false;
		try
		{
			if(photoImage.exists())
			{
				
				FileInputStream fos = new FileInputStream(photoImage);
				byte[] buf = new byte[(int)photoImage.length()];
				fos.read(buf);
				fos.close();
				byte[] buf_dec = DBManager.encryptByteArray(mContext, img_blowfish, buf);
				
				File f1 = new File(getPhotosPath(mContext),fName);
				FileOutputStream fos1 = new FileOutputStream(f1);
				fos1.write(buf_dec);
				fos1.close();
				fUploaded = true;
			}
			photoImage.delete();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			fUploaded = false;
			if(Constants.DEBUG)
			{
				Log.d("DebugTag","Exceptionnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn");
			}
		}
		return fUploaded;
	}
	
	
	public static void copyStream(InputStream input, OutputStream output) throws IOException
	{
	     byte[] buffer = new byte[1024];
	     int bytesRead;
	     while ((bytesRead = input.read(buffer)) != -1)
	     {
	         output.write(buffer, 0, bytesRead);
	     }
	}
	
	public static File getPhotosPath(Context mContext) 
	{
		File projDir = new File(mContext.getFilesDir().getAbsolutePath()
				+ File.separator+"photos");
		if (!projDir.exists())
			projDir.mkdirs();
		return projDir;
	}
	
	public static File getIconsPath(Context mContext) 
	{
		File projDir = new File(mContext.getFilesDir().getAbsolutePath()
				+ File.separator+"icons");
		if (!projDir.exists())
			projDir.mkdirs();
		return projDir;
	}
	
	private static boolean isInsideDirectory(File dir, File file)
	{
		try
		{
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch(IOException e)
		{
			return false;
		}
	}
	
	
	public static boolean DownloadDropboxFiles(Context mContext)
	{
		if(Constants.DEBUG)
		{
			Log.d("DebugTag4","DownloadDropboxFiles - Start");
		}
		if(CheckInternetConnection(mContext) && Dropbox.IsAuthenticated(mContext))
		{
			
			SQLiteDatabase db2 = mContext.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE,null);
			ArrayList<Attachments> ObjAttachment = GetAllAttachments(mContext, db2);
			if(Constants.DEBUG)
			{
				Log.d("DebugTag4","Attachments="+ObjAttachment.size());
			}
			if(ObjAttachment != null && ObjAttachment.size()>0)
			{
				Blowfish SyncBlowfish = getBlowfishInstance(SHA256.HashStringToByteArray(GetSyncConfigValue(mContext)));	
				for (int i = 0; i < ObjAttachment.size(); i++) 
				{
					String[] fileslist = ObjAttachment.get(i).AttachmentList.split(",");
					if(fileslist.length>0)
					{
						
						String imageContext = ObjAttachment.get(i).imageContext;
						String decryptedImgContext = decryptData(mContext, SyncBlowfish, imageContext);
						for(int l=0;l<fileslist.length;l++)
						{
							String fname = fileslist[l];
							File photosDir = getPhotosPath(mContext);
							File downlodFile = new File(photosDir,fname);
							if(!isInsideDirectory(photosDir, downlodFile))
							{
								continue;
							}
							if(Constants.DEBUG)
							{
								Log.d("DebugTag4","Exists = "+downlodFile.exists());
							}
							if(!downlodFile.exists())
							{
								boolean success = Dropbox.streamDropboxFile(mContext, "/mSecure/photos/"+fname, downlodFile);
								
								if(Constants.DEBUG)
								{
									Log.d("DebugTag4","success1 = "+success);
								}
								if(success)
								{
									// The decrypted context is bound, so it is neither spliced into the SQL nor logged
									String udpatequery = "update attachments set imageContext=?,attachment_list='"+ addSingleQuote(ObjAttachment.get(i).AttachmentList) +"' where _id='"+ObjAttachment.get(i).ID+"' and tId='"+ObjAttachment.get(i).TypeId+"'";
									db2.execSQL(udpatequery, new Object[]{decryptedImgContext});
									if(Constants.DEBUG)
									{
										Log.d("DebugTag4","Query = "+udpatequery);
									}
								}
							}
						}
					}
				}
			}
			
			
			ArrayList<String> ids = new ArrayList<String>();
			Cursor c = db2.query("primarytable", new String[]{"tId,tImage"}, null, null, null, null, null);
			if(c!=null && c.getCount()>0)
			{
				c.moveToFirst();
				do
				{
					ids.add(c.getString(0));
					String imgStr = c.getString(1);
					if(imgStr.indexOf("mc_")>-1)
					{
						//mc_ icons are custom Icons
						if(Constants.DEBUG)
						{
							Log.d("DebugTag4","CustomIcon="+imgStr);
						}
						Sync.DownloadCustomIcon(mContext, imgStr);
					}
				}
				while(c.moveToNext());
			}
			c.close();
			
			for(int index=0;ids!=null && index<ids.size();index++)
			{
				String tablename = "t"+ids.get(index);
				
				Cursor tCursor = db2.query(tablename, new String[]{"__tImage__"}, "__tImage__ like 'mc_%'", null, null, null, null);
				
				if(tCursor!=null && tCursor.getCount()>0)
				{
					tCursor.moveToFirst();
					do
					{
						String imgStr = tCursor.getString(0);
						if(imgStr.indexOf("mc_")>-1)
						{
							//mc_ icons are custom Icons
							if(Constants.DEBUG)
							{
								Log.d("DebugTag4","CustomIcon="+imgStr);
							}
							Sync.DownloadCustomIcon(mContext, imgStr);
						}
					}
					while(tCursor.moveToNext());				
				}
				tCursor.close();				
			}
			db2.close();
			if(Constants.DEBUG)
			{
				Log.d("DebugTag4","DownloadDropboxFiles - End ");
			}
			
			setBooleanFlag(mContext, "mSecure4Download", true);
			return true;
		}
		return false;
	}
	
	
	public static void AddIcontoDB(Context context,SQLiteDatabase _db,String iconName,String deletedFlag)
	{
		if(_db==null )
			_db = context.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE,null);	
		_db.execSQL("CREATE TABLE IF NOT EXISTS icons (iconName text, deleted INTEGER)");
		_db.execSQL("insert into icons values ('"+addSingleQuote(iconName)+"','"+deletedFlag+"')");
	}
	
	public static void FlagIconAsDeleted(Context context,SQLiteDatabase _db,String iconName)
	{
		if(_db==null )
			_db = context.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE,null);	
		_db.execSQL("CREATE TABLE IF NOT EXISTS icons (iconName text, deleted INTEGER)");
		_db.execSQL("update icons set deleted='1' where iconName=?", new Object[]{iconName});
	}
	
	public static boolean CheckIconExist(Context context,SQLiteDatabase _db,String iconName,boolean CheckForDeletedOnly)
	{
		if(_db==null )
			_db = context.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE,null);
		_db.execSQL("CREATE TABLE IF NOT EXISTS icons (iconName text, deleted INTEGER)");
		boolean flag = false;
		String condition = "iconName=?";
		if(CheckForDeletedOnly)
		{
			condition += " and deleted='1'";
		}
		Cursor mainCursor = _db.query("icons", null, condition, new String[]{String.valueOf(iconName)}, null, null, null);
		if(mainCursor!=null && mainCursor.getCount()>0)
		{
			flag = true;
			
		}
		mainCursor.close();
		if(Constants.DEBUG)
		{
			Log.d("DebugTag","CheckIconExist:"+iconName+"("+flag+")");
		}
		return flag;
	}
	
	public static ArrayList<String> GetIcons(Context context,SQLiteDatabase _db,boolean DeletedOnly)
	{
		ArrayList<String> images = new ArrayList<String>();
		
		if(_db==null )
			_db = context.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE,null);
		_db.execSQL("CREATE TABLE IF NOT EXISTS icons (iconName text, deleted INTEGER)");
		String condition ;
		if(DeletedOnly)
		{
			condition = "deleted='1'";
		}
		else
		{
			condition = "deleted='0'";
		}
		Cursor mainCursor = _db.query("icons", null, condition, null, null, null, null);
		if(mainCursor!=null && mainCursor.getCount()>0)
		{
			mainCursor.moveToFirst();
			do
			{
				images.add(mainCursor.getString(0));
			}
			while(mainCursor.moveToNext());
		}
		mainCursor.close();
		return images;
	}
	
	public static void SaveIndividualDeletedPhotos(Context mContext,String delphotolist,SQLiteDatabase _db)
	{
		if(delphotolist!=null && !delphotolist.equals(""))
		{
			_db.execSQL("CREATE TABLE IF NOT EXISTS individual_deleted_photos (deleted_photos_list TEXT)");
			String deletedPhotos = FetchIndividualDeletedPhotos(mContext, _db);
			if(!deletedPhotos.equals(""))
			{
				deletedPhotos+=",";
			}
			deletedPhotos = delphotolist;
			_db.execSQL("insert into individual_deleted_photos values ('"+DBManager.addSingleQuote(deletedPhotos)+"')");
		}
	}
	
	public static String FetchIndividualDeletedPhotos(Context mContext,SQLiteDatabase _db)
	{
		String deletedPhotos = "";
		_db.execSQL("CREATE TABLE IF NOT EXISTS individual_deleted_photos (deleted_photos_list TEXT)");
		Cursor mainCursor = _db.query("individual_deleted_photos", null, null, null, null, null, null);
		if(mainCursor!=null && mainCursor.getCount()>0)
		{
			mainCursor.moveToFirst();
			do
			{
				if(!deletedPhotos.equals(""))
				{
					deletedPhotos+=",";
				}
				deletedPhotos += mainCursor.getString(0);
			}
			while(mainCursor.moveToNext());
		}
		mainCursor.close();
		if(Constants.DEBUG)
		{
			Log.d("DebugTag","FetchIndividualDeletedPhotos = "+deletedPhotos);
		}
		return deletedPhotos;
	}
}
