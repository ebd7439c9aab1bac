/*
 * Plays the part of the system's activity manager for the app under Robolectric. It keeps its own
 * stack of ActivityControllers, moves each one through pause, stop, restart and destroy, and
 * replays text step lines against the open dialog or the top activity. Tests call Steps. The JUnit
 * method start reads a steps file and prints each screen after every step. After each step, Settle
 * runs the main looper, pushes activities the app started and pops finishing ones, handing results
 * down through onActivityResult. Intents for other programs are recorded so that "answer" can
 * reply as a gallery or camera, and crashes on other threads are rethrown on the test thread.
 */
package com.jalrator.msecure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Start driver: runs the app from its launcher under Robolectric and plays the user steps of the file named by -Dsteps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { BrowserHost.RealTabHost.class, BrowserHost.RealTabSpec.class, BrowserHost.TabActivities.class, BrowserHost.WebViewProvider.class,
		BrowserHost.PageWebView.class })
public class Start {
	// One slot of the stack. mState is 0 when resumed, 1 when paused and 2 when stopped.
	// mRequestCode is below 0 when no result is expected. The mHas/mResult fields hold a result
	// waiting for this entry to resume.
	private static class Entry {
		ActivityController<? extends Activity> mController;
		int mRequestCode;
		int mState;
		boolean mHasResult;
		int mResultRequest;
		int mResultCode;
		Intent mResultData;
	}

	// Static and volatile because the default uncaught-exception handler writes it from any
	// thread. Only the latest crash is kept.
	private static volatile Throwable mWorkerCrash;
	// Bottom first; the last entry is the shown activity.
	private final List<Entry> mStack = new ArrayList<Entry>();
	// Notes collected between prints; Print appends them and then empties the builder.
	private final StringBuilder mNotes = new StringBuilder();
	private Application mApp;
	// The activity started or brought back most recently. Settle asks only this one for activities
	// it started.
	private Activity mLast;
	// How many toasts have been printed, so each toast is printed once.
	private int mToasts;
	// Reused between frames and replaced when the window size changes.
	private Canvas mFrame;
	// The entry waiting for another program's answer, with its intent and request code. It is null
	// when the request expected no result.
	private Entry mAsker;
	private Intent mAsked;
	private int mAskedCode;

	/** Steps that take a new user from the first start to the main screen with the password "secret123". */
	public static final String[] NEW_USER = { "wait 3000", "click WelcomeSkipBtn", "type NewPasswordText secret123",
			"type ConfirmPasswordText secret123", "click SavePasswordBtn", "wait 2000" };

	/** The store the build is for (-Dstore=NAME): its manifest's "store" meta-data, as the package manager reports it. */
	public String mStore = System.getProperty("store");

	/** For tests: starts the app on the first call, then carries out the lines as the start does, printing nothing. */
	public Activity Steps(String... lines) throws Throwable {
		// The first call boots the app and pushes the launcher activity with no request code.
		if (mApp == null) {
			Begin();
			Push(Launch(), -1);
		}
		for (String line : lines) {
			// Settling before each step lets the step see a quiet screen. An error text from Step
			// becomes an AssertionError naming the line.
			Settle();
			String err = Step(line);
			if (err != null)
				throw new AssertionError(line + ": " + err);
		}
		Settle();
		return Current();
	}

	/** A new process: the app's static state that Robolectric keeps from one test to the next starts again. */
	private void Begin() {
		// Each new Start takes the application Robolectric made for this test.
		mApp = RuntimeEnvironment.getApplication();
		DBManager.IsLoggedIn = "";
		DBManager.AuthBlowFish = null;
		DBManager.LastSearchQury = "";
		Custom.aliveCounter = 0;
		Constants.RestartActivityName = "";
		Constants.ApplicationPaused = false;
		Constants.ThreadProcessExist = false;
		// Storage is marked mounted again, because a test may have removed it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Writes the store name into the package's meta-data so the app reads it as it would from
		// its manifest.
		if (mStore != null)
			shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).applicationInfo.metaData.putString("store", mStore);
		// Registers DeviceHost.Media under MediaStore's authority, so media Uris resolve inside
		// the test.
		Robolectric.setupContentProvider(DeviceHost.Media.class, MediaStore.AUTHORITY);
		// a phone's screen is in touch mode: only views focusable in touch mode (fields, pages) take focus and the keys
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// Records the crash instead of letting the thread die quietly; CheckWorkers rethrows it on
		// the main thread.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				mWorkerCrash = e;
			}
		});
	}

	@Test
	public void start() throws Throwable {
		Begin();
		// The app's stderr output goes to target/start.log, which keeps the printed screens
		// readable.
		System.setErr(new PrintStream(new FileOutputStream("target/start.log"), true));
		List<String> lines = new ArrayList<String>();
		String file = System.getProperty("steps");
		// A value starting with "${" is a property placeholder that was never filled in, so it
		// counts as no file.
		if (file != null && !file.equals("") && !file.startsWith("${"))
			lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
		else
			System.out.println("no steps file given (-Dsteps=FILE): only starting the app");
		String line = "(start)";
		try {
			Push(Launch(), -1);
			Settle();
			Print(line, null);
			for (String l : lines) {
				line = l.trim();
				// Blank lines and lines starting with "#" are skipped. Unlike Steps, this loop
				// settles after each step so that Print shows the result.
				if (line.equals("") || line.startsWith("#"))
					continue;
				String err = Step(line);
				Settle();
				Print(line, err);
			}
		} catch (Throwable t) {
			// Exceptions raised through reflective calls such as onActivityResult are unwrapped,
			// so the app's own exception is reported.
			while (t instanceof InvocationTargetException && t.getCause() != null)
				t = t.getCause();
			System.out.println("\n> " + line + "\nthe app crashed:");
			t.printStackTrace(System.out);
			throw new AssertionError("run stopped: the app threw " + t + " at step: " + line);
		}
	}

	/** The MAIN/LAUNCHER intent, as the home screen sends it; the AndroidPIT build declares AndroidPITLicensing as its launcher. */
	private Intent Launch() {
		Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		if (launch == null)
			throw new AssertionError("the manifest has no MAIN/LAUNCHER activity");
		// For the "androidpit" store, the launch goes to AndroidPITLicensing instead of the
		// declared launcher.
		if ("androidpit".equalsIgnoreCase(mStore))
			launch.setClassName(mApp, AndroidPITLicensing.class.getName());
		return launch;
	}

	private String Step(String line) throws Throwable {
		// Splits into at most three parts, so the text of a type step keeps its spaces. For
		// example, "type desText Visa card" gives w = type, desText, "Visa card".
		String[] w = line.split("\\s+", 3);
		String cmd = w[0];
		String arg = line.substring(cmd.length()).trim();
		if (cmd.equals("wait")) {
			if (!arg.matches("\\d+"))
				return "wait needs milliseconds";
			// Waits in 20 ms slices. Each slice sleeps in real time, moves the main looper's clock
			// by 20 ms, checks for worker crashes and draws a frame. "wait 500" runs 25 slices,
			// and "wait 30" rounds up to 2 slices, or 40 ms.
			for (long t = 0; t < Long.parseLong(arg); t += 20) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				CheckWorkers();
				Frame();
			}
			return null;
		}
		// These three steps do not need an open activity, so they run before the check for one.
		if (cmd.equals("view"))
			return ViewIntent(arg);
		if (cmd.equals("notification"))
			return TapNotification(arg);
		if (cmd.equals("answer"))
			return Answer(new File(arg).getAbsoluteFile());
		Activity a = Current();
		if (a == null)
			return "no activity is open";
		Dialog d = OpenDialog();
		// Key and touch events go to the open dialog if there is one, and otherwise to the
		// activity.
		Window.Callback win = d != null ? d : a;
		if (cmd.equals("home")) {
			if (!arg.matches("\\d+"))
				return "home needs milliseconds";
			// Imitates leaving to the home screen and coming back: pause, save state, stop, wait,
			// restart and resume. The entry's mState stays 0 because it ends resumed.
			ActivityController<? extends Activity> c = mStack.get(mStack.size() - 1).mController;
			c.pause();
			c.saveInstanceState(new Bundle());
			c.stop();
			String err = Step("wait " + arg);
			c.restart();
			c.resume();
			return err;
		}
		if (cmd.equals("rotate")) {
			Configuration c = new Configuration(a.getResources().getConfiguration());
			// Any orientation other than landscape becomes landscape.
			c.orientation = c.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
			mStack.get(mStack.size() - 1).mController.configurationChange(c).visible();
			return null;
		}
		if (cmd.equals("back")) {
			long t = SystemClock.uptimeMillis();
			win.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
			win.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
			return null;
		}
		if (cmd.equals("menu"))
			return ClickMenu(a, IdOf(arg));
		if (cmd.equals("clicktext"))
			return ClickText(a, d, arg);
		if (!cmd.matches("type|click|longclick|touch|drag"))
			return "unknown step: " + line;
		String name = w.length > 1 ? w[1] : "";
		// For type, the third word is the text, so no numbers are read. For the other steps it
		// must be one or two row or view numbers.
		String[] n = w.length > 2 && !cmd.equals("type") ? w[2].split("\\s+") : new String[0];
		// drag needs exactly two numbers, and the other steps take none or one. For example,
		// "click addBut 3" passes, while "click addBut x" and "drag list 1" are refused.
		if ((n.length > 0 && !w[2].matches("\\d+(\\s+\\d+)?")) || n.length != (cmd.equals("drag") ? 2 : Math.min(n.length, 1)))
			return cmd.equals("drag") ? "drag needs <list id> <from row> <to row>" : cmd + " needs <id> [<n>]";
		int id = IdOf(name);
		// An id of 0 means the name is unknown. With n 0, Find prefers a view that is fully shown.
		View v = id == 0 ? null : Find(d, a, id, null, 0);
		// A click whose id is not on screen falls back to an options-menu item with that id.
		if (v == null && cmd.equals("click") && id != 0 && OptionsMenu(a) != null && OptionsMenu(a).findItem(id) != null)
			return ClickMenu(a, id);
		if (v == null)
			return "no shown view with id " + name;
		win = d != null && v.getRootView() == d.getWindow().getDecorView() ? d : a;
		// On a list, the number is a row that must exist, and two numbers mean a drag. On other
		// views, the number picks the nth view with the id, counted from 0, so the error reports
		// n+1 views.
		if (n.length > 0 && v instanceof AbsListView) {
			AbsListView l = (AbsListView) v;
			if (Integer.parseInt(n[0]) >= l.getCount() || Integer.parseInt(n[n.length - 1]) >= l.getCount())
				return name + " has " + l.getCount() + " rows";
			if (n.length == 2)
				return Drag(win, l, Integer.parseInt(n[0]), Integer.parseInt(n[1]));
			v = ShowRow(l, Integer.parseInt(n[0]));
		} else if (n.length == 2)
			return name + " is not a list";
		else if (n.length == 1 && (v = Find(d, a, id, null, Integer.parseInt(n[0]))) == null)
			return "there are not " + (Integer.parseInt(n[0]) + 1) + " views with id " + name;
		if (cmd.equals("type")) {
			if (!(v instanceof TextView))
				return name + " is not a text field";
			// Focus is taken first, as a finger would, so focus listeners run before the text
			// changes.
			v.requestFocus();
			((TextView) v).setText(w.length > 2 ? w[2] : "");
		} else if (cmd.equals("touch")) {
			long t = SystemClock.uptimeMillis();
			Touch(win, t, MotionEvent.ACTION_DOWN, Center(v));
			Touch(win, t, MotionEvent.ACTION_UP, Center(v));
		} else
			Click(v, cmd.equals("longclick"));
		return null;
	}

	/** Drags row from by its handle (its child "icon", else its middle) to the middle of row to, as a finger does. */
	private String Drag(Window.Callback win, AbsListView l, int from, int to) {
		// The larger row is shown first and then the smaller one, so the smaller row ends on
		// screen when the list has to scroll.
		ShowRow(l, Math.max(from, to));
		ShowRow(l, Math.min(from, to));
		// A list's children are only the laid-out rows, so the child index is the position minus
		// the first visible position.
		View f = l.getChildAt(from - l.getFirstVisiblePosition()), g = l.getChildAt(to - l.getFirstVisiblePosition());
		if (f == null || g == null)
			return "rows " + from + " and " + to + " are not shown together";
		View h = f.findViewById(IdOf("icon"));
		int[] p = Center(h != null && h.isShown() ? h : f), q = Center(g);
		long t = SystemClock.uptimeMillis();
		Touch(win, t, MotionEvent.ACTION_DOWN, p);
		// Moves in five equal steps with integer division. From y 50 to y 250, the points are 90,
		// 130, 170, 210 and 250.
		for (int i = 1; i <= 5; i++)
			Touch(win, t, MotionEvent.ACTION_MOVE, new int[] { p[0] + (q[0] - p[0]) * i / 5, p[1] + (q[1] - p[1]) * i / 5 });
		Touch(win, t, MotionEvent.ACTION_UP, q);
		return null;
	}

	// The middle of v, in window coordinates.
	private static int[] Center(View v) {
		int[] p = new int[2];
		v.getLocationInWindow(p);
		return new int[] { p[0] + v.getWidth() / 2, p[1] + v.getHeight() / 2 };
	}

	/** A finger going down, moving or lifting at window point p. */
	private static void Touch(Window.Callback win, long down, int action, int[] p) {
		// Every event of one gesture shares the same down time. The event is marked as coming from
		// a touchscreen and is recycled after it is dispatched.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		win.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Draws the current screen as the host does each frame, so that animations such as a drawer's slide go on. */
	private void Frame() {
		View d = Current() == null ? null : Current().getWindow().getDecorView();
		// Before the first layout the window has no width, so there is nothing to draw.
		if (d == null || d.getWidth() == 0)
			return;
		if (mFrame == null || mFrame.getWidth() != d.getWidth() || mFrame.getHeight() != d.getHeight())
			mFrame = new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888));
		d.draw(mFrame);
	}

	/** Taps the app's notification with that text in the status bar. */
	private String TapNotification(String text) throws Throwable {
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			// String.valueOf makes a missing ticker text compare as "null".
			if (text.equals(String.valueOf(n.getNotification().tickerText))) {
				n.getNotification().contentIntent.send();
				// Auto-cancel notifications are removed once tapped, as the status bar does.
				if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0)
					nm.cancel(n.getTag(), n.getId());
				return null;
			}
		}
		return "no notification \"" + text + "\"";
	}

	/** A VIEW intent as a mail program sends it for an attachment, or a browser for a link. */
	private String ViewIntent(String arg) throws Throwable {
		Intent in = new Intent(Intent.ACTION_VIEW);
		// Text that starts with a URI scheme becomes the data Uri. Anything else is taken as a
		// file path, with a MIME type guessed from its name, such as image/jpeg for "a.jpg", or
		// application/octet-stream when no guess is made.
		if (arg.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
			in.setData(Uri.parse(arg));
		} else {
			File f = new File(arg).getAbsoluteFile();
			String type = URLConnection.guessContentTypeFromName(f.getName());
			in.setDataAndType(Uri.fromFile(f), type != null ? type : "application/octet-stream");
		}
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only activities of the app are accepted, as Resolve returns.
		if (Resolve(in) == null)
			return "no activity of the app takes " + in;
		Push(in, -1);
		return null;
	}

	/** Answers the app's last request to another program as the gallery (ACTION_PICK: the file's Uri) or the camera
	 *  (ACTION_IMAGE_CAPTURE: the file written to EXTRA_OUTPUT) does: the asking activity stops, gets RESULT_OK, and resumes. */
	private String Answer(File f) throws Throwable {
		// An answer fits only while the asking activity is the one shown.
		if (mAsker == null || Current() != mAsker.mController.get())
			return "no request of the shown activity waits for another program";
		if (!f.isFile())
			return "no file " + f;
		Intent data = new Intent();
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(mAsked.getAction())) {
			// For the camera, the picture is written into the Uri the app gave in EXTRA_OUTPUT,
			// and the returned data intent stays empty.
			OutputStream out = mApp.getContentResolver().openOutputStream((Uri) mAsked.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
			Files.copy(f.toPath(), out);
			out.close();
		} else if (Intent.ACTION_PICK.equals(mAsked.getAction()))
			data.setData(Uri.fromFile(f));
		else
			return "the request is not for a picture: " + mAsked;
		ActivityController<? extends Activity> c = mAsker.mController;
		// Clearing the request first means the same request cannot be answered twice.
		mAsker = null;
		// The asker goes through the stop and restart that being covered by the other program
		// would cause, then receives the result before it resumes.
		c.pause();
		c.saveInstanceState(new Bundle());
		c.stop();
		c.restart();
		// onActivityResult is protected, so it is called through reflection.
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(c.get(), mAskedCode, Activity.RESULT_OK, data);
		c.resume();
		return null;
	}

	private ComponentName Resolve(Intent in) {
		// An explicit component is returned as it is, even when it belongs to another package.
		// Otherwise the first matching activity of this app is used.
		if (in.getComponent() != null)
			return in.getComponent();
		for (ResolveInfo r : mApp.getPackageManager().queryIntentActivities(in, 0))
			if (r.activityInfo.packageName.equals(mApp.getPackageName()))
				return new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
		return null;
	}

	/** Starts the activity the intent names on top of the stack; the one below pauses and stops. */
	private void Push(Intent in, int requestCode) throws Throwable {
		ComponentName c = Resolve(in);
		// An intent the app cannot handle itself is only noted. When a result is expected, the top
		// entry is remembered as the asker for "answer".
		if (c == null || !c.getPackageName().equals(mApp.getPackageName())) {
			mNotes.append("(the app started another program: ").append(in).append(")\n");
			mAsker = requestCode >= 0 && !mStack.isEmpty() ? mStack.get(mStack.size() - 1) : null;
			mAsked = in;
			mAskedCode = requestCode;
			return;
		}
		int mode = mApp.getPackageManager().getActivityInfo(c, 0).launchMode;
		// CLEAR_TOP, or a singleTask activity: the instance in the stack is brought back, the ones above it are finished
		if ((in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			for (int i = mStack.size() - 1; i >= 0; i--) {
				if (mStack.get(i).mController.get().getClass().getName().equals(c.getClassName())) {
					// The found instance is reused when SINGLE_TOP is set or its launch mode is
					// not standard. For a stack A, B, C where A is started with CLEAR_TOP, C and B
					// are destroyed; A is then either given the intent, or also destroyed and made
					// again.
					boolean reuse = (in.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
					while (mStack.size() > (reuse ? i + 1 : i))
						Destroy(mStack.remove(mStack.size() - 1));
					if (reuse) {
						// with SINGLE_TOP or a singleTop/singleTask launch mode the instance found takes the intent in onNewIntent
						Entry e = mStack.get(i);
						// A stopped instance must restart before it can take the new intent and
						// resume.
						if (e.mState == 2)
							e.mController.restart();
						e.mController.newIntent(in).resume();
						e.mState = 0;
						mLast = e.mController.get();
						return;
					}
					break;
				}
			}
		}
		Entry top = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		// Follows the system's order: the old top pauses, the new activity is set up through
		// resume, and then the old top saves its state (unless finishing) and stops.
		if (top != null && top.mState == 0) {
			top.mController.pause();
			top.mState = 1;
		}
		Entry e = new Entry();
		e.mRequestCode = requestCode;
		// Setting the component makes the started activity's own intent explicit.
		in.setComponent(c);
		e.mController = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), in);
		mStack.add(e);
		mLast = e.mController.get();
		e.mController.setup();
		if (top != null && top.mState == 1) {
			if (!top.mController.get().isFinishing())
				top.mController.saveInstanceState(new Bundle());
			top.mController.stop();
			top.mState = 2;
		}
	}

	private void Destroy(Entry e) {
		// Runs only the lifecycle steps the entry has not yet passed, then destroys it.
		if (e.mState == 0)
			e.mController.pause();
		if (e.mState < 2)
			e.mController.stop();
		e.mController.destroy();
	}

	/** Runs what is due on the main thread, then follows started and finished activities until nothing changes. */
	private void Settle() throws Throwable {
		while (true) {
			// Idling can start or finish activities, so the loop repeats until neither happens.
			shadowOf(Looper.getMainLooper()).idle();
			CheckWorkers();
			// Robolectric records each start on the activity that made it, and taking it removes
			// it. Only mLast is asked.
			ShadowActivity.IntentForResult next = mLast == null ? null : shadowOf(mLast).getNextStartedActivityForResult();
			if (next != null) {
				Push(next.intent, next.requestCode);
				continue;
			}
			int i = mStack.size() - 1;
			// Finds the highest finishing entry in the stack.
			while (i >= 0 && !mStack.get(i).mController.get().isFinishing())
				i--;
			if (i < 0)
				return;
			Entry e = mStack.remove(i);
			Entry below = i > 0 ? mStack.get(i - 1) : null;
			// A result is kept only when the finishing activity was started with a request code.
			if (below != null && e.mRequestCode >= 0) {
				below.mHasResult = true;
				below.mResultRequest = e.mRequestCode;
				below.mResultCode = shadowOf(e.mController.get()).getResultCode();
				below.mResultData = shadowOf(e.mController.get()).getResultIntent();
			}
			if (e.mState == 0) {
				e.mController.pause();
				e.mState = 1;
			}
			// The entry below resumes only if the removed one was the top and the entry below is
			// not already resumed. A finishing entry in the middle leaves its neighbours as they
			// are.
			if (below != null && i == mStack.size() && below.mState != 0) {
				if (below.mState == 2)
					below.mController.restart();
				// The result is delivered before resume, as the system does it.
				if (below.mHasResult) {
					below.mHasResult = false;
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(below.mController.get(), below.mResultRequest, below.mResultCode, below.mResultData);
				}
				below.mController.resume();
				below.mState = 0;
			}
			Destroy(e);
		}
	}

	private void CheckWorkers() throws Throwable {
		// The crash is taken and cleared, so each crash is thrown only once.
		Throwable t = mWorkerCrash;
		mWorkerCrash = null;
		if (t != null)
			throw t;
	}

	public Activity Current() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).mController.get();
	}

	public Dialog OpenDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			// The newest shown dialog wins. It must belong to the current activity, to the
			// activity whose child is current, or to no activity.
			if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == Current() || d.getOwnerActivity().getParent() == Current()))
				return d;
		}
		return null;
	}

	private int IdOf(String name) {
		// With the "android:" prefix, only framework ids are searched. Other names try the app
		// first and then the framework, and give 0 when neither has the id.
		if (name.startsWith("android:"))
			return mApp.getResources().getIdentifier(name.substring(8), "id", "android");
		int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
		return id != 0 ? id : mApp.getResources().getIdentifier(name, "id", "android");
	}

	private String NameOf(int id) {
		if (id == View.NO_ID)
			return "-";
		try {
			String p = mApp.getResources().getResourcePackageName(id);
			String n = mApp.getResources().getResourceEntryName(id);
			// Framework ids are printed with their package prefix. An id without a resource name
			// is printed as "#" and hex.
			return p.equals(mApp.getPackageName()) ? n : p + ":" + n;
		} catch (RuntimeException e) {
			return "#" + Integer.toHexString(id);
		}
	}

	/** The view after n others with the id (or, for id 0, the text) in the open dialog, else in the activity; for n 0 a shown one first. */
	private View Find(Dialog d, Activity a, int id, String text, int n) {
		for (Window w : new Window[] { d == null ? null : d.getWindow(), a.getWindow() }) {
			// When n is 0, the view is first searched only among fully shown views without
			// scrolling. Nth is the fallback, and it can scroll lists and pick spinner items.
			View v = w == null || n > 0 ? null : Find(w.getDecorView(), id, text);
			if (v == null && w != null)
				v = Nth(w.getDecorView(), id, text, new int[] { n }, false);
			if (v != null)
				return v;
		}
		return null;
	}

	/** The view after n[0] others with the id (or text) under v in tree order, a list's rows in adapter order (hidden: v is not laid out).
	 *  A row not laid out is scrolled into view; a spinner's row with the text is chosen at once and the spinner returned. */
	private View Nth(View v, int id, String text, int[] n, boolean hidden) {
		if (hidden ? v.getVisibility() != View.VISIBLE : !v.isShown())
			return null;
		// n is a single-element array so that every branch of the recursion counts down the same
		// counter. The match is returned when the counter reaches 0.
		if ((id != 0 ? v.getId() == id : v instanceof TextView && ((TextView) v).getText().toString().replace("\n", " ").equals(text)) && n[0]-- == 0)
			return v;
		if (!hidden && (v instanceof AbsListView || (id == 0 && v instanceof AbsSpinner)) && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> l = (AdapterView<?>) v;
			// k keeps the counter from before each row. A match restores it because the row is
			// searched again after ShowRow, which would otherwise count the match twice.
			for (int i = 0, k = n[0]; i < l.getCount(); i++, k = n[0]) {
				View r = v instanceof AbsListView ? l.getChildAt(i - l.getFirstVisiblePosition()) : null;
				Object o = l.getItemAtPosition(i);
				// A text that equals the adapter's item itself matches at once. Rows whose view
				// type is IGNORE_ITEM_VIEW_TYPE are skipped. Rows that are not laid out are
				// searched in a fresh getView in hidden mode.
				if (!(id == 0 && o instanceof CharSequence && text.equals(o.toString())) && (l.getAdapter().getItemViewType(i) == Adapter.IGNORE_ITEM_VIEW_TYPE
						|| Nth(r != null ? r : l.getAdapter().getView(i, null, l), id, text, n, r == null) == null))
					continue;
				// A spinner is searched only by text, and a matching item selects it straight away
				// instead of being clicked.
				if (l instanceof AbsSpinner) {
					l.setSelection(i);
					return l;
				}
				n[0] = k;
				r = ShowRow((AbsListView) l, i);
				View f = r == null ? null : Nth(r, id, text, n, false);
				// For a text search, the row itself is returned when its laid-out view does not
				// show the text, for example when only the adapter's item matched.
				return f != null || id != 0 ? f : r;
			}
			return null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = Nth(((ViewGroup) v).getChildAt(i), id, text, n, hidden);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The laid-out view of row pos, which is scrolled to the top of the list first unless it is fully shown. */
	private View ShowRow(AbsListView l, int pos) {
		// A row that is cut off or not laid out is scrolled to the top. Idling then lays it out,
		// though it can still be null if it does not appear.
		if (Cut(l.getChildAt(pos - l.getFirstVisiblePosition()))) {
			l.setSelection(pos);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	private View Find(View v, int id, String text) {
		if (!v.isShown())
			return null;
		if (id != 0 ? v.getId() == id : v instanceof TextView && ((TextView) v).getText().toString().replace("\n", " ").equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			// Cut rows are skipped, so this quick search never returns a row the list edge hides.
			View c = ((ViewGroup) v).getChildAt(i), f = Cut(c) ? null : Find(c, id, text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** A list row that the list's edge cuts off. */
	private static boolean Cut(View r) {
		// A missing row also counts as cut.
		return r == null || (r.getParent() instanceof AbsListView && (r.getTop() < 0 || r.getBottom() > ((View) r.getParent()).getHeight()));
	}

	/** Clicks v like a finger: the nearest (long-)clickable view takes it, or else the list row it sits in. */
	private void Click(View v, boolean lng) {
		// Walks up from v to the first view that takes the click. If a list row is reached first,
		// the click becomes an item click on that row, as when a label inside a row is tapped.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (lng ? p.isLongClickable() : p.isClickable() || p.hasOnClickListeners()) {
				v = p;
				break;
			}
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> av = (AdapterView<?>) p.getParent();
				ClickRow(av, av.getPositionForView(p), p, lng);
				return;
			}
		}
		if (lng)
			v.performLongClick();
		else
			v.performClick();
	}

	private void ClickRow(AdapterView<?> av, int pos, View row, boolean lng) {
		long id = av.getAdapter().getItemId(pos);
		// A long click uses the list's item listener when it has one, and otherwise the row's own
		// long click.
		if (lng && av.getOnItemLongClickListener() != null)
			av.getOnItemLongClickListener().onItemLongClick(av, row, pos, id);
		else if (lng)
			row.performLongClick();
		else if (av instanceof AbsSpinner)
			av.setSelection(pos);
		else
			av.performItemClick(row, pos, id);
	}

	private String ClickText(Activity a, Dialog d, String text) {
		View v = Find(d, a, 0, text, 0);
		if (v != null) {
			// A spinner that Find returned already has the item selected, so clicking it again
			// would open it.
			if (!(v instanceof AbsSpinner))
				Click(v, false);
			return null;
		}
		Menu m = OptionsMenu(a);
		// When no view shows the text, a visible options-menu item with that title is clicked
		// instead.
		for (int i = 0; m != null && i < m.size(); i++)
			if (m.getItem(i).isVisible() && text.equals(String.valueOf(m.getItem(i).getTitle())))
				return ClickMenu(a, m.getItem(i).getItemId());
		return "nothing shown with text \"" + text + "\"";
	}

	/** The options menu the window built (ABS activities too, which ShadowActivity does not record), else ShadowActivity's. */
	Menu OptionsMenu(Activity a) {
		try {
			Window w = a.getWindow();
			// Reads the menu from the window's private panel state through reflection. If that
			// fails, or the panel holds no menu, ShadowActivity's menu is used.
			Method m = w.getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
			m.setAccessible(true);
			Object st = m.invoke(w, Window.FEATURE_OPTIONS_PANEL, false);
			if (st != null) {
				Field f = st.getClass().getDeclaredField("menu");
				f.setAccessible(true);
				if (f.get(st) != null)
					return (Menu) f.get(st);
			}
		} catch (ReflectiveOperationException e) {
		}
		return shadowOf(a).getOptionsMenu();
	}

	private String ClickMenu(Activity a, int id) {
		if (id == 0)
			return "no such menu id";
		Menu m = OptionsMenu(a);
		MenuItem it = m == null ? null : m.findItem(id);
		// A hidden or disabled item is refused, as a finger could not reach it.
		if (it != null && (!it.isVisible() || !it.isEnabled()))
			return "menu item " + NameOf(id) + " is not shown or not enabled";
		if (it != null)
			a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		else if (m == null || id == android.R.id.home)
			shadowOf(a).clickMenuItem(id);
		else
			return "no menu item " + NameOf(id);
		return null;
	}

	private void Print(String line, String err) {
		StringBuilder b = new StringBuilder("\n> " + line + "\n");
		if (err != null)
			b.append("error: ").append(err).append("\n");
		b.append(mNotes);
		mNotes.setLength(0);
		Activity a = Current();
		if (a == null) {
			b.append("no activity is open (the app has closed)\n");
		} else {
			b.append("activity: ").append(a.getClass().getSimpleName()).append(" \"").append(a.getTitle()).append("\"\n");
			Tree(b, a.findViewById(android.R.id.content), 1);
			Menu m = OptionsMenu(a);
			if (m != null && m.size() > 0) {
				b.append("menu:");
				for (int i = 0; i < m.size(); i++)
					if (m.getItem(i).isVisible())
						b.append(" ").append(NameOf(m.getItem(i).getItemId())).append(" \"").append(m.getItem(i).getTitle()).append(m.getItem(i).isEnabled() ? "\"" : "\" (disabled)");
				b.append("\n");
			}
			Dialog d = OpenDialog();
			if (d != null) {
				b.append("dialog: \"").append(shadowOf(d).getTitle()).append("\"\n");
				Tree(b, d.getWindow().getDecorView(), 1);
			}
			PopupWindow p = shadowOf(mApp).getLatestPopupWindow();
			if (p != null && p.isShowing() && p.getContentView() != null) {
				b.append("popup:\n");
				Tree(b, p.getContentView(), 1);
			}
		}
		StatusBarNotification[] ns = ((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
		for (int i = 0; i < ns.length; i++)
			b.append(i == 0 ? "notifications:" : "").append(" \"").append(ns[i].getNotification().tickerText).append(i == ns.length - 1 ? "\"\n" : "\"");
		// Only a toast newer than the last one printed is shown.
		if (ShadowToast.shownToastCount() > mToasts) {
			mToasts = ShadowToast.shownToastCount();
			b.append("toast: \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
		}
		System.out.print(b);
		System.out.flush();
	}

	/** Shown views in tree order: all but layouts, which show only with an id of the app or as lists. */
	private void Tree(StringBuilder b, View v, int depth) {
		if (v == null || !v.isShown())
			return;
		String id = NameOf(v.getId());
		// Layouts are printed only when they are lists or carry an id of the app; framework ids
		// contain ":". Other views are printed when they are text views, have any id, or are
		// clickable.
		boolean show = v instanceof ViewGroup ? (v.getId() != View.NO_ID && !id.contains(":")) || v instanceof AdapterView
				: v instanceof TextView || v.getId() != View.NO_ID || v.isClickable();
		if (show) {
			for (int i = 0; i < depth; i++)
				b.append("  ");
			String cls = v.getClass().getSimpleName();
			b.append(id).append(" ").append(cls.equals("") ? v.getClass().getName() : cls);
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				b.append(" \"").append(t.getText()).append("\"");
				if (t.getText().length() == 0 && t.getHint() != null)
					b.append(" hint \"").append(t.getHint()).append("\"");
			} else if (v instanceof WebView)
				b.append(" page \"").append(((WebView) v).getUrl()).append("\"");
			else if (v.getContentDescription() != null)
				b.append(" \"").append(v.getContentDescription()).append("\"");
			if (v instanceof CompoundButton)
				b.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
			if (!v.isEnabled())
				b.append(" (disabled)");
			if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
				b.append(" (").append(((AdapterView<?>) v).getAdapter().getCount()).append(" rows)");
			b.append("\n");
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			Tree(b, ((ViewGroup) v).getChildAt(i), show ? depth + 1 : depth);
	}
}
