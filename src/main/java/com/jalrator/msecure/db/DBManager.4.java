package com.jalrator.msecure.db;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.jalrator.msecure.CustomExceptionHandler;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.ShowableBean;
import com.jalrator.msecure.data.TableProperty;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.EncodeColumnName;
import com.jalrator.msecure.util.Util;
import java.util.ArrayList;
import java.util.Date;

public class DBManager
{
    public static Blowfish AuthBlowFish = null;

    private static String DBNAME = "MSDB.db";

    public static ShowableBean getChildrenFast(Context context, String tableId, String row_id,
							                   ArrayList<String> name,
							                   ArrayList<Boolean> masklist,
							                   ArrayList<Integer> order,
							                   Cursor tc)
    {
        ArrayList<String> value = new ArrayList<String>();
        ShowableBean result=new ShowableBean();
        String a,b;

        int i,j;

        int torder;
        Boolean c;

        // Drop empty fields and decrypt the remaining values
        if (tc != null && tc.getCount() > 0)
        {
            for(i=0;i< name.size();i++)
            {
                String currentColumnName = name.get(i);
                int columnIndex = tc.getColumnIndex(currentColumnName);
                String v = tc.getString(columnIndex);
                if (v != null)
                {
                    if (v != null && v.length() == 0)
                    {
                        name.remove(i);
                        order.remove(i);
                        masklist.remove(i);
                        i--;
                    }
                    else
                    {
                        v = decryptData(context, AuthBlowFish, v);
                        value.add(v);
                    }
                }
                else
                {
                    name.remove(i);
                    order.remove(i);
                    masklist.remove(i);
                    i--;
                }
            }
        }

        // Sort all lists together by field order
        for(i=0;i<value.size();i++)
        {
            for (j = 0; j < value.size(); j++) {
                if (order.get(i) < order.get(j)) {
                    a = name.get(i);
                    b = value.get(i);
                    torder = order.get(i);
                    c = masklist.get(i);

                    name.set(i, name.get(j));
                    value.set(i, value.get(j));
                    order.set(i, order.get(j));
                    masklist.set(i, masklist.get(j));

                    name.set(j, a);
                    value.set(j, b);
                    masklist.set(j, c);
                    order.set(j, torder);
                }
            }
        }
        result.fieldName = name;
        result.fieldVal = value;
        result.SensitiveData = masklist;

        return result;
    }

    public static void renameField(Context context, String tableId, String name, String iid,
                                   ArrayList<TableProperty> tb, ArrayList<String> field, ContentValues post)
    {
        SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        Cursor mC = db.query("primarytable", new String[] { "tDes" }, null, null, null, null, null);

        if(mC != null && mC.getCount() > 0)
        {
            ArrayList<String> type = new ArrayList<String>();
            mC.moveToFirst();

            do
            {
                type.add(mC.getString(0));
            } while (mC.moveToNext());

            ContentValues cv = new ContentValues();
            cv.put("tDes",name);
            cv.put("modDate",new Date().getTime());

            db.update("primarytable", cv, "tId="+tableId.substring(1), null);
        }

        String query = "drop table IF EXISTS tmp_table_name";
        db.execSQL(query);

        query = "ALTER TABLE " + tableId + " RENAME TO tmp_table_name";
        db.execSQL(query);

        query = "drop table IF EXISTS tmp_p"+tableId;
        db.execSQL(query);

        query = "ALTER TABLE p" + tableId + " RENAME TO tmp_p" + tableId;
        db.execSQL(query);
        db.close();


        String createnew = String.valueOf(false);
        createDB(context,tableId,iid,createnew,field,tb,true,false);
        db = context.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);

        String oldcol = "";
        String newcol = "";

        for(int i=0;i<field.size();i++)
        {
            if(post.get(field.get(i)) != null)
            {
                newcol += " '" + EncodeColumnName.SetValue(field.get(i)) + "'" + ",";
                oldcol += "b." + "'" + EncodeColumnName.SetValue((String) post.get(field.get(i))) + "'" + ",";
            }
        }

        newcol += " '" + EncodeColumnName.SetValue("_Notes_") + "'" + ",";
        oldcol += "b." + "'" + EncodeColumnName.SetValue("_Notes_") + "'" + ",";
        oldcol = oldcol.substring(0, oldcol.length() - 1);
        newcol = newcol.substring(0, newcol.length()-1);

        query = "INSERT INTO " + tableId + " ('__id__', 'description', '__tImage__', '__favFlag__', '__modDate__', '__groupid__', " + newcol + ") SELECT  b.'__id__', b.'description', b.'__tImage__', b.'__favFlag__', b.'__modDate__', b.'__groupid__', " + oldcol + " FROM tmp_table_name b";

        if (Constants.DEBUG)
            Log.d("Robin","renameField - INSERT INTO Query: "+ query);

        try
        {
            db.execSQL(query);
            query = "DROP TABLE tmp_table_name";
            db.execSQL(query);
            query = "drop table tmp_p"+tableId;
            db.execSQL(query);
        }
        catch(Exception ex)
        {
            // Restore the original tables
            query = "drop table IF EXISTS "+tableId;
            db.execSQL(query);
            query = "ALTER TABLE tmp_table_name RENAME TO "+tableId ;
            db.execSQL(query);
            query = "drop table IF EXISTS p"+tableId;
            db.execSQL(query);
            query = "ALTER TABLE tmp_p"+tableId+" RENAME TO p"+tableId;
            db.execSQL(query);
            CustomExceptionHandler.putlog(ex, "DBManager > renameField");
        }

        db.close();
    }

    public static void updateImage(Context cxt, String tableId, String iid)
    {
        SQLiteDatabase db = cxt.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);

        ContentValues cv = new ContentValues();
        cv.put("tImage", FixIconName(iid));
        cv.put("modDate", new Date().getTime());
        String tabledid = "";

        if( tableId.length() > 1)
            tabledid = tableId.substring( 1 );
        else
            tabledid = tableId;

        if(tabledid.length() > 0 )
        {
            db.update("primarytable",cv, "tId="+tabledid, null);
        }
        db.close();
    }

    public static void updateTable(Context cxt, String tableId, String[] field, String[] query, String name, long rid)
    {
        SQLiteDatabase db = cxt.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        ContentValues cv = new ContentValues();

        for(int i=0; i<field.length; i++)
        {
            if(query[i] != null)
            {
                if (i <= 5 && i != 1)
                    cv.put("'" + field[i] + "'", query[i]);
                else
                    cv.put("'" + field[i] + "'", encryptData(cxt, AuthBlowFish, query[i]));
            }
        }
        cv.put("description", encryptData(cxt, AuthBlowFish, name));
        db.update(tableId, cv, "__id__="+rid, null);
        db.close();
    }

    public static boolean updateGroup(Context context, GroupsBean groupsBean)
    {
        boolean toreturn=false;
        SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        toreturn=updateGroup(context,db,DBNAME,groupsBean);
        db.close();

        return toreturn;
    }

    public static boolean updateGroup(Context context, SQLiteDatabase _dbg, String _dbName,GroupsBean groupsBean)
    {
        long GroupmodDate=new Date().getTime();
        if(groupsBean.modDate!=null &&  !groupsBean.modDate.equals(""))
            GroupmodDate= Util.dateTimeStampToTime(groupsBean.modDate);

        _dbg=ReopenDBObject(context,_dbg,_dbName);
        ContentValues cv=new ContentValues();
        cv.put("name", groupsBean.name);
        cv.put("modDate", GroupmodDate);
        if(groupsBean.icon!=null)
            cv.put("icon", groupsBean.icon);
        else
            cv.put("icon", "-1");

        int num= _dbg.update("groupstable", cv, "id="+groupsBean.ID, null);

        return (num>0);
    }

    public static boolean updateGroupIDToUnassigned(Context context, SQLiteDatabase _dbg,int grpID)
    {
        boolean apptoreturn=false;
        if (_dbg!=null)
        {
            Cursor mcType=_dbg.query("primarytable", new String[] { "tId" }, null, null, null, null, null);
            ArrayList<String> tablearray=new ArrayList<String>();

            if(mcType!=null && mcType.getCount() > 0)
            {
                mcType.moveToFirst();
                do
                {
                    tablearray.add("t"+mcType.getString(0));
                } while(mcType.moveToNext());
                mcType.close();

                for(int cntTable=0;tablearray!=null&&cntTable<tablearray.size();cntTable++)
                {
                    String tablename=tablearray.get(cntTable);
                    ContentValues cv = new ContentValues();
                    cv.put("__groupid__", 1);
                    cv.put("__modDate__", new Date().getTime());
                    _dbg.update(tablename, cv, "__groupid__="+grpID, null);
                }
                apptoreturn=true;
            }
        }
        return apptoreturn;
    }

    public static boolean deleteGroupTableSync(Context mContext, SQLiteDatabase _dbg,String _dbName,int groupid,long modDate)
    {
        boolean success=false;
        long modDateDd=0;
        if(Constants.DEBUG)
            Log.d("Robin","deleteGroupTableSync-groupid= "+groupid);
        _dbg=ReopenDBObject(mContext,_dbg, _dbName);
        Cursor c;
        String modDatew;
        if(_dbg!=null && groupid>1)
        {
            c = _dbg.query("groupstable",new String[]{"id","modDate"}, "id="+groupid, null, null, null, null);
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                modDatew=c.getString(1);
                if(modDatew!=null &&  !modDatew.equals(""))
                {
                    try
                    {
                        modDateDd=Long.parseLong(modDatew);
                    }
                    catch(NumberFormatException e)
                    {
                        return success;
                    }
                }
                c.close();

                if(Constants.DEBUG)
                    Log.d("Robin", modDate+">"+modDateDd+(modDate>modDateDd));
                if(modDate>modDateDd)
                {
                    Constants.SyncFailedMessage="The Sync failed on deleting type \""+getDeletedFieldName(_dbg,"groupstable", "name", "id="+groupid)+"\"";
                    if(Constants.DEBUG)
                        Log.d("Robin - deleteGroupTableSync",Constants.SyncFailedMessage);

                    DBManager.deleteGroupFromTable(mContext, groupid, _dbg);

                    Constants.SyncFailedMessage="";
                    Constants.GroupDeletedCount++;
                }
                success=true;
            }
        }

        return success;
    }

    public static void deleteGroupFromTable(Context context, long groupid, SQLiteDatabase _dbg)
    {
        // Before Delete set all the records of groupid to 1
        updateGroupIDToUnassigned(context, _dbg, (int)groupid);

        if (DBManager.getGroupViewID(context) == groupid) {
            DBManager.setGroupViewID(context, 0);
        }

        _dbg.delete("groupstable", "id="+groupid, null);

        ContentValues cv = new ContentValues();
        cv.put("id", groupid);
        cv.put("modDate", new Date().getTime());
        _dbg.execSQL("CREATE TABLE IF NOT EXISTS deleted_groups (id INTEGER PRIMARY KEY NOT NULL, modDate STRING)");
        _dbg.insert("deleted_groups", null, cv);
    }

    public static void deleteRecordFromTable(Context cxt, String tableId, long rid)
    {
        SQLiteDatabase db = cxt.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        int tid=Integer.parseInt(tableId.substring(1,tableId.length()));

        String tempfavflag=" ";
        String query;

        Cursor mC=db.query(tableId, new String[] {"__favFlag__", "__modDate__"}, "__id__="+rid, null, null, null, null);

        if(mC!=null && mC.getCount() > 0)
        {
            mC.moveToFirst();
            tempfavflag=mC.getString(0)+"_"+mC.getString(1);
        }

        mC.close();

        query = "update " + tableId + " set __modDate__='-1',__favFlag__='"+tempfavflag+"' where __id__=" + rid;

        if(Constants.DEBUG)
            Log.d("Robin", "deleteRecordFromTable Query: "+query);

        ContentValues cv = new ContentValues();
        cv.put("__modDate__", "-1");
        cv.put("__favFlag__", tempfavflag);
        db.update(tableId, cv, "__id__=" + rid, null);
        db.close();

        SaveDeleteActionLog(cxt, rid, tid, false);
    }

    public static void deletePermenentProcess(Context cxt, String tableId, long rid)
    {
        SQLiteDatabase db = cxt.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        int tid=Integer.parseInt(tableId.substring(1,tableId.length()));
        long TypeId=get_id(db,tid);

        // Delete the record's attachments and remember them in deleted_records
        String attachmentids= DeleteAttachmentEntry(cxt,db,(int)rid,TypeId);
        if(!attachmentids.equals(""))
        {
            String query="";
            String createNewTableQuery = "CREATE TABLE IF NOT EXISTS deleted_records (_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING, attachment_list text)";
            db.execSQL(createNewTableQuery);

            AddFieldIfNotExists(db,"deleted_records","attachment_list");

            query = "update deleted_records set attachment_list='" + addSingleQuote(attachmentids) + "' where _id=" + rid;
            db.execSQL(query);

        }

        db.close();
        DeleteOnlyRecord(cxt,tableId,rid);
    }

    public static boolean AddFieldIfNotExists(SQLiteDatabase db , String TableName, String FieldName)
    {
        boolean toreturn=false;
        String queryCheck="select * from sqlite_master where name='deleted_records' and sql like '%attachment_list%'";
        Cursor mCur= db.rawQuery(queryCheck, null);

        if(mCur!=null && mCur.moveToFirst())
        {
            mCur.close();
            toreturn=true;
        }
        else
        {
            db.execSQL("alter table "+TableName+" add column "+FieldName+" text");
            mCur.close();
        }

        return toreturn;
    }

    public static void RecoverdeletedRecordFromTable(Context cxt, String tableId, long rid,String moddate,String Favflag)
    {
        SQLiteDatabase db = cxt.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        String query = "update " + tableId + " set __modDate__='" + moddate + " ',__favFlag__='" + Favflag + "' where __id__=" + rid;

        if(Constants.DEBUG)
            Log.d("Robin","RecoverdeletedRecordFromTable Query: "+query);

        ContentValues cv = new ContentValues();
        cv.put("__modDate__", moddate + " ");
        cv.put("__favFlag__", Favflag);
        db.update(tableId, cv, "__id__=" + rid, null);
        db.close();

        DeleteActionLog(cxt, rid);
    }

    public static void DeleteOnlyRecord(Context cxt, String tableId, long rid)
    {
        SQLiteDatabase db = cxt.openOrCreateDatabase(DBNAME, SQLiteDatabase.OPEN_READWRITE,null);
        db.delete(tableId, "__id__="+rid, null);

        if (Constants.DEBUG)
            Log.d ("Robin", "DeleteOnlyRecord: delete from attachments where _id='"+rid+"' and tId='"+Integer.parseInt(tableId.replace("t",""))+"'");

        long TypeId=get_id(db,Integer.parseInt(tableId.replace("t","")));
        db.execSQL("delete from attachments where _id='"+rid+"' and tId='"+TypeId+"'");
        db.close();
    }

    public static String[] getKeys(Context context)
    {
        String[] ret = null;
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        String key = prefs.getString("access_key", null);
        String secret = prefs.getString("access_secret", null);

        if (key != null && secret != null && key != "" && secret != null)
        {
            ret = new String[2];
            ret[0] = key;
            ret[1] = secret;
        }

        return ret;
    }

    public static boolean isKeysSet(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        String key = prefs.getString("access_key", null);
        String secret = prefs.getString("access_secret", null);

        return (key != null && secret != null && !key.equals("") && !secret.equals(""));
    }

    public static void setKeys(Context context, String key, String secret)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("access_key", key);
        edit.putString("access_secret", secret);
        edit.commit();
    }

    public static String[] getGmailAccountInfo(Context context)
    {
        String[] ret = null;
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        String email = prefs.getString("gmail_emailaddress", null);
        String password = prefs.getString("gmail_password", null);

        if (email != null && password != null)
        {
            ret = new String[2];
            ret[0] = email;
            String Decryptpassword=decryptData(context, AuthBlowFish,password);
            ret[1] = Decryptpassword;
        }

        return ret;
    }

    public static boolean isGmailAccountSet(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        String email = prefs.getString("gmail_emailaddress", null);
        String password = prefs.getString("gmail_password", null);
            return (email != null && password != null && email != "" && password != "");
    }

    public static void setGmailInfo(Context context, String email, String password)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("gmail_emailaddress", email);
        String encryptedpassword=encryptData(context, AuthBlowFish, password);
        edit.putString("gmail_password", encryptedpassword);
        edit.commit();
    }

    public static void clearKeys(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }

    public static void SetLastSendGmailAccount(Context context,String GmailAddressText)
    {
        SharedPreferences sp = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("last_send_emailaddress", GmailAddressText);
        ed.commit();
    }

    public static String GetLastSendGmailAccount(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        String SendEmail = prefs.getString("last_send_emailaddress","");

        if(SendEmail.equals(""))
        {
            String[] keys=getGmailAccountInfo(context);
            if(keys!=null)
                SendEmail=keys[0];
        }
        return SendEmail;
    }

    public static void setHint (Context context, String hint)
    {
        SharedPreferences sp = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("hint", hint);
        ed.commit();
    }

    public static String getHint (Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        String exists = prefs.getString("hint",null);

        return exists;
    }

    public static void setGroupViewID(Context mContext, int groupID)
    {
        SharedPreferences sp = mContext.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("group", groupID);
        ed.commit();
    }

    public static int getGroupViewID(Context mContext)
    {
        final SharedPreferences prefs = mContext.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        return prefs.getInt("group", 0);
    }

    public static void setLastGroupID(Context mContext, int groupID)
    {
        SharedPreferences sp = mContext.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("lastGroup", groupID);
        ed.commit();
    }

    public static int getLastGroupID(Context mContext)
    {
        final SharedPreferences prefs = mContext.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);

        int groupid=prefs.getInt("lastGroup", 1);

        if(!isValidGroupID(mContext,groupid))
            groupid=1;

        return groupid;
    }

    public static boolean isAppPasswordSet(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("set", false);
    }

    public static void setPasswordSet(Context context, boolean is_set)
    {
        SharedPreferences sp = context.getSharedPreferences(DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("set", is_set);
        ed.commit();
    }

    public static String getCrib(Context context)
    {
        String authTest = "";
        String authPassForDB = GetConfigValue(context, "hasauth");

        if(!authPassForDB.equals(""))
        {
            authTest = DBManager.encryptData(context, AuthBlowFish, "Copyright (c) 2008 by Example Company   ");
            authTest = authTest.substring(0, authTest.length() - 14);
        }

        return authTest;
    }

    public static String getCribForV1BackupFile(Context context, String Password)
    {
        Blowfish mAuthBlowFish = null;
        String authTest = "";

        if(!Password.equals(""))
        {
            mAuthBlowFish = getBlowfishInstance(Password);
            authTest = DBManager.encryptData(context, mAuthBlowFish, "Copyright (c) 2008 by Example Company   ");
            authTest = authTest.substring(0, authTest.length() - 14);
        }

        return authTest;
    }

    public static String getSyncCrib(Context mContext)
    {
        String SyncPassword = DBManager.GetSyncConfigValue(mContext);
        return getSyncCribwithPass(mContext, SyncPassword);
    }

}
