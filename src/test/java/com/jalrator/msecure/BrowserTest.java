/*
 * Exercises the in-app browser under Robolectric with the BrowserHost shadows: a working TabHost,
 * tab activities started as children, and a WebView that reports page start, title and finish soon
 * after a load. Web login records are made through the edit screen with AddLogin. The tests then
 * open pages from the address field, tabs, favourites or records and check the scripts the app
 * loads into the page. Finish completes a page load by hand: it checks that the app asked the page
 * for a callback, then calls the app's javascript interface the way the page's scripts would. Tab
 * state is read from the static TabHost mBrowserTabs.tabs and the WebView of its current tab.
 */
package com.jalrator.msecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalrator.msecure.data.WebLoginBean;
import com.jalrator.msecure.db.DBManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** The built-in browser: pages, tabs, filling and saving web logins, desktop/mobile page, its settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { BrowserHost.RealTabHost.class, BrowserHost.RealTabSpec.class, BrowserHost.TabActivities.class, BrowserHost.WebViewProvider.class,
		BrowserHost.PageWebView.class })
public class BrowserTest {
	/** Makes a Web Logins record through EditItem and returns to Custom. */
	private void AddLogin(Start s, String name, String url, String user, String password) throws Throwable {
		// Steps returns the activity it ends on, here the edit screen, whose fields are filled
		// directly below.
		Activity a = s.Steps("menu addItemMenuBut", "type desText " + name);
		// The values below go into the fields in their on-screen order, so the category is
		// switched to Web Logins first when it isn't already.
		if (!((TextView) a.findViewById(R.id.categoryId)).getText().toString().equals("Web Logins"))
			s.Steps("click categoryid_ll", "clicktext Web Logins");
		ViewGroup fields = (ViewGroup) a.findViewById(R.id.itemList);
		String[] values = { url, user, password };
		// i walks the rows and n counts filled fields; rows without a newText view are skipped,
		// and the first three found get url, user and password in that order.
		for (int i = 0, n = 0; i < fields.getChildCount() && n < 3; i++) {
			View f = fields.getChildAt(i).findViewById(R.id.newText);
			if (f != null)
				((EditText) f).setText(values[n++]);
		}
		// The 1000 ms wait gives the save time to finish before back returns to Custom.
		s.Steps("click SaveImagebtn", "wait 1000", "back");
	}

	private static WebView Page() {
		// The WebView of whichever tab the TabHost shows now, so it changes when tabs switch.
		return (WebView) mBrowserTabs.tabs.getCurrentView().findViewById(R.id.webview1);
	}

	private static String Script(WebView w) {
		// Last URL handed to loadUrl; for javascript: loads PageWebView keeps getUrl on the page,
		// but this still returns the script.
		return shadowOf(w).getLastLoadedUrl();
	}

	private static String AllScripts(WebView w) {
		// Every javascript: load in order, for checks where a later load would hide an earlier
		// script.
		return ((BrowserHost.PageWebView) Shadow.extract(w)).mScripts.toString();
	}

	private static View Shown(int id) {
		return mBrowserTabs.tabs.getCurrentView().findViewById(id);
	}

	/** The host has finished loading the page; the page's scripts call the app back, a login form being found. */
	private static mBrowser.JavaScriptInterface Finish(Start s, WebView w) throws Throwable {
		// The app asks the page to call AllowToCheckLoginFieldExist once loading is done; the test
		// makes that call itself on the interface registered as "Android".
		assertTrue(Script(w).contains("Android.AllowToCheckLoginFieldExist()"));
		mBrowser.JavaScriptInterface page = (mBrowser.JavaScriptInterface) shadowOf(w).getJavascriptInterface("Android");
		page.AllowToCheckLoginFieldExist();
		assertTrue(Script(w).contains("Android.FindLoginInformation("));
		// Reports that a login form was found; the empty Steps call lets the app handle that and
		// load its fill script or show the login list.
		page.FindLoginInformation("1");
		s.Steps();
		return page;
	}

	private static String Rows(ListAdapter l) {
		String rows = "";
		// Each row gets a trailing ";", so tests can check the row count by length and the members
		// by substring.
		for (int i = 0; i < l.getCount(); i++)
			rows += l.getItem(i) + ";";
		return rows;
	}

	@Test
	public void opensSiteListsItsLoginsAndFillsTheChosenOne() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		AddLogin(s, "Example", "www.example.com/login", "alice", "pw-a");
		AddLogin(s, "Example Mail", "https://mail.example.com", "bob", "pw-b");
		AddLogin(s, "Other", "www.other.org", "carol", "pw-c");
		s.Steps("menu browserMenuBut", "type UrlFld example.com/signin", "click BtnReload");
		WebView w = Page();
		assertEquals("http://example.com/signin", w.getUrl());
		Finish(s, w);
		String rows = Rows(((AlertDialog) s.OpenDialog()).getListView().getAdapter());
		// "alice;bob;" is 6 + 4 = 10 characters, so exactly the two example.com logins are listed
		// (www and mail share the base domain) and the other.org login is not.
		assertTrue(rows, rows.length() == 10 && rows.contains("alice;") && rows.contains("bob;"));
		s.Steps("clicktext bob");
		assertTrue(Script(w).contains("mSecure_AutoFill(false,true,'bob','pw-b')"));
	}

	@Test
	public void recordOpensInTheBrowserWithItsLogin() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		AddLogin(s, "Example", "www.example.com/login", "alice", "pw-a");
		// Opens the record list from the browser and picks Example; its action icon opens the site
		// in a new tab.
		s.Steps("menu browserMenuBut", "click mIcon", "clicktext Example", "click actionIV1");
		// Tab 0 holds the start page, so the record's site is in tab 1.
		assertEquals(1, mBrowserTabs.tabs.getCurrentTab());
		WebView w = Page();
		assertEquals("http://www.example.com/login", w.getUrl());
		Finish(s, w);
		assertTrue(Script(w).contains("mSecure_AutoFill(false,true,'alice','pw-a')"));
		// Picking a login from the favourites menu writes its username into the page's focused
		// field.
		s.Steps("menu FavWebLoginMenuButton", "clicktext alice");
		assertTrue(Script(w).contains("document.activeElement.value='alice'"));
		// Back on the start page tab, opening the same record again reuses tab 1 rather than
		// adding a third tab.
		s.Steps("click BtnTabs", "clicktext " + DBManager.GetSearchEngineURL(w.getContext()), "click mIcon", "clicktext Example", "click actionIV1");
		assertEquals(2, mBrowserTabs.tabs.getTabWidget().getTabCount());
		assertEquals(1, mBrowserTabs.tabs.getCurrentTab());
	}

	@Test
	public void tabsOpenSwitchAndClose() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		AddLogin(s, "Example", "www.example.com/login", "alice", "pw-a");
		s.Steps("menu browserMenuBut");
		WebView first = Page();
		// Gives the first tab a title, so it can be picked by that text in the tab list later.
		shadowOf(first).getWebChromeClient().onReceivedTitle(first, "Start Page");
		s.Steps("menu FavWebLoginMenuButton", "click flt_fav_btn", "clicktext Example", "click FieldInfoTv");
		assertEquals(1, mBrowserTabs.tabs.getCurrentTab());
		WebView second = Page();
		assertEquals("http://www.example.com/login", second.getUrl());
		Finish(s, second);
		assertTrue(Script(second).contains("'alice','pw-a'"));
		s.Steps("click BtnNewTab");
		assertEquals(2, mBrowserTabs.tabs.getCurrentTab());
		// A new tab opens on the search engine URL.
		assertEquals(DBManager.GetSearchEngineURL(first.getContext()), Page().getUrl());
		s.Steps("click BtnTabs", "clicktext Start Page");
		assertEquals(0, mBrowserTabs.tabs.getCurrentTab());
		// Three tabs are open: start page, example.com and the new tab.
		assertEquals("3", ((TextView) Shown(R.id.TVTabCounter)).getText().toString());
		s.Steps("click BtnTabs", "click close_tab_btn");
		// Closing tab 0 hides its tab view rather than removing it, and the counter drops to 2.
		assertEquals(View.GONE, mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(0).getVisibility());
		assertEquals("2", ((TextView) Shown(R.id.TVTabCounter)).getText().toString());
	}

	@Test
	public void pagesFinishLoadingSoTabsShowTitlesAndAreReused() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		// Opening and leaving the browser twice must land on Custom each time, so a second opening
		// works after the first browser was left.
		assertTrue(s.Steps("menu browserMenuBut", "wait 1000", "back", "menu browserMenuBut", "wait 1000", "back") instanceof Custom);
		// A local page with a title; PageWebView reads the <title> of a file URL as the page
		// title.
		File page = File.createTempFile("page", ".html");
		page.deleteOnExit();
		Files.write(page.toPath(), "<html><head><title>My Page</title></head></html>".getBytes());
		s.Steps("menu browserMenuBut", "click BtnNewTab");
		// Following a link in tab 1 lets PageWebView post start, the title "My Page" and finish,
		// so the tab list shows that title.
		shadowOf(Page()).getWebViewClient().shouldOverrideUrlLoading(Page(), "file://" + page.getPath());
		s.Steps("click BtnTabs", "clicktext " + DBManager.GetSearchEngineURL(Page().getContext()));
		assertEquals(0, mBrowserTabs.tabs.getCurrentTab());
		// Still 2 tabs: the link loaded in tab 1 rather than opening a new tab, and tab 1 is found
		// again by its title below.
		assertEquals("2", ((TextView) Shown(R.id.TVTabCounter)).getText().toString());
		s.Steps("click BtnTabs", "clicktext My Page");
		assertEquals(1, mBrowserTabs.tabs.getCurrentTab());
	}

	@Test
	public void closingATabKeepsTheShownOneOrShowsTheOneBefore() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		// Four tabs (start page, example.com, .org, .net), with example.com in tab 1 chosen as the
		// shown one.
		s.Steps("menu browserMenuBut", "click BtnNewTab", "type UrlFld example.com", "click BtnReload", "click BtnNewTab", "type UrlFld example.org",
				"click BtnReload", "click BtnNewTab", "type UrlFld example.net", "click BtnReload", "click BtnTabs", "clicktext http://example.com");
		// Closing a tab that isn't shown leaves example.com on screen.
		s.Steps("click BtnTabs", "click close_tab_btn 2");
		assertEquals("http://example.com", Page().getUrl());
		// Closing the shown tab moves to the one before it, tab 0, and leaves 2 of the 4 tabs.
		s.Steps("click close_tab_btn 1");
		assertEquals(0, mBrowserTabs.tabs.getCurrentTab());
		assertEquals("2", ((TextView) Shown(R.id.TVTabCounter)).getText().toString());
	}

	@Test
	public void lockInTheBrowserThenLoginGivesTheSameTabsBack() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		Activity browser = s.Steps("menu browserMenuBut", "click BtnNewTab", "type UrlFld example.com", "click BtnReload");
		// A wrong password keeps the app on the Login screen.
		assertTrue(s.Steps("click BtnLock", "type passwordText wrong", "click passwordPromptBtn") instanceof Login);
		// After the error dialog is dismissed, the right password returns the very same browser
		// activity with its tabs.
		assertEquals(browser, s.Steps("click android:button2", "type passwordText secret123", "click passwordPromptBtn"));
		assertEquals(1, mBrowserTabs.tabs.getCurrentTab());
		assertEquals("http://example.com", Page().getUrl());
		assertEquals("2", ((TextView) Shown(R.id.TVTabCounter)).getText().toString());
		// turned, the browser is made again; the lock in its action bar is taken by its new tab alone, not by the old ones too
		int toasts = ShadowToast.shownToastCount();
		assertTrue(s.Steps("rotate", "menu lockMenuButton") instanceof Login);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void pageFromAddressCompletionBackForwardReloadStop() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		// The shadow's history is filled by hand below, so back and forward have /a and /b to move
		// between.
		s.Steps("menu browserMenuBut", "type UrlFld example.com/a", "click BtnReload", "type UrlFld example.com/b", "click BtnReload");
		WebView w = Page();
		shadowOf(w).pushEntryToHistory("http://example.com/a");
		shadowOf(w).pushEntryToHistory("http://example.com/b");
		s.Steps("menu OverflowMenuBtn", "click ll_left_arrow");
		assertEquals("http://example.com/a", w.getUrl());
		s.Steps("menu OverflowMenuBtn", "click ll_rigth_arrow");
		assertEquals("http://example.com/b", w.getUrl());
		// Typing the current URL and pressing Reload reloads the page once instead of loading it
		// again.
		s.Steps("type UrlFld http://example.com/b", "click BtnReload");
		assertEquals(1, shadowOf(w).getReloadInvocations());
		// A page starting to load puts the address bar in its loading state; Stop restores the
		// refresh icon at the right end of the field (compound drawable index 2).
		shadowOf(w).getWebViewClient().onPageStarted(w, "http://example.com/c", null);
		s.Steps("click BtnStop");
		assertEquals(R.drawable.browser_refresh, shadowOf(((TextView) Shown(R.id.UrlFld)).getCompoundDrawables()[2]).getCreatedFromResId());
		// The wait lets the completion filter run; "payp" matches exactly one suggestion.
		s.Steps("type UrlFld payp", "wait 200");
		AutoCompleteTextView field = (AutoCompleteTextView) Shown(R.id.UrlFld);
		assertEquals(1, field.getAdapter().getCount());
		field.setText((String) field.getAdapter().getItem(0));
		// The item listener is called directly and opens the chosen suggestion.
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("http://www.paypal.com", w.getUrl());
	}

	@Test
	public void offersToSaveATypedLogin() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps("menu browserMenuBut", "type UrlFld shop.example.net/login", "click BtnReload");
		WebView w = Page();
		mBrowser.JavaScriptInterface page = Finish(s, w);
		// Hands over a typed username, password and field names as the page's form script would.
		page.processFormData("dave", "pw-d", "user", "pass", "login");
		// Another page on the same site is loaded; the save-dialog call is among the scripts that
		// follow, so all scripts are searched, not only the last.
		w.loadUrl("http://shop.example.net/home");
		s.Steps();
		assertTrue(AllScripts(w).contains("Android.ShowAutoCaptureSaveDialog()"));
		page.ShowAutoCaptureSaveDialog();
		s.Steps("type wldescription Shop", "click WlSaveBtn");
		ArrayList<WebLoginBean> saved = DBManager.GetWebLoginInfoByBaseURL(w.getContext(), "https://example.net/");
		assertEquals(1, saved.size());
		assertEquals("dave", saved.get(0).Username);
		// Auto-capture loads a script that reports back through AutoCaptureSuccess; an error first
		// shows a dialog closed with button2, then a success with new details shows one whose
		// button3 saves.
		s.Steps("click BtnAutoCapture");
		assertTrue(Script(w).contains("Android.AutoCaptureSuccess("));
		page.AutoCaptureError();
		s.Steps("click android:button2");
		page.AutoCaptureSuccess("erin", "pw-e");
		s.Steps("click android:button3");
		assertEquals("The login was saved.", ShadowToast.getTextOfLatestToast());
		// Two logins are stored for the site now: the one saved through the dialog and the
		// auto-captured one.
		assertEquals(2, DBManager.GetWebLoginInfoByBaseURL(w.getContext(), "http://shop.example.net/").size());
	}

	@Test
	public void switchesBetweenDesktopAndMobilePage() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		s.Steps("menu browserMenuBut", "type UrlFld example.com", "click BtnReload");
		WebView w = Page();
		s.Steps("menu OverflowMenuBtn");
		// While the page is in mobile view, the overflow menu offers Desktop View with the desktop
		// icon.
		assertEquals("Desktop View", ((TextView) Shown(R.id.tv_request_desksite)).getText().toString());
		assertEquals(R.drawable.desktop, shadowOf(((ImageView) Shown(R.id.IV_desktop)).getDrawable()).getCreatedFromResId());
		s.Steps("click ll_request_desktop");
		// The switch changes the user agent setting to 1 and reloads the page; Mobile View below
		// sets it back to 0.
		assertEquals(1, w.getSettings().getUserAgent());
		assertEquals(3, ((BrowserHost.PageWebView) Shadow.extract(w)).mScripts.size()); // start page, example.com, and example.com again
		s.Steps("click BtnSettings", "clicktext Mobile View");
		assertEquals(0, w.getSettings().getUserAgent());
	}

	@Test
	public void browserSettingsSaveAndAreUsed() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		AddLogin(s, "Example", "www.example.com/login", "alice", "pw-a");
		Activity a = s.Steps("menu settingsMenuBut", "clicktext Browser Start Page", "clicktext Google", "clicktext Auto Submit",
				"clicktext Launch Options", "clicktext Always ask");
		// Always ask is stored as launch option 4.
		assertEquals(4, DBManager.getUrlLaunchOptionValue(a));
		// A cache file and a cookie are made so both can be seen removed once Clear Browser Data
		// is confirmed with button1.
		File cached = new File(a.getCacheDir(), "page.html");
		assertTrue(cached.createNewFile());
		CookieManager.getInstance().setCookie("http://example.com", "id=1");
		s.Steps("clicktext Clear Browser Data", "click android:button1", "back");
		assertFalse(cached.exists());
		assertFalse(CookieManager.getInstance().hasCookies());
		s.Steps("menu browserMenuBut");
		// The browser opens on the newly chosen start page.
		assertEquals("http://www.google.com", Page().getUrl());
		s.Steps("type UrlFld example.com/login", "click BtnReload");
		Finish(s, Page());
		// With Auto Submit on, the first AutoFill flag is true, where the earlier tests got false.
		assertTrue(Script(Page()).contains("mSecure_AutoFill(true,true,'alice','pw-a')"));
	}

	@Test
	public void loginsMatchByBaseDomain() {
		// GetBaseURL drops scheme, subdomains, path and query, and keeps a two-part suffix such as
		// co.uk together with the name before it.
		assertEquals("example.com", DBManager.GetBaseURL("https://www.mail.example.com/login?x=1"));
		assertEquals("example.co.uk", DBManager.GetBaseURL("http://shop.example.co.uk/"));
		assertFalse(DBManager.GetBaseURL("http://example.org").equals(DBManager.GetBaseURL("http://example.com")));
		assertEquals("http://example.com", DBManager.FormatURL("example.com"));
		assertEquals("https://example.com", DBManager.FormatURL("https://example.com"));
	}
}
