/*
 * Provides the screen for editing a record type's list of fields. It can add, edit, delete and
 * drag-reorder fields, rename the type, pick its icon, and then save, duplicate or delete the
 * type. Each field's name, type code, showable flag, sensitive flag and ID sit at the same index
 * in several parallel lists. The list of ArrayData rows mirrors them and records each field's load
 * position and current position, and the back* lists keep what was loaded. The last row is always
 * the "add item" row. Save, duplicate and delete run on a worker thread through run(), chosen by
 * ProgressProcessFlag, and the handler then closes the progress dialog and either finishes or
 * shows ErrorStr. The lifecycle overrides at the end run this activity's own hooks first and then
 * the matching Kiwi call.
 */
package com.jalrator.msecure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.TableBean;
import com.jalrator.msecure.data.TableProperty;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.Util;

import java.util.ArrayList;

/**
 * Implements the text, click, focus and touch listeners so the list rows and buttons can all route
 * back into this one instance, and Runnable so the same instance can be handed to a worker Thread
 * for the database work.
 */
public class ReorderFields extends SherlockListActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, Runnable {
	private Context mContext;
	private TableBean tb; 
	private ImageButton  SaveTypeImagebtn, DeleteTypeImagebtn, CanceTypelImagebtn, DuplicateTypelImagebtn, LockTypeImagebtn;
	private EditText categoryId; 
	private ImageView catImage;
	
	/**
	 * Holds the name returned by NewField until it is stored in the lists; it is reset to an empty
	 * string after each use.
	 */
	private String textValue = "";
	private String fieldType;
	private boolean showableField;
	private boolean SensitiveField;
	private int IDField;
	/**
	 * Holds the display names of all rows, with the "add item" label always last; it is static, so
	 * initDBData replaces it each time the screen is created.
	 */
	private static ArrayList<String> arrList;
	private ArrayList<Integer> type;
	/**
	 * Holds a type code per row, like type; this is the list that drag moves keep in step and that
	 * is passed to NewField as extra_type.
	 */
	private ArrayList<Integer> fType = new ArrayList<Integer>();
	private ArrayList<Boolean> showable;
	private ArrayList<Boolean> sensitive;
	private ArrayList<Integer> ID;
	/**
	 * Keeps the type codes of the fields as loaded; the back* lists have no "add item" entry, so
	 * their size is the number of fields the table had at load.
	 */
	private ArrayList<Integer> backType;
	private ArrayList<Boolean> backShowable;
	private ArrayList<Boolean> backsensitive;
	private ArrayList<Integer> backID;
	private ArrayList<String> columns;
	private CustomAdapter mAdapter;
	private boolean editorView;
	/**
	 * Holds the row count right after loading, including the "add item" row; localSave compares it
	 * with the current count to choose between the remove, add and rename paths.
	 */
	private int fieldCounter;
	private String tableName = "";
	private ProgressDialog pd;
	/**
	 * Maps each field's current decoded name to its decoded name at load, so a rename keeps its
	 * link to the original column; edit results move the entry to the new key.
	 */
	private ContentValues OldColumnCollection;
	private String iconImage;
	private ListView lView;
	private static ArrayList<String> backArrList;
	private ArrayList<Integer> bFType = new ArrayList<Integer>();
	/**
	 * Holds the index of the row that last gained focus, taken from the view's tag;
	 * afterTextChanged and the edit result write into this row.
	 */
	private int position;

	private TextView typeNameStrId,fieldStrId;
	private RelativeLayout icon_rl;
	/**
	 * Mirrors the visible rows in on-screen order; changedIndex tracks each row's current 1-based
	 * position, and the "add item" row uses 10000 so it sorts last.
	 */
	public ArrayList<ArrayData> arryList = new ArrayList<ArrayData>();
	public ArrayList<ArrayData> backArrayList = new ArrayList<ArrayData>(); 
	public int[] newOrder;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mRightDrawerLinearLayout;
	private String imagePointer;
	
	/**
	 * Set on the worker thread by validation or creation failures and read by the handler; an
	 * empty string means the last operation succeeded.
	 */
	public  String  ErrorStr = "";
	
	/**
	 * Selects the work run() does: 1 saves, 2 deletes the type and moves its records to
	 * unassigned, 3 duplicates the type.
	 */
	private int ProgressProcessFlag = 0;	
	/**
	 * Is built during instance construction, so it runs on the UI thread; run() always posts
	 * message 0 to it, even after a failure, so the dialog is closed on every path.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty ErrorStr means success, so the change is flagged to the database layer and
			// the screen closes; otherwise the error is shown, cleared, and the user stays to
			// correct it.
			if(ErrorStr.equals("")){
				try{	pd.dismiss();  }catch (Exception e){/* Ignore if the dialog is no longer shown */}
				DBManager.setDbUpdatedFlag(mContext, 1L);
				finish();
			}else {
				pd.dismiss(); Toast.makeText(mContext, ErrorStr, Toast.LENGTH_LONG).show(); ErrorStr = "";
			}
			// Clears the busy flag that run() set on entry, on both the success and error paths.
			Constants.ThreadProcessExist = false;
		}
	};
	/**
	 * The TouchInterceptor list calls drop with the row positions a dragged row left and landed
	 * on; the lists are reordered before the adapter is told to redraw.
	 */
	private TouchInterceptor.DropListener mDropListener =
    new TouchInterceptor.DropListener() {
        public void drop(int from, int to) {
        	reorderArrayList(from, to);
        	mAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Nothing is removed by a swipe gesture, because remove has an empty body; rows go away only
     * through the remove button's confirmation dialog.
     */
    private TouchInterceptor.RemoveListener mRemoveListener =
    new TouchInterceptor.RemoveListener() {
        public void remove(int which) {
        }
    };
	
	@Override
	public boolean onSearchRequested() {
		// Search is disabled on this screen.
		return false;
	}
	/**
	 * Is called from the onStart override; it calls super.onStart itself, so the override must not
	 * call it again.
	 */
	private void onStartReorderFields() {
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}
	private void onStopReorderFields() {
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}
	
	/**
	 * Clears the paused flag, restarts the recurring auto-sync, and runs the auto-logout check
	 * before the superclass resume.
	 */
	private void onResumeReorderFields() {
		Constants.ApplicationPaused = false;
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		if (Constants.DEBUG) Log.d("FieldsDebug", "ReorderFields onResume");
		DBManager.AutoLogOutProcess(this, false);
		super.onResume();
	}
	
	/** Loads the fields of the table passed in the intent and appends the "add item" row. */
	public void initDBData(){
	    // Every list is rebuilt here, and the static arrList and backArrList are replaced, so
	    // nothing carries over from a previous instance.
	    OldColumnCollection = new ContentValues();
		arrList = new ArrayList<String>();
		type = new ArrayList<Integer>();
		showable = new ArrayList<Boolean>();
		sensitive = new ArrayList<Boolean>();
		ID = new ArrayList<Integer>();
		columns = new ArrayList<String>();
		
		backArrList = new ArrayList<String>();
		backType = new ArrayList<Integer>();
		backShowable = new ArrayList<Boolean>();
		backsensitive = new ArrayList<Boolean>();
		backID = new ArrayList<Integer>();
		
		if(getIntent() != null && getIntent().getExtras() != null){
			// The table name has the form of one letter followed by a number; substring(1)
			// extracts that number as the table id used by the DBManager calls.
			tableName  = getIntent().getExtras().getString("tablename");
			if(tableName != null){
				DBManager.AddEditMaxRefID(this, Integer.parseInt(tableName .substring(1)) , false);
				
				tb = DBManager.getTableInfo(this, tableName , -1);
				// Columns before index 6 are fixed table columns, and the user fields run from
				// index 6 up to the next-to-last column. The per-field arrays start at 0, hence
				// index - mainindex. For example, with 10 columns, indexes 6, 7 and 8 become
				// fields 0 to 2, with oriIndex and changedIndex 1 to 3.
				int mainindex = 6;
				columns.add(tb.columns[0]);
				columns.add(tb.columns[1]);
				columns.add(tb.columns[2]);
				columns.add(tb.columns[3]);
				columns.add(tb.columns[4]);
				
				// editorView is set only when a table name arrives in the intent; without one the
				// screen creates a new type, and the delete and duplicate buttons are hidden.
				editorView = true;
				if(tb.columns != null){
					for(int index = mainindex; index < tb.columns.length - 1; index ++){
						OldColumnCollection.put(DecodeColumnName.GetValue(tb.columns[index]), DecodeColumnName.GetValue(tb.columns[index]));
						arrList.add(DecodeColumnName.GetValue(tb.columns[index]));
						arryList.add(new ArrayData(tb.columns[index],tb.type[index - mainindex],tb.showable[index - mainindex],tb.sensitive[index-mainindex],index - mainindex + 1,index - mainindex + 1,tb.ID[index - mainindex]));
						backArrayList.add(new ArrayData(tb.columns[index],tb.type[index - mainindex],tb.showable[index - mainindex],tb.sensitive[index-mainindex],index - mainindex + 1,index - mainindex + 1,tb.ID[index - mainindex]));
						
						type.add(tb.type[index - mainindex]);
						fType.add(tb.type[index - mainindex]);
						showable.add(tb.showable[index - mainindex]);
						sensitive.add(tb.sensitive[index-mainindex]);
						ID.add(tb.ID[index-mainindex]);
						
						backArrList.add(tb.columns[index]);
						backType.add(tb.type[index - mainindex]);
						bFType.add(tb.type[index - mainindex]);
						backShowable.add(tb.showable[index - mainindex]);
						backsensitive.add(tb.sensitive[index-mainindex]);
						backID.add(tb.ID[index-mainindex]);
					}
				}
			}
		}
		// The "add item" row is added to the visible lists but not to the back lists; its 10000
		// position keeps it last when sortData sorts by oriIndex.
		arrList.add(getString(R.string.addItemStr));
		arryList.add(new ArrayData(getString(R.string.addItemStr),1,true,true,10000,10000,0));
		fType.add(1);
		type.add(1);
		showable.add(true);
		sensitive.add(true);
		ID.add(0);
		// fieldCounter counts the "add item" row, so a table loaded with three fields gives 4.
		fieldCounter = arrList.size();
	}
	
	/**
	 * Sorts both ArrayData lists back into load order by oriIndex, comparing every pair and
	 * swapping when an earlier slot holds a larger value, then copies the rows back into the
	 * parallel lists. changedIndex travels with each row, so the user's order survives. For
	 * example, rows B(ori 2, changed 1), A(ori 1, changed 2) become A, B, and their changedIndex
	 * values read 2, 1.
	 */
	private void sortData(){
		ArrayData temp;
		for(int i = 0 ; i < arryList.size() ; i++){
			for(int j = 0 ; j < arryList.size() ; j++){
				if(arryList.get(i).oriIndex < arryList.get(j).oriIndex){
					temp = new ArrayData(arryList.get(i).fieldName,arryList.get(i).type,arryList.get(i).showable,arryList.get(i).sensitive,arryList.get(i).oriIndex,arryList.get(i).changedIndex,arryList.get(i).ID);
					arryList.set(i, arryList.get(j));
					arryList.set(j, temp);
				}
			}  
		}
		for(int i = 0 ; i < backArrayList.size() ; i++){
			for(int j = 0 ; j < backArrayList.size() ; j++){
				if(backArrayList.get(i).oriIndex < backArrayList.get(j).oriIndex){
					temp = new ArrayData(backArrayList.get(i).fieldName,backArrayList.get(i).type,backArrayList.get(i).showable,backArrayList.get(i).sensitive,backArrayList.get(i).oriIndex,backArrayList.get(i).changedIndex,backArrayList.get(i).ID);
					backArrayList.set(i, backArrayList.get(j));
					backArrayList.set(j, temp);
				}
			}  
		}
		for(int i = 0 ; i < arrList.size() ; i++){
			arrList.set(i, arryList.get(i).fieldName);
			type.set(i, arryList.get(i).type);
			showable.set(i, arryList.get(i).showable);
			sensitive.set(i, arryList.get(i).sensitive);
			ID.set(i, arryList.get(i).ID);
		}
		for(int i = 0 ; i < backArrList.size() ; i++){
			backArrList.set(i, backArrayList.get(i).fieldName);
			backType.set(i, backArrayList.get(i).type);
			backShowable.set(i, backArrayList.get(i).showable);
			backsensitive.set(i, backArrayList.get(i).sensitive);
			backID.set(i, backArrayList.get(i).ID);
		}
	}
	
	private void onCreateReorderFields(Bundle savedInstanceState) {
		// Background auto-sync is switched off while this screen is open, and screen capture is
		// disabled before any content is shown.
		Constants.ApplicationPaused = false;
		Constants.AllowToRunBackgroundAutoSync = false;
		DBManager.DisableScreenCaptureAbility(this);
		DBManager.ChangeLanguage(this,getBaseContext().getResources());
		if (Constants.DEBUG) Log.d("ReorderFields", "onCreate");
		
		// When auto-lock fires, the stored auth is cleared, the login screen is started and this
		// activity finishes.
		if(Constants.AutoLockSystem(this, true)){
			DBManager.ClearAuthStr(this);
			Intent login = new Intent(this, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
			finish();
		}

		mContext = this;
		// The theme must be applied before super.onCreate and setContentView, or the activity
		// keeps the default theme.
		int theme = DBManager.getTheme(this);
		if (theme == 0) setTheme(R.style.Theme_Black);
		else if (theme == 1) setTheme(R.style.Theme_Light);
		else if (theme == 2) setTheme(R.style.Theme_Gray);
		else if (theme == 3) setTheme(R.style.Theme_Blue);

		super.onCreate(savedInstanceState);
		// Mode 2 forces landscape and mode 1 forces portrait; any other value leaves the
		// orientation free.
		int mode = DBManager.getMode(this);
		if (DBManager.getMode(this) == 2) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (mode == 1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  
		setContentView(R.layout.reorder);
		
		// Right sliding menu
		LayoutInflater mInflater = LayoutInflater.from(mContext);
	    
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mRightDrawerLinearLayout = (LinearLayout) findViewById(R.id.right_drawer_layout);
		
		// The right drawer is sized to half the screen width in pixels before the duplicate and
		// delete entries are added to it.
		int width = getResources().getDisplayMetrics().widthPixels/2;
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mRightDrawerLinearLayout.getLayoutParams();
        params.width = width;
        mRightDrawerLinearLayout.setLayoutParams(params);
        
        View rightview = mInflater.inflate(R.layout.edittypes_right_drawer_layout, null);
        LinearLayout ll_duplicate = (LinearLayout)rightview.findViewById(R.id.ll_duplicate);
        LinearLayout ll_delete = (LinearLayout)rightview.findViewById(R.id.ll_delete);
        
        ll_duplicate.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        mRightDrawerLinearLayout.addView(rightview);
        
		lView = getListView();
		// initDBData must run before the action bar title and the type name field are set, because
		// it decides editorView.
		initDBData();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setDisplayShowHomeEnabled(false);
	    getSupportActionBar().setDisplayShowTitleEnabled(true);
	    getSupportActionBar().setDisplayUseLogoEnabled(false);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    if(editorView)
	    	getSupportActionBar().setTitle(R.string.EdittypeTitleStr);
	    else
	    	getSupportActionBar().setTitle(R.string.makeTempleStr);
		
        catImage = (ImageView) findViewById(R.id.catImage);
        icon_rl = (RelativeLayout) findViewById(R.id.icon_rl);
		SaveTypeImagebtn = (ImageButton) findViewById(R.id.SaveTypeImagebtn);
		DeleteTypeImagebtn = (ImageButton) findViewById(R.id.DeleteTypeImagebtn);
		CanceTypelImagebtn = (ImageButton) findViewById(R.id.CanceTypelImagebtn);
		DuplicateTypelImagebtn = (ImageButton) findViewById(R.id.DuplicateTypelImagebtn);
		LockTypeImagebtn =(ImageButton) findViewById(R.id.LockTypeImagebtn);
		 
		categoryId = (EditText) findViewById(R.id.categoryId);
		typeNameStrId = (TextView)findViewById(R.id.typeNameStrId);
		fieldStrId =(TextView)findViewById(R.id.fieldStrId);
		Util.setFontSize(mContext, categoryId, Constants.TYPE_NAME_FIELD);
		
		SaveTypeImagebtn.setOnClickListener(this);
		DeleteTypeImagebtn.setOnClickListener(this);
		CanceTypelImagebtn.setOnClickListener(this);
		CanceTypelImagebtn.setVisibility(View.GONE);
		DuplicateTypelImagebtn.setOnClickListener(this);
		LockTypeImagebtn.setOnClickListener(this);
		icon_rl.setOnClickListener(this);
		
		categoryId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
		DBManager.SetImageViewByItemStyle(mContext, catImage, "blue_button.png");
			
		if(editorView){
			// Underscores in the stored description are shown as spaces in the type name box.
			categoryId.setText(DBManager.getDescriptionForTable(this, tableName.substring(1)).replaceAll("_"," "));
			iconImage = DBManager.getIconForTable(this, tableName.substring(1));
			DBManager.SetImageViewByItemStyle(mContext, catImage, iconImage);
			if (Constants.DEBUG) Log.d("FieldsDebug", "iconImage:"+iconImage);
		}else{
			DeleteTypeImagebtn.setVisibility(View.GONE);
		 	DuplicateTypelImagebtn.setVisibility(View.GONE);
		}
		
		((TouchInterceptor) lView).setDropListener(mDropListener);
		((TouchInterceptor) lView).setRemoveListener(mRemoveListener);
		
        // The adapter reads arrList and the related lists directly, so it must be created after
        // initDBData has filled them.
        mAdapter = new CustomAdapter(this);  
        lView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Touching the "add item" text opens NewField for a new field, and its result comes back with
	 * request code 2.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		Intent newField = new Intent(this, NewField.class);
        newField.putExtra(Constants.TypeFieldList, GetFieldsList());
		startActivityForResult(newField, 2);
		return false; // must return false so the focus change still fires
	}
	
	/**
	 * Joins every row name, including the "add item" label, in lower case, with "__" before each
	 * name and one closing "__". For example, "Name" and "URL" plus the add row give
	 * "__name__url__add item__", and an empty list gives an empty string.
	 */
	private String GetFieldsList(){
		String rtnstr = "";
		for (int j = 0; j < arrList.size(); j++) {
			rtnstr += "__" + arrList.get(j).toLowerCase();
		}
		if(!rtnstr.equals("")){
			rtnstr += "__";
		}
		return rtnstr; 
	}

	public void onClick(View v) {
		int pos=	arrList.indexOf("");

		if (pos==-1) {
			pos = arrList.indexOf(getString(R.string.addItemStr));	
		}
		// The remove button's tag holds its row index; the field is dropped only after the user
		// confirms.
		if (v.getId() == R.id.addBut) {
			final int index = Integer.parseInt(v.getTag().toString());
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			DBManager.GetDialogTitleView(mContext, alert, R.string.delConfirmation);
			alert.setMessage(R.string.deleteField)
					.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The last index is the "add item" row, which is never removed.
							if(index != arrList.size() - 1){
								arrList.remove(index);
								if (Constants.DEBUG) Log.d("FieldsDebug", "arryList.size() = " + arryList.size());
								// Rows after the removed one move up one place, so their
								// changedIndex drops by one. For example, changed indexes 1, 2, 3,
								// 10000 with index 1 removed become 1, 2, 10000.
								for(int i = index + 1; i < arryList.size(); i ++){
									// The "add item" row keeps its fixed index
									if(arryList.get(i).changedIndex!=10000)
										arryList.get(i).changedIndex -= 1;
								}
								// Every parallel list loses the same index so the lists stay
								// aligned; arryList goes last because the loop above reads it
								// before the removal.
								type.remove(index);
								fType.remove(index);
								showable.remove(index);
								sensitive.remove(index);
								ID.remove(index);
								
								arryList.remove(index);
								mAdapter.notifyDataSetChanged();
							}
						}
					}).setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					});
			alert.show();
			// A tap on the last row's button opens NewField for a new field, with the result
			// handled as request code 2.
			if(index == arrList.size() - 1){
				Intent newField = new Intent(this, NewField.class);
				newField.putExtra(Constants.TypeFieldList, GetFieldsList());
				startActivityForResult(newField, 2);
			}
		}  else if (v.getId() == R.id.icon_rl) {
			 Intent intent = new Intent(this, PickImage.class);
			 startActivityForResult(intent, 0);
		}else if (v.getId() == R.id.DeleteTypeImagebtn || v.getId()==R.id.ll_delete) {
				DeleteTypeProcess();
				
		}else if (v.getId() == R.id.SaveTypeImagebtn) {
			SaveTypeProcess();
		}else if(v.getId() == R.id.CanceTypelImagebtn){
			CancelProcess();
		}else if (v.getId() == R.id.DuplicateTypelImagebtn || v.getId()==R.id.ll_duplicate) {
			DuplicateTypeProcess();
		}  else if (v.getId() == R.id.LockTypeImagebtn) {
			LockProcess();
		} 
		
	}

	/**
	 * Runs on the worker thread started by the save, delete and duplicate paths;
	 * ProgressProcessFlag must be set before the thread starts.
	 */
	public void run() {
		Constants.ThreadProcessExist = true;
		ErrorStr = "";
		switch (ProgressProcessFlag) {
			
			case Constants.SaveTypeProcess: // save type
			// The cache is rebuilt and the record-set flag is timed only when localSave succeeds;
			// on failure ErrorStr is already set for the handler.
			if (localSave()) {
				MainCache.RebuildArrayLists(this, getFilesDir());
				DBManager.UpdateRecordSetFlagWithTimer(mContext);
			}
			break;
			 
			case Constants.DeleteTypeProcess: // delete type, moving its records to unassigned
			// Moves the type's records to unassigned; this path sets no error, so the handler
			// always finishes afterwards.
			DBManager.copyToUnassigned(this, tableName);
			MainCache.RebuildArrayLists(this, getFilesDir());
			DBManager.UpdateRecordSetFlagWithTimer(mContext);
			break;

			case Constants.DuplicateTypeProcess: // duplicate type
			if (DuplicateTypeMenu()) { 
				DBManager.UpdateRecordSetFlagWithTimer(mContext);
			}
			break;
			
			default:
			break;
		}
		// Always posts, so the progress dialog is dismissed whatever the outcome.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Request code 0 returns a picked icon, 2 a new field and 3 an edited field; a missing result
	 * intent leaves every list unchanged.
	 */
	private void onActivityResultReorderFields(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			
			if (data != null && data.getExtras() != null) {
				imagePointer = data.getExtras().getString(PickImage.EDITOR_VALUE);
				iconImage = imagePointer;
			}
			// If the chosen image cannot be shown, the pointer is stored as "-1".
			if (iconImage != null) {
				boolean ImageExist;
				ImageExist=DBManager.SetImageViewByItemStyle(mContext, catImage, iconImage);
				
				if (Constants.DEBUG) Log.d("FieldsDebug", "ImageExist="+ImageExist); 
				if(!ImageExist){
					imagePointer="-1";
					iconImage=imagePointer;
				}
			}
		}else if (requestCode == 2) {
		
			if (data != null && data.getExtras() != null) {
				textValue = data.getExtras().getString("field_value");
				fieldType = data.getExtras().getString("field_type");
				showableField = data.getExtras().getBoolean("field_showable");
				SensitiveField = data.getExtras().getBoolean("field_sensitive");
				IDField = data.getExtras().getInt("field_ID");
				if (Constants.DEBUG) Log.d("FieldsDebug", "ACT_NEW_FIELD IDField = " + IDField);
				// An ID of -1 from NewField means no ID was assigned yet; when a table exists, the
				// next ID starts one past the table's stored maximum reference ID.
				if(IDField==-1 && tableName!="") {
					IDField=DBManager.GetMaxRefIDFromMaxRefIDsTable(this, Integer.parseInt(tableName .substring(1)));
					IDField++;
				}
				// Raises IDField past every ID already in the list; it only grows, so the result
				// ends up greater than all of them. For example, IDs 3, 7, 0 with a starting value
				// of 5 end at 8.
				for (int ind = 0; ind < ID.size(); ind++) {
					if (Constants.DEBUG) Log.d("FieldsDebug", ID.get(ind) + " = " + IDField);
					while (ID.get(ind) >= IDField)	IDField++;
				}
				
				// Need to get Int for String FieldType.
				int fieldMap;
				fieldMap = getIntForFieldType(fieldType);
				
				// The new field is inserted just before the "add item" row, so that row stays last
				// in every list.
				int indexNeeded = arrList.indexOf(getString(R.string.addItemStr));
				
				fType.add(indexNeeded,fieldMap);
				arrList.add(indexNeeded, textValue);
				type.add(indexNeeded, fieldMap);
				
				showable.add(indexNeeded, showableField);
				sensitive.add(indexNeeded, SensitiveField);
				ID.add(indexNeeded, IDField);
				
				// A new field's oriIndex is its 1-based slot; with two loaded fields it gets 3,
				// and the row has no entry in the back lists, so localSave treats the save as
				// having added fields.
				arryList.add(indexNeeded,new ArrayData(textValue,fieldMap,showableField,SensitiveField,indexNeeded+1,indexNeeded+1,IDField));
				textValue = "";
				mAdapter.notifyDataSetChanged();
			}
		}else if (requestCode == 3) {
			
			if (data != null && data.getExtras() != null) {
				textValue = data.getExtras().getString("field_value");
				fieldType = data.getExtras().getString("field_type");
				showableField = data.getExtras().getBoolean("field_showable");
				SensitiveField = data.getExtras().getBoolean("field_sensitive");
				IDField = data.getExtras().getInt("field_ID");
				// field_ind is the index of the edited row, as sent in extra_index by
				// onFocusChange.
				int ind = data.getExtras().getInt("field_ind");
				
				int fieldMap;
				fieldMap = getIntForFieldType(fieldType);
				
				fType.set(ind, fieldMap);
				
				// A renamed field keeps its original column name as the value under its new key;
				// fields added this session have no entry and are skipped.
				if(OldColumnCollection.get(arrList.get(ind))!=null){ 
						String OriColumnname =(String) (OldColumnCollection.get(arrList.get(ind))); 
						OldColumnCollection.remove(arrList.get(ind));
				
						OldColumnCollection.put(textValue, OriColumnname);
				}
				arrList.set(ind,  textValue);
				type.set(ind, fieldMap);
				
				showable.set(ind, showableField);
				sensitive.set(ind, SensitiveField);
				ID.set(ind, IDField);
				
				// The ArrayData row is updated at position, the row that last gained focus, which
				// is the row that opened the editor.
				arryList.get(position).fieldName = textValue;
				arryList.get(position).showable = showableField;
				arryList.get(position).sensitive = SensitiveField;
				arryList.get(position).ID = IDField;
				arryList.get(position).type = fieldMap;
				
				// Only fields present at load have entries in the back lists; rows added this
				// session lie past their end and skip this block.
				if(bFType.size() > ind){
					bFType.set(ind, fieldMap);
					backArrList.set(ind,  textValue);
					backType.set(ind, fieldMap);
					
					backShowable.set(ind, showableField);
					backsensitive.set(ind, SensitiveField);
					backID.set(ind, IDField);
					
					backArrayList.get(position).fieldName = textValue;
					backArrayList.get(position).showable = showableField;
					backArrayList.get(position).sensitive = SensitiveField;
					backArrayList.get(position).ID = IDField;
					backArrayList.get(position).type = fieldMap;
				}
				textValue = "";
				
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Looks up the type name's position in R.array.select_dialog_items; positions 0 to 8 map to
	 * the same number, and a name not in the array or past position 8 gives -1. For example, the
	 * array's third entry gives 2.
	 */
	private  int getIntForFieldType(String selectedType){
		int fieldMap;
		boolean flag = false;
		String[] myFields = getResources().getStringArray(R.array.select_dialog_items);
		int pos;
		for (pos = 0; pos < myFields.length; pos++) {
			if(myFields[pos].equals(selectedType)){
				flag = true;
				break;
			}
		}
		if(flag){
		switch(pos){
			case 0: 
				fieldMap = 0;
				break;
			case 1:
				fieldMap = 1;
				break;
			case 2:
				fieldMap = 2;
				break;
			case 3:
				fieldMap = 3;
				break;
			case 4:
				fieldMap = 4;
				break;
			case 5:
				fieldMap = 5;
				break;
			case 6:
				fieldMap = 6;
				break;
			case 7:
				fieldMap = 7;
				break;
			case 8:
				fieldMap = 8;
				break;
			default : fieldMap = -1;
			break;
			}
		}else{
			fieldMap = -1;
		}
		
		return fieldMap;
	}
	/**
	 * Copies the typed text into the focused row, in the current lists and, for fields present at
	 * load, the loaded lists, only when editing an existing type; the size checks guard against a
	 * stale position.
	 */
	public void afterTextChanged(Editable s) {
		if (editorView) {
			if(arrList.size() > position){ 
				arrList.set(position, s.toString());
				arryList.get(position).fieldName = s.toString();
				if(backArrList.size() > position){
					backArrList.set(position, s.toString());
					backArrayList.get(position).fieldName = s.toString();
				}
			}
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	/**
	 * Is set just before the field editor starts; while it or NewField.launched is true, further
	 * focus events open nothing.
	 */
	public static boolean launched;
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// The tag set in getView is the row index, and it is recorded even when no editor is
			// opened.
			position = (Integer) v.getTag();
			
			if (v.getId() == R.id.newText && !NewField.launched && !launched) {
				launched = true;
				int index = (Integer) v.getTag();
				Intent newField = new Intent(this, NewField.class);
				// The edit-mode extras carry the row's index, name, flags, ID and type code so
				// NewField can show them, and the result comes back as request code 3.
				newField.putExtra("editmode", "true");
				newField.putExtra(Constants.TypeFieldList, GetFieldsList());
				newField.putExtra("extra_index", index);
				newField.putExtra("extra_name", arrList.get(index));
				newField.putExtra("extra_show", showable.get(index));
				newField.putExtra("extra_sensitive", sensitive.get(index));
				newField.putExtra("extra_ID", ID.get(index));
				newField.putExtra("extra_type", fType.get(index));
				startActivityForResult(newField, 3);
			}
		} 
	}
	
	
	public  boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.newtype_menu, menu);
        
        // overflow menu only when editing an existing type
        MenuItem overflowItem = menu.findItem(R.id.OverflowMenuBtn);
        
        // The overflow button, which opens the duplicate and delete drawer, is shown only when
        // editing an existing type.
        if(editorView){
        	overflowItem.setVisible(true);  
        }else{
        	overflowItem.setVisible(false);  
        }
        
        return super.onCreateOptionsMenu(menu);
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    int id = item.getItemId();
	    // Home and cancel both close the screen without saving.
	    if (id == android.R.id.home) 
	    {
	       CancelProcess();
	    }
	    else if (id == R.id.saveMenuBut)
	    {
	       SaveTypeProcess();
	    }
	    else if(id ==R.id.cancelMenuBut)
	    {
	       CancelProcess();
	    }
	    else if(id ==R.id.OverflowMenuBtn)
	    {
	    	 // The overflow button toggles the right drawer, opening it when closed and closing it
	    	 // when open.
	    	 if(!mDrawerLayout.isDrawerOpen(mRightDrawerLinearLayout)){
	    		 toggleRightMenu(false);
	    	 }else{
	    		 toggleRightMenu(true);
	    	 }
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	public void toggleRightMenu(Boolean isclose) {
		if(isclose){
			mDrawerLayout.closeDrawer(mRightDrawerLinearLayout);
		}else{
			mDrawerLayout.openDrawer(mRightDrawerLinearLayout);
		}
	}
	
	
	/**
	 * Deletion asks for confirmation first; only OK sets flag 2 and starts the worker.
	 */
	private void DeleteTypeProcess() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		DBManager.GetDialogTitleView(mContext, alert, R.string.delConfirmation);
		alert.setMessage(R.string.delQunT).setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ProgressProcessFlag = Constants.DeleteTypeProcess;
						pd = ProgressDialog.show(mContext, "", getString(R.string.progressMessageStr), true, false);
						// mContext is this activity, so the cast gives the Runnable whose run()
						// handles flag 2.
						Thread thread = new Thread((Runnable) mContext);
						thread.start();
					}
				}).setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		alert.show();
	}

	/**
	 * Saving always goes through the worker thread with flag 1; the handler closes the screen only
	 * if localSave set no error.
	 */
	private void SaveTypeProcess() {
		ProgressProcessFlag = Constants.SaveTypeProcess;
		pd = ProgressDialog.show(this, "", getString(R.string.progressMessageStr), true, false);
		Thread thread = new Thread(this);
		thread.start();
	}

	private void CancelProcess() {
		finish();
	}
	/**
	 * When a user is logged in, the stored auth is cleared and the login screen is shown over this
	 * one; otherwise a short message is shown.
	 */
	private void LockProcess() {
		if(!DBManager.IsLoggedIn.equals("")){
			DBManager.ClearAuthStr(this);
			Intent login = new Intent(this, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
		}else 
			Toast.makeText(this, R.string.LockMsg, Toast.LENGTH_SHORT).show();
		
	} 
	
	/**
	 * Duplication uses flag 3 and its own progress message; the handler finishes the screen after
	 * it succeeds.
	 */
	private void DuplicateTypeProcess() {
		ProgressProcessFlag = Constants.DuplicateTypeProcess;
		pd = ProgressDialog.show(this, "", getString(R.string.DuplicateTypeProgressMsg), true, false);
		Thread thread1 = new Thread(this);
		thread1.start();
	}

	/**
	 * Compares every pair of rows case-insensitively, the "add item" row included, so a field
	 * named like that label also counts as a duplicate. An empty type name is checked first and
	 * takes precedence. For example, "Email", "email" gives the duplicateFieldName error.
	 */
	private Boolean CheckValidation() {
		boolean noDuplicate = true;
		for(int index = 0;index < arrList.size();index++){
			for(int j = 0;j < arrList.size();j++){
				if(index != j ){
					if(arrList.get(index).toLowerCase().equals(arrList.get(j).toLowerCase())){
						noDuplicate = false;
						break;
					}
				}
			}
		}
		Boolean b;
		if(categoryId==null || categoryId.getText() == null || categoryId.getText().toString().length() == 0 ){
			ErrorStr = mContext.getString(R.string.noTypeNameStr);
			b = false;
		}else if(!noDuplicate){
			ErrorStr = mContext.getString(R.string.duplicateFieldName);
			b = noDuplicate;
		}else{
			b = true;
		}
		return b;
	}
	private Boolean DuplicateTypeMenu() {
		
		if (CheckValidation()) {
			String imageId;
			// Uses the icon picked in this session; otherwise the stored image is read from
			// primarytable for this table's id.
			if(imagePointer!=null){
				imageId = imagePointer;
			}else{
				SQLiteDatabase db = openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE, null);
		      
				imageId = DBManager.getSingleFieldValue(this, db, "MSDB.db", "primarytable", "tImage", "tid="+tableName.substring(1));
				db.close();
			}

				ArrayList<String> dbColumns = new ArrayList<String>();
				
				ArrayList<Integer> typeL = new ArrayList<Integer>();
				ArrayList<Boolean> showL = new ArrayList<Boolean>();
				ArrayList<Boolean> SensitiveL = new ArrayList<Boolean>();
				ArrayList<Integer> IDL = new ArrayList<Integer>();
				ArrayList<TableProperty> tp = new ArrayList<TableProperty>();
				for (int index = 0; index < arrList.size(); index++) {
						// Empty names and the "add item" row are skipped, and each remaining name
						// is trimmed and passed through DecodeColumnName.GetValue before it
						// becomes a column.
						if(arrList.get(index).length() > 0 && !arrList.get(index).equalsIgnoreCase(getString(R.string.addItemStr)) ){
							String tempStr = arrList.get(index).trim();
							dbColumns.add(DecodeColumnName.GetValue(tempStr));
							
							typeL.add(type.get(index));
							showL.add(showable.get(index));
							SensitiveL.add(sensitive.get(index));
							IDL.add(ID.get(index));
						}
						
				}
				
				for(int i = 0;i < dbColumns.size();i++){
					TableProperty tpp = new TableProperty(); 
					tpp.dataType = typeL.get(i);
					tpp.showable = showL.get(i);
					tpp.sensitive = SensitiveL.get(i);
					tpp.ID = IDL.get(i);
					
					tp.add(tpp);
				}

				// The copy is created under a name from GetUniqueTypeName based on the type name
				// box; -1 from createDB means creation failed, and that error goes to ErrorStr.
				int latestColumn = DBManager.createDB(this,  DBManager.GetUniqueTypeName(mContext, categoryId.getText().toString()), imageId,String.valueOf(true), dbColumns,tp, false, false);
				if (latestColumn == -1) {
					ErrorStr = mContext.getString(R.string.duplicatType);
					return false;
				}
				
				// Records the maximum reference ID under the new table's number so later IDs for
				// the copy start past it.
				DBManager.AddEditMaxRefID(this, latestColumn , true);
				return true;
			}
		
		return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) //Back key pressed
		{
			// A new type with only the "add item" row has nothing to save, so back just closes the
			// screen.
			if(tableName.equals("") && arrList.size() == 1){ 
				finish();
			}else{	
				// Any other back press saves through the worker thread, returning false without
				// calling super; the handler finishes the screen after a successful save.
				ProgressProcessFlag = Constants.SaveTypeProcess;
				pd = ProgressDialog.show(this, "", getString(R.string.progressMessageStr), true, false);
				Thread thread = new Thread(this);
				thread.start();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
    }
	/**
	 * sortData runs once validation passes so the parallel lists are back in load order and line up with the
	 * table's columns; the user's order is written separately at the end from changedIndex.
	 */
	private boolean localSave(){
		if(CheckValidation()){
			sortData();
			// The icon is written even when it is null, as the text "null", because String.valueOf
			// is used.
			DBManager.updateImage(this, tableName, String.valueOf(iconImage));
			
			String imageId;
			// With no icon picked in this session, the table is saved with the blue_button image
			// name.
			if(imagePointer==null){
				imageId = DBManager.getImName(ReorderFields.this, R.drawable.blue_button);
			}else{
				imageId = imagePointer;
			}
			
			ArrayList<String> dbColumns = new ArrayList<String>();
			
			ArrayList<Integer> typeL = new ArrayList<Integer>();
			ArrayList<Boolean> showL = new ArrayList<Boolean>();
			ArrayList<Boolean> SensitiveL = new ArrayList<Boolean>();
			ArrayList<Integer> IDL = new ArrayList<Integer>();
					for (int index = 0; index < arrList.size(); index++) {
						if (arrList.get(index).length() > 0 && !arrList.get(index).equalsIgnoreCase(getString(R.string.addItemStr)) ) {
							String tempStr = arrList.get(index).trim();
							dbColumns.add(DecodeColumnName.GetValue(tempStr));
							
							typeL.add(type.get(index));
							showL.add(showable.get(index));
							SensitiveL.add(sensitive.get(index));
							IDL.add(ID.get(index));
							
						}
					}
			int latestColumn;
			if (categoryId.getText() != null && categoryId.getText().toString().length() > 0) {
				// Table property structure for each field
				ArrayList<TableProperty> tp = new ArrayList<TableProperty>();
				
				// Appends the current names, without the "add item" row, after the fixed columns
				// copied in initDBData; the removal branch passes this list to
				// createSelectedTables.
				for(int i = 0; i < arrList.size() - 1;i ++){
					columns.add(DecodeColumnName.GetValue(arrList.get(i)));
				}
				for(int i = 0;i < dbColumns.size();i++){
				}
				for(int i = 0;i < dbColumns.size();i++){
					TableProperty tpp = new TableProperty(); 
					tpp.dataType = typeL.get(i);
					tpp.showable = showL.get(i);
					tpp.sensitive = SensitiveL.get(i);
					tpp.ID = IDL.get(i);
					
					tp.add(tpp);
				}
				// A new type gets its table from createDB, and tableName becomes "t" plus the
				// returned number so the order and ID updates below can use it.
				if (!editorView) {// new type: create its table
					latestColumn = DBManager.createDB(this, String.valueOf(categoryId.getText()), imageId,String.valueOf(true), dbColumns,tp, false, false);
					if (latestColumn == -1) {
						ErrorStr = mContext.getString(R.string.duplicatType);
						return false;
					}
					tableName = "t" + latestColumn;
				}else if(fieldCounter > arrList.size()){// fields were removed
					ArrayList<TableProperty> btp = new ArrayList<TableProperty>();
					for(int i = 0;i < backArrList.size();i++){
						TableProperty tpp = new TableProperty(); 
						tpp.dataType = backType.get(i);
						tpp.showable = backShowable.get(i);
						tpp.sensitive = backsensitive.get(i);
						tpp.ID = backID.get(i);
						
						btp.add(tpp);
					}
					if (categoryId.getText() != null) {
						ArrayList<String> modifiedColumns = new ArrayList<String>();
						ArrayList<TableProperty> tpm = new ArrayList<TableProperty>();
						for(int i = 0; i < dbColumns.size();i++){
							modifiedColumns.add(dbColumns.get(i));
							tpm.add(tp.get(i));
						}
						DBManager.renameField(this, tableName, String.valueOf(categoryId.getText()),imageId, tpm, modifiedColumns, OldColumnCollection);
						
						DBManager.createSelectedTables(this, tableName, columns);
					
					}
				}else if(fieldCounter < arrList.size()){// fields were added
					ArrayList<String> modifiedColumns = new ArrayList<String>();
					ArrayList<TableProperty> tpm = new ArrayList<TableProperty>();
					for(int i = 0; i < fieldCounter - 1;i++){
						modifiedColumns.add(dbColumns.get(i));
						tpm.add(tp.get(i));
					}
					
					if (categoryId.getText() != null) {
						DBManager.renameField(this, tableName, String.valueOf(categoryId.getText()),imageId, tpm, modifiedColumns, OldColumnCollection);
						
						for(int ind = backArrList.size(); ind < arrList.size()-1; ind++ ){ // -1 skips the "add new item" row
							ArrayList<String> clm = new ArrayList<String>(); 
							ArrayList<TableProperty> btp = new ArrayList<TableProperty>();
							clm.add(arrList.get(ind));
							btp.add(tp.get(ind));
							
							for(int i = 0;i < arrList.size();i++){
							}
							DBManager.addNewColumn(this, tableName, clm, tp.get(ind).dataType, tp.get(ind).showable,tp.get(ind).sensitive ,tp.get(ind).ID );
						}
					}
				}else if(fieldCounter == arrList.size()){
					if (categoryId.getText() != null){
						Log.d("localSave", "fieldCounter == arrList.size()");
						DBManager.renameField(this, tableName, String.valueOf(categoryId.getText()),imageId, tp, dbColumns, OldColumnCollection);
					}
				}
			}
			// Element i is the 1-based new position of the field that was at i when loaded, with
			// 10000 for the "add item" row. For example, after swapping two fields it is 2, 1,
			// 10000.
			int[] orderData = new int[arrList.size()];	
			for(int i = 0 ; i < orderData.length ; i++){
				orderData[i] = arryList.get(i).changedIndex;
			}
			DBManager.updateOrder(this, "p"+tableName, orderData);
			
			// Re-records the table's maximum reference ID, with the table number from tableName,
			// after the columns change.
			DBManager.AddEditMaxRefID(this, Integer.parseInt(tableName .substring(1)) , true);
			
			return true;
		}
		return false;
	}

	
	/**
	 * Moves the dragged row one step at a time by swapping neighbours in arryList and the parallel
	 * lists, and updates changedIndex to 1-based positions as it goes. For example, dragging row 1
	 * to 0 in A, B gives B (changed 1) and A (changed 2).
	 */
	private void reorderArrayList(int from, int to){
		ArrayData temp;
		String t;
		Boolean t1;
		Boolean t2;
		Integer t3;
		Integer tID;
 		
		// The "add item" row always stays last
		if(to == arrList.size() - 1 && to > 0 )
			to --;
		
		int tobeSkipped = to;
		
		// A positive difference means the row moved up; the loop walks from the start slot down to
		// the target slot.
		if(from - to > 0){
			for(int i = from; i > 0 && i != tobeSkipped ; i--){
				temp = new ArrayData(arryList.get(i).fieldName,arryList.get(i).type,arryList.get(i).showable,arryList.get(i).sensitive,arryList.get(i).oriIndex,arryList.get(i).changedIndex,arryList.get(i).ID);
				// The moved row's new 1-based position is i, and the row it passes drops to i + 1.
				temp.changedIndex = i - 1 + 1;
				ArrayData ta = arryList.get(i - 1);
				ta.changedIndex = i + 1;
				arryList.set(i, ta);
				arryList.set(i - 1, temp);
				t = arrList.get(i);
				arrList.set(i, arrList.get(i - 1 ));
				arrList.set(i - 1, t);

				t1 = showable.get(i);
				showable.set(i, showable.get(i - 1 ));
				showable.set(i - 1, t1);

				t2 = sensitive.get(i);
				sensitive.set(i, sensitive.get(i - 1 ));
				sensitive.set(i - 1, t2);

				t3 = fType.get(i);
				fType.set(i, fType.get(i - 1 ));
				fType.set(i - 1, t3);
				
				t3 = type.get(i);
				type.set(i, type.get(i - 1 ));
				type.set(i - 1, t3);
				
				tID = ID.get(i);
				ID.set(i, ID.get(i - 1 ));
				ID.set(i - 1, tID);
			}
		}else{
			tobeSkipped = to;
			// A downward move walks from the start slot up to the target, never past the row
			// before "add item".
			for(int i = from; i < arryList.size() - 1 && i != tobeSkipped ; i++){
				temp = new ArrayData(arryList.get(i).fieldName,arryList.get(i).type,arryList.get(i).showable,arryList.get(i).sensitive,arryList.get(i).oriIndex,arryList.get(i).changedIndex,arryList.get(i).ID);
				// The moved row lands at slot i + 1, which is 1-based position i + 2, and the row
				// it passes rises to position i + 1.
				temp.changedIndex = i + 1 + 1;
				ArrayData ta = arryList.get(i + 1);
				ta.changedIndex = i + 1;
				arryList.set(i, ta);
				arryList.set(i + 1, temp);
				
				t = arrList.get(i);
				arrList.set(i, arrList.get(i + 1 ));
				arrList.set(i + 1, t);

				t1 = showable.get(i);
				showable.set(i, showable.get(i + 1 ));
				showable.set(i + 1, t1);

				t2 = sensitive.get(i);
				sensitive.set(i, sensitive.get(i + 1 ));
				sensitive.set(i + 1, t2);
				
				t3 = fType.get(i);
				fType.set(i, fType.get(i + 1 ));
				fType.set(i + 1, t3);
				
				t3 = type.get(i);
				type.set(i, type.get(i + 1 ));
				type.set(i + 1, t3);

				tID = ID.get(i);
				ID.set(i, ID.get(i + 1 ));
				ID.set(i + 1, tID);
			}
		}
	}
	
	/**
	 * Holds one row: oriIndex is its 1-based position at load (10000 for the "add item" row), and
	 * changedIndex is its current 1-based position, later sent to updateOrder.
	 */
	private class ArrayData {
		public String fieldName;
		public int oriIndex;
		public int type;
		public boolean sensitive;
		public boolean showable;
		public int changedIndex;
		public int ID;
		
		public ArrayData( String _f, int _t, boolean show, boolean sens, int _curr, int _changed, int _ID) {
			this.fieldName = _f;
			this.oriIndex = _curr;
			this.type = _t;
			this.showable = show;
			this.sensitive = sens;
			this.changedIndex = _changed;
			this.ID = _ID;
		}
	}
	
	/**
	 * Draws one row per arrList entry; rows read the activity's lists directly, so
	 * notifyDataSetChanged must follow every change to them.
	 */
	private class CustomAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        
        public CustomAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }     
        
        public int getCount() {
            return arrList.size();
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
 
        public View getView(final int position, View convertView, ViewGroup parent) {      
       
            // A fresh row is inflated on every call, so listeners and tags are always set on new
            // views.
            ViewGroup row = (ViewGroup)mInflater.inflate(R.layout.newitemrow, null);
            ImageView dragger = (ImageView) row.findViewById(R.id.icon);
            dragger.setVisibility(View.VISIBLE);	
            
            // With only the "add item" row, its text box is hidden and touching the label opens
            // NewField.
            if(arrList.size() == 1){
            	EditText nItem = (EditText) row.findViewById(R.id.newText);
            	TextView newItemText =  (TextView)(row.findViewById(R.id.newTextView));
            	Util.setFontSize(mContext, nItem, Constants.TYPE_NAME_LABEL);
				
            	nItem.setVisibility(View.GONE);
            	newItemText.setOnTouchListener(ReorderFields.this);
            	nItem.setOnClickListener(ReorderFields.this);
            	nItem.setInputType(type.get(0));
            	nItem.setTag(new Integer(0));
            }
            else if(arrList.size() > 1){
            	EditText nItem = (EditText) row.findViewById(R.id.newText);
            	TextView newItemText =  (TextView)(row.findViewById(R.id.newTextView));
            	Util.setFontSize(mContext, nItem, Constants.TYPE_NAME_LABEL);
            	nItem.setOnFocusChangeListener(ReorderFields.this);
        		nItem.setTag(new Integer(position));
        		Button itemImg = (Button) row.findViewById(R.id.addBut);
        		// The last row shows the add icon and label; touching it opens NewField for a new
        		// field.
        		if(position == arrList.size() - 1){
        			nItem.setVisibility(View.GONE);
        			newItemText.setVisibility(View.VISIBLE);
        			itemImg.setBackgroundResource(R.drawable.add);
        			newItemText.setOnTouchListener(ReorderFields.this);
        		}else{
	        		// Field rows show an editable name with focus and text listeners, and a remove
	        		// button tagged with the row index for onClick.
	        		nItem.setVisibility(View.GONE);
    				newItemText.setVisibility(View.GONE);
	            	nItem.setVisibility(View.VISIBLE);
	        		nItem.setText(DecodeColumnName.GetValue(arrList.get(position)));
	        		nItem.setOnFocusChangeListener(ReorderFields.this);
	        		nItem.setTag(new Integer(position));
	        		nItem.addTextChangedListener(ReorderFields.this);
	        		itemImg.setBackgroundResource(R.drawable.remove1);
	        		itemImg.setOnClickListener(ReorderFields.this);
	        		itemImg.setTag(new Integer(position));
        		}
            }
            dragger = (ImageView) row.findViewById(R.id.icon);
            // The drag handle is hidden on the last row so the "add item" row cannot be dragged.
            if(arrList.size() - 1 == position){	
            	dragger.setVisibility(View.GONE);
            }else{
            	dragger.setVisibility(View.VISIBLE);
            }
            return row;
        }    
	}
	private void onPauseReorderFields() {
		if (Constants.DEBUG) Log.d("ReorderFields", "onPause");
		// Leaving the screen fires auto-sync at once and records the current time for the
		// auto-lock check.
		DBManager.ImmediateFireAutoSyncProcess(mContext);
		DBManager.setCurrentMilies(this);
		super.onPause();
	} 
	/**
	 * Kiwi sees each result first; only results it does not claim reach this activity's own
	 * handling.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) { if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) { onActivityResultReorderFields(requestCode, resultCode, data); } }
	/**
	 * The screen is set up by onCreateReorderFields, which calls super.onCreate, before Kiwi is
	 * initialised.
	 */
	@Override public void onCreate(Bundle bundle) { onCreateReorderFields(bundle); Kiwi.onCreate(this, false); }
	/**
	 * A dialog from Kiwi is used when it returns one; otherwise the default dialog creation is
	 * used.
	 */
	@Override public Dialog onCreateDialog(int id) { Dialog dialog = Kiwi.onCreateDialog(this, id); return dialog != null ? dialog: super.onCreateDialog(id); }
	@Override public Dialog onCreateDialog(int id, Bundle bundle) { Dialog dialog = Kiwi.onCreateDialog(this, id); return dialog != null ? dialog:super.onCreateDialog(id, bundle); }
	@Override public void onDestroy() { super.onDestroy(); Kiwi.onDestroy(this); }
	@Override public void onPause() { onPauseReorderFields(); Kiwi.onPause(this); }
	@Override public void onResume() { onResumeReorderFields(); Kiwi.onResume(this); }
	@Override public void onStart() { onStartReorderFields(); Kiwi.onStart(this); }
	@Override public void onStop() { onStopReorderFields(); Kiwi.onStop(this); }
}
