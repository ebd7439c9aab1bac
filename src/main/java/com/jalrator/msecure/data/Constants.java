/*
 * Holds the app's shared constants and its process-wide mutable state as statics: preference keys,
 * file and directory names, SQL table definitions with matching column indexes, input and menu
 * codes, and sync counters. Four helpers read stored settings through DBManager and write results
 * back into these statics. The three auto-lock checks compare the stored last-activity time with
 * the stored auto-lock setting. ExternalSdDirSetting fills MSECURE_External_SD_DIR, and
 * StoreConfiguration uses GetMetaInfo to fill the review URI and AppVersion. The fields are plain
 * statics with no synchronisation, so a change from any thread, such as setting
 * ThreadProcessExist, affects every later check.
 */
package com.jalrator.msecure.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.jalrator.msecure.R;
import com.jalrator.msecure.billing.util.Inventory;
import com.jalrator.msecure.db.DBManager;

import java.util.Calendar;

public class Constants {

	public static final Integer DropboxFileCheckingSeconds = 15;
	public static final Integer DropboxFileCheckingImmidiateSeconds = 1;
	public static final Integer AutoSyncRestartSeconds = 30;

	public static boolean ApplicationPaused = false;

	// default font size and selection
	public static int FONT_INDEX_DEFAULT = 1;
	/**
	 * The default size equals FONT_SIZE_MED, and the four named sizes rise from SMALL at 14 to XL
	 * at 22.
	 */
	public static int FONT_SIZE_DEFAULT = 16;
	public static int FONT_SIZE_SMALL = 14;
	public static int FONT_SIZE_MED = 16;
	public static int FONT_SIZE_LARGE = 18;
	public static int FONT_SIZE_XL = 22;
	
	/**
	 * All of these per-view adjustments are zero except DETAIL_TITLE_OFFSET, which is 1.
	 */
	public static int MAIN_GROUP_OFFSET = 0;
	public static int MAIN_ITEM_LABEL_OFFSET = 0;
	public static int MAIN_ITEM_BODY_OFFSET = 0;
	public static int DETAIL_TITLE_OFFSET = 1;
	public static int DETAIL_ITEM_LABEL_OFFSET = 0;
	public static int EDIT_RECORD_LABEL_OFFSET = 0;
	public static int EDIT_RECORD_FIELD_OFFSET = 0;
	public static int TYPE_LIST_OFFSET = 0;
	public static int TYPE_NAME_FIELD = 0;
	public static int TYPE_NAME_LABEL = 0;
	public static int FIELD_EDIT_FIELD = 0;
	public static int FIELD_EDIT_LABEL = 0;

	public static final boolean SamsungTestBuild = false;

	/**
	 * ExternalSdDirSetting writes this value. It keeps its previous value, initially empty, when
	 * the device model matches none of the known models or when ALLOW_SD_CODE is false.
	 */
	public static String MSECURE_External_SD_DIR = "";
	/**
	 * ExternalSdDirSetting reads its stored setting under this preference key.
	 */
	public static String ExternalSDDIR = "ExternalSDDIR";
	public static String DisableExternalSDDIRFeatureStr = "__off";

	public static boolean APP_LAUNCH_FLAG = false;
	public static boolean LANGUAGE_CHANGED = false;
	// enables the model-specific external SD card paths
	public static boolean ALLOW_SD_CODE = true;
	public static boolean ClearRightFragmentPane = true;

	public static String Base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAky+Tok8j2rM+OcLJlHzgeYRGHnVVxBaAJ+wYPY3njD+dSun0jUE4btdx92XX1MVj9oJRjy02VfU11oufW9JMcgjtdZBRywS9Y3HDu5ocxPtPWJd2a039s5Hjsv+kM1TIiTZgj1BISwxne/6pD6fefMEzczXeQ+XDOR3zS6+hqnkRydNR4grNn7wf3ValWp87nYEEvOkQ2BQTwYxv+/YrEjJI61GXlgayS6mDrtRBCWpCZ3IOkfH8RCyME2ZGHlmpL7GCfrf3teYWCHIZgyTDzEnSrkVu0YzMa7PYhk+6njmGqPWHByAC2M+froPwgYL71qQaRrzLISNbXdoFvT87MQIDAQAB";
	public static String SKU_SYNCBACKUP = "sync_backup";
	/**
	 * This constant takes the value of SKU_SYNCBACKUP when the class loads. SKU_SYNCBACKUP is not
	 * final, so assigning it later does not change this constant.
	 */
	public static final String TK_ProductId_RemoveAdsAndEnableBackup = SKU_SYNCBACKUP;
	public static final String TK_Productid = "remove_ads";
	public static final String TK_IsExpired = "tk_is_expired";
	public static final String TK_TrialDayCounterInitialized = "tk_trial_day_counter_initialized";
	public static boolean Billing_Supported = false;
	public static Inventory localinventory = null;

	// Strength meter colours of the sync password screen
	public static final String WEAK_COLOR = "#FF0000";
	public static final String NORMAL_COLOR = "#FFA500";
	public static final String GOOD_COLOR = "#FFFF00";
	public static final String STRONG_COLOR = "#008000";
	public static final String VERY_STRONG_COLOR = "#006400";
	
	public static boolean AllowToRunBackgroundAutoSync = false;
	public static boolean BackButtonClickedFromHomeScreen = false;

	public static double TwoDimensionMinSize = 3.45;

	public static String RestartActivityName = "";
	public static String LastCopiedText = "";
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates it. These
	 * handlers therefore belong to whichever thread first loads this class, and that thread must
	 * have a Looper.
	 */
	public static Handler CopyToClipBoardHandler = new Handler();
	public static Runnable CopyToClipBoardRunnable;
	public static Handler AutoSyncCheckHandler = new Handler();
	public static Runnable autoSyncRunnable;

	public static boolean DEBUG = false; // true for Debugging
	public static boolean WRITE_REQUESTED_LOG = true;
	public static Uri EmailUri = null;
	public static String EmailUriFileName = "";
	/**
	 * StoreConfiguration fills this from the package's version name. It stays empty if that lookup
	 * fails or has not run yet.
	 */
	public static String AppVersion = "";

	public static boolean SurveyDialogFlag = true;
	public static boolean insideFlag = false;
	/**
	 * StoreConfiguration sets this from the store meta-data, so it is empty until that method
	 * runs.
	 */
	public static String SurveyReviewURI = "";

	// Returns true when the auto-lock timeout has passed; auto-lock value 6 never locks
	public static boolean AutoLockSystem(Context mcontext, boolean UpdateActivityTimer) {

		// The result starts as false and becomes true only when the elapsed time reaches the
		// configured limit. The sync and background checks further down can still set it back to
		// false.
		boolean rtn = false;
		// An empty IsLoggedIn skips the time check entirely, so a logged-out session never gets a
		// lock request from this method.
		if (!DBManager.IsLoggedIn.equals("")) {

			if (DEBUG)
				Log.d("DebugLog", "IsLoggedIn = " + DBManager.IsLoggedIn);

			int id = DBManager.getAutoLockValue(mcontext);

			if (DEBUG)
				Log.d("DebugLog", "ID = " + id + " -- " + ThreadProcessExist);

			// A set ThreadProcessExist also skips the check, so a running thread keeps the app
			// unlocked however long the user has been away.
			if (id != 6 && !ThreadProcessExist) {
				long milliseconds1 = DBManager.getLastActivtyMilies(mcontext);
				Calendar calendar1 = Calendar.getInstance();
				long milliseconds2 = calendar1.getTimeInMillis();

				// A stored time of zero or less means no activity is recorded, for example after
				// UpdateActivityTimer has cleared it, and the result stays false.
				if (milliseconds1 > 0L) {
					long diff = milliseconds2 - milliseconds1;
					if (id == 0) {
						// immediate lock is measured in seconds
						long diffSeconds = diff / 1000L;
						if (DEBUG)
							Log.d("DebugLog", "diffSeconds = " + diff / 1000L);
						// Whole elapsed seconds are compared with ImmediateAutoLockSeconds, which
						// is 1. For example, 1500 ms elapsed gives 1 and locks, while 900 ms gives
						// 0 and does not.
						if (diffSeconds >= ImmediateAutoLockSeconds.intValue()) {
							rtn = true;
						}
					} else {
						// Any other setting is read as minutes, truncated by integer division.
						// With a setting of 5 and 450000 ms (7.5 minutes) elapsed, diffMinutes is
						// 7 and the app locks; at 4 minutes 59 seconds it is 4 and does not.
						long diffMinutes = diff / 60000L;
						if (DEBUG)
							Log.d("DebugLog", "diffMinutes= " + diffMinutes + " ===== AutoLockValue = " + id);
						if (diffMinutes >= id) {
							rtn = true;
						}
					}
				}

				// Storing zero makes the next call see no recorded activity, so it returns false
				// until a new timestamp is stored. The reset happens whether or not this call
				// decided to lock.
				if (UpdateActivityTimer) {
					DBManager.setLastActivtyMilies(mcontext, 0L);
				}
			}
		}

		// no lock while a pending auto sync or a background process is running
		try {
			// Java binds && tighter than ||, so the lock is cancelled in two cases: all three sync
			// conditions hold (an unsaved user change, auto-sync on and no stored sync error), or,
			// on its own, a background process is running. Any exception here is swallowed and the
			// result computed above is kept.
			if (DBManager.GetBooleanFlag(mcontext, UserChangeOnRecordSetFlag, false)
					&& DBManager.GetBooleanFlag(mcontext, AutoSyncFlag, false)
					&& DBManager.GetStringSharedPrefValue(mcontext, AutoSyncErrorMsg, "").equals("")
					|| DBManager.CheckBackgroundProcessRunning(mcontext)) {
				rtn = false;
			}
		} catch (Exception e) {

		}

		if (DEBUG)
			Log.d("DebugLog", "AutoLockSystem:" + rtn);

		return rtn;
	}

	// Same as CheckAutoLockRequired but with a minimum timeout of two minutes
	public static boolean AppNeedToLocked(Context mcontext) {

		int DefaultMins = 2;
		boolean rtn = false;
		if (!DBManager.IsLoggedIn.equals("")) {
			int id = DBManager.getAutoLockValue(mcontext);
			if (id != 6 && !ThreadProcessExist) {
				// Unlike AutoLockSystem, a setting of 0 has no seconds path here, because settings
				// 0, 1 and 2 are all raised to 2 minutes. For example, with setting 0 and 90
				// seconds elapsed, diffMinutes is 1 and the result is false.
				if (id <= DefaultMins) {
					id = DefaultMins;
				}
				long milliseconds1 = DBManager.getLastActivtyMilies(mcontext);
				long milliseconds2 = Calendar.getInstance().getTimeInMillis();
				if (milliseconds1 > 0L) {
					// This method never resets the stored activity time and never applies the sync
					// or background overrides, so it only reads state.
					long diffMinutes = (milliseconds2 - milliseconds1) / 60000L;
					if (DEBUG)
						Log.d("DebugLog", "diffMinutes:" + diffMinutes + " (" + id + ")");
					if (diffMinutes >= id) {
						rtn = true;
					}
				}
			}
		}

		if (DEBUG)
			Log.d("DebugLog", "AppNeedToLocked-Rtnflag:" + rtn);

		return rtn;
	}

	/**
	 * Repeats the time test of AutoLockSystem, using seconds for setting 0 and minutes otherwise.
	 * It does not reset the activity time and does not apply the sync or background overrides, so
	 * calling it changes no stored state.
	 */
	public static boolean CheckAutoLockRequired(Context mcontext) {

		boolean rtn = false;
		if (!DBManager.IsLoggedIn.equals("")) {
			int id = DBManager.getAutoLockValue(mcontext);
			if (id != 6 && !ThreadProcessExist) {
				long milliseconds1 = DBManager.getLastActivtyMilies(mcontext);
				Calendar calendar1 = Calendar.getInstance();
				long milliseconds2 = calendar1.getTimeInMillis();

				if (milliseconds1 > 0L) {
					long diff = milliseconds2 - milliseconds1;
					if (id == 0) {
						long diffSeconds = diff / 1000L;
						if (DEBUG)
							Log.d("DebugLog", "diffSeconds = " + diff / 1000L);
						if (diffSeconds >= ImmediateAutoLockSeconds.intValue()) {
							rtn = true;
						}
					} else {
						long diffMinutes = diff / 60000L;
						if (DEBUG)
							Log.d("DebugLog", "diffMinutes= " + diffMinutes + " ===== AutoLockValue = " + id);
						if (diffMinutes >= id) {
							rtn = true;
						}
					}
				}
			}
		}
		return rtn;
	}

	// Picks the external SD directory from the stored setting or from the device model
	public static void ExternalSdDirSetting(Context mcontext) {

		// A stored value takes priority over model detection. An empty value means detect from the
		// model, DisableExternalSDDIRFeatureStr turns the feature off, and anything else is used
		// as the path itself.
		String ExternalSdDir = DBManager.GetStringSharedPrefValue(mcontext, ExternalSDDIR, "");

		if (ExternalSdDir.equals("")) {
			try {
				// When ALLOW_SD_CODE is false nothing is assigned, and MSECURE_External_SD_DIR
				// keeps its previous value.
				if (ALLOW_SD_CODE) {
					// Build.MODEL is lowercased, so the lowercase names below match however the
					// device reports case.
					String s = Build.MODEL.toLowerCase();

					if (DEBUG)
						Log.d("DebugLog", "Model =" + s);

					// The six models in this test share one path. A model found in none of the
					// lists passes through every branch and leaves the directory unchanged.
					if (!s.equals("samsung-sgh-i717") && !s.equals("samsung-sgh-i727") && !s.equals("samsung-sgh-i777")
							&& !s.equals("pantechp4100") && !s.equals("samsung-sgh-i577") && !s.equals("panatechp9070")) {
						if (s.equals("transformer prime tf201")) {
							MSECURE_External_SD_DIR = "/Removable/MicroSD/mSecure/";
						} else if (s.equals("gt-p3113")) {
							MSECURE_External_SD_DIR = "/mnt/extsdCard/mSecure/";
						} else if (!s.equals("gt-n8000") && !s.equals("sch-i535")) {
							if (s.equals("gt-p3113")) {
								MSECURE_External_SD_DIR = "/Removable/MicroSD/mSecure/";
							} else if (s.equals("sch-i535")) {
								MSECURE_External_SD_DIR = "/sdcard/external_sd/mSecure/";
							} else if (s.equals("mb860")) {
								MSECURE_External_SD_DIR = "/sdcard-ext/mSecure/";
							}
						} else {
							MSECURE_External_SD_DIR = "/mnt/extSdCard/mSecure/";
						}
					} else {
						MSECURE_External_SD_DIR = "/sdcard/external_sd/mSecure/";
					}
				}
			} catch (Exception e) {

			}
		} else if (ExternalSdDir.equals(DisableExternalSDDIRFeatureStr)) {
			MSECURE_External_SD_DIR = "";
		} else {
			MSECURE_External_SD_DIR = ExternalSdDir;
		}
	}

	public static void StoreConfiguration(Context mcontext) {

		// This default review address stays in place when the store meta-data names none of the
		// stores tested below.
		SurveyReviewURI = "http://market.android.com/details?id="
				+ mcontext.getPackageName();

		// GetMetaInfo returns the value lowercased, so the comparisons below match whatever case
		// the manifest uses.
		String StoreName = Constants.GetMetaInfo(mcontext, "store");

		if (DEBUG)
			Log.d("DebugLog", "StoreName = " + StoreName);

		// Each recognised store sets SurveyDialogFlag to true. For an unrecognised store the flag
		// keeps its current value.
		if (StoreName.equals("googleplay")) {
			// Just Enabled Survey
			SurveyDialogFlag = true;
			SurveyReviewURI = "http://market.android.com/details?id="
					+ mcontext.getPackageName();
		}

		else if (StoreName.equals("nook")) {
			SurveyDialogFlag = true;
			SurveyReviewURI = "http://www.barnesandnoble.com/reviews/mSecure%2FmSeven-Software/1107838440";

		}

		else if (StoreName.equals("androidpit")) {
			SurveyDialogFlag = true;
			SurveyReviewURI = "http://www.androidpit.com/en/android/market/apps/app/com.jalrator.msecure/mSecure-Password-Manager";

		}

		else if (StoreName.equals("amazon")) {
			SurveyDialogFlag = true;
			SurveyReviewURI = "http://www.amazon.com/gp/mas/dl/android?p="
					+ mcontext.getPackageName();
		}

		// A failure to read the package info is swallowed, and AppVersion keeps its previous
		// value.
		try {
			// ---get the package info---
			PackageManager pm = mcontext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mcontext.getPackageName(), 0);

			Constants.AppVersion = pi.versionName;

			if (Constants.DEBUG)
				Log.d("DebugLog", "versionName=" + Constants.AppVersion);

		} catch (PackageManager.NameNotFoundException e) {

		} catch (Exception ex) {

		}
	}

	/**
	 * Reads one string from the application meta-data in the manifest and returns it lowercased. A
	 * NameNotFoundException gives an empty string, and that is the only exception this method
	 * catches.
	 */
	public static String GetMetaInfo(Context mcontext, String MetaTagName) {

		String metavalue = "";
		try {
			ApplicationInfo ai = mcontext.getPackageManager()
					.getApplicationInfo(mcontext.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle aBundle = ai.metaData;
			metavalue = (aBundle.getString(MetaTagName)).toLowerCase();

		} catch (PackageManager.NameNotFoundException e) {
			metavalue = "";
		}
		return metavalue;

	}

	/**
	 * The old and the current directory constants hold the same path, so code using either one
	 * reads the same place.
	 */
	public static final String MSECURE_SD_DIR_OLD = "/sdcard/mSecure/";
	public static final String MSECURE_SD_DIR = "/sdcard/mSecure/";
	public static final String MSECURE_SD_DOWNLOAD_DIR = "/sdcard/Download/";
	public static final String MSECURE_SEPERATOR = "_msecure_seperator_";
	public static final String MSECURE_DATA_FILE_NAME = "mSecureData[Time-stamp].msim";
	public static final String SIMULATED_DB_FILENAME = "SimulatedDB.xml";
	public static final String HIERARCHY_DEBUG_FILENAME = "PlistHierarchyDebug.txt";
	public static final String SOCKET_DEBUG_FILENAME = "SocketDebug.txt";
	public static final String SD_LOG_FILENAME = "log.txt";
	public static final String EXCEPTION_LOG_FILENAME = "exceptions.txt";
	public static final String AUTOBACKUP_FILE_STARTTEXT = "mSecureAutoBackup_";
	public static final String MSECURE_DB_DIR = "/data/data/com.jalrator.msecure/databases/";
	public static final String APP_CRIB = "crib";
	public static final String APP_CRIB_STRING = "Copyright (c) 2008 by Example Vendors   ";
	public static final String APP_DEST = "dest";
	public static final String APP_PASS = "pass";
	public static final String APP_PID = "pid";
	public static final String APP_HINT = "hint";
	public static final String APP_GROUP = "group";
	public static final String APP_PASS_SET = "set";
	public static final String APP_LOCK = "lock";
	public static final String APP_TYPE = "app_type";
	public static final String APP_AUTOBACKUP = "appbackup";
	public static final String APP_FAVORITE = "app_favorite";
	public static final String APP_DestructCounter = "destructCounter";
	public static final int CUSTOM_VIEW_ID = 0;
	/**
	 * The CONTEXT_* and CONTEXT_MAIN_* sets reuse the same numbers (0 is edit in one set and
	 * favorite in the other), so a menu id has meaning only within its own menu.
	 */
	public static final int CONTEXT_EDIT_MENU_ID = 0;
	public static final int CONTEXT_DUPLICATE_MENU_ID = 1;
	public static final int CONTEXT_DELETE_MENU_ID = 2;
	public static final int CONTEXT_MAIN_FAVORITE_MENU_ID = 0;
	public static final int CONTEXT_MAIN_EDIT_MENU_ID = 1;
	public static final int CONTEXT_MAIN_DUPLICATE_MENU_ID = 2;
	public static final int CONTEXT_MAIN_DELETE_MENU_ID = 3;
	public static final int CONTEXT_MAIN_MBROWSER_MENU_ID = 4;
	public static final String DUP_FLAG = "dup_flag";
	public static final String PRI_TABLE_NAME = "primarytable";
	public static final String MEM_TABLE_NAME = "mem_table";
	public static final String REM_COLLAPSE_TABLE_NAME = "rem_collapse";
	public static final String REM_COLLAPSE_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS rem_collapse (_id TEXT,alphaSort TEXT)";
	public static final String TABLE_ID = "table_name";
	public static final String ROW_ID = "row_id";
	public static final String ORDER_ID = "order_id";
	public static final String EDIT_ID = "edit_id";
	public static final String ROW_ID_EDIT = "row_id_edit";
	public static final String DMY_ID_EDIT = "dummy_id";
	public static final String DBNAME = "MSDB.db";
	public static final String TEMP_DBNAME = "TEMP.db";
	public static final String OLD_DBNAME = "OLD.db";
	public static final String AUTOBACKUP_TEMP_DBNAME = "AUTOBACKUP_TEMP.db";
	public static final String AUTOBACKUP_DROPBOX_TEMP_DBNAME = "AUTOBACKUP_DROPBOX_TEMP.db";
	public static final String DEL_CONFIGURATION_TABLE_NAME = "deleted_records";
	public static final String DEL_GROUPS_TABLE_NAME = "deleted_groups";
	public static final String DEL_TYPES_TABLE_NAME = "deleted_types";
	/**
	 * This shares its table name with DEL_CONFIGURATION_TABLE_NAME, so both constants refer to the
	 * one table created by TABLE_CREATE_DELETED_RECORDS.
	 */
	public static final String DEL_RECORDS_TABLE_NAME = "deleted_records";
	/**
	 * These column positions follow the CREATE statements further down. deleted_groups is (id,
	 * modDate), and deleted_types and deleted_records both start with (_id, tId, modDate).
	 */
	public static final int DEL_GROUP_COLUMN_ID = 0;
	public static final int DEL_GROUP_COLUMN_MODDATE = 1;
	public static final int DEL_TYPE_COLUMN__ID = 0;
	public static final int DEL_TYPE_COLUMN_TID = 1;
	public static final int DEL_TYPE_COLUMN_MODDATE = 2;
	public static final int DEL_REC_COLUMN_ID = 0;
	public static final int DEL_REC_COLUMN_TID = 1;
	public static final int DEL_REC_COLUMN_MODDATE = 2;
	/**
	 * These indexes match the column order of PRI_TABLE_CREATE_QUERY: _id, tId, tDes, tImage,
	 * tActive, modDate. Reordering that query means changing these indexes too.
	 */
	public static final int PRI_COLUMN__ID = 0;
	public static final int PRI_COLUMN_TID = 1;
	public static final int PRI_COLUMN_TDES = 2;
	public static final int PRI_COLUMN_TIMAGE = 3;
	public static final int PRI_COLUMN_TACTIVE = 4;
	public static final int PRI_COLUMN_TMODDATE = 5;
	public static final String Wl_Filter_Status = "active";
	public static Integer MaxImagesNumber = 5;
	public static int TypeAddedCount = 0;
	public static int TypeChangedCount = 0;
	public static int TypeDeletedCount = 0;
	public static final int TEXT_TYPE = 180225;

	public static final int TEXT_ALPHA_NUMERIC = 663553;
	public static final int TEXT_URL = 131089;

	public static final int TEXT_IP_AADDRESS = 524289;
	public static final int TEXT_PHONE = 131075;
	public static final int TEXT_EMAIL = 131105;

	/**
	 * TEXT_PASSWORD and TEXT_USERNAME carry the same value, so a comparison against one also
	 * matches the other.
	 */
	public static final int TEXT_PASSWORD = 655361;

	public static final int TEXT_USERNAME = 655361;

	public static final int TEXT_NUMBER = 2;

	public static final int TEXT_NOCORRECT = 671745;

	public static final int mBROWSER_TEXT_URL = 17;

	public static final int TEXT_SIZE_14 = 14;

	/**
	 * App-level field type codes, 0 to 8 and all distinct, kept separate from the TEXT_* values
	 * above. The numbers do not follow declaration order; URL is 2.
	 */
	public static final int MSECURE_TEXT_TYPE = 0;
	public static final int MSECURE_TEXT_NOCORRECT = 1;
	public static final int MSECURE_TEXT_ALPHA_NUMERIC = 3;
	public static final int MSECURE_TEXT_PHONE = 4;
	public static final int MSECURE_TEXT_EMAIL = 5;
	public static final int MSECURE_TEXT_NUMBER = 6;
	public static final int MSECURE_TEXT_URL = 2;
	public static final int MSECURE_TEXT_USERNAME = 7;
	public static final int MSECURE_TEXT_PASSWORD = 8;

	public static final String PRI_ACTIONIMAGE_STR = "_ACTIONIMAGEVIEW_";
	public static final String PRI_URL_STR = "_URL_";
	public static final String PRI_IMAGEBUTTON_STR = "_IMAGEBUTTON_";

	/**
	 * Favorites is -1, All is 0 and Unassigned is 1. Unassigned has the same value as the
	 * __groupid__ default in PRI_TABLE_CREATE_T_BASELINE, so records inserted without a group fall
	 * into it.
	 */
	public static final int GROUPS_ID_FAVORITES = -1;
	public static final int GROUPS_ID_ALL = 0;
	public static final int GROUPS_ID_UNASSIGNED = 1;
	public static final int GROUPS_ID_PERSONAL = 3;
	public static final int GROUPS_ID_BUSINESS = 4;
	/**
	 * These indexes match the column order of GROUPS_TABLE_CREATE_QUERY: id, name, icon, modDate.
	 */
	public static final int GROUPS_COLUMN_ID = 0;
	public static final int GROUPS_COLUMN_NAME = 1;
	public static final int GROUPS_COLUMN_ICON = 2;
	public static final int GROUPS_COLUMN_MODDATE = 3;
	public static final String GROUPS_TABLE_NAME = "groupstable";
	public static final String GROUPS_TABLE_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS groupstable (id INTEGER PRIMARY KEY NOT NULL, name TEXT NOT NULL, icon TEXT NOT NULL, modDate INTEGER)";
	public static final String GROUPS_ICON_ALL = "green_button.png";
	public static final String GROUPS_ICON_FAVORITES = "star.png";
	public static final String PLIST_CACHE_FILENAME = "plist.xml";
	public static final String AUTOBACKUP_PLIST_CACHE_FILENAME = "auto-backup_plist.xml";
	public static final String AUTOBACKUP_DROPBOX_PLIST_CACHE_FILENAME = "auto-backup_dropbox_plist.xml";

	public static final String TEMP_CACHE_FILENAME = "temp.xml";
	public static final String TEMP_2_CACHE_FILENAME = "temp2.xml";
	public static final String MSECURE_SYNC_FILE_NAME = "mSecureSync.mscc";
	public static final String MSECURE_SYNC_PATH = "/mSecure";
	public static final String MSECURE_TYPE = "_msecuresync._tcp.local.";
	public static final String MBACKUP_TYPE = "_mSeven_mBackup._tcp.local.";

	public static final String DROPBOX_ROOT = "dropbox";
	public static final String DropboxFileModifiedFlag = "DropboxFileModifiedFlag";
	public static final String DropboxFileCheckingFlag = "DropboxFileCheckingFlag";
	public static final String BACKUPTOSD_FILE_EXTENSION = ".mscx";
	public static final String BACKUPTOSD_FILE_PHOTO_EXTENSION = ".msim";
	public static final String MSECURE_SYNC_PATH_FILENAME = "/mSecure/mSecureSync.mscc";
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	public static final String DROPBOX_BACKUP_MSCX_CACHE_FILE = "dropbox_backup.mscx";
	public static final String DROPBOX_BACKUP_MSIM_CACHE_FILE = "dropbox_backup.msim";
	public static final String GMAIL_PASSWORD = "gmail_password";
	public static final String GMAIL_EMAIL_ADDRESS = "gmail_emailaddress";
	public static final String LastSent_GMAIL_Address = "last_send_emailaddress";
	public static final String SamsungTrialLaunchDate = "samsung_trial_lauchdate";
	public static final String SamsungTrialLastPrompDate = "samsung_trial_lastpromp_date";
	public static final String SamsungPurchased = "samsung_purchased";

	public static final String DROPBOX_ICONS_PATH = "/mSecure/icons";
	public static final String DROPBOX_PHOTOS_PATH = "/mSecure/photos";
	public static final String DROPBOX_AUTOBACKUP_PATH = "/mSecure/backup";
	public static final String DeletedIconList = "DeletedIconsList";
	public static final String DeletedPhotosList = "DeletedPhotosList";

	public static String PurchasedOrderId = "freemium_purchased_orderid";
	public static final String DefaultGmailSMTPURL = "smtp.gmail.com";

	public static String IsSamsungVersion = "is_samsung_version";
	public static String IsFreemiumVersion = "is_freemium_version";
	public static String SyncBackupPurchased = "sync_backup_purcahsed";
	public static final String ShowAutoSyncEnableDialog = "ShowAutoSyncEnableDialog";
	public static final String ShowAutoSyncModelDialog = "ShowAutoSyncModelDialog";
	public static final String FromDeletedItems = "from_deleted_items";
	public static String UseLocalPassword = "UseLocalPassword";

	public static final String GmailSMTPURL = "GmailSMTPURL";
	public static final String CONN_DBNAME = "CONN.db";
	public static final int NEW_CONNECTION_BEAN = 456;
	public static final int EDIT_CONNECTION_BEAN = 555;
	public static final int SYNC_DESKTOP = 0;
	/**
	 * All three auto-lock methods check this flag. While it is true they skip the timeout test and
	 * return false.
	 */
	public static boolean ThreadProcessExist = false;
	public static final String THREAD_STATE = "ThreadState";
	public static final int SAVE_CMD = 0;
	public static final int DELETE_CMD = 1;
	public static final int CANCEL_CMD = 2;
	public static final int BACKUP_DATA = 1;
	public static final int RESTORE_DATA = 2;
	public static final int KILL_SER = 5;

	public static final int LOCK_SIG = 4;
	public static final String LOCALE = "LocaleCode";
	public static final String FreemiumFlagFileFolder = "/sdcard/data";
	public static final String FreemiumFlagFile = "BX0012AU6B.prc";

	public static final String FreemiumCapturedEmail = "freemium_captured_email";
	// TRIAL KEYS
	public static final String TrialInstallationDate = "trial_installation_date";
	public static final String TrialDaysCounter = "trial_days_counter";
	public static final long TrialDaysAllowed = 30;
	public static final long SamsungTrialDaysAllowed = 90;
	public static final String SHOW_AUTOBACKUP_DIALOG_Flag = "show_autobackupdialog_flag";
	public static final String DEFAULT_ENABLE_AUTOBACKUP_DIALOG_FLAG = "default_enable_autobackup_dialog_flag";

	public static final String SyncHintText = "SyncHintText";
	public static String SyncFailedMessage = "";
	public static final String EXTERNAL_SDCARD_SET = "ExternalSDCardSet";
	/**
	 * This is the threshold for auto-lock setting 0 in AutoLockSystem and CheckAutoLockRequired,
	 * compared with whole elapsed seconds.
	 */
	public static final Integer ImmediateAutoLockSeconds = 1;

	public static boolean NewSearchFlag = false;

	public static int RecordAddedCount = 0;
	public static int RecordChangedCount = 0;
	public static int RecordDeletedCount = 0;

	public static int SyncRecordAddedCount = 0;
	public static int SyncRecordChangedCount = 0;
	public static int SyncRecordDeletedCount = 0;

	public static int SyncTypeAddedCount = 0;
	public static int SyncTypeChangedCount = 0;
	public static int SyncTypeDeletedCount = 0;

	public static int GroupAddedCount = 0;
	public static int GroupChangedCount = 0;
	public static int GroupDeletedCount = 0;

	public static int SyncGroupAddedCount = 0;
	public static int SyncGroupChangedCount = 0;
	public static int SyncGroupDeletedCount = 0;

	public static int IconAddedCount = 0;
	public static int SyncIconAddedCount = 0;

	public static int IcondeletedCount = 0;
	public static int SyncIconDeletedCount = 0;

	// sync progress steps
	public static final int SaveRecordProcess = 1;
	public static final int DeleteRecordProcess = 2;
	public static final int SaveTypeProcess = 1;
	public static final int DeleteTypeProcess = 2;
	public static final int DuplicateTypeProcess = 3;
	public static final int MainViewSyncProcessFlag = 1;
	public static final int MainViewSyncSearchProcessFlag = 2;
	public static final int MainViewEmailSyncProcessFlag = 3;
	public static final int DropboxSyncProcessStep = 4;
	public static final int CheckDropboxFileExist = 5;
	public static final int DropboxDeleteSyncFile = 7;

	public static final int PasswordChangeFirstStep = 1;
	public static final int PasswordChangeSecondStep = 2;
	public static final int PasswordChangeThirdStep = 3;
	public static final int PasswordChangeBtnClick = 6;

	// KEYS
	public static final String ACCESS_KEY_NAME = "access_key";
	public static final String ACCESS_SECRET_NAME = "access_secret";
	public static final String CONSUMER_KEY = "YOUR_DROPBOX_APP_KEY";
	public static final String CONSUMER_SECRET = "YOUR_DROPBOX_APP_SECRET";

	public static final String DropboxFileExist = "DropboxFileExist";
	public static final String AutoBackupWarningFlag = "AutoBackupWarningFlag";
	public static final String AutoBackupDropboxFlag = "AutoBackupDropboxFlag";
	public static final String AutoSyncProcessRunningFlag = "AutoSyncProcessRunningFlag";
	public static final String AutoSyncSuccessMsg = "AutoSyncSuccessMsg";
	public static final String AutoSyncErrorMsg = "AutoSyncErrorMsg";
	public static final String AutoSyncSuccessMsgTime = "AutoSyncSuccessMsgTime";
	public static final String ShowFavoritesOnlyFlag = "ShowFavoritesOnlyFlag";
	public static final String AutoSyncInterruptedTime = "AutoSyncInterruptedTime";

	public static final String DropBoxFileLastModifiedDate = "DropBoxFileLastModifiedDate";

	public static final String RestartMainActivityFlag = "RestartMainActivityFlag";
	public static final String Favorite_Filter_Status = "Favorite_Filter_Status";
	public static final String RecentAppsFlag = "RecentApps";
	public static final String WebLogin_Filter_Status = "WebLogin_Filter_Status";
	public static final String WebLogin_Text = "WebLogins";
	public static final String AutoCopyUpgradFlag = "AutoCopyUpgradFlag";
	public static final String AutoSyncFlag = "AutoSyncFlag";
	public static final String AUTO_COPY_USERNAME = "autoCopyUserName";
	public static final String AUTO_COPY_PASSWORD = "autoCopyPassword";
	public static final String AutoSubmitFlag = "AutoSubmitFlag";
	public static final String IconStyle = "IconStyle";

	public static final String DefaultSearchEngine = "DefaultSearchEngine";

	public static final int MAX_PASSWORD_LENGTH = 40;

	public static final String EXTRA_FIELD_NAME = "extra_name";
	public static final String EXTRA_FIELD_ID = "extra_ID";
	public static final String EXTRA_FIELD_INDEX = "extra_index";
	public static final String EXTRA_FIELD_SHOWABLE = "extra_show";
	public static final String EXTRA_FIELD_SENSITIVE = "extra_sensitive";
	public static final String EXTRA_FIELD_TYPE_INDEX = "extra_type";
	public static final String NUM_FLAG = "nummode";
	public static final String URL_LAUNCH_OPTION = "url_launch";
	public static final String EXTRA_BROWSER_BACK = "browser_back";
	public static final String SEL_TEMPATE = "template_sel";
	public static final String FROMSETTING = "from_setting";
	public static final String SPL_SINGLE_QUOTE = "__SINGLE_QUOTE";
	public static final String NOTIFICATION = "notification";

	public static final String LOCK_STATE = "ls";
	public static final String Sort_Mode = "SortMode";
	public static final String Alpha_Sort = "AlphaSort";

	public static final String FIELDID = "field_ID";
	public static final String FIELDTYPE = "field_type";
	public static final String FIELDSENSITIVE = "field_sensitive";
	public static final String FIELDSHOW = "field_showable";
	public static final String FIELDVALUE = "field_value";
	public static final String FIELDIND = "field_ind";

	// ARRAY null string
	public static final String ARRAY_NULL_STRING = "__NULL__";
	public static final String MASK_SENSITIVE_DATA = "MaskSensitiveData";
	public static final int LOGIN_NUM_PASSWORD = 131;
	public static final int LOGIN_TEXT_PASSWORD = 129;
	public static final String START_FOR_SENSITIVE = "*******";
	public static final String EightCharacterStr = "12345678";
	public static final String External_Files_Suffix = " (ext)";

	// THEME
	public static final int THEME_ANDROID_BLACK = 0;
	public static final int THEME_ANDROID_WHITE = 1;
	public static final int THEME_ANDROID_GRAY = 2;
	public static final int THEME_ANDROID_BLUE = 3;

	public static final String THEME_SELECTION = "theme";
	public static final String SAMSUNG_BUILD_ITEM_ID = "SAMSUNG_ITEM_ID_PLACEHOLDER";
	public static final String SAMSUNG_BUILD_GROUP_ID = "SAMSUNG_GROUP_ID_PLACEHOLDER";

	public static final String FONT = "fontSizeIndex";
	public static final String DISPLAY_MODE = "dmode";
	public static final String SHOW_SURVEY_DIALOG = "ShowSurveyDialog";
	public static final String DisplayLayoutChangedFlag = "DisplayLayoutChangedFlag";

	public static final int DISPLAY_MODE_AUTO = 0;
	public static final int DISPLAY_MODE_PROT = 1;
	public static final int DISPLAY_MODE_LAND = 2;

	public static final int SmallerScreenWidth = 500;

	// record shown in the right pane of the two panel layout
	public static long RightFrameRowIdSelected = -1;
	public static String RightFrameTableIdSelected = "";

	public static boolean RenderRightFrameManually = false;

	public static String SyncEmailData = "syncemaildata";
	public static boolean ShowEmailSyncDialog = false;
	public static String CustomURLStr = "CustomURL";
	public static String WebLoginTableID = "t17";
	public static String XMLBlankPassword = "true";
	public static final int SHOW_SURVEY_DIALOG_NUMBER = 20;
	public static final String SURVEY_DIALOG_CANCEL_DATETIME = "SurveyDialogCancelDate";
	public static final String SURVEY_DIALOG_RESET = "SurveyDialogResetOnce";
	public static final String MAINVIEW_VISITED_COUNT = "MainViewVisitedCount";

	// LAST VIEW STATES
	public static final String LAST_APP_Favorite = "lastFavorite";
	public static final String LAST_APP_GROUP = "lastGroup";

	public static String DisplayPhotoName = "DisplayPhotoName.jpg";

	/**
	 * These drawable ids come from the generated R class when the class loads. They are not final
	 * and can be reassigned.
	 */
	public static int Wifi_ForSearch_Icon = R.drawable.wifi_search;
	public static int Wifi_ForDB_Icon = R.drawable.wifi_save;
	public static int WIFI_NamedConnection_Icon = R.drawable.wifi_nc;

	public static final String UserChangeOnRecordSetFlag = "UserChangeOnRecordSetFlag";

	public static final String ShowSyncExpireDialog = "ShowSyncExpireDialog";

	public static final String TwoPanelLayoutFlag = "TwoPanelLayoutFlag";
	public static final String CONNECTIONS_TABLE_NAME = "connections";
	public static final String CONNECTIONS_TABLE_COL1 = "name";
	public static final String CONNECTIONS_TABLE_COL2 = "ipaddress";
	public static final String CONNECTIONS_DEVICE_NAME = "Android Device";
	public static final int CONNECTION_TIMEOUT = 10000;
	public static final int AUTOBACKUP_FIRE_TIMER_IN_MINUTES = 5;

	/**
	 * tId is the autoincrementing primary key. tActive is text that defaults to 'TRUE' rather than
	 * a numeric flag.
	 */
	public static final String PRI_TABLE_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS primarytable (_id INTEGER, tId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, tDes TEXT NOT NULL, tImage TEXT NOT NULL, tActive TEXT NOT NULL DEFAULT 'TRUE', modDate INTEGER)";

	/**
	 * This statement is incomplete. The table name goes into %s through String.format, and the
	 * caller must append the remaining column definitions and a closing parenthesis before running
	 * it. New rows default to __favFlag__ 'FALSE' and group 1.
	 */
	public static final String PRI_TABLE_CREATE_T_BASELINE = "CREATE TABLE IF NOT EXISTS %s (__id__ INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, description TEXT NOT NULL, __tImage__ TEXT NOT NULL, __favFlag__ TEXT NOT NULL DEFAULT 'FALSE',  __modDate__ INTEGER, __groupid__ INTEGER NOT NULL DEFAULT 1, ";

	/**
	 * Only the opening of a CREATE statement, so everything after the parenthesis must be appended
	 * before use.
	 */
	public static final String PRI_TABLE_CREATE_PT_BASELINE = "CREATE TABLE IF NOT EXISTS %s (";

	public static final String TABLE_CREATE_ICONS = "CREATE TABLE IF NOT EXISTS icons (iconName text, deleted INTEGER)";

	public static final String TABLE_CREATE_MAX_REF_IDS = "CREATE TABLE IF NOT EXISTS max_refids (tId INTEGER,max_refid INTEGER)";

	public static final String NOTES_COLUMN_NAME = "_Notes_";

	/**
	 * The extra attachment_list column sits at index 3 and has no DEL_REC_COLUMN_* constant.
	 */
	public static final String TABLE_CREATE_DELETED_RECORDS = "CREATE TABLE IF NOT EXISTS deleted_records (_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING, attachment_list text)";
	public static final String TABLE_CREATE_DELETED_TYPES = "CREATE TABLE IF NOT EXISTS deleted_types (_id INTEGER PRIMARY KEY NOT NULL, tId INTEGER, modDate STRING)";
	public static final String TABLE_CREATE_ATTACHMENTS = "CREATE TABLE IF NOT EXISTS attachments (_id INTEGER, tId INTEGER, imageContext text, attachment_list text)";
	public static final String TABLE_CREATE_ATTACHMENTS_TEMP = "CREATE TABLE IF NOT EXISTS attachments_temp (_id INTEGER , tId INTEGER, imageContext text, attachment_list text)";
	public static final String TABLE_CREATE_SyncConfig = "CREATE TABLE IF NOT EXISTS sync_config (_id INTEGER,syncpass_crib TEXT)";
	public static final String TABLE_CREATE_Config = "CREATE TABLE IF NOT EXISTS configuration (_id INTEGER,hasauth TEXT)";
	public static final String TABLE_CREATE_DELETED_PHOTOS = "CREATE TABLE IF NOT EXISTS individual_deleted_photos (deleted_photos_list TEXT)";
	public static final String TABLE_CREATE_DELETED_GROUPS = "CREATE TABLE IF NOT EXISTS deleted_groups (id INTEGER PRIMARY KEY NOT NULL, modDate STRING)";
	public static final String DELETED_COLUMN_NAME = "__DeletedFlag__";

	/**
	 * These are the column names of the baseline record table. T_COLNAME_NOTES reuses
	 * NOTES_COLUMN_NAME, which the baseline statement does not create, so it belongs to the
	 * appended part.
	 */
	public static final String T_COLNAME_ID = "__id__", T_COLNAME_DESCRIPTION = "description", T_COLNAME_IMAGE = "__tImage__", T_COLNAME_FAVFLAG = "__favFlag__",
			T_COLNAME_MODDATE = "__modDate__", T_COLNAME_NOTES = NOTES_COLUMN_NAME, T_COLNAME_GROUPID = "__groupid__";

	/**
	 * These indexes follow PRI_TABLE_CREATE_T_BASELINE, from __id__ at 0 to __groupid__ at 5, so
	 * T_COLUMN_FIELD1 at 6 is the first column appended after the baseline. T_COLUMN_FIELD1_V1 is
	 * 5, the same value as T_COLUMN_GROUPID.
	 */
	public static final int T_COLUMN_ID = 0, T_COLUMN_DESCRIPTION = 1, T_COLUMN_TIMAGE = 2, T_COLUMN_FAVFLAG = 3, T_COLUMN_MODDATE = 4, T_COLUMN_GROUPID = 5,
			T_COLUMN_FIELD1 = 6, T_COLUMN_FIELD1_V1 = 5;

	public static String TypeFieldList = null;
	public static final int TYPE_ID_UNASSIGNED = 1;
	public static final int TYPE_NUMBER_FIELDS_UNASSIGNED = 6;

	public static final Integer DESKeyDataCount = 8;
	public static final String DefaultDBVersion = "DefaultDBCreatedFlag";

	// database versions
	public static final int DB_NONE = 0;
	/**
	 * Database version numbers rise by one, from DB_NONE at 0 to DB_V4 at 4.
	 */
	public static final int DB_V1 = 1;
	public static final int DB_V2 = 2;
	public static final int DB_V3 = 3;
	public static final int DB_V4 = 4;

	// action codes
	public static final int ACT_IMG = 0;

	/**
	 * The action codes run from 0 to 7 and are all distinct, so any one can be told apart from the
	 * others.
	 */
	public static final int ACT_TEMPLATE_RES = 1;

	public static final int ACT_NEW_FIELD = 2;

	public static final int ACT_EDIT_FIELD = 3;

	public static final int ACT_PASSWORD = 4;

	public static final int ACT_CLOSE_DEL = 5;

	public static final int ACT_GROUP = 6;
	
	public static final int ACT_DBLogoin = 7;

}
