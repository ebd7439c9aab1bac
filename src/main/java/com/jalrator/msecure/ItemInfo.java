/*
 * Shows one stored record as a read-only detail screen, with actions to copy, reveal, launch,
 * share, edit, duplicate, delete, recover, favorite and lock. On create, initData loads the record
 * through DBManager into parallel arrays (values, columns, types, sensitive), and populateViews
 * turns them into one row per non-blank field, then attachment thumbnails, then the notes row
 * last. Row views carry string tags such as "_IMAGEBUTTON_3", which onClick and onLongClick parse
 * back into an array index. Actions that change data or leave the screen first check for a running
 * background process. If one is running, they record themselves in ClickedEvent, stop sync, and
 * are replayed by the message handler once sync reports it has stopped. Each lifecycle override
 * calls a private *ItemInfo method and then the matching Kiwi call.
 */
package com.jalrator.msecure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Attachments;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.TableBean;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.SHA256;
import com.jalrator.msecure.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ItemInfo  extends SherlockActivity implements View.OnClickListener,View.OnLongClickListener  {
	public static final int HELLO_ID = 1;
	public static int CUST_NOTIFY_ID = 1;
	private ImageButton LockImagebtn;
	private ImageButton ShareImagebtn;
	private ImageButton EditImagebtn;
	private ImageButton DeleteImagebtn;
	private Context mContext;
	private LinearLayout itemList = null;
	private ImageView catImgId = null;
	private TextView catDes = null;
	private ImageView favImgId = null;
	private LinearLayout LL_favImgId = null;
	private long row_id;
	
	private TextView ItemModDate;
	private String lastMemTable;
	private String[] columns = null;
	private String[] values = null;
	private int[] types = null;
	private Boolean IsFaviorite;
	private TableBean tableValue;
	private LinearLayout LLHeader;
	private LinearLayout ll_bottom_action;
	private ImageView SyncImageIcon;
	private int groupID = 1;
	private String groupIDName = "Unassigned";
	private TextView grouptv ;
	private ProgressDialog progressdetails;	
	private String RecordModDate="";
	private String ClickedFavIconTag;
	private String ClickedEvent = "";
	private String mlaunchURL;
	private String LaunchURLStr;
	private Handler mDetailHandler = new Handler();
	private String userNameField;
	private String passwordField;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mRightDrawerLinearLayout;
	
	/**
	 * Staging lists filled by initData and then copied into the fixed-size arrays below; they are
	 * cleared on each reload, so the arrays always reflect one record.
	 */
	ArrayList<String> cl = new ArrayList<String>();
	ArrayList<String> vl = new ArrayList<String>();
	ArrayList<Integer> tl = new ArrayList<Integer>();
	ArrayList<Boolean> sl = new ArrayList<Boolean>();
	/**
	 * Parallel to values: true when the field is shown masked and can be toggled with the eye
	 * icon.
	 */
	private Boolean[] sensitive;
	/**
	 * Label and trimmed value of each sensitive field, indexed like values; non-sensitive slots
	 * hold "". onClick uses the value to unmask a row without re-reading the database.
	 */
	private String[] Sensitivecolumns;
	private String[] Sensitivevalues;
	/**
	 * Passed to EditItem as "dup_flag": set to 1 by the duplicate drawer entry and 0 by the edit
	 * menu item.
	 */
	private int dup_id;
	/**
	 * Row built for the notes column; populateViews keeps it aside and appends it after the
	 * attachments, so notes always end the list.
	 */
	private View NotesView=null;
 	private Boolean IsDeletedItem=false;
 	/**
 	 * Six bullet characters shown in place of a masked value; onClick compares row text against it
 	 * to decide whether the row is masked or revealed.
 	 */
 	private String TaptoViewStr = "\u2022\u2022\u2022\u2022\u2022\u2022";
	
	/**
	 * Runs on the UI thread when StopAutoSyncProcess's polling thread sends message 0 after the
	 * sync flag clears. It dismisses the progress dialog and re-runs the action named in
	 * ClickedEvent. That action checks the background process again before acting.
	 */
	private Handler handler =  new Handler() {
		public void handleMessage(Message msg){
			if(Constants.DEBUG) Log.d("AppLog","ItemInfo - handleMessage...");
			switch(msg.what){
			case 0:
				try {
					if(progressdetails != null){ progressdetails.dismiss(); }  
				} catch (Exception e) {
					CustomExceptionHandler.putlog(e, "Custom > Handler");
				}
				String event = ClickedEvent;
				// Reset so a later sync stop does not replay the same action twice.
				ClickedEvent = "";
				if(event == "DeleteRecordClick") DeleteRecordClick();
				if(event == "DeletePermenentClick") DeletePermenentClick();
				else if(event == "EditRecordClick") EditRecordClick();
				else if(event == "LockApplicationClick") LockApplicationClick();
				else if(event == "LaunchURLClick") LaunchURLClick();
				else if(event == "FavoriteRecClick") FavoriteRecClick();
				else if(event == "BrowserLaunchClick") BrowserLaunchClicked();
				break;
			}
		}
			
	};
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}
 
	private void onStartItemInfo()
	{
		// The lifecycle super call is made here because the onStart override delegates to this
		// method rather than calling super itself.
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}
	
	private void onStopItemInfo()
	{
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}
	
	
	/**
	 * Setup order matters: the theme must be set before super.onCreate and setContentView so the
	 * chosen style applies to the inflated views. The login redirect must be decided before the
	 * layout is built, because the else branch assumes the user may see the record.
	 */
	private void onCreateItemInfo(Bundle savedInstanceState) {
		IsDeletedItem=false;
		Constants.ApplicationPaused = false;
		DBManager.DisableScreenCaptureAbility(this);
		DBManager.ChangeLanguage(ItemInfo.this,getBaseContext().getResources());

		// When the auto-lock interval has passed, auth is cleared and the user is sent to Login.
		// This activity finishes, but the rest of this method still runs on the finishing
		// instance.
		if(Constants.AutoLockSystem(this,true)){
			DBManager.ClearAuthStr(this);
			Intent login = new Intent(this, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
			this.finish();
		}
		mContext=this;
		
		// Theme index 0–3 selects Black, Light, Gray or Blue; any other value leaves the manifest
		// theme.
		int theme = DBManager.getTheme(this);
		if(theme == 0)
			setTheme(R.style.Theme_Black);
		else if(theme == 1)
			setTheme(R.style.Theme_Light);
		else if(theme == 2)
			setTheme(R.style.Theme_Gray);
		else if(theme == 3)
			setTheme(R.style.Theme_Blue);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setTitle(R.string.titleStr);
		getSupportActionBar().setHomeButtonEnabled(true);
		super.onCreate(savedInstanceState);

		// Mode 2 locks landscape and mode 1 locks portrait; other modes leave orientation to the
		// device.
		int mode = DBManager.getMode(this);
		if(DBManager.getMode(this) == 2){			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if(mode == 1){			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// No logged-in state while an auth value is configured means the user must sign in again,
		// so the screen is replaced by Login instead of showing data.
		if(DBManager.IsLoggedIn.equals("") && !DBManager.GetConfigValue(this, "hasauth").equals("")){
			Intent LockIntent = new Intent(this, Login.class);
			LockIntent.putExtra("dummy", true);
			startActivity(LockIntent);
			this.finish();
		}else{
			setContentView(R.layout.infolist);
			
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            mRightDrawerLinearLayout = (LinearLayout) findViewById(R.id.right_drawer_layout);

			double widthInInches = DBManager.GetScreenSizeinInches(this);
			// On screens at least TwoDimensionMinSize inches wide, the right drawer takes half the
			// screen width in pixels; for example, a 1600 px wide display gives an 800 px drawer.
			if(widthInInches >= Constants.TwoDimensionMinSize){
				int width = getResources().getDisplayMetrics().widthPixels / 2;
				DrawerLayout.LayoutParams params1 = (DrawerLayout.LayoutParams)mRightDrawerLinearLayout.getLayoutParams();
				params1.width = width;
				mRightDrawerLinearLayout.setLayoutParams(params1);
			}	
			LayoutInflater mInflater1 = LayoutInflater.from(mContext);
	    	// The drawer menu is inflated separately and added to the drawer container. Its
	    	// entries share this activity as click listener and are told apart in onClick by view
	    	// id.
	    	View rightview = mInflater1.inflate(R.layout.right_menu_iteminfo, null);
		
			LinearLayout ll_duplicate = (LinearLayout)rightview.findViewById(R.id.ll_duplicate);
			LinearLayout ll_lock = (LinearLayout)rightview.findViewById(R.id.ll_lock);
			LinearLayout ll_delete = (LinearLayout)rightview.findViewById(R.id.ll_delete);
			LinearLayout ll_share = (LinearLayout)rightview.findViewById(R.id.ll_share);
			LinearLayout ll_recover = (LinearLayout)rightview.findViewById(R.id.ll_recover);
			View menu_sep_0 = rightview.findViewById(R.id.menu_sep_0);
			View menu_sep_1 = rightview.findViewById(R.id.menu_sep_1);
			LinearLayout ll_permenent_delete = (LinearLayout)rightview.findViewById(R.id.ll_permenent_delete);

			ll_duplicate.setOnClickListener(this);
			ll_lock.setOnClickListener(this);
			ll_delete.setOnClickListener(this);
			ll_share.setOnClickListener(this);
			ll_permenent_delete.setOnClickListener(this);
			mRightDrawerLinearLayout.addView(rightview);	

			LLHeader = (LinearLayout) findViewById(R.id.LLHeader) ;
			ll_bottom_action = (LinearLayout)findViewById(R.id.ll_bottom_action);
			catImgId = (ImageView)findViewById(R.id.catImgId);
			catDes = (TextView)findViewById(R.id.catDes);
			grouptv = (TextView)findViewById(R.id.groupDes);
			ItemModDate = (TextView)findViewById(R.id.ItemModDate);
			Util.setFontSize(mContext, catDes, Constants.DETAIL_TITLE_OFFSET);			
			favImgId = (ImageView)findViewById(R.id.favImgId);
			LL_favImgId = (LinearLayout)findViewById(R.id.LL_favImgId);
			
			LockImagebtn = (ImageButton) findViewById(R.id.LockImagebtn);
			ShareImagebtn = (ImageButton) findViewById(R.id.ShareImagebtn);
			EditImagebtn = (ImageButton) findViewById(R.id.EditImagebtn);
			DeleteImagebtn = (ImageButton) findViewById(R.id.DeleteImagebtn);
			SyncImageIcon = (ImageView) findViewById(R.id.SyncImageIcon);
			// Starts the spinning sync icon right away if a sync is already running;
			// HideSyncImageIcon at the end of this method polls until it can hide it.
			StartSyncRotation();
			catImgId.setOnClickListener(this);			
			if(LockImagebtn != null) LockImagebtn.setOnClickListener(this);
			ShareImagebtn.setOnClickListener(this);
			EditImagebtn.setOnClickListener(this);
			DeleteImagebtn.setOnClickListener(this);
			
			itemList = (LinearLayout)findViewById(R.id.itemList);
			// The caller must supply "row_id_edit" and "table_name" extras; a missing extras
			// bundle would fail here before any data loads.
			row_id = this.getIntent().getExtras().getLong("row_id_edit");
			lastMemTable = this.getIntent().getExtras().getString("table_name");
			// Records opened from the deleted-items list get Recover and Permanent Delete in the
			// drawer instead of Duplicate, Delete and Lock. Only in that mode does the recover
			// entry get a click listener.
			if(this.getIntent().getExtras().getBoolean("from_deleted_items") == true) {
				IsDeletedItem=true;
				ll_duplicate.setVisibility(View.GONE);
				ll_delete.setVisibility(View.GONE);
				ll_recover.setVisibility(View.VISIBLE);
				ll_lock.setVisibility(View.GONE);
				ll_permenent_delete.setVisibility(View.VISIBLE);
				menu_sep_1.setVisibility(View.VISIBLE);
				menu_sep_0.setVisibility(View.GONE);
					
				ll_recover.setOnClickListener(this);
				
			}else{
				ll_lock.setVisibility(View.VISIBLE);
				menu_sep_0.setVisibility(View.VISIBLE);			
			}			
			
			// Font size index 3 gets fixed pixel heights, 70 for the title and 120 for the header,
			// so the larger text fits.
			if(DBManager.getFontSizeIndex(mContext)==3){
				ViewGroup.LayoutParams catparams = catDes.getLayoutParams();
				catparams.height = 70;
				catDes.setLayoutParams(catparams);			
				LLHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 120));
			}
	
			// initData must run before populateViews because populateViews reads the arrays it
			// fills; initData may call finish() if the table or record is gone.
			initData();
			populateViews();
			ll_bottom_action.setVisibility(View.GONE);
	
			// values[5] holds the group id; a missing or non-numeric value falls back to group 0.
			try { groupID = Integer.parseInt(tableValue.values[5]); }
			catch(Exception e){ groupID = 0; }
			
			groupIDName = DBManager.getGroupName(mContext, groupID);
			grouptv.setText(getString(R.string.groupStr) + ": " + groupIDName);
			LL_favImgId.setOnClickListener(this);
			try{				
				// values[3] is either a bare favorite flag or "flag_timestamp". For example,
				// "true_1400000000000" gives flag "true" plus a formatted modification date from
				// the part after the underscore. The catch block swallows malformed values and
				// leaves the star unchanged.
				String favvalue = tableValue.values[3];
				if(Constants.DEBUG) Log.d("AppLog",favvalue);
				String favflag = favvalue;
			    if(favvalue.indexOf("_") > -1){
			    	favflag = favvalue.split("_")[0];
			    	RecordModDate = Util.FormatModDateOnDetailsView(Long.parseLong(favvalue.split("_")[1]));
			    	if(Constants.DEBUG) Log.d("AppLog",RecordModDate + " = " + RecordModDate);
			    }
			    // SetFavoriteImage takes "is not favorite", so a flag of "false" shows the gray
			    // star.
			    SetFavoriteImage(favflag.equalsIgnoreCase("false"));
			}catch(Exception e){}		
			
			if(!RecordModDate.equals("")){
				//ModDate: dd/mm/yy at 00:00 am
				String modvalueStr = getString(R.string.ModDateStr) + " " + RecordModDate;
				SpannableString styledString = new SpannableString(modvalueStr);            
				// Characters 10–20 and everything from two characters past the first "at" to the
				// end are drawn bold black, emphasising the date and time parts of the localized
				// label.
				styledString.setSpan(new StyleSpan(Typeface.BOLD), 10, 20, 0);
				styledString.setSpan(new ForegroundColorSpan(Color.BLACK), 10, 20, 0);
				styledString.setSpan(new StyleSpan(Typeface.BOLD), modvalueStr.indexOf("at") + 2, modvalueStr.length() , 0);
				styledString.setSpan(new ForegroundColorSpan(Color.BLACK), modvalueStr.indexOf("at") + 2, modvalueStr.length(), 0);
				ItemModDate.setText(styledString);
			}
			Util.setFontSize(mContext, grouptv, Constants.DETAIL_ITEM_LABEL_OFFSET);
		}
		HideSyncImageIcon();
	}
	
	/**
	 * Issaved true means the record is not a favorite. The tag "star" or "star_gray" is also set
	 * on the clickable container, because FavoriteRecClick decides which way to toggle from that
	 * tag, not from IsFaviorite.
	 */
	private void SetFavoriteImage(boolean Issaved){
		if(Issaved){
			IsFaviorite = false;
			favImgId.setImageResource(R.drawable.fav_off);
			favImgId.setTag("star_gray");
			LL_favImgId.setTag("star_gray");
		}else{
			IsFaviorite = true;
			favImgId.setImageResource(R.drawable.fav_on);			
			favImgId.setTag("star");
			LL_favImgId.setTag("star");
		}
			
	}
	
	/**
	 * Reloads the record on every resume, so edits made in EditItem show when the user comes back.
	 * The reload is skipped when the auto-logout check returns true.
	 */
	private void onResumeItemInfo(){
		Constants.ApplicationPaused = false;
		// Restarts the recurring auto-sync thread with the immediate-check interval each time the
		// screen becomes visible.
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
	    if(Constants.DEBUG) Log.d("AppLog","ItemInfo - onResume");

		if(!DBManager.AutoLogOutProcess(this,false)){
			row_id = this.getIntent().getExtras().getLong("row_id_edit");
			lastMemTable = this.getIntent().getExtras().getString("table_name");
			initData();
			populateViews();
		}
		super.onResume();
	}
	
	/**
	 * Loads the record for row_id from table lastMemTable. The first six entries of
	 * tableValue.values are header data (0 id, 1 description, 2 icon, 3 favorite, 4 modification
	 * date, 5 group), and field data starts at offset 6. type and sensitive are indexed from 0, so
	 * field i of type[] maps to values[i + 6]. For example, with three fields, values[6..8] pair
	 * with type[0..2].
	 */
	private void initData(){ 
		// The database is opened only to test that the table exists and is closed before the
		// record query.
		SQLiteDatabase db1 = mContext.openOrCreateDatabase("MSDB.db", Context.MODE_PRIVATE, null);
		Boolean TableExist = DBManager.doesTableExist(mContext, db1, "MSDB.db", lastMemTable);
		db1.close();
		
		if(TableExist){
			tableValue = DBManager.getTableInfo(this, lastMemTable, row_id);
			if(tableValue.values != null){			
				vl.clear();		cl.clear();		tl.clear();		sl.clear();
				userNameField = ""; passwordField = "";
				boolean UserNameExist = false, PasswordExist = false;
				for(int i = 0; i < tableValue.type.length ; i++){
						vl.add(tableValue.values[i + 6]);
						cl.add(tableValue.columns[i + 6]);
						sl.add(tableValue.sensitive[i]);
						tl.add(tableValue.type[i]);
						
						// Type 7 marks a username field and type 8 a password field. Only the
						// first of each is kept, and these feed the URL launch options and the
						// in-app browser.
						if(tableValue.type[i] == 7 && !UserNameExist){ userNameField = tableValue.values[i + 6]; UserNameExist = true; }
						if(tableValue.type[i] == 8 && !PasswordExist){ passwordField = tableValue.values[i + 6]; PasswordExist = true; }
				}
				
				// A column-4 timestamp of null, "", "0" or "-1" is treated as no date; otherwise
				// it replaces any date taken from the favorite column.
				if(tableValue.values[4] != null && !tableValue.values[4].equals("0") && 
						!tableValue.values[4].equals("") && !tableValue.values[4].equals("-1"))
				   RecordModDate = Util.FormatModDateOnDetailsView(Long.parseLong(tableValue.values[4]));		    	
			    
				values = new String[vl.size()];
				columns = new String[vl.size()];
				types = new int[vl.size()]; 
				sensitive = new Boolean[sl.size()];
				Sensitivecolumns = new String[sl.size()];
				Sensitivevalues = new String[sl.size()];
				for (int i = 0; i < vl.size(); i++) {
					values[i] = vl.get(i);
					columns[i] = cl.get(i);
					types[i] = tl.get(i);
					sensitive[i] = sl.get(i);
				} 
				
				// row_id is rewritten from the loaded record's own id column, so later deletes and
				// edits use the stored id.
				row_id = Integer.parseInt(tableValue.values[0]);
				String image = "";
				// The default icon comes from the table's type, found by dropping the table name's
				// first character. A per-record icon in values[2] overrides it unless it is "-1";
				// a lookup failure leaves the empty string.
				try{
					image = DBManager.getIconForTable(this, lastMemTable.substring(1));
				}catch(Exception e){}
				if(!tableValue.values[2].equals("-1"))
					image = tableValue.values[2].toString();
				DBManager.SetImageViewByItemStyle(mContext, catImgId, image);
				catDes.setText(tableValue.values[1]);
			}else
				finish();
		}
		else{
			// A missing table marks the database as updated before closing, so the list screen
			// refreshes.
			DBManager.setDbUpdatedFlag(this, 1);
			finish();
		}
	}

	/**
	 * Rebuilds the field list from the arrays each time it is called. Blank values get no row, and
	 * the notes row and attachment thumbnails are placed after all other fields. Each row's copy
	 * area, caption and text share the tag "_IMAGEBUTTON_index", and the action icon area gets
	 * "_ACTIONIMAGEVIEW_index". The click handlers map taps back to the same array slot that way.
	 */
	public void populateViews() {
		// Clearing first keeps resume reloads from adding duplicate rows.
		itemList.removeAllViews();
		LayoutInflater mInflater = this.getLayoutInflater();
		if (values != null && values.length > 0) {
			for (int index = 0; index < values.length; index++) {
				//Skip blank data
				if(values[index] != null && !values[index].equals("")){
					Boolean IsnotesColumn = false;
					ViewGroup vg = (ViewGroup) mInflater.inflate(R.layout.infolistrow, itemList, false);
					TextView itemCap = (TextView) vg.findViewById(R.id.itemCap);
					TextView itemText = (TextView) vg.findViewById(R.id.itemText);
					ImageView actionIV =  (ImageView) vg.findViewById(R.id.actionIV1);
					RelativeLayout rl_details_action  = (RelativeLayout) vg.findViewById(R.id.rl_details_action);
					RelativeLayout rl_copy_details  = (RelativeLayout) vg.findViewById(R.id.rl_copy_details);
					
					itemText.setText(values[index].trim());		
					// Type 4 is a phone number: it gets a dial icon and formatted text only where
					// calling is supported and the device is not a Nook; otherwise it is plain
					// text.
					if(types[index] == 4){
						if(!DBManager.isNook(mContext) && DBManager.isCallingSupported(mContext)){
							itemText.setAutoLinkMask(Linkify.PHONE_NUMBERS);
							actionIV.setImageResource(R.drawable.phone_blue);
							actionIV.setVisibility(View.VISIBLE); 
							rl_details_action.setVisibility(View.VISIBLE);
							String phone = DBManager.FormatStringAsPhoneNumber(values[index].trim());
							itemText.setText(phone);
						}
					}
					else if(types[index] == 2){ 			//.WEB
						itemText.setAutoLinkMask(Linkify.WEB_URLS);
						itemText.setLinksClickable(false);
						itemText.setTag("_URL_" + values[index]);
						itemText.setOnClickListener(this);
						actionIV.setImageResource(R.drawable.link_blue);
						actionIV.setVisibility(View.VISIBLE);
						rl_details_action.setVisibility(View.VISIBLE);
					}
					else if(types[index] == 5){ 			//.EMAIL
						actionIV.setImageResource(R.drawable.emailbox_blue);				
						actionIV.setVisibility(View.VISIBLE); 	
						rl_details_action.setVisibility(View.VISIBLE);
					}
					
					rl_details_action.setTag("_ACTIONIMAGEVIEW_" + index);
					rl_details_action.setOnClickListener(this);
					
					final String copyuniquestr = "_IMAGEBUTTON_" + index;
					rl_copy_details.setOnClickListener(this);
					itemCap.setOnClickListener(this);
					itemText.setOnClickListener(this);  
					itemText.setOnLongClickListener(this);
					rl_copy_details.setTag(copyuniquestr);				
					itemCap.setTag(copyuniquestr); 
					itemText.setTag(copyuniquestr);
					// Column names are stored encoded and decoded for display; the special label
					// "_Notes_" marks the notes column and is shown with its underscores removed.
					String ColumnLabel = DecodeColumnName.GetValue(columns[index].trim());
					if(ColumnLabel.equals("_Notes_")){	IsnotesColumn=true; ColumnLabel = ColumnLabel.replace("_", "");}
					// A colon is appended when the label has none, so "Password" becomes
					// "Password:".
					if(ColumnLabel.lastIndexOf(":") < 0) ColumnLabel = ColumnLabel + ":";
					if(sensitive[index] && !values[index].trim().equals("") && values[index].trim() != null){
						itemText.setOnClickListener(this);					
						
						Sensitivecolumns[index] = ColumnLabel;
						Sensitivevalues[index] = values[index].trim();
					}else{
						Sensitivecolumns[index] = "";
						Sensitivevalues[index] = "";
					}	
					itemCap.setText(ColumnLabel);
					// Sensitive rows always show an eye icon. When masking is on they start as
					// bullets with the open-eye icon; otherwise the value shows with the
					// crossed-eye icon. onClick swaps between the two states.
					if(sensitive[index]){					
						if(DBManager.IsMaskSensitiveData(mContext) && !values[index].trim().equals("") && values[index].trim() != null){
							itemText.setText(TaptoViewStr);						
							actionIV.setImageResource(R.drawable.eye_blue);
							actionIV.setVisibility(View.VISIBLE);
							rl_details_action.setVisibility(View.VISIBLE);
						}
						else {
							itemText.setText(values[index].trim());
							actionIV.setImageResource(R.drawable.eye_blue_off);
							actionIV.setVisibility(View.VISIBLE);
							rl_details_action.setVisibility(View.VISIBLE);
						}
					}
					if(IsnotesColumn){
						NotesView = vg;
					}else{
						itemList.addView(vg);
					}					
					// On displays 500 px wide or less, text sizes are fixed at 16 sp caption and
					// 18 sp value with the default typeface.
					if(this.getWindowManager().getDefaultDisplay().getWidth() <= 500){
						itemCap.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						itemText.setTypeface(Typeface.DEFAULT);
						itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					}
				}				
			}
		}
		
		
		
		//ViewAttachments
		SQLiteDatabase db = mContext.openOrCreateDatabase("MSDB.db", Context.MODE_PRIVATE, null);
		// The attachment type id comes from the table name with every "t" removed, so a table
		// "t12" looks up type 12.
		long TypeId = DBManager.get_id(db, Integer.parseInt(String.valueOf(lastMemTable.replace("t", ""))));
		Attachments ObjAttachments = DBManager.CheckAndGetAttachment(mContext,db,String.valueOf(row_id),TypeId);
		if(ObjAttachments!=null && !ObjAttachments.AttachmentList.equals("")){
			
			// Thumbnails are 100 dp squares converted to pixels, used as both width and height
			// when each photo view is added.
			int photosquresize = DBManager.ConvertDPToPixcelSize(mContext, 100);
			
			ViewGroup photosview = (ViewGroup) mInflater.inflate(R.layout.makenote_photos, itemList, false);
			LinearLayout photo_container = (LinearLayout) photosview.findViewById(R.id.photo_container);

			String PhotosList = ObjAttachments.AttachmentList;
			if(!PhotosList.equals("")){
				
				// AttachmentList is a comma-separated list of photo file names under the photos
				// path.
				String[] PhotosListArray = PhotosList.split(",");						 	
				final String imageContext  = ObjAttachments.imageContext;
				// One Blowfish instance, keyed by the SHA-256 hash of the attachment's image
				// context, decrypts every photo in the list.
				Blowfish BFImgContx = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(ObjAttachments.imageContext));

				for(int i =0; i<PhotosListArray.length ; i++){
					final String fname = PhotosListArray[i];
					
					View PhotoView = mInflater.inflate(R.layout.makenote_photos_view, null);
					ImageView IV_photo = (ImageView)PhotoView.findViewById(R.id.IV_photo);		
					RelativeLayout layout = (RelativeLayout)PhotoView.findViewById(R.id.rl_view_photo);
					ImageView IV_del_photo = (ImageView)PhotoView.findViewById(R.id.IV_del_photo);
					IV_del_photo.setVisibility(View.GONE);
					File file = new File(DBManager.getPhotosPath(mContext),fname);				      
				    if(Constants.DEBUG) Log.d("AppLog","Photo:" + PhotosListArray[i] + ": (" + file.exists() + ")");
					// A photo that fails to decrypt, or yields no bytes, shows the placeholder
					// image instead of breaking the list.
					byte[] imgbyte = DBManager.DecryptPhotoFile(mContext,BFImgContx,fname);
					if(imgbyte != null && imgbyte.length > 0){
						IV_photo.setImageBitmap(BitmapFactory.decodeByteArray(imgbyte, 0, imgbyte.length));
					}else{
						 IV_photo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.imageplaceholder));
					}
					IV_photo.setTag(PhotosListArray[i]);
					IV_photo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Only file names starting with "ms_" open the full-size DisplayImage
							// view, which gets the name and image context to decrypt it again.
							if(v.getTag().toString().startsWith("ms_")){
								Intent objintent = new Intent(mContext, DisplayImage.class);
								objintent.putExtra("name", fname);
								objintent.putExtra("imagecontext", imageContext);
								startActivity(objintent);
							}
						}
					});
					photo_container.addView(PhotoView, photosquresize, photosquresize);
				}
			}			
			itemList.addView(photosview);
		}
		db.close();
		
		
		
		//at Last Add Notes View
		if(NotesView!=null)
		itemList.addView(NotesView);
	}

	
	/**
	 * A long press on a field row posts that field's value as a notification whose tap copies it.
	 * A long press on a row tagged "_URL_" opens the launch-option chooser and saves the choice.
	 * Returning true consumes the press so no click follows.
	 */
	@Override
	public boolean onLongClick(View v) {
		if(Constants.DEBUG) Log.d("AppLog","onLongClick = " + v.getId() );
		if(v.getTag() != null){
			if(Constants.DEBUG) Log.d("AppLog","v.getTag().toString() = " + v.getTag().toString() );
			if (v.getTag().toString().startsWith("_IMAGEBUTTON_")) {							
				// The tag suffix is the array index; for example, "_IMAGEBUTTON_3" gives index 3,
				// the same slot used when the row was built.
				String indexStr = v.getTag().toString().replace("_IMAGEBUTTON_", "");							
				int ind = Integer.valueOf(indexStr);	
				String clip = values[ind];		
				String Description = tableValue.values[1];
				if(types[ind] == 2){
					DrawAutoCopyOptions("_URL_" + values[ind],true);
					return true;
				}
				AddToNotificationBar(Description,DecodeColumnName.GetValue(columns[ind].trim()),clip);
				Toast.makeText(mContext,R.string.FieldDataCopiedToast,Toast.LENGTH_LONG).show();
			}else if (v.getTag().toString().startsWith("_URL_")) {
				DrawAutoCopyOptions(v.getTag().toString(),true);
			}
		}
		return true;
	}
	
	/**
	 * Shows the four launch choices. Display position maps to stored option code through the
	 * values array: position 0 gives code 1 (browser login assist), 1 gives 0 (no copy), 2 gives 2
	 * and 3 gives 3. SavePrefOnLaunch is passed through so LaunchURL can store the choice as the
	 * global default.
	 */
	private void DrawAutoCopyOptions(final String url,final Boolean SavePrefOnLaunch){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DBManager.GetDialogTitleView(mContext,builder, R.string.DefaultLaunchOptionsTitleStr);
		final CharSequence[] items = {getString(R.string.mBrowserLoginAssist), getString(R.string.NoCopyStr), getString(R.string.PassOnClipUnameOnNBStr), getString(R.string.PassAndUnameOnNBStr)};
		final String[] values = {"1","0","2","3"};				
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {					
				LaunchURL(Integer.parseInt(values[item]), url,SavePrefOnLaunch);	
			}
		});				
		builder.setNegativeButton(R.string.CancelLaunchStr, new DialogInterface.OnClickListener() {                				
		    @Override
			public void onClick(DialogInterface dialog, int id) {					
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Carries out one launch option: 0 opens the URL only; 1 opens the in-app browser with the
	 * username and password; 2 puts the password on the clipboard and the username in a
	 * notification; 3 puts both in notifications; 4 re-asks without saving. Options 0–3 store
	 * themselves as the default only when SavePrefOnLaunch is true. Other values do nothing.
	 */
	private void LaunchURL(int LaunchOption ,String url, final Boolean SavePrefOnLaunch){
		String Description = tableValue.values[1];
		switch (LaunchOption) {
			case 0:
				LaunchURL(url);				
				Toast.makeText(mContext, R.string.NoCopyToastStr, Toast.LENGTH_LONG).show();
				if(SavePrefOnLaunch)
				DBManager.setUrlLaunchOptionValue(this, LaunchOption);
				break;
			case 1:				
				// The URL is parked in a field because BrowserLaunchClicked may be deferred until
				// sync stops and replayed from the handler without arguments.
				mlaunchURL = url;
				BrowserLaunchClicked();				
				if(SavePrefOnLaunch)
				DBManager.setUrlLaunchOptionValue(this, LaunchOption);
				break;
			case 2:
				DBManager.CopyClipboardText(mContext, passwordField);
				AddToNotificationBar(Description,getString(R.string.UsernameStr),userNameField);
				LaunchURL(url);				
				Toast.makeText(mContext, R.string.PassOnClipUnameOnNBToastStr, Toast.LENGTH_LONG).show();
				if(SavePrefOnLaunch)
				DBManager.setUrlLaunchOptionValue(this, LaunchOption);
				break;
			case 3:
				AddToNotificationBar(Description,getString(R.string.UsernameStr),userNameField);
				AddToNotificationBar(Description,getString(R.string.PasswordStr),passwordField);
				LaunchURL(url);
				Toast.makeText(mContext, R.string.PassAndUnameOnNBStr, Toast.LENGTH_LONG).show();
				if(SavePrefOnLaunch)
				DBManager.setUrlLaunchOptionValue(this, LaunchOption);
				break;
			case 4:				
				DrawAutoCopyOptions(url,false); //The launch preference is not saved from here.
			break;
		}
		
	}
	
	/**
	 * Before opening the in-app browser, sends the Closemainview broadcast and passes the URL,
	 * credentials, table and row id to DBManager.
	 */
	private void BrowserLaunchClicked() {
		if(DBManager.CheckBackgroundProcessRunning(mContext)){
			ClickedEvent = "BrowserLaunchClick";
			StopAutoSyncProcess();
		}else{
			Intent i = new Intent();
			i.setAction("com.jalrator.msecure.Closemainview");
			sendBroadcast(i);
			DBManager.StartBrowserActivity(mContext, mlaunchURL, userNameField, passwordField,lastMemTable, String.valueOf(row_id),true);			
		}
	}
	
	/**
	 * Posts a notification that carries FieldValue as the action of an intent to CopyToClipboard,
	 * so tapping it copies the value. The title is "record: field" when both names are non-empty
	 * and otherwise the value itself.
	 */
	private void AddToNotificationBar(String RecordName,String FieldName,String FieldValue){
		final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE); 
		CharSequence contentTitle = FieldValue;
		if(!FieldName.equals("") && !RecordName.equals(""))
			contentTitle = RecordName + ": " + FieldName; 
	    int icon = R.drawable.icon;
	    CharSequence tickerText = contentTitle;
	    long when = System.currentTimeMillis();
	    Notification notification = new Notification(icon, tickerText, when);
	    CharSequence contentText = mContext.getString(R.string.CopytoClipboardStr);
	    Intent notificationIntent = new Intent(mContext, CopyToClipboard.class);
	    notificationIntent.setAction(FieldValue);
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    if(Constants.DEBUG) Log.d("AppLog","FieldName = " + FieldName);
	    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
	    notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
	    
	    // The notification id is the current time-of-day as "kkmmssSSS". For example, 14:05:09.123
	    // gives 140509123, which always fits in an int and keeps notifications posted at different
	    // milliseconds from replacing one another.
	    SimpleDateFormat formatDate = new SimpleDateFormat("kkmmssSSS");
	    final String s =formatDate.format(new Date().getTime());		    
	    mNotificationManager.notify(Integer.parseInt(s), notification);
	    Handler h = new Handler();
	    // Each notification is cancelled after 120000 ms (two minutes) by a handler on this
	    // activity's thread; failures on cancel are ignored.
	    long delayInMilliseconds = 120000;
	     
	    h.postDelayed(new Runnable() {
	        public void run() {
	        	try{ mNotificationManager.cancel(Integer.parseInt(s)); }
	        	catch(Exception e){}
	        }
	    }, delayInMilliseconds);
	    
	}
	
	/**
	 * Stores the URL for LaunchURLClick, which may run later from the handler after sync stops.
	 */
	private void LaunchURL(String url) {
		LaunchURLStr = url;
		LaunchURLClick();
	}

	
	@Override
	public void onClick(View v) {
		if(Constants.DEBUG) Log.d("AppLog","onClick = " + v + " == " + v.getTag());
		Log.d("AppLog", "HOME: " + v.getId());
		if (v.getId() == R.id.LL_favImgId) {
			ClickedFavIconTag = (String)v.getTag();
			FavoriteRecClick();			
		} else if (v.getId() == R.id.LockImagebtn || v.getId() == R.id.ll_lock) {
			LockApplication();
		} else if (v.getId() == R.id.ll_share) {
			ShareRecord();
		} else if (v.getId() == R.id.ll_duplicate) {
			// Duplicate reuses the edit flow with dup_id 1; the edit menu item resets it to 0.
			dup_id = 1;
			EditRecordClick();
		} else if (v.getId() == R.id.ll_recover) {
			RecoverRecord();
		} else if (v.getId() == R.id.ll_delete) {
			DeleteRecordClick();
		} else if (v.getId() == R.id.ll_permenent_delete) {
			DeletePermenentClick();
		}
		else if(v.getTag() != null){
			if (v.getTag().toString().startsWith("_ACTIONIMAGEVIEW_")) {
				String indexStr = v.getTag().toString().replace("_ACTIONIMAGEVIEW_", "");
				int index = Integer.valueOf(indexStr);
				final String tappedvalue = values[index];
				// For sensitive rows the icon toggles masking. The row is found two parents up
				// from the tapped icon area, and the text's ending decides the direction: bullets
				// become the stored value with the crossed-eye icon, and anything else goes back
				// to bullets.
				if(sensitive[index] && !values[index].trim().equals("") && values[index].trim() != null){
					ImageView actionIV =  (ImageView) v.findViewById(R.id.actionIV1);
					ViewGroup objVG = (ViewGroup) v.getParent().getParent();
					TextView tv1 = (TextView)objVG.findViewById(R.id.itemText);
					if(tv1!=null){
						if(tv1.getText().toString().endsWith(TaptoViewStr)){
							tv1.setText(Sensitivevalues[index]);											
							actionIV.setImageResource(R.drawable.eye_blue_off);
						}else{
							tv1.setText(TaptoViewStr);
							actionIV.setImageResource(R.drawable.eye_blue);
						}
					}							
				}else{						
					if(types[index] == 4){
						if(!DBManager.isNook(mContext) && DBManager.isCallingSupported(mContext)){
							Intent intent = new Intent(Intent.ACTION_DIAL);	
							intent.setData(Uri.parse("tel:" + tappedvalue));					
							startActivity(intent);
						}
					}
					else if(types[index] == 2){
						// The first web launch after the "AutoCopyUpgradFlag" flag is missing
						// shows a warning when auto-copy of username or password is on, and its
						// Continue button uses option 1. The flag is then set, so later taps go
						// straight to the per-record or global option.
						boolean Upgraded = DBManager.GetBooleanFlag(this,"AutoCopyUpgradFlag",false);
						// A per-record open option of -1 means none is stored; then the global
						// default is used and re-saved. A per-record choice is used without saving
						// it globally.
						int RecordOpenOption =  DBManager.OpenWebUrlRecordOpenOption(mContext,lastMemTable,row_id);
						if(!Upgraded){
							if(DBManager.isAutoCopyUserName(mContext) || DBManager.isAutoCopyPassword(mContext)){
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								DBManager.GetDialogTitleView(mContext,builder, R.string.AutoCopyAlertTitle);
								builder.setMessage(R.string.AutoCopyAlertMessage);
								builder.setCancelable(true);
								builder.setPositiveButton(R.string.ContinueLaunchStr,
								    new DialogInterface.OnClickListener() {
								        @Override
								        public void onClick(DialogInterface dialog, int id) {
								            LaunchURL(1,tappedvalue,true);									            
								        }
								    });								
								builder.setNegativeButton(R.string.CancelLaunchStr,
								    new DialogInterface.OnClickListener() {
								        @Override
								        public void onClick(DialogInterface dialog, int id) {
								            //Do Nothing
								        }
								    });
								AlertDialog alert11 = builder.create();
								alert11.show(); 
							}
							else{
								if(RecordOpenOption != -1){
									LaunchURL(RecordOpenOption,tappedvalue,false);
								}
								else{
									int launchval = DBManager.getUrlLaunchOptionValue(this);
									LaunchURL(launchval,tappedvalue,true);
								}
							}
							DBManager.setBooleanFlag(this,"AutoCopyUpgradFlag",true);
						} else{							
							if(RecordOpenOption != -1){
								LaunchURL(RecordOpenOption,tappedvalue,false);
							}
								else{
									int launchval = DBManager.getUrlLaunchOptionValue(this);
									LaunchURL(launchval,tappedvalue,true);
								}						
							
						}
					}
					else if(types[index] == 5){
						// Opens an email composer addressed to the field value, with a mail MIME
						// type so email apps are offered.
						Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
						intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{values[index]});
						intent.setType("message/rfc822");
						startActivity(intent);
					}
				}
			}
			if(v.getTag().toString().startsWith("_IMAGEBUTTON_")) {
										
				String indexStr = v.getTag().toString().replace("_IMAGEBUTTON_", "");										
				int ind = Integer.valueOf(indexStr);	
				// The copy confirmation view view_ctc is found three parents above the tapped
				// view. It fades in over 500 ms and is hidden again by a fade-out posted 1000 ms
				// later.
				ViewGroup objVG = (ViewGroup) v.getParent().getParent().getParent();
				
				String clip = values[ind];	
				Log.d("AppLog", "clip: field " + ind);
				
				final LinearLayout view_ctc = (LinearLayout) objVG.findViewById(R.id.view_ctc);
				view_ctc.clearAnimation();
				if(view_ctc!=null){
					Animation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(500);
					animation.setFillAfter(true);
					view_ctc.startAnimation(animation);
					view_ctc.setVisibility(View.VISIBLE);
				}
				
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	final Animation animation = new AlphaAnimation(1.0f, 0.0f);
						animation.setDuration(500);
						animation.setFillAfter(true);
						view_ctc.startAnimation(animation);		            	
						view_ctc.setVisibility(View.GONE);
		            }
		        }, 1000);
					
				// The raw untrimmed value is copied, not the displayed text, so masked fields copy
				// their real value.
				DBManager.CopyClipboardText(mContext,clip);
			}
			else if(v.getTag().toString().startsWith("_URL_")) {								
			}
		}
	}
 
	/**
	 * Locking is offered only while logged in; otherwise a short toast explains why nothing
	 * happens.
	 */
	private void LockApplication() {
		if(!DBManager.IsLoggedIn.equals(""))
			LockApplicationClick();
		else
			Toast.makeText(this, R.string.LockMsg, Toast.LENGTH_SHORT).show();
	}
 
	private void ShareRecord() {
		// Without calling support, SMS is dropped from the list, so item 1 means clipboard instead
		// of SMS. The click handler repeats the same device check to map positions the same way.
		String[] shareList = new String[]{getString(R.string.emailStr),getString(R.string.smsStr),getString(R.string.clipboardStr)};
		if(DBManager.isNook(mContext)||!DBManager.isCallingSupported(mContext)){
			shareList = new String[]{getString(R.string.emailStr),getString(R.string.clipboardStr)};
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		DBManager.GetDialogTitleView(mContext,builder, R.string.shareSelectDialogTitleStr);
		ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(this,R.layout.alertdialoglist,shareList);
	    builder.setAdapter(array_adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				String recordText = buildRecordText();
				if(!DBManager.isNook(mContext)&&DBManager.isCallingSupported(mContext)){
					switch(item) {
						case 0:
							DBManager.ShareViaEmail(mContext, recordText);
							break;
						case 1:
							DBManager.ShareViaSMS(mContext, recordText);
							break;
						case 2:
							DBManager.ShareViaClipBoard(mContext, recordText);
							break;
					}
				}else{
					switch(item) {
						case 0:
							DBManager.ShareViaEmail(mContext, recordText);
							break;
						case 1:
							DBManager.ShareViaClipBoard(mContext, recordText);
							break;
					}
				}
			}
		});
			
		AlertDialog shareDialog = builder.create();
		shareDialog.show();
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();		
		inflater.inflate(R.menu.iteminfo_menu, menu);
		
		// Records opened from deleted items hide the edit button, so only recover or permanent
		// delete change them.
		if(IsDeletedItem)
			menu.findItem(R.id.newEditTypeBut).setVisible(false);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		int id = item.getItemId();
		if(id == android.R.id.home){
			finish();
		}else if(id == R.id.newEditTypeBut){
			//EditRecordClick
			dup_id = 0;
			EditRecordClick();
		}else if(id == R.id.lockMenuButMenuBut){
			//lock
			LockApplication();
		}else if(id == R.id.OverflowMenuBtn){		
			// The overflow button toggles the right drawer: it opens when closed and closes when
			// open.
			if(!mDrawerLayout.isDrawerOpen(mRightDrawerLinearLayout))
			toggleRightMenu(false);
			else
			toggleRightMenu(true);
		}
		return super.onOptionsItemSelected(item); 
	} 
	
	public void toggleRightMenu(Boolean isclose){
		if(isclose)
	    mDrawerLayout.closeDrawer(mRightDrawerLinearLayout);
		else
		mDrawerLayout.openDrawer(mRightDrawerLinearLayout);
	}
	
	/**
	 * Builds plain text for sharing: the description line, then "label: value" for each non-blank
	 * field except the last. The last field is written under the localized notes label. For
	 * example, with four values, indices 0–2 use their decoded column names and index 3 is labeled
	 * as notes.
	 */
	private String buildRecordText(){
		StringBuilder sb = new StringBuilder();
		sb.append(tableValue.values[1] + "\n");
		int i = 0;
		for(i=0;i<values.length-1;i++){
		   //Skip blank data
			if(values[i] != null && !values[i].equals("")){
				sb.append(DecodeColumnName.GetValue(columns[i].trim()) + ": " + values[i] + "\n"); 
			}
		}
		
		if(values[i] != null && !values[i].equals("")){
			sb.append(getString(R.string.notesStr) + ": " + values[i] + "\n");
		}
		return sb.toString();
	}

	private void onActivityResultItemInfo(int requestCode, int resultCode, Intent data) {
		// Request code 5 is used when starting EditItem, so returning from an edit or duplicate
		// closes this detail screen.
		if (requestCode == 5) {
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void onPauseItemInfo(){
		
		// Leaving the screen triggers an auto-sync run at once and stores the current time, which
		// the auto-lock check uses later.
		DBManager.ImmediateFireAutoSyncProcess(mContext); //Immediately fire the auto sync process
		if(Constants.DEBUG) Log.d("ItemInfo","onPause");
		DBManager.setCurrentMilies(this);
		super.onPause();
	}
	
	@Override
	public boolean 	onKeyDown(int keyCode, KeyEvent event){
		// Back runs the selection-clear hook and then default handling, which finishes the
		// activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ClearSelectionItemInfo();			
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	   super.onConfigurationChanged(newConfig);
	   // Animations stop when the configuration changes, so the sync spinner is restarted if sync
	   // is still running.
	   StartSyncRotation();
	}

	private void StartSyncRotation() {
		if(DBManager.GetBooleanFlag(mContext,"AutoSyncProcessRunningFlag",false)){
			// One full turn every 900 ms around the icon's centre, repeated until
			// HideSyncImageIcon clears it.
			Animation SyncAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
			SyncAnimation.setRepeatCount(Animation.INFINITE);	
			
			SyncAnimation.setDuration(900);
			SyncImageIcon.startAnimation(SyncAnimation);
			SyncImageIcon.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Asks the background sync thread to stop, shows an uncancelable progress dialog, and records
	 * the interruption time. A worker thread then polls "AutoSyncProcessRunningFlag" once per
	 * second and sends message 0 to the handler when the flag is false. The handler re-runs the
	 * action stored in ClickedEvent, so callers must set ClickedEvent before calling this.
	 */
	private void StopAutoSyncProcess(){	
		DBManager.setThreadState(mContext,false);		
		Toast.makeText(mContext,getString(R.string.AutoSyncCancellingStr), Toast.LENGTH_LONG).show();
		progressdetails = ProgressDialog.show(mContext,"",getString(R.string.AutoSyncCancellingStr), true,false); 
		Calendar calendar = Calendar.getInstance();
		DBManager.SetLongSharedPrefValue(mContext,"AutoSyncInterruptedTime",calendar.getTimeInMillis());
		Thread tdetail = new Thread() {
			@Override
			public void run() {					
				while (DBManager.GetBooleanFlag(mContext,"AutoSyncProcessRunningFlag",false)) {					
					try { Thread.sleep(1000); } 
					catch (InterruptedException e) {}
				}
				handler.sendEmptyMessage(0);	        	        
			}
		};		        	   
		tdetail.start();
	}
	
	
	/**
	 * Deletion runs only after confirmation and re-checks the background process inside the OK
	 * handler, because sync may have started while the dialog was open. On success it updates the
	 * cached list, marks the database changed, and returns result 5 to the caller.
	 */
	private void DeleteRecordClick() {
		if(DBManager.CheckBackgroundProcessRunning(mContext)){
			ClickedEvent = "DeleteRecordClick";
			StopAutoSyncProcess();
		}else{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			DBManager.GetDialogTitleView(mContext,alert, R.string.delConfirmation);
			alert.setMessage(R.string.delQun)
					.setPositiveButton(R.string.okBtnStr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if(!DBManager.CheckBackgroundProcessRunning(mContext)){
										try{
											DBManager.deleteRecordFromTable(ItemInfo.this, lastMemTable,row_id);
										}catch(Exception e){ CustomExceptionHandler.putlog(e, "Details View >> Delete Record"); return; }
										MainCache.RebuildArrayListOnEditDelete(mContext,"delete",getFilesDir(), Long.toString(row_id), lastMemTable, tableValue.columns, values);
										DBManager.setDbUpdatedFlag(ItemInfo.this, 1);
										ItemInfo.this.finish();
										Intent data = new Intent();
										setResult(5, data);
										DBManager.UpdateRecordSetFlagWithTimer(mContext);
										ItemInfo.this.finish();
										ClearSelectionItemInfo();
									}
								}
							}).setNegativeButton(R.string.cancelStr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) { }
							});
			alert.show();
		}
	}
	
	/**
	 * Same flow as DeleteRecordClick, but it removes the record permanently and rebuilds the cache
	 * with "permenent_delete". The drawer shows it only for records opened from deleted items.
	 */
	private void DeletePermenentClick() {
		if(DBManager.CheckBackgroundProcessRunning(mContext)){
			ClickedEvent = "DeletePermenentClick";
			StopAutoSyncProcess();
		}else{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			DBManager.GetDialogTitleView(mContext,alert, R.string.DeletePermenentConfirmStr);
			alert.setPositiveButton(R.string.okBtnStr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if(!DBManager.CheckBackgroundProcessRunning(mContext)){
										try{
											DBManager.deletePermenentProcess(ItemInfo.this,lastMemTable,row_id);
										}catch(Exception e){ CustomExceptionHandler.putlog(e, "Details View >> Delete Permenent Record"); return; }
										MainCache.RebuildArrayListOnEditDelete(mContext,"permenent_delete",getFilesDir(), Long.toString(row_id), lastMemTable, tableValue.columns, values);
										DBManager.setDbUpdatedFlag(ItemInfo.this, 1);
										ItemInfo.this.finish();
										Intent data = new Intent();
										setResult(5, data);
										DBManager.UpdateRecordSetFlagWithTimer(mContext);
										ItemInfo.this.finish();
										ClearSelectionItemInfo();
									}
								}
							}).setNegativeButton(R.string.cancelStr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) { }
							});
			alert.show();
		}
	}
	

	/**
	 * The direction comes from the star tag captured at click time: "star" clears the favorite and
	 * "star_gray" sets it. The database, cached list and icon are all updated. Clearing the tag
	 * afterwards keeps a replay from toggling again.
	 */
	private void FavoriteRecClick() {
		if(DBManager.CheckBackgroundProcessRunning(mContext)){
			ClickedEvent = "FavoriteRecClick";
			StopAutoSyncProcess();
		}else{		
			DBManager.setDbUpdatedFlag(this, 1);
			if(ClickedFavIconTag == "star"){  //It is faviorite.. remove it.
				DBManager.SaveFavFlag(mContext,lastMemTable,row_id,false);
				MainCache.RebuildArrayListOnFavoriteChange(mContext, getFilesDir(), String.valueOf(row_id),lastMemTable,"FALSE");
				SetFavoriteImage(true);
			}
			else if(ClickedFavIconTag == "star_gray"){ //It is not faviorite.. make it fav.
				DBManager.SaveFavFlag(mContext,lastMemTable,row_id,true);
				MainCache.RebuildArrayListOnFavoriteChange(mContext, getFilesDir(), String.valueOf(row_id),lastMemTable,"TRUE");
				SetFavoriteImage(false);
			}
			ClickedFavIconTag = "";
		}
	}
	
	
	/**
	 * Opens EditItem for this record with request code 5. The dup_flag extra chooses between
	 * editing in place and duplicating, and BackToItemInfoPage tells the editor it was opened from
	 * here.
	 */
	private void EditRecordClick() {
		if(DBManager.CheckBackgroundProcessRunning(mContext)){
			ClickedEvent = "EditRecordClick";
			StopAutoSyncProcess();
		}else{
			Intent editNote = new Intent(this, EditItem.class);
			editNote.putExtra("table_name", lastMemTable);
			if(Constants.DEBUG) Log.d("AppLog","ItemInfo: " + Long.toString(row_id));
			editNote.putExtra("row_id", row_id);		 
			editNote.putExtra("dup_flag", dup_id);
			editNote.putExtra("BackToItemInfoPage", true);
			startActivityForResult(editNote, 5);
			DBManager.AddTransitionAnimation(mContext,true);
		}
	}

	
	/**
	 * Recovery only rebuilds the cached list with "recover", marks the database changed and
	 * returns result 5. Unlike the delete methods, it does not defer itself while sync runs; it
	 * simply does nothing on OK if a process is running.
	 */
	private void RecoverRecord() {			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			DBManager.GetDialogTitleView(mContext,alert, R.string.RecoverItemConfirmStr);
			alert.setPositiveButton(R.string.yesBtnStr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) { 
									if(!DBManager.CheckBackgroundProcessRunning(mContext)){
										MainCache.RebuildArrayListOnEditDelete(mContext, "recover", getFilesDir(), Long.toString(row_id), lastMemTable, tableValue.columns, values);
										DBManager.setDbUpdatedFlag(ItemInfo.this, 1);
										ItemInfo.this.finish();
										Intent data = new Intent();
										setResult(5, data);
										DBManager.UpdateRecordSetFlagWithTimer(mContext);
										ItemInfo.this.finish();
										ClearSelectionItemInfo();
									}
								}
							}).setNegativeButton(R.string.noBtnStr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) { }
							});
			alert.show();
	}

	
	/**
	 * Clears the stored auth and opens Login over this screen, deferring until sync has stopped if
	 * needed.
	 */
	private void LockApplicationClick() {	
		if(DBManager.CheckBackgroundProcessRunning(mContext)){
			ClickedEvent = "LockApplicationClick";
			StopAutoSyncProcess();
		}else{
			DBManager.ClearAuthStr(this);							
			Intent login = new Intent(this, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
		}
	}

	
	private void LaunchURLClick() {
		if(DBManager.CheckBackgroundProcessRunning(mContext)){
			ClickedEvent = "LaunchURLClick";
			StopAutoSyncProcess();
		}else{
			LaunchURLStr = LaunchURLStr.toString().replace("_URL_", "");
			if(!LaunchURLStr.regionMatches(true, 0, "http://", 0, 7) && !LaunchURLStr.regionMatches(true, 0, "https://", 0, 8)){
				LaunchURLStr = "http://" + LaunchURLStr.trim();
				Intent VIntent = new android.content.Intent("android.intent.action.VIEW", Uri.parse(LaunchURLStr.trim()));
				startActivity(VIntent);
			}else{
				Intent VIntent = new android.content.Intent("android.intent.action.VIEW", Uri.parse(LaunchURLStr.trim()));
				startActivity(VIntent);
			}	
		}
	}
	
	/**
	 * Re-posts itself every 3000 ms while a background process runs, then stops the spin and hides
	 * the icon. This chain also keeps running after the activity is closed until the process ends.
	 */
	private void HideSyncImageIcon(){
		if(Constants.DEBUG) Log.d("AppLog","ItemInfo - HideSyncImageIcon");
		if(DBManager.CheckBackgroundProcessRunning(mContext)){
			mDetailHandler.postDelayed(new Runnable() {
	            public void run() {
	            	HideSyncImageIcon();
	            }
	        }, 3000);
		}else if(SyncImageIcon!=null){			
			SyncImageIcon.clearAnimation();
			SyncImageIcon.setVisibility(View.GONE);
		}
	}
	
	private void ClearSelectionItemInfo() {
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
 { 
  // Kiwi gets the result first; only when it does not handle it does this screen's own handling
  // run.
  if (Kiwi.onActivityResult(this, requestCode, resultCode, data))
  {
   return;
  }

  onActivityResultItemInfo(requestCode, resultCode, data);
 }
 
 @Override
 public void onCreate(Bundle savedInstanceState)
 {
  // The activity's own setup runs before Kiwi.onCreate, including its possible redirect to Login.
  onCreateItemInfo(savedInstanceState);
  
  Kiwi.onCreate(this, false);
 }
 

 @Override
 public Dialog onCreateDialog(int id)
 {
  // Kiwi may supply a dialog for this id; otherwise the default dialog handling runs.
  Dialog d = Kiwi.onCreateDialog(this, id);
  if (d != null)
  {
   return d;
  }
  return super.onCreateDialog(id);
 }
 
 @Override
 public Dialog onCreateDialog(int id, Bundle args)
 {
  // Same as the one-argument version: Kiwi is asked only with the id, and the Bundle goes only to
  // the default handler.
  Dialog d = Kiwi.onCreateDialog(this, id);
  if (d != null)
  {
   return d;
  }
 
  return super.onCreateDialog(id, args);
 }
 


 @Override
 public void onDestroy()
 {
  super.onDestroy();
  
  Kiwi.onDestroy(this);
 }
 

 @Override
 public void onPause()
 {
  // Triggers sync and stores the pause time before Kiwi is notified.
  onPauseItemInfo();
  
  Kiwi.onPause(this);
  
 }
 

 @Override
 public void onResume()
 {
  // Reloads the record and restarts sync before Kiwi is notified.
  onResumeItemInfo();
  
  Kiwi.onResume(this);
 }
 

 @Override
 public void onStart()
 {
  onStartItemInfo();
  
  Kiwi.onStart(this);
 }

 @Override
 public void onStop()
 {
  onStopItemInfo();
  
  Kiwi.onStop(this);
 }

 
}
