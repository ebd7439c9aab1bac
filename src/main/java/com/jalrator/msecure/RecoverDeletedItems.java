/*
 * Lists stored records whose value at index 4 is "-1", opens one in ItemInfo when tapped, and
 * offers recover-all and delete-all actions from a right-side drawer. Each public lifecycle method
 * runs a private counterpart that calls the superclass, then calls the matching Kiwi hook.
 * onResume rebuilds DeletedInfoList from MainCache or, when the cache is empty, from DBManager.
 * The adapter reads that list directly, so the list must be refilled before notifyDataSetChanged.
 * Bulk actions run MainCache.RebuildArrayListOnDeleteRecoverAll on a worker thread. A main-thread
 * Handler then dismisses the progress dialog, flags the database as updated and finishes the
 * activity.
 */
package com.jalrator.msecure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.FieldBean;
import com.jalrator.msecure.db.DBManager;

import java.util.ArrayList;

public class RecoverDeletedItems extends SherlockActivity implements OnClickListener, OnItemSelectedListener
{
	private ListView itemList;
	private ListItemAdapter lAdapter;
	
	private TextView noTypeText;
	private ArrayList<FieldBean> fieldInfoList;
	/**
	 * Records shown in the list, filled by FillandRefreshAdapter; the adapter and the item click
	 * handler index it by list position, so its order is the row order.
	 */
	ArrayList<FieldBean> DeletedInfoList;
	private int mode;
	/**
	 * Shown while a bulk action runs and dismissed by the handler when the worker thread posts
	 * message 0.
	 */
	private ProgressDialog pd;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mRightDrawerLinearLayout;
	private Boolean editable=false;
	private boolean orderId;
	int theme;
	Context mContext;

	public void onStart()
	{
		onStartRecoverDeletedItems();
		Kiwi.onStart(this);
	}

	public void onStop()
	{
		onStopRecoverDeletedItems();
		Kiwi.onStop(this);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		onCreateRecoverDeletedItems(savedInstanceState);

		Kiwi.onCreate(this, false);
	}

	/**
	 * Returning false means the search key starts no search on this screen.
	 */
	public boolean onSearchRequested()
	{
		return false;
	}
	
	private void onStartRecoverDeletedItems()
	{
	    super.onStart();
	    DBManager.StartFlurryAnalyticSession(this);
	}
	
	private void onStopRecoverDeletedItems()
	{
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}
	
	private void onCreateRecoverDeletedItems(Bundle savedInstanceState)
	{
		DeletedInfoList=new ArrayList<FieldBean>();
    	Constants.ApplicationPaused=false;
    	Constants.AllowToRunBackgroundAutoSync = false;
    	
    	DBManager.DisableScreenCaptureAbility( this );
    	/** Multi language support */
		DBManager.ChangeLanguage(this,  getBaseContext().getResources());
		mContext = this;
		
		/* Redirect to login when the auto lock applies */
		if( Constants.AutoLockSystem( this, true ) )
    	{
        	DBManager.ClearAuthStr(this);
        	Intent login = new Intent(this, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
    		finish();
    	}
 		theme = DBManager.getTheme(this);
        /** Setting up theme */
		if(theme == 0) {
			setTheme(R.style.Theme_Black);
		}
		else if(theme == 1) {
			setTheme(R.style.Theme_Light);
		}
		else if(theme == 2) {
			setTheme(R.style.Theme_Gray);
		}
		else if(theme == 3) {
			setTheme(R.style.Theme_Blue);
		}
		/** Setting up theme */
		/** Following Code is used for action bar set up */
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setTitle(R.string.RecoverItemsStr);
		getSupportActionBar().setHomeButtonEnabled(true);
		/** Following Code is used for action bar set up */
		
		super.onCreate(savedInstanceState);
		
		
		// Check for setting Landscape mode or potrate mode
		/** Setting Requested Orientation from the stored mode */
		mode=DBManager.getMode(this);
		// Mode 2 locks landscape and mode 1 locks portrait; any other value leaves the orientation
		// to the system.
		if(DBManager.getMode(this)==2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if(mode==1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		/** Setting Requested Orientation from the stored mode */
		setContentView(R.layout.recoverdeleteditems);
		
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		/**  Finding item list view from layout */
		itemList=(ListView)findViewById(R.id.itemList);
		/**  Finding item list view from layout */
		mRightDrawerLinearLayout = (LinearLayout)findViewById(R.id.right_drawer_layout);
		
		double tabletSize = DBManager.GetScreenSizeinInches(this);
		// On screens of at least TwoDimensionMinSize inches the drawer takes half the display
		// width; for example, a display 1280 px wide gives a 640 px drawer.
		if(tabletSize>= Constants.TwoDimensionMinSize)
		{
			int width = this.getResources().getDisplayMetrics().widthPixels; 
			DrawerLayout.LayoutParams params1 = (DrawerLayout.LayoutParams) mRightDrawerLinearLayout.getLayoutParams();
			params1.width = width/2;
			mRightDrawerLinearLayout.setLayoutParams(params1);
		}

		// The drawer content is inflated on its own and added to the right drawer; the activity
		// handles clicks on both rows and tells them apart by id in onClick.
		View rightview = LayoutInflater.from(mContext).inflate(R.layout.right_menu_recoverdeleteditems, null);
		LinearLayout ll_RecoverAll = (LinearLayout)rightview.findViewById(R.id.ll_RecoverAll);
		LinearLayout ll_DeleteAll = (LinearLayout)rightview.findViewById(R.id.ll_DeleteAll);
		ll_RecoverAll.setOnClickListener(this);
		ll_DeleteAll.setOnClickListener(this);
		mRightDrawerLinearLayout.addView(rightview);

		/**  Attaching adapter with item list view*/
		lAdapter=new ListItemAdapter(this);
		itemList.setAdapter(lAdapter);
		/**  Attaching adapter with item list view*/
		
		/** Handling on click event for item in item list */
		itemList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					Intent intent;
					
					intent=new Intent(mContext,ItemInfo.class);
					intent.putExtra("table_name",DeletedInfoList.get(position).tableName);
					intent.putExtra("row_id_edit",Long.parseLong(DeletedInfoList.get(position).id));
					intent.putExtra("from_deleted_items", true);
					startActivity(intent);
					DBManager.AddTransitionAnimation(mContext, true);
				}
		});
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
    	getSupportMenuInflater().inflate(R.menu.recover_deleted_items, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId()) 
        {		
		case android.R.id.home:
			finish();
			break;
		// The overflow button toggles the drawer, opening it (isclose false) when it is closed and
		// closing it when it is open.
		case R.id.OverflowMenuBtn:
			if(!mDrawerLayout.isDrawerOpen(mRightDrawerLinearLayout))
    		{
				toggleRightMenu(false);
    		}
    		else
    		{
    			toggleRightMenu(true);
    		}
			break;
		}
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Passing true closes the right drawer; passing false opens it.
     */
    public void toggleRightMenu(Boolean isclose)
    {
    	if(isclose)
    	{
    		mDrawerLayout.closeDrawer(mRightDrawerLinearLayout);
    	}
    	else
    	{
    		mDrawerLayout.openDrawer(mRightDrawerLinearLayout);
    	}
    }
    
	private void onResumeRecoverDeletedItems()
	{
    	if(Constants.DEBUG)
    	{
    		Log.d("Robin", "RecoverDeletedItems - onResume");
    	}
    	Constants.ApplicationPaused=false;
    	DBManager.StartAutoSyncRecurringThread( Constants.DropboxFileCheckingImmidiateSeconds );
    	
    	// A true result means the app is logging out and exiting, so the list is not refilled.
    	boolean ApplicationExiting = DBManager.AutoLogOutProcess(RecoverDeletedItems.this, false);
    	if(ApplicationExiting == false)
    	{
			/** Filling field data in arrays */
			FillandRefreshAdapter();
			/** Filling field data in arrays */
	    	
	    	lAdapter.notifyDataSetChanged();
    	}
		// The list is refilled before the superclass resume, so the rows are current when the
		// screen shows.
		super.onResume();
    }
	
	/**
	 * Clears DeletedInfoList, then reads records from the first entry of MainCache when the cache
	 * has any, and from DBManager.getStoredData otherwise. It keeps each record whose values list
	 * is non-empty and has "-1" at index 4. For example, a record with "-1" in the fifth slot is
	 * kept, and one with "0" there is dropped. Last, it shows the empty-state text when nothing
	 * was kept.
	 */
	private void FillandRefreshAdapter()
	{
		if( DeletedInfoList != null )
    	{
			DeletedInfoList.clear();
    	}
		MainCache ObjQueue = MainCache.ReadData(getFilesDir(),this);
		if(ObjQueue != null && ObjQueue.size() > 0)
		{
			fieldInfoList = (ArrayList<FieldBean>) ObjQueue.get(0);
		}
		else
		{
			fieldInfoList = DBManager.getStoredData(this);	
		}
		
		// The loop condition also guards a null source list, which leaves DeletedInfoList empty.
		for(int i = 0; fieldInfoList != null && i < fieldInfoList.size(); i++)
		{
			ArrayList<String> values = fieldInfoList.get(i).values;
			if(values!=null && values.size()>0)
			{
				if( values.get(4).equals("-1") )
				{
					DeletedInfoList.add(fieldInfoList.get(i));
				}
			}
		}
		
		/** Check for if there is no item for any type */
		noTypeText=(TextView)findViewById(R.id.noTypeText);
		/** Check for if there is no item for any type */
		
		if(DeletedInfoList!=null && DeletedInfoList.size() != 0)
		{
			noTypeText.setVisibility(View.GONE);
		}
		else
		{
			noTypeText.setVisibility(View.VISIBLE);
			noTypeText.setText(R.string.NoRecordsAvailableStr);
		}
		
		// The source list is emptied after filtering; DeletedInfoList keeps its own references to
		// the kept beans.
		if(fieldInfoList != null)
		{
			fieldInfoList.clear();
		}
	}
	
	/**
	 * Adapter over DeletedInfoList. The row count and row text come straight from that list, so
	 * FillandRefreshAdapter must run before notifyDataSetChanged.
	 */
	private class ListItemAdapter extends BaseAdapter implements OnClickListener
	{
		private LayoutInflater mInflater;
		ImageView nextImage,im;
		TextView tv;
		
		public ListItemAdapter(Context context) 
		{
			/** Getting Reference to Layout Inflater */
			mInflater = LayoutInflater.from(context);
			/** Getting Reference to Layout Inflater */
		}

		public int getCount() {
			/** Getting Length of table list items */
			return DeletedInfoList.size();
			/** Getting Length of table list items */
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			/** Inflating the list row layout */
			View view = mInflater.inflate(R.layout.templatelistrow, null);
			
			/** Taking reference of text view in list row of Item list */
			tv=(TextView)view.findViewById(R.id.itemBtn);
			im=(ImageView)view.findViewById(R.id.tableImage);
			nextImage=(ImageView)view.findViewById(R.id.nextImageB);
			/** Taking reference of text view in list row of Item list */
			
			/** Setting the item text */
			tv.setText(DeletedInfoList.get(position).description);
			
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setSingleLine();
			tv.setPadding(0, 8, 0, 8);
			
			// The row's bean is stored as the text view's tag.
			tv.setTag( DeletedInfoList.get(position) );
			
			/** Setting the item text */
			
			/** hiding image on list row */
			im.setVisibility(View.GONE);
			
			return view;
		}

		public void onClick(View v) {

		}
	}

	@Override
	public void onItemSelected(AdapterView<?> v, View selectedView, int pos,long id) 
	{
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.ll_RecoverAll)
		{
			// Acts only when there are listed records; otherwise a toast warns that there is
			// nothing to act on.
			if(DeletedInfoList!=null && DeletedInfoList.size() != 0)
			{
				toggleRightMenu(true);
				AlertDialog.Builder alert=new AlertDialog.Builder(this);
				DBManager.GetDialogTitleView(mContext, alert, R.string.RecoverAllItemConfirmStr);
				alert.setPositiveButton(R.string.yesBtnStr,new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						pd=ProgressDialog.show( mContext, "", getString(R.string.progressMessageStr), false, false);
						// The handler field is set up when this Runnable is built inside the
						// dialog click, on the main thread, so handleMessage runs on the main
						// thread and can dismiss pd and finish the activity. run() does the
						// rebuild off the main thread.
						Thread background = new Thread(new Runnable() {
						public void run() {
							// The "recoverall" argument selects the recover path in MainCache.
							MainCache.RebuildArrayListOnDeleteRecoverAll(RecoverDeletedItems.this, "recoverall", getFilesDir());
							// notify the UI thread that recovering is done
							handler.sendEmptyMessage(0);
						}
		
						// Thread handler
						private final Handler handler = new Handler() {
		 
							public void handleMessage(Message msg) {
								switch (msg.what) {
		  
									// Success
									case 0:
										// Hiding progress dialog
										pd.dismiss();
										// After the bulk change, the database updated flag is set
										// to 1 and the record set flag timer is started before the
										// screen closes.
										DBManager.setDbUpdatedFlag(mContext, 1);
										DBManager.UpdateRecordSetFlagWithTimer( mContext );
										
										finish();
										break;
		  
									default:
										break;
								}
							}
						};
					});
					background.start();
					}
				})
				.setNegativeButton(R.string.noBtnStr,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}
				});
				alert.show();
			}
			else
			{
				Toast.makeText(mContext, R.string.NoRecordForActionWarningStr, Toast.LENGTH_SHORT).show();
			}
		}
		else if(v.getId() == R.id.ll_DeleteAll)
		{
			// Same flow as recover-all, except that "deleteall" is passed to MainCache and the
			// buttons are OK and Cancel.
			if(DeletedInfoList!=null && DeletedInfoList.size() != 0)
			{
				toggleRightMenu(true);
				AlertDialog.Builder alert=new AlertDialog.Builder(this);
				DBManager.GetDialogTitleView(mContext, alert, R.string.DeleteAllPermenentConfirmStr);
				alert.setPositiveButton(R.string.okBtnStr,new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						pd=ProgressDialog.show( mContext, "", getString(R.string.progressMessageStr), false, false);
						Thread background = new Thread(new Runnable() {
						public void run() {
		     
							MainCache.RebuildArrayListOnDeleteRecoverAll(RecoverDeletedItems.this, "deleteall", getFilesDir());
		 
							//thread handler for delete all deleted items
							handler.sendEmptyMessage(0);
						}
		
						// Thread handler
						private final Handler handler = new Handler() {
		 
							public void handleMessage(Message msg) {
								switch (msg.what) {
		  
									// Success
									case 0:
										// Hiding progress dialog
										pd.dismiss();
										DBManager.setDbUpdatedFlag(mContext, 1);
										DBManager.UpdateRecordSetFlagWithTimer( mContext );
										
										finish();
										break;
		  
									default:
										break;
								}
							}
						};
					});
					background.start();
					}
				})
				.setNegativeButton(R.string.cancelStr,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}
				});
				alert.show();
			}
			else
			{
				Toast.makeText(mContext, R.string.NoRecordForActionWarningStr, Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	//pause the application
	public void onPause()
	{
		onPauseRecoverDeletedItems();
		Kiwi.onPause(this);
	}
	
	private void onPauseRecoverDeletedItems()
	{
		// Fires an immediate auto sync and stores the current time through DBManager before the
		// superclass pause.
		DBManager.ImmediateFireAutoSyncProcess( mContext );
		DBManager.setCurrentMilies( this );
		
		super.onPause();
	}

	
	//destroy the application
	public void onDestroy()
	{
	    onDestroyRecoverDeletedItems();
	    Kiwi.onDestroy(this);
	}
	
	/**
	 * Clears both lists and drops their references after the superclass destroy.
	 */
	private void onDestroyRecoverDeletedItems()
	{
		super.onDestroy();
		if(fieldInfoList != null)
		{
			fieldInfoList.clear();
		}
		if(DeletedInfoList != null)
		{
			DeletedInfoList.clear();
		}
		fieldInfoList=null;
		DeletedInfoList=null;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Kiwi handles the result first; the superclass gets it only when Kiwi returns false.
	    if(!Kiwi.onActivityResult(this, requestCode, resultCode, data))
	        super.onActivityResult(requestCode, resultCode, data);
	}

    public Dialog onCreateDialog(int id)
    {
        // Kiwi may supply the dialog for this id; if it returns null, the superclass builds the
        // dialog.
        Dialog result = Kiwi.onCreateDialog(this, id);
        if(result != null)
            return result;

        return super.onCreateDialog(id);
    }

    public Dialog onCreateDialog(int id, Bundle args)
    {
        // The Bundle variant also asks Kiwi using only the id, without args, before falling back
        // to the superclass.
        Dialog result = Kiwi.onCreateDialog(this, id);
        if(result != null)
            return result;

        return super.onCreateDialog(id, args);
    }

	//resume the application
	public void onResume()
	{
		onResumeRecoverDeletedItems();
		Kiwi.onResume(this);
	}
}
