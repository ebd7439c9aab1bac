/*
 * Builds the settings screen as a vertical list of inflated header and option rows, and sends
 * every option row or checkbox tap through one dispatcher keyed by a string tag. Simple options
 * are saved at once through DBManager, pickers open single-choice dialogs, and long tasks (SD and
 * Dropbox backup or restore, resetting types) run on a background thread whose Runnable is this
 * activity itself. Before each start the UI thread sets ClickedOption and related fields, run
 * reads them, and a main-thread Handler turns the numeric result code into dialogs. The Dropbox
 * restore is a three-step round trip between run and the Handler, and password retries restart the
 * same run branch.
 */
package com.jalrator.msecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.amazon.android.Kiwi;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.FolderFileBean;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Dropbox;
import com.jalrator.msecure.util.Notify;
import com.jalrator.msecure.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Settings extends SherlockActivity implements Runnable {
	/**
	 * Set to this activity in onCreateSettings; listeners use it as the dialog context, and
	 * casting it to Runnable is how each worker thread ends up calling run() on this same
	 * instance.
	 */
	private Context mContext;
	/**
	 * Row identity tags: AddChildSettings stores one of these on each option row and its checkbox,
	 * and SettingItemClickProcess compares the tag with the same fields, so a value only has to
	 * differ from the other tags and must not contain the CHECKBOX_ prefix.
	 */
	private String GoPremium = "go_premium";
	private String ChangePwd = "change_pwd";
	private String AutoLock = "auto_lock";
	private String SelfDestruct = "self_destruct";
	private String MakeSensitiveData = "make_sensitive_data";
	private String RecentAppsMenu = "recent_apps_menu";
	private String EditGroupsList = "edit_groups_list";
	private String EditTypesList = "edit_types_list";
	private String ResetDefault = "reset_default";
	private String RecoverDeletedItems = "recover_deleted_items";
	private String SyncSetup = "sync_setup";
	private String Backup = "backup";
	private String ExternalCopyBackup = "external_copy_backup";
	private String AutobackSD = "autoback_sd";
	private String Restore = "restore";
	private String AutobackDropBox = "autobackup_dropbox";
	private String LoginAssist = "login_assist";
	private String DefaultHome = "default_home";
	private String AutoSubmit = "auto_submit";
	private String ClearBrowser = "clear_browser";
	private String DisplayOptions = "display_options";
	private String IconStyle = "icon_style";
	private String ChangeFontSize = "font_size";
	private String ChooseLanguage = "choose_language";
	private String ShowNotificationIcons = "show_notification_icons";
	private String LandScapeTabMode = "landscape_tabmode";
	private String GetSupport = "get_support";
	private String EnableLogging = "enable_logging";
	private String AboutmSecure = "about_msecure";
	private String PurchasemSecure = "purcahse_msecure";

	/**
	 * Result of the last background task, written by run on the worker thread and read by the
	 * Handler once the message posted at the end of run arrives.
	 */
	private boolean IsSuccessful = false;
	/**
	 * Error text copied from Sync or DBManager by run; the Handler shows it only when it is
	 * non-empty and the task was not cancelled.
	 */
	private String ErrorMsg = "";
	/**
	 * Selects the branch that run executes. It stays set after a task ends, so a password retry or
	 * the reset-types retry reruns the same branch just by starting a new thread.
	 */
	private String ClickedOption = "";
	private ProgressDialog pd;
	/**
	 * Title of the current task's progress dialog, reused by cancelListener and by the password
	 * retry so their replacement dialogs keep the same title.
	 */
	private String ProgressDialogTitle = "";
	/**
	 * Text for dialog id 0. Callers set it before showDialog(0); the OK button empties it, and
	 * both dialog callbacks do nothing while it is empty.
	 */
	private String DialogMessage = "";
	/**
	 * Password check value from a failed restore, copied out of Sync by run;
	 * DrawPasswordMisMatchDialog compares the entered password's derived value with it.
	 */
	private String _XmlPasswordCrib = "";
	/**
	 * Hint stored in a Dropbox backup; only the Dropbox restore branch of run fills it.
	 */
	private String _XmlPasswordHint = "";
	/**
	 * Backup format version reported by Sync; it picks which DBManager derivation the password
	 * dialog uses (1, or 2 and above).
	 */
	private int _RestoreXmlFileVersion;
	/**
	 * Set by run when Sync reports a password error, which makes Handler case 0 open the password
	 * dialog instead of a plain error message.
	 */
	private boolean _PasswordErrorOnRestore = false;
	/**
	 * Password handed to the restore calls in run. The password dialog sets it just before
	 * starting a thread, and the Handler clears it at the top of every message it handles.
	 */
	private String EnteredPassword = "";

	/**
	 * Static so the static ChangeExternalSDCardTitle and CloseFolderDialog can reach them; they
	 * refer to the view and dialog of the most recently created instance.
	 */
	private static View ExternalCopyBackupView;
	/**
	 * Folder browser inside the external SD dialog, looked up again each time DrawExternalSDDialog
	 * runs.
	 */
	FolderLayout localFolders;
	private static Dialog LocDialog;

	/**
	 * Backup file picked in the SD restore browser; set on the UI thread before the worker starts
	 * and set to null after a successful restore.
	 */
	private FolderFileBean SelectedFolderFileBean;

	/**
	 * Passed to DBManager.ResetTypes. It starts true and is set back to true at the start of every
	 * handled message; only the Yes button of the SD access error in Handler case 1 clears it,
	 * right before rerunning the reset with it false.
	 */
	private boolean SDbackupOnResetTypes = true;

	/**
	 * Restore file browser built by ShowChooseRestoreFileDialog; its Cancel button and the restore
	 * confirmation both dismiss it through this field.
	 */
	private AlertDialog CommonDialogObject;
	/**
	 * Rows kept after onCreateSettings so CheckAndShowPurchasedVersion, the purchase-row
	 * visibility check and onResumeSettings can update them later. GoPremiumView stays null unless
	 * the freemium flag was set at creation.
	 */
	private View GoPremiumView, SamsungPurchaseView, AutoBackupDropboxView, ShowNotificationIconsView;

	/**
	 * Dropbox backup names: step 1 of run fills it, Handler case 4 narrows it to .mscx and .msim
	 * names, and the pick dialog indexes the narrowed array.
	 */
	private String[] fileList;
	/**
	 * NeedDownloadDropboxFileName is the remote name picked in case 4; DropboxBackupFileName is
	 * the local cache file chosen in step 2 and read again in step 3.
	 */
	private String NeedDownloadDropboxFileName = "", DropboxBackupFileName;
	/**
	 * RestoreDropboxFileStep selects the Dropbox restore phase in run: 1 lists files, 2 downloads,
	 * 3 restores, and step 3 sets it back to 0. ItemValue is the index picked from fileList.
	 */
	private int RestoreDropboxFileStep, ItemValue;
	/**
	 * Rows of the SD restore browser, shared by every FolderFileListItemAdapter and the item click
	 * listener; building an adapter for a readable folder clears and refills it, so the listener
	 * reads the newest folder's rows.
	 */
	private ArrayList<FolderFileBean> FolderFileList = new ArrayList<FolderFileBean>();

	/**
	 * Attached only to the cancelable progress dialogs: SD backup, SD restore, Dropbox restore
	 * step 3 and the password retry. The worker is not stopped here; it still posts its result,
	 * and the Handler then sees the cleared thread state.
	 */
	OnCancelListener cancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (Constants.DEBUG)
				Log.d("Settings", "OnCancelListener");

			// Shows a non-cancelable replacement dialog in place of the cancelled one; pd now
			// points to it, so the Handler's dismiss on the worker's message closes it.
			pd = ProgressDialog.show(mContext, ProgressDialogTitle, getString(R.string.ProcessCancelledStr), true, false);
			// Clearing the thread state is what makes the Handler skip the error and password
			// dialogs for this run; the Handler sets it back to true after handling the result.
			DBManager.setThreadState(mContext, false);
		}
	};

	/**
	 * Created with the activity on the main thread, so results are handled there. Codes: 0 for SD
	 * backup or restore and Dropbox restore step 3, 1 reset types, 2 Dropbox backup, 4 Dropbox
	 * file list, 5 Dropbox download; 3 only updates the progress text from msg.obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SDbackupOnResetTypes = true;
			// Progress Indicator
			// If it is not progress indicator than close
			if (msg.what != 3) {
				// Every code but 3 ends a task, so the progress dialog is closed before any result
				// dialog opens; code 3 keeps it open for more progress text.
				pd.dismiss();
			}
			// Cleared after any message so a later task does not reuse it unless the password
			// dialog sets it again.
			EnteredPassword = "";
			switch (msg.what) {
			case 0:
				 // Success shows one generic message whichever task sent code 0.
				 if (IsSuccessful) {
                     DialogMessage = getString(R.string.syncOperationSuccessfulStr);
                     showDialog(0);
				 } else {
					 if (ErrorMsg != "" && ErrorMsg != null) {
						 // False here means cancelListener ran during this task, so no error or
						 // password dialog is shown for the cancelled run.
						 if (DBManager.GetThreadState(mContext)) {
							 // A wrong or missing restore password opens the entry dialog, which
							 // can restart the same restore; any other failure shows ErrorMsg.
							 if (_PasswordErrorOnRestore)
								 DrawPasswordMisMatchDialog();
							 else {
								DialogMessage = ErrorMsg;
								showDialog(0);
							 }
						 }
					 }
				 }
				 break;
			case 1:
				if (IsSuccessful) {
					DialogMessage = getString(R.string.resettypesSuccessStr);
					// Marks the database as changed after the default types are restored.
					DBManager.setDbUpdatedFlag(mContext, 1);
					showDialog(0);
				} else {
					if (ErrorMsg != "" && ErrorMsg != null) {
						if (DBManager.GetThreadState(mContext)) {
							// This error lets the user retry the reset: Yes clears
							// SDbackupOnResetTypes and starts run again with ClickedOption still
							// set to resetType.
							if (ErrorMsg.equals(mContext.getString(R.string.BackupSDAccessErrorStr))) {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setMessage(R.string.BackupSDAccessErrorStr);
								builder.setPositiveButton(R.string.yesBtnStr, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										SDbackupOnResetTypes = false;
										pd = ProgressDialog.show(mContext, getString(R.string.resetTypesProgressMessageStr), getString(R.string.progressMessageStr), true, false);
										// The Yes click comes after this message was handled, so
										// the Handler's reset of SDbackupOnResetTypes to true has
										// already happened and the false value set just above
										// reaches ResetTypes.
										Thread ObjThread = new Thread((Runnable) mContext);
										ObjThread.start();
									}
								}).setNegativeButton(R.string.noBtnStr, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
								AlertDialog warning = builder.create();
								warning.show();
							} else {
								DialogMessage = ErrorMsg;
								showDialog(0);
							}
						}
					}
				}
				break;
			case 2:
				// Dropbox backup result; run leaves ErrorMsg empty on failure here, so only the
				// fixed success or error text is shown.
				if (IsSuccessful) {
					DialogMessage = getString(R.string.syncBackupSuccessfulStr);
					showDialog(0);
					pd.setMessage(String.valueOf(msg.obj));
				} else {
					DialogMessage = getString(R.string.syncBackupErrorfulStr);
					showDialog(0);
					pd.setMessage(String.valueOf(msg.obj));
				}
				break;
			case 3:
				// Progress update: msg.obj becomes the dialog text and the dialog stays open. run
				// never posts this code itself; it hands the handler to Sync.BackuptoDropbox.
				pd.setMessage(String.valueOf(msg.obj));
				break;
			case 4:
				// Keeps only names ending in .mscx or .msim (case-sensitive) and rebuilds fileList
				// at the new size; for example {a.mscx, notes.txt, b.msim} becomes {a.mscx,
				// b.msim}, so dialog positions index the filtered array.
				boolean errorflag = false;
				ArrayList<String> files = new ArrayList<String>();
				for (int i = 0; i < fileList.length; i++)
					if (fileList[i].endsWith(".mscx") || fileList[i].endsWith(".msim"))
						files.add(fileList[i]);

				fileList = new String[files.size()];
				for (int i = 0; i < fileList.length; i++)
					fileList[i] = String.valueOf(files.get(i));

				// An empty result shows the no-backup dialog instead of an empty list.
				if (fileList == null || fileList.length == 0) {
					ShowNoBackupFileDialog();
					errorflag = true;
				}

				if (!errorflag) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					DBManager.GetDialogTitleView(mContext, builder, R.string.syncBackupSelectDialogTitleStr);
					ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(mContext, R.layout.alertdialoglist, fileList);
					builder.setAdapter(array_adapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Records the pick and starts step 2 (download) on a new worker;
							// ClickedOption is still syncRestoreDropbox from the Restore menu.
							ItemValue = item;
							NeedDownloadDropboxFileName = fileList[ItemValue];
							RestoreDropboxFileStep = 2;
							DBManager.setThreadState(mContext, true);
							ProgressDialogTitle = getString(R.string.restoreDropboxProgressMessageStr);
							pd = ProgressDialog.show(mContext, ProgressDialogTitle, getString(R.string.RestoreDropboxDownloadProgressMessageStr), true, false);
							Thread ObjThread = new Thread((Runnable) mContext);
							ObjThread.start();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				break;
			case 5:
				// Download succeeded: the user confirms before step 3 restores from the cached
				// file. Yes clears the remote name and starts step 3 with a cancelable progress
				// dialog.
				if (IsSuccessful) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(R.string.syncSDRestoreDialogWarningStr);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.syncAlertYesStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							NeedDownloadDropboxFileName = "";
							RestoreDropboxFileStep = 3;
							DBManager.setThreadState(mContext, true);
							ProgressDialogTitle = getString(R.string.restoreDropboxProgressMessageStr);
				            pd = ProgressDialog.show(mContext, ProgressDialogTitle, getString(R.string.progressMessageStr), true, true, cancelListener);
							Thread ObjThread = new Thread((Runnable) mContext);
							ObjThread.start();
						}
					}).setNegativeButton(R.string.syncAlertCancelStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog warning = builder.create();
					warning.show();
				} else {
					// A failed download ends the Dropbox restore here with an error message.
					DialogMessage = mContext.getString(R.string.downloadDropboxFileErrorStr);
					showDialog(0);
				}
				break;
			}
			// Every code except 3 ends the task: the thread state goes back to true so the next
			// task starts uncancelled, and the global ThreadProcessExist flag set by run is
			// cleared.
			if (msg.what != 3) {
				DBManager.setThreadState(mContext, true);
				Constants.ThreadProcessExist = false;
			}
		}
	};

	/**
	 * Called from onStart; calls the superclass first, as the platform requires, then opens the
	 * DBManager session that onStopSettings closes.
	 */
	private void onStartSettings() {
		super.onStart();
		DBManager.StartFlurryAnalyticSession(this);
	}

	/**
	 * Counterpart of onStartSettings, called from onStop.
	 */
	private void onStopSettings() {
		super.onStop();
		DBManager.StopFlurryAnalyticSession(this);
	}

	/**
	 * Body of onCreate. Order matters: the theme is set before super.onCreate and setContentView
	 * so it applies to the inflated layout, the rows need mContext, and ChangeExternalSDCardTitle
	 * at the end needs ExternalCopyBackupView already built.
	 */
	private void onCreateSettings(Bundle savedInstanceState) {
		mContext = this;

		// Clears the global pause and background auto-sync flags while this screen is open.
		Constants.ApplicationPaused = false;
		Constants.AllowToRunBackgroundAutoSync = false;
		DBManager.DisableScreenCaptureAbility(this);

		// Call when ever activity open to change language
		DBManager.ChangeLanguage(this, getBaseContext().getResources());
		// When Constants.AutoLockSystem returns true, the stored auth string is cleared and the
		// login screen opened; finish() does not return from this method, so the rest of the
		// screen is still built before the activity closes.
		if (Constants.AutoLockSystem(this, true)) {
			DBManager.ClearAuthStr(this);
			Intent login = new Intent(this, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
			finish();
		}
		setTheme(R.style.Theme_Black);

		setTitle(R.string.mSecureSettingsStr);
		super.onCreate(savedInstanceState);
		// Stored display mode: 2 forces landscape, 1 portrait, any other value leaves orientation
		// unset; the values match the choices in DrawDisplayOptions.
		int mode = DBManager.getMode(this);
		if (DBManager.getMode(this) == 2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (mode == 1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.settings);

		// Rows are appended in display order: a header row (IsTitle true, empty tag) followed by
		// its option rows.
		LinearLayout mail_ll = (LinearLayout) findViewById(R.id.mail_ll);

		// The premium header and row exist only under the freemium flag;
		// CheckAndShowPurchasedVersion then relabels the row if a purchase is already recorded.
		if (DBManager.GetBooleanFlag(mContext, Constants.IsFreemiumVersion, false)) {
			mail_ll.addView(AddChildSettings(true, R.string.GoPremiumStr, 0, 0, false, ""));
			GoPremiumView = AddChildSettings(false, R.string.GoPremiumStr, R.string.GoPremiumSummaryStr, 0, false, GoPremium);
			CheckAndShowPurchasedVersion();
			mail_ll.addView(GoPremiumView);
		}

		mail_ll.addView(AddChildSettings(true, R.string.securitystr, 0, 0, false, ""));
		mail_ll.addView(AddChildSettings(false, R.string.changePasswordStr, R.string.changePasswordSummaryStr, R.drawable.menu_changepwd, false, ChangePwd));
		mail_ll.addView(AddChildSettings(false, R.string.autolockStr, R.string.autoLockSummaryStr, R.drawable.menu_autolock, false, AutoLock));
		mail_ll.addView(AddChildSettings(false, R.string.destructStr, R.string.destructSummary, R.drawable.menu_self_destruct, false, SelfDestruct));
		// Rows with ShowChkbox true get a checkbox whose initial state AddChildSettings reads from
		// storage by tag.
		mail_ll.addView(AddChildSettings(false, R.string.showMaskSensitiveBar, R.string.showMaskSensitiveBarSummary, R.drawable.menu_sensitive, true, MakeSensitiveData));
        mail_ll.addView(AddChildSettings(false, R.string.RecentAppsMenuStr, R.string.RecentAppsMenuDescStr, R.drawable.menu_recent_apps, true, RecentAppsMenu));

		mail_ll.addView(AddChildSettings(true, R.string.dataPrefStr, 0, 0, false, ""));
		mail_ll.addView(AddChildSettings(false, R.string.editGroupSetttingsStr, R.string.editGroupSetttingsSummaryStr, R.drawable.menu_edit_groups, false, EditGroupsList));
		mail_ll.addView(AddChildSettings(false, R.string.editTypeSetttingsStr, R.string.editTypeSetttingsSummaryStr, R.drawable.menu_edit_types, false, EditTypesList));
		mail_ll.addView(AddChildSettings(false, R.string.resettypesSetttingsStr, R.string.resettypesSetttingsSummaryStr, R.drawable.menu_reset_defaults, false, ResetDefault));
		ShowNotificationIconsView = AddChildSettings(false, R.string.showNotificationBar, R.string.showNotificationBarSummary, 0, true, ShowNotificationIcons);
		mail_ll.addView(ShowNotificationIconsView);

		mail_ll.addView(AddChildSettings(true, R.string.syncOperationsNewStr, 0, 0, false, ""));
		mail_ll.addView(AddChildSettings(false, R.string.syncDesktop, R.string.syncDesktopSummary, 0, false, SyncSetup));

		mail_ll.addView(AddChildSettings(true, R.string.syncOperationsStr, 0, 0, false, ""));
		mail_ll.addView(AddChildSettings(false, R.string.deletedItemsStr, R.string.deletedItemsInfoStr, 0, false, RecoverDeletedItems));
		mail_ll.addView(AddChildSettings(false, R.string.backupStr, R.string.syncBackupSummary, 0, false, Backup));
		ExternalCopyBackupView = AddChildSettings(false, R.string.ExternalSDCardOffTitleStr, R.string.ExternalSDCardDescStr, 0, false, ExternalCopyBackup);
		mail_ll.addView(ExternalCopyBackupView);
		mail_ll.addView(AddChildSettings(false, R.string.autoBackupTitleStr, R.string.autoBackupSummaryStr, 0, false, AutobackSD));
		mail_ll.addView(AddChildSettings(false, R.string.retoreStr, R.string.syncRestoreSummary, 0, false, Restore));
		AutoBackupDropboxView = AddChildSettings(false, R.string.autoBackupDropboxTitleStr, R.string.autoBackupDropboxSummaryStr, 0, true, AutobackDropBox);
		mail_ll.addView(AutoBackupDropboxView);

		mail_ll.addView(AddChildSettings(true, R.string.autoCopyStr, 0, 0, false, ""));
		mail_ll.addView(AddChildSettings(false, R.string.DefaultLaunchOptionsTitleStr, R.string.DefaultLaunchOptionsDescStr, 0, false, LoginAssist));
		mail_ll.addView(AddChildSettings(false, R.string.DefaultSearchEngineTitleStr, R.string.DefaultSearchEngineDescStr, 0, false, DefaultHome));
		mail_ll.addView(AddChildSettings(false, R.string.AutoSubmitStr, R.string.AutoSubmitSummaryStr, 0, true, AutoSubmit));
		mail_ll.addView(AddChildSettings(false, R.string.ClearBrowserTempDataTitleStr, R.string.ClearBrowserTempDataSummaryStr, 0, false, ClearBrowser));

		mail_ll.addView(AddChildSettings(true, R.string.appearanceStr, 0, 0, false, ""));
		mail_ll.addView(AddChildSettings(false, R.string.displayLayoutStr, R.string.displayLyaoutSummaryStr, 0, false, DisplayOptions));
		mail_ll.addView(AddChildSettings(false, R.string.fontSizeStr, R.string.fontSizeSummaryStr, 0, false, ChangeFontSize));
		mail_ll.addView(AddChildSettings(false, R.string.ChooseLanguageTitleStr, R.string.ChangeLanguageDescStr, 0, false, ChooseLanguage));
		mail_ll.addView(AddChildSettings(false, R.string.EnableTwoPanelLayoutTitle, R.string.EnableTwoPanelLayoutSummary, 0, true, LandScapeTabMode));
		mail_ll.addView(AddChildSettings(false, R.string.IconStyleStr, R.string.IconStyleDescStr, 0, false, IconStyle));

		mail_ll.addView(AddChildSettings(true, R.string.supportStr, 0, 0, false, ""));
		mail_ll.addView(AddChildSettings(false, R.string.getSupportStr, R.string.getSupportSummaryStr, 0, false, GetSupport));
		mail_ll.addView(AddChildSettings(false, R.string.EnableLoggingtitle, R.string.EnableLoggingSummary, 0, true, EnableLogging));

		mail_ll.addView(AddChildSettings(true, R.string.aboutStr, 0, 0, false, ""));
		mail_ll.addView(AddChildSettings(false, R.string.aboutMsecure, 0, 0, false, AboutmSecure));
		// Always added, then hidden by the purchase visibility check below unless that build flag
		// is set and no purchase is recorded.
		SamsungPurchaseView = AddChildSettings(false, R.string.PurchasemSecureStr, 0, 0, false, PurchasemSecure);
		mail_ll.addView(SamsungPurchaseView);

		SamsungBuildProcess();

		// Sets the external SD row's title to the on or off text depending on whether the
		// configured external folder is present.
		ChangeExternalSDCardTitle();
	}

	/**
	 * Relabels the premium row with the stored order id after a purchase. The outer freemium check
	 * keeps it away from GoPremiumView, which only exists under the same flag.
	 */
	private void CheckAndShowPurchasedVersion() {
		if (DBManager.GetBooleanFlag(mContext, Constants.IsFreemiumVersion, false)) {
			if (DBManager.GetBooleanFlag(mContext, Constants.SyncBackupPurchased, false)) {
				TextView TVTitle = (TextView) GoPremiumView.findViewById(R.id.TV_Title_Setting1);
				TextView TVDesc = (TextView) GoPremiumView.findViewById(R.id.TV_Desc_Setting);

				TVTitle.setText(R.string.PurchasedStr);
				TVDesc.setText(String.format(mContext.getString(R.string.PurchasedSummaryStr), DBManager.GetStringSharedPrefValue(mContext, Constants.PurchasedOrderId, "")));
			}
		}
	}

	/**
	 * Inflates one row. Header rows only show the uppercased title. Option rows get the title, an
	 * optional description, icon and checkbox, plus click listeners on both the row and the
	 * checkbox that pass IdentityName to SettingItemClickProcess; a zero Description or imgRes
	 * means none.
	 */
	private View AddChildSettings(Boolean IsTitle, int Title, int Description, int imgRes, boolean ShowChkbox, final String IdentityName) {
		View settingview;

		LayoutInflater mInflater = LayoutInflater.from(mContext);
		if (IsTitle) {
			settingview = mInflater.inflate(R.layout.settings_title, null);
			TextView settingTitle = (TextView) settingview.findViewById(R.id.settingTitle);
			settingTitle.setText(getString(Title).toUpperCase());
		} else {
			settingview = mInflater.inflate(R.layout.settings_item, null);
			ImageView IV_Setting = (ImageView) settingview.findViewById(R.id.IV_Setting);
			TextView TV_Title_Setting = (TextView) settingview.findViewById(R.id.TV_Title_Setting1);
			TextView TV_Desc_Setting = (TextView) settingview.findViewById(R.id.TV_Desc_Setting);
			CheckBox Chk_Setting = (CheckBox) settingview.findViewById(R.id.Chk_Setting);
			// need to handle checkbox click as it is focusable
			Chk_Setting.setTag(IdentityName);
			// Captured so either listener can hand the whole row to the dispatcher, which finds
			// the checkbox inside it.
			final View view1 = settingview;
			Chk_Setting.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SettingItemClickProcess("CHECKBOX_" + v.getTag().toString(), view1);
				}
			});

			LinearLayout ll_setting_item = (LinearLayout) settingview.findViewById(R.id.ll_setting_item);
			ll_setting_item.setTag(IdentityName);
			ll_setting_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					SettingItemClickProcess(v.getTag().toString(), view1);
				}
			});

			if (Description != 0) {
				TV_Desc_Setting.setVisibility(View.VISIBLE);
				TV_Desc_Setting.setText(Description);
			} else {
				// With no description the title is padded 20dp above and below instead.
				int _padd = DBManager.ConvertDPToPixcelSize(mContext, 20);
				TV_Title_Setting.setPadding(0, _padd, 0, _padd);
			}

			if (imgRes != 0) {
				IV_Setting.setImageResource(imgRes);
				// Enabled icons are tinted light grey (215); the disabled rows below use a darker
				// grey (140).
				IV_Setting.setColorFilter(Color.rgb(215, 215, 215), Mode.SRC_ATOP);
			} else
				IV_Setting.setVisibility(View.GONE);

			TV_Title_Setting.setText(Title);

			if (ShowChkbox) {
				Chk_Setting.setVisibility(View.VISIBLE);

				if (IdentityName.equals(MakeSensitiveData)) {
					Chk_Setting.setChecked(DBManager.IsMaskSensitiveData(mContext));
				} else if (IdentityName.equals(RecentAppsMenu)) {
					Chk_Setting.setChecked(DBManager.GetRecentAppsSettingFlag(mContext));
					// Before API 11 (Android 1.x and 2.x) the option is shown but greyed out and
					// disabled.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						settingview.setEnabled(false);
						Chk_Setting.setEnabled(false);
						TV_Title_Setting.setTextColor(getResources().getColor(R.color.gray_divider));
						TV_Desc_Setting.setTextColor(getResources().getColor(R.color.gray_divider));
						IV_Setting.setColorFilter(Color.rgb(140, 140, 140), Mode.SRC_ATOP);
					}
				} else if (IdentityName.equals(AutobackDropBox)) {
					// Dropbox auto-backup is usable only when Dropbox is linked and either a sync
					// password is configured or the local-password flag is set; otherwise the row
					// is greyed and disabled. onResumeSettings repeats the same test.
					if (!Dropbox.IsAuthenticated(mContext) || (DBManager.GetSyncConfigValue(mContext).equals("") && !DBManager.GetBooleanFlag(mContext, Constants.UseLocalPassword, false))) {
						settingview.setEnabled(false);
						Chk_Setting.setEnabled(false);
						TV_Title_Setting.setTextColor(getResources().getColor(R.color.gray_divider));
						TV_Desc_Setting.setTextColor(getResources().getColor(R.color.gray_divider));
						IV_Setting.setColorFilter(Color.rgb(140, 140, 140), Mode.SRC_ATOP);
					} else
						Chk_Setting.setChecked(DBManager.GetBooleanFlag(this, "AutoBackupDropboxFlag", false));
				} else if (IdentityName.equals(AutoSubmit)) {
					Chk_Setting.setChecked(DBManager.GetBooleanFlag(mContext, "AutoSubmitFlag", false));
				} else if (IdentityName.equals(ShowNotificationIcons)) {
					Chk_Setting.setChecked(DBManager.isNotificationEnabled(mContext));
				} else if (IdentityName.equals(LandScapeTabMode)) {
					double widthInInches = DBManager.GetScreenSizeinInches(mContext);
					// Two-panel mode is offered when the screen is at least
					// Constants.TwoDimensionMinSize inches wide or its size reads as 0, and a
					// stored flag of 1 means on; on narrower screens the row is greyed out.
					if (widthInInches >= Constants.TwoDimensionMinSize || widthInInches == 0) {
						if (DBManager.getTwoPanelLayoutFlag(this) == 1)
							Chk_Setting.setChecked(true);
						else
							Chk_Setting.setChecked(false);
					} else {
						settingview.setEnabled(false);
						Chk_Setting.setEnabled(false);
						TV_Title_Setting.setTextColor(getResources().getColor(R.color.gray_divider));
						TV_Desc_Setting.setTextColor(getResources().getColor(R.color.gray_divider));
						IV_Setting.setColorFilter(Color.rgb(140, 140, 140), Mode.SRC_ATOP);
					}
				} else if (IdentityName.equals(EnableLogging)) {
					// Logging counts as on exactly when log.txt exists in the app's folder under
					// /sdcard; there is no separate stored flag.
					File file = new File("/sdcard/mSecure/", "log.txt");
					if (file.exists())
						Chk_Setting.setChecked(true);
					else
						Chk_Setting.setChecked(false);
				}
			}
		}
		return settingview;
	}

	/**
	 * Dispatches a tap by the tag on the row or checkbox. A CHECKBOX_ prefix is stripped and
	 * remembered, for example CHECKBOX_auto_submit becomes auto_submit with FromCheckboxClick
	 * true. Each branch toggles a stored flag, opens a picker or confirmation dialog, or starts
	 * another activity; tags matching no branch are ignored.
	 */
	private void SettingItemClickProcess(String IdentityName, final View ItemView) {
		boolean FromCheckboxClick = false;
		if (IdentityName.indexOf("CHECKBOX_") > -1) {
			IdentityName = IdentityName.replace("CHECKBOX_", "");
			FromCheckboxClick = true;
		}

		if (IdentityName.equals(GoPremium)) {
			if (DBManager.GetBooleanFlag(mContext, Constants.SyncBackupPurchased, false))
				Toast.makeText(this, R.string.UpgradedStr, Toast.LENGTH_LONG).show();
			else {
				Intent intent = new Intent(this, GoPremium.class);
				startActivity(intent);
			}
		} else if (IdentityName.equals(ChangePwd)) {
			Intent intent = new Intent(this, PasswordValidation.class);
			intent.putExtra("from_setting", true);
			startActivity(intent);
		} else if (IdentityName.equals(AutoLock)) {
			AutoLockProcess();
		} else if (IdentityName.equals(SelfDestruct)) {
			SelfDestructProcess();
		} else if (IdentityName.equals(MakeSensitiveData)) {
			// Toggles by reading the stored value, not the checkbox, then setting both to its
			// inverse, so a row tap and a checkbox tap give the same result even though a direct
			// tap has already flipped the box.
			DBManager.setDbUpdatedFlag(this, 1);
			boolean bool = DBManager.IsMaskSensitiveData(mContext);
			CheckBox Chk_Setting = (CheckBox) ItemView.findViewById(R.id.Chk_Setting);
			Chk_Setting.setChecked(!bool);
			DBManager.setMaskSensitiveData(this, !bool);
		} else if (IdentityName.equals(RecentAppsMenu)) {
			// Changing this flag relaunches the app: the launch intent is started with CLEAR_TOP,
			// plus EXCLUDE_FROM_RECENTS when the flag is now off, and this screen finishes.
			DBManager.setRestartMainActivityFlag(mContext, true);
			boolean bool = DBManager.GetRecentAppsSettingFlag(mContext);
			CheckBox Chk_Setting = (CheckBox) ItemView.findViewById(R.id.Chk_Setting);
			Chk_Setting.setChecked(!bool);

			DBManager.setRecentAppsSettingFlag(mContext, !bool);

			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			if (DBManager.GetRecentAppsSettingFlag(mContext))
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			else
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			startActivity(i);
			finish();
		} else if (IdentityName.equals(EditGroupsList)) {
			Intent intent = new Intent(this, GroupList.class);
			intent.putExtra("edit_id", true);
			intent.putExtra("order_id", true);
			startActivity(intent);
		} else if (IdentityName.equals(EditTypesList)) {
			Intent intent = new Intent(this, TemplateList.class);
			intent.putExtra("edit_id", true);
			intent.putExtra("order_id", true);
			startActivity(intent);
		} else if (IdentityName.equals(ResetDefault)) {
			// The reset runs on the worker as resetType only after confirmation, under a
			// non-cancelable progress dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.ResetTypesConfirmMessage);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.yesBtnStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ClickedOption = "resetType";
					if (Constants.DEBUG)
						Log.d("Parth", "resetType - " + ClickedOption);
					ProgressDialogTitle = getString(R.string.resetTypesProgressMessageStr);
					pd = ProgressDialog.show(mContext, ProgressDialogTitle, getString(R.string.progressMessageStr), true, false);
					Thread ObjThread = new Thread((Runnable) mContext);
					ObjThread.start();
				}
			}).setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.create().show();
		} else if (IdentityName.equals(RecoverDeletedItems)) {
			Intent intent = new Intent(this, RecoverDeletedItems.class);
			startActivity(intent);
		} else if (IdentityName.equals(SyncSetup)) {
			// An expired trial shows the buy dialog instead of opening sync setup; the Dropbox
			// backup and restore paths make the same check.
			if (DBManager.CheckTrialExpired(mContext)) {
				DBManager.ShowBuyNowDialog(mContext, mContext.getString(R.string.SyncExpiredStr));
			} else {
				Intent intent = new Intent(this, ConnectionType.class);
				startActivity(intent);
			}
		} else if (IdentityName.equals(Backup)) {
			BackupOperation();
		} else if (IdentityName.equals(ExternalCopyBackup)) {
			// When an external folder is configured but no longer found, a warning comes first and
			// Continue still opens the folder picker.
			if (!Constants.MSECURE_External_SD_DIR.equals("") && !Util.verifyMSecureDirOnExternalSDCard()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(R.string.ExternalSDLocationNotFoundWaringStr);
				builder.setPositiveButton(R.string.ContinueStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						DrawExternalSDDialog();
					}
				});
				builder.setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.create().show();
			} else
				DrawExternalSDDialog();
		} else if (IdentityName.equals(AutobackSD)) {
			DrawAutoBackupSD();
		} else if (IdentityName.equals(Restore)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			DBManager.GetDialogTitleView(this, builder, R.string.syncRestore);
			builder.setNegativeButton(R.string.passgenCancelText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			// Positions matter: 0 starts the connection-based restore, 1 opens the SD file
			// browser, 2 starts Dropbox step 1. The SD label depends on whether an external SD
			// folder is present.
			final CharSequence[] items = { getString(R.string.MBackupStr), GetSdCardString(), getString(R.string.DropboxStr) };
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						ClickedOption = "syncRestore";
						CheckWiFiConnectionAndPerformSyncOperation();
						break;
					case 1: // SD Card
						ShowChooseRestoreFileDialog();
						break;
					case 2:
						// Checks run in order: network, Dropbox link, trial; only when all pass
						// does step 1 start listing backups.
						if (!DBManager.CheckInternetConnection(mContext)) {
							DialogMessage = getString(R.string.dropboxNetworkErrorStr);
							showDialog(0);
						} else if (!Dropbox.IsAuthenticated(mContext)) {
							DialogMessage = getString(R.string.syncDropboxAuthLinkErrorStr);
							showDialog(0);
						} else {
							if (DBManager.CheckTrialExpired(mContext)) {
								DBManager.ShowBuyNowDialog(mContext, mContext.getString(R.string.SyncExpiredStr));
							} else {
								ClickedOption = "syncRestoreDropbox";
								// Step 1 asks run to list the Dropbox backup folder; the result
								// comes back as Handler code 4.
								RestoreDropboxFileStep = 1;
                                DBManager.setThreadState(mContext, true);
								ProgressDialogTitle = getString(R.string.restoreDropboxProgressMessageStr);
								pd = ProgressDialog.show(mContext, ProgressDialogTitle, getString(R.string.readDropboxFilesListStr), true, false);
								Thread ObjThread = new Thread((Runnable) mContext);
								ObjThread.start();
							}
						}
						break;
					}
				}
			});
			builder.create().show();
		} else if (IdentityName.equals(AutobackDropBox)) {
			// Stored flag and checkbox are both set to the inverse of the stored value.
			boolean bool = DBManager.GetBooleanFlag(this, "AutoBackupDropboxFlag", false);
			DBManager.setBooleanFlag(this, "AutoBackupDropboxFlag", !bool);
			CheckBox Chk_Setting = (CheckBox) ItemView.findViewById(R.id.Chk_Setting);
			Chk_Setting.setChecked(!bool);
		} else if (IdentityName.equals(LoginAssist))
			DrawLoginAssist();
		else if (IdentityName.equals(DefaultHome))
			DrawDefaultHome();
		else if (IdentityName.equals(AutoSubmit)) {
			// Same read-stored-then-invert toggle as the masking option.
			boolean bool = DBManager.GetBooleanFlag(mContext, "AutoSubmitFlag", false);
			CheckBox Chk_Setting = (CheckBox) ItemView.findViewById(R.id.Chk_Setting);
			Chk_Setting.setChecked(!bool);
			DBManager.setBooleanFlag(this, "AutoSubmitFlag", !bool);
		} else if (IdentityName.equals(ClearBrowser)) {
			// After confirmation this removes the two WebView database files, empties the cache
			// folder, hides any tabs of the in-app browser and removes all cookies.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.ClearBrowserTempDataConfirmStr).setCancelable(true).setPositiveButton(R.string.yesBtnStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (Constants.DEBUG)
						Log.d("Parth", "Clear Browser Temporary Data");

					boolean rtnflag = DBManager.DeleteDBFile(mContext, "webview.db");
					if (Constants.DEBUG)
						Log.d("Parth", "webview Delete=" + rtnflag);

					rtnflag = DBManager.DeleteDBFile(mContext, "webviewCache.db");
					if (Constants.DEBUG)
						Log.d("Parth", "webviewCache Delete=" + rtnflag);

					// Empties the cache directory's contents; the directory itself is kept.
					clearCacheFolder(mContext.getCacheDir());
					
					// mBrowserTabs.tabs is a static reference in another class and may be null;
					// the tab views are only hidden, not removed.
					if (mBrowserTabs.tabs!=null)
					{
						for (int i = 0; i < mBrowserTabs.tabs.getTabWidget().getTabCount(); i++) {
							if (mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(i) != null) {
								mBrowserTabs.tabs.getTabWidget().getChildTabViewAt(i).setVisibility(View.GONE);
							}
						}
					}
					CookieSyncManager.createInstance(mContext);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
				}
			}).setNegativeButton(R.string.noBtnStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.create().show();
		} else if (IdentityName.equals(DisplayOptions))
			DrawDisplayOptions();
		else if (IdentityName.equals(IconStyle))
			DrawIconStyle();
		else if (IdentityName.equals(ChangeFontSize)) {
			DrawChangeFontSize();
		} else if (IdentityName.equals(ChooseLanguage)) {
			DrawChooseLanguage();
		} else if (IdentityName.equals(ShowNotificationIcons)) {
			// Unlike the other toggles this one trusts the checkbox: after a direct checkbox tap
			// it already shows the new value; after a row tap the code flips it first. The value
			// is stored and the notification is shown or removed to match.
			boolean bool;
			CheckBox Chk_Setting = (CheckBox) ItemView.findViewById(R.id.Chk_Setting);
			if (FromCheckboxClick)
				bool = Chk_Setting.isChecked();
			else {
				if (Chk_Setting.isChecked())
					bool = false;
				else
					bool = true;

				Chk_Setting.setChecked(bool);
			}

			DBManager.setEnableNotification(mContext, bool);
			if (bool)
				Notify.initNotify(this);
			else
				Notify.killNotify(this);
		} else if (IdentityName.equals(LandScapeTabMode)) {
			Boolean newValue;

			// Inverts the stored two-panel flag (1 on, 0 off) and sets the restart flag for the
			// main activity.
			if (DBManager.getTwoPanelLayoutFlag(mContext) == 1) {
				newValue = false;
			} else {
				newValue = true;
			}
			DBManager.setRestartMainActivityFlag(mContext, true);
			CheckBox Chk_Setting = (CheckBox) ItemView.findViewById(R.id.Chk_Setting);
			Chk_Setting.setChecked(newValue);

			if (newValue)
				DBManager.setTwoPanelLayoutFlag(this, 1);
			else
				DBManager.setTwoPanelLayoutFlag(this, 0);

		} else if (IdentityName.equals(GetSupport)) {
			DBManager.DrawGetSupportDialog(mContext, true);
		} else if (IdentityName.equals(EnableLogging)) {
			final CheckBox Chk_Setting = (CheckBox) ItemView.findViewById(R.id.Chk_Setting);
			// When the log file exists, a confirmation is asked before deleting it. When it does
			// not, an empty file is created. An IOException while creating it leaves the box
			// unchecked.
			Boolean removefile = true;

			// Check for the log file existance
			File file = new File("/sdcard/mSecure/", "log.txt");
			if (!file.exists())
				removefile = false;

			if (!removefile) {
				if (!file.exists()) {
					try {
						// The folder is ensured first because FileWriter throws an IOException
						// when the parent directory is missing; closing at once leaves an empty
						// file.
						Util.verifyMSecureDir();
						new FileWriter("/sdcard/mSecure/log.txt").close();
						Chk_Setting.setChecked(true);

					} catch (IOException e) {
						Chk_Setting.setChecked(false);
					}
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.LogTextDeletedConfirmationStr).setCancelable(true).setPositiveButton(R.string.yesBtnStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						File file = new File("/sdcard/mSecure/", "log.txt");
						file.delete();
						Chk_Setting.setChecked(false);
					}
				}).setNegativeButton(R.string.SetPassCancelBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Keeping the file leaves logging on, so the box is re-checked; a direct
						// checkbox tap had already unchecked it.
						Chk_Setting.setChecked(true);
					}
				});
				builder.create().show();
			}
		} else if (IdentityName.equals(AboutmSecure)) {
			DBManager.AboutmSecureDialog(this);
		} else if (IdentityName.equals(PurchasemSecure) && DBManager.GetBooleanFlag(mContext, Constants.IsSamsungVersion, false)) {
			if (!DBManager.GetBooleanFlag(mContext, "samsung_purchased", false))
				DBManager.StartSamsungPaymentActivity(mContext);
			else
				Toast.makeText(mContext, R.string.SamsungBuildPurchasedStr, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Backup menu. Positions: 0 connection-based backup, 1 SD card, 2 email, 3 Dropbox. Choices 1
	 * and 3 set ClickedOption and start run on a new thread once their checks pass.
	 */
	private void BackupOperation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DBManager.GetDialogTitleView(this, builder, R.string.syncBackup);
		builder.setNegativeButton(R.string.passgenCancelText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		final CharSequence[] items = { getString(R.string.MBackupStr), GetSdCardString(), getString(R.string.syncBackupEmail), getString(R.string.DropboxStr) };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					ClickedOption = "syncBackup";
					CheckWiFiConnectionAndPerformSyncOperation();
					break;
				case 1: // SD Card
					// SD backup writes a time-stamped .msim file on the worker; its progress
					// dialog is cancelable through cancelListener.
					ClickedOption = "syncBackupSD";
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(R.string.syncSDBackupDialogWarningStr);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.syncAlertContinueStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
                            DBManager.setThreadState(mContext, true);
							ProgressDialogTitle = getString(R.string.backupSDProgressMessageStr);
							pd = ProgressDialog.show(mContext, ProgressDialogTitle, getString(R.string.progressMessageStr), true, true, cancelListener);
							Thread ObjThread = new Thread((Runnable) mContext);
							ObjThread.start();
						}
					}).setNegativeButton(R.string.syncAlertCancelStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog warning = builder.create();
					warning.show();
					break;
				// Email needs a configured account; without one the account setup screen opens
				// instead.
				case 2: // Email
					if (!DBManager.isGmailAccountSet(mContext))
						OpenGmailSetting();
					else {
						Intent intent = new Intent(mContext, SendBackupEmail.class);
						startActivity(intent);
					}
					break;
				case 3: // Dropbox
					if (!DBManager.CheckInternetConnection(mContext)) {
						DialogMessage = getString(R.string.dropboxNetworkErrorStr);
						showDialog(0);
					} else if (!Dropbox.IsAuthenticated(mContext)) {
						DialogMessage = getString(R.string.syncDropboxAuthLinkErrorStr);
						showDialog(0);
					} else if (DBManager.GetSyncConfigValue(mContext).equals("") && !DBManager.GetBooleanFlag(mContext, Constants.UseLocalPassword, false)) {
						// Dropbox backup also needs a sync password or the local-password flag,
						// the same condition that enables the Dropbox auto-backup row.
						DialogMessage = getString(R.string.syncDropboxPassNotSetErrorStr);
						showDialog(0);
					} else if (DBManager.CheckTrialExpired(mContext)) {
						DBManager.ShowBuyNowDialog(mContext, mContext.getString(R.string.SyncExpiredStr));
					} else {
						ClickedOption = "backuptodropbox";
						DBManager.setThreadState(mContext, true);
						ProgressDialogTitle = getString(R.string.backupDropboxProgressMessageStr);
						// Not cancelable; run passes the handler on to Sync.BackuptoDropbox and
						// reports code 2 when done.
						pd = ProgressDialog.show(mContext, ProgressDialogTitle, getString(R.string.progressMessageStr), true, false);
						Thread ObjThread = new Thread((Runnable) mContext);
						ObjThread.start();
					}
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Single-choice picker for the auto-lock value. Stored values and captions are parallel arrays
	 * matched by position; an unknown stored value preselects position 0.
	 */
	private void AutoLockProcess() {
		int selectedValue = DBManager.getAutoLockValue(this);
		int SelectedIndex = 0;

		final String[] autoLockList = { "0", "1", "2", "3", "4", "5", "10", "6" };
		final CharSequence[] array = { getString(R.string.immediateStr), getString(R.string.OneMinteStr), getString(R.string.TwoMinteStr), getString(R.string.ThreeMinteStr), getString(R.string.FourMinteStr),
				getString(R.string.FiveMinteStr), getString(R.string.TenMinteStr), getString(R.string.neverStr) };

		// For example a stored 10 matches position 6, the ten-minute caption; a stored 7 matches
		// nothing and leaves position 0.
		for (int i = 0; i < autoLockList.length; i++) {
			if (autoLockList[i].equals(String.valueOf(selectedValue))) {
				SelectedIndex = i;
				break;
			}
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.autolockStr).setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setSingleChoiceItems(array, SelectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Saves immediately on selection; value 6, shown with the never caption, also
				// opens the battery warning.
				int newValue = Integer.parseInt(autoLockList[which].toString());
				DBManager.setAutoLockValue(mContext, newValue);
				if (newValue == 6) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(R.string.BatteryDrainMessageStr);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Self-destruct threshold picker built like AutoLockProcess: a stored 10 preselects the
	 * tenth-attempt caption at position 2, and 0 pairs with never.
	 */
	private void SelfDestructProcess() {
		int selectedValue = DBManager.getSelfDesValue(this);
		int SelectedIndex = 0;

		final String[] ListValue = { "0", "5", "10", "20" };
		final CharSequence[] ListCaption = { getString(R.string.neverStr), getString(R.string.FifthFailAttempStr), getString(R.string.TenthFailAttempStr), getString(R.string.TwentyFailAttempStr) };

		for (int i = 0; i < ListValue.length; i++) {
			if (ListValue[i].equals(String.valueOf(selectedValue))) {
				SelectedIndex = i;
				break;
			}
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.destructStr).setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setSingleChoiceItems(ListCaption, SelectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DBManager.setSelfDesValue(mContext, Integer.parseInt(ListValue[which].toString()));
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Auto backup count picker; -1 pairs with the all caption and 0 with off. Any choice other
	 * than 0 shows DBManager's auto-backup warning.
	 */
	private void DrawAutoBackupSD() {
		int selectedValue = DBManager.getAutoBackupValue(this);
		int SelectedIndex = 0;

		final String[] ListValue = { "0", "3", "5", "10", "-1" };
		final CharSequence[] ListCaption = { getString(R.string.OffStr), "3", "5", "10", getString(R.string.allStr) };

		for (int i = 0; i < ListValue.length; i++) {
			if (ListValue[i].equals(String.valueOf(selectedValue))) {
				SelectedIndex = i;
				break;
			}
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.autoBackupTitleStr).setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setSingleChoiceItems(ListCaption, SelectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String newValue = ListValue[which].toString();
				DBManager.setAutoBackupValue(mContext, Integer.parseInt(newValue));
				if (!newValue.toString().equals("0"))
					DBManager.ShowAutoBackupWarning((Activity) mContext, false);

				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Stored values follow display order, not numeric order: a stored 4 preselects position 0
	 * (prompt) and a stored 0 preselects position 2.
	 */
	private void DrawLoginAssist() {
		int selectedValue = DBManager.getUrlLaunchOptionValue(this);
		int SelectedIndex = 0;

		final String[] ListValue = { "4", "1", "0", "2", "3" };
		final CharSequence[] ListCaption = { getString(R.string.PromptStr), getString(R.string.mBrowserLoginAssist), getString(R.string.NoCopyStr), getString(R.string.PassOnClipUnameOnNBStr),
				getString(R.string.PassAndUnameOnNBStr) };

		for (int i = 0; i < ListValue.length; i++) {
			if (ListValue[i].equals(String.valueOf(selectedValue))) {
				SelectedIndex = i;
				break;
			}
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.DefaultLaunchOptionsTitleStr).setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setSingleChoiceItems(ListCaption, SelectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String newValue = ListValue[which].toString();
				DBManager.setUrlLaunchOptionValue(mContext, Integer.parseInt(newValue));
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Stored as a string preference defaulting to mseven; the last choice stores an empty string
	 * for the blank caption.
	 */
	private void DrawDefaultHome() {
		String selectedValue = DBManager.GetStringSharedPrefValue(this, "DefaultSearchEngine", "mseven");
		int SelectedIndex = 0;

		final String[] ListValue = { "mseven", "google", "yahoo", "bing", "" };
		final CharSequence[] ListCaption = { getString(R.string.mSecureBrowserHelpStr), getString(R.string.GoogleStr), getString(R.string.YahooStr), getString(R.string.BingStr), getString(R.string.BlankStr) };

		for (int i = 0; i < ListValue.length; i++) {
			if (ListValue[i].equals(String.valueOf(selectedValue))) {
				SelectedIndex = i;
				break;
			}
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.DefaultSearchEngineTitleStr).setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setSingleChoiceItems(ListCaption, SelectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String newValue = ListValue[which].toString();
				DBManager.SetStringSharedPrefValue(mContext, "DefaultSearchEngine", newValue);
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Writes the orientation mode read by onCreateSettings (0 auto, 1 portrait, 2 landscape) and
	 * sets the layout-changed flag; this screen keeps its orientation until it is created again.
	 */
	private void DrawDisplayOptions() {
		int selectedValue = DBManager.getMode(mContext);
		int SelectedIndex = 0;

		final String[] ListValue = { "0", "1", "2" };
		final CharSequence[] ListCaption = { getString(R.string.autoStr), getString(R.string.portraitOnlyStr), getString(R.string.landscapeOnlyStr) };

		for (int i = 0; i < ListValue.length; i++) {
			if (ListValue[i].equals(String.valueOf(selectedValue))) {
				SelectedIndex = i;
				break;
			}
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.displayLayoutStr).setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setSingleChoiceItems(ListCaption, SelectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String newValue = ListValue[which].toString();
				DBManager.setDisplayLayoutChangedFlag(mContext, true);
				DBManager.setMode(mContext, Integer.parseInt(newValue.toString()));

				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Icon style is a long preference defaulting to 1, so an unset value preselects the tinted
	 * caption; a choice also sets the database-updated flag.
	 */
	private void DrawIconStyle() {
		long selectedValue = DBManager.GetLongSharedPrefValue(mContext, "IconStyle", 1);
		int SelectedIndex = 0;

		final String[] ListValue = { "0", "1", "2" };
		final CharSequence[] ListCaption = { getString(R.string.FullColorStr), getString(R.string.TintedStr), getString(R.string.DarkStr) };

		for (int i = 0; i < ListValue.length; i++) {
			if (ListValue[i].equals(String.valueOf(selectedValue))) {
				SelectedIndex = i;
				break;
			}
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.IconStyleStr).setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setSingleChoiceItems(ListCaption, SelectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DBManager.setDbUpdatedFlag(mContext, 1);
				String newValue = ListValue[which].toString();
				DBManager.SetLongSharedPrefValue(mContext, "IconStyle", Long.parseLong(newValue.toString()));

				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Font size index 0 to 3; a choice sets the restart flag for the main activity.
	 */
	private void DrawChangeFontSize() {
		int selectedValue = DBManager.getFontSizeIndex(this);
		int SelectedIndex = 0;

		final String[] ListValue = { "0", "1", "2", "3" };
		final CharSequence[] ListCaption = { getString(R.string.SmallFontStr), getString(R.string.MediumFontStr), getString(R.string.LargeFontStr), getString(R.string.ExtraLargeFontStr) };

		for (int i = 0; i < ListValue.length; i++) {
			if (ListValue[i].equals(String.valueOf(selectedValue))) {
				SelectedIndex = i;
				break;
			}
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.fontSizeStr).setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setSingleChoiceItems(ListCaption, SelectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String newValue = ListValue[which].toString();
				DBManager.setRestartMainActivityFlag(mContext, true);
				DBManager.setFontSizeIndex(mContext, Integer.parseInt(newValue.toString()));

				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Language codes are compared directly with the stored locale, so an unknown code preselects
	 * position 0, the phone default caption.
	 */
	private void DrawChooseLanguage() {
		String selectedValue = DBManager.getCustomLocale(mContext);
		int SelectedIndex = 0;

		final String[] ListValue = { "", "en", "es", "fr", "it", "ja", "pl", "ko", "zh_CN", "zh_TW", "ru", "de", "br" };
		final CharSequence[] ListCaption = { getString(R.string.PhoneDefaultStr), getString(R.string.englishStr), getString(R.string.SpanishStr), getString(R.string.FrenchStr), getString(R.string.ItalianStr),
				getString(R.string.JapaneseStr), getString(R.string.PolishStr), getString(R.string.KoreaStr), getString(R.string.ChineseStr), getString(R.string.ChineseTradStr),
				getString(R.string.RussianStr), getString(R.string.GermanStr), getString(R.string.PortugueseStr) };

		for (int i = 0; i < ListValue.length; i++) {
			if (ListValue[i].equals(selectedValue)) {
				SelectedIndex = i;
				break;
			}
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.ChooseLanguageTitleStr).setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setSingleChoiceItems(ListCaption, SelectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String newValue = ListValue[which].toString();
				// The new locale is applied to the resources before it is stored, then the screen
				// restarts from its own intent so every row is inflated again with the new
				// strings.
				DBManager.ChangeLanguage(getBaseContext().getResources(), newValue);
				DBManager.setCustomLocale(mContext, newValue);
				Constants.LANGUAGE_CHANGED = true;
				dialog.dismiss();
				Settings.this.startActivity(Settings.this.getIntent());
				Settings.this.finish();

			}
		}).create().show();
	}

	/**
	 * Deletes everything below dir depth-first: subfolders are emptied before being deleted, since
	 * File.delete does not remove a non-empty directory. dir itself stays, and a null or
	 * non-directory argument does nothing.
	 */
	private void clearCacheFolder(final File dir) {
		if (dir == null || !dir.isDirectory()) // being null or not being a directory
		{
			return;
		}

		// Any exception, including one from iterating a null listing, stops the sweep where it
		// happened and is logged only when Constants.DEBUG is set.
		try {
			for (File child : dir.listFiles()) {
				if (child.isDirectory()) {
					clearCacheFolder(child);
				}
				child.delete();
			}
		} catch (Exception e) {
			if (Constants.DEBUG)
				Log.d("Parth", String.format("Failed to clean the cache, error %s", e.getMessage()));
		}
	}

	/**
	 * Opens the folder picker for the external SD copy in an untitled dialog pinned to the top of
	 * the screen. It starts at the parent of the configured folder when that folder exists, else
	 * at /sdcard.
	 */
	private void DrawExternalSDDialog() {
		View AboutView = LayoutInflater.from(this).inflate(R.layout.folders, null);
		localFolders = (FolderLayout) AboutView.findViewById(R.id.localfolders);

		String selpath = Constants.MSECURE_External_SD_DIR;
		// For example a configured /storage/ext/backups that still exists opens the picker at
		// /storage/ext.
		if (selpath.equals("") || !Util.verifyMSecureDirOnExternalSDCard()) {
			selpath = "/sdcard";
		} else {
			File file = new File(selpath);
			selpath = file.getParent();
		}

		localFolders.setDir(selpath);

		// Kept in the static field so CloseFolderDialog can dismiss it later.
		LocDialog = new Dialog(this);
		LocDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LocDialog.setContentView(AboutView);
		WindowManager.LayoutParams WMLP = LocDialog.getWindow().getAttributes();
		WMLP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		LocDialog.getWindow().setAttributes(WMLP);
		LocDialog.show();
	}

	private void ShowNoBackupFileDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.syncSDAccessErrorStr);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog warning = builder.create();
		warning.show();
	}

	private void OpenGmailSetting() {
		Intent intent = new Intent(this, GmailSetting.class);
		startActivity(intent);
	}

	/**
	 * Connection-based operations warn first when Wi-Fi is not connected; Continue runs them
	 * anyway.
	 */
	private void CheckWiFiConnectionAndPerformSyncOperation() {
		Log.d("Parth", "CheckWiFiConnectionAndPerformSyncOperation = " + ClickedOption);
		if (!CheckWiFiConnection()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.WIFINotConnectedDialogMessageStr);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.WIFINotConnectedDialogContinueBtnStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					PerformSyncOperation();
				}
			}).setNegativeButton(R.string.WIFINotConnectedDialogCancelBtnStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			AlertDialog warning = builder.create();
			warning.show();
		} else
			PerformSyncOperation();
	}

	/**
	 * Opens the connection screen with the mode matching ClickedOption; other values do nothing.
	 */
	private void PerformSyncOperation() {
		Log.d("Parth", "PerformSyncOperation: " + ClickedOption);
		if (ClickedOption.equals("syncDesktop")) {
			Intent intent = new Intent(mContext, SelectConnection.class);
			intent.putExtra("Mode", Constants.SYNC_DESKTOP);
			startActivity(intent);
		} else if (ClickedOption.equals("syncBackup")) {
			Intent intent = new Intent(mContext, SelectConnection.class);
			intent.putExtra("Mode", Constants.BACKUP_DATA);
			startActivity(intent);
		} else if (ClickedOption.equals("syncRestore")) {
			Intent intent = new Intent(mContext, SelectConnection.class);
			intent.putExtra("Mode", Constants.RESTORE_DATA);
			startActivity(intent);
		}
	}

	/**
	 * True only when a Wi-Fi NetworkInfo exists and reports both available and connected.
	 */
	private boolean CheckWiFiConnection() {
		boolean connected = false;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifi != null) {

			if (wifi.isAvailable()) {

				if (wifi.isConnected())
					connected = true;
			}
		}
		return connected;
	}

	/**
	 * Worker body, run on a new thread each time a task starts. It reads ClickedOption and the
	 * fields set by the UI thread, writes IsSuccessful, ErrorMsg and the restore password details,
	 * and ends by posting one result code to the handler; 0 is the default for branches that set
	 * none.
	 */
	@Override
	public void run() {
		IsSuccessful = false;
		int MsgID = 0;
		// Marks a task as running globally; the Handler clears it when the result arrives.
		Constants.ThreadProcessExist = true;
		_PasswordErrorOnRestore = false;
		_XmlPasswordCrib = "";
		if (Constants.DEBUG)
			Log.d("Parth", "run - " + ClickedOption);
		// A new Sync per run, so flags such as DropBoxBackupRestoreProcess do not carry over
		// between tasks.
		Sync sync = new Sync(this);
		if (ClickedOption.equals("syncBackupSD")) {
			IsSuccessful = sync.BackupToSDFile(Util.createTimeStampedFileName(".msim"), false, "MSDB.db");
			ErrorMsg = sync.getErrorString();
		} else if (ClickedOption.equals("syncRestoreSD")) {
			// The restore folder is the selected path up to its last slash, for example
			// /sdcard/x/b.msim gives /sdcard/x.
			IsSuccessful = sync.RestoreFromSDFile(SelectedFolderFileBean.FolderFileName, EnteredPassword, SelectedFolderFileBean.FolderFileFullPath.substring(0, SelectedFolderFileBean.FolderFileFullPath.lastIndexOf("/")));
			if (IsSuccessful) {
				// After a successful restore, auto sync is switched off through DBManager and the
				// in-memory lists are rebuilt from the restored files.
				DBManager.DisableAutoSyncByRestoreTask(mContext);
				MainCache.RebuildArrayLists(this, this.getFilesDir());
				SelectedFolderFileBean = null;
			} else {
				// On failure the password details are kept for DrawPasswordMisMatchDialog, which
				// the Handler opens when SyncPasswordError was set.
				_PasswordErrorOnRestore = sync.SyncPasswordError;
				_XmlPasswordCrib = sync.XmlPasswordCrib;
				_RestoreXmlFileVersion = sync.RestoreXmlFileVersion;
			}

			ErrorMsg = sync.getErrorString();
		} else if (ClickedOption.equals("syncRestoreDropbox")) {
			if (RestoreDropboxFileStep == 1) {
				// Step 1 only lists names; the Handler filters and shows them as code 4.
				fileList = Dropbox.getFileNames("/mSecure/backup");
				MsgID = 4;
			} else if (RestoreDropboxFileStep == 2) {
				// Step 2 downloads into the cache directory under a fixed name whose extension
				// follows the picked file: a name containing .msim in any case, such as Old.MSIM,
				// is saved as dropbox_backup.msim, anything else as dropbox_backup.mscx. The
				// result goes out as code 5.
				MsgID = 5;
				DropboxBackupFileName = "dropbox_backup.mscx";

				Log.d("Parth", "NeedDownloadDropboxFileName = " + NeedDownloadDropboxFileName + "(" + NeedDownloadDropboxFileName.toLowerCase().lastIndexOf(".msim") + ")");
				if (NeedDownloadDropboxFileName.toLowerCase().lastIndexOf(".msim") > -1) {
					DropboxBackupFileName = "dropbox_backup.msim";
				}
				Log.d("Parth", "DropboxBackupFileName = " + DropboxBackupFileName);

				File syncFile = new File(mContext.getCacheDir(), DropboxBackupFileName);
				IsSuccessful = Dropbox.streamDropboxFile(mContext, "/mSecure/backup/" + NeedDownloadDropboxFileName, syncFile);
			} else if (RestoreDropboxFileStep == 3) {
				// Step 3 restores from the file cached in step 2, with DropBoxBackupRestoreProcess
				// set only for the duration of the call.
				sync.DropBoxBackupRestoreProcess = true;
				Log.d("Parth", "DropboxBackupFileName = " + DropboxBackupFileName);
				IsSuccessful = sync.RestoreFromDropboxFile(DropboxBackupFileName, EnteredPassword);
				sync.DropBoxBackupRestoreProcess = false;
				if (IsSuccessful) {
					MainCache.RebuildArrayLists(this, this.getFilesDir());
				} else {
					_PasswordErrorOnRestore = sync.SyncPasswordError;
					_XmlPasswordCrib = sync.XmlPasswordCrib;
					_XmlPasswordHint = sync.XmlSyncPasswordHint;
					_RestoreXmlFileVersion = sync.RestoreXmlFileVersion;
				}

				ErrorMsg = sync.getErrorString();
				// After this reset a password retry must set the step to 3 again, which
				// DrawPasswordMisMatchDialog does.
				RestoreDropboxFileStep = 0;
			}
		} else if (ClickedOption.equals("resetType")) {
			// ResetTypes returns an error string that is empty on success; the in-memory lists are
			// rebuilt only then, and the result goes out as code 1 either way.
			ErrorMsg = DBManager.ResetTypes(mContext, SDbackupOnResetTypes);

			if (ErrorMsg.equals("")) {
				IsSuccessful = true;
				MainCache.RebuildArrayLists(this, this.getFilesDir());
			}

			MsgID = 1;
		} else if (ClickedOption.equals("backuptodropbox")) {
			// Failures here leave ErrorMsg empty; Handler code 2 shows its own fixed messages.
			if (!sync.BackuptoDropbox(mContext, false, Util.createTimeStampedFileName(".msim"), handler)) {
				IsSuccessful = false;
				ErrorMsg = "";
			} else
				IsSuccessful = true;

			MsgID = 2;
		}
		handler.sendEmptyMessage(MsgID);
	}

	/**
	 * Asks for the backup's password after a restore failed on it. The typed password's derived
	 * value must equal _XmlPasswordCrib before the same restore starts again with it; a too-long
	 * or mismatching entry shows a toast and reopens this dialog.
	 */
	private void DrawPasswordMisMatchDialog() {
		if (Constants.DEBUG)
			Log.d("Parth", "DrawPasswordMisMatchDialog");
		// Create the dialog which will contain what the user want's to enter
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		DBManager.GetDialogTitleView(mContext, builder, R.string.RestorePasswordNotMatchTitleStr);

		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);
		final EditText editpassword = (EditText) textEntryView.findViewById(R.id.password_edit);
		TextView password_hint = (TextView) textEntryView.findViewById(R.id.password_hint);
		// With an empty stored check value the dialog shows a confirmation message instead of the
		// entry field.
		if (!_XmlPasswordCrib.equals(""))
			builder.setView(textEntryView);
		else
			builder.setMessage(getString(R.string.RestorePassBlankConfirmStr));

		// The hint row appears only for Dropbox restores that carried a non-empty hint.
		if (ClickedOption.equals("syncRestoreDropbox") && !_XmlPasswordHint.equals("")) {
			password_hint.setText("Hint: " + _XmlPasswordHint);
			password_hint.setVisibility(View.VISIBLE);
		} else
			password_hint.setVisibility(View.GONE);

		// Set the positive button click listener..
		builder.setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String PasswordStr = "";
				if (editpassword.getText() != null)
					PasswordStr = editpassword.getText().toString();

				// Entries over 40 characters are refused before any derivation.
				if (PasswordStr.length() > 40) {
					Toast.makeText(mContext, R.string.tooHighPasswdCharStr, Toast.LENGTH_LONG).show();
					DrawPasswordMisMatchDialog();
				} else {
					if (Constants.DEBUG)
						Log.d("Parth", "_XmlPasswordCrib = " + _XmlPasswordCrib);

					if (Constants.DEBUG)
						Log.d("Parth", "Entered Password length = " + PasswordStr.length());

					// Version 1 files use the V1 derivation, version 2 and later the current one;
					// any other version leaves the value empty.
					String EnteredPasswordCrib = "";
					if (_RestoreXmlFileVersion == 1)
						EnteredPasswordCrib = DBManager.GetEncryptedPasswordForDBV1(mContext, editpassword.getText().toString());
					else if (_RestoreXmlFileVersion >= 2)
						EnteredPasswordCrib = DBManager.GetEncryptedPassword(mContext, editpassword.getText().toString());

					if (!EnteredPasswordCrib.equals(_XmlPasswordCrib)) {
						int Msg = R.string.syncRestorePasswordIncorrectStr;
						if (ClickedOption.equals("syncRestoreDropbox"))
							Msg = R.string.SyncPasswordNotMatch;

						Toast.makeText(mContext, Msg, Toast.LENGTH_LONG).show();
						DrawPasswordMisMatchDialog();
					} else {
						if (Constants.DEBUG)
							Log.d("Parth", "EnteredPasswordCrib = " + EnteredPasswordCrib);

						// An empty entry is sent as Constants.XMLBlankPassword rather than as an
						// empty string.
						if (PasswordStr.equals("") || PasswordStr.equals(null))
							PasswordStr = Constants.XMLBlankPassword;

						EnteredPassword = PasswordStr;
						// run reset the Dropbox step to 0, so it is set back to 3 to repeat the
						// restore instead of listing files; the SD restore reruns from
						// ClickedOption alone, with SelectedFolderFileBean still set because only
						// success clears it.
						if (ClickedOption.equals("syncRestoreDropbox"))
							RestoreDropboxFileStep = 3;

                        pd = ProgressDialog.show(mContext, ProgressDialogTitle, getString(R.string.progressMessageStr), true, true, cancelListener);
						Thread ObjThread = new Thread((Runnable) mContext);
						ObjThread.start();
					}
				}
			}
		});

		// Set the Negative button click listener..
		builder.setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows a file browser for picking a backup on storage. ClickedOption is set to syncRestoreSD
	 * up front; folders open in place by swapping adapters, and picking a .mscx or .msim file asks
	 * for confirmation before run restores it.
	 */
	private void ShowChooseRestoreFileDialog() {
		ClickedOption = "syncRestoreSD";
		if (Constants.DEBUG)
			Log.d("Custom", "ShowChooseFileDialog");

		// make BFolder Pick Dialog & draw & List of files on the tree list
		String dirPath = "/sdcard/mSecure/";
		// Starts in the app's folder under /sdcard with its trailing slash removed, or at /sdcard
		// when that folder is missing.
		File pathForSDFiles = new File(dirPath);
		if (!pathForSDFiles.isDirectory())
			dirPath = "/sdcard";
		else
			dirPath = dirPath.substring(0, dirPath.length() - 1);

		View dialogview = LayoutInflater.from(this).inflate(R.layout.folderfileview, null);
		final ListView itemList = (ListView) dialogview.findViewById(R.id.list);

		final TextView folderpath = (TextView) dialogview.findViewById(R.id.folderpath);
		folderpath.setText(String.format(mContext.getString(R.string.LocationStr), dirPath));
		itemList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// if this click is for folder than deal as below
				if (FolderFileList.get(position).FolderFileType.equals("0")) {
					// Type 0 rows (folders, Top and Up) get a new adapter, which rebuilds
					// FolderFileList for that path, and the location label is updated.
					folderpath.setText(String.format(mContext.getString(R.string.LocationStr), FolderFileList.get(position).FolderFileFullPath));
					FolderFileListItemAdapter ObjFolderListItemAdapter = new FolderFileListItemAdapter(mContext, FolderFileList.get(position).FolderFileFullPath);
					itemList.setAdapter(ObjFolderListItemAdapter);
					ObjFolderListItemAdapter.notifyDataSetChanged();
				} else {
					// check whether this is the backup file or not
					if (FolderFileList.get(position).FolderFileName.toLowerCase().lastIndexOf(".mscx") > -1 || FolderFileList.get(position).FolderFileName.toLowerCase().lastIndexOf(".msim") > -1) {

						// Backup files are recognised by a case-insensitive substring test for
						// .mscx or .msim; the warning is extended when custom photos or icons
						// exist in DBManager's folders.
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						String titlestr = getString(R.string.syncSDRestoreDialogWarningStr);
						if (DBManager.getPhotosPath(mContext).list(DBManager.CustomPhotosFilter).length > 0 || DBManager.getIconsPath(mContext).list(DBManager.CustomIconFilter).length > 0)
							titlestr += "\n\n" + getString(R.string.RestoreDialogWarningExtendedStr);

						builder.setMessage(titlestr);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.syncAlertYesStr, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The bean is stored before the worker starts so run can read its
								// name and path; the browser closes right after.
								SelectedFolderFileBean = FolderFileList.get(position);
                                DBManager.setThreadState(mContext, true);
								ProgressDialogTitle = getString(R.string.restoreSDProgressMessageStr);
								pd = ProgressDialog.show(mContext, ProgressDialogTitle, getString(R.string.progressMessageStr), true, true, cancelListener);
								Thread ObjThread = new Thread((Runnable) mContext);
								ObjThread.start();
								CommonDialogObject.dismiss();
							}
						}).setNegativeButton(R.string.syncAlertCancelStr, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog warning = builder.create();
						warning.show();
					} else
						Toast.makeText(mContext, mContext.getString(R.string.SDRestoreFileExtensionErrorStr), Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button Cancelfolderfilebtn = (Button) dialogview.findViewById(R.id.Cancelfolderfilebtn);
		Cancelfolderfilebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialogObject.dismiss();
			}
		});

		FolderFileListItemAdapter GlistAdapter = new FolderFileListItemAdapter(this, dirPath);
		itemList.setAdapter(GlistAdapter);

		// Make BFolder Pick Dialog & Draw & List of files on the tree list
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The browser view is set with zero padding onto a dialog whose title view comes from
		// DBManager.
		DBManager.GetDialogTitleView(mContext, builder, R.string.syncBackupSelectDialogTitleStr);
		CommonDialogObject = builder.create();
		CommonDialogObject.setView(dialogview, 0, 0, 0, 0);
		CommonDialogObject.show();
	}

	/**
	 * Accepts names ending in .xml or .mscx.
	 */
	public class XMLFilter implements FilenameFilter {
		public boolean accept(File directory, String fileName) {
			return (fileName.endsWith(".xml") || fileName.endsWith(".mscx"));
		}
	}

	/**
	 * Adapter for the restore browser. It keeps no list of its own: the constructor fills the
	 * activity's FolderFileList and every method reads it.
	 */
	private class FolderFileListItemAdapter extends BaseAdapter implements OnClickListener {

		private LayoutInflater mInflater;
		private ImageView folderarrow, foldericon, fileicon;
		private TextView rowtext;
		private String root = "/";

		public FolderFileListItemAdapter(Context context, String dirPath) {
			mInflater = LayoutInflater.from(context);
			File f = new File(dirPath);
			File[] files = f.listFiles();

			// An unreadable path leaves FolderFileList as it was, so the previous folder's rows
			// stay.
			if (files != null) {
				if (FolderFileList != null)
					FolderFileList.clear();

				if (Constants.DEBUG)
					Log.d("Parth", "dirPath = " + dirPath);

				// Except at the root, two navigation rows come first: Top pointing to / and Up
				// pointing to the parent.
				if (!dirPath.equals("/")) {
					FolderFileBean ffb1 = new FolderFileBean();
					ffb1.FolderFileFullPath = "/";
					ffb1.FolderFileName = context.getString(R.string.TopStr);
					ffb1.FolderFileType = "0";
					FolderFileList.add(ffb1);

					FolderFileBean ffb = new FolderFileBean();
					// The parent is the text before the last slash; /sdcard/x gives /sdcard, and
					// /sdcard gives an empty string, which becomes /.
					ffb.FolderFileFullPath = dirPath.substring(0, dirPath.lastIndexOf("/"));
					if (ffb.FolderFileFullPath.equals(""))
						ffb.FolderFileFullPath = "/";

					if (Constants.DEBUG)
						Log.d("Parth", "FolderFileFullPath = " + ffb.FolderFileFullPath);

					ffb.FolderFileName = context.getString(R.string.UpStr);
					ffb.FolderFileType = "0";
					FolderFileList.add(ffb);

				}

				// Entries are ordered by lowercased name, and the two passes below put folders
				// before files.
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File f1, File f2) {
						return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
					}
				});

				// Adding List Folder
				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					// Add only the folders not files
					if (file.isDirectory() && !file.isHidden() && FolderLayout.AllowFolderToList(file)) {
						// Folders are kept only when visible and accepted by
						// FolderLayout.AllowFolderToList.
						FolderFileBean ffb = new FolderFileBean();
						ffb.FolderFileFullPath = file.getPath();
						ffb.FolderFileName = file.getName();
						ffb.FolderFileType = "0";
						FolderFileList.add(ffb);
					}
				}

				Arrays.sort(files, new Comparator<File>() {
					public int compare(File f1, File f2) {
						return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
					}
				});
				// Adding List File
				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					// Add only the backup files, no folders
					if (!file.isDirectory() && !file.isHidden() && (file.getName().toLowerCase().lastIndexOf(".mscx") > -1 || file.getName().toLowerCase().lastIndexOf(".msim") > -1)) {
						// Files are kept only when visible and their name contains .mscx or .msim
						// in any case; type 1 marks them as files.
						FolderFileBean ffb = new FolderFileBean();
						ffb.FolderFileFullPath = file.getPath();
						ffb.FolderFileName = file.getName();
						ffb.FolderFileType = "1";
						FolderFileList.add(ffb);
					}
				}
			}
		}

		public int getCount() {
			return FolderFileList.size();
		}

		/**
		 * Returns the position itself; callers read FolderFileList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call. Only file rows change icon visibility, showing the
		 * file icon and hiding the folder icon and arrow; folder rows keep the layout's defaults.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View container = mInflater.inflate(R.layout.folderfilerow, null);
			rowtext = (TextView) container.findViewById(R.id.rowtext);
			foldericon = (ImageView) container.findViewById(R.id.foldericon);
			fileicon = (ImageView) container.findViewById(R.id.fileicon);
			folderarrow = (ImageView) container.findViewById(R.id.folderarrow);

			rowtext.setText(FolderFileList.get(position).FolderFileName);
			if (FolderFileList.get(position).FolderFileType.equals("1")) { // file so make folder Icon && arrow GONE
				fileicon.setVisibility(View.VISIBLE);
				foldericon.setVisibility(View.GONE);
				folderarrow.setVisibility(View.GONE);
			}

			return container;
		}

		public void onClick(View v) {

		}
	}

	/**
	 * Label for the SD option in the backup and restore menus, chosen by whether the configured
	 * external folder is present.
	 */
	private String GetSdCardString() {
		String returnstr = "";
		if (!Constants.MSECURE_External_SD_DIR.equals("") && Util.verifyMSecureDirOnExternalSDCard())
			returnstr = getString(R.string.BothSDCardStrWithoutCollon);
		else
			returnstr = getString(R.string.SDCardStrWithoutCollon);

		return returnstr;
	}

	/**
	 * Builds dialog id 0 from DialogMessage; its OK button empties DialogMessage. With an empty
	 * message or another id the superclass decides.
	 */
	private Dialog onCreateDialogSettings(int id) {
		if (!DialogMessage.equals(""))
			switch (id) {
			case 0:
				return new AlertDialog.Builder(Settings.this).setMessage(DialogMessage).setNegativeButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DialogMessage = "";
						dialog.cancel();
					}
				}).create();
			}

		return super.onCreateDialog(id);
	}

	/**
	 * A reused dialog id 0 gets the current DialogMessage each time showDialog(0) is called again.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (!DialogMessage.equals(""))
			switch (id) {
			case 0:
				AlertDialog alertDialog = (AlertDialog) dialog;
				alertDialog.setMessage(DialogMessage);
				alertDialog.show();
				break;
			}
	}

	/**
	 * The purchase row stays visible only when the vendor build flag is set and no purchase is
	 * recorded; otherwise it is hidden.
	 */
	private void SamsungBuildProcess() {
		boolean is_samsungbuild = DBManager.GetBooleanFlag(mContext, Constants.IsSamsungVersion, false);
		boolean samsungbuild_purchased = DBManager.GetBooleanFlag(mContext, "samsung_purchased", false);

		if (!is_samsungbuild || (is_samsungbuild && samsungbuild_purchased))
			SamsungPurchaseView.setVisibility(View.GONE);
	}

	/**
	 * Body of onResume: restarts DBManager's recurring auto-sync thread, then, when
	 * DBManager.AutoLogOutProcess returns false, refreshes the rows that depend on purchases and
	 * on the Dropbox link before calling the superclass.
	 */
	private void onResumeSettings() {
		Constants.ApplicationPaused = false;

		DBManager.StartAutoSyncRecurringThread(Constants.DropboxFileCheckingImmidiateSeconds);
		if (Constants.DEBUG)
			Log.d("Parth", "Settings - onResume");

		if (!DBManager.AutoLogOutProcess(this, false)) {
			SamsungBuildProcess();

			CheckAndShowPurchasedVersion();

			// Same condition as in AddChildSettings; when it holds the Dropbox auto-backup row is
			// re-enabled with the stored flag, otherwise it is unchecked and greyed out.
			if (Dropbox.IsAuthenticated(mContext) && (!DBManager.GetSyncConfigValue(mContext).equals("") || DBManager.GetBooleanFlag(mContext, Constants.UseLocalPassword, false))) {
				ImageView IVSetting = (ImageView) AutoBackupDropboxView.findViewById(R.id.IV_Setting);
				TextView TVTitleSetting = (TextView) AutoBackupDropboxView.findViewById(R.id.TV_Title_Setting1);
				TextView TVDescSetting = (TextView) AutoBackupDropboxView.findViewById(R.id.TV_Desc_Setting);

				CheckBox ChkSetting = (CheckBox) AutoBackupDropboxView.findViewById(R.id.Chk_Setting);
				ChkSetting.setChecked(DBManager.GetBooleanFlag(this, "AutoBackupDropboxFlag", false));
				ChkSetting.setEnabled(true);
				AutoBackupDropboxView.setEnabled(true);

				IVSetting.setEnabled(true);
				TVTitleSetting.setTextColor(getResources().getColor(R.color.left_menu_item_text_color));
				TVDescSetting.setTextColor(getResources().getColor(R.color.left_menu_item_text_color));
			} else {
				ImageView IVSetting = (ImageView) AutoBackupDropboxView.findViewById(R.id.IV_Setting);
				TextView TVTitleSetting = (TextView) AutoBackupDropboxView.findViewById(R.id.TV_Title_Setting1);
				TextView TVDescSetting = (TextView) AutoBackupDropboxView.findViewById(R.id.TV_Desc_Setting);
				CheckBox ChkSetting = (CheckBox) AutoBackupDropboxView.findViewById(R.id.Chk_Setting);

				ChkSetting.setChecked(false);
				ChkSetting.setEnabled(false);
				AutoBackupDropboxView.setEnabled(false);

				IVSetting.setEnabled(false);
				TVTitleSetting.setTextColor(getResources().getColor(R.color.gray_divider));
				TVDescSetting.setTextColor(getResources().getColor(R.color.gray_divider));
				IVSetting.setColorFilter(Color.rgb(140, 140, 140), Mode.SRC_ATOP);
			}
		}

		super.onResume();
	}

	/**
	 * Body of onPause: asks DBManager to run auto sync now and records the current time before
	 * calling the superclass.
	 */
	private void onPauseSettings() {
		if (Constants.DEBUG)
			Log.d("Settings", "onPause");

		DBManager.ImmediateFireAutoSyncProcess(mContext);
		DBManager.setCurrentMilies(this);
		super.onPause();
	}

	/**
	 * Reapplies the stored language to the resources after any configuration change delivered to
	 * this activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DBManager.ChangeLanguage(this, getBaseContext().getResources());
	}

	/**
	 * Refreshes the external SD row title, then closes the folder picker dialog; both rely on
	 * static fields set by onCreateSettings and DrawExternalSDDialog.
	 */
	public static void CloseFolderDialog() {
		ChangeExternalSDCardTitle();
		LocDialog.dismiss();
	}

	private static void ChangeExternalSDCardTitle() {
		TextView TV_Title_Setting = (TextView) ExternalCopyBackupView.findViewById(R.id.TV_Title_Setting1);
		if (!Constants.MSECURE_External_SD_DIR.equals("") && Util.verifyMSecureDirOnExternalSDCard())
			TV_Title_Setting.setText(R.string.ExternalSDCardOnTitleStr);
		else
			TV_Title_Setting.setText(R.string.ExternalSDCardOffTitleStr);
	}

	/**
	 * Kiwi gets the result first; the superclass handles it only when Kiwi returns false.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Like onStart, onResume, onPause and onStop, this runs the class's own body first and then
	 * the matching Kiwi call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateSettings(savedInstanceState);
		Kiwi.onCreate(this, false);
	}

	/**
	 * A Kiwi dialog for the id wins; otherwise the id goes to onCreateDialogSettings.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : onCreateDialogSettings(id);
	}

	/**
	 * The Bundle variant falls back to the superclass instead, whose platform default passes the
	 * id on to the one-argument onCreateDialog above.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle savedInstanceState) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, savedInstanceState);
	}

	/**
	 * The superclass is destroyed before Kiwi's cleanup runs.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		onPauseSettings();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeSettings();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		onStartSettings();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		onStopSettings();
		Kiwi.onStop(this);
	}
}
