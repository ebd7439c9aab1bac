/*
 * Runs one in-app browser tab: a WebView that loads the address passed in intent extras, keeps the
 * toolbar, URL field and tab list in step with its history and loading, and injects JavaScript
 * that detects login forms, fills and submits stored credentials, and captures credentials the
 * user types. The injected scripts call back into the inner JavaScriptInterface, published to
 * pages as Android: after each page finishes, CheckLoginFieldExist leads to
 * AllowToCheckLoginFieldExist, FindLoginInformation, CallAutoFillLoginProcess and finally
 * AutoFillLoginInfo, while typed values flow back through processFormData into the
 * AutoLoginSubmitted fields. On the next finished page AllowToShowAutoCaptureDialog decides
 * whether to offer saving them, and the save dialogs write records through DBManager and
 * MainCache. Other tabs and screens send commands as broadcasts that MyListener handles, matched
 * to this tab by the WebView's tag. Lifecycle overrides run the browser's own helpers first and
 * then Kiwi's.
 */
package com.jalrator.msecure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.FieldBean;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.TabBean;
import com.jalrator.msecure.data.TableBean;
import com.jalrator.msecure.data.WebLoginBean;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.FieldComparator;
import com.jalrator.msecure.util.SortAlphabetic;
import com.jalrator.msecure.util.Util;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Each instance drives one WebView shown as one tab inside mBrowserTabs. The activity itself is
 * the click and touch listener, so toolbar buttons, overflow rows and the URL field all route
 * through onClick and onTouch, which dispatch on the view id.
 */
@SuppressWarnings("deprecation")
public class mBrowser extends Activity implements OnClickListener,OnTouchListener {
	/**
	 * Static, so all tab instances share it. DrawSettingMenu sets it from a page script ("1" gives
	 * true); it is passed to the password generator dialog and gates the paste rows in the
	 * settings list adapter.
	 */
	public static boolean FieldHaveFocuse=true;
	/**
	 * Cleared each time DrawSettingTab runs and set when a page script calls DrawSettingMenu;
	 * static like FieldHaveFocuse, so the value is shared by all tabs.
	 */
	public static boolean JSInterfaceCalledForSettingMenu=false;
	WebView mWebView;
	/**
	 * Filled from intent extras by SetIntentValues. Uname and Password are later replaced by the
	 * account that FindLoginInformation or the account chooser picks, and they are embedded into
	 * the injected fill script, so they must hold the credentials to type before AutoFillLoginInfo
	 * runs.
	 */
	String URL="",Uname="",Password="";
	/**
	 * Record table name and row id from the extras; together they select the per-record browser
	 * settings, and RowID seeds DefaultRowID.
	 */
	private String TID="",RowID="";
	/**
	 * Stays -1 unless the intent carried a row id. While it holds a row, the favourite menu
	 * actions open that record's details directly instead of the list; touching the URL field or
	 * leaving the details dialog puts it back to -1.
	 */
	private long DefaultRowID=-1; /* to display single record details */
	AutoCompleteTextView UrlFld;
	ProgressBar Pbar;
	Context mContext;
	
	private TextView TVTabCounter;
	private LinearLayout ll_transperent_layer, TopToolbarLayout; 
    private LinearLayout browser_overflow_ll;
    private TextView tv_request_desksite,tv_enable_auto_submit;
    private LinearLayout ll_left_arrow, ll_rigth_arrow;
    private ImageView IV_left_arrow, IV_rigth_arrow, IV_desktop;
    private RelativeLayout TabCount_Layout;
    private ImageView BtnPrevious,BtnTabCount,BtnNext;
	ImageButton BtnAutoCapture, BtnAddbookmark;
	private ImageButton 
	BtnSettings, 
	BtnWebLogins, 
	BtnFavourite, 
	BtnSearch, 
	BtnTabs, 
	BtnLock, 
	BtnReload, 
	BtnStop;
	private ImageView mIcon;
	private ImageView mIconArrow;
	/**
	 * Upload callback handed over by openFileChooser; the activity_result broadcast delivers the
	 * chosen Uri to it and then drops it.
	 */
	ValueCallback<Uri> mUploadMessage;
	private boolean 
	PortraitMode, 
	IsFaviorite, 
	IsAutoLoginFilled=false;
	/**
	 * Icons drawn inside the URL field. onTouch measures rightSideDrawable's bounds to decide
	 * whether a tap hit the icon, so it is expected to be set once SetRightDrawableButton has run.
	 */
	private Drawable rightSideDrawable,leftSideDrawable=null;
	/**
	 * One of "stop", "reload" or "clear"; onTouch reads it to choose what a tap on the right icon
	 * does.
	 */
	private String rightDrawableBtnName;
	/**
	 * True from onPageStarted until onPageFinished or StopBrowserLoading; a tap on the URL text
	 * stops loading while it is true.
	 */
	Boolean PageLoading=false;
	private boolean URLFieldHaveFocus=false;
	
	/* variables for detail view */
	LinearLayout pLayout;
	private LinearLayout SelectedListItem;
	private ListView itemList;
	private ListItemAdapter lAdapter;
	private ListItemDetailsAdapter lDetailsAdapter;
	private AlertDialog 
	WlAlertDialog, 
	WlDetailsAlertDialog,
	ChooseAccountDialog,
	SettingDialog,
	TabAlertDialog,
	AlertDialogFav;
	private ArrayList<GroupsBean> groupsArrayList;
	private ArrayList<FieldBean> listValues;
	private TableBean ItemListTableBean;
	/* end of detail view variables */
	
	private int DetailsviewMenuItemPosition=-1, ClickedGroupId;
	private TextView SelectedListDetailItemValue;
	private ArrayList<String> CacheImagePath=new ArrayList<String>();
	private ArrayList<Bitmap> CacheImageBmp=new ArrayList<Bitmap>();
	private String mSecureLoginUsernameText="__mSecureLoginUsername__", mSecureLoginPasswordText="__mSecureLoginPassword__";
	/**
	 * Set when the settings dialog is shown and cleared by cancelListener.
	 */
	private boolean SettingDialogIsOpen;
	
	/* Start Tabs Variables */
	private ArrayList<TabBean> TabList;
	private TabItemAdapter TAdapter;
	/* End Tabs Variables */
	
	private MyListener listener=null;
	private Boolean MyListenerIsRegistered=false;
	/**
	 * Snapshot of what the page's login fields last held, written by processFormData on each keyup
	 * or blur and emptied by ClearSubmittedData. A non-empty username here is what makes
	 * onPageFinished ask whether to save; the _ForModelDialog copy survives the clear so the
	 * update dialog can still write the password later.
	 */
	private String AutoLoginSubmittedUserName="", 
	AutoLoginSubmittedPassword="", 
	AutoLoginSubmittedPassword_ForModelDialog="", 
	AutoLoginSubmittedUsernameField="", 
	AutoLoginSubmittedPasswordField="", 
	AutoLoginFormName="";
	/**
	 * URL of the page that last finished loading. The save prompt stores it as the record URL, and
	 * needtoCheckLoginFields derives a base URL from it.
	 */
	String LoginPageURL="";
	/**
	 * Per-record browser settings from DBManager: element 0 is the user agent keyword or string,
	 * element 1 the login assist keyword read by CallAutoFillLoginProcess.
	 */
	private String[] WebLoginSettings;
	
	/* added for Detail view */
	private String WebLoginTableList="";
	private String OtherTableList="";
	/**
	 * Filter switches of the records dialog, favourites only and web logins only. Both false shows
	 * all records; the four combinations decide both the list content and the dialog title.
	 */
	private boolean WLDialogShowFav=false;
	private boolean WLDialogShowWeblogin=false;
	/**
	 * Reset to 0 when a reload broadcast arrives; FindLoginInformation keeps the intent's
	 * credentials while it is at most 2.
	 */
	int RequestedPageCounter=0;
	
	/**
	 * Autocomplete source: stored web logins followed by the popular domains.
	 * PopularSuggestionResult keeps the parsed XML list so later refreshes skip parsing it again.
	 */
	private ArrayList<WebLoginBean> SuggestionResult;
	private ArrayList<WebLoginBean> PopularSuggestionResult;
	
	/**
	 * Shared cancel handler for the settings dialog: dismisses it and clears SettingDialogIsOpen.
	 */
	DialogInterface.OnCancelListener cancelListener = new OnCancelListener() {  
	    @Override
	    public void onCancel(DialogInterface dialog) {  
	        if(Constants.DEBUG){    	    				
	    		Log.d("BrowserDebug","DrawSettingTab - setOnCancelListener ");
	   		}
	        dialog.dismiss();
	        SettingDialogIsOpen=false;
	    }
	};
	
	/**
	 * Copies url, uname, password, table_name and row_id from the extras into fields. Called from
	 * onCreatemBrowser and again when a reload broadcast targets this tab, so one tab can be
	 * reused for another record. An empty row id leaves DefaultRowID unchanged; a non-empty one
	 * must parse as a long.
	 */
	private void SetIntentValues(Intent intent){
		if(intent.getExtras()!=null)
        {
			URL=intent.getExtras().getString("url");
        	Uname=intent.getExtras().getString("uname");
        	Password=intent.getExtras().getString("password");
        	
        	TID=intent.getExtras().getString("table_name");
    		RowID=intent.getExtras().getString("row_id");
    		if(!RowID.equals("")){
    			DefaultRowID=Long.parseLong(RowID);
    		}
        }
	}
	/**
	 * Called by onStart: runs the framework's onStart first, then starts the analytics session
	 * kept by DBManager. onStopmBrowser below mirrors it.
	 */
	private void onStartmBrowser(){
		super.onStart();
		DBManager.StartFlurryAnalyticSession(mBrowser.this);
	}
	private void onStopmBrowser(){
		super.onStop();
		DBManager.StopFlurryAnalyticSession(mBrowser.this);
	}
	/**
	 * Builds the tab: registers the broadcast receiver, runs super.onCreate, checks auto lock,
	 * reads extras, sets up the WebView and toolbar, then loads the initial URL.
	 */
	@SuppressLint("SetJavaScriptEnabled")
    private void onCreatemBrowser(Bundle savedInstanceState)
    {
		// Starts with no details record remembered and no settings dialog open.
		Constants.ApplicationPaused=false;
		DetailsviewMenuItemPosition=-1;
		SettingDialogIsOpen=false;
		
		DBManager.DisableScreenCaptureAbility(mBrowser.this);
		listener = new MyListener();
		listener=new MyListener();
		// Registers for the browser broadcast; onDestroy unregisters the same listener, and each
		// handler in MyListener compares its tag extra with this WebView's tag.
		registerReceiver(listener,
				new IntentFilter("com.jalrator.msecure.mBrowserBroadCast"));
		
	    super.onCreate(savedInstanceState);
        // When auto lock applies, the stored auth is cleared and the Login screen is started on
        // top; the setup below still runs.
        if(Constants.AutoLockSystem(mBrowser.this, true)){
			DBManager.ClearAuthStr(mBrowser.this);
			Intent l = new Intent(mBrowser.this, Login.class);
            l.putExtra("value", "dummy");
            startActivity(l);
		}
        mContext = this;
		if(getIntent().getExtras()!=null){
			SetIntentValues(getIntent());
		}
        setContentView(R.layout.mbrowser);
        mWebView = (WebView) findViewById(R.id.webview1);
        // The tag is the tab widget's child count at this moment. onReceivedTitle subtracts one
        // from it to find this tab's view, RemoveTabProcess compares close-button tags with the
        // same index plus one, and tab-specific broadcasts are matched against it.
        mWebView.setTag(mBrowserTabs.tabs.getTabWidget().getChildCount());
        
        /* for mobile or desktop site */
        WebLoginSettings=DBManager.GetWebLoginSettings(mContext, TID, RowID);
        String UserAgent=WebLoginSettings[0];
        if(!UserAgent.equals("")){
        	if(UserAgent.toLowerCase().equals("mobile")){
        		mWebView.getSettings().setUserAgent(0);
            	mBrowserTabs.EnableRequestDesktopSite=true;
        	}
        	else if(UserAgent.toLowerCase().equals("desktop")){
        		mWebView.getSettings().setUserAgent(1);
            	mBrowserTabs.EnableRequestDesktopSite=false;
        	}
        	else{
        		mWebView.getSettings().setUserAgentString(UserAgent); 
        	}
        }
        TopToolbarLayout=(LinearLayout) findViewById(R.id.TopToolbarLayout);
        pLayout=(LinearLayout) findViewById(R.id.pLayout);
        
        UrlFld = (AutoCompleteTextView) findViewById(R.id.UrlFld);
        // The URI input variation gives the field a keyboard suited to addresses.
        UrlFld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        
        // Both touch listeners go to onTouch: the URL field for icon hits, the WebView to take
        // focus on taps.
        UrlFld.setOnTouchListener(this);
        mWebView.setOnTouchListener(this);
        mIcon = (ImageView) findViewById(R.id.mIcon);
        mIconArrow = (ImageView) findViewById(R.id.mIconArrow);
        
        BtnPrevious=(ImageView) findViewById(R.id.BtnPrevious); /* Portrait mode */
        BtnTabCount=(ImageView) findViewById(R.id.BtnTabCount); /* Portrait mode */
        TabCount_Layout=(RelativeLayout) findViewById(R.id.TabCount_Layout); /* Portrait mode */
        BtnNext=(ImageView) findViewById(R.id.BtnNext); /* Portrait mode */
        
        BtnAutoCapture=(ImageButton) findViewById(R.id.BtnAutoCapture);
        BtnSearch=(ImageButton) findViewById(R.id.BtnSearch);
        BtnTabs=(ImageButton) findViewById(R.id.BtnTabs);
        BtnLock=(ImageButton) findViewById(R.id.BtnLock);
        BtnReload=(ImageButton) findViewById(R.id.BtnReload);
        BtnStop=(ImageButton) findViewById(R.id.BtnStop);
        BtnAddbookmark=(ImageButton) findViewById(R.id.BtnAddbookmark);
        BtnSettings=(ImageButton) findViewById(R.id.BtnSettings);
        BtnWebLogins=(ImageButton) findViewById(R.id.BtnWebLogins);
        BtnFavourite=(ImageButton) findViewById(R.id.BtnFavourite);
        Pbar = (ProgressBar) findViewById(R.id.pB1);
        
        BtnPrevious.setOnClickListener(this);
        BtnNext.setOnClickListener(this);
        BtnAutoCapture.setOnClickListener(this);
        BtnSearch.setOnClickListener(this);
        BtnTabs.setOnClickListener(this);
        BtnLock.setOnClickListener(this);
        BtnReload.setOnClickListener(this);
        BtnStop.setOnClickListener(this);
        
        mIcon.setOnClickListener(this);
        mIconArrow.setOnClickListener(this);
        
        BtnAddbookmark.setOnClickListener(this);
        BtnSettings.setOnClickListener(this);
        BtnWebLogins.setOnClickListener(this);
        BtnFavourite.setOnClickListener(this);
        TabCount_Layout.setOnClickListener(this);
        browser_overflow_ll=(LinearLayout) findViewById(R.id.browser_overflow_ll);
        ll_transperent_layer=(LinearLayout) findViewById(R.id.ll_transperent_layer);
        
        LinearLayout ll_enableautosubmit=(LinearLayout) findViewById(R.id.ll_enableautosubmit);
        LinearLayout ll_pwd_generator=(LinearLayout) findViewById(R.id.ll_pwd_generator);
        LinearLayout ll_request_desktop=(LinearLayout) findViewById(R.id.ll_request_desktop);
        ll_left_arrow=(LinearLayout) findViewById(R.id.ll_left_arrow);
        ll_rigth_arrow=(LinearLayout) findViewById(R.id.ll_rigth_arrow);
        LinearLayout ll_bookmark=(LinearLayout) findViewById(R.id.ll_bookmark);
        tv_enable_auto_submit=(TextView) findViewById(R.id.tv_enable_auto_submit);
        tv_request_desksite=(TextView) findViewById(R.id.tv_request_desksite);
        IV_left_arrow=(ImageView) findViewById(R.id.IV_left_arrow);
        IV_rigth_arrow=(ImageView) findViewById(R.id.IV_rigth_arrow);
        TVTabCounter=(TextView) findViewById(R.id.TVTabCounter);
        ImageView IV_bookmark=(ImageView) findViewById(R.id.IV_bookmark);
        ImageView IV_enableAutoSubmit=(ImageView) findViewById(R.id.IV_enableAutoSubmit);
        ImageView IV_pwdgen=(ImageView) findViewById(R.id.IV_pwdgen);
        
        
        ll_transperent_layer.setOnClickListener(this);
        ll_enableautosubmit.setOnClickListener(this);
        ll_pwd_generator.setOnClickListener(this);
        ll_request_desktop.setOnClickListener(this);
        ll_left_arrow.setOnClickListener(this);
        ll_rigth_arrow.setOnClickListener(this);
        ll_bookmark.setOnClickListener(this);
        IV_desktop=(ImageView) findViewById(R.id.IV_desktop);
        
        // White tint for the overflow menu icons; BasicSetting later switches the arrows between
        // white and grey as history allows.
        IV_left_arrow.setColorFilter(Color.rgb(255,255,255), PorterDuff.Mode.SRC_ATOP);
        IV_rigth_arrow.setColorFilter(Color.rgb(255,255,255), PorterDuff.Mode.SRC_ATOP);
        
        IV_bookmark.setColorFilter(Color.rgb(255,255,255), PorterDuff.Mode.SRC_ATOP);
        IV_enableAutoSubmit.setColorFilter(Color.rgb(255,255,255), PorterDuff.Mode.SRC_ATOP);
        IV_pwdgen.setColorFilter(Color.rgb(255,255,255), PorterDuff.Mode.SRC_ATOP);
        IV_desktop.setColorFilter(Color.rgb(255,255,255), PorterDuff.Mode.SRC_ATOP);
        BtnTabCount.setColorFilter(Color.rgb(204,224,247), PorterDuff.Mode.SRC_ATOP);
        
        // Sets the overflow labels and the desktop/mobile icon before the menu is first shown.
        ResetOverflowDialog();
        
    	// JavaScript must be on because filling, capturing and login detection are all done by
    	// scripts injected with loadUrl.
    	mWebView.getSettings().setJavaScriptEnabled(true); 
    	mWebView.getSettings().setDomStorageEnabled(true);   
    	
    	/* enable/disable zoom controls same as old Browser */
        mWebView.getSettings().setBuiltInZoomControls(true);
    	mWebView.setInitialScale(100);
    	/* when text is shown small and not able to zoom out then try setUseWideViewPort as follows */
    	mWebView.getSettings().setUseWideViewPort(true); 
        mWebView.getSettings().setUseWideViewPort(true);
    	
    	mWebView.getSettings().setSupportMultipleWindows(false);
    	
    	/* Android WebView has the default WebView setting to save entered passwords. */
    	mWebView.getSettings().setSavePassword(false);
    	mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setPluginsEnabled(true);
        
        /* The interface object that is injected into the page javascript as "Android" */
        mWebView.addJavascriptInterface(new JavaScriptInterface(mBrowser.this),"Android");
        
        //Get the shared local Web Icon database, open the database if necessary, 
        //and return an instance of WebIconDatabase.
        WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
        
        // Chooses the toolbar layout; see HideShowBrowserLayout.
        HideShowBrowserLayout();
        
        try{	    
		    // Prefills the address only when the field is empty; any exception here is ignored.
		    if(UrlFld.getText()!=null){
		    	if(UrlFld.getText().toString().equals("")){
		    		UrlFld.setText(URL);
		    	}
		    } 
		}
		catch(Exception e){

		}
        
        // The field starts with the clear icon; finished pages switch it to reload.
        SetRightDrawableButton("clear");
        
	    // The keyboard's Go action loads the typed address. Returning false lets the field run its
	    // default handling as well.
	    UrlFld.setOnEditorActionListener(new OnEditorActionListener() {
	    	@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					StartLoading(UrlFld);
				}
				return false;
			}
		});
	    
	    UrlFld.addTextChangedListener (new TextWatcher() {
	    	@Override
	       public void afterTextChanged(Editable s) {
	    		// Any text change marks the field as edited.
	    		URLFieldHaveFocus=true;
	       }
	
	       @Override
	       public void beforeTextChanged(CharSequence s, int start, int count,
	               int after) {
	       }
	
	       @Override
	       public void onTextChanged(CharSequence s, int start, int before, int count) {
	       }
	    });
	    
	    // Fills SuggestionResult before the adapter is attached, since the adapter's filter
	    // searches it.
	    SetAutoComplete();
	    UrlFld.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// By this point the field holds the chosen suggestion, so its text is what gets
				// formatted and loaded.
				mWebView.loadUrl(DBManager.FormatURL(UrlFld.getText().toString()));
			}
		});
	    
	    UrlFld.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	    
	    mWebView.setWebViewClient(new WebViewClient() {
	    	
	    	@Override
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	        // Each new page shows black text, flags loading and refreshes the back/forward
	    	        // state from WebView history.
	    	        super.onPageStarted(view, url, favicon);
	    	        UrlFld.setTextColor(Color.BLACK); //Make the text color black
	    	        PageLoading=true;
	    	        BasicSetting();
	    	    }
	    	
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	if(Constants.DEBUG){
	        	Log.d("BrowserDebug", "onPageFinished URL == "+url);
	        	}
	        	// Order matters: AllowToShowAutoCaptureDialog runs before LoginPageURL is
	        	// replaced, so its needtoCheckLoginFields test sees the page the credentials were
	        	// typed on. CheckLoginFieldExist then starts the detect-and-fill chain for the new
	        	// page, and the right icon returns to reload.
	        	if(!AutoLoginSubmittedUserName.equals("")) AllowToShowAutoCaptureDialog();
	        	LoginPageURL=url;
	        	mBrowserTabs.ChangeBaseURL(view, url);
	        	CheckLoginFieldExist();
	        	PageLoading=false;
	        	SetRightDrawableButton("reload");
	      }
	        
	       @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	   view.loadUrl(url);
			return true;
		   	}
			
	    });
	    
	    mWebView.setWebChromeClient(new WebChromeClient() {
	    	
	    	@Override
		    public void onReceivedTitle(WebView view, String title) {
		    	// An empty title falls back to the URL from the intent. The tab view is found at
		    	// the WebView tag minus one; for example tag 3 updates child tab view 2, both its
		    	// tag and its title text.
		    	if(!URL.equals("") && title.equals("")){
		    		title=URL;
		    	}
		    	mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(Integer.parseInt(view.getTag().toString())-1).setTag(title);
		    	TextView TxtTitle = (TextView) mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(Integer.parseInt(view.getTag().toString())-1).findViewById(R.id.mTabtitle);  
				TxtTitle.setText(title);
		    }
	        // Stores the upload callback and opens a content chooser for images through the parent
	        // activity, which receives the result code; the Uri comes back through the
	        // activity_result broadcast handled in MyListener.
	        public void openFileChooser(ValueCallback<Uri> uploadMsg){
	            mUploadMessage = uploadMsg;
	            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	            intent.addCategory(Intent.CATEGORY_OPENABLE);
	            intent.setType("image/*");
	            getParent().startActivityForResult(Intent.createChooser(intent, "File Chooser"), Custom.FILECHOOSER_RESULTCODE);
	        }
	        @Override
	    	public void onProgressChanged(WebView _view, int progress) 
	        {
	           // While loading, the URL field is emptied and its hint shows the percentage;
	           // progress 40 gives the progress text followed by " - 40%".
	           if(progress < 100)
	           {
        		   UrlFld.setHint(getString(R.string.progressMessageStr)+" - "+progress + "%");
	        	   UrlFld.setText("");
        		   Pbar.setVisibility(ProgressBar.VISIBLE);
	               Pbar.setProgress(progress);
	           }
	           if(progress == 100) 
	           {
	        	   UrlFld.setText(mWebView.getUrl());
	        	   /* Field should be get the focus on application start (by default focus Web View) */
	        	   pLayout.requestFocus();
	        	   mBrowser.this.setProgressBarVisibility(false);
	        	   if (!UrlFld.getText().toString().contains("https://")){
	        		   UrlFld.clearFocus();
	        	   }

        		   Pbar.setVisibility(ProgressBar.GONE);
        		   UrlFld.setHint("");
	        
	        	   TextView TxtTitle = (TextView) mBrowserTabs.tabs.getCurrentTabView().findViewById(R.id.mTabtitle);  
	        	   TxtTitle.setText(_view.getTitle());
	           }
	           
	        }
	     });
	    
		// Nothing is loaded when the intent gave no URL.
		if(!URL.equals("")){
			mWebView.loadUrl(URL);	  
		}

		// Asks the tab host to redraw its layout, such as the tab counter.
		mBrowserTabs.BroadCastRefreshLayoutIntent();
    }
    /**
     * Builds a rounded rectangle inside a ClipDrawable clipped from the left, so the progress
     * level reveals that fraction of the bar. The old drawable's bounds are copied to the new one
     * so the bar keeps its size; the fill colour is a fixed value.
     */
    final void setProgressbarColor(String ColorHex){
    	ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(new float[]{2,2,2,2,2,2,2,2}, null, null));
    	pgDrawable.getPaint().setColor(Color.parseColor("#FFC700"));
    	ClipDrawable clipdrawable = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
    	Rect bounds = Pbar.getProgressDrawable().getBounds();
    	Pbar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
    	Pbar.setProgressDrawable(clipdrawable);
    	Pbar.getProgressDrawable().setBounds(bounds);
    }
    /**
     * Forgets the credentials and the filled state. ClearSubmittedData writes the outer activity's
     * fields, so a fresh JavaScriptInterface instance clears the same capture snapshot the
     * injected scripts fill.
     */
    final void ResetVariablesOnNewLanch(){
    	IsAutoLoginFilled=false;
    	Uname="";
    	Password="";
    	JavaScriptInterface jsi = new JavaScriptInterface(mContext);
    	jsi.ClearSubmittedData();
    }
    /************************************************************
     * The catch for the back key, if the user pressed the back key
     * go to previously visited page. If there are not,
     * return to the mSecure main view.
     ************************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back walks the WebView history first; with no history left it returns to the main view.
        // Both cases consume the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            if (mWebView.canGoBack()) 
            {      
	          mWebView.goBack();
	          return true;
            }
            else
            {
            	BacktomSecureProcess();
    		    return true;
            }
        } 
        
        return super.onKeyDown(keyCode, event);
    }
	final void BasicSetting()
    {
		// Enables or disables both the portrait buttons and the landscape overflow arrows from
		// history; disabled ones get a grey tint (98,98,98), enabled ones white.
		if (!mWebView.canGoBack()) {
			/* for Portrait Mode */
			BtnPrevious.setEnabled(false);
			BtnPrevious.setImageResource(R.drawable.browser_back_disabled);
			BtnPrevious.setColorFilter(Color.rgb(98,98,98), PorterDuff.Mode.SRC_ATOP);
			
			/* for Landscape Mode */
			ll_left_arrow.setEnabled(false);
			IV_left_arrow.setColorFilter(Color.rgb(98,98,98), PorterDuff.Mode.SRC_ATOP);
		} else {
			BtnPrevious.setEnabled(true);
			BtnPrevious.setImageResource(R.drawable.browser_back);
			BtnPrevious.setColorFilter(Color.rgb(255,255,255), PorterDuff.Mode.SRC_ATOP);
			
			ll_left_arrow.setEnabled(true);
			IV_left_arrow.setColorFilter(Color.rgb(255,255,255), PorterDuff.Mode.SRC_ATOP);
		}
		if (!mWebView.canGoForward()) {
			BtnNext.setEnabled(false);
			BtnNext.setImageResource(R.drawable.browser_forward_disabled);
			BtnNext.setColorFilter(Color.rgb(98,98,98), PorterDuff.Mode.SRC_ATOP);
			
			ll_rigth_arrow.setEnabled(false);
			IV_rigth_arrow.setColorFilter(Color.rgb(98,98,98), PorterDuff.Mode.SRC_ATOP);
		} else {
			BtnNext.setEnabled(true);
			BtnNext.setImageResource(R.drawable.browser_forward);
			BtnNext.setColorFilter(Color.rgb(255,255,255), PorterDuff.Mode.SRC_ATOP);
			
			ll_rigth_arrow.setEnabled(true);
			IV_rigth_arrow.setColorFilter(Color.rgb(255,255,255), PorterDuff.Mode.SRC_ATOP);
		}

    }
    
    /************************************************************
     * The toolbar button click action 
     ************************************************************/
	@Override
	public void onClick(View v) 
	{
		// Dispatches on the id of the clicked view; most overflow rows also close the overflow
		// menu after acting.
		if (v.getId() == R.id.BtnNext) 
		{
			mWebView.goForward();
			
		} else if (v.getId() == R.id.BtnPrevious) 
		{
			mWebView.goBack();
		} 
		else if (v.getId() == R.id.BtnAutoCapture) 
		{
			AutoCapture();
		}
		else if((v.getId() == R.id.mIcon) || (v.getId() == R.id.mIconArrow))
		{
			BacktomSecureProcess();

		} else if (v.getId() == R.id.BtnAddbookmark) 
		{
			MakeFavorite();
		} else if (v.getId() == R.id.BtnSettings) 
		{
			DrawSettingTab();
		} else if (v.getId() == R.id.BtnFavourite) 
		{
		} else if (v.getId() == R.id.BtnSearch) 
		{
			// Opens the search engine in a new tab; the tab is appended last, so the last index
			// selects it.
			DetailsviewMenuItemPosition=-1; /* this properties hold the back button pressed position */
			mBrowserTabs.addTab(null,DBManager.GetSearchEngineURL(this),"","","","",this);
			mBrowserTabs.tabs.setCurrentTab(mBrowserTabs.tabs.getTabWidget().getTabCount()-1);
		} else if (v.getId() == R.id.BtnTabs) 
		{
			DrawTabs();
		} else if (v.getId() == R.id.BtnReload) 
		{
			StartLoading(UrlFld);
		} else if (v.getId() == R.id.BtnStop) 
		{
			StopBrowserLoading(UrlFld);
		} else if (v.getId() == R.id.BtnLock) 
		{
			// Locking needs a logged-in state: the auth string is cleared, aliveCounter set to 1
			// and Login shown; otherwise only a toast appears.
			if (!DBManager.IsLoggedIn.equals("")) {
				DBManager.ClearAuthStr(this);
				Custom.aliveCounter = 1; // break the thread
				Intent l = new Intent(this, Login.class);
				l.putExtra("value", "dummy");
				startActivity(l);
			} else {
				Toast.makeText(this, R.string.LockMsg, Toast.LENGTH_SHORT)
						.show();
			}
			
		}else if(v.getId() == R.id.ll_bookmark){
				// Hands the current address to another browser through ACTION_VIEW.
				Intent BIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DBManager.FormatURL(UrlFld.getText().toString()).trim()));
				startActivity(BIntent);
				HideShowOverFlowMenu(false);
		}
		else if(v.getId() == R.id.ll_pwd_generator){
			DBManager.DrawGeneratePasswordDialog(mContext, mWebView, null, null, null, null, true, FieldHaveFocuse);
				HideShowOverFlowMenu(false);
		}
		else if(v.getId() == R.id.ll_enableautosubmit){
				// Toggles the shared auto-submit flag and asks the tabs to refresh their menus so
				// the labels match.
				if(DBManager.GetBooleanFlag(mContext, "AutoSubmitFlag", false)){
					DBManager.setBooleanFlag(mContext,"AutoSubmitFlag", false);
				}
				else{
					DBManager.setBooleanFlag(mContext,"AutoSubmitFlag", true);
				}
				mBrowserTabs.PerformBrowserTabAction("refresh_menu");
				HideShowOverFlowMenu(false);
		}
		else if(v.getId() == R.id.ll_request_desktop){
				SwitchDesktopMobileView();
				mBrowserTabs.PerformBrowserTabAction("refresh_menu");
				HideShowOverFlowMenu(false);
		}
		else if(v.getId() == R.id.ll_left_arrow){
			Log.d("BrowserDebug","Left Arrow");
			mWebView.goBack();
			HideShowOverFlowMenu(false);
		}
		else if(v.getId() == R.id.ll_rigth_arrow){
			Log.d("BrowserDebug","Right Arrow");
			mWebView.goForward();
			HideShowOverFlowMenu(false);
		}
		else if(v.getId() == R.id.TabCount_Layout){
			DrawTabs();
		}
		else if(v.getId() == R.id.ll_transperent_layer){
				HideShowOverFlowMenu(false);
		}
	}
	/**
	 * Shows or hides the overflow menu together with its transparent backdrop, so a tap outside
	 * the menu lands on the backdrop.
	 */
	private void HideShowOverFlowMenu(boolean IsShow){
		if(IsShow){
			browser_overflow_ll.setVisibility(View.VISIBLE);
			ll_transperent_layer.setVisibility(View.VISIBLE);
		}
		else{
			browser_overflow_ll.setVisibility(View.GONE);
			ll_transperent_layer.setVisibility(View.GONE);
		}
	}
	private void StopBrowserLoading(View view){
		if(Constants.DEBUG){
		Log.d("BrowserDebug", "StopBrowserLoading");
		}
		// Clearing PageLoading before UpdateURLFieldRightIcon makes the right icon switch to
		// reload.
		mWebView.stopLoading();
		PageLoading=false;
		UpdateURLFieldRightIcon();
    	view.requestFocus();
	}
	/**
	 * Builds the records dialog. Each filter button's tag holds the state a click will switch to:
	 * SetWebLoginFilterIcon sets it to "" when the filter is on and to "active" when off. The ==
	 * tests on the tag work because the tags are set only from those same string literals.
	 */
	private void DrawWebLoginRecords() {
    	
    	View AboutView = LayoutInflater.from(this).inflate(R.layout.webloginlist, null);
    	itemList=(ListView)AboutView.findViewById(R.id.itemList);
    	
    	LinearLayout filter_section=(LinearLayout)AboutView.findViewById(R.id.filter_section);
    	final TextView weblogin_dialog_title=(TextView)AboutView.findViewById(R.id.weblogin_dialog_title);
    	final ImageButton flt_weblogin_btn=(ImageButton)AboutView.findViewById(R.id.flt_weblogin_btn);
    	final ImageButton flt_fav_btn=(ImageButton)AboutView.findViewById(R.id.flt_fav_btn);
    	filter_section.setVisibility(View.VISIBLE);
    	
    	// Both filters default to on when no preference is stored.
    	String _record_filter=DBManager.GetStringSharedPrefValue(mContext, "WebLogin_Filter_Status", "active");
		if(_record_filter.equals("active")){
			flt_weblogin_btn.setTag("active");
			WLDialogShowWeblogin=true;
		}
		
		String _favorite_filter=DBManager.GetStringSharedPrefValue(mContext, "Favorite_Filter_Status", "active");
		if(_favorite_filter.equals("active")){
			flt_fav_btn.setTag("active");
			WLDialogShowFav=true;
		}
    	
    	SetWebLoginFilterIcon(flt_weblogin_btn);
	    SetFavoriteFilterIcon(flt_fav_btn);
	    GetFilterTitle(weblogin_dialog_title);
    	flt_weblogin_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: web login filter on, so the tag is "". A click sees a tag other than
				// "active", turns the filter off, stores "" as the preference, refilters the list,
				// and the icon turns grey with tag "active" for the next click.
				if(flt_weblogin_btn.getTag().toString()=="active"){ WLDialogShowWeblogin = true; }
	        	else{ WLDialogShowWeblogin = false; }
	        	
	        	DBManager.SetStringSharedPrefValue(mContext, "WebLogin_Filter_Status", flt_weblogin_btn.getTag().toString());
	        	FilterWebLoginDialogList(true);
	        	GetFilterTitle(weblogin_dialog_title);
	        	SetWebLoginFilterIcon(flt_weblogin_btn);
			}
		});
    	
    	flt_fav_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flt_fav_btn.getTag().toString()=="active"){ WLDialogShowFav = true; }
	        	else{ WLDialogShowFav = false; }
	        	
	        	DBManager.SetStringSharedPrefValue(mContext, "Favorite_Filter_Status", flt_fav_btn.getTag().toString());
	        	FilterWebLoginDialogList(true);
	        	GetFilterTitle(weblogin_dialog_title);
	        	SetFavoriteFilterIcon(flt_fav_btn);
			}
		});
    	
    	itemList.setDivider(null);
        itemList.setDividerHeight(0);
    	// Filters before the adapter exists and without notifying, since lAdapter is created just
    	// below.
    	FilterWebLoginDialogList(false);
	    lAdapter=new ListItemAdapter(mBrowser.this);
	    itemList.setAdapter(lAdapter);
		itemList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The placeholder row with id -1 only closes the dialog. A real record is
				// highlighted, its position remembered for the menu action, and its details dialog
				// opened.
				if(!listValues.get(position).id.equals("-1")){
					DetailsviewMenuItemPosition=position; /* this properties hold the back button pressed position */
					LinearLayout wl_ll = (LinearLayout)view.findViewById(R.id.wl_ll);
					wl_ll.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.current_weblogin_item_bg) );
					SelectedListItem=wl_ll;
					WlAlertDialog.dismiss();
	
					ShowWLDetailsDialog(listValues.get(position));
				}
				else{
					WlAlertDialog.dismiss();
				}
			}
		});
	    AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
	    
	    WlAlertDialog=builder.create();
	    WlAlertDialog.setView( AboutView,0,0,0,0);//left, top, right, bottom	    
	    WlAlertDialog.show();
	}
    @SuppressWarnings("unchecked")
	private void FilterWebLoginDialogList(boolean NotifyAdapter){
    	// Source list: the first element of the MainCache, sorted with FieldComparator, when the
    	// cache has data; when ReadData returns null the records come from
    	// DBManager.getStoredData.
    	MainCache ObjQueue = MainCache.ReadData(getFilesDir(),mBrowser.this);
    	if(ObjQueue!=null){
    		if(ObjQueue.size()>0){
    			listValues=(ArrayList<FieldBean>) ObjQueue.get(0);
    			Collections.sort(listValues, new FieldComparator());
    		}
		}
		else{
			listValues=DBManager.getStoredData(this);
		}
    	
    	ArrayList<FieldBean>TemplistValues=new ArrayList<FieldBean>();
    	// Each record's table is classified once into WebLoginTableList or OtherTableList;
    	// values.get(3) is compared with "TRUE" as the favourite mark.
    	for(int i=0;i<listValues.size();i++)
		{
    		String Tname=listValues.get(i).tableName;
    		if ((WebLoginTableList.indexOf("," + Tname)<0) &&  (OtherTableList.indexOf("," + Tname)<0)) {
				if (DBManager.CheckTypeIsWebLogin(mContext, Tname)) {
					WebLoginTableList += "," + Tname;
				} else {
					OtherTableList += "," + Tname;
				}
			}
    		String favrec = listValues.get(i).values.get(3);
    		
			// The four flag combinations exclude each other, so a record is added at most once:
			// both off keeps all, both on keeps favourite web logins, web logins only keeps
			// web-login tables, favourites only keeps favourites.
			if (!WLDialogShowFav && !WLDialogShowWeblogin) {
				TemplistValues.add(listValues.get(i));
			}
			if (WLDialogShowFav && WLDialogShowWeblogin && favrec.equals("TRUE") && (WebLoginTableList.indexOf("," + Tname) > -1)) {
				TemplistValues.add(listValues.get(i));
			}
			if (!WLDialogShowFav
					&& WLDialogShowWeblogin
					&& (WebLoginTableList.indexOf("," + Tname) > -1)) {
				TemplistValues.add(listValues.get(i));
			}
			if (WLDialogShowFav && !WLDialogShowWeblogin&& favrec.equals("TRUE")) {
				TemplistValues.add(listValues.get(i));
			}
		}
		listValues=TemplistValues;
    	// An empty result gets one placeholder row with id "-1" and the no-records text; the list
    	// adapter and the click handler treat id -1 as not a record.
    	if(listValues.size()==0){
			FieldBean _fb=new FieldBean();
			_fb.id="-1";
			_fb.description=mContext.getString(R.string.NoRecordsAvailableStr);
			listValues.add(_fb);
		}
    	if(NotifyAdapter){
    		lAdapter.notifyDataSetChanged();
    	}
    }
    /**
     * On: orange icon and tag "", so the next click turns it off. Off: grey icon and tag "active".
     */
    private void SetWebLoginFilterIcon(ImageButton flt_weblogin_btn){
		if(WLDialogShowWeblogin){ 
			flt_weblogin_btn.setBackgroundResource(R.drawable.right_arrow_orange); 
			flt_weblogin_btn.setTag("");
		} else{ 
			flt_weblogin_btn.setBackgroundResource(R.drawable.right_arrow_gray); 
			flt_weblogin_btn.setTag("active");
		}
	}
	/**
	 * Same tag scheme as the web login button, using the star icons.
	 */
	private void SetFavoriteFilterIcon(ImageButton flt_fav_btn){
		if(WLDialogShowFav){ 
			flt_fav_btn.setBackgroundResource(R.drawable.star); 
			flt_fav_btn.setTag("");
		} else{ 
			flt_fav_btn.setBackgroundResource(R.drawable.star_gray); 
			flt_fav_btn.setTag("active");
		}
	}
	/**
	 * Exactly one of the four conditions matches, choosing the dialog title for the current filter
	 * pair.
	 */
	private void GetFilterTitle(TextView weblogin_dialog_title){
		String Titletext="";
		if(WLDialogShowFav && WLDialogShowWeblogin){ Titletext = mContext.getString(R.string.FavoriteWebloginsStr); }
		if(!WLDialogShowFav && !WLDialogShowWeblogin){ Titletext = mContext.getString(R.string.AllRecordsStr); }
		if(WLDialogShowFav && !WLDialogShowWeblogin){ Titletext = mContext.getString(R.string.FavoriteRecordsStr); }
		if(!WLDialogShowFav && WLDialogShowWeblogin){ Titletext = mContext.getString(R.string.WebLoginsStr); }
		weblogin_dialog_title.setText(Titletext);
	}
	/**
	 * Shows one record's fields in a dialog. The itemList field now points at the details list,
	 * and ItemListTableBean is loaded before the details adapter is created because the adapter
	 * reads it.
	 */
	private void ShowWLDetailsDialog(final FieldBean FbRecord) {
    	
		View _DView = LayoutInflater.from(this).inflate(R.layout.wlitemdetailslist, null);
		itemList=(ListView)_DView.findViewById(R.id.itemdetailList);
    	itemList.setDivider(null);
    	itemList.setDividerHeight(0);
    	
    	ImageButton BackToListArray=(ImageButton)_DView.findViewById(R.id.BackToListArray);
    	BackToListArray.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back clears the remembered record and position, then shows the list dialog
				// again, or builds it when none exists.
				DefaultRowID=-1; /* reset value */
				WlDetailsAlertDialog.dismiss();
				DetailsviewMenuItemPosition=-1; /* this properties hold the back button pressed position */
				if(WlAlertDialog!=null){
					WlAlertDialog.show();
				}
				else{
					DrawWebLoginRecords();
				}
			}
		});
    	
    	ImageView ItemImgId=(ImageView)_DView.findViewById(R.id.ItemImgId);
    	String iconName="";
		// An image value of "-1" means the table's default image.
		if(FbRecord.values.get(2).equals("-1")){
			iconName=FbRecord.DefautImage+"";
		}
		else{
			iconName=FbRecord.values.get(2);
		}
		DBManager.SetImageViewByItemStyle(mContext, ItemImgId, iconName);
    	
		TextView ItemDes=(TextView)_DView.findViewById(R.id.ItemDes);
		final TextView FieldInfoTv=(TextView)_DView.findViewById(R.id.FieldInfoTv);
		ItemDes.setText(FbRecord.description.toString());
		ImageView AutologinImageOnDetail=(ImageView)_DView.findViewById(R.id.AutologinImageOnDetail);
		/* to show/hide auto login button for login and non login types */
		ItemListTableBean=DBManager.getTableInfo(mContext,
				FbRecord.tableName, Long.parseLong(FbRecord.id));
		// Only web-login tables get the fill, open and auto-login actions; other tables hide the
		// auto-login image.
		if(DBManager.CheckTypeIsWebLogin(mContext, FbRecord.tableName)){
			
			ItemDes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the description fills it into the focused page field or copies it.
					FillFieldClickProcess(FbRecord.description.toString());
				}
			});
			
			/* Open Link */
			FieldInfoTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FieldInfoTv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.current_weblogin_item_bg) );

					String __url="",__userNameField="",__passwordField="";
					boolean UrlExist=false,UserNameExist=false,PasswordExist=false;
					// Takes the first column with type code 2, 7 and 8 each. values runs six ahead
					// of type, so a type code at index 1 reads values[7]. A new tab is opened and
					// selected only when the first value is non-empty; the table name and id
					// travel with it.
					for (int i = 0; i < ItemListTableBean.type.length; i++) {
						if (ItemListTableBean.type[i] == 2 && !UrlExist) {
							__url = ItemListTableBean.values[i+6];
							UrlExist=true;
						}
						if (ItemListTableBean.type[i] == 7 && !UserNameExist) {
							__userNameField = ItemListTableBean.values[i+6];
							UserNameExist=true;
						}
						if (ItemListTableBean.type[i] == 8 && !PasswordExist) {
							__passwordField = ItemListTableBean.values[i+6];
							PasswordExist=true;
						}
					}
					if(!__url.equals("")){
						DetailsviewMenuItemPosition=-1; /* this properties hold the back button pressed position */
						mBrowserTabs.addTab(null,__url,__userNameField,__passwordField,FbRecord.tableName.substring(0),FbRecord.id,mBrowser.this);
						mBrowserTabs.tabs.setCurrentTab(mBrowserTabs.tabs.getTabWidget().getTabCount()-1);
						WlDetailsAlertDialog.dismiss();
					}
				}
			});
			
			AutologinImageOnDetail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FieldInfoTv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.current_weblogin_item_bg) );
					String __url="",__userNameField="",__passwordField="";
					boolean UrlExist=false,UserNameExist=false,PasswordExist=false;
					for(int i=0;i<ItemListTableBean.type.length;i++){
						if(ItemListTableBean.type[i]==2 && !UrlExist){
							UrlExist=true;
							__url=ItemListTableBean.values[i+6];
						}
						if(ItemListTableBean.type[i]==7 && !UserNameExist){
							UserNameExist=true;
							__userNameField=ItemListTableBean.values[i+6];
						}
						if(ItemListTableBean.type[i]==8 && !PasswordExist){
							PasswordExist=true;
							__passwordField=ItemListTableBean.values[i+6];
						}
					}
					if(!__url.equals("")){
						DetailsviewMenuItemPosition=-1; /* this properties hold the back button pressed position */
						mBrowserTabs.addTab(null,__url,__userNameField,__passwordField,FbRecord.tableName.substring(0),FbRecord.id,mBrowser.this);
						mBrowserTabs.tabs.setCurrentTab(mBrowserTabs.tabs.getTabWidget().getTabCount()-1);
						WlDetailsAlertDialog.dismiss();
					}
				}
			});
			
		}
		else{
			AutologinImageOnDetail.setVisibility(View.GONE);
		}
		lDetailsAdapter=new ListItemDetailsAdapter(mBrowser.this);
	    itemList.setAdapter(lDetailsAdapter);
	    // Highlights the tapped value and clears the previous highlight, then fills or copies the
	    // tag's text, which holds the unmasked value even when the row shows asterisks.
	    itemList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Start of setColor
				if(SelectedListDetailItemValue!=null){
					SelectedListDetailItemValue.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.weblogin_item_bg)); 
				}
				TextView _fieldvalue = (TextView)view.findViewById(R.id.fieldvalue);
				_fieldvalue.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.current_weblogin_item_bg)); 
				SelectedListDetailItemValue=_fieldvalue;
				// End of setColor
				TextView _tv2=(TextView)view.findViewById(R.id.fieldvalue);
				String _value=_tv2.getTag().toString();
				FillFieldClickProcess(_value);
			}
	    });
	    AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
	    WlDetailsAlertDialog=builder.create();
	    WlDetailsAlertDialog.setView( _DView,0,0,0,0);//left, top, right, bottom
	    WlDetailsAlertDialog.show();
	}
	/**
	 * Builds one script: when the focused element is a text, password, untyped, textarea, number
	 * or email input its value is set and iscopy becomes 'false'; the script then calls
	 * PerformCopyToClipboard, which copies only on 'true'. Focus in a password box fills it; focus
	 * on a link copies the value instead. The value is escaped with EscapSingleQuote because it
	 * sits inside single-quoted script literals.
	 */
	private void FillFieldClickProcess(String _value){
		String Js="var iscopy='true';";
		Js+="if (document.activeElement && document.activeElement.type)";
		Js+="{";
		Js+="	if (document.activeElement.type.toLowerCase()==\"text\" || document.activeElement.type.toLowerCase()==\"password\" || document.activeElement.type.toLowerCase()==\"\" || document.activeElement.type.toLowerCase()==\"textarea\" || document.activeElement.type.toLowerCase()==\"number\" || document.activeElement.type.toLowerCase()==\"email\")";
		Js+="	{";
		Js+="		document.activeElement.value='"+DBManager.EscapSingleQuote(_value)+"';";
		Js+="		iscopy='false';";
		Js+="	}";
		Js+="}";
		Js+="	Android.PerformCopyToClipboard(iscopy,'"+DBManager.EscapSingleQuote(_value)+"');";
		mWebView.loadUrl("javascript: {" + Js + "}");
		WlDetailsAlertDialog.dismiss();
	}
	/**
	 * Same first-match column scan as the details dialog, opening the record's URL with its stored
	 * values in a new selected tab; nothing happens when no URL value is found.
	 */
	private void PerformAutoLogin(String tablename,String rowid){
		ItemListTableBean=DBManager.getTableInfo(mContext,
				tablename, Long.parseLong(rowid));
		String __url="",__userNameField="",__passwordField="";
		boolean UrlExist=false,UserNameExist=false,PasswordExist=false;
		for(int i=0;i<ItemListTableBean.type.length;i++){
			if(ItemListTableBean.type[i]==2 && !UrlExist){
				__url=ItemListTableBean.values[i+6];
				UrlExist=true;
			}
			if(ItemListTableBean.type[i]==7 && !UserNameExist){
				__userNameField=ItemListTableBean.values[i+6];
				UserNameExist=true;
			}
			if(ItemListTableBean.type[i]==8 && !PasswordExist){
				__passwordField=ItemListTableBean.values[i+6];
				PasswordExist=true;
			}
		}
		if(!__url.equals("")){
			DetailsviewMenuItemPosition=-1; /* this properties hold the back button pressed position */
			mBrowserTabs.addTab(null,__url,__userNameField,__passwordField,tablename.substring(0),rowid,mBrowser.this);
			mBrowserTabs.tabs.setCurrentTab(mBrowserTabs.tabs.getTabWidget().getTabCount()-1);
		}
	}
	
	/**
	 * Broadcasts a stop with an empty tag, which any tab's receiver accepts, pausing the WebViews
	 * before the main view is restarted.
	 */
	private void BacktomSecureProcess(){
		if(Constants.DEBUG){
		Log.d("BrowserDebug","BacktomSecureProcess...");
		}
		mBrowserTabs.BroadCastStopWebViewIntent("");
		DBManager.RestartMainViewActivity(mContext);
	}
    
    /**
     * Saves the page's original URL to the platform bookmarks provider, titled with the page title
     * when one exists and with the URL otherwise; with no original URL only an error toast
     * appears.
     */
    private void MakeFavorite() {
    	
    	String Message=mContext.getString(R.string.BookmarkSavedSuccessStr);
		if (mWebView.getOriginalUrl()!=null) {
	    	String _title = mWebView.getOriginalUrl();
	    	if (mWebView.getTitle()!="" && mWebView.getTitle()!=null) {
	    		_title = mWebView.getTitle();
			}
	    	ContentValues inputValues = new ContentValues();
	    	inputValues.put(Browser.BookmarkColumns.BOOKMARK, "1");
	    	inputValues.put(Browser.BookmarkColumns.URL, mWebView.getOriginalUrl());
	    	inputValues.put(Browser.BookmarkColumns.TITLE, _title);
	    	ContentResolver cr = getContentResolver();
	    	cr.insert(Browser.BOOKMARKS_URI, inputValues);
		} else {
			Message=mContext.getString(R.string.BookmarkSavedErrorStr);
		}
		Toast toast = Toast.makeText(mContext, Message, Toast.LENGTH_SHORT);
		toast.show();
    }
	
	/************************************************************
     * Javascript code to auto capture the username and password of the page
     *************************************************************/
    private void AutoCapture()
    {
        // The script walks all inputs: the last non-empty text or untyped input becomes the
        // username and the last non-empty password input the password. Both found calls
        // AutoCaptureSuccess, otherwise AutoCaptureError.
        String Js = "function mSecure_AutoCapture(){var mSecure_utext=\"\",mSecure_ptext=\"\";";
        Js +="	var mSecure_elems = document.getElementsByTagName('input');";
        Js += "	for(var i=0; i< mSecure_elems.length; i++){";
        Js += "		if ((mSecure_elems[i].type==\"\" || mSecure_elems[i].type.toLowerCase()==\"text\") && mSecure_elems[i].value!=''){";
        Js += "			mSecure_utext=mSecure_elems[i].value;";
        Js += "		}";
        Js += "		if (mSecure_elems[i].type.toLowerCase()==\"password\" && mSecure_elems[i].value!=''){";
        Js += "			mSecure_ptext=mSecure_elems[i].value;";
        Js += "		}";
        Js += "	}";
        Js += "	if (mSecure_utext!=\"\" && mSecure_ptext!=\"\") {Android.AutoCaptureSuccess(mSecure_utext,mSecure_ptext);}";
        Js += "	else{Android.AutoCaptureError();}}mSecure_AutoCapture()";

        // A javascript: URL runs the script inside the current page without navigating away.
        mWebView.loadUrl("javascript: {" + Js + "}");
    }
	@SuppressLint({ "InflateParams", "NewApi" })
	private void DrawSettingTab() {
		// Four rows whose labels follow the current state: row 1 reads disable when auto-submit is
		// on, row 3 offers the desktop view when the user agent mode is 0 or -1 and the mobile
		// view when it is 1. Row order must match the case numbers in the click handler below.
		JSInterfaceCalledForSettingMenu=false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] itemNames = new String[4];
		itemNames[0] = getString(R.string.passgenPasswordText);
		CharSequence[] Tempitems = itemNames;
		if(DBManager.GetBooleanFlag(mContext, "AutoSubmitFlag", false)){
			Tempitems[1] = getString(R.string.DisableAutoSubmitStr);
		}
		else{
			Tempitems[1] = getString(R.string.EnableAutoSubmitStr);
		}
		
		Tempitems[2] = getString(R.string.AddBookmarkStr);
		if (String.valueOf(mWebView.getSettings().getUserAgent()).equals("0") || String.valueOf(mWebView.getSettings().getUserAgent()).equals("-1")) {
			Tempitems[3] = getString(R.string.DesktopViewStr);
		} else if (String.valueOf(mWebView.getSettings().getUserAgent()).equals("1")) {
			Tempitems[3] = getString(R.string.MobileViewStr);
		}
		final CharSequence[] items = Tempitems;
        
		BaseAdapter array_adapter = new ArrayAdapter<CharSequence>(this, R.layout.browser_setting_layout, android.R.id.text1,items){
		    @Override
			public View getView(int position, View convertView, ViewGroup parent){
		        View v = super.getView(position, convertView, parent);
		        TextView tv = (TextView) v.findViewById(android.R.id.text1);
		        tv.setText(items[position].toString());
		        return v;
		    }
		    @Override
		    public boolean areAllItemsEnabled()
	        {
	            return true;
	        }
	         
		    @Override
	        public boolean isEnabled(int position)
	        {
	            // Rows whose label equals a paste label are disabled unless a page field has
	            // focus; other rows stay enabled.
	            if (FieldHaveFocuse || 
	            		(items[position].toString() != getString(R.string.PasteUsernameStr))
	            		&& (items[position].toString() != getString(R.string.PastePasswordStr)) 
	            ) {
	                return true;
	            } else {
	                return false;
	            }
	        }
		};
        
		builder.setAdapter(array_adapter,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
            	// Case numbers follow itemNames order: 0 generator, 1 auto-submit toggle, 2
            	// bookmark, 3 desktop/mobile switch.
            	switch(item) {
            	case 0:
            		DBManager.DrawGeneratePasswordDialog(mContext,mWebView, null,null, null,null, true, FieldHaveFocuse);
            		break;
            	case 1:
            		if(DBManager.GetBooleanFlag(mContext, "AutoSubmitFlag", false)){
						DBManager.setBooleanFlag(mContext,"AutoSubmitFlag", false);
					}
					else{
						DBManager.setBooleanFlag(mContext,"AutoSubmitFlag", true);
					}
            		break;
            	case 2:
            		MakeFavorite();
            		break;
            	case 3:
            		SwitchDesktopMobileView();
            		break;
            	}
            }
        });
		
		AlertDialog SettingDialog = builder.create();
		// The cancel listener clears SettingDialogIsOpen when the dialog is dismissed by back or
		// an outside tap.
		SettingDialog.setOnCancelListener(cancelListener );
        SettingDialog.show();
        SettingDialogIsOpen=true;
	}
    private void SwitchDesktopMobileView(){
		// Mode 1 switches to 0 and any other mode switches to 1; the shared flag follows, and the
		// current URL is reloaded so the page is served for the new user agent.
		if (String.valueOf(mWebView.getSettings().getUserAgent()).equals("1")) {
			mWebView.getSettings().setUserAgent(0);
			mBrowserTabs.EnableRequestDesktopSite = true;
		} else {
			mWebView.getSettings().setUserAgent(1);
			mBrowserTabs.EnableRequestDesktopSite = false;
		}
		if (!mWebView.getUrl().equals("")){
			mWebView.loadUrl(mWebView.getUrl());
		}
	}
    /**
     * Acts only on screens at least 800 by 1280 in either orientation, so 1280x800 qualifies and
     * 720x1280 does not: the dialog is anchored at the view's screen position, 10 px lower and 500
     * px wide. Errors while reading the position are ignored.
     */
    private void SetLayout(AlertDialog alert,View view){
    	Display display = getWindowManager().getDefaultDisplay(); 
    	int screenwidth = display.getWidth();
        int screenheight = display.getHeight();
        if( (screenwidth >= 800 && screenheight >= 1280 ) ||  (screenwidth >= 1280 && screenheight >= 800 )  ){
        	WindowManager.LayoutParams WMLP = alert.getWindow().getAttributes();
        	WMLP.gravity = Gravity.LEFT | Gravity.TOP;
        	try{
        		int[] location=new int[2];
        		view.getLocationOnScreen(location);
        		WMLP.x = location[0];
            	WMLP.y = location[1]+10;
            	WMLP.width=500; 
        			}
        			catch (NoSuchMethodError ex) { 
          			}
        			catch (Exception e) { 
        			}
        	
        	alert.getWindow().setAttributes(WMLP);
        }
    }
    private void HideShowIcons(int Visibility){
    }
	/**
	 * Runs once per document: if the detection function already exists on the page nothing
	 * happens, otherwise the page asks Java to inject it through AllowToCheckLoginFieldExist.
	 */
	final void CheckLoginFieldExist(){
		if(Constants.DEBUG){
			Log.d("BrowserDebug1", "CheckLoginFieldExist");
		}
		String Js="if (typeof mSecure_CheckLoginFieldExist === 'function'){}else{"+
				"	Android.AllowToCheckLoginFieldExist();"+
				"}";
		mWebView.loadUrl("javascript: {" + Js + " }");
	}
	
	/*
	 * This function will find login information either AutoFill, AutoSubmit or
	 * AutoLogin for particular web page
	 * @param AutoSubmitFlag - If true then auto submit login information 
	 */
	private void AutoFillLoginInfo(boolean AutoSubmitFlag, boolean allowAutoFill) {
		// Injects the fill script for this page. Uname and Password are embedded after escaping,
		// so they must be set before the call; AutoSubmitFlag requests submitting, and
		// allowAutoFill must also be true for a submit to happen.
		String Js;

		if (Constants.DEBUG==true) {
			Log.d("BrowserDebug", "Uname=" + Uname);
		}
		
		// Per form, until one qualifies: counts text-like inputs (untyped, text, email, number),
		// those before the first password, password inputs and submit controls, preferring a
		// submit named like sign-in or login. A form qualifies with at most 2 text inputs, exactly
		// 1 before the password and exactly 1 password; three listed domains raise these limits or
		// shift the username index. Example: email, password, submit qualifies; name, email,
		// password, confirm fails on its 2 passwords.
		Js = "var mSecure_Form,mSecure_loginformfound=0,mSecure_Captured_Username='',mSecure_Captured_Password='',mSecure_Captured_UsernameField='',mSecure_Captured_PasswordField='',mSecure_formname='',mSecure_Captured_SubmitField='';"
				+ "function mSecure_AutoFill(autoSubmit,allowAutoFill,__uname,__password){"
				+ "	var i,j;"
				+ "	for(i=0;i<document.forms.length;i++)"
				+ "	{"	
				
				+ "		if(mSecure_loginformfound==0)"
				+ "		{"
				+ "			var mSecure_textindex=0,mSecure_passindex=0,mSecure_submitcount=0,mSecure_submitbtn=0;"
				+ "			var mSecure_textcount=0,mSecure_passcount=0,textfld_above_passfld=0,rtnvalue='';"
				+ "			var oForm = document.forms[i];"
				+ "			for(j=0;j<oForm.elements.length;j++)"
				+ "			{"
				+ "	          if(oForm.elements[j].type!=null)"
				+ "	          {"
				+ "					if (oForm.elements[j].type==\"\" || oForm.elements[j].type.toLowerCase()==\"text\" || oForm.elements[j].type.toLowerCase()==\"email\" || oForm.elements[j].type.toLowerCase()==\"number\")"
				+ "					{"
				+ "						mSecure_textcount +=1;"
				+ "						if(mSecure_passcount==0){textfld_above_passfld +=1;mSecure_textindex=j;}"
				+ "					}"

				+ "					if (oForm.elements[j].type.toLowerCase()==\"password\")"
				+ "					{"
				+ "						mSecure_passcount +=1;mSecure_passindex=j;"
				+ "					}"

				+ "					if (oForm.elements[j].type.toLowerCase()==\"submit\")"
				+ "					{"
				+ "						if(mSecure_submitcount==0)"
				+ "						{"
				+ "							mSecure_submitbtn=j;"
				+ "						}"
				+ "						mSecure_submitcount +=1;"
				
				+ "						if (oForm.elements[j].name!=null)"
				+ "						{"
				+ "							var btnname=oForm.elements[j].name.toLowerCase();"
				+ "							if (btnname==\"sign-in\" || btnname==\"signin\" || btnname==\"btnsignin\" || btnname==\"login\" || btnname==\"log-in\" || btnname==\"btnlogin\")"
				+ "							{"
				+ "								mSecure_submitbtn=j;"
				+ "							}"
				+ "						}"
								
				+ "					}"
				+ "	          }"
				+ "			}"

				+ "			var AllowdTextCounter=2;"
				+ "			var AllowedTextfldAbovePassfld=1;"
				+ "			var mSecure_domainname = mSecure_GetDomainURL();"
				+ "			if(mSecure_domainname!=\"\")"
				+ "			{"
				+ "				if(mSecure_domainname==\"tumblr.com\") { AllowdTextCounter=4; }"
				+ "				if(mSecure_domainname==\"etrade.com\") { AllowedTextfldAbovePassfld=2;mSecure_textindex=mSecure_textindex-1 }"
				+ "				if(mSecure_domainname==\"avant.org.au\") { AllowedTextfldAbovePassfld=2;mSecure_textindex=mSecure_passindex-1 }"
				+ "			}"

				+ "			if (mSecure_textcount<=AllowdTextCounter && textfld_above_passfld==AllowedTextfldAbovePassfld && mSecure_passcount==1)"
				+ "			{"
				+ "				mSecure_Form=oForm;"          
				+ "          	var mSecure_uname=mSecure_Form.elements[mSecure_textindex];"     
				+ "          	var mSecure_pswrd=mSecure_Form.elements[mSecure_passindex];"
				+ "				try"
				+ "				{"      
				+ "					if(mSecure_uname.name!=''){"         
				+ "					mSecure_Captured_UsernameField=mSecure_uname.name;"     
				+ "					}"      
				+ "					else{"          
				+ "					mSecure_Captured_UsernameField=mSecure_uname.id;"      
				+ "					}"     
				+ "					if(mSecure_pswrd.name!=''){"         
				+ "					mSecure_Captured_PasswordField=mSecure_pswrd.name;"     
				+ "					}"     
				+ "					else{"         
				+ "					mSecure_Captured_PasswordField=mSecure_pswrd.id;"     
				+ "					}"	
				+ "					if(mSecure_Form.elements[mSecure_submitbtn]!=null){"     
				+ "						if(mSecure_Form.elements[mSecure_submitbtn].name!=''){"         
				+ "						mSecure_Captured_SubmitField=mSecure_Form.elements[mSecure_submitbtn].name;"     
				+ "						}"     
				+ "						else{"         
				+ "						mSecure_Captured_SubmitField=mSecure_Form.elements[mSecure_submitbtn].id;"     
				+ "						}"
				+ "					}"		
				+ "					if(mSecure_Form.name!=null) mSecure_formname=mSecure_Form.name;"
				+ "					if(mSecure_formname=='') {if(mSecure_Form.id!=null) mSecure_formname=mSecure_Form.id;}"
				+ "				}"
				+ "				catch(err) {}"
				+ "				if(__uname!='' && __password!='')"
				+ "				{"          
				+ "      			mSecure_uname.value=__uname;          "
				+ "					mSecure_pswrd.value = __password;"
				+ "				}"          
				+ "				mSecure_Username_OnBlur(mSecure_uname);"          
				+ "				mSecure_Password_OnBlur(mSecure_pswrd);"          
				+ "				mSecure_uname.addEventListener('keyup', function(){mSecure_Username_OnBlur(mSecure_uname);}, false);"          
				+ "				mSecure_pswrd.addEventListener('keyup', function(){mSecure_Password_OnBlur(mSecure_pswrd);}, false);"          
				+ "				mSecure_uname.addEventListener('blur', function(){mSecure_Username_OnBlur(mSecure_uname);}, false);"          
				+ "				mSecure_pswrd.addEventListener('blur', function(){mSecure_Password_OnBlur(mSecure_pswrd);}, false);"

				+ "				mSecure_loginformfound=1;"
				+ "				if (mSecure_submitcount==0)"
				+ "				{"
				+ "					var mSecure_buttoncount=0;"
				+ "					for(j=0;j<mSecure_Form.elements.length;j++)"
				+ "					{"
				+ "					   	if(mSecure_Form.elements[j].type!=null)"
				+ "					    {"
								
				+ "							if (mSecure_Form.elements[j].type.toLowerCase()==\"button\")"
				+ "							{"
				+ "								mSecure_buttoncount+=1;"
				+ "							}"
				
				+ "						}"
				+ "					}"
				
				+ "				}"

				+ "				var msecure_submitfrm=true;"
				+ "				if(__uname!='' && __password!='')"
				+ "				{"
				+ "					Android.AutoLoginLogging(mSecure_Captured_UsernameField,mSecure_Captured_PasswordField,mSecure_Captured_SubmitField,mSecure_formname);"
				+ "					if(autoSubmit && allowAutoFill)"
				+ "					{"
				+ "						if(mSecure_Form.submit!=null)"
				+ "						{"
				+ "							if(mSecure_Form.submit.type!=null)"
				+ "							{"
				+ "								if(mSecure_Form.submit.type==\"submit\")"
				+ "								{"
				+ "									msecure_submitfrm=false;"
				+ "								}"
				+ "							}"
				+ "						}"
				+ "						if (mSecure_submitcount>0)"
				+ "						{"
				+ "							msecure_submitfrm=false;"
				+ "						}"
				+ "						if(msecure_submitfrm)"
				+ "						{"
				+ "							Android.AutoLoginSuccess();"
				+ "							var newUsubmitfield = document.createElement(\"input\");"
				+ "							newUsubmitfield.setAttribute(\"name\", 'msecure_submit_button');"
				+ "							newUsubmitfield.setAttribute(\"id\", 'msecure_submit_button');"
				+ "							newUsubmitfield.setAttribute(\"type\", \"submit\");"
				+ "							mSecure_Form.appendChild(newUsubmitfield);"
				+ "							mSecure_Form.elements['msecure_submit_button'].click();"
				+ "						}"
				+ "						else"
				+ "						{"
				+ "							Android.AutoLoginSuccess();"
				+ "							mSecure_Form.elements[mSecure_submitbtn].click();"
				+ "						}"
				+ "					}"
				+ "					else"
				+ "					{"
				+ "						Android.AutoLoginSuccess();"
				+ "					}"
				+ "				}"
				+ "			}"
				+ "		}"
				+ "	}"
				+ "}"

				+ "	function mSecure_Username_OnBlur(obj) { "
				+ "	   mSecure_Captured_Username=obj.value;"
				+ "	   Android.processFormData(mSecure_Captured_Username,mSecure_Captured_Password,mSecure_Captured_UsernameField,mSecure_Captured_PasswordField,mSecure_formname);"
				+ "	}"

				+ "	function mSecure_Password_OnBlur(obj) {     if(obj.name!=''){         mSecure_Captured_PasswordField=obj.name;     }     else{         mSecure_Captured_PasswordField=obj.id;     } "
				+ "	  mSecure_Captured_Password=obj.value;"
				+ "	  Android.processFormData(mSecure_Captured_Username,mSecure_Captured_Password,mSecure_Captured_UsernameField,mSecure_Captured_PasswordField,mSecure_formname);"
				+ "	}"
				+ GetJSDomainURLString()
				+ " mSecure_AutoFill("+AutoSubmitFlag+","+allowAutoFill+",'"+DBManager.EscapSingleQuote(Uname)+"','"+DBManager.EscapSingleQuote(Password)+"');"
				
				+ " function mSecure_SpecialScript(){"
				+ " 	if(mSecure_loginformfound==0)"
				+ " 	{"
				+ " 		mSecure_AutoFill("+AutoSubmitFlag+","+allowAutoFill+",'"+DBManager.EscapSingleQuote(Uname)+"','"+DBManager.EscapSingleQuote(Password)+"');"
				+ "		setTimeout(\"mSecure_SpecialScript()\",3000);"
				+ " 	}"
				+ "}"
				
				+ " mSecure_SpecialScript();";
		
		// For a qualifying form the script records field names (name, else id), writes both
		// credentials when both are non-empty, and attaches keyup and blur listeners that report
		// the fields through processFormData. With credentials it calls AutoLoginLogging and
		// AutoLoginSuccess; with both flags true it clicks the chosen submit control, or, when the
		// form has none, appends a submit input named msecure_submit_button and clicks that. The
		// retry function reruns the fill every 3000 ms until a login form is found, catching forms
		// a page adds later.
		mWebView.loadUrl("javascript: {" + Js + " }");
	}
	private String GetJSDomainURLString(){
		String JSString = "";
		JSString +="	function mSecure_GetDomainURL()"
					+"	{"
					+"		try"
					+"		{"
					+"			var mSecurePageURL = window.location.href;"
					+"			mSecurePageURL = mSecurePageURL.replace(\"http://\", \"\").replace(\"https://\", \"\").replace(\"www.\", \"\");"
					+"			if(mSecurePageURL.indexOf(\"/\")>-1)"
					+"			{"
					+"				mSecurePageURL = mSecurePageURL.substring(0, mSecurePageURL.indexOf(\"/\"));"
					+"			}"
					+"			if(mSecurePageURL.indexOf(\".\")>-1)"
					+"			{"
					+"				var PageURLArray = mSecurePageURL.split(\".\");"	
					+"				if(PageURLArray.length>2)"
					+"			 	{"
					 +"			 		var PreDefinedDomainExist = false;"
					 +"			 		var CaptureLevel=2;"
					 +"			 		var PageURLPart = PageURLArray[PageURLArray.length-2].toLowerCase();"
					 +"			 		var PreDefinedPageURLPart = \"com,co,info,net,org,me,mobi,edu,nom,idv,gen,firm\";"
					 +"			 		var PreDefinedPageURLPartArray = PreDefinedPageURLPart.split(\",\");"
					 +"			 		for(i=0;i<PreDefinedPageURLPartArray.length;i++)"
					 +"			 		{"
					 +"			 			if(PageURLPart == PreDefinedPageURLPartArray[i])"
					 +"			 			{"
					 +"			 				PreDefinedDomainExist=true;"
					 +"			 			}"
					 +"			 		}"
					 +"			 		if(PreDefinedDomainExist) CaptureLevel=3;"
					 +"			 		while(mSecurePageURL.split(\".\").length>CaptureLevel){"
					+"			   			mSecurePageURL = mSecurePageURL.substring(mSecurePageURL.indexOf(\".\")+1,mSecurePageURL.length);"
					+"			   		}"
					 +"			 	}"
					+"			}"
					+"		}"
					+"		catch(err) {}"
					+"		return mSecurePageURL;"
					+"	}";
		return JSString;
	}
	/*
	 * This function allows to capture username and password from Web Page to
	 * save it in mSecure.
	 */
	final void AllowToShowAutoCaptureDialog() {
		String Js = "";
		// Normally the new page is searched for a form element whose name or id equals the
		// captured username or password field; the save prompt appears only when neither is
		// present, otherwise the captured data is dropped. For listed sites the prompt is
		// requested directly.
		if(needtoCheckLoginFields()){
			Js = "function mSecure_ShowAutoCapture()"
					+ "	{ "
					+ "	var mSecure_uname_exist='0'; "
					+ "	var mSecure_pwd_exist='0';"
					+ "		for(i=0;i<document.forms.length;i++)"
					+ "		{"
					+ "			var oForm = document.forms[i];"
					+ "			for(j=0;j<oForm.elements.length;j++) "
					+ "	    {  "
					+ "	      	if(oForm.elements[j].type!=null) "
					+ "	       	{ "
					+ "	        	if (oForm.elements[j].name=='"
					+ AutoLoginSubmittedUsernameField
					+ "' || oForm.elements[j].id=='"
					+ AutoLoginSubmittedUsernameField
					+ "') mSecure_uname_exist='1'; "
					+ "	        	if (oForm.elements[j].name=='"
					+ AutoLoginSubmittedPasswordField
					+ "' || oForm.elements[j].id=='"
					+ AutoLoginSubmittedPasswordField
					+ "') mSecure_pwd_exist='1';"
					+ "		     	}"
					+ "			}"
					+ "		} "
					+ "	if(mSecure_uname_exist=='0' && mSecure_pwd_exist=='0'){ "
					+ "		Android.ShowAutoCaptureSaveDialog(); "
					+ "	} "
					+ "	else "
					+ "	{ "
					+ "		Android.ClearSubmittedData(); "
					+ "	}"
					+ "	}"
					+ "	 mSecure_ShowAutoCapture();";
		}
		else{
			Js = " Android.ShowAutoCaptureSaveDialog();";
		}
		
		mWebView.loadUrl("javascript: {" + Js + " }");
	}
	private boolean needtoCheckLoginFields(){
		// Derives the base URL of LoginPageURL and returns false only on an exact match with one
		// of the five listed domains.
		String baseurl = DBManager.GetBaseURL(LoginPageURL);
		
		String IgnoreLoginCheckSiteList="go.com,espn.com,nytimes.com,tumblr.com,avant.org.au";
		String[] IgnoreLoginCheckSiteListArray=IgnoreLoginCheckSiteList.split(",");
		boolean NeedTocheckLoginFieldsExist=true;
		for(int i=0;i<IgnoreLoginCheckSiteListArray.length;i++){
			String Value=IgnoreLoginCheckSiteListArray[i];
			if(baseurl.equals(Value)){
				NeedTocheckLoginFieldsExist=false;
				break;
			}
		}
		return NeedTocheckLoginFieldsExist;
	}
	private void AutoCapturedEntry(String TableName,ArrayList<WebLoginBean> WRecList,String URL,String Username, String Password,String Description,boolean isupdate,int FavFlag,int GroupID, boolean UsernameMatched)
	{
		// Update mode writes the captured URL and credentials into each listed record, or only
		// those with the same username when UsernameMatched is set, and lists the distinct type
		// descriptions touched; add mode inserts one record. The suggestion list is refreshed
		// afterwards so the autocomplete offers the new URL.
		String Message=mContext.getString(R.string.AutoCaptureNotSavedStr);
		String ToastMsg="";
		if(isupdate){
			if(WRecList.size()>0){
				String UpdatedTypeName=",";
				for(int i=0;i<WRecList.size();i++){
					if(!UsernameMatched || (UsernameMatched && WRecList.get(i).Username.equals(Username))){
						InsertUpdateRecord("t"+WRecList.get(i).TID,Long.parseLong(WRecList.get(i).Id),URL,Username,Password,Description,Message,FavFlag,GroupID);
						String recdescname=DBManager.getDescriptionForTable(mContext, WRecList.get(i).TID);
						// UpdatedTypeName grows as ",Login,Bank,"; the trims below turn that into
						// "Login,Bank", and the format joins the names with "', '", giving Login',
						// 'Bank.
						if(UpdatedTypeName.indexOf(","+recdescname+",")<0){
							UpdatedTypeName+=recdescname+",";
						}
					}
				}
				if(UpdatedTypeName.length()>0){
					UpdatedTypeName=UpdatedTypeName.substring(1).trim();
					UpdatedTypeName=UpdatedTypeName.substring(0,UpdatedTypeName.length()-1);
				}
				ToastMsg=mContext.getString(R.string.AutoCaptureSavedStr);
				ToastMsg=String.format(ToastMsg,UpdatedTypeName.replace(",","', '"));
			}
		}
		else{
			ToastMsg=InsertUpdateRecord(TableName,0,URL,Username,Password,Description,Message,FavFlag,GroupID);
		}
		Toast toast = Toast.makeText(mContext, ToastMsg, Toast.LENGTH_SHORT);
		toast.show();
		FetchSuggestionResult(false);
	}
	private String InsertUpdateRecord(String TableName,long rowID,String URL,String Username, String Password,String Description,String Message,int FavFlag,int GroupID){
		// Builds a full row for TableName. getTableInfo with -1 supplies the column list; slot 0
		// is the id, 1 the description, 2 the image ("-1" default), 3 the favourite text and 5 the
		// group, with slot 4 left unset. Only tables with at least 10 columns get URL and
		// credential slots, placed by the same first-match scan with the six-slot offset. Returns
		// the toast text.
		String ToastMsg="";
		TableBean tableValue=DBManager.getTableInfo(mContext,TableName,-1);
		String[] values=new String[tableValue.columns.length];
		values[0]="0";
		values[1]=Description;
		values[2]="-1";
		values[3]="FALSE";
		values[5]="1";
		
		if(tableValue.columns.length>=10){
			boolean UrlExist=false,UserNameExist=false,PasswordExist=false;
			long id=-1;
			// A positive rowID means edit: slots 2, 3 and 5 are carried over from the loaded table
			// info, and the table info is then reloaded for that row.
			if(rowID>0){ // means edit record
				id=rowID;
				values[2]=tableValue.values[2];//imageid
				values[3]=tableValue.values[3];//FavFlag;
				values[5]=tableValue.values[5];//groupid
			}
			tableValue=DBManager.getTableInfo(mContext,TableName,id);
			for(int i=0;i<tableValue.type.length;i++){
				if(tableValue.type[i]==2 && !UrlExist){
					values[i+6]=URL;
					UrlExist=true;
				}
				if(tableValue.type[i]==7 && !UserNameExist){
					values[i+6]=Username;
					UserNameExist=true;
				}
				if(tableValue.type[i]==8 && !PasswordExist){
					values[i+6]=Password;
					PasswordExist=true;
				}
			}
		}
		
		// -1 keeps the defaults or carried-over values; FavFlag 1 stores "TRUE", any other value
		// "FALSE".
		if(FavFlag!=-1){
			values[3]=(FavFlag==1)?"TRUE":"FALSE";//favorite
		}
		if(GroupID!=-1){
			values[5]=String.valueOf(GroupID);
		}
		long NewID=1;
		// Edit path: writes the id, stamps any __modDate__ column with the current time in
		// milliseconds, updates the row and the cache, then marks the database changed and sets
		// the backup and record-set timers. The insert path does the same with the id returned by
		// insertIntoTable.
		if(rowID>0){
			values[0]=String.valueOf(rowID);
			for(int i=0;i<tableValue.columns.length;i++){
				if(tableValue.columns[i].equals("__modDate__")){
					values[i]=String.valueOf((new Date()).getTime());
				}
			}
			DBManager.updateTable(mContext,TableName, tableValue.columns, values, Description, rowID);
			NewID=rowID;
			MainCache.RebuildArrayListOnEditDelete(mContext,"edit",getFilesDir(),String.valueOf(rowID),TableName,tableValue.columns,values);
			DBManager.setDbUpdatedFlag(mContext, 1);
			
			DBManager.setAutoBackupTimerByRecordSave(mContext);
			
			DBManager.UpdateRecordSetFlagWithTimer(mContext);
		}
		else{		
			NewID=DBManager.insertIntoTable(mContext,TableName, tableValue.columns, values,rowID);

			MainCache.RebuildArrayListOnAdd(mContext,mContext.getFilesDir(),NewID,TableName);
			DBManager.setDbUpdatedFlag(mContext, 1);
			
			DBManager.setAutoBackupTimerByRecordSave(mContext);

			DBManager.UpdateRecordSetFlagWithTimer(mContext);			
		}
		if(NewID>0){
			ToastMsg=mContext.getString(R.string.AutoCaptureSavedStr);
			// substring(1) drops the leading t to get the type id for the description, so "t12"
			// gives "12".
			ToastMsg=String.format(ToastMsg, DBManager.getDescriptionForTable(mContext, TableName.substring(1)));
		}
		else{
			ToastMsg=Message;
		}
		return ToastMsg;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false in all branches, so the field and the WebView still handle the touch
		// normally.
		if (v.getId() == R.id.UrlFld) {
			DefaultRowID=-1; /* reset the value so that search progress should functioning properly */
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (rightSideDrawable != null) {
					// getRight minus getLeft is the field width, so with 20 px of slack a tap
					// counts as on the icon when x + 20 is at least width minus icon width.
					// Example: width 600 and icon 40 give 560; a tap at 545 becomes 565 and hits
					// the icon.
					int allowMoreRegion = 20;
					int x = (int) event.getX() + allowMoreRegion;
					int i = (int) event.getY();
					Rect rectangleBounds = rightSideDrawable.getBounds();
					int fuzz = v.getLeft();
					if (x >= (v.getRight() - rectangleBounds.width() - fuzz)) {
						if(Constants.DEBUG){
						Log.d("BrowserDebug", "Right Icon Clicked="+rightDrawableBtnName);
						}
						if(rightDrawableBtnName.equals("stop")){
			    			StopLoading(v);
			    		}
			    		else if(rightDrawableBtnName.equals("reload")){
			    			StartLoading(v);
			    		}
			    		else if(rightDrawableBtnName.equals("clear")){
			    			// The clear icon is split: its right half empties the field, its left
			    			// half loads the typed address when the field has focus. With the same
			    			// numbers the split lies at 580.
			    			if (x >= (v.getRight() - (rectangleBounds.width()/2)	- fuzz)) {
			    				UrlFld.setText("");
			    			}
			    			else{
			    				if(UrlFld.hasFocus()){
			    					if(!UrlFld.getText().toString().equals("")){
			    						mWebView.loadUrl(DBManager.FormatURL(UrlFld.getText().toString()));
			    					}
			    				}
			    				
			    			}
			    		} 
						
					}
					else{
						if(Constants.DEBUG){
						Log.d("BrowserDebug", "Textbox Clicked="+UrlFld.hasSelection());
						}
						// Tapping the text while a page loads stops loading; otherwise all text is
						// selected and the icon becomes clear.
						if(PageLoading){
							StopBrowserLoading(v);
						}
						else{
							UrlFld.selectAll();
							SetRightDrawableButton("clear");
						}	
					}
				}
			}
		} 
		else if (v.getId() == R.id.webview1) 
		{
			Log.d("BrowserDebug", "WebView Touch Event....");
			switch (event.getAction()) { 
		    case android.view.MotionEvent.ACTION_DOWN:
		    case android.view.MotionEvent.ACTION_UP:
		         // Touches give the WebView focus so page inputs can receive typing.
		         if (!v.hasFocus()) 
		            v.requestFocus();
		         break;
			}
		}
		
		return false;
	}
	private void StopLoading(View v){
		// Focus moves to pLayout first so the URL field loses focus.
		pLayout.requestFocus();
		mWebView.stopLoading();
	}
    final void StartLoading(View v){
    	// Acts only for the URL field: an empty field or the current original URL reloads, any
    	// other text is formatted and loaded and the keyboard is hidden.
    	if (v.getId() == R.id.UrlFld) {
    		if(UrlFld.getText().toString().equals("") || (UrlFld.getText().toString().equals(mWebView.getOriginalUrl()))){
    			mWebView.reload();
    		}
    		else{
				mWebView.loadUrl(DBManager.FormatURL(UrlFld.getText().toString()));
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(UrlFld.getWindowToken(), 0);
    		}
    	}
	}
	
    final void SetURLIcons(){
    	// Expects rightSideDrawable to be set. The right icon uses its intrinsic size and a blue
    	// tint, the left one 15 by 15 px, with 7 px between icon and text.
    	if(rightSideDrawable!=null){
    		rightSideDrawable.setBounds(0, 0, rightSideDrawable.getIntrinsicWidth(), rightSideDrawable.getIntrinsicHeight());
    	}
    	if(leftSideDrawable!=null){
    		leftSideDrawable.setBounds(0, 0, 15, 15);
    	}
    	rightSideDrawable.setColorFilter(Color.rgb(0,122,255), PorterDuff.Mode.SRC_ATOP);
    	UrlFld.setCompoundDrawables(leftSideDrawable, null, rightSideDrawable, null);
    	UrlFld.setCompoundDrawablePadding(7);
	}
	
	private void DrawTabs() {
		
		// Lists open tabs. Closed tabs stay in the widget but hidden, so only visible ones are
		// listed, and each entry keeps its widget index in TabIndex, which selecting or closing
		// maps back to.
		View TabDialogView = LayoutInflater.from(this).inflate(R.layout.browser_tabs, null);
		LinearLayout ll_addnew_tab=(LinearLayout) TabDialogView.findViewById(R.id.ll_addnew_tab);
		
		ll_addnew_tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailsviewMenuItemPosition=-1; /* this properties hold the back button pressed position */
				mBrowserTabs.addTab(null,DBManager.GetSearchEngineURL(mContext),"","","","",mBrowser.this);
				mBrowserTabs.tabs.setCurrentTab(mBrowserTabs.tabs.getTabWidget().getTabCount()-1);
				TabAlertDialog.dismiss();
			}
		});
		
		if(Constants.DEBUG){
			Log.d("BrowserDebug", "Tabs: "+mBrowserTabs.tabs.getTabWidget().getTabCount());
		}
		TabList=new ArrayList<TabBean>(); 
		for(int i=0;i < mBrowserTabs.tabs.getTabWidget().getTabCount(); i++){
			if(Constants.DEBUG){
				Log.d("BrowserDebug", "i: "+mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(i).getVisibility());
			}
			if(mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(i).getVisibility()==View.VISIBLE){
				TabBean objtb=new TabBean();
				TextView ObjTV=((TextView) mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.mTabtitle));
				// A tab still titled with the new-tab text is listed with the progress text.
				if(ObjTV.getText().toString().equals(getString(R.string.NewTabStr))){
					objtb.TabTitle=getString(R.string.progressMessageStr);
				}
				else{
					objtb.TabTitle=ObjTV.getText().toString();
				}
				objtb.TabIndex=i;
				objtb.TabUniqueName="";
				// The current tab is marked "currenttab", which keeps its title in the normal
				// colour.
				if(i==mBrowserTabs.tabs.getCurrentTab()){
					objtb.TabUniqueName="currenttab";
				}
				else{
					objtb.TabUniqueName="";
				}
				TabList.add(objtb);
			}
		}
    	itemList=(ListView)TabDialogView.findViewById(R.id.itemList);
    	itemList.setDivider(null);
        itemList.setDividerHeight(0);
	    TAdapter=new TabItemAdapter(mBrowser.this);
	    itemList.setAdapter(TAdapter);
		itemList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Entries marked "showdefaultbrowser" open the address externally; others switch
				// to their tab.
				if(TabList.get(position).TabUniqueName=="showdefaultbrowser"){
					Intent BIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DBManager.FormatURL(UrlFld.getText().toString()).trim()));
					startActivity(BIntent);
				}
				else{
					mBrowserTabs.tabs.setCurrentTab(TabList.get(position).TabIndex);
				}
				TabAlertDialog.dismiss();
			}
		});
	    AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
	    TabAlertDialog=builder.create();
	    TabAlertDialog.setView( TabDialogView,0,0,0,0);//left, top, right, bottom
	    TabAlertDialog.show();
	}
	private void RemoveTabProcess(Integer position) {
			
		// Close buttons carry the tab index plus one, the same scheme as the WebView tags, so
		// ClickedCloseTagID finds both the tab view and the WebView to stop.
		String ClickedCloseTagID=String.valueOf(TabList.get(position).TabIndex+1);
		
		int ClickedTabIndex = 0;
		/* hide particular tab index */
		for (int z = 0; z < mBrowserTabs.tabs.getTabWidget().getChildCount(); z++) {
			ImageButton closebtn = (ImageButton) mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(z).findViewById(R.id.mTabClose);
			if (ClickedCloseTagID.equals(closebtn.getTag().toString())) {
				ClickedTabIndex = z;
				mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(z).setVisibility(View.GONE);
				break;
			}
		}

		/*
		 * check the at least one shown tab exist if not then open the search
		 * view activity
		 */
		Boolean AtleastOne = false;
		int i;
		// Any visible tab left means the browser stays open.
		for (i = 0; i < mBrowserTabs.tabs.getTabWidget().getTabCount(); i++) {
			if (mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(i).getVisibility() == View.VISIBLE) {
				AtleastOne = true;
				break;
			}
		}

		/* Code to stop webview of same tag */
		mBrowserTabs.BroadCastStopWebViewIntent(ClickedCloseTagID);
		
		// With no tab left the main view is restarted; otherwise, when the closed tab was current,
		// a visible neighbour is chosen, looking backward first.
		if (!AtleastOne) {
			DBManager.RestartMainViewActivity(mContext);
			/* After exit from the activity hide the tab  */
			mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(ClickedTabIndex).setVisibility(View.GONE);
			TabAlertDialog.dismiss();
		} else {
			mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(ClickedTabIndex).setVisibility(View.GONE);
			if (mBrowserTabs.tabs.getCurrentTab() == ClickedTabIndex) {

				/* the closed tab was the current one: activate a visible neighbour tab */
				try {
					/* traverse backward */
					for (i = ClickedTabIndex; i >= 0; i--) {
						// Example: tabs 0, 1 and 2 visible and 1 closed: the backward loop finds
						// 0. Closing current tab 0 with 1 visible: getChildTabViewAt(-1) yields
						// null, the loop ends with i at -1, and the forward loop skips hidden 0
						// and selects 1.
						if (mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(i - 1) != null
								&& mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(i - 1).getVisibility() == View.VISIBLE) {
							mBrowserTabs.tabs.setCurrentTab(i - 1);
							break;
						}
					}
					/* traverse forward, when no tab before it was found */
					if (i < 0)
					for (; i < mBrowserTabs.tabs.getTabWidget().getTabCount(); i++) {
						if (mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(i + 1) != null
								&& mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(i + 1).getVisibility() == View.VISIBLE) {
							mBrowserTabs.tabs.setCurrentTab(i + 1);
							break;
						}
					}
				} catch (Exception e) {
				}
			}
		}
		// The list entry is removed and a fresh adapter set, because close buttons are tagged with
		// list positions that shift after a removal.
		TabList.remove(TabList.get(position));
		
		itemList.setAdapter(new TabItemAdapter(mBrowser.this));
		mBrowserTabs.BroadCastRefreshLayoutIntent();
	}
	private void onResumemBrowser(){
		// Clears the paused flag, starts the recurring sync thread and runs the auto logout check
		// before the framework's onResume.
		Constants.ApplicationPaused=false;
		
		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		
		if(Constants.DEBUG){
			Log.d("BrowserDebug","mBrowser - onResume");
		}
		
		DBManager.AutoLogOutProcess(mBrowser.this,false);
		
    	super.onResume();
	}
	private void onPausemBrowser(){
		if(Constants.DEBUG){
    		Log.d("BrowserDebug","mBrowser - onPause");
    	}
    	// Triggers an immediate sync and records the current time through DBManager before the
    	// framework's onPause.
    	DBManager.ImmediateFireAutoSyncProcess(mContext);
    	DBManager.setCurrentMilies(mBrowser.this);
    	super.onPause();
	}
	private void HideShowBrowserLayout(){
    	// Each branch draws the portrait layout, so the toolbar looks the same in any orientation.
    	if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
    		Display display = getWindowManager().getDefaultDisplay(); 
    		if(display.getWidth() > 800){
    			DrawPortraitMode();
    		}
    		else{
    			DrawPortraitMode();
    		}
    	}
    	else{
    		DrawPortraitMode();
    	}
    }
    private void DrawPortraitMode(){
    	// Hides the tab strip and the back/forward buttons and shows the tab-count button;
    	// DrawLandScapetMode does the reverse.
    	PortraitMode=true;
    	if(Constants.DEBUG){
    		Log.d("BrowserDebug", "DrawPortraitMode");
    	}
    	mBrowserTabs.HScrollView.setVisibility(View.GONE);
    	BtnPrevious.setVisibility(View.GONE);
    	BtnNext.setVisibility(View.GONE);
    	TabCount_Layout.setVisibility(View.VISIBLE);
    }
    private void DrawLandScapetMode(){
    	PortraitMode=false;
    	if(Constants.DEBUG){
    		Log.d("BrowserDebug", "DrawLandScapetMode");
    	}
    	mBrowserTabs.HScrollView.setVisibility(View.VISIBLE);
    	BtnPrevious.setVisibility(View.VISIBLE);
    	BtnNext.setVisibility(View.VISIBLE);
    	TabCount_Layout.setVisibility(View.GONE);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	if(Constants.DEBUG){
    		Log.d("BrowserDebug", "mBrowser - onConfigurationChanged");
		}
    	super.onConfigurationChanged(newConfig);
    }
    private void ResetOverflowDialog(){
		// Labels first follow the auto-submit flag; the second block then sets the desktop/mobile
		// label and icon from the shared desktop flag, sizing the icon 25 by 25 dp for desktop and
		// 20 by 25 dp for mobile.
		if(DBManager.GetBooleanFlag(mContext, "AutoSubmitFlag", false)){
			tv_enable_auto_submit.setText(getString(R.string.DisableAutoSubmitStr));
			tv_request_desksite.setText(getString(R.string.DesktopViewStr));
			IV_desktop.setImageResource(R.drawable.desktop);
		}
		else{
			tv_enable_auto_submit.setText(getString(R.string.EnableAutoSubmitStr));
			tv_request_desksite.setText(getString(R.string.MobileViewStr));
			IV_desktop.setImageResource(R.drawable.mobile);
		}
		
		if(mBrowserTabs.EnableRequestDesktopSite){
			tv_request_desksite.setText(getString(R.string.DesktopViewStr));
			IV_desktop.setImageResource(R.drawable.desktop);
			int size=DBManager.ConvertDPToPixcelSize(mContext, 25);
			LinearLayout.LayoutParams Objlp=new LinearLayout.LayoutParams(size,size);
			Objlp.gravity=Gravity.CENTER_VERTICAL;
			IV_desktop.setLayoutParams(Objlp);
		}
		else{
			tv_request_desksite.setText(getString(R.string.MobileViewStr));
			IV_desktop.setImageResource(R.drawable.mobile);
			LinearLayout.LayoutParams Objlp=new LinearLayout.LayoutParams(DBManager.ConvertDPToPixcelSize(mContext, 20),DBManager.ConvertDPToPixcelSize(mContext, 25));
			Objlp.gravity=Gravity.CENTER_VERTICAL;
			IV_desktop.setLayoutParams(Objlp);
		}
    }
	
	/* Calls onPause/onResume of the WebView by reflection */
	private void WebViewStartStopBackgroundProcess(String Method1) {
		// Calls the named no-argument WebView method, such as "onPause" or "onResume", by
		// reflection; failures are only printed. MyListener pauses on browser_stop and resumes on
		// reload and activity_result.
		if (Constants.DEBUG) {
			Log.d("BrowserDebug", "WebViewStartStopBackgroundProcess = " + Method1);
		}
		try {
			Class.forName("android.webkit.WebView")
				.getMethod(Method1, (Class[]) null)
				.invoke(mWebView, (Object[]) null);
			if (Constants.DEBUG) {
				Log.d("BrowserDebug", "Try Success");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	final String GetOnlyURL(String URL){
		String DomainStr=URL;
		if(DomainStr.indexOf("?")>-1){
			DomainStr=DomainStr.substring(0,DomainStr.indexOf("?"));
		}
		return DomainStr;
	}
	private String GetDescriptionForAutoCapture(String URL) {
		String DomainStr=URL;
		DomainStr=DomainStr.replace("http://", "").replace("https://", "").replace("www.", "");
		if(DomainStr.indexOf("/")>-1){
			DomainStr=DomainStr.substring(0,DomainStr.indexOf("/"));
		}
		if(DomainStr.indexOf(".")>-1){
			String[] DomainArray = DomainStr.split("[.]");
			if(DomainArray.length>2){
				boolean PreDefinedDomainExist=false;
				int CaptureLevel=2;
				String DomainPart=DomainArray[DomainArray.length-2].toLowerCase();
				String PreDefinedDomainPartStr="com,co,info,net,org,me,mobi,edu,nom,idv,gen,firm";
				String[] PreDefinedDomainPartArray=PreDefinedDomainPartStr.split(",");
				for(int i=0;i<PreDefinedDomainPartArray.length;i++){
					if(DomainPart.equals(PreDefinedDomainPartArray[i])){
						PreDefinedDomainExist=true;
					}
				}
				if(PreDefinedDomainExist) CaptureLevel=3;
				while(DomainStr.split("[.]").length>CaptureLevel){
					DomainStr=DomainStr.substring(DomainStr.indexOf(".")+1,DomainStr.length());
				}
			}
		}
		if (DomainStr != "" && DomainStr != null) {
			DomainStr = DomainStr.substring(0, 1).toUpperCase()+ DomainStr.substring(1);
		}
		return DomainStr;
	}
	private void ResetLogOffTimer(){
	}
	private void LockApplication() {
		// Locks only when the hasauth config value is non-empty: auth is cleared and Login shown;
		// otherwise a toast appears.
		if(!DBManager.GetConfigValue(mContext,"hasauth").equals("")){
			DBManager.ClearAuthStr(mContext);
			Intent l = new Intent(mContext, Login.class);
			l.putExtra("value", "dummy");
			startActivity(l);
		}
		else{
			Toast.makeText(mContext, R.string.LockMsg, Toast.LENGTH_SHORT).show();
		}
	}
	final void UpdateURLFieldRightIcon(){
		// Shows stop while loading and reload otherwise.
		if(!PageLoading){
			SetRightDrawableButton("reload");
		}
		else{
			SetRightDrawableButton("stop");
		}
	}
	private void SetRightDrawableButton(String BtnType){
		// Records the name onTouch dispatches on, picks the matching icon and redraws the field.
		// Callers pass the literals "stop", "reload" or "clear", which the == tests match; an
		// unknown name keeps the previous icon.
		rightDrawableBtnName=BtnType;
		if(BtnType=="stop"){
			rightSideDrawable=getResources().getDrawable(R.drawable.browser_stop);
		}
		else if(BtnType=="reload"){
			rightSideDrawable=getResources().getDrawable(R.drawable.browser_refresh);
		}
		else if(BtnType=="clear"){
			rightSideDrawable=getResources().getDrawable(R.drawable.browser_clean);
		}
		SetURLIcons();
	}
    @Override
	public boolean onPrepareOptionsMenu(Menu arg0) {
		if(Constants.DEBUG){
		Log.d("BrowserDebug","mBrowser - Open onPrepareOptionsMenu");
		}
		// The menu key toggles the settings list: an open one is dismissed, otherwise it is drawn;
		// both orientation branches draw the same list.
		if(SettingDialog!=null && SettingDialog.isShowing()){
			SettingDialog.dismiss();
		}
		else{
			if(PortraitMode){
				DrawSettingTab();
    		}
    		else{
    			DrawSettingTab();
    		}
		}
		return super.onPrepareOptionsMenu(arg0);
	}
	private void SetAutoComplete() {
		// Loads suggestions, including the XML list, before the adapter is attached.
		FetchSuggestionResult(true);
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(this,R.layout.alertdialoglist);
		UrlFld.setAdapter(adapter);
	}
	private void FetchSuggestionResult(boolean FetchFromXML) {
		// Rebuilds the suggestion list from scratch: stored web logins first (a failure leaves
		// them out), then the popular domains, which are parsed only when FetchFromXML is true and
		// reused on later calls.
		SuggestionResult=new ArrayList<WebLoginBean>();
		ArrayList<WebLoginBean> Result=null;
		try{
				Result = DBManager.getWebLoginsInfo(mContext, "",true);
			}
		catch(Exception e){}
		if(FetchFromXML){
			try{PopularSuggestionResult = Util.DomainXMLResToString(mContext, R.xml.popular_domains);} 
			catch (IOException e) {} 
			catch (XmlPullParserException e) {}
		}
		
		if (Result != null) {
			if (Result.size() > 0) {
				SuggestionResult.addAll(Result);
			}
		}
		if (PopularSuggestionResult != null) {
			if (PopularSuggestionResult.size() > 0) {
				SuggestionResult.addAll(PopularSuggestionResult);
			}
		}
	}
    /************************************************** Amazon Kiwi code Start *********************************************************/
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// Kiwi sees the result first; only results it does not handle reach the framework.
		if(!Kiwi.onActivityResult(mBrowser.this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	@Override
    public void onCreate(Bundle b)
    {
        // The browser is built before Kiwi's own onCreate.
        onCreatemBrowser(b);
        Kiwi.onCreate(mBrowser.this, false);
    }
    
    @Override
    public Dialog onCreateDialog(int id) 
    {
        // Kiwi may own the dialog id; otherwise the framework default is used.
        Dialog dialog = Kiwi.onCreateDialog(mBrowser.this, id);
        if(dialog != null) {
            return dialog;        	
        }
        
        return super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog dialog = Kiwi.onCreateDialog(mBrowser.this, id);
        if(dialog != null) {
            return dialog;        	
        }
        
        return super.onCreateDialog(id, args);
    }
    
    @Override
    public void onDestroy()
    {
        // Unregisters the receiver registered in onCreatemBrowser.
        unregisterReceiver(listener);
        super.onDestroy();
        Kiwi.onDestroy(mBrowser.this); 
    }
    
    @Override
    public void onPause()
    {
    	// Each lifecycle override runs the browser helper, which calls the framework method, and
    	// then Kiwi.
    	onPausemBrowser();
        Kiwi.onPause(mBrowser.this);
    }
    
    @Override
    public void onResume()
    {
    	onResumemBrowser();
        Kiwi.onResume(mBrowser.this);
    }
    
    @Override
    public void onStart() 
    {
    	onStartmBrowser();
        Kiwi.onStart(mBrowser.this);
    }
    
    @Override
    public void onStop()
    {
    	onStopmBrowser();
        Kiwi.onStop(mBrowser.this);
    }
    /************************************************** Amazon Kiwi code End *********************************************************/
    
	public class AutoCompleteAdapter extends ArrayAdapter<String> implements
			Filterable {

		/**
		 * Current matches; replaced as a whole by each filtering run and read by getCount and
		 * getItem.
		 */
		private ArrayList<String> mData = new ArrayList<String>();

		public AutoCompleteAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@SuppressLint("NewApi")
		@Override
		public String getItem(int index) {
			return mData.get(index);
		}

		@Override
		public Filter getFilter() {
			// A new filter per call. performFiltering asks StyleFetcher for URLs containing the
			// typed text; a null constraint yields an empty result, and publishResults then
			// invalidates the list.
			Filter myFilter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					if(Constants.DEBUG){
						Log.d("BrowserDebug", "FilterResults");
					}
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						// Retrieve the autocomplete results.
						StyleFetcher fetcher=new StyleFetcher();
						// Errors from the lookup leave mData as it was.
						try{mData = fetcher.retrieveResults(constraint.toString());
						}
						catch(Exception e){}

						// Assign the data to the FilterResults
						filterResults.values = mData;
						filterResults.count = mData.size();
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence contraint,FilterResults results) {
					if(Constants.DEBUG){
						Log.d("BrowserDebug", "publishResults");
					}
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}};return myFilter;}
	}
	// JS to Java Interface
	public class JavaScriptInterface {
		/**
		 * Context given at construction, used for toasts, dialogs and DBManager calls.
		 */
		Context mContext;
		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) 
		{
			mContext = c;
		}
		public void processFormData(String usernameval, String passwordval,
				String UsernameField, String PasswordField, String FormName) 
		{
			// Called from the page's keyup and blur listeners; the latest call wins, so after a
			// submit the fields hold what was typed last.
			AutoLoginSubmittedUserName = usernameval;
			AutoLoginSubmittedPassword = passwordval;
			AutoLoginSubmittedUsernameField = UsernameField;
			AutoLoginSubmittedPasswordField = PasswordField;
			AutoLoginFormName = FormName;
			if(Constants.DEBUG){
				Log.d("BrowserDebug", "usernameval=" + usernameval);
			}
			if(Constants.DEBUG){
				Log.d("BrowserDebug", "AutoLoginSubmittedUsernameField=" + AutoLoginSubmittedUsernameField);
			}
			if(Constants.DEBUG){
				Log.d("BrowserDebug", "AutoLoginSubmittedPasswordField=" + AutoLoginSubmittedPasswordField);
			}
			if(Constants.DEBUG){
				Log.d("BrowserDebug", "AutoLoginFormName=" + FormName);
			}
		}
		public void ClearSubmittedData() {
			AutoLoginSubmittedUserName = "";
			AutoLoginSubmittedPassword = "";
			AutoLoginSubmittedUsernameField = "";
			AutoLoginSubmittedPasswordField = "";
			AutoLoginFormName = "";
		}
		public void ShowAutoCaptureSaveDialog() 
		{
			if (Constants.DEBUG) {
				Log.d("BrowserDebug", "ShowAutoCaptureSaveDialog");
			}
			
			// Consumes the snapshot: it is copied, then cleared, and the password is also kept
			// aside for a later update. Records are looked up by page URL and username.
			String usernameval = AutoLoginSubmittedUserName;
			String passwordval = AutoLoginSubmittedPassword;
			AutoLoginSubmittedPassword_ForModelDialog=AutoLoginSubmittedPassword;
			String logunamefield=AutoLoginSubmittedUsernameField;
			String logpwdfield=AutoLoginSubmittedPasswordField;
			String logformname=AutoLoginFormName;
			ClearSubmittedData();
			if(Constants.DEBUG){
				Log.d("BrowserDebug","Submitted Username:" + usernameval);
			}
			boolean AddRecord=true,UsernameMatched;
			// With an empty username or password nothing is asked.
			if (usernameval.equals("") || passwordval.equals("")) 
			{
				// No need to ask the user about capturing the password
			} else {
				UsernameMatched=false;
				final String TableName = DBManager.GetWebLoginTypeTableName(mContext);
				
				final ArrayList<WebLoginBean> WRecList=DBManager.GetWebLoginCount(mContext, LoginPageURL, usernameval);
				if(WRecList.size()>0){
					boolean PrompAutoCaptureDialog=false;
					
					// Same username and password: offer to update the URL when it differs,
					// otherwise stop silently.
					for (int j = 0; j < WRecList.size(); j++) {
						if(WRecList.get(j).Username.equals(usernameval) && WRecList.get(j).Password.equals(passwordval))
						{
							if(!WRecList.get(j).URL.equals(LoginPageURL)){
								AskUpdateLoginInfoDialog(WRecList.get(j),R.string.UpdateBaseURLStr,true,false);
								return;
							}
							else{
								return;
							}
						}
					}
					// Same username, different password: offer to update the password, plus the
					// URL when that differs as well.
					for (int j = 0; j < WRecList.size(); j++) {
						if(WRecList.get(j).Username.equals(usernameval) && !WRecList.get(j).Password.equals(passwordval)){
							if(!WRecList.get(j).URL.equals(LoginPageURL)){
								AskUpdateLoginInfoDialog(WRecList.get(j),R.string.UpdateURLPaswordStr,true,true);
								return;
							}
							else{
								AskUpdateLoginInfoDialog(WRecList.get(j),R.string.UpdateBasePaswordStr,false,true);
								return;
							}
						} 
					}
					// The save dialog appears only when some record has another username; with no
					// records at all it is shown directly.
					if(!PrompAutoCaptureDialog){
						for (int j = 0; j < WRecList.size(); j++) {
							if(!WRecList.get(j).Username.equals(usernameval)){
								PrompAutoCaptureDialog=true;
								AddRecord=true;
								break;
							}
						} 
					}
					if(PrompAutoCaptureDialog){
						AutoCaptureSaveDialog(AddRecord,TableName,WRecList,usernameval,passwordval,UsernameMatched,LoginPageURL,logunamefield,logpwdfield,logformname);
					}
				}
				else{
					AutoCaptureSaveDialog(AddRecord,TableName,WRecList,usernameval,passwordval,UsernameMatched,LoginPageURL,logunamefield,logpwdfield,logformname);
				}
			}
		}
		private void AskUpdateLoginInfoDialog(final WebLoginBean wLb,int MessageID,final boolean UpdateURL, final boolean UpdatePassword)
		{
			// On Yes the record is reloaded; the first type-2 value becomes LoginPageURL when
			// UpdateURL is set and the first type-8 value the kept password when UpdatePassword is
			// set. __modDate__ is stamped, then the database, cache and change flags are updated
			// as in InsertUpdateRecord. No does nothing.
			if(Constants.DEBUG){
				Log.d("BrowserDebug","AskUpdateLoginURLDialog");
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(MessageID).setCancelable(true)
					.setPositiveButton(R.string.yesBtnStr,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									if(Constants.DEBUG){
										Log.d("BrowserDebug","AskUpdateLoginURLDialog - onClick");
									}
									String TableName="t"+wLb.TID;
									TableBean tableValue = DBManager.getTableInfo(mContext,"t"+wLb.TID, Long.parseLong(wLb.Id));
									String ss[]=new String[tableValue.columns.length];
									boolean u_updated=false,p_updated=false;
									for(int i=0;i<tableValue.type.length;i++){
										if(UpdateURL && tableValue.type[i]==2 && !u_updated){
											u_updated=true;
											tableValue.values[i+6]=LoginPageURL;
										}
										if(UpdatePassword && tableValue.type[i]==8 && !p_updated){
											p_updated=true;
											tableValue.values[i+6]=AutoLoginSubmittedPassword_ForModelDialog;
										}
									}
									/* update modification date for web login table */ 
									for(int i=0;i<tableValue.columns.length;i++){
										if(tableValue.columns[i].equals("__modDate__")){
											tableValue.values[i]=String.valueOf((new Date()).getTime());
										}
									}
									DBManager.updateTable(mContext, TableName, tableValue.columns, tableValue.values, wLb.Description, Long.parseLong(wLb.Id));
									MainCache.RebuildArrayListOnEditDelete(mContext,"edit",getFilesDir(),String.valueOf(wLb.Id),TableName,tableValue.columns,tableValue.values);
									DBManager.setDbUpdatedFlag(mContext, 1);
									
									DBManager.setAutoBackupTimerByRecordSave(mContext);

									DBManager.UpdateRecordSetFlagWithTimer(mContext);
									
								}
							})
					.setNegativeButton(R.string.noBtnStr,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		private void AutoCaptureSaveDialog(final boolean AddRecord,final String TableName,final ArrayList<WebLoginBean> WRecList,final String username,final String password, final boolean UsernameMatched,final String LoginPageURL, final String logunamefield, final String logpwdfield, final String logformname)
		{
			// Add mode starts as favourite, with a description from the page address and the last
			// used group; update mode takes favourite, description and group from the first
			// record. Save stores the favourite choice as lastFavorite, writes through
			// AutoCapturedEntry (update when not AddRecord), closes the dialog and logs the field
			// names.
			groupsArrayList=DBManager.getGroupsInfo(mContext,true);
			LayoutInflater factory=LayoutInflater.from(mContext);
			View GetPGView=factory.inflate(R.layout.auto_capture, null);
			
			final Dialog ADialog=new Dialog(mContext);
			IsFaviorite=true;
        	ADialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	
        	final EditText wldescription=(EditText)GetPGView.findViewById(R.id.wldescription);
        	final ImageView WlFavourite=(ImageView)GetPGView.findViewById(R.id.WlFavourite);
        	Button WlSaveBtn=(Button)GetPGView.findViewById(R.id.WlSaveBtn);
        	Button WlCancelBtn=(Button)GetPGView.findViewById(R.id.WlCancelBtn);
        	final Button WlgroupBtn=(Button)GetPGView.findViewById(R.id.WlgroupBtn);
        	TextView wlTitleText=(TextView)GetPGView.findViewById(R.id.wlTitleText);
        	TextView wldescriptiontv=(TextView)GetPGView.findViewById(R.id.wldescriptiontv);
        	TextView wlgrpouptv=(TextView)GetPGView.findViewById(R.id.wlgrpouptv);
        	TextView wlfavouritetv=(TextView)GetPGView.findViewById(R.id.wlfavouritetv);
        	
        	wldescriptiontv.setText(mContext.getString(R.string.descriptionStr));
        	wlgrpouptv.setText(mContext.getString(R.string.groupStr)+":");
        	wlfavouritetv.setText(mContext.getString(R.string.favoriteStr)+":");
        	
        	if(AddRecord){
        		WlSaveBtn.setText(R.string.saveStr);
        		wlTitleText.setText(mContext.getString(R.string.AutoCaptureNewTitleStr)+":");
        		WlFavourite.setImageResource(R.drawable.star);
        		WlFavourite.setTag("star");
				IsFaviorite=true;
				wldescription.setText(GetDescriptionForAutoCapture(mWebView.getUrl().toString()));
				ClickedGroupId=DBManager.getLastGroupID(mContext);
        	}
        	else{
        		WlSaveBtn.setText(R.string.UpdateStr);
        		wlTitleText.setText(mContext.getString(R.string.AutoCaptureEditTitleStr)+":");
        		//Update - Start
            	if (WRecList.get(0).FavFlag.equals("TRUE")) {
            		WlFavourite.setImageResource(R.drawable.star);
            		WlFavourite.setTag("star");
            		IsFaviorite = true;
    			} else {
    				WlFavourite.setImageResource(R.drawable.star_gray);
    				WlFavourite.setTag("star_gray");
    				IsFaviorite = false;
    			}
            	wldescription.setText(WRecList.get(0).Description);
            	ClickedGroupId=Integer.parseInt(WRecList.get(0).GroupID);
            	//Update - End
        	}
        	
        	View.OnClickListener WlFavouriteListner=new View.OnClickListener(){
    			@Override
    			public void onClick(View v){
    				// The tag tracks the star state; the == tests match because the tags are set
    				// only from the literals "star" and "star_gray".
    				if(v.getTag()=="star"){
    					WlFavourite.setImageResource(R.drawable.star_gray);
    					WlFavourite.setTag("star_gray");
    					IsFaviorite=false;
    				}
    				else if(v.getTag()=="star_gray"){
    					WlFavourite.setImageResource(R.drawable.star);
    					WlFavourite.setTag("star");
    					IsFaviorite=true;
    				}
    			}

    		};
			
    		// Labels the group button with the name of ClickedGroupId; with no match it keeps its
    		// layout text.
    		for(int i=0;i<groupsArrayList.size();i++){
    			if (groupsArrayList.get(i).ID == ClickedGroupId) {
    				WlgroupBtn.setText(groupsArrayList.get(i).name);
    			}
    		}
			View.OnClickListener WlgroupBtnListner=new View.OnClickListener(){
    			@Override
    			public void onClick(View v){
	                	AlertDialog.Builder builder1=new AlertDialog.Builder(mContext);
	                	String[] groupList=new String[groupsArrayList.size()];
	                	for(int i=0;i<groupsArrayList.size();i++){
	                		groupList[i]=groupsArrayList.get(i).name;
	                	}
	                	DBManager.GetDialogTitleView(mContext, builder1, R.string.groupSelectionMenuStr);
	                	ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(mContext, R.layout.alertdialoglist, groupList);
	                	builder1.setAdapter(array_adapter, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int item) {
		                        	// The chosen group also becomes the default for the next
		                        	// capture.
		                        	ClickedGroupId=groupsArrayList.get(item).ID;
		                        	DBManager.setLastGroupID(mContext, ClickedGroupId);
		                        	WlgroupBtn.setText(groupsArrayList.get(item).name);
		                        	dialog.cancel();
	                        }
	                	});
	                	  
	                	if(Constants.DEBUG){
	                		Log.d("BrowserDebug","Group Button Clicked End...");
	                	}
	                	AlertDialog AGroupDialog = builder1.create();
	                	AGroupDialog.show();
    				}
    		};
    		
    		View.OnClickListener WlSaveBtnListner=new View.OnClickListener(){
				@Override
				public void onClick(View v){
					String Description=wldescription.getText().toString();
					//flag = 1 if favorite - 0 otherwise
					int favfl = 0;
					if (IsFaviorite) {
						favfl = 1;
					}
					else{
						favfl = 0;
					}
					
					if(IsFaviorite){
						DBManager.SetStringSharedPrefValue(mContext, "lastFavorite", "TRUE");
					}
					else{
						DBManager.SetStringSharedPrefValue(mContext, "lastFavorite", "FALSE");
					}
					if(AddRecord){
						AutoCapturedEntry(TableName,WRecList,LoginPageURL,username,password,Description,false,favfl,ClickedGroupId,UsernameMatched);
					}
					else{
						AutoCapturedEntry(TableName,WRecList,LoginPageURL,username,password,Description,true,favfl,ClickedGroupId,UsernameMatched);
					}
					
					ADialog.dismiss();
					AutoCaptureLogging(LoginPageURL,logunamefield,logpwdfield,logformname);
				}
    		};
    		View.OnClickListener WlCancelBtnListner=new View.OnClickListener(){
    			@Override
    			public void onClick(View v){
    				ADialog.dismiss();
    			}
    		};
			
			WlFavourite.setOnClickListener(WlFavouriteListner);
			WlgroupBtn.setOnClickListener(WlgroupBtnListner);
			WlSaveBtn.setOnClickListener(WlSaveBtnListner);
			WlCancelBtn.setOnClickListener(WlCancelBtnListner);
			
			ADialog.setContentView(GetPGView);
			WindowManager.LayoutParams WMLP = ADialog.getWindow().getAttributes();
			WMLP.gravity = Gravity.CENTER;
			ADialog.getWindow().setAttributes(WMLP);
			// Keeps the keyboard hidden when the dialog opens.
			ADialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			ADialog.show();
		}
		public void DrawSettingMenu(String RtnValue) {
			
			// The page reports "1" when a field has focus; any other value clears FieldHaveFocuse.
			if(RtnValue.equals("1")){
				FieldHaveFocuse = true;
			}
			else{
				FieldHaveFocuse = false;
			}
			JSInterfaceCalledForSettingMenu=true;
		}
		public void AutoLoginSuccess() {
			if(Constants.DEBUG){
				Log.d("BrowserDebug", "AutoLoginSuccess");
			}
			// Once set, CallAutoFillLoginProcess stops applying the record's login assist keyword.
			IsAutoLoginFilled=true;
			
		}
		
		public void AutoLoginLogging(String UsernameField, String PasswordField, String SubmitField, String Formname) {
			
			// Appends an auto-fill entry to a log file through Util.writeSDLogFile, holding the
			// URL without its query and the field names, but no field values.
			String LogTxt="\n\nEvent: auto-fill";
			LogTxt+="\nURL: "+GetOnlyURL(mWebView.getUrl().toString());
			LogTxt+="\nUsername Field: "+UsernameField;
			LogTxt+="\nPassword Field: "+PasswordField;
			LogTxt+="\nSubmit Field: "+SubmitField;
			LogTxt+="\nFormname: "+Formname;
			Util.writeSDLogFile(LogTxt);
		}
		public void AutoCaptureLogging(String URL, String UsernameField, String PasswordField, String Formname) {
			String LogTxt="\n\nEvent: auto-capture";
			LogTxt+="\nURL: "+URL; 
			LogTxt+="\nUsername Field: "+UsernameField;
			LogTxt+="\nPassword Field: "+PasswordField;
			LogTxt+="\nFormname: "+Formname;
			Util.writeSDLogFile(LogTxt);
		}
		public void AutoCaptureUpdate(String URL) {
			String LogTxt="\n\nEvent: auto-update";
			LogTxt+="\nURL: "+URL;
			Util.writeSDLogFile(LogTxt);
		}
		public void DonNotAutoSubmit() {
			Toast toast = Toast.makeText(mContext, mContext.getString(R.string.AutoSubmitNotAllowedStr), Toast.LENGTH_SHORT);
			toast.show();
		}
		public void AllowToCheckLoginFieldExist(){
			if(Constants.DEBUG){
				Log.d("BrowserDebug1", "AllowToCheckLoginFieldExist");
			}
			// Injects the domain helper and a detection function that counts fields like the fill
			// script but reports through FindLoginInformation: '1' when a form has at most the
			// allowed text inputs (2 by default), exactly 1 before the password and exactly 1
			// password, else '0'. Defining the function also makes CheckLoginFieldExist skip this
			// step on the same page.
			String Js=
					GetJSDomainURLString()+
					"	function mSecure_CheckLoginFieldExist()"+
					"	{"+
					"		var i,j,loginformfound=0;"+
					"		for(i=0;i<document.forms.length;i++)"+
					"		{"+
					"			if(loginformfound==0)"+
					"			{"+
					"				mSecure_textindex=0,mSecure_passindex=0,mSecure_submitcount=0,mSecure_submitbtn=0;"+
					"				var mSecure_textcount=0,mSecure_passcount=0,textfld_above_passfld=0,rtnvalue='';"+
					"				var oForm = document.forms[i];"+
					"				for(j=0;j<oForm.elements.length;j++)"+
					"				{"+
					"		          if(oForm.elements[j].type!=null)"+
					"		          {"+
					"						if (oForm.elements[j].type==\"\" || oForm.elements[j].type.toLowerCase()==\"text\" || oForm.elements[j].type.toLowerCase()==\"email\" || oForm.elements[j].type.toLowerCase()==\"number\")"+
					"						{"+
					"							mSecure_textcount +=1;"+
					"							if(mSecure_passcount==0){textfld_above_passfld +=1;mSecure_textindex=j;}"+
					"						}"+
					
					"						if (oForm.elements[j].type.toLowerCase()==\"password\")"+
					"						{"+
					"							mSecure_passcount +=1;mSecure_passindex=j;"+
					"						}"+
					
					"		          }"+
					"				}"+
					
					"				var AllowdTextCounter=2;"+
					"				var mSecure_domainname = mSecure_GetDomainURL();"+
					"				if(mSecure_domainname!=\"\")"+
					"				{"+
					"					if(mSecure_domainname==\"tumblr.com\") { AllowdTextCounter=4; }"+
					"					if(mSecure_domainname==\"etrade.com\") { AllowedTextfldAbovePassfld=2;mSecure_textindex=mSecure_textindex-1 }"+
					"					if(mSecure_domainname==\"avant.org.au\") { AllowedTextfldAbovePassfld=2;mSecure_textindex=mSecure_passindex-1 }"+
					"				}"+
					
					"				if (mSecure_textcount<=AllowdTextCounter && textfld_above_passfld==1 && mSecure_passcount==1)"+
					"				{"+
					
					"					loginformfound=1;"+
					"					rtnvalue='yes';"+
					"				}"+
					"			}"+
					"		}"+
					"		if(rtnvalue=='yes')"+
					"		{"+
					"			Android.FindLoginInformation('1');"+
					"		}"+
					"		else"+
					"		{"+
					"			Android.FindLoginInformation('0');"+
					"		}"+
					"	}"+
					" 	mSecure_CheckLoginFieldExist();";
			mWebView.loadUrl("javascript: {" + Js + " }");
		}

		public void FindLoginInformation(String loginfieldsidentity) {

			// Picks credentials. During the first requests (counter at most 2) with credentials
			// from the intent, those are used. Otherwise stored records for the page's base URL
			// decide: none keeps the current Uname and Password, one replaces them, several go to
			// the account chooser.
			boolean LoginFieldExist=false;
			if(loginfieldsidentity.equals("1")){
				LoginFieldExist=true;
			}
			if(Constants.DEBUG){
				Log.d("BrowserDebug", (RequestedPageCounter+" -- "+Uname));
			}
			
			if(Constants.DEBUG){
			Log.d("BrowserDebug", "FindLoginInformation="+mWebView.getUrl().toString());
			}
			final ArrayList<WebLoginBean> WRecList=DBManager.GetWebLoginInfoByBaseURL(mContext, mWebView.getUrl().toString());

			if(Constants.DEBUG){
				Log.d("BrowserDebug", "WRecList.size()="+WRecList.size());
			}
			if(RequestedPageCounter<=2 && (!Uname.equals("") || !Password.equals(""))){
				CallAutoFillLoginProcess(false);
			}
			else{
				if(WRecList.size()==0){
					CallAutoFillLoginProcess(false);
				}
				else if(WRecList.size()==1){
					Uname=WRecList.get(0).Username;
					Password=WRecList.get(0).Password;
					
					CallAutoFillLoginProcess(false);
				}
				else if(WRecList.size()>1){
					ShowChooseAccountDialog(WRecList,LoginFieldExist);
				}
			}
		}
		private void ShowChooseAccountDialog(final ArrayList<WebLoginBean> WRecList,boolean LoginFieldExist){
			// With a login form on the page the user picks a username; picking fills with that
			// account, and cancelling clears the credentials but still runs the script so the
			// capture listeners attach. Without a login form the first record is used.
			if(LoginFieldExist){
				AlertDialog.Builder builder1=new AlertDialog.Builder(mContext);
            	String[] _WRecList=new String[WRecList.size()];
            	for(int k=0;k<WRecList.size();k++){
            		_WRecList[k]=WRecList.get(k).Username;
            	}
            	DBManager.GetDialogTitleView(mContext,builder1, R.string.MultipleAccountDialogTitleStr);
            	ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(
                        mContext, R.layout.alertdialoglist, _WRecList);
            	builder1.setAdapter(array_adapter, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int item) {
	                    	Uname=WRecList.get(item).Username;
	                    	Password=WRecList.get(item).Password;
	                    	dialog.dismiss();
	                    	CallAutoFillLoginProcess(true);
	                    }
            	});
            	builder1.setOnCancelListener(new OnCancelListener() {
				    @Override
				    public void onCancel(DialogInterface dialog) {
				    	if(Constants.DEBUG){
				    		Log.d("BrowserDebug", "onCancel Listner");
				    	}
				    	Uname="";
				    	Password="";
				    	CallAutoFillLoginProcess(false);
				    }
				});
            	ChooseAccountDialog = builder1.create();
            	
				ChooseAccountDialog.show();
			}else{
				Uname=WRecList.get(0).Username;
            	Password=WRecList.get(0).Password;
				CallAutoFillLoginProcess(true);
			}
		}
		
		private void CallAutoFillLoginProcess(boolean autofill){
			// Auto-submit follows the shared flag. Until a fill has succeeded, a non-empty login
			// assist keyword overrides it: the first keyword checked turns both off, "auto fill"
			// fills only, "auto submit" does both; an empty keyword forces autofill on. With
			// autofill off the script still runs and still writes non-empty credentials; only
			// submitting is then prevented.
			boolean autosubmit=DBManager.GetBooleanFlag(mContext, "AutoSubmitFlag", false);
			
			if(!IsAutoLoginFilled){
				String LoginAssist=WebLoginSettings[1];
				if(!LoginAssist.equals("")){
					/*
					msecure
					auto fill
					auto submit
					*/
					String ColumnValue=LoginAssist.toLowerCase();
					if(DBManager.CheckKeywordValidforLoginAssistAndUserAgent(ColumnValue, "msecure")){
						autofill=false;
						autosubmit=false;
					}
					else if(DBManager.CheckKeywordValidforLoginAssistAndUserAgent(ColumnValue, "auto fill")){
						autofill=true;
						autosubmit=false;
					}
					else if(DBManager.CheckKeywordValidforLoginAssistAndUserAgent(ColumnValue, "auto submit")){
						autofill=true;
						autosubmit=true;
					}
				}
				else{
					autofill=true;
				}
			}
			
			if(Constants.DEBUG){
				Log.d("BrowserDebug", "CallAutoFillLoginProcess-autofill="+autofill+" -- "+autosubmit);
			}
			
			if(autofill){
				AutoFillLoginInfo(autosubmit,true);
			}
			else{
				AutoFillLoginInfo(false,false);
			}
		}
		public void showFieldNotLocateToast(){
		}
		public void showPWDFieldNotLocateToast(){
			Toast toast = Toast.makeText(mContext, mContext.getString(R.string.mBrowserPFieldsNotLocateStr), Toast.LENGTH_SHORT);
			toast.show();
		}
		public void ShowUnameFieldNotLocateToast(){
			Toast toast = Toast.makeText(mContext, mContext.getString(R.string.mBrowserUFieldsNotLocateStr), Toast.LENGTH_SHORT);
			toast.show();
		}
		public void AutoCaptureError() {
			// Asks whether to save anyway; Yes saves a record with empty username and password,
			// described from the page address.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    		builder.setMessage(R.string.AutoCaptureLoginInfoFailStr).setCancelable(true)
		    .setPositiveButton(R.string.yesBtnStr, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   String Description = GetDescriptionForAutoCapture(mWebView.getUrl().toString());
						SaveCaptureRecord("", "", Description);
		           }
		    })
		    .setNegativeButton(R.string.noBtnStr, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		    
		           }
		    });
		    
			AlertDialog alert = builder.create();
			alert.show();
		}

		public void AutoCaptureSuccess(String Username, String Password) {
			String Description = GetDescriptionForAutoCapture(mWebView.getUrl().toString());
			SaveCaptureRecord(Username, Password,Description);
		}
		public void PerformCopyToClipboard(String AllowToCopy, String _value){
			if(Constants.DEBUG){
				Log.d("BrowserDebug", "PerformCopyToClipboard = "+AllowToCopy);
			}
			// Copies only when the fill script left iscopy as 'true', meaning no text-like field
			// had focus.
			if(AllowToCopy.equals("true")){
				DBManager.CopyClipboardText(mContext, _value);
				
				Toast t = Toast.makeText(mContext, R.string.copiedClipStrNoHint, Toast.LENGTH_SHORT);
		        t.setGravity(Gravity.CENTER, 0, 0);
		        t.show();
			}
		}
		public void SaveCaptureRecord(final String Username,final String Password,final String Description)
		{
			// Needs a web login type table; with none nothing happens. Records matching the URL
			// field text and username lead to a choice: update (all of them when more than one,
			// with plural texts), create new, or cancel. FavFlag and GroupID -1 keep the defaults.
			// Any exception is swallowed.
			final String TableName = DBManager.GetWebLoginTypeTableName(mContext);
			boolean TableNameEmpty = TableName.equals("");
			try{
				if(!TableNameEmpty){
					final ArrayList<WebLoginBean> WRecList=DBManager.GetWebLoginCount(mContext, UrlFld.getText().toString(), Username);
					if(WRecList.size()>0){
						int RecordAlreadyExistsStr = R.string.RecordAlreadyExistsMsgStr;
				        int UpdateCurrentRecordStr = R.string.UpdateCurrentRecordStr;
				        if(WRecList.size()>1){
				        	RecordAlreadyExistsStr = R.string.MoreRecordAlreadyExistsMsgStr;
				        	UpdateCurrentRecordStr = R.string.UpdateAllRecordStr;
				        }
				        AlertDialog.Builder alert = new AlertDialog.Builder(mContext)
				        .setTitle(R.string.RecordAlreadyExistsStr)
				        .setMessage(RecordAlreadyExistsStr)
				        .setPositiveButton(UpdateCurrentRecordStr, new DialogInterface.OnClickListener() {    
				            @Override
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	AutoCapturedEntry(TableName,WRecList,UrlFld.getText().toString(),Username,Password,Description,true,-1,-1,false);
				            }
				        })
				        .setNeutralButton(R.string.CreateNewRecordStr, new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	AutoCapturedEntry(TableName,WRecList,UrlFld.getText().toString(),Username,Password,Description,false,-1,-1,false);
				            }
				        })
				        .setNegativeButton(R.string.CancelWebLoginBtnStr, new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int whichButton) {;}
				        });
				        alert.show();
					}
					else{
						AutoCapturedEntry(TableName,WRecList,UrlFld.getText().toString(),Username,Password,Description,false,-1,-1,false);
					}
				}
			}
			catch(Exception e){}
		}

	}

	/**
	 * Rows over listValues; each getView inflates a new row.
	 */
	private class ListItemAdapter extends BaseAdapter implements
	OnClickListener {

	private LayoutInflater mInflater;
	private TextView tv;
	private ImageView im;
	private ImageView nextImage;
	private ImageView autologinImage;

	public ListItemAdapter(Context context) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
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

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		View view = mInflater.inflate(R.layout.webloginlistrow, null);
		tv = (TextView) view.findViewById(R.id.itemBtn);
		im=(ImageView)view.findViewById(R.id.tableImage);
		nextImage=(ImageView)view.findViewById(R.id.nextImageB);
		autologinImage=(ImageView)view.findViewById(R.id.autologinImage);
		// The id -1 placeholder hides both images and shows only its text.
		if(!listValues.get(position).id.equals("-1")){
			ArrayList<String> values=listValues.get(position).values;
			String s = "";
			if(values.get(2).equals("-1")){
				s=listValues.get(position).DefautImage+"";
			}
			else{
				s=values.get(2);
			}
			DBManager.SetImageViewByItemStyle(mContext,im,s);			
		}
		else{
			im.setVisibility(View.GONE);/* to hide cleanup msg image */
			nextImage.setVisibility(View.GONE);/* to hide cleanup msg image */
		}
		final String Tname=listValues.get(position).tableName;
		
		// Web-login rows get the auto-login shortcut, which closes the list and opens the record
		// in a new tab.
		if(WebLoginTableList.indexOf("," + Tname)>-1){
			autologinImage.setVisibility(View.VISIBLE);
			autologinImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WlAlertDialog.dismiss();
					PerformAutoLogin(Tname,listValues.get(position).id);
				}
			});
		}

		tv.setText(listValues.get(position).description);
		Util.setFontSize(mContext, tv, Constants.TYPE_LIST_OFFSET);
		
		tv.setTag(listValues.get(position));
		tv.setSingleLine();
		tv.setTag(new Integer(position));
		im.setTag(new Integer(position));
		return view;
	}

	@Override
	public void onClick(View v) {
	}
}
private class ListItemDetailsAdapter extends BaseAdapter implements
OnClickListener {

private LayoutInflater mInflater;
private TextView tv1;
private TextView tv2;

public ListItemDetailsAdapter(Context context) {
	// Cache the LayoutInflate to avoid asking for a new one each time.
	mInflater = LayoutInflater.from(context);
}

@Override
public int getCount() {
	 // Shows one row fewer than the table has type entries; row p reads column and value p + 6.
	 return ItemListTableBean.type.length-1;
}

@Override
public Object getItem(int position) {
	return position;
}

@Override
public long getItemId(int position) {
	return position;
}

@Override
public View getView(final int position, View convertView,ViewGroup parent) {
	View view = mInflater.inflate(R.layout.wlitemdetailsrow, null);
	tv1 = (TextView) view.findViewById(R.id.fieldname);
	/* to update username/password lable as per table structure ( added for template screen )*/
	String ColumnLabel=DecodeColumnName.GetValue(ItemListTableBean.columns[position+6].trim());
	
	/* to resolve template notes display issue */ 
	if(ColumnLabel.equals("_Notes_")){ ColumnLabel = ColumnLabel.replace("_", ""); }
	
	// The label "_Notes_" becomes "Notes", and a colon is added when the label has none.
	if(ColumnLabel.lastIndexOf(":")<0){
		ColumnLabel=ColumnLabel+":";
	}
	String DisplayColumnValue="";
	String ColumnValue=ItemListTableBean.values[position+6];
	DisplayColumnValue=ColumnValue;
	/* added code for masking concept */
	if(ItemListTableBean.sensitive[position] && DBManager.IsMaskSensitiveData(mContext) && !DisplayColumnValue.trim().equals("") && DisplayColumnValue.trim()!=null && !ColumnValue.equals("")){
		// Sensitive non-empty values show seven asterisks when masking is on; the tag set below
		// keeps the real value for filling.
		DisplayColumnValue="*******";
	}
	tv1.setText(ColumnLabel);
	Util.setFontSize(mContext, tv1, Constants.TYPE_LIST_OFFSET);
	tv2 = (TextView) view.findViewById(R.id.fieldvalue);
	tv2.setText(DisplayColumnValue);
	tv2.setTag(ColumnValue);
	Util.setFontSize(mContext, tv2, Constants.TYPE_LIST_OFFSET);
	
	return view;
}

@Override
public void onClick(View v) {
}
}

    /************************************************** Receiving intent for browser tab actions *********************************************************/
	protected class MyListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the action extra. Most actions carry a tag and act only in the tab
			// whose WebView tag equals it; layoutchange and action_refresh_layout act in any tab
			// that receives them, and browser_stop and activity_result also accept an empty tag.
			if (intent.getAction().equals("com.jalrator.msecure.mBrowserBroadCast")) {
				if (intent.hasExtra("action")) {
					if(Constants.DEBUG){
					Log.d("BrowserDebug","MyListener BroadcastReceiver onReceive = " + intent.getExtras().getString("action"));
					}
					/* to draw layout inmediately wihtout switching tabs */
					if (intent.getExtras().getString("action").equals("layoutchange")) {
						HideShowBrowserLayout();
					}
					/* For reload URL start */
					else if (intent.getExtras().getString("action").equals("reload")) {
						// Each receiving tab resumes its WebView and refreshes suggestions; only
						// the tagged tab clears the captured data, loads the new URL and re-reads
						// the extras. RequestedPageCounter is reset in any receiving tab.
						WebViewStartStopBackgroundProcess("onResume");
						
						FetchSuggestionResult(false);
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString())) {
							if(Constants.DEBUG){
								Log.d("BrowserDebug", "MyListener - Reload");
							}
							RequestedPageCounter=0;
							
							JavaScriptInterface jsi = new JavaScriptInterface(mContext);
							jsi.ClearSubmittedData();
							mWebView.loadUrl(intent.getExtras().getString("url"));
							
							SetIntentValues(intent);	
						}
						RequestedPageCounter=0;
					} 
					/* For reload URL end */
					else if (intent.getExtras().getString("action").equals("browser_stop")) {
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString()) || WebViewTag.equals("")) {
							if(Constants.DEBUG){
								Log.d("BrowserDebug", "MyListener - browser_stop");
							}
							WebViewStartStopBackgroundProcess("onPause");
						}
					} 
					else if (intent.getExtras().getString("action").equals("activity_result")) {
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString()) || WebViewTag.equals("")) {
							WebViewStartStopBackgroundProcess("onResume");
							if(Constants.DEBUG){
								Log.d("BrowserDebug", "MyListener - activity_result");
		    				}
							// Delivers the chosen Uri to the pending upload callback and drops it.
							Uri result = (Uri) intent.getExtras().get("result");
							
							mUploadMessage.onReceiveValue(result);
							mUploadMessage = null;
						}
					} 
					/* BEGIN - Menu Open Action Sending from mainview */					
					else if (intent.getExtras().getString("action").equals("action_favorite")) {
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString())) {
							// A record passed by the intent opens its details directly; otherwise
							// a remembered position reopens its details, else the filtered list is
							// shown.
							if(DefaultRowID==-1){
								if(DetailsviewMenuItemPosition==-1){
									DrawWebLoginRecords();
								} 
								else{
									ShowWLDetailsDialog(listValues.get(DetailsviewMenuItemPosition));
								}
							}
							else{
								FieldBean fb=DBManager.getSingleData(mContext, TID, DefaultRowID);
								ShowWLDetailsDialog(fb);
							}
							
						}
					} 
					else if (intent.getExtras().getString("action").equals("action_lock")) {
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString())) {
							if(!DBManager.IsLoggedIn.equals("")){
								DBManager.ClearAuthStr(mContext);
								Custom.aliveCounter=1; //break the thread
								Intent l = new Intent(mContext, Login.class);
								l.putExtra("value", "dummy");
								startActivity(l);
							}
							else{
								Toast.makeText(mContext, R.string.LockMsg, Toast.LENGTH_SHORT).show();
							}
						}
					}
					else if (intent.getExtras().getString("action").equals("action_overflow")) {
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString())) {
							// Toggles the overflow menu, refreshing its labels before showing it.
							if(browser_overflow_ll.getVisibility()==View.VISIBLE){
								HideShowOverFlowMenu(false);
							}
							else{
								ResetOverflowDialog();
								HideShowOverFlowMenu(true);
							}
						}
					}
					else if (intent.getExtras().getString("action").equals("action_favweblogin")) {
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString())) {
							if(DefaultRowID==-1){
								if(DetailsviewMenuItemPosition==-1){
									DrawWebLoginRecords();
									HideShowOverFlowMenu(false);
								} 
								else{
									ShowWLDetailsDialog(listValues.get(DetailsviewMenuItemPosition));
								}
							}
							else{
								FieldBean fb=DBManager.getSingleData(mContext, TID, DefaultRowID);
								ShowWLDetailsDialog(fb);
							}
						}
					}
					else if (intent.getExtras().getString("action").equals("action_tabs")) {
						String WebViewTag = intent.getExtras().getString("tag");
						if(Constants.DEBUG){
						Log.d("BrowserDebug",WebViewTag+" = "+mWebView.getTag().toString());
						}
						if (WebViewTag.equals(mWebView.getTag().toString())) {
							DrawTabs();
						}
					}
					else if (intent.getExtras().getString("action").equals("action_genpass")) {
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString())) {
							DBManager.DrawGeneratePasswordDialog(mContext,mWebView, null,null, null,null, true, FieldHaveFocuse);
						}
					}
					else if (intent.getExtras().getString("action").equals("action_autosubmit")) {
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString())) {
        					if(DBManager.GetBooleanFlag(mContext, "AutoSubmitFlag", false)){
        						DBManager.setBooleanFlag(mContext,"AutoSubmitFlag", false);
        					}
        					else{
        						DBManager.setBooleanFlag(mContext,"AutoSubmitFlag", true);
        					}
        					mBrowserTabs.PerformBrowserTabAction("refresh_menu");
						}
					}
					else if (intent.getExtras().getString("action").equals("action_requestbrowser")) {
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString())) {
							Intent BIntent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(DBManager.FormatURL(UrlFld.getText().toString()).trim()));
            				startActivity(BIntent);
						}
					}
					else if (intent.getExtras().getString("action").equals("action_browserlayoutmode")) {
						/*For Request Desktop and Mobile start*/
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString())) {
							SwitchDesktopMobileView();
							mBrowserTabs.PerformBrowserTabAction("refresh_menu");
						}
					}
					else if (intent.getExtras().getString("action").equals("action_modechange")) {
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString())) {
							// Syncs the shared desktop flag from this tab's mode; each receiving
							// tab then asks for a menu refresh.
							if(String.valueOf(mWebView.getSettings().getUserAgent()).equals("0") || String.valueOf(mWebView.getSettings().getUserAgent()).equals("-1")){
								mBrowserTabs.EnableRequestDesktopSite=true;
							}	
							else if(String.valueOf(mWebView.getSettings().getUserAgent()).equals("1")){
								mBrowserTabs.EnableRequestDesktopSite=false;
							}	
						}
						mBrowserTabs.PerformBrowserTabAction("refresh_menu");
					}
					else if (intent.getExtras().getString("action").equals("action_gonext")) {
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString())) {
							mWebView.goForward();
						}
					}
					else if (intent.getExtras().getString("action").equals("action_goprevious")) {
						String WebViewTag = intent.getExtras().getString("tag");
						if (WebViewTag.equals(mWebView.getTag().toString())) {
							mWebView.goBack();
						}
					}
					else if (intent.getExtras().getString("action").equals("action_refresh_layout")) {
						// Updates the tab counter text in any tab that receives it.
						TVTabCounter.setText(mBrowserTabs.GetActiveTabCount());
					}
					/* END - Menu Open Action Sending from mainview */	
				}
			}
		}
	}
	public class StyleFetcher {
		private ArrayList<String> retrieveResults(String argument) {
			if(Constants.DEBUG){
			Log.d("BrowserDebug", "SuggestionResult.size()= " + SuggestionResult.size());
			}
			ArrayList<String> WebUrls = new ArrayList<String>();
			if (SuggestionResult.size() > 0) {
				for (int i = 0; i < SuggestionResult.size(); i++) {
					if (SuggestionResult.get(i).URL.toLowerCase().contains(argument.toLowerCase())) {
						WebUrls.add(SuggestionResult.get(i).URL);
					}
				}
			}
			Collections.sort(WebUrls, new SortAlphabetic());
			return WebUrls;
		}
	}
	/**
	 * Rows over TabList; each close button is tagged with its list position, which
	 * RemoveTabProcess uses as an index into TabList.
	 */
	private class TabItemAdapter extends BaseAdapter implements
			OnClickListener {

		private LayoutInflater mInflater;
		private TextView tv;
		private ImageView img_v;
		private TextView tv2;

		public TabItemAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			 return TabList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {

			if(Constants.DEBUG){
			Log.d("BrowserDebug", "getView="+TabList.get(position).TabTitle);
			}
			View view = mInflater.inflate(R.layout.tablist, null);
			tv = (TextView) view.findViewById(R.id.Tabitem);
			img_v = (ImageView) view.findViewById(R.id.close_tab_btn);
			tv.setText(TabList.get(position).TabTitle);
			
			// Titles of entries other than the current tab are greyed.
			if(!TabList.get(position).TabUniqueName.equals("currenttab") && !TabList.get(position).TabUniqueName.equals("newtab") && !TabList.get(position).TabUniqueName.equals("removetab")){
				tv.setTextColor(getResources().getColor(R.color.mSecure_activetab_gray));
			}
		
			img_v.setTag(position);
			img_v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RemoveTabProcess(Integer.parseInt(v.getTag().toString()));
				}
			});
			return view;
		}

		@Override
		public void onClick(View v) {
		}
	}
}
