package com.jalrator.msecure;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.TabHost;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The host parts Robolectric lacks for the browser: a real TabHost, tab activities, a WebView provider. */
public class BrowserHost {
	/** Let TabHost run its own code (Robolectric's ShadowTabHost keeps tabs in a list of its own and starts no tab). */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Starts a tab's activity as a child of the group, created and started as LocalActivityManager does (ActivityThread cannot here). */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		@RealObject
		LocalActivityManager mReal;
		private final Map<String, ActivityController<? extends Activity>> mStarted = new HashMap<String, ActivityController<? extends Activity>>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> c = mStarted.get(id);
			if (c == null) {
				Activity parent = ReflectionHelpers.getField(mReal, "mParent");
				c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				ReflectionHelpers.setField(c.get(), "mParent", parent);
				c.get().getWindow().setContainer(parent.getWindow());
				c.create().start().postCreate(null);
				mStarted.put(id, c);
			}
			return c.get().getWindow();
		}

		/** Stops and destroys the tab activities it started, as LocalActivityManager does. */
		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> c : mStarted.values())
				c.stop().destroy();
			mStarted.clear();
		}
	}

	/** A WebView that stays on its page while a javascript: URL runs in it, and that loads an address as a real one does:
	 *  a moment later its clients hear that the page started, got its title (a file's title, else the address) and finished. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		@RealObject
		WebView mView;
		/** Every script handed to the page, in order. */
		public final List<String> mScripts = new ArrayList<String>();

		@Implementation
		protected void loadUrl(final String url, Map<String, String> headers) {
			String page = getUrl();
			super.loadUrl(url, headers);
			if (url.startsWith("javascript:")) {
				ReflectionHelpers.setField(ShadowWebView.class, this, "originalUrl", page);
				mScripts.add(url);
				return;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (getWebViewClient() != null)
						getWebViewClient().onPageStarted(mView, url, null);
					if (getWebChromeClient() != null)
						getWebChromeClient().onReceivedTitle(mView, Title(url));
					if (getWebViewClient() != null)
						getWebViewClient().onPageFinished(mView, url);
				}
			});
		}

		private static String Title(String url) {
			try {
				Matcher m = Pattern.compile("(?is)<title>(.*?)</title>").matcher(new String(Files.readAllBytes(Paths.get(URI.create(url))), StandardCharsets.UTF_8));
				return m.find() ? m.group(1).trim() : url;
			} catch (Exception e) {
				return url;
			}
		}
	}

	/** A WebView provider: ShadowWebView's stand-in, with an icon database that keeps nothing. */
	@Implements(className = "android.webkit.WebViewFactory")
	public static class WebViewProvider {
		private static Object sProvider;

		@Implementation
		protected static Object getProvider() throws ClassNotFoundException {
			if (sProvider == null) {
				final Object factory = ReflectionHelpers.callStaticMethod(ShadowWebView.class, "getFactory");
				Class<?> type = Class.forName("android.webkit.WebViewFactoryProvider");
				sProvider = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) throws Throwable {
						return m.getName().equals("getWebIconDatabase") ? new NoIcons() : m.invoke(factory, args);
					}
				});
			}
			return sProvider;
		}
	}

	static class NoIcons extends WebIconDatabase {
		public void open(String path) {}
		public void close() {}
		public void removeAllIcons() {}
		public void requestIconForPageUrl(String url, IconListener l) {}
		public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener l) {}
		public void retainIconForPageUrl(String url) {}
		public void releaseIconForPageUrl(String url) {}
	}
}
