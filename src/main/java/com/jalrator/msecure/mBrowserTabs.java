/*
 * Runs the in-app browser: a TabHost whose tabs each host an mBrowser activity through a
 * LocalActivityManager, shown in a horizontally scrolling strip of custom indicators. Tabs are
 * never removed; closing one only hides its indicator, and each indicator's close-button tag (tab
 * index plus one) is the key that menu actions, title, favicon and base-URL updates use to find a
 * tab. The activity reaches the tab activities only through broadcasts on one action string, each
 * carrying an "action" extra and usually a "tag" extra. The TabHost, scroll view, context and
 * activity sit in static fields so the static helpers can reach them, so onCreate must run before
 * any helper is called. The create, start, resume, pause, stop and destroy callbacks run this
 * class's own handling first and then forward to Kiwi.
 */
package com.jalrator.msecure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;

/**
 * <code><pre>
 * CLASS:
 *  Handles Displaying TabView
 *  
 * RESPONSIBILITIES:
 *  Handles Displaying TabView and also manage WEbBrowsr Object
 *  
 * COLABORATORS:
 * 	mWebView.class, Constants.class
 *  
 *  USAGE:
 *  See each method.
 *  
 * </pre></code>
 */
public class mBrowserTabs extends SherlockFragmentActivity  implements View.OnClickListener
{	
	/**
	 * Static handle to the running tab activity, used by PerformBrowserTabAction to refresh the
	 * options menu from static code.
	 */
	public static SherlockFragmentActivity mBrowserTabActivity ;
	public Activity mBrowserTabsActivity ;
	/**
	 * Set in onCreate and onNewIntent; every static helper builds views and sends broadcasts
	 * through it, so those helpers need an instance to have been created first.
	 */
	private static Context mContext;
    /**
     * Shared tab host; assigned in SetBrowserLayout and read by every static method, so calling
     * those methods before onCreate fails on null.
     */
    public static TabHost tabs=null;
    public static HorizontalScrollView  HScrollView =null;
    /**
     * Suffix for tab spec ids, incremented after each addTab, so ids stay distinct for as long as
     * the process lives, even across new instances of this activity.
     */
    public static int TabCount=1;
    private ImageButton BtnNewTab;
    /**
     * Posts the delayed scroll that brings a newly added indicator into view.
     */
    static Handler mHandler = new Handler() ;
    static  public int FILECHOOSER_RESULTCODE=1;
    /**
     * Tag of the tab waiting for a file-chooser result; onActivityResult sends the result to this
     * tag and then resets it to empty.
     */
    static public String  CurrentActivityTag ="";
    static  public boolean EnableRequestDesktopSite =true;
    /** Runs the tabs' mBrowser activities; they are destroyed with this activity. */
    private LocalActivityManager mLocalActivityManager;

    /**
     * Private body of onStart; the public onStart calls it and then Kiwi.
     */
    private void onStartmBrowserTabs() 
	{
		super.onStart();  
		// Recorded on start and cleared to empty in onDestroymBrowserTabs.
		Constants.RestartActivityName = getPackageName().toString() +".mBrowserTabs";

		DBManager.StartFlurryAnalyticSession(this);
	
	}
    
    private void onStopmBrowserTabs() 
	{
		super.onStop();
	
		//Flurry
		DBManager.StopFlurryAnalyticSession(this);
	}
    
    
	/**
	 * <pre>
	 * onPrepareOptionsMenu()
	 *  Code to build virtual menu item
	 *  
	 * @param menu.
	 * @return boolean if true it colud show the menu other it could not display menu on screen.
	 * @see Menu object and its supported methods
	 * </pre>
	 * */
	 @Override
	    public boolean onPrepareOptionsMenu(Menu menu)
	 {
	     if(Constants.DEBUG)
		 	Log.d("DevLog", "mBrowserTabs - onPrepareOptionsMenu");
	     
	     // Clearing first keeps items from doubling up, because the menu is inflated again each
	     // time it is prepared.
	     menu.clear();
	     mBrowserTabsActivity = this ;
		 MenuInflater inflater = getSupportMenuInflater();
		 
	     inflater.inflate(R.menu.mbrowser_menu, menu);   
	     return super.onPrepareOptionsMenu(menu);
    }
  
	 
		
    /**
	 * <pre>
	 * onOptionsItemSelected()
	 *  Action Take when any Menu item selected.
	 *  
	 * @param item(MenuItem) - Object of Selected Menu Item
	 * @return boolean if true it colud show the menu other it could not display menu on screen.
	 * @see MenuItem object and its supported methods
	 * </pre>
	 * */
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	 
	    	if(Constants.DEBUG)
			 	Log.d("DevLog", "mBrowserTabs - onOptionsItemSelected");

	    	// Handle item selection
	    	int itemId = item.getItemId();
	    	 tabs.getCurrentTab();
	    	 
	    	 String tag = "";
	    	 // Tabs are only hidden and never removed, so index plus one still equals the
	    	 // close-button tag that buildTabIndicator gave that tab; for example the third tab,
	    	 // index 2, gets "3".
	    	 tag =String.valueOf(tabs.getCurrentTab()+1);
	    	 
	    	 if(Constants.DEBUG)
				 	Log.d("DevLog","Current Tab: " +  tabs.getCurrentTab());
	    	 
	         // The lock, overflow and favourite-login items are not handled here; they are
	         // broadcast to the tab whose tag matches.
	         if (itemId == R.id.lockMenuButton) //LOCK
     		 {
	        	 CallBroadCastReceiver("action_lock", tag,"" );
     		 } 
	         else if (itemId == R.id.OverflowMenuBtn) //Overflow
		 	 {
	        	 CallBroadCastReceiver("action_overflow", tag,"" );
		 	 
		 	 }  
	         else if (itemId == R.id.FavWebLoginMenuButton) //fav web login
		 	 {
	        	 CallBroadCastReceiver("action_favweblogin", tag,"" );
		 	 
		 	 }
	         else if (itemId == android.R.id.home)
	 		 {
	        	 	// The home button leaves the browser for the main view without touching the
	        	 	// open tabs.
	        	 	DBManager.RestartMainViewActivity(mContext);
	 		 }	    	 
	    	return super.onOptionsItemSelected(item);
	    }
	    
	    /**
	     * Sends one broadcast to the tabs; Result is always empty from the callers here. Setting
	     * the package limits delivery to receivers in this app.
	     */
	    final void CallBroadCastReceiver(String Action,String mWebViewTag,String Result)
		 {
			 Intent i = new Intent();
			 i.setAction( "com.jalrator.msecure.mBrowserBroadCast");
			 i.setPackage(mContext.getPackageName());
			 i.putExtra("action",Action);
			 i.putExtra("tag",mWebViewTag);
			 i.putExtra("result", Result);
			 mContext.sendBroadcast(i);
		 }
	    
	    
	 private void onDestroymBrowserTabs() 
	    {
			if(Constants.DEBUG)
			 	Log.d("DevLog", "mBrowserTabs - onDestroy");

			super.onDestroy();
			// Destroys the embedded tab activities together with this one; isFinishing tells the
			// manager whether the host is being finished or only recreated.
			mLocalActivityManager.dispatchDestroy(isFinishing());
			// Cleared so the stored name no longer points here once this activity is gone.
			Constants.RestartActivityName = "";
	    }
    
	    /**
		 * <pre>
		 * onNewIntent()
		 *  Switches to an open tab with the same base URL and asks it to reload,
		 *  otherwise opens a new tab for the intent.
		 *  
		 * @param intent(Intent) - Intent delivered to this activity
		 * @see Intent object and its supported methods
		 * </pre>
		 * */
		@Override
		protected void onNewIntent(Intent intent) {

			Constants.ApplicationPaused=false;
			Constants.AllowToRunBackgroundAutoSync = false;
			if(Constants.DEBUG)
				Log.d("DevLog", "mBrowserTabs - onNewIntent");			

			// An existing instance can be reused, so the static context and activity are reset to
			// it before any helper runs.
			mContext = this ;
			mBrowserTabActivity = this;
			DBManager.AddTransitionAnimation(mContext,true );
			super.onNewIntent(intent);

			//Assign Data
			if(intent.getExtras()!=null)
			{			
				boolean TabExist = false ;
				String TagNumber ="";	
				// If no tab matches, TabExist stays false and a new tab is drawn below; the reload
				// broadcast is still sent, with an empty tag.
				if(tabs!=null)
				{
					// Only visible indicators are compared, so a closed (hidden) tab with the same
					// base URL is never reused.
					for(int z = 0 ; z < tabs.getTabWidget().getChildCount(); z++)
					{ 

						// Check All Visible Tabs
						if(tabs.getTabWidget().getChildTabViewAt(z).getVisibility()== View.VISIBLE)
						{

							// Base URL that ChangeBaseURL stored in this indicator for the tab's
							// current page.
							String TabbaseURL  = ((TextView)tabs.getTabWidget().getChildTabViewAt(z).findViewById(R.id.TabBaseUrl)).getText().toString(); 

							// A missing or empty "url" extra never matches an existing tab, so a new
							// tab is always opened for it.
							if(intent.getExtras().getString("url")!=null&&!intent.getExtras().getString("url").equals("") )
							{

								// The incoming URL is reduced to its base before comparing, so any
								// page on the same site matches the tab.
								String CurrentBaseUrl = DBManager.GetBaseURL(intent.getExtras().getString("url"));
								if(Constants.DEBUG)
									Log.d("DevLog", "TabbaseURL = " + TabbaseURL);
								if(Constants.DEBUG)
									Log.d("DevLog", "CurrentBaseUrl = " + CurrentBaseUrl);

								//If Found Any exist Base URL Then just navigate that URL
								if(CurrentBaseUrl.equals(TabbaseURL))
								{

									ImageButton closebtn = (ImageButton)tabs.getTabWidget().getChildTabViewAt(z).findViewById(R.id.mTabClose);
									// The close-button tag is the tab's key; it is sent as the
									// target of the reload broadcast below.
									TagNumber = closebtn.getTag().toString();
									tabs.setCurrentTab(z);
									TabExist = true ;
									break;
								}
							}
						}
					}

					// Sent whether or not a tab matched, with the URL and login extras of the
					// incoming intent; with no match the tag is the empty string.
					Intent i = new Intent();
					i.setAction( "com.jalrator.msecure.mBrowserBroadCast");
					i.setPackage(getPackageName());
					i.putExtra("action","reload");
					i.putExtra("tag",TagNumber);
					i.putExtra("url",intent.getExtras().getString("url"));

					i.putExtra("uname",intent.getExtras().getString("uname"));
					i.putExtra("password",intent.getExtras().getString("password"));
					i.putExtra("table_name",intent.getExtras().getString("table_name"));
					i.putExtra("row_id",intent.getExtras().getString("row_id"));

					sendBroadcast(i);
				}




				// No open tab for this site, so the intent's data opens a new tab instead.
				if(TabExist==false)
				{
					DrawTabOnStart(intent);
				}



			}

		}

    
    	 /**
    	 * <pre>
    	 * onCreate()
    	 *  this function will Initialize all objects which is most important.
    	 *  
    	 * @param savedInstanceState(Bundle)
    	 * @see Android Intent
    	 * </pre>
    	 * */
    	    
	    private void onCreatemBrowserTabs(Bundle savedInstanceState) 
	    {
	    	 Constants.ApplicationPaused=false;
		    Constants.AllowToRunBackgroundAutoSync = false;

	      if(Constants.DEBUG)
			 	Log.d("DevLog", "mBrowserTabs - onCreate");
	     mContext = this ; 
	     mBrowserTabActivity = this;
	     // Applied before super.onCreate and setContentView so the views built below use this
	     // theme.
	     setTheme(R.style.CustomTheme);   
	     getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	     getSupportActionBar().setHomeButtonEnabled(true);
	     getSupportActionBar().setIcon(R.drawable.header_icon);
	     DBManager.AddTransitionAnimation(mContext,true );	      
	     DBManager.DisableScreenCaptureAbility(this);
	     
	     
		 if(Constants.DEBUG)
			 	Log.d("DevLog", "mBrowserTabs - onCreate");
	    
		 
		 // When the auto-lock check passes, the stored auth string is cleared and the Login screen
		 // is started, while the tab setup below still continues.
		 if(Constants.AutoLockSystem(this,true))
		 {
			 DBManager.ClearAuthStr(this);
			 Intent login = new Intent(this , Login.class );
			 login.putExtra("value", "dummy");
			 startActivity(login);
		 }

		 
		 
	      // Runs after the lock check and before the layout is set.
	      super.onCreate(savedInstanceState);
	    SetBrowserLayout();
	      
          /** Setup the TabHost */
          mLocalActivityManager = new LocalActivityManager(this, false);
          // Restores the embedded activities' saved state; it has to run before the TabHost is
          // given the manager.
          mLocalActivityManager.dispatchCreate(savedInstanceState);
          // A TabHost needs a LocalActivityManager before it accepts tabs whose content is an
          // Intent, so this must precede the first addTab.
          tabs.setup(mLocalActivityManager);
          	 
          //Add on Tab change listner
          tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
  
			@Override
			public void onTabChanged(String tabId) 
			{
				 String tag = "";
		    	 // Tells the newly selected tab, by its tag (index plus one), that the selection
		    	 // changed.
		    	 tag =String.valueOf(tabs.getCurrentTab()+1);
				 CallBroadCastReceiver("action_modechange", tag,"" );
			}
      	});
    	
      	
        //Add Tabs Programatically	
      	DrawTabOnStart(getIntent());
    	
      
  	}  	
    
	    
	   
	    
	    private void SetBrowserLayout() 
	    {
		     //Set Layout
	       setContentView(R.layout.mbrowser_tab);
	      
	       //Locate Views
	       tabs= (TabHost) findViewById(R.id.tabhost);
	       // Static so that addTab can scroll the strip to the newest indicator.
	       HScrollView = (HorizontalScrollView) findViewById(R.id.scroll);
	       BtnNewTab = (ImageButton) findViewById(R.id.BtnNewTab);
	       BtnNewTab.setOnClickListener(this);
	       
	    }

	    
	    
	    //Builds a separate tab specification for each added tab
	    public static void addTab(View v,String Url,String Uname,String password,String TId,String RowId ,Activity _activity) 
	    {
	    	if(Constants.DEBUG)
				 	Log.d("DevLog", Url + " : " + Uname +" : "+ password);
			
		    // Each tab runs its own mBrowser activity, started from this intent when the tab is
		    // added.
		    Intent intent = new Intent().setClass(mContext, mBrowser.class);
		    // Login extras are attached only for a non-empty URL. With an empty or missing URL the
		    // tab starts with no "url" extra at all.
		    if(Url!=null && !Url.equals(""))
		    {
		    	intent.putExtra("url",DBManager.FormatURL(Url));
		    	intent.putExtra("uname",Uname);
		    	intent.putExtra("password",password);
		    	intent.putExtra("table_name", TId);
		    	intent.putExtra("row_id", RowId);
		    }

		   
		    
	        // The visible title is always "New Tab"; the counter only keeps the spec id unique,
	        // and the manager starts each tab's activity under that id.
	        TabHost.TabSpec spec = tabs.newTabSpec("New Tab"+TabCount);
	        spec.setIndicator(buildTabIndicator("New Tab",_activity));
	        spec.setContent(intent);
	        // Bumped before addTab, so the next spec never reuses this id.
	        TabCount++;
	        tabs.addTab(spec);
	        // Delayed so the strip can lay out the new indicator first; scrolling right then shows
	        // it.
	        mHandler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		                HScrollView.fullScroll(View.FOCUS_RIGHT);
		            }
        		}, 100L);
	      
	    }
	    
	    
	    
	    
	    
	    
	    public static String GetActiveTabCount()
	    {
	    	int counter=0 ;
	    	if(Constants.DEBUG)
	     	 Log.d("DevLog4", "GetActiveTabCount="+tabs.getTabWidget().getTabCount());
	    	
	    	// Counts only indicators left visible; hidden ones belong to closed tabs that are
	    	// still in the widget.
	    	for(int z = 0 ; z < tabs.getTabWidget().getTabCount(); z++)
			{
				
				if(Constants.DEBUG)
					Log.d("DevLog4", "Visibility="+tabs.getTabWidget().getChildTabViewAt(z).getVisibility());
				
	                if(tabs.getTabWidget().getChildTabViewAt(z).getVisibility()== View.VISIBLE )
	                 {
	                        counter++ ;
	                 }
			}
	    	if (Constants.DEBUG)
	    	 Log.d("DevLog4", "counter="+counter);
	    	
	    	// Never reports zero: with three tabs of which all were closed, the result is still
	    	// "1".
	    	if(counter==0)
	    		counter=1;
	    	return String.valueOf(counter);
	    }
	    
	    
	    
	    private void DrawTabOnStart(Intent intent)
	    {
	    	
	    	
	    	// Defaults to empty strings when the intent has no extras, so addTab then adds a tab
	    	// with no URL extras.
	    	String URL ="" , Uname ="" , Password ="" ,TId ="" ,RowId ="" ;
	    	//Assign Data
			if(intent.getExtras()!=null)
			{			
				// A missing key yields null here, which addTab treats like an empty URL.
				URL  = intent.getExtras().getString("url"); 
				Uname = intent.getExtras().getString("uname");
				Password = intent.getExtras().getString("password");
				TId = intent.getExtras().getString("table_name");
			    RowId = intent.getExtras().getString("row_id");
			}
			if(Constants.DEBUG)
				Log.d("DevLog", "URL="+URL);
			
		    // The new tab is appended at the end, so its index is the tab count minus one, which
		    // is selected next.
		    addTab(null,URL, Uname,Password,TId,RowId,this);

		  	//Locate Active last added tab
	    	tabs.setCurrentTab(tabs.getTabWidget().getTabCount()-1);
	    	
	    }
	    
	    //On click of the New Tab button
	    @Override
		public void onClick(View v) {
			String tag = String.valueOf(tabs.getCurrentTab()+1);
	    	 
			if(v.getId()==R.id.BtnNewTab)
			{
	
				//Instead of Page Manually Open Search Engnie Url	
				String SearchEngineBaseUrl =  DBManager.GetSearchEngineURL(mContext);
				// A new tab opens the search engine page, with no login data.
				addTab(null,SearchEngineBaseUrl,"" ,"","","",this);
				
			  	//Locate Active last added tab
		    	tabs.setCurrentTab(tabs.getTabWidget().getTabCount()-1); 
	    	
				
			}
		}
	    
	    
	    //Builds the tab indicator and handles the click on its close button
	    private static View buildTabIndicator(String msg,Activity _activity ) 
	    {
	 		LayoutInflater mInflater = LayoutInflater.from(mContext);
			View indicator = mInflater.inflate(R.layout.tab_indicator, (tabs.getTabWidget()), false);
	
			ImageButton mtabicon=(ImageButton)indicator.findViewById(R.id.mTabClose);
			// Set before the tab is added, so childCount equals the new tab's index; the tag is
			// index plus one, e.g. 2 for the third tab.
			mtabicon.setTag(tabs.getTabWidget().getChildCount()+1);
			mtabicon.setOnClickListener(new View.OnClickListener()
			  {
			
				@Override
				public void onClick(View arg0) 
				{
					//Here we are just Hide views
					String ClickedCloseTagID = arg0.getTag().toString();
					int ClickedTabIndex =0 ;
					// Finds the clicked tab by comparing tags as strings and hides its indicator;
					// the tab and its activity stay in the host.
					for(int z =0 ; z < tabs.getTabWidget().getChildCount(); z++)
					{
						ImageButton closebtn =(ImageButton)tabs.getTabWidget().getChildTabViewAt(z).findViewById(R.id.mTabClose);
						if(ClickedCloseTagID.equals(closebtn.getTag().toString()))
						{
							ClickedTabIndex = z ;
							tabs.getTabWidget().getChildTabViewAt(z).setVisibility(View.GONE);
							break;
						}
						
					}
					
					//Go to Main screen or One live tab
					Boolean AtleastOne = false ;
					int i ;
					// Checks whether any tab is still visible once the clicked one is hidden.
					for ( i  =0 ; i < tabs.getTabWidget().getTabCount(); i ++)
					{
						if(tabs.getTabWidget().getChildTabViewAt(i).getVisibility()== View.VISIBLE)
						{
							AtleastOne = true ;
							break;
						}
					}
					
					
					//Stop the closed tab's WebView
					BroadCastStopWebViewIntent(ClickedCloseTagID);
		

				
					// Closing the last visible tab returns to the main view instead of leaving an
					// empty browser.
					if(AtleastOne==false)
					{
						DBManager.RestartMainViewActivity(mContext);
						tabs.getTabWidget().getChildTabViewAt(ClickedTabIndex).setVisibility(View.GONE);
					}
					else
					{
							tabs.getTabWidget().getChildTabViewAt(ClickedTabIndex).setVisibility(View.GONE);
						   
							
			 		 		// Another tab is picked only if the closed tab was the one on screen;
			 		 		// otherwise the selection stays as it is.
			 		 		if(tabs.getCurrentTab()== ClickedTabIndex) //Check if current onscreen tab is, then activate other tab
			 		 		{
			 		 			try {
			 		 				
			 		 				// Searches backwards for a visible tab; at i equal to 0 it
			 		 				// asks for index -1, which returns null, so the loop ends with
			 		 				// i at -1 if none was found.
			 		 				for(i = ClickedTabIndex ; i >=0 ; i -- )
			 		 				{
				 		 				if(tabs.getTabWidget().getChildTabViewAt(i-1)!=null)
				 		 					if(tabs.getTabWidget().getChildTabViewAt(i-1).getVisibility()== View.VISIBLE)
				 		 					{
				 		 						tabs.setCurrentTab(i-1);
				 		 						break;
				 		 					}
			 		 				}

			 		 				// Only when the backward search found nothing (i below zero)
			 		 				if(i < 0)
			 		 				for( ; i < tabs.getTabWidget().getTabCount() ; i ++)
			 		 				{
			 		 					// Forward search from index 0; with tabs 0, 1, 2, closing
			 		 					// current tab 0 finds nothing backwards, then checks 0
			 		 					// (hidden) and selects 1.
			 		 					if(tabs.getTabWidget().getChildTabViewAt(i+1)!=null)
			 		 						if(tabs.getTabWidget().getChildTabViewAt(i+1).getVisibility()== View.VISIBLE)
			 		 						{
			 		 							tabs.setCurrentTab(i+1);
			 		 							break;
			 		 						}
		 		 				
			 		 				}
			 		 				
			 		 				
			 		 				
								} catch (Exception e) {
									
								}
		 		 				
			 		 		}
					}
		  			// Sent after every close, whether or not the selection changed.
		  			BroadCastRefreshLayoutIntent();

				}
		  	});
			
			TextView tv = (TextView) indicator.findViewById(R.id.mTabtitle);
			tv.setText(msg);
	
			return indicator;
	    } 	
	    
	    public static void BroadCastStopWebViewIntent( String ClickedCloseTagID )
	    {
	    
	    	if(Constants.DEBUG)
	    		Log.d("DevLog","BroadCastStopWebViewIntent="+ClickedCloseTagID);
	    	Intent i = new Intent();
			 i.setAction( "com.jalrator.msecure.mBrowserBroadCast");
			 i.setPackage(mContext.getPackageName());
			 // Tells the tab with this tag to stop its WebView.
			 i.putExtra("action","browser_stop");
			 i.putExtra("tag",ClickedCloseTagID);
			 mContext.sendBroadcast(i);
	    }

	    public static void BroadCastRefreshLayoutIntent( )
	    {

			 Intent i = new Intent();
			 i.setAction( "com.jalrator.msecure.mBrowserBroadCast");
			 i.setPackage(mContext.getPackageName());
			 // Broadcast with no tag.
			 i.putExtra("action","action_refresh_layout");
			 mContext.sendBroadcast(i);
	    }
	    
	    

	    
	    
	    
	    //Changes the title of the tab that holds the given WebView
	    public static void ChangeTitle(WebView _WebView,String title )
	    {
	         // Matches the WebView's tag against each close-button tag as strings and updates only
	         // the first match; no match leaves every title unchanged.
	         for (int z =0 ; z < tabs.getTabWidget().getChildCount(); z++)
	         {
	        	 ImageButton closebtn =(ImageButton)tabs.getTabWidget().getChildTabViewAt(z).findViewById(R.id.mTabClose);
	        	 if(_WebView.getTag().toString().equals(closebtn.getTag().toString()))
	        	 {
	        	 	TextView tv = (TextView) tabs.getTabWidget().getChildTabViewAt(z).findViewById(R.id.mTabtitle);
	    			tv.setText(title);
	    			break;
	        	 }

	         }
	    }
	    
	    
	    //Change Favicon of the Web Tab 
	    public static void ChangeTabIcon(WebView _WebView,Drawable Fevicon)
	    {
	         // Same tag lookup as ChangeTitle, setting the favicon of the matching tab's
	         // indicator.
	         for (int z =0 ; z < tabs.getTabWidget().getChildCount(); z++)
	         {
	        	 ImageButton closebtn =(ImageButton)tabs.getTabWidget().getChildTabViewAt(z).findViewById(R.id.mTabClose);
	        	 if(_WebView.getTag().toString().equals(closebtn.getTag().toString()))
	        	 {
	        		ImageButton mFeviCon=(ImageButton)tabs.getTabWidget().getChildTabViewAt(z).findViewById(R.id.mFeviCon);
	        	 	mFeviCon.setImageDrawable(Fevicon);
	        	 	break;
	        	 }

	         }
	    }
	    
	    //Track the base url of the tab's WebView
	    public static void ChangeBaseURL(WebView _WebView,String TabURL)
	    {
	    	if(tabs!=null)
	    	{
		        for (int z =0 ; z < tabs.getTabWidget().getChildCount(); z++)
		        {
		        	
		       	 ImageButton closebtn =(ImageButton)tabs.getTabWidget().getChildTabViewAt(z).findViewById(R.id.mTabClose);
		       	 if(_WebView.getTag().toString().equals(closebtn.getTag().toString()))
		       	 {
		       		String baseurl = "" ;
		       		// A null TabURL leaves the stored base URL as it was.
		       		if(TabURL!=null)
		       		{
		       			
		       				// An empty TabURL falls back to the WebView's current URL when that is
		       				// not null; either way only the base is stored.
		       				baseurl =  TabURL.equals("") && (_WebView.getUrl()!=null) ? _WebView.getUrl().toString()  : TabURL ; 
				       		baseurl=  DBManager.GetBaseURL(baseurl);
		       				
		       			
				       		if(Constants.DEBUG)
				       			Log.d("DevLog", "set baseurl ="+baseurl);
				       		
				       		
				       		TextView mBaseUrl=(TextView)tabs.getTabWidget().getChildTabViewAt(z).findViewById(R.id.TabBaseUrl);
				       		// onNewIntent compares incoming URLs with this stored text to find a
				       		// tab already open on the same site.
				       		mBaseUrl.setText(baseurl);
		       		}
		       	 	break;
		       	 }
		
		        }
	    	}
	    }
	    

	    
	    private void onResumemBrowserTabs() 
	    {
	    	Constants.ApplicationPaused=false;
	    	// Restarts the recurring auto-sync with the immediate-check interval on each resume.
	    	DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
	    	if(Constants.DEBUG)
			 	Log.d("DevLog", "mBrowserTabs - onResume");
	    	
	    	
			/*
			 * User Activity Checking for Auto Lock 
			 */
			if(DBManager.AutoLogOutProcess(this, false)==false)
			{
		    	// Only when the auto-logout process returns false and the back-from-home flag is
		    	// set does the activity close itself.
		    	if(Constants.BackButtonClickedFromHomeScreen)
					finish();
			}
			super.onResume();
	    }
	    
	    
	    private void onPausemBrowserTabs()
	    {
	    	if(Constants.DEBUG)
			 	Log.d("DevLog", "mBrowserTabs - onPause");
	    	
			// On pause an auto-sync is fired at once and the current time is recorded for the
			// auto-lock check.
			DBManager.ImmediateFireAutoSyncProcess(mContext);
	 		DBManager.setCurrentMilies(this);
	 		
	    	  
	    	super.onPause();
	    	
	    	
	    	// Done after super.onPause, with false instead of the true used on create and new
	    	// intent.
	    	DBManager.AddTransitionAnimation(mContext,false );
	    }
	    
	    
		private void onActivityResultmBrowserTabs(int requestCode, int resultCode, Intent intent) 
	    {
	    	 if(Constants.DEBUG)
	    		 Log.d("DevLog", "mBrowserTabs - onActivityResult");
			   
			   // Only the file-chooser request is handled; other request codes are ignored.
			   if(requestCode== FILECHOOSER_RESULTCODE)
			   {
				   if(Constants.DEBUG)
					   Log.d("DevLog", "requestCode="+ requestCode);
				   
				   Uri UserFile = null ;
				   Intent i = new Intent();
				   i.setAction( "com.jalrator.msecure.mBrowserBroadCast");
				   i.setPackage(mContext.getPackageName());
				   i.putExtra("action","activity_result");
				   i.putExtra("tag",CurrentActivityTag);
				   CurrentActivityTag="" ; //make sure result send only ones
				   
				   //Check Reult Code exist , means some user selected something
				   if(intent != null && resultCode == Activity.RESULT_OK)
				   {
					   // The chosen file's Uri goes into the result; when the chooser was
					   // cancelled or returned no intent, a null result is sent instead.
					   UserFile =  intent.getData() ;
					   i.putExtra("result",UserFile);
				   }
				   else
				   {
					   i.putExtra("result",UserFile);
				   }
				
				   mContext.sendBroadcast(i);  
	    	}
	    }
	    
	  
	    
	   

		@SuppressLint("NewApi")
		@Override
	    public void onConfigurationChanged(Configuration newConfig) 
	    {
	    	if(Constants.DEBUG)
	    		Log.d("DevLog", "mBrowserTabs - onConfigurationChanged");
	    	
			//Send layout change Broadcast to the tabs
			Intent i = new Intent();
			// Tells every tab that the configuration changed, so each can redo its own layout.
			i.setAction( "com.jalrator.msecure.mBrowserBroadCast");
			i.setPackage(getPackageName());
			i.putExtra("action","layoutchange");
			sendBroadcast(i);
			// Rebuilds the action bar menu for the new configuration; this call needs API level
			// 11.
			invalidateOptionsMenu();
		  	super.onConfigurationChanged(newConfig); 
		  	
		  	
			 //Iterate All webViews
	    	for ( int z = 0 ; z < tabs.getTabWidget().getChildCount(); z ++)
	    	{
	    		
	    	
	    	}
	    	
	    }
	
	    @SuppressLint("NewApi")
		public static void PerformBrowserTabAction(String actionName)
	    {

		     if(Constants.DEBUG)
				 	Log.d("DevLog", "actionName = " + actionName);
		     
				// Only "refresh_menu" is acted on; any other name does nothing.
				if(actionName.equals("refresh_menu"))
				{
					 mBrowserTabActivity.invalidateOptionsMenu();
		    	}
	    }
	    
	    
	    /*
	     * KIWI 
	     */

	    @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
			// Kiwi gets the result first; the file-chooser handling runs only when
			// Kiwi.onActivityResult returns false.
			if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) 
			{
				onActivityResultmBrowserTabs( requestCode, resultCode, data);
			}
			
		}

		@Override
	    public void onCreate(Bundle bundle) 
	    {
	    	// The browser setup, including super.onCreate, runs before Kiwi.onCreate.
	    	onCreatemBrowserTabs(bundle);
	        Kiwi.onCreate(this, false);
	    }

		@Override
	    public Dialog onCreateDialog(int i) 
	    {
	    	Dialog dialog = Kiwi.onCreateDialog(this, i);
	        // Kiwi's dialog is used when it builds one; otherwise the framework's default is
	        // returned.
	        return dialog == null ? super.onCreateDialog(i) : dialog;
	    }

		@Override
	    public Dialog onCreateDialog(int i, Bundle bundle) 
	    {
			Dialog dialog = Kiwi.onCreateDialog(this, i);
	        return dialog == null ? super.onCreateDialog(i, bundle) : dialog;
	    }
		
	    @Override
		public void onDestroy() 
	    {
	    	// The tab activities are destroyed before Kiwi.onDestroy runs.
	    	onDestroymBrowserTabs();
	        Kiwi.onDestroy(this);
	    }

	    @Override
		public void onPause() 
	    {
	    	onPausemBrowserTabs();
	        Kiwi.onPause(this);
	    }

	    @Override
		public void onResume() 
	    {
	    		onResumemBrowserTabs();
	    	
	        Kiwi.onResume(this);
	    }

	    @Override
		public void onStart() 
	    {
	    	// The private wrapper calls super.onStart itself, so Kiwi runs after the framework's
	    	// start.
	    	onStartmBrowserTabs();
	        Kiwi.onStart(this);
	    }

	    @Override
		public void onStop() 
	    {
	    	onStopmBrowserTabs();
	    	Kiwi.onStop(this);
	    }

}
