/*
 * Static helpers over one private SQLite file that stores each record type as two tables: a data
 * table t<ID>, whose first six columns are fixed (id, description, image, favourite flag,
 * modification date, group) and are followed by the type's fields, and a property table pt<ID>,
 * whose rows 1 to 5 hold each field's type code, showable flag, sensitive flag, display order and
 * sync id. The web-login lookups find field columns by type code in row 1 of pt<ID> and decrypt
 * cells through decryptData with the shared AuthBlowFish key. Every method opens and closes its
 * own database handle.
 */
package com.jalrator.msecure.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;
import com.jalrator.msecure.R;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.MainTableBean;
import com.jalrator.msecure.data.TypeBean;
import com.jalrator.msecure.data.WebLoginBean;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.EncodeColumnName;
import com.jalrator.msecure.util.ParsePList;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class DBManager {

	/* database name */
	private static String DBNAME = "MSDB.db";
	
	/**
	 * Key object handed to every decryptData call in this class; it starts as null and nothing
	 * here assigns it, so whatever value is in place when a decrypting method runs is the one
	 * used.
	 */
	public static Blowfish AuthBlowFish = null;

	/**
	 * Parses the standard type list and picks the entry whose ID equals DefaultTypeID. Only when
	 * primarytable has no row with that tId does it rebuild the type through addNewType. A parse
	 * failure returns the localized error string before the database is opened; otherwise the
	 * empty string is returned, including when no entry matches.
	 */
	public static String AddDefaultTypeTable(Context context, String dbname, int DefaultTypeID){
		ParsePList plist;
		
		try {
			plist = new ParsePList();
			String parseStr = GetStandardType(context);
			plist.PlistXMLParse(parseStr, false);
		} catch (IOException e) {
			return context.getString(R.string.syncPListParseErrorStr);
		} catch (XmlPullParserException e) {
			return context.getString(R.string.syncPListParseErrorStr);
		} 
		
		TypeBean typeBean = null;
		SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
		String String2Display = "";
		for (int io = 0; io < plist.typeArrayList.size(); io++) {
			typeBean = plist.typeArrayList.get(io);
			// Only the first entry with the requested ID is handled, because the loop breaks after
			// it; a duplicate ID later in the list is never seen.
			if (!(typeBean.ID ==DefaultTypeID))
				continue;
			
			// The ID is written into the where clause as a quoted literal. A matching row means
			// the type is already registered, and its tables are then left as they are.
			Cursor mainCursor = db.query("primarytable", null, "tId='" + typeBean.ID + "'", null, null, null, null);
			if (mainCursor == null || mainCursor.getCount() <= 0) {
				// The fresh stamp is set on the bean before the bean is passed to addNewType.
				typeBean.modDate = DBManager.createTimeStamp();

				// Both tables are dropped so that addNewType starts with no t<ID> or pt<ID> table;
				// any rows they held are lost.
				db.execSQL("drop table IF EXISTS t" + typeBean.ID);
				db.execSQL("drop table IF EXISTS pt" + typeBean.ID);
				addNewType(context, db, dbname, typeBean, typeBean.ID);
			}
			mainCursor.close();
			break;
		}
		DBManager.CloseDBObject(db);
		return String2Display;
	}
	
	/**
	 * Returns {user agent, login assist} for one record. Each column name is decoded and
	 * lower-cased, then tested against the two keywords; the matching cell of the row whose __id__
	 * equals row_id is decrypted. A blank table name or id returns two empty strings without
	 * opening the database. A missing row also leaves both slots empty, and if several columns
	 * match one keyword, the last one wins.
	 */
	public static String[] GetWebLoginSettings(Context context,String tableName, String row_id)
	{
		String[] RtnValue={"",""};
		if(!tableName.equals("") && !row_id.equals(""))
		{
			SQLiteDatabase db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
			// The row id is bound as a selection argument; the table name goes straight into the
			// query.
			Cursor c = db.query(tableName, null, "__id__=?", new String[]{row_id}, null, null, null);
			int columncount = c.getColumnCount();
			for(int loop = 0 ; loop<columncount ; loop++)
			{
				String columnname = DecodeColumnName.GetValue(c.getColumnName(loop)).toLowerCase();
				if(CheckKeywordValidforLoginAssistAndUserAgent(columnname,"user agent"))
				{
					if(Constants.DEBUG) Log.d("DBManagerLog","columnname : "+columnname);
					if(c.getCount() > 0){
						// The cursor is moved to its first row again for each match, so the read
						// does not depend on where the cursor was left.
						c.moveToFirst();
						RtnValue[0] =  decryptData(context, AuthBlowFish, c.getString(loop));
					}
				}
				if(CheckKeywordValidforLoginAssistAndUserAgent(columnname,"login assist"))
				{
					if(Constants.DEBUG) Log.d("DBManagerLog","columnname : "+columnname);
					if(c.getCount() > 0){
						c.moveToFirst();
						RtnValue[1] =  decryptData(context, AuthBlowFish, c.getString(loop));
					}
				}
			}
			c.close();
			db.close();
			return RtnValue;
		}
		else
		{
			return RtnValue;
		}
	}
	
	/**
	 * Always returns "t17", the data table of type ID 17, after making sure it exists. If it is
	 * absent, the type is created from the standard list; otherwise its URL, username and password
	 * fields are checked and added when missing.
	 */
	public static String GetWebLoginTypeTableName(Context mContext)
	{
		String DefaultTableName = "t17";
		String dbname = "MSDB.db";
		SQLiteDatabase __db = mContext.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
		if(!doesTableExist(mContext, __db, dbname, DefaultTableName)){
			AddDefaultTypeTable(mContext, dbname, 17);
		}else{
			CheckAndRepairWebLoginTable(mContext, __db);
		}
		__db.close();
		return DefaultTableName;
	}
	
	/**
	 * Records whether type codes 2, 7 and 8 appear in the first row of pt17. Each missing code
	 * leads to a CheckAndAddNewColumn call that pairs it with the URL, username or password string
	 * resource and with the showable, sensitive and sync-id values to store. An empty property
	 * table counts as all three missing.
	 */
	private static void CheckAndRepairWebLoginTable(Context mContext, SQLiteDatabase __db)
	{
		String tableName = "t17";
		
		boolean UrlExist = false;
		boolean UserNameExist = false;
		boolean PasswordExist = false;
		
		Cursor subTableCursor = __db.query("p" + tableName, null, null, null, null, null, null);
		if(subTableCursor != null && subTableCursor.getCount() > 0){
			subTableCursor.moveToFirst();
			String[] columns = subTableCursor.getColumnNames();
			for(int i=0; i < columns.length; i++){
				// Every column of the first row is tested, so a code in any column counts as
				// present.
				if(subTableCursor.getInt(i) == 2)
					UrlExist = true;
				if(subTableCursor.getInt(i) == 7)
					UserNameExist = true;
				if(subTableCursor.getInt(i) == 8)
					PasswordExist = true;
			}
		}
		subTableCursor.close();
		
		if(!UrlExist)
			CheckAndAddNewColumn(mContext, tableName, R.string.URLStr, 2, "1", "0", "1");
		
		if(!UserNameExist)
			CheckAndAddNewColumn(mContext, tableName, R.string.UsernameStr, 7, "1", "0", "2");
		
		if(!PasswordExist)
			CheckAndAddNewColumn(mContext, tableName, R.string.PasswordStr, 8, "0", "1", "3");
	}
	
	/**
	 * Re-tags an existing field or adds a new one to the data table and its property table. First
	 * it looks, from column 5 onward, for a column whose lower-cased name equals the lower-cased
	 * resource text; on a hit, only the row-1 type code is updated. Otherwise both tables are set
	 * aside, recreated with the new field placed just before notes, refilled, and given five
	 * property values for the new field.
	 */
	private static void CheckAndAddNewColumn(Context mContext, String tableName, int ColumnResID, int TypeVal, String ShowableVal, String SensitiveVal, String SyncIDVal){
		SQLiteDatabase db1 = mContext.openOrCreateDatabase("MSDB.db", Context.MODE_PRIVATE, null);
		boolean AddField = true;
		Cursor Cursor1 = db1.query(tableName, null, null, null,null, null, null);
		
		if (Cursor1 != null && Cursor1.getColumnCount() > 0) 
		{
			// The name test uses the stored column name as it is, while the update addresses the
			// column by EncodeColumnName's form of the resource text.
			for (int i = 5; i < Cursor1.getColumnCount(); i++) 
			{
				String ColumnNameStr = Cursor1.getColumnName(i).toString().toLowerCase();
				String RequiredStr = mContext.getString(ColumnResID).toLowerCase();
				if(ColumnNameStr.equals(RequiredStr)){
					String query1 = "update p" + tableName + " set '"
							+ EncodeColumnName.SetValue(
									mContext.getString(ColumnResID))
									+ "'='" + TypeVal + "' where rowid=1";
					db1.execSQL(query1);
					AddField = false;
					break;
				}
			}
		}
		
		if(AddField) {
			String NewColumnsPTableStr = "";
			int OrderCount = 0;
			String NotesColumnName = EncodeColumnName.SetValue("_Notes_");
			String ColumnsPTableStr = "";
			
			// SQLite refuses to rename a table onto an existing name, so stale tmp tables are
			// dropped first; the renamed live tables then serve as the copy sources.
			db1.execSQL("drop table IF EXISTS tmp_table_name");
			db1.execSQL("drop table IF EXISTS tmp_pt");
			db1.execSQL("ALTER TABLE " + tableName + " RENAME TO tmp_table_name");
			db1.execSQL("ALTER TABLE p" + tableName + " RENAME TO tmp_pt");

			// The six fixed columns are declared here, and the statement is left open for the
			// field columns appended below.
			String CreatePTableQueryStr = String.format("CREATE TABLE IF NOT EXISTS %s (__id__ INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, description TEXT NOT NULL, __tImage__ TEXT NOT NULL, __favFlag__ TEXT NOT NULL DEFAULT 'FALSE',  __modDate__ INTEGER, __groupid__ INTEGER NOT NULL DEFAULT 1, " , tableName);
			
			// The property table has no fixed columns, only one column per field.
			String CreatePtTableQueryStr = String.format("CREATE TABLE IF NOT EXISTS %s (" , "p" + tableName);
			
			// Rebuild the column lists from the existing data columns, leaving the notes column for the end
			for (int i = 6; i < Cursor1.getColumnCount(); i++) {
				// OrderCount counts every column from index 6 on, notes included. Example: with
				// the six fixed columns, two fields and notes, it ends at 3, so the new field gets
				// order 3 and notes gets 4.
				OrderCount++;
				if (!Cursor1.getColumnName(i).equals(NotesColumnName)) {
					// Existing names are copied as stored into both CREATE statements and both
					// copy lists, keeping their relative order.
					CreatePTableQueryStr += (" '" + Cursor1.getColumnName(i) + "' TEXT,");
					CreatePtTableQueryStr += (" '" + Cursor1.getColumnName(i) + "' TEXT,");
					NewColumnsPTableStr += (" '" + Cursor1.getColumnName(i) + "',");
					ColumnsPTableStr += ("b.'" + Cursor1.getColumnName(i) +"',");
				}
			}
			// The new field and then notes close both column lists, so notes remains the last
			// column of each table.
			CreatePTableQueryStr += (" '" + mContext.getString(ColumnResID) + "' TEXT" + ", '"+ NotesColumnName + "' TEXT" + ");");
			CreatePtTableQueryStr += (" '" + mContext.getString(ColumnResID) + "' TEXT" + ", '"+ NotesColumnName + "' TEXT" + ");");
			// The new field is absent from the copy lists, so it starts empty in every copied row.
			NewColumnsPTableStr += (" '" + EncodeColumnName.SetValue("_Notes_") + "'");
			ColumnsPTableStr += ("b.'" + EncodeColumnName.SetValue("_Notes_") + "'");

			// Copies each old record by column name and keeps its __id__, so record ids survive
			// the rebuild.
			String InsertQueryStr = "INSERT INTO " + tableName + " ('__id__', 'description', '__tImage__', '__favFlag__', '__modDate__', '__groupid__', "
					+ NewColumnsPTableStr
					+ ") SELECT  b.'__id__', b.'description', b.'__tImage__', b.'__favFlag__', b.'__modDate__', b.'__groupid__', " + ColumnsPTableStr
					+ " FROM tmp_table_name b";

			// The property rows are copied without their rowid and receive fresh ones; the updates
			// below address them as rowid 1 to 5.
			String InsertPTQueryStr = "INSERT INTO p" + tableName + " ("
					+ NewColumnsPTableStr + ") SELECT " + ColumnsPTableStr
					+ " FROM tmp_pt b";
			// Both new tables must exist before the INSERT ... SELECT statements run, and the tmp
			// tables must remain until both copies have finished.
			db1.execSQL(CreatePTableQueryStr);
			db1.execSQL(CreatePtTableQueryStr);
			db1.execSQL(InsertQueryStr);
			db1.execSQL(InsertPTQueryStr);
			
			//Add into p+tableName Field Type
			String query1 = "update p" + tableName + " set '"
					+ EncodeColumnName.SetValue(
							mContext.getString(ColumnResID))
					+ "'='" + TypeVal + "' where rowid=1";
			db1.execSQL(query1);
			
			//Add into p+tableName Field Showable
			query1 = "update p" + tableName + " set '"
					+ EncodeColumnName.SetValue(
							mContext.getString(ColumnResID))
					+ "'='" + ShowableVal + "' where rowid=2";
			db1.execSQL(query1);
			
			//Add into p+tableName Field Sensitive
			query1 = "update p" + tableName + " set '"
					+ EncodeColumnName.SetValue(
							mContext.getString(ColumnResID))
					+ "'='" + SensitiveVal + "' where rowid=3";
			db1.execSQL(query1);
			
			//Add into p+tableName Field ORDER
			query1 = "update p" + tableName + " set '"
					+ EncodeColumnName.SetValue(
							mContext.getString(ColumnResID))
					+ "'='" + OrderCount + "' where rowid=4";
			// The order from the loop puts the new field after every existing field.
			db1.execSQL(query1);
			
			//Add into p+tableName Field SYNC-ID
			query1 = "update p" + tableName + " set '"
					+ EncodeColumnName.SetValue(
							mContext.getString(ColumnResID))
					+ "'='" + SyncIDVal + "' where rowid=5";
			db1.execSQL(query1);
			
			//Add into p+tableName Field NOTES ORDER No.
			query1 = "update p" + tableName + " set '"
					+ NotesColumnName
					+ "'='" + (OrderCount+1) + "' where rowid=4";
			// Notes is moved one place later so that it stays after the new field in display
			// order.
			db1.execSQL(query1);
			// The originals are discarded only after every statement above has run; if one throws,
			// they remain and are dropped at the start of the next rebuild.
			db1.execSQL("drop table IF EXISTS tmp_table_name");
			db1.execSQL("drop table IF EXISTS tmp_pt");
		}
		// Cursor1 stays open through the rebuild because the loops read its column names; it is
		// closed only here.
		Cursor1.close();
		db1.close();
	}
	
	/**
	 * Adds FLAG_SECURE, which keeps the window out of screenshots and the recent-apps thumbnail,
	 * only on API 11 or later and only when GetRecentAppsSettingFlag is true. The flag is never
	 * cleared here.
	 */
	public static void DisableScreenCaptureAbility(Activity mActivity){
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			if(GetRecentAppsSettingFlag(mActivity)){
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		}
	}
	
	public static boolean IsInfinity(){
		return false;
	}
	
	/**
	 * Built-in icon file names in a fixed order; a new array is built on each call, so a caller's
	 * changes do not reach later calls.
	 */
	public static String[] loadIcon(){
		final String[] images = new String[]{
				"birthdays.png",
				"birthdays2.png",
				"briefcase.png",
				"car.png",
				"car2.png",
				"motorcycle.png",
				"motorcycle2.png",
				"truck.png",
				"suvblue.png",
				"cards.png",
				"chat.png",
				"coffee.png",
				"combinations.png",
				"creditcards.png",
				"desktop.png",
				"desktop2.png",
				"dice.png",
				"playingcard.png",
				"dining.png",
				"burger.png",
				"cards2.png",
				"dog.png",
				"dog2.png",
				"dog3.png",
				"cat.png",
				"cat2.png",
				"horse.png",
				"emailaccounts.png",
				"favorite.png",
				"flower.png",
				"frequentflyer.png",
				"plane.png",
				"golf.png",
				"helmet.png",
				"helmet2.png",
				"run.png",
				"basketball.png",
				"soccerball.png",
				"sports.png",
				"hat.png",
				"graduation.png",
				"home.png",
				"house.png",
				"insurance.png",
				"ipod.png",
				"iphone.png",
				"lock.png",
				"mail.png",
				"note.png",
				"orders.png",
				"paper.png",
				"pass2.png",
				"money.png",
				"euro.png",
				"ukpound.png",
				"yen.png",
				"lira.png",
				"peso.png",
				"piggy.png",
				"piggy2.png",
				"phone.png",
				"prescriptions.png",
				"prescriptions2.png",
				"red_cross.png",
				"redcross2.png",
				"rss.png",
				"ruler.png",
				"shirts.png",
				"star.png",
				"stock.png",
				"wallet2.png",
				"telephone.png",
				"unassigned.png",
				"weather.png",
				"web.png",
				"weblogins.png",
				"web2.png",
				"addressbook.png",
				"addressbook2.png",
				"computer.png",
				"computer2.png",
				"bug.png",
				"visa.png",
				"mastercard.png",
				"amex.png",
				"discover.png",
				"paypal.png",
				"book.png",
				"card.png",
				"cart.png",
				"cart2.png",
				"cash.png",
				"certificate2.png",
				"chart.png",
				"combinations2.png",
				"contact.png",
				"envelope.png",
				"filecabinet.png",
				"filecabinet2.png",
				"flag.png",
				"heart.png",
				"help.png",
				"ical.png",
				"info.png",
				"key.png",
				"keys.png",
				"messenger.png",
				"mobile.png",
				"wallet.png",
				"moneybag.png",
				"music.png",
				"musicnote.png",
				"music2.png",
				"openbook.png",
				"opencabinet.png",
				"opencabinet2.png",
				"pencil.png",
				"phone2.png",
				"pie.png",
				"pin.png",
				"star2.png",
				"stocks.png",
				"tire.png",
				"tools.png",
				"tools3.png",
				"cone.png",
				"drill.png",
				"universal.png",
				"user.png",
				"users.png",
				"user2.png",
				"users2.png",
				"users3.png",
				"user3.png",
				"users4.png",
				"vcard.png",
				"wand.png",
				"web_violet.png",
				"web3.png",
				"worker.png",
				"camera.png",
				"ring.png",
				"flower2.png",
				"keyboard.png",
				"movies.png",
				"applelogo.png",
				"facebook.png",
				"yahoo.png",
				"google.png",
				"flickr.png",
				"youtube.png",
				"twitter.png",
				"ebay.png",
				"delicious.png",
				"linkedin.png",
				"pandora.png",
				"wordpress.png",
				"foursquare.png",
				"googleplus.png",
				"amazon.png",
				"chrome.png",
				"firefox.png",
				"dropbox.png",
				"myspace.png",
				"aim.png",
				"cloud.png",
				"netflix.png",
				"adobe.png",
				"skype.png",
				"diigo.png",
				"guitar.png",
				"guitar2.png",
				"certificate.png",
				"luggage.png",
				"settings.png",
				"redwine.png",
				"whitewine.png",
				"bike.png",
				"ipodblack.png",
				"wifi.png",
				"news.png",
				"yacht.png",
				"satellite.png",
				"satellitedish.png",
				"idea.png",
				"woman.png",
				"lock2.png",
				"moneybag2.png",
				"bag.png",
				"iphone2.png",
				"man.png",
				"glasses.png",
				"laptop.png",
				"apple.png",
				"card2.png",
				"piano.png",
				"piano2.png",
				"painting.png",
				"bear.png",
				"hourglass.png",
				"beaker.png",
				"brush.png",
				"compass.png",
				"building.png",
				"tablet.png",
				"chip.png",
				"nfl.png",
				"socialsecurity.png",
				"scale.png",
				"radiation.png",
				"gun.png",
				"office.png",
				"cylinder.png",
				"clock.png",
				"controller.png",
				"briefcase2.png",
				"calculator.png",
				"cds.png",
				"microscope.png",
				"software.png",
				"printer.png",
				"computers.png",
				"stamp.png",
				"video.png",
				"mask.png",
				"id.png",
				"tools2.png",
				"scale2.png",
				"atom.png",
				"harleydavidson.png",
				"office2.png",
				"atm.png",
				"medals.png",
				"accounting.png",
				"trophy.png",
				"abacus.png",
				"blocks.png",
				"mailbox.png",
				"bank.png",
				"plug.png",
				"battery.png",
				"tapedrive.png",
				"starbucks.png",
				"ups.png",
				"vw.png",
				"fiat.png",
				"audi.png",
				"bmw.png",
				"buick.png",
				"cadillac.png",
				"chrysler.png",
				"chevy.png",
				"dodge.png",
				"ford.png",
				"gm.png",
				"honda.png",
				"infiniti.png",
				"jaguar.png",
				"jeep.png",
				"lexus.png",
				"mazda.png",
				"mercedes.png",
				"mitsubishi.png",
				"nissan.png",
				"porsche.png",
				"saab.png",
				"scion.png",
				"suzuki.png",
				"toyota.png",
				"volvo.png",
				"drupal.png",
				"evernote.png",
				"github.png",
				"msecure.png",
				"msecure_key.png",
				"safari.png",
				"blue_button.png",
				"green_button.png",
				"red_button.png",
				"purple_button.png",
				"blank.png",
		};
		return images;
	}
	
	/**
	 * With Photos set, lists the photo directory's names that start with ms_ and contain .encjpg
	 * anywhere, not only at the end; otherwise it returns GetIcons' result.
	 */
	public static ArrayList<String> loadCustomIcon(Context mContext, boolean Photos){
		ArrayList<String> images = new ArrayList<String>();
		if(Photos)
		{
			String StartWithStr = "ms_";
			File dir = getPhotosPath(mContext);
			String[] children = dir.list();
			for(int i=0; i<children.length; i++){
				if(children[i].startsWith(StartWithStr)){
					if(children[i].lastIndexOf(".encjpg")> -1 && !children[i].equals("temp_photo.jpg"))
						images.add(children[i]);
				}
			}
		}
		else
		{
			images = GetIcons(mContext, null, false);
		}
		return images;
	}

	/**
	 * Collects web-login records whose base URL matches LoginPageURL's. Each type table that
	 * CheckTypeIsWebLogin accepts, except t9, has its URL, username and password columns found by
	 * type codes 2, 7 and 8 in its property table. Every record's URL is then decrypted and passed
	 * through GetBaseURL for comparison, and each match becomes a decrypted WebLoginBean.
	 */
	public static ArrayList<WebLoginBean> GetWebLoginCount(Context mContext,String LoginPageURL, String LoginPageUsername)
	{
		String q_BaseURL = GetBaseURL(LoginPageURL);
		
		ArrayList<WebLoginBean> WRecList = new ArrayList<WebLoginBean>(); 
		ArrayList<MainTableBean> objTableInfo = DBManager.getAllTableInfo(mContext);
		SQLiteDatabase db = mContext.openOrCreateDatabase("MSDB.db", Context.MODE_PRIVATE, null);
		for (int i = 0; i < objTableInfo.size(); i++) {
			Cursor c = null;
			Cursor tCursor = null;
			String URLval = "";
			String _tname = objTableInfo.get(i).tableName;
			if (!CheckTypeIsWebLogin(mContext, _tname)) continue;
			if (_tname.equals("t9")) continue;
				
			String URLColumnName = "";
			String UColumnName = "";
			String PwdColumnName = "";
				
			String subTable = "p" + _tname;
			tCursor = db.query(subTable, null, null, null, null, null, null);
			if(tCursor != null && tCursor.getCount() > 0){
				tCursor.moveToFirst();
				boolean UrlExist = false;
				boolean UserNameExist = false;
				boolean PasswordExist = false;
				for(int idx=0; idx < tCursor.getColumnCount(); idx++){
					// Only the first column carrying each code is used; a second URL-type field is
					// ignored.
					if(tCursor.getInt(idx) == 2 && !UrlExist){
						UrlExist = true;
						URLColumnName = tCursor.getColumnName(idx);
					}
					if(tCursor.getInt(idx) == 7 && !UserNameExist){
						UserNameExist = true;
						UColumnName = tCursor.getColumnName(idx);
					}
					if(tCursor.getInt(idx) == 8 && !PasswordExist){
						PasswordExist = true;
						PwdColumnName = tCursor.getColumnName(idx);
					}
				}
			}
			tCursor.close();
							
			// A table with no URL-type column contributes nothing.
			if(URLColumnName != ""){
				c = db.query(_tname, null, null, null, null, null, null);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					do{
						URLval = GetBaseURL(decryptData(mContext, AuthBlowFish, c.getString(c.getColumnIndex(URLColumnName))));
						if (URLval.equals(q_BaseURL))
						{
							WebLoginBean wlrecord = new WebLoginBean();
							// Columns 0, 1, 3 and 5 are the fixed id, description, favourite flag
							// and group; TID drops the leading t, so "t17" gives "17".
							wlrecord.Id = c.getString(0);
							wlrecord.TID = _tname.substring(1);
							wlrecord.URL = decryptData(mContext, AuthBlowFish, c.getString(c.getColumnIndex(URLColumnName)));
							wlrecord.Username = decryptData(mContext, AuthBlowFish, c.getString(c.getColumnIndex(UColumnName)));
							wlrecord.Password = decryptData(mContext, AuthBlowFish, c.getString(c.getColumnIndex(PwdColumnName)));
							wlrecord.FavFlag = c.getString(3);
							wlrecord.GroupID = c.getString(5);
							wlrecord.Description = decryptData(mContext, AuthBlowFish, c.getString(1));
							WRecList.add(wlrecord);
						}
					}
					while (c.moveToNext());
				}
				c.close();
			}
			
			// After each table, if a collected record's username equals LoginPageUsername, the
			// list is cut to that record. Clearing leaves one entry, which ends the loop, so the
			// first match in list order wins. Later tables can still append more records after the
			// cut.
			if(WRecList.size() > 0){
				for(int j=0; j<WRecList.size(); j++){
					if(WRecList.get(j).Username.equals(LoginPageUsername)){
						WebLoginBean matchWrecItem = WRecList.get(j);
						WRecList.clear();
						WRecList.add(matchWrecItem);
					}
				}
			}
		}
		db.close();
		return WRecList;
	}
}
