/*
 * Lists desktop connections and runs a sync, backup or restore against the one the user picks. The
 * list holds saved connections from DBManager plus services found by multicast DNS on the WiFi
 * network, and the "Mode" extra chooses the operation: 0 sync, 1 backup, 2 restore. Discovery runs
 * in an AsyncTask, and its listener posts list changes to the UI thread through connectionHandler.
 * A click sets ClickedOption and starts run() on a worker thread; run() fills shared fields such
 * as IsSuccessful, ErrorMsg and ErrorMsg1, then sends message 0 to handler, which reads them on
 * the UI thread and shows the outcome. A restore takes several such rounds: fetch the backup list,
 * let the user pick an entry, download and restore it, then retry with a typed password if the
 * password does not match.
 */
package com.jalrator.msecure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.ConnectionBean;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.ParsemBackupCollection;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * SelectConnection class for mSecure for android.
 * 
 * This class is shown when user chooses to sync, backup or restore the data
 * over a desktop connection.
 * 
 * In this activity, multicast DNS is implemented for auto discovery of 
 * mSecure services running on the device's WiFi network.
 *
 */
public class SelectConnection extends ListActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Runnable {
	
	private DesktopConnection mDesktopConnection ;
	/**
	 * Set by run() on the worker thread and read by handler; run() resets it to false at the start
	 * of every round.
	 */
	private boolean IsSuccessful 	= false;
	/**
	 * Static, so every instance of the activity shares it; closejmdns() closes it and sets it back
	 * to null, and the service listener checks it for null before use.
	 */
	private static JmDNS jmdns = null;
	/**
	 * Held while discovery runs so multicast packets reach the app; closejmdns() releases and
	 * clears it.
	 */
	WifiManager.MulticastLock lock;
	private int ItemValue;
	/**
	 * Captions of the backups reported by the desktop, in the same order as CaptionValueList;
	 * RestoreProcess shows them for selection.
	 */
	private String[] theList		= null;
	private ArrayList<ParsemBackupCollection> CaptionValueList ;

	/**
	 * ErrorMsg holds the error of the main operation. ErrorMsg1 holds the error of a preparatory
	 * step such as the cache backup, the list fetch or the download, and handler checks it first.
	 */
	private String ErrorMsg = "";
	private String ErrorMsg1 = "";
	/**
	 * Copy of the Mode extra taken on click; run() and handler both branch on it the same way.
	 */
	private int ClickedOption;
	/**
	 * In restore mode, true means the next run() only fetches the backup list; false means it
	 * downloads and restores the chosen backup.
	 */
	private boolean IsmDesktopConnection;

	private Context mContext;

	private String ProgressDialogTitle = "";
	/**
	 * Shared progress dialog, replaced on every start and on cancel; handler dismisses whichever
	 * one is current.
	 */
	private ProgressDialog pd;

	/**
	 * Text of dialog 0; set before showDialog(0) and applied again in onPrepareDialog.
	 */
	private String DialogMessage ="";
	private ImageButton NewConnectionImagebtn ;

	/**
	 * Read by CloseActivityListener, so OK on dialog 0 finishes the activity only after a
	 * successful operation.
	 */
	boolean CloseActivity = false;
	/**
	 * SourceName and OriDate come from the chosen backup entry and are passed to
	 * mBackupToCacheFile. IPAddressStr is the connection string shown in the restore warning.
	 */
	private String SourceName = "";
	private String OriDate= "";
	private String IPAddressStr = "";
	/**
	 * Static and replaced in every onCreate; the worker thread and the discovery callbacks reach
	 * the list through it.
	 */
	private static ConnectionAdapter mAdapter;
	/**
	 * Row id of the last clicked or long-clicked item; getItemId returns the position, so it is
	 * used as an index into the list.
	 */
	private long currentItemId ;
	/**
	 * Connection picked by the last short click; the backup worker uses it.
	 */
	private ConnectionBean mClickedConnection;
 
	private final int ADD_CONNECTION    = 0;	
	private final int DELETE_CONNECTION = 1;
	/**
	 * Created on the UI thread during construction, so runnables posted from JmDNS threads run on
	 * the UI thread.
	 */
	private Handler connectionHandler	= new Handler();

	/**
	 * These fields are filled after a failed restore so DrawPasswordMisMatchDialog can check a
	 * typed password. A non-empty EnteredPassword makes the next restore round skip the download
	 * and restore with that password.
	 */
	private int _RestoreXmlFileVersion;
	private String _XmlPasswordCrib = "";
	private boolean _PasswordErrorOnRestore = false;
	private String EnteredPassword = "";
	private void onStartSelectConnection() {
	    // Runs the platform onStart, then starts the analytics session; onStart calls this before
	    // Kiwi.
	    super.onStart();
	    DBManager.StartFlurryAnalyticSession(this);
	}

	/**
	 * \em onStopSelectConnection ends the flurry session when the activity stops.
	 */
	private void onStopSelectConnection() {
	    super.onStop();
	    DBManager.StopFlurryAnalyticSession(this);
	}


	@SuppressLint("NewApi")
	private void onCreateSelectConnection(Bundle savedInstanceState) {
      
		// Clears the paused flag and blocks background auto sync while this screen is up, before
		// the base onCreate runs.
		Constants.ApplicationPaused = false;
		Constants.AllowToRunBackgroundAutoSync		 = false;
		super.onCreate(savedInstanceState);
		mContext 	=	this;
		
		// A freemium install with no captured email goes to GetEmailAddress, and this screen
		// closes without building its list.
		if(DBManager.GetBooleanFlag(mContext, Constants.IsFreemiumVersion, false)
				&& DBManager.GetStringSharedPrefValue(mContext, "freemium_captured_email", "").equals(""))
		{
			 Intent intent11 = new Intent();
			 intent11.setClass(mContext, GetEmailAddress.class);
			 startActivity(intent11);
			 finish();	
		}
		else
		{
			DBManager.DisableScreenCaptureAbility(this);
			
			DBManager.ChangeLanguage(this, getBaseContext().getResources());
			// When auto-lock has fired, the stored auth string is cleared and Login opens.
			// finish() only schedules closing, so the layout below is still set up.
			if(Constants.AutoLockSystem(this, true))
			{
				DBManager.ClearAuthStr(this);
				Intent intent = new Intent(this, Login.class);
				intent.putExtra("value", "dummy");
				startActivity(intent);
				finish();
			}
			
			setContentView(R.layout.connection);
		
			NewConnectionImagebtn = (ImageButton)findViewById(R.id.NewConnectionImagebtn);
			NewConnectionImagebtn.setOnClickListener(this);
			
			
			// A short click runs the operation on the entry, and a long click offers to manage it.
			ListView lv = getListView();
			lv.setTextFilterEnabled(true);
			lv.setOnItemClickListener(this);
			lv.setLongClickable(true);
			lv.setOnItemLongClickListener(this);
			// Starts with the saved connections; discovered services are merged in later through
			// updateConnection.
			mAdapter = new ConnectionAdapter(this);
			setListAdapter(mAdapter);

			// On these device types discovery is never started; only an information dialog
			// appears, and the saved list stays usable.
			if(DBManager.isNook(mContext) || DBManager.isGoogleTV(mContext))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				if(DBManager.isNook(mContext))
					builder.setMessage(R.string.NookTabletAutoFindInfoMessage);
				else
					builder.setMessage(R.string.GoogleTVAutoFindInfoMessage);
				builder.setCancelable(false);
				builder.setNegativeButton(R.string.okBtnStr, new CancelDialogListener(this));
				AlertDialog warning = builder.create();
				warning.show();
			}
			else
			{
				// Starts discovery without blocking the UI thread.
				ZeroConfigxCallBackProcess();
				
				// Modes 1 (backup) and 2 (restore) look for mBackup servers
				if(getIntent().getExtras().getInt("Mode", -1) == Constants.BACKUP_DATA || getIntent().getExtras().getInt("Mode", -1) == Constants.RESTORE_DATA)
					Toast.makeText(mContext,R.string.connectionSearchForMBackupServersStr , Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mContext,R.string.connectionSearchForMSecureServersStr , Toast.LENGTH_SHORT).show();
			}
		}
	}
	 	
	 	
	 
	// Runs service discovery on a background thread while a progress dialog is shown
	private class ZeroConfigxAsyncTask extends AsyncTask<String, Void, String>  
	{ 	 
			@Override
	        protected void onPreExecute() 
	        {
	        	if(Constants.DEBUG)
	             Log.d("Parth", "SelectConnection - onPreExecute");
	        	
	        	
	        	// Show Progress dialog here 
	        	pd = ProgressDialog.show(mContext, "", getString(R.string.progressMessageStr), true, false);
	        }
	 
	        /**
	         * Only creates JmDNS and registers the listener. Services keep arriving on JmDNS
	         * threads after this returns, and the result is always empty.
	         */
	        protected String doInBackground(String... urls) 
	        {  
	        	String result = "";
	        	 if(Constants.DEBUG)
	        	 Log.d("Parth", "SelectConnection - doInBackground");
	        	
	        	setUpMultiCast();
	                
	            return result;
	        }
	 
	        @Override
	        protected void onPostExecute(String result) 
	        {
	        	
	        	 if(Constants.DEBUG)
	        	 Log.d("Parth", "SelectConnection - onPostExecute");
	        	// The progress dialog covers only the discovery setup. pd is shared, so errors
	        	// from dismiss are ignored.
	        	if(pd != null)
	        	{
	        		try{pd.dismiss();}catch (Exception e) {}
	        	}
	        	  
	        }
	 }
	
	/**
	 * Each call starts a new task; onCreate calls it once per activity instance.
	 */
	private void ZeroConfigxCallBackProcess() 
	{
		ZeroConfigxAsyncTask Task = new ZeroConfigxAsyncTask();
		Task.execute();
	}

	/**
	 * Runs on the AsyncTask worker thread.
	 */
	private synchronized void setUpMultiCast() {
	
		WifiManager wifi = (WifiManager) getSystemService(android.content.Context.WIFI_SERVICE);
		lock = wifi.createMulticastLock("mSecureDNSLock");
		// Reference counted, so each acquire needs a matching release; closejmdns() releases it
		// once.
		lock.setReferenceCounted(true);
		lock.acquire();
		WifiInfo wifiinfo = wifi.getConnectionInfo();
		int intaddr = wifiinfo.getIpAddress();
		// WifiInfo stores the IPv4 address with the first octet in the lowest byte, so the bytes
		// are taken low to high. For example, 0x0101A8C0 gives C0 A8 01 01, which is 192.168.1.1.
		byte[] byteaddr = new byte[] { (byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff),
				(byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff) } ;
		InetAddress addr = null;
		  try{
		    // getByAddress fails only for an array of the wrong length. If addr is still null,
		    // JmDNS chooses its own interface.
		    addr = InetAddress.getByAddress(byteaddr);
		}
		catch(UnknownHostException unknown){
		}
		 if(Constants.DEBUG)
		Log.d("Parth","addr = " + addr);
		// On any failure jmdns keeps its previous value, and discovery is skipped when that value
		// is null.
		try {
			if(addr !=null)
				jmdns = JmDNS.create(addr);
			else
				jmdns = JmDNS.create();
		} catch (IOException e) {
	        Log.d("Parth","Error1: " + e.getMessage());
		    e.printStackTrace();
		}
		catch(Exception e1){
	        Log.d("Parth","Error2: " + e1.getMessage());
		    e1.printStackTrace();
		}
		if(jmdns !=null){
			
			/**
			 * discover services needed by this client
			 */
			 
			String jmdnsServiceType = "";
			
			// Modes 1 and 2 browse for mBackup servers, and every other mode browses for sync
			// servers; "local." is the mDNS domain.
			switch(getIntent().getExtras().getInt("Mode", -1))
			{
				case Constants.BACKUP_DATA :
					jmdnsServiceType = "_mSeven_mBackup._tcp.local.";
					break;
				case Constants.RESTORE_DATA :
					jmdnsServiceType = "_mSeven_mBackup._tcp.local.";
					break;
				default :
					jmdnsServiceType = "_msecuresync._tcp.local.";
			}
		
			/**
			 * Keep the connection list in step with services appearing on the network
			 */
			jmdns.addServiceListener(jmdnsServiceType, new ServiceListener() {
			    
			    // An added event carries only the name and type. The persistent request makes
			    // serviceResolved fire once the address is known, waiting up to 1000 ms.
			    public void serviceAdded(ServiceEvent ev) {//a new service is added in network
				 if(Constants.DEBUG)
			    	Log.d("Parth", "serviceAdded");
			    
			    	 if(jmdns != null) 
			    	 {
			    		 jmdns.requestServiceInfo(ev.getType(), ev.getName(), true, 1000);
			    	 }
					
			    }
			    public void serviceRemoved(ServiceEvent ev) {//service is removed from network, update the list
			    	 if(Constants.DEBUG)
			    	Log.d("Parth", "serviceRemoved");
			    	
			    	 // Selector 1 removes the row by service name, so a saved entry with the same
			    	 // name also leaves the shown list; storage is not written here.
			    	 updateConnection(1,ev.getName(),"");
			        
			    }
			    public void serviceResolved(ServiceEvent event) {//service is resolved, get details.
			    	 if(Constants.DEBUG)
			    	Log.d("Parth", "serviceResolved");
			    	
			        ServiceInfo service = event.getInfo(); 
			        if(service!=null){               
			            // Fetches full info with a 1000 ms timeout; a null result means it was not
			            // resolved in time or discovery was closed, and the event is dropped.
			            JmDNS dns = jmdns;
			            ServiceInfo info = (dns != null) ? dns.getServiceInfo(service.getType(), service.getName(), 1000) : null;
			            if(info != null)
			            {
				            String inetAddr = info.getInetAddress().toString().substring(1) + ":" + info.getPort();
				            
				            if(Constants.DEBUG)
				            	Log.d("Parth", "inetAddr = " + inetAddr);
				            updateConnection(0,info.getName(),inetAddr);
			            }
			        }
			    }
			});      	
		}
	}


	/**
	 * Called from JmDNS threads. The change is posted to the UI thread so the adapter list is only
	 * touched there. Selector 0 adds or replaces by name, 1 deletes by name, and any other value
	 * does nothing.
	 */
	private void updateConnection(final int selector, final String name, final String inetAddress) {

		connectionHandler.postDelayed(new Runnable() 
		{
    		 
            public void run() {
            	
            	switch(selector)
            	{
            	  case 0:
            		  // Discovered entries arrive unsaved and marked zero-config. If the name is
            		  // already listed, setItem replaces that row and marks it saved.
            		  mAdapter.setItem(name, inetAddress, false, true);
                      mAdapter.notifyDataSetChanged();
            		  break;
            	  case 1:
            	      mAdapter.deleteItem(name);
                      mAdapter.notifyDataSetChanged();
            		  break;
            		  
            	}
            }
 
        }, 1);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Nothing happens when the intent has no extras.
		if(getIntent().getExtras() != null) 
		{
			int mode = getIntent().getExtras().getInt("Mode", -1);
	        currentItemId = id;
			// The row id equals the position, so it indexes the list directly; a discovered entry
			// is saved the first time it is used.
			ConnectionBean _myConnection = (ConnectionBean)(mAdapter.getItem((int)currentItemId));
			SaveClickedConnection(_myConnection);
			mClickedConnection = _myConnection;
			ClickedOption = mode;

			switch(mode)
			{
				case Constants.SYNC_DESKTOP: // sync with desktop
						// Marks the run as not cancelled; cancelListener clears this flag.
						DBManager.setThreadState(mContext, true);
						if(Constants.DEBUG)
							Log.d("Custom","SYNC_DESKTOP");
	        			// Cancelling this dialog calls cancelListener. The activity is the
	        			// Runnable, so run() executes on the new thread and branches on
	        			// ClickedOption.
	        			pd = ProgressDialog.show(mContext, "", getString(R.string.progressMessageStr), true, true,cancelListener);
             		    Thread ObjThread = new Thread((Runnable)mContext);  
             		    ObjThread.start();
					break;
				case Constants.BACKUP_DATA: // backup
					{
						// Backup asks for confirmation first; the worker starts only on Continue.
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(R.string.syncSDBackupDialogWarningStr);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.syncAlertContinueStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						
							DBManager.setThreadState(mContext, true);

							ProgressDialogTitle = getString(R.string.backupProgressMessageStr);
		        			pd = ProgressDialog.show(mContext, ProgressDialogTitle, getString(R.string.progressMessageStr), true, true,cancelListener);
		             		Thread ObjThread12 = new Thread((Runnable)mContext);  
		             		ObjThread12.start();
							
						}}).setNegativeButton(R.string.syncAlertCancelStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						
							dialog.cancel();
							
						}});
						AlertDialog warning = builder.create();
						warning.show();
					}
					break;
				case Constants.RESTORE_DATA: // restore
					{
						DBManager.setThreadState(mContext, true);
						if(Constants.DEBUG)
							Log.d("Custom", "RESTORE_DATA");
						// First restore round: run() only fetches the backup list, and handler
						// then calls RestoreProcess.
						IsmDesktopConnection = true;
	         			pd = ProgressDialog.show(mContext, "", getString(R.string.progressMessageStr), true, true,cancelListener);
	             		Thread ObjThread1 = new Thread((Runnable)mContext);  
	             		ObjThread1.start();
					}
					break;
				default:
					break;

			}
		
		}
	}

	/**
	 * Does not stop the worker. It shows a non-cancelable cancelled dialog in place of pd and
	 * clears the thread state, so handler suppresses result dialogs; handler's final block sets
	 * the state back to true.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
	{
		public void onCancel(DialogInterface dialog)
		{
			if(Constants.DEBUG)
				Log.d("Custom", "OnCancelListener");

			pd = ProgressDialog.show(mContext, ProgressDialogTitle, getString(R.string.ProcessCancelledStr), true, false);
			DBManager.setThreadState(mContext, false);
		}
	};

	/**
	 * Runs on the UI thread from handler after a successful list fetch. A null theList does
	 * nothing, and an empty one shows an access error toast.
	 */
	private void RestoreProcess() {
		SourceName = "";
		OriDate = "";
		if(Constants.DEBUG)
			Log.d("Custom", "RestoreProcess - Start");
		if(theList != null)
		{
			if(theList.length == 0){
	            Toast.makeText(this, R.string.syncSDAccessErrorStr , Toast.LENGTH_LONG).show();
			}
			else
			{
				if(Constants.DEBUG)
					Log.d("SelectConnection", "length = " + theList.length);
				
				// Ask the user to select the backup file to restore
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				DBManager.GetDialogTitleView(mContext, builder, R.string.syncBackupSelectDialogTitleStr);
				ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(
						this,  R.layout.alertdialoglist, theList);
				
				builder.setAdapter(array_adapter, new DialogInterface.OnClickListener() {
					
					// item indexes theList. Its caption is matched against CaptionValueList to
					// find the source and original date, and the last match wins if captions
					// repeat. With no match, both stay empty from the reset above.
					public void onClick(DialogInterface dialog, int item) 
					{
						
						ItemValue = item;

						for(int i = 0; CaptionValueList != null && i < CaptionValueList.size(); i++)
						{
							if(theList[ItemValue].equals(CaptionValueList.get(i).Caption))
							{
								OriDate = CaptionValueList.get(i).OriginalDate;
								SourceName = CaptionValueList.get(i).Source;
							}
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						String WarningStr = mContext.getString(R.string.syncSocketRestoreDialogWarningStr);
						
						// The warning names the source and the connection string the list was
						// fetched from.
						WarningStr = WarningStr.replace("[[SOURCENAME]]", SourceName); 
						WarningStr = WarningStr.replace("[[IPADDRESS]]", IPAddressStr);
						
						builder.setMessage(WarningStr);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.syncAlertYesStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							DBManager.setThreadState(mContext, true);
							// Second round: run() now downloads the chosen backup and restores it.
							IsmDesktopConnection = false;
							ProgressDialogTitle = getString(R.string.restoreProgressMessageStr);
	        				pd = ProgressDialog.show(mContext, ProgressDialogTitle, getString(R.string.progressMessageStr), true, true,cancelListener);
	             			Thread ObjThread13 = new Thread((Runnable)mContext);  
	             			ObjThread13.start();
							
						}}).setNegativeButton(R.string.syncAlertCancelStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						
							dialog.cancel();
							
						}});
						AlertDialog warning = builder.create();
						warning.show();
					
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
				
				if(Constants.DEBUG)
					Log.d("Custom", "RestoreProcess - End");
			}
		}
	}

	
	/**
	 * An unsaved entry is stored as a zero-config entry with saveFlag true, and the whole list is
	 * written through saveToDB; saved entries are left as they are.
	 */
	private void SaveClickedConnection(ConnectionBean _myConnection)
	{
		// A picked connection that is not saved yet gets stored
		if(!_myConnection.saveFlag)
		{
			mAdapter.setItem(_myConnection.connectionName, _myConnection.connectionString, true, true);
			mAdapter.saveToDB();
			mAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Stays true until handler has processed the result.
		Constants.ThreadProcessExist = true;

		// Clears the previous round's outcome so handler sees only this round's results.
		ErrorMsg = "";
		ErrorMsg1 = "";
		IsSuccessful = false;
		_XmlPasswordCrib  = "";
		_PasswordErrorOnRestore = false;
		if(ClickedOption == Constants.SYNC_DESKTOP)
		{
			if(Constants.DEBUG)
				Log.d("mSecure1", "SYNC_DESKTOP");
			ConnectionBean myConnection = mClickedConnection;
			mDesktopConnection = new DesktopConnection(mContext, myConnection.connectionString);
         	// handler is passed in so the sync can send progress text as message 1. Caches are
         	// rebuilt only when the sync succeeded and was not cancelled.
         	IsSuccessful = mDesktopConnection.mSecureSync(DBManager.getCrib(mContext), handler );
         	if(IsSuccessful && DBManager.GetThreadState(mContext))
         		MainCache.RebuildArrayLists(this, getFilesDir());
         	ErrorMsg = mDesktopConnection.getErrorString();
		}
		else if(ClickedOption == Constants.BACKUP_DATA)
		{
			if(Constants.DEBUG)
				Log.d("mSecure1", "BACKUP_DATA");

			// Backup first writes the local database to a cache file, then uploads it with a fixed
			// device label and the current timestamp; an error in the first step skips the upload.
			Sync sync = new Sync(mContext);
			if(sync.BackupToCacheFile(false,"MSDB.db") == false){
				ErrorMsg1 = sync.getErrorString();
			}
			if(ErrorMsg1 == "")
			{
				ConnectionBean myConnection = mClickedConnection;
				mDesktopConnection = new DesktopConnection(mContext, myConnection.connectionString);
         		IsSuccessful = mDesktopConnection.CacheFileToMBackup(DBManager.getCrib(mContext), "Android Device" , Util.createTimeStamp() );
         		ErrorMsg = mDesktopConnection.getErrorString();
       			
			}
		}
		else if(ClickedOption == Constants.RESTORE_DATA)
		{
			if(IsmDesktopConnection)
			{
					ConnectionBean myConnection = mClickedConnection;
					mDesktopConnection = new DesktopConnection(mContext, myConnection.connectionString);
					IPAddressStr = myConnection.connectionString;
					// Only the captions are kept for display; a null list yields an empty array.
					CaptionValueList = mDesktopConnection.getMBackupFileList(DBManager.getCrib(mContext));
					// Fill new array only for display
					Vector<String> v = new Vector<String>();
					for(int i = 0; CaptionValueList != null && i < CaptionValueList.size(); i++)
					{
						v.addElement(CaptionValueList.get(i).Caption);
					}
			        theList = new String[v.size()];
			        v.copyInto(theList);
			        
			        if(theList != null && theList.length != 0)
			        	IsSuccessful = true;
			        else
			        {
			        	// An empty list counts as an error. The server's message is used when the
			        	// run was not cancelled and a message exists; otherwise a generic access
			        	// error is used.
			        	if(DBManager.GetThreadState(mContext) && mDesktopConnection.getErrorString() != "" && mDesktopConnection.getErrorString() != null)
			        		ErrorMsg1 = mDesktopConnection.getErrorString();
			        	else
			        		ErrorMsg1 = mContext.getString(R.string.syncSDAccessErrorStr);

			        	IsSuccessful = false;
			        }
			}
			else
			{
				// An empty EnteredPassword marks a first try, so the chosen backup is downloaded.
				// A retry with a typed password reuses the file already downloaded.
				if(EnteredPassword.equals("") )
				{
					if(mDesktopConnection.mBackupToCacheFile(DBManager.getCrib(mContext), SourceName, OriDate) == false)
						ErrorMsg1 = mDesktopConnection.getErrorString();
				}
				if(ErrorMsg1 == "" )
				{
					Sync sync = new Sync(mContext);
					IsSuccessful = sync.RestoreFromCacheFile(EnteredPassword);
					ErrorMsg = sync.getErrorString();
					if(IsSuccessful && DBManager.GetThreadState(mContext))
		         		MainCache.RebuildArrayLists(this, getFilesDir());
					else{
						// On failure the password details are kept so handler can offer the
						// password prompt.
						_PasswordErrorOnRestore = sync.SyncPasswordError ;
						_XmlPasswordCrib = sync.XmlPasswordCrib;
						_RestoreXmlFileVersion = sync.RestoreXmlFileVersion;
					}
				}
			}
		}
		
		// Message 0 marks the work as done; it is sent even after a cancel.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Created on the UI thread during construction, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			// Cleared on every message, so a later restore round downloads again unless the
			// password prompt sets it anew.
			EnteredPassword = "";
			switch (msg.what) 
			{
		    	case 0:
		    		{
		    		CloseActivity = false;
		        	pd.dismiss();
     
		    		
		    		// Checks run in this order: preparation error, then success, then main error.
		    		// When the run was cancelled, no error dialog is shown.
		    		if(ErrorMsg1 != "")
		    		{
		    			if(Constants.DEBUG)
		    				Log.d("SelectConnection", "ErrorMsg1 = " + ErrorMsg1);
		    			if(DBManager.GetThreadState(mContext))
		    			{
		    				DialogMessage = ErrorMsg1;
		    				showDialog(DIALOG_EXIT);
		    			}
		    		}
		    		else if(IsSuccessful)
		    		{
		    			if(ClickedOption == Constants.BACKUP_DATA)
		    			{
		    				if(DBManager.GetThreadState(mContext))
		    				{
		    					// On success, discovery stops before the message is shown, and
		    					// CloseActivity makes OK finish the activity; a cancelled run
		    					// simply finishes.
		    					closejmdns();
		    					DialogMessage = mContext.getString(R.string.syncBackupSuccessfulStr);
		    					CloseActivity = true;
		    					showDialog(DIALOG_EXIT);
		    				}
		    				else
		    					finish();
		    			}
		    			else if(ClickedOption == Constants.RESTORE_DATA)
		    			{
		    				if(IsmDesktopConnection)
		    				{
		    					if(Constants.DEBUG)
		    						Log.d("SelectConnection", "Handler 1");
		    					// Switches to the second restore round before showing the backup
		    					// list.
		    					IsmDesktopConnection = false;
								RestoreProcess();
		    				}
		    				else
							{
								if(Constants.DEBUG)
									Log.d("SelectConnection", "Handler 2");

		    					if(DBManager.GetThreadState(mContext))
		    					{
		    						closejmdns();
		    						DialogMessage = mContext.getString(R.string.syncRestoreSuccessfulStr);
		    						CloseActivity = true;
		    						showDialog(DIALOG_EXIT);
		    						DBManager.DisableAutoSyncByRestoreTask(mContext);
		    					}
		    					else
		    						finish();
							}
		    			}
		    			else if(ClickedOption == Constants.SYNC_DESKTOP)
		    			{
		    				if(DBManager.GetThreadState(mContext))
		    				{
		    					closejmdns();
		    					DialogMessage = DBManager.SyncStatusMessage(mContext, true);
								CloseActivity = true;
		    					showDialog(DIALOG_EXIT);
		    				}
		    				else
		    					finish();
		    			}
		    			
		    		}
		    		else
		    		{
		    			if(Constants.DEBUG)
		    				Log.d("SelectConnection", "ErrorMsg = " + ErrorMsg);
		    			if(ErrorMsg != "" && ErrorMsg != null)
		    			{
		    				if(DBManager.GetThreadState(mContext))
		    				{
		    					// A password mismatch on restore opens the password prompt instead
		    					// of showing the error text.
		    					if(_PasswordErrorOnRestore)
		    					{
		    				    	DrawPasswordMisMatchDialog();
		    					}
		    					else
		    					{
		    						DialogMessage = ErrorMsg;
		    						showDialog(DIALOG_EXIT);
		    					}
		    					
		    				}
		    			}
		    		}
		    		
		    		// All processing completed here ..
		    		DBManager.setThreadState(mContext, true);
					// Reached for every message 0, after the thread state was set back to true so
					// the next operation starts uncancelled.
					Constants.ThreadProcessExist = false;
		    		}
		    		
		    		break;
		    	case 1:
		    		{
		    		// Progress text sent by the worker in obj; it is ignored after a cancel so the
		    		// cancelled message stays visible.
		    		if(Constants.DEBUG)
		    			Log.d("SyncFromEmail","Parth - handleMessage -- " + msg.obj);
	                if(DBManager.GetThreadState(mContext) )
	                	pd.setMessage(msg.obj+"");
		    		}
		    		break;
			}
		}
	};
	
	 private void DrawPasswordMisMatchDialog()
	    {
	    	if(Constants.DEBUG)
	    		Log.d("Parth", "DrawPasswordMisMatchDialog");
			// Shows a text field only when the backup has a password crib. With an empty crib it
			// asks for confirmation, and the hidden field reads as empty.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			DBManager.GetDialogTitleView(mContext, builder, R.string.RestorePasswordNotMatchTitleStr);
			
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
			final EditText editpassword = (EditText) textEntryView.findViewById(R.id.password_edit);
			
			if(!_XmlPasswordCrib.equals(""))
				builder.setView(textEntryView);
			else
				builder.setMessage(getString(R.string.RestorePassBlankConfirmStr));
				
			builder.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {

	        	String PasswordStr = "";
	    		if(editpassword.getText() != null)
	    			PasswordStr = editpassword.getText().toString();
                
	    		if(PasswordStr.length() > 40)// Passwords longer than 40 characters are rejected
	    		{
	    			Toast.makeText(mContext, R.string.tooHighPasswdCharStr, Toast.LENGTH_LONG).show();
	    			DrawPasswordMisMatchDialog();	
	    		}else
	    		{
    			
	    			    String EnteredPasswordCrib = "";
	    			    // The typed password becomes a crib using the method for the backup's
	    			    // format version, either 1 or 2 and above; any other version leaves the
	    			    // crib empty. A mismatch reopens this prompt.
	    			    if(_RestoreXmlFileVersion == 1)
	    			    	EnteredPasswordCrib = DBManager.GetEncryptedPasswordForDBV1(mContext, editpassword.getText().toString());
	    			    else if(_RestoreXmlFileVersion >= 2)
	    			    	EnteredPasswordCrib = DBManager.GetEncryptedPassword(mContext, editpassword.getText().toString());
						if(!EnteredPasswordCrib.equals(_XmlPasswordCrib))
						{
							Toast.makeText(mContext, R.string.SyncPasswordNotMatch, Toast.LENGTH_LONG).show();
							DrawPasswordMisMatchDialog();
						}
						else
						{
							if(Constants.DEBUG)
								Log.d("Parth", "EnteredPasswordCrib matched");
							if((PasswordStr.equals("")) || (PasswordStr.equals(null))) // if empty then we are putting default
							{
								PasswordStr = Constants.XMLBlankPassword;
							}
							// The typed text, or the blank-password constant, is kept for run(),
							// which then skips the download and restores from the cached file.
							EnteredPassword = PasswordStr;
							ProgressDialogTitle = getString(R.string.restoreProgressMessageStr);
		        			pd = ProgressDialog.show(mContext, ProgressDialogTitle, getString(R.string.progressMessageStr), true, true,cancelListener);
		             		Thread ObjThread = new Thread((Runnable)mContext);  
		             		ObjThread.start();	
						}
	    		}
	        }
	    	});

			// Cancel closes the prompt and abandons the restore.
			builder.setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        
	        }});

			 
			AlertDialog alert = builder.create();
			alert.show();
	    }
	
	/**
	 * Id of the result dialog built by onCreateDialogSelectConnection.
	 */
	private static final int DIALOG_EXIT = 0;
	/**
	 * Dialog 0 shows DialogMessage with an OK button that finishes the activity only when
	 * CloseActivity is set; other ids go to the base class.
	 */
	private Dialog onCreateDialogSelectConnection(int id) {
		Dialog dialog = null;
		
		switch(id)
		{
		    case DIALOG_EXIT:
		    	dialog = new AlertDialog.Builder(SelectConnection.this)
                    .setMessage(DialogMessage)
                    .setNegativeButton(R.string.okBtnStr, new CloseActivityListener(this))
                    .create();
		    	break;
		    default:
				dialog = super.onCreateDialog(id);
		    	break;
		}

		return dialog;
	}

    /**
     * showDialog reuses the dialog built the first time for an id, so the current DialogMessage is
     * applied here after the language is set again.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {

        DBManager.ChangeLanguage(this, getBaseContext().getResources());
        switch (id) {
        case DIALOG_EXIT:
        	AlertDialog alertDialog = (AlertDialog) dialog;
    		alertDialog.setMessage(DialogMessage);
    		alertDialog.show();
        	break;
        }

    }

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		 // Options depend on the entry kind. A manual entry can be edited, duplicated or deleted,
		 // a discovered unsaved entry can be added, and a discovered saved entry can be removed.
		 currentItemId = id;
		 final ConnectionBean  myConnection = (ConnectionBean) mAdapter.getItem((int)currentItemId);
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         
		if(myConnection.IsZeroConnection == false)
		{

	         builder.setItems(R.array.connectionOptions, new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int item) {
	                 switch(item)
	                 {
	                     case 0 :
	                    	 Intent intent = new Intent(mContext, EditConnection.class);
	                    	 intent.putExtra("edited", true);
	                    	 intent.putExtra("duplicate", false);
	                    	 intent.putExtra("connectionName", myConnection.connectionName);
	                    	 // For an unsaved entry, the string is sent with " Manual" appended.
	                    	 if(myConnection.saveFlag)
	                    		 intent.putExtra("connectionString", myConnection.connectionString);
	                    	 else
	                    		 intent.putExtra("connectionString", myConnection.connectionString + " Manual");

	                    	 intent.putExtra("Mode", getIntent().getExtras().getInt("Mode", -1));
	                    	 // Edit and duplicate both use request code 555; the command extra in
	                    	 // the result decides what happens.
	                    	 startActivityForResult(intent, Constants.EDIT_CONNECTION_BEAN);
	                         break;
	                     case 1:
	                         intent = new Intent(mContext, EditConnection.class);
	            			 intent.putExtra("connectionName", myConnection.connectionName + " Duplicate");
	                    	 intent.putExtra("edited", false);
	                    	 intent.putExtra("duplicate", true);
	                    	 intent.putExtra("connectionString", myConnection.connectionString);
	                    	 intent.putExtra("Mode", getIntent().getExtras().getInt("Mode", -1));
	                         startActivityForResult(intent, Constants.EDIT_CONNECTION_BEAN);
	                         break;
	                     case 2:
	                    	 // Only saved entries can be deleted, and the list is written back
	                    	 // after removal.
	                    	 if(myConnection.saveFlag)
	                    	 {
	                    		 mAdapter.deleteItem(myConnection.connectionName);
	                    		 mAdapter.saveToDB();
	                    		 mAdapter.notifyDataSetChanged();
	                    	 }
	                    	 else
	                    		 Toast.makeText(getApplicationContext(), R.string.connectionZeroConfigNoDelete, Toast.LENGTH_SHORT).show();
	                         break;
	                 }
	             }
	         });
		}
		else if(myConnection.saveFlag == false)
		{
			CharSequence[] items = {getString(R.string.syncAddConnectionButStr)};

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    mAdapter.setItem(myConnection.connectionName, myConnection.connectionString, true, true);
                    mAdapter.saveToDB();
                    mAdapter.notifyDataSetChanged();
               }
            });
		}
		else
		{
			CharSequence[] items = {getString(R.string.syncRemoveButStr)};

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                	 if(myConnection.saveFlag)
                	 {
                		 mAdapter.deleteItem(myConnection.connectionName);
                		 mAdapter.saveToDB();
                		 mAdapter.notifyDataSetChanged();
                	 }
                	 else
                		 Toast.makeText(getApplicationContext(), R.string.connectionZeroConfigNoDelete, Toast.LENGTH_SHORT).show();
               }
            });
		}

        AlertDialog alert = builder.create();
        alert.show();
        // Returning true consumes the long click, so no short click follows.
        return true;
    }

	private void onActivityResultSelectConnection(int requestCode, int resultCode, Intent data) {
	    // Request codes are not checked. Command 0 saves, first removing the old name when edited,
	    // and command 1 deletes. RESULT_OK without data or extras, or any code other than OK and
	    // CANCELED, shows a save error.
	    if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
	        String connectionName = data.getExtras().getString("connectionName");
	        String connectionString = data.getExtras().getString("connectionString");
	        String OldconnectionName = data.getExtras().getString("OldconnectionName");


	        int cmd = data.getExtras().getInt("command");
            boolean edited = data.getExtras().getBoolean("edited");
	        
	        switch(cmd)
	        {
	            case Constants.SAVE_CMD: // save connection
                    if (edited) {
                        mAdapter.deleteItem(OldconnectionName);
                    }
                    // Entries saved here are manual ones; a name already in the list is replaced.
                    mAdapter.setItem(connectionName, connectionString, true, false);
                    mAdapter.saveToDB();
                    mAdapter.notifyDataSetChanged();
	                break;
	                
	            case Constants.DELETE_CMD: // delete connection
	                mAdapter.deleteItem(connectionName);
	                mAdapter.saveToDB();
	                mAdapter.notifyDataSetChanged();
	                break;
	        }
        } 
	    else if(resultCode != Activity.RESULT_CANCELED) {
	        Toast.makeText(getApplicationContext(), R.string.connectionSaveErrorStr, Toast.LENGTH_SHORT).show();
	    }

        super.onActivityResult(requestCode, resultCode, data);
	}
	


	public boolean onCreateOptionsMenu(Menu menu) {
	    // The menu is inflated only below API 11; from API 11 on, the add button in the layout is
	    // the way to add an entry.
	    if(Build.VERSION.SDK_INT < 11)
	    {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.sync_menu, menu);
	    }
		return super.onCreateOptionsMenu(menu);
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.connectionAddNewID) {
			NewConnectionProcess();
		}
		return super.onOptionsItemSelected(item);
	}

	private void NewConnectionProcess() {
		 // Opens EditConnection for a new entry with request code 456 and passes on the current
		 // Mode.
		 Intent intent = new Intent(this, EditConnection.class);
		 intent.putExtra("connectionName", "");
		 intent.putExtra("connectionString", "");
		 intent.putExtra("isadded", true);
		 intent.putExtra("Mode", getIntent().getExtras().getInt("Mode", -1));
		 startActivityForResult(intent, Constants.NEW_CONNECTION_BEAN);
	}

	// Adapter for displaying connections
	public class ConnectionAdapter  extends BaseAdapter {
	    private LayoutInflater mInflater;
	    /**
	     * Kept in memory; changes reach storage only through saveToDB.
	     */
	    private ArrayList<ConnectionBean> mConnections;
	    private Context mContext;
		private TextView tv;
		private ImageView im;

	    public ConnectionAdapter(Context context) {
	        mContext = context;
	        mInflater = LayoutInflater.from(mContext);
	        // Starts with the saved connections from DBManager.
	        mConnections = DBManager.getConnections(mContext);
	    }

	    public int getCount() {
	        return mConnections.size();
	    }

	    public Object getItem(int position) {
	        return mConnections.get(position);
	    }

	    public long getItemId(int position) {
	        // The id equals the position, and the click handlers rely on this.
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A new row view is inflated on every call, and convertView is not used.
	        View view  = mInflater.inflate(R.layout.alertdialoglist_sync,null);
			tv = (TextView) view.findViewById(android.R.id.text1);
 			tv.setTextAppearance(mContext, R.style.ListFont);
 			String HtmlStr = "<small>" +  htmlText(mConnections.get(position).connectionName) + "</small>";
 			if(mConnections.get(position).IsZeroConnection == false)
 				HtmlStr = HtmlStr + "<br /><small><small>" + htmlText(mConnections.get(position).connectionString) + "</small></small>";
 			
 			tv.setText(Html.fromHtml(HtmlStr));
 			tv.setHeight(75);
 			tv.setPadding(0, 4, 12, 4);
 			tv.setSingleLine(false);
 			
 			/**
 			 * Icon showing the kind of connection
 			 */
 			im = (ImageView) view.findViewById(R.id.SyncImgId);
 			im.setBackgroundResource(mConnections.get(position).ConnectionIcon);

	        return view;
	    }

	    private String htmlText(String text) {
	        // A null text is shown as the literal word null.
	        return text == null ? "null" : TextUtils.htmlEncode(text);
	    }

	    public void clearItems() {
	        mConnections.clear();
	    }

	    public boolean deleteItem(String connectionName) {
	        // Removes only the first entry with this name and returns whether one was found.
	        boolean deleted = false;
	        for(int i = 0 ; i < mConnections.size() ; i++) {
	            if(connectionName.equals(mConnections.get(i).connectionName)) {
	                mConnections.remove(i);
	                deleted = true;
	                break;
	            }
	        }
	        return deleted;
	    }

	    public boolean nameExist(String connectionName) {
	        // True if any entry has this name; the loop checks every entry even after a match.
	        boolean valid = false;
	        for (Iterator<ConnectionBean> iterator = mConnections.iterator(); iterator.hasNext();) {
	            ConnectionBean myConnection = iterator.next();
	            if(connectionName.equals(myConnection.connectionName)) {
	                valid = true;
	            }
	        }

	        return  valid;
	    }

	    public void addItem(String connectionName, String connectionString,boolean saveFlag,boolean IsZeroConnection){
	        ConnectionBean myConnection = new ConnectionBean();
	        myConnection.connectionName = connectionName;
	        myConnection.connectionString = connectionString;
	        myConnection.saveFlag = saveFlag;
	        myConnection.IsZeroConnection = IsZeroConnection;
	        
	        // The icon depends on the kind: Wifi_ForDB_Icon for manual entries,
	        // WIFI_NamedConnection_Icon for discovered ones.
	        if(myConnection.IsZeroConnection == false)
	        	myConnection.ConnectionIcon = Constants.Wifi_ForDB_Icon;
	        else
	        	myConnection.ConnectionIcon = Constants.WIFI_NamedConnection_Icon;
	        mConnections.add(myConnection);
	        
	        if(Constants.DEBUG)
	        	Log.d("Parth", "setItem --- connectionName=" + connectionName + " connectionString= " + connectionString + " IsZeroConnection=" + IsZeroConnection + " saveFlag="+ saveFlag);

	    }
	    
	    public void setItem(String connectionName, String connectionString, boolean saveFlag, boolean IsZeroConnection) {
	        // Replaces the first entry with the same name, or appends a new one. A replacement
	        // always gets saveFlag true and Wifi_ForDB_Icon whatever the arguments, so a
	        // rediscovered service whose name is already listed shows as saved; only a new entry
	        // uses the given saveFlag.
	        boolean valid = false;
	        for(int i = 0 ; i < mConnections.size() ; i++) {
	        	
	        	if(Constants.DEBUG)
	        	Log.d("Parth", connectionName +" = " + mConnections.get(i).connectionName);
	            if(connectionName.equals(mConnections.get(i).connectionName)) {
	            	
	            	if(Constants.DEBUG)
	            		Log.d("Parth", "connectionString = " + connectionString);
	                ConnectionBean myConnection = new ConnectionBean();
	                myConnection.connectionName = connectionName;
	                myConnection.connectionString = connectionString;
	                myConnection.IsZeroConnection = IsZeroConnection;
	                myConnection.ConnectionIcon =  Constants.Wifi_ForDB_Icon;
	                myConnection.saveFlag = true;
	                mConnections.set(i, myConnection);
	                valid = true;
	                break;
	            }
	        }

	        if(!valid) {
	            addItem(connectionName, connectionString,saveFlag,IsZeroConnection);
	        }
	    }

	    public boolean saveToDB(){
	    	if(Constants.DEBUG)
	    		Log.d("Parth", "saveToDB");
	        // Passes the whole in-memory list to DBManager, discovered unsaved entries included.
	        return DBManager.saveConnections(mContext, mConnections);
	    }
	}

	@Override
	public void onClick(View v) {
		// Follows the same path as the add menu item.
		if(v.getId() == R.id.NewConnectionImagebtn)
			NewConnectionProcess();
	}
	
	   private void onResumeSelectConnection() {
			// Clears the paused flag, starts the recurring auto sync thread and runs the auto
			// logout check, all before the base onResume.
			Constants.ApplicationPaused = false;
			DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds); // Start Thread for AutoSyncProcess
			if(Constants.DEBUG)
				Log.d("", "SelectConnection - onResume");
	        DBManager.AutoLogOutProcess(this, false);// not forced to logout
	        super.onResume();
	    }
	    
	    private void onPauseSelectConnection() {
	    	
	        if(Constants.DEBUG)
	        	Log.d("Select Connection", "onPause");
	        
	        // Triggers auto sync and stores the current time through DBManager as the screen
	        // leaves.
	        DBManager.ImmediateFireAutoSyncProcess(mContext);

	        DBManager.setCurrentMilies(this);			

	        // JmDNS is closed off the UI thread. onResume does not restart discovery; only a new
	        // onCreate does.
	        if(jmdns!=null || lock!=null){// close service discovery on a background thread
        	Thread mThread = new Thread(new CloseJmdnsRunnable(this));
        	mThread.start();
		}
	     
	        super.onPause();
	    }

	   /**
	    * Package-private so CloseJmdnsRunnable can call it. Releases the lock once and closes the
	    * shared jmdns, ignoring errors; both are then set to null, so a second call does nothing.
	    */
	   final synchronized void closejmdns() { 
		   if (lock != null) 
		   { 
			   lock.release(); 
			   lock = null; 
		   }

		   try 
		   { 
			   if (jmdns != null) 
			   { 
				   jmdns.close(); 
				   jmdns = null; 
			   } 
		   } 
		   catch (Exception e) {} 
	   }		
	   
		private void onDestroySelectConnection() {
			super.onDestroy();
		}
		

		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			// Kiwi sees the result first; only a result it does not handle reaches the connection
			// logic.
			if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
				onActivityResultSelectConnection(requestCode, resultCode, data);
			}
		}

		@Override
		public void onCreate(Bundle bundle) {
			// The activity's own setup runs before Kiwi, and the other lifecycle methods keep the
			// same order.
			onCreateSelectConnection(bundle);
			Kiwi.onCreate(this, false);
		}

		@Override
		public Dialog onCreateDialog(int id) {
			// Kiwi may supply a dialog for its own ids; otherwise the result dialog is built.
			Dialog dialog = Kiwi.onCreateDialog(this, id);
			return (dialog != null) ? dialog : onCreateDialogSelectConnection(id);
		}

		@Override
		public Dialog onCreateDialog(int id, Bundle bundle) {
			Dialog dialog = Kiwi.onCreateDialog(this, id);
			// This variant falls back to the base class, not to the result dialog.
			return (dialog != null) ? dialog : super.onCreateDialog(id, bundle);
		}

		@Override
		public void onDestroy() {
			onDestroySelectConnection();
			Kiwi.onDestroy(this);
		}
		
		@Override
		public void onPause() {
			onPauseSelectConnection();
			Kiwi.onPause(this);
		}

		@Override
		public void onResume() {
			onResumeSelectConnection();
			Kiwi.onResume(this);
		}

		@Override
		public void onStart() {
			onStartSelectConnection();
			Kiwi.onStart(this);
		}

		@Override
		public void onStop() {
			onStopSelectConnection();
			Kiwi.onStop(this);
		}

}
