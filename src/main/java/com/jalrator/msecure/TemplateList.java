/*
 * Shows the stored record types from DBManager.getAllTableInfo in a list, in one of two modes
 * picked by the "edit_id" extra. In edit mode, tapping a row opens ReorderFields for that type's
 * table. Otherwise, tapping returns the chosen table name to the caller and closes. The adapter
 * reads the activity's listValues and editable fields directly, so onResume rebuilds the list and
 * then notifies the adapter. Each lifecycle override runs a private helper, which calls the
 * superclass method, and then forwards the event to Kiwi.
 */
package com.jalrator.msecure;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.MainTableBean;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Util;

import java.util.ArrayList;

public class TemplateList extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private ListView itemList;
	/**
	 * Rows shown by the adapter; replaced wholesale on every resume, so the adapter must be
	 * notified after each reload.
	 */
	private ArrayList<MainTableBean> listValues;	
	private ListItemAdapter lAdapter;	
	private ImageButton NewTypeImagebtn, CancelTypesbtn,LockTypesbtn;	
	/**
	 * Display mode from DBManager.getMode: 2 forces landscape, 1 forces portrait, and 0 or 1 also
	 * turns on description truncation.
	 */
	private int mode;
	/**
	 * Boxed flag that stays false unless the launching intent carries "edit_id"; it decides what a
	 * row tap does and whether the row arrow shows.
	 */
	private Boolean editable = false;
	private boolean orderId;	
	private Context mContext;
	private TextView noTypeText;	
	
	int theme;
	
	public boolean onSearchRequested() {
		 return false;
	 }
	
	 private void onStartTemplateList() {
	   super.onStart();
	   DBManager.StartFlurryAnalyticSession(this);
	 }
	
	 private void onStopTemplateList() {
	   super.onStop();
	   DBManager.StopFlurryAnalyticSession(this);
	 }
	 
    private void onCreateTemplateList(Bundle savedInstanceState) {
    	
    	Constants.ApplicationPaused = false;
		  Constants.AllowToRunBackgroundAutoSync = false;		  
		  // Runs before any layout is set, so the screen-capture and language settings apply from
		  // the first frame.
		  DBManager.DisableScreenCaptureAbility(TemplateList.this);
		  DBManager.ChangeLanguage(this, getBaseContext().getResources());			  			
		  mContext = TemplateList.this;
		  // When auto-lock fires, the stored auth is cleared and Login is started. finish() only
		  // schedules the close, so the rest of this method still runs.
		  if(Constants.AutoLockSystem(TemplateList.this,true)){
		  	DBManager.ClearAuthStr(TemplateList.this);
		  	Intent snapshot = new Intent(TemplateList.this, Login.class);
		  	snapshot.putExtra("value", "dummy");
		  	TemplateList.this.startActivity(snapshot);
		  	finish();
		  }
	  
	  	/* Set Theme */
	    theme = DBManager.getTheme(TemplateList.this);
	    // The theme must be applied before setContentView inflates the layout, or the views keep
	    // the default style. Any value outside 0 to 3 leaves the manifest theme.
	    if ( theme == 0) {
	      	setTheme(R.style.Theme_Black);
	    } else if ( theme == 1) {
	    	setTheme(R.style.Theme_Light); 
	    } else if ( theme == 2) {
	    	setTheme(R.style.Theme_Gray);
	    } else if ( theme == 3) {
	    	setTheme(R.style.Theme_Blue);
	    }
		
	    	/* Add ActionBarSherlock */
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
        getSupportActionBar().setDisplayShowHomeEnabled(false); 
        getSupportActionBar().setDisplayShowTitleEnabled(true);  
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setTitle(R.string.editType);
        getSupportActionBar().setHomeButtonEnabled(true); 
        super.onCreate(savedInstanceState);        
        mode = DBManager.getMode(TemplateList.this);
        // Any mode other than 1 or 2 leaves orientation to the sensor and user settings.
        if (DBManager.getMode(TemplateList.this) == 2) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mode == 1) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }        
        setContentView(R.layout.templatelist);  
        setTitle(R.string.templatesListActivityTitleStr);
        
        itemList = (ListView)findViewById(R.id.itemList);
        NewTypeImagebtn = (ImageButton)findViewById(R.id.NewTypeImagebtn);
        CancelTypesbtn = (ImageButton)findViewById(R.id.CancelTypesbtn);
        LockTypesbtn = (ImageButton)findViewById(R.id.LockTypesbtn);
        
        NewTypeImagebtn.setOnClickListener(this);
        CancelTypesbtn.setOnClickListener(this);
        LockTypesbtn.setOnClickListener(this);        
        
                
        // Loaded here so the adapter has data at first layout; onResume reloads it with filtering.
        listValues = DBManager.getAllTableInfo(TemplateList.this);        
        lAdapter = new ListItemAdapter(TemplateList.this);
        itemList.setAdapter(lAdapter);
        itemList.setOnItemSelectedListener(this);
        
     // Get the Intent that started this activity and extract the flags  
        if(getIntent() != null && getIntent().getExtras() != null){
        	editable = getIntent().getExtras().getBoolean("edit_id");
        	orderId = getIntent().getExtras().getBoolean("order_id");
        }
        
    }    
    
    private void onResumeTemplateList()  {
		if (Constants.DEBUG) Log.d("Jordan","TemplateList - onResume");
		Constants.ApplicationPaused = false;
		
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		// When the auto-logout check returns true, the refresh is skipped entirely, but
		// super.onResume below still runs, as the platform requires.
		if(!DBManager.AutoLogOutProcess(this, false)){	
		listValues = DBManager.getAllTableInfo(TemplateList.this);
		// Only edit mode truncates long descriptions and hides entries whose tableName is "t1";
		// selection mode shows every entry unchanged.
		if(editable){
			for( int i=0; i<listValues.size(); i++){
				TruncateTableName(listValues.get(i));
				if(listValues.get(i).tableName.equals("t1")){
					listValues.remove(i);
					// Stay on this index so the shifted-in entry is processed too
					i--;
				}
			}
		}
        lAdapter.notifyDataSetChanged();  
        noTypeText = (TextView)findViewById(R.id.noTypeText);
        if(Constants.DEBUG) Log.d("TemplateList", "Size of listValues = "+listValues.size());
        // The empty-state text is shown only when the reloaded list has no rows.
        if( listValues.size() != 0 && listValues != null)
        {
        	noTypeText.setVisibility(View.GONE);
        } else {
        	noTypeText.setVisibility(View.VISIBLE);
			noTypeText.setText(R.string.edittype_no_type);
        }
		}
       super.onResume(); 		
	}     
    
    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {}
    @Override
	public void onNothingSelected(AdapterView<?> arg0) {}

    /**
     * Dispatches by view id so one listener serves all three toolbar buttons.
     */
    public void onClick(View v){
    	if(v.getId() == R.id.NewTypeImagebtn) { 
    		NewTypeProcess();
    	} else if(v.getId() == R.id.CancelTypesbtn){
    		CancelTypeProcess();
    	} else if (v.getId() == R.id.LockTypesbtn) {
    		LockTypeProcess();
    	}    	
    }   
    
  
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Include the standard menu items
		 MenuInflater inflater = getSupportMenuInflater();
	     inflater.inflate(R.menu.edittype_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (Constants.DEBUG) Log.d("TemplateList", "onOptionsItemSelected");
		int id = item.getItemId();
	    //handle presses on the action bar:
	    switch (id) {
	      case android.R.id.home:
			        //go to the previous screen
			        finish();	
			        break;
	      case R.id.newTypeBut:
	    	    NewTypeProcess();	    	 
	        	break;
	      default:
	        break;
	    }

	    // Both handled cases fall through to the superclass, so the return value always comes from
	    // it.
	    return super.onOptionsItemSelected(item);
	}
    
    /**
     * Opens ReorderFields with no "tablename" extra, unlike a row tap in edit mode. Request code
     * 565 is not handled here beyond onActivityResult passing it to Kiwi or the superclass.
     */
    private void NewTypeProcess(){    	    	
    	Intent snapshot = new Intent(TemplateList.this, ReorderFields.class);
  		TemplateList.this.startActivityForResult(snapshot, 565);
    }
    
    private void CancelTypeProcess(){
    	finish();
    }

    private void LockTypeProcess(){
    	
    	// Locking only happens when IsLoggedIn holds text; it clears auth and shows Login without
    	// finishing this screen. Otherwise a toast is shown.
    	if(!DBManager.IsLoggedIn.equals("")){
    		DBManager.ClearAuthStr(this);
    		Intent snapshot = new Intent(this , Login.class);
    		snapshot.putExtra("value", "dummy");
    		this.startActivity(snapshot);
    	} else {
    		Toast.makeText(this, R.string.LockMsg,Toast.LENGTH_SHORT).show();    			        			
    	}
        
    }
    
    /**
     * Row adapter backed by the outer listValues; item and id are both just the position.
     */
    private class ListItemAdapter extends BaseAdapter implements View.OnClickListener{
    	    	  	
    	private LayoutInflater mInflater;
    	private TextView tv;
    	private ImageView im, nextImage; 
    	
    	public ListItemAdapter(Context context){
	    	mInflater = LayoutInflater.from(context);
	    }
    	
		@Override
		public int getCount() {
			return listValues.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call, with convertView ignored, so no view state from an
		 * earlier position is carried over.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
				convertView = mInflater.inflate(R.layout.templatelistrow, null);
				View v = convertView;
				tv = (TextView)v.findViewById(R.id.itemBtn);
				im = (ImageView)v.findViewById(R.id.tableImage);				
				nextImage = (ImageView)v.findViewById(R.id.nextImageB);
				
				String imageId = listValues.get(position).image;				
				DBManager.SetImageViewByItemStyle(mContext, im, imageId);
				tv.setText(listValues.get(position).tableDescription);
				// Font size is derived from the user setting with the type-list offset, keeping
				// rows in step with other lists.
				Util.setFontSize(mContext, tv, Constants.TYPE_LIST_OFFSET);
				tv.setTag(listValues.get(position));
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setSingleLine();
				tv.setOnClickListener(this);
				tv.setTag(new Integer(position));
				// The trailing arrow appears only in edit mode, where a tap opens the field
				// editor.
				nextImage.setVisibility(editable ? View.VISIBLE : View.GONE);
				im.setOnClickListener(this);
				// onClick reads this Integer tag from the text or the icon to find the tapped bean
				// in listValues.
				im.setTag(new Integer(position));				
			
			return convertView;
		}
		
		public void onClick(View v){			
			if(editable){
				MainTableBean value;
				value = listValues.get((Integer)v.getTag());
				Intent snapshot;
				// Both branches build the same intent, so orderId has no effect on which screen
				// opens.
				snapshot = (orderId)
						? new Intent(TemplateList.this, ReorderFields.class)
						:new Intent(TemplateList.this, ReorderFields.class);
				snapshot.putExtra("tablename", value.tableName);
				startActivity(snapshot);	
			}
			else{
				String tableName1;
				MainTableBean value;
				value = listValues.get((Integer)v.getTag());
				tableName1 = value.tableName;
				Intent intent = new Intent();
				intent.putExtra("template_sel", tableName1);
				// Result code 1 with "template_sel" carries the chosen table name back to the
				// caller, which then closes this screen.
				setResult(1, intent);
				finish();
			}
			
		}			
			
    }   
    
	private void onPauseTemplateList() {
    	if(Constants.DEBUG) Log.d("TemplateList", "onPause");
    	// Sync is triggered before pausing and the current time is stored, and
    	// DBManager.setCurrentMilies records it.
    	DBManager.ImmediateFireAutoSyncProcess(mContext);
		DBManager.setCurrentMilies(this);
		super.onPause();
	} 
    		
	/**
	 * Shortens descriptions in place on the shared bean. Example: a 30-character description in
	 * mode 0 or 1 becomes its first 25 characters plus "...", for 28 in all; in mode 2 it stays
	 * whole.
	 */
	private void TruncateTableName(MainTableBean mTB){
		if(mTB.tableDescription.length() > 25 ){
	       	 if(mode == 1 || mode == 0)
			       {
			    	   mTB.tableDescription = mTB.tableDescription.substring(0, 25) + "...";
			       }
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; the superclass sees it only when Kiwi reports it was not
		// consumed.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		onCreateTemplateList(bundle);
		Kiwi.onCreate(this, false);
	}

	@Override
	public Dialog onCreateDialog(int i) {
		// A dialog Kiwi builds for this id takes precedence; otherwise the default platform lookup
		// is used.
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		return dialog != null ? dialog : super.onCreateDialog(i);
	}

	@Override
	public Dialog onCreateDialog(int i, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		return dialog != null ? dialog : super.onCreateDialog(i, bundle);
	}

	@Override
	public void onDestroy() {
		// Here the superclass runs before Kiwi, while the other lifecycle hooks call the
		// superclass inside their helper, before Kiwi.
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		onPauseTemplateList();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeTemplateList();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		onStartTemplateList();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		onStopTemplateList();
		Kiwi.onStop(this);
	}
}
