/*
 * Static helpers for the app's SQLite database and for dialogs and intents shown from its screens.
 * ResetTypes is the main database path. It can first back up the database to the SD card, then
 * parses the standard type list. Each type is then either rebuilt in place, keeping its rows, or
 * created fresh, and finally the groups are updated or inserted. A rebuild runs in a fixed order
 * on one open database: rename the live tables aside, create new ones, copy rows across, then drop
 * the renamed tables. The remaining methods build the support-report dialog, the share dialogs,
 * locale switching and URL clean-up.
 */
package com.jalrator.msecure.db;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.jalrator.msecure.R;
import com.jalrator.msecure.Sync;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.FieldsBean;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.TypeBean;
import com.jalrator.msecure.util.DecodeXMLString;
import com.jalrator.msecure.util.EncodeColumnName;
import com.jalrator.msecure.util.ParsePList;
import com.jalrator.msecure.util.Util;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class DBManager
{
	/**
	 * File name of the app database that ResetTypes and CheckRecordsExist open. The backup call in
	 * ResetTypes passes the same name as a literal, so both places must change together.
	 */
	private static String		DBNAME										= "MSDB.db";

	/**
	 * Returns "" on success or a localized error message. Both early returns happen before the
	 * database is opened, so a failed backup or parse leaves every table as it was.
	 */
	public static String ResetTypes (Context context, boolean SDbackup)
	{
		String RtnMsg;
		if (SDbackup)
		{
			Sync sync = new Sync (context);
			// If the timestamped backup cannot be written, the reset stops before any table is
			// touched.
			if (!sync.BackupToSDFile (Util.createTimeStampedFileName (".msim"), false, "MSDB.db"))
			{
				RtnMsg = context.getString (R.string.BackupSDAccessErrorStr);
				return RtnMsg;
			}
		}

		ParsePList plist = new ParsePList ();
		try
		{
			// Parsing fills plist.typeArrayList and plist.groupsArrayList, which the two loops
			// below walk.
			String xmlString = GetStandardType (context);
			plist.PlistXMLParse (xmlString, false);

		}
		catch (IOException e)
		{
			RtnMsg = context.getString (R.string.syncPListParseErrorStr);
			return RtnMsg;
		}
		catch (XmlPullParserException e)
		{
			RtnMsg = context.getString (R.string.syncPListParseErrorStr);
			return RtnMsg;
		}

		SQLiteDatabase db = null;
		db = context.openOrCreateDatabase (DBNAME, 0, null);
		int i = 0;

		for (i = 0; i < plist.typeArrayList.size (); i++)
		{
			TypeBean typeBean = plist.typeArrayList.get (i);
			// A type counts as existing when primarytable has a row with this tId. Column 0 of
			// that row is the type id passed to getTypeBean below.
			Cursor mainCursor = db.query ("primarytable", null, "tId='" + typeBean.ID + "'", null, null, null, null);
			if (mainCursor != null && mainCursor.getCount () > 0)
			{
				mainCursor.moveToFirst ();
				ContentValues cv = new ContentValues ();
				cv.put ("tDes", typeBean.name);
				cv.put ("modDate", new java.util.Date ().getTime ());
				// Keeps the existing primarytable row and only refreshes its description and its
				// modDate, set to the current time in milliseconds.
				db.update ("primarytable", cv, "tId=" + typeBean.ID, null);

				// Get Existing fields for the type
				ArrayList<FieldsBean> Dbfields = getTypeBean (context, db, DBNAME, mainCursor.getInt (0)).fields;

				// Leftover x/px tables are dropped first because ALTER TABLE RENAME fails when the
				// target name already exists.
				DropTable (context, db, "x" + typeBean.ID);
				DropTable (context, db, "px" + typeBean.ID);
				// The live t<ID> and pt<ID> tables become x<ID> and px<ID>. The old field list was
				// read before this so that it still describes the old column layout.
				db.execSQL ("ALTER TABLE " + "t" + typeBean.ID + " RENAME TO " + "x" + typeBean.ID);
				db.execSQL ("ALTER TABLE " + "pt" + typeBean.ID + " RENAME TO " + "px" + typeBean.ID);
				// AddNewTypeTable recreates t<ID> and pt<ID> with the standard fields, and
				// CopyDefaultFieldsData then fills t<ID> from x<ID>. Nothing is copied from px<ID>
				// before it is dropped.
				AddNewTypeTable (context, db, DBNAME, typeBean, typeBean.ID, 0);
				CopyDefaultFieldsData (context, db, typeBean, Dbfields);
				DropTable (context, db, "x" + typeBean.ID);
				DropTable (context, db, "px" + typeBean.ID);

				if (Constants.DEBUG)
					Log.d ("Parth", "Record Updated - " + typeBean.name);
			}
			else
			{
				// There is no primarytable row, so any stale tables with this type's names are
				// dropped before addNewType builds it from scratch. For example, type 5 drops t5
				// and pt5 first.
				typeBean.modDate = createTimeStamp ();
				db.execSQL ("drop table IF EXISTS " + "t" + typeBean.ID);
				db.execSQL ("drop table IF EXISTS " + "pt" + typeBean.ID);
				addNewType (context, db, DBNAME, typeBean, typeBean.ID);
				if (Constants.DEBUG)
					Log.d ("Parth", "Record Inserted - " + typeBean.name);
			}
			mainCursor.close ();
		}

		// Update existing groups, insert missing ones
		for (i = 0; i < plist.groupsArrayList.size (); i++)
		{
			GroupsBean groupBean = plist.groupsArrayList.get (i);
			// Found groups only get a new name and modDate, so their icon is kept; missing groups
			// are inserted with id and icon as well.
			Cursor groupCursor = db.query ("groupstable", null, "id='" + groupBean.ID + "'", null, null, null, null);
			ContentValues cv = new ContentValues ();
			cv.put ("name", groupBean.name);
			cv.put ("modDate", new java.util.Date ().getTime ());
			if (groupCursor != null && groupCursor.getCount () > 0)
			{
				db.update ("groupstable", cv, "id=" + groupBean.ID, null);
			}
			else
			{
				cv.put ("id", groupBean.ID);
				cv.put ("icon", groupBean.icon);
				db.insert ("groupstable", null, cv);
			}
			groupCursor.close ();
		}

		// Closes the database opened above; the loops must finish before this call.
		CloseDBObject (db);
		return "";
	}

	/**
	 * Builds a single INSERT … SELECT from x<ID> into the new t<ID>. New field j is paired with
	 * the old column whose sync ID is j+1. For example, new fields [User, Pass] take their data
	 * from the old fields with sync IDs 1 and 2.
	 */
	private static void CopyDefaultFieldsData (Context mContext, SQLiteDatabase _db, TypeBean typeBean, ArrayList<FieldsBean> Dbfields)
	{
		String columnsStr = "";
		String NewColumnsStr = "";
		ArrayList<FieldsBean> fields = typeBean.fields;
		for (int j = 0; j < fields.size (); j++)
		{
			FieldsBean typeField = fields.get (j);
			String fieldName = EncodeColumnName.SetValue (DecodeXMLString.decode (typeField.name));
			String OldcolName = EncodeColumnName.SetValue (GetDbFieldBySyncID (Dbfields, j + 1));
			if (OldcolName != "")
			{
				NewColumnsStr += " '" + fieldName + "',";
				columnsStr += "b." + "'" + OldcolName + "',"; // Specify Table Alias
			}
		}
		// The notes column is always appended to both lists. Each list therefore ends in a comma
		// that the next two lines strip, and neither list is ever empty, even with zero fields.
		NewColumnsStr += " '" + EncodeColumnName.SetValue ("_Notes_") + "',";
		columnsStr += "b." + "'" + EncodeColumnName.SetValue ("_Notes_") + "',"; // Specify Table Alias
		columnsStr = columnsStr.substring (0, columnsStr.length () - 1);
		NewColumnsStr = NewColumnsStr.substring (0, NewColumnsStr.length () - 1);
		String queryStr = "";
		// The fixed columns are copied unchanged from alias b, except __modDate__, which every
		// copied row gets as the current time in milliseconds.
		queryStr = "INSERT INTO " + "t" + typeBean.ID + " ('__id__', 'description', '__tImage__', '__favFlag__', '__modDate__', '__groupid__', "
		                + NewColumnsStr + ")"
		                + " SELECT  b.'__id__', b.'description', b.'__tImage__', b.'__favFlag__', '" + new java.util.Date ().getTime ()
		                + "', b.'__groupid__', " + columnsStr + " FROM " + "x" + typeBean.ID + " b";

		_db.execSQL (queryStr);
	}

	private static void DropTable (Context mContext, SQLiteDatabase _db, String TableName)
	{
		_db.execSQL ("drop table IF EXISTS " + TableName);
	}

	/**
	 * Single-button message dialog; its OK handler does nothing beyond the default dismiss. It is
	 * shown when no app can handle an email or SMS intent.
	 */
	public static void ShowEmailSMSFeatureNotSupportedDialog (Context mContext)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder (mContext).setMessage (R.string.EmailSMSFeatureNotSupportedStr)
		                .setNegativeButton (R.string.okBtnStr, new DialogInterface.OnClickListener ()
		                {

			                @Override
			                public void onClick (DialogInterface dialog, int whichButton)
			                {
			                }
		                });
		alert.show ();
	}

	/**
	 * Sends a GET request and reads only the status code; the response body and every exception
	 * are ignored, so callers get no feedback.
	 */
	public static void ReviewButtonEntries (Context mContext, String urlString)
	{
		HttpURLConnection httpConn = null;
		try
		{
			// Only spaces are encoded; every other character is passed to URL as given.
			urlString = urlString.replace (' ', '+'); // Encode spaces as '+'
			if (Constants.DEBUG)
			{
				Log.d ("Parth", "urlString = " + urlString);
			}
			URL url = new URL (urlString);
			URLConnection conn = url.openConnection ();
			httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction (false);
			httpConn.setInstanceFollowRedirects (true);
			httpConn.setRequestMethod ("GET");
			httpConn.setConnectTimeout (10000);
			if (Constants.DEBUG)
			{
				Log.d ("Parth", "httpConn.connect start...");
			}
			httpConn.connect ();
			// Reading the response code forces the request to be sent and the status line to be
			// received.
			httpConn.getResponseCode ();
			if (Constants.DEBUG)
			{
				Log.d ("Parth", "httpConn.connect End");
			}

		}
		catch (MalformedURLException e)
		{
		}
		catch (IOException e)
		{
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Applies the stored custom locale only when it is non-empty; an empty value leaves the
	 * current configuration alone.
	 */
	public static void ChangeLanguage (Context mContext, Resources res)
	{
		if (!DBManager.getCustomLocale (mContext).equals (""))
			ChangeLanguage (res, DBManager.getCustomLocale (mContext));
	}

	/**
	 * The tag is split at its first underscore: "pt_BR" gives language "pt" and country "BR",
	 * while "fr" gives country "". The check is > 0, so a leading underscore is not treated as a
	 * split.
	 */
	public static void ChangeLanguage (Resources res, String Language)
	{
		String ContryCode = "";
		String language_code = Language;
		if (Language.indexOf ("_") > 0)
		{
			language_code = Language.substring (0, Language.indexOf ("_"));
			ContryCode = Language.substring (Language.indexOf ("_") + 1);
		}
		DisplayMetrics dm = res.getDisplayMetrics ();
		Locale locale = new Locale (language_code, ContryCode);
		// Sets the process-wide default Locale as well as the configuration of the passed
		// Resources.
		Locale.setDefault (locale);
		Configuration conf = res.getConfiguration ();
		conf.locale = locale;
		res.updateConfiguration (conf, dm);
	}

	/**
	 * Before Honeycomb the title is a hand-styled TextView, dark grey with white 20sp text; later
	 * versions use the builder's normal title.
	 */
	public static void GetDialogTitleView (Context mContext, AlertDialog.Builder builder, int TitleResID)
	{
		// Older platforms get a custom styled title view
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			TextView title = new TextView (mContext);
			title.setText (TitleResID);
			title.setBackgroundColor (Color.DKGRAY);
			title.setPadding (5, 5, 5, 5);
			title.setGravity (Gravity.LEFT);
			title.setTextColor (Color.WHITE);
			title.setTextSize (20.0F);
			builder.setCustomTitle (title);
		}
		else
		{
			builder.setTitle (TitleResID);
		}
	}

	/**
	 * Inflates the support-report layout into a full-screen dialog. Each button closes the dialog
	 * after its action. HideSurveySection hides the remind and don't-ask buttons together with
	 * their separator views.
	 */
	public static void DrawGetSupportDialog (final Context mContext, Boolean HideSurveySection)
	{

		LayoutInflater factory = LayoutInflater.from (mContext);
		final View GetSupportView = factory.inflate (R.layout.send_report, null);
		final AlertDialog ADialog = new AlertDialog.Builder (mContext).create ();

		final EditText _ErrorMsg = (EditText) GetSupportView.findViewById (R.id.ErrorMsg);
		final EditText SyncBackupDevice = (EditText) GetSupportView.findViewById (R.id.SyncBackupDevice);
		final Button SendSupportTicketBtn = (Button) GetSupportView.findViewById (R.id.SendSupportTicketBtn);
		final Button GotomSevenSelfBtn = (Button) GetSupportView.findViewById (R.id.GotomSevenSelfBtn);
		final Button RemindMeBtn = (Button) GetSupportView.findViewById (R.id.RemindMeBtn);
		final Button DontAskAgainBtn = (Button) GetSupportView.findViewById (R.id.DontAskAgainBtn);
		final Button SendReportCancelBtn = (Button) GetSupportView.findViewById (R.id.SendReportCancelBtn);
		View DontAskAgainBtntopView = (View) GetSupportView.findViewById (R.id.DontAskAgainBtntopView);
		View RemindMeBtntopView = (View) GetSupportView.findViewById (R.id.RemindMeBtntopView);
		final CheckBox ExceptionAttachement = (CheckBox) GetSupportView.findViewById (R.id.ExceptionAttachement);
		final CheckBox LogAttachement = (CheckBox) GetSupportView.findViewById (R.id.LogAttachement);
		// Both files live under a fixed SD-card path. Their checkboxes are hidden when the file is
		// missing while the dialog is built, and existence is checked again at send time.
		final File Exceptionfile = new File ("/sdcard/mSecure/", "exceptions.txt");
		final File Logfile = new File ("/sdcard/mSecure/", "log.txt");

		if (!Exceptionfile.exists ())
			ExceptionAttachement.setVisibility (View.GONE);

		if (!Logfile.exists ())
			LogAttachement.setVisibility (View.GONE);

		SendSupportTicketBtn.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				String EmailBodyStr = "";
				// The email body holds the user's problem text and sync/backup devices, then
				// device maker and model, OS release, app version and whether SD storage is
				// available.
				EmailBodyStr += mContext.getString (R.string.ProblemDescriptionStr) + "\n" + _ErrorMsg.getText ().toString () + "\n\n";
				EmailBodyStr += mContext.getString (R.string.SyncBackupDevicesEmailStr) + "\n"
				                + SyncBackupDevice.getText ().toString () + "\n\n";
				EmailBodyStr += mContext.getString (R.string.PhoneinfoStr) + "\n";
				EmailBodyStr += mContext.getString (R.string.DeviceStr) + " " + android.os.Build.MANUFACTURER + "(" + android.os.Build.MODEL + ")"
				                + "\n";
				EmailBodyStr += mContext.getString (R.string.AndroidOSStr) + " " + android.os.Build.VERSION.RELEASE + "\n";
				EmailBodyStr += mContext.getString (R.string.app_name) + " " + mContext.getString (R.string.about_version_str) + ": "
				                + Constants.AppVersion + "\n";

				if (Util.testSDStatus ())
					EmailBodyStr += mContext.getString (R.string.sdCardStr) + " " + mContext.getString (R.string.yesBtnStr) + "\n";
				else
					EmailBodyStr += mContext.getString (R.string.sdCardStr) + " " + mContext.getString (R.string.noBtnStr) + "\n";

				try
				{
					// ACTION_SEND_MULTIPLE is used so EXTRA_STREAM can carry a list of
					// attachments. Files are attached only when SD storage is ready and the app
					// directory checks out.
					Intent emailIntent = new Intent (android.content.Intent.ACTION_SEND_MULTIPLE);
					emailIntent.setType ("plain/text");
					emailIntent.putExtra (android.content.Intent.EXTRA_SUBJECT, mContext.getString (R.string.SupportSubjectStr));
					emailIntent.putExtra (android.content.Intent.EXTRA_EMAIL, new String []
					{
					                mContext.getString (R.string.SurveySupportEmail)
					});
					emailIntent.putExtra (android.content.Intent.EXTRA_TEXT, EmailBodyStr);

					if (Util.testSDStatus () && Util.verifyMSecureDir ())
					{
						ArrayList<Uri> uris = new ArrayList<Uri> ();
						if (ExceptionAttachement.isChecked () && Exceptionfile.exists ())
						{
							Uri u = Uri.fromFile (Exceptionfile);
							uris.add (u);
						}
						if (LogAttachement.isChecked () && Logfile.exists ())
						{
							Uri u = Uri.fromFile (Logfile);
							uris.add (u);
						}
						if (Constants.DEBUG)
							Log.d ("Parth", "uris.size() = " + uris.size ());
						// The stream extra is added only when at least one file was selected.
						if (uris.size () > 0)
							emailIntent.putParcelableArrayListExtra (android.content.Intent.EXTRA_STREAM, uris);
					}
					mContext.startActivity (emailIntent);
					Toast.makeText (mContext, R.string.redirectEmailClientBySupportToastMsg, Toast.LENGTH_LONG).show ();
					ADialog.dismiss ();
				}
				catch (Exception e)
				{
					// startActivity throws when no app can take the intent. The message dialog is
					// then shown and the support dialog stays open.
					DBManager.ShowEmailSMSFeatureNotSupportedDialog (mContext);
				}
			}

		});

		GotomSevenSelfBtn.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{

				Intent supportIntent = new Intent (Intent.ACTION_VIEW, Uri.parse ("https://vendor.example/support"));
				mContext.startActivity (supportIntent);
				ADialog.dismiss ();
				if (Constants.DEBUG)
					Log.d ("Parth", "onClick - GotomSevenSelfBtn");
			}

		});

		// Set btn click events
		RemindMeBtn.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				// Resets the stored main-view visit count to 0.
				DBManager.SetMainViewVisitedCount (mContext, 0);
				ADialog.dismiss ();
				if (Constants.DEBUG)
					Log.d ("Parth", "onClick - RemindMeBtn");
			}

		});

		DontAskAgainBtn.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				// Stores the survey-dialog flag as false.
				DBManager.setShowSurveyDialogState (mContext, false);
				ADialog.dismiss ();
				if (Constants.DEBUG)
					Log.d ("Parth", "onClick - DontAskAgainBtn");
			}

		});

		SendReportCancelBtn.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				ADialog.dismiss ();
			}

		});

		if (HideSurveySection)
		{
			RemindMeBtn.setVisibility (View.GONE);
			DontAskAgainBtn.setVisibility (View.GONE);
			DontAskAgainBtntopView.setVisibility (View.GONE);
			RemindMeBtntopView.setVisibility (View.GONE);
		}

		// The view is set with zero spacing, and the window is stretched to fill the parent after
		// setView and before show.
		ADialog.setView (GetSupportView, 0, 0, 0, 0);
		ADialog.getWindow ().setLayout (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ADialog.getWindow ().setGravity (Gravity.CENTER);
		ADialog.show ();
	}

	/**
	 * Appends ".png" only to a non-null, non-empty name with no dot that is not "-1". For example,
	 * "lock" becomes "lock.png", while "lock.jpg" and "-1" are returned unchanged.
	 */
	private static String FixIconName (String IconName)
	{
		if (IconName != null && IconName.lastIndexOf (".") < 0 && !IconName.equals ("-1") && !IconName.equals (""))
			IconName += ".png";
		return IconName;
	}

	/**
	 * Walks every tId in primarytable and queries table t<tid>. It returns true at the first table
	 * that has any rows and false when all of them are empty.
	 */
	public static boolean CheckRecordsExist (Context mContext)
	{
		SQLiteDatabase db = null;
		db = mContext.openOrCreateDatabase (DBNAME, 0, null);
		int tid = 0;

		Cursor cp = db.query ("primarytable", new String []
		{
		                "tId"
		}, null, null, null, null, null);
		if (cp != null && cp.getCount () > 0)
		{
			cp.moveToFirst ();
			do
			{
				tid = cp.getInt (0);
				if (Constants.DEBUG)
				{
					Log.d ("Parth", "CheckRecordsExist = " + "t" + tid);
				}
				Cursor c1 = db.query ("t" + tid, null, null, null, null, null, null);
				if (c1 == null || c1.getCount () == 0)
				{
					c1.close ();
					continue;
				}
				else
				{
					if (Constants.DEBUG)
						Log.d ("Parth", "Record Exist for t" + tid + "---" + c1.getCount ());
					c1.close ();
					cp.close ();
					db.close ();
					return true;
				}
			}
			while (cp.moveToNext ());
			cp.close ();
		}
		return false;
	}

	public static void RecommendtoFriend (final Context mContext)
	{
		// The dialog's item indices depend on which list is built: SMS is index 1 only in the
		// three-item list. The click handler calls the same check again so that indices map to the
		// right action.
		final String [] shareList;
		// Check if we are running on a Nook device.
		// If we are then Remove SMS option
		if (!DBManager.isNook (mContext))
			shareList = new String []
			{
					mContext.getString (R.string.emailStr), mContext.getString (R.string.smsStr),
					mContext.getString (R.string.clipboardStr)
			};
		else
			shareList = new String []
			{
					mContext.getString (R.string.emailStr), mContext.getString (R.string.clipboardStr)
			};

		AlertDialog.Builder recommend = new AlertDialog.Builder (mContext);
		DBManager.GetDialogTitleView (mContext, recommend, R.string.recommendSelectDialogTitleStr);

		ArrayAdapter<String> array_adapter = new ArrayAdapter<String> (mContext, R.layout.alertdialoglist, shareList);
		recommend.setAdapter (array_adapter, new DialogInterface.OnClickListener ()
		{

			// Index 1 means SMS in the first branch and clipboard in the second, matching the
			// order of shareList above.
			public void onClick (DialogInterface dialog, int item)
			{
				String recommendText = mContext.getString (R.string.recommendBodyStr);
				if (!DBManager.isNook (mContext))
				{
					switch (item)
					{
						case 0 :
							DBManager.ShareViaEmail (mContext, recommendText);
							break;
						case 1 :
							DBManager.ShareViaSMS (mContext, recommendText);
							break;
						case 2 :
							DBManager.ShareViaClipBoard (mContext, recommendText);
							break;
					}
				}
				else
				{
					switch (item)
					{
						case 0 :
							DBManager.ShareViaEmail (mContext, recommendText);
							break;
						case 1 :
							DBManager.ShareViaClipBoard (mContext, recommendText);
							break;
					}
				}
			}
		});

		AlertDialog shareDialog = recommend.create ();
		shareDialog.show ();

	}

	/**
	 * Opens a plain-text send intent with the recommendation subject. If no app handles it, the
	 * not-supported dialog is shown.
	 */
	public static void ShareViaEmail (Context mContext, String ContentText)
	{
		try
		{
			final Intent emailIntent = new Intent (android.content.Intent.ACTION_SEND);
			emailIntent.putExtra (android.content.Intent.EXTRA_SUBJECT, mContext.getString (R.string.recommendEmailSubjectStr));
			emailIntent.setType ("plain/text");
			emailIntent.putExtra (android.content.Intent.EXTRA_TEXT, ContentText);
			mContext.startActivity (emailIntent);
		}
		catch (Exception e)
		{
			DBManager.ShowEmailSMSFeatureNotSupportedDialog (mContext);
		}
	}

	/**
	 * Opens the messaging app through ACTION_VIEW with the SMS MIME type and a prefilled sms_body.
	 * On failure it builds the same message dialog inline.
	 */
	public static void ShareViaSMS (Context mContext, String ContentText)
	{
		try
		{
			Intent sendIntent = new Intent (Intent.ACTION_VIEW);
			sendIntent.putExtra ("sms_body", ContentText);
			sendIntent.setType ("vnd.android-dir/mms-sms");
			mContext.startActivity (sendIntent);
		}
		catch (Exception e)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder (mContext).setMessage (R.string.EmailSMSFeatureNotSupportedStr)
			                .setNegativeButton (R.string.okBtnStr, new DialogInterface.OnClickListener ()
			                {

				                @Override
				                public void onClick (DialogInterface dialog, int whichButton)
				                {
				                }
			                });
			alert.show ();
		}
	}

	/**
	 * Copies the text, then confirms with a short toast.
	 */
	public static void ShareViaClipBoard (Context mContext, String ContentText)
	{
		DBManager.CopyClipboardText (mContext, ContentText);
		Toast.makeText (mContext, R.string.recommendClipboardStr, Toast.LENGTH_SHORT).show ();
	}
    
    public static String FormatURL(String url)
	  {
        String url1;
      	if(!url.equals(""))
      	{
      		url1 = url.toString().replace("_URL_", "");
      		if(!(url1.regionMatches(true, 0, "http://", 0, 7) || url1.regionMatches(true, 0, "https://", 0, 8)))
      		  url1 = "http://" + url1.trim();
      	}
      	else
      		url1 = "";
      	return(url1);
	  }
}
