/*
 * Shows one record: initData reads it through DBManager into parallel arrays of column names,
 * values, field types and sensitivity flags, and populateViews turns each non-empty value into a
 * row, then adds decrypted photo attachments and the notes row. Row views carry string tags
 * holding an action prefix and an array index, which onClick and onLongClick parse back to reach
 * the arrays. Header buttons lock, share, edit or delete the record, and the star toggles its
 * favorite flag. Edit, delete, lock and URL opening first check for a running background process;
 * if one runs, the action is named in ClickedEvent, StopAutoSyncProcess waits for the process to
 * end, and the handler replays it.
 */
package com.jalrator.msecure.fragments;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalrator.msecure.CopyToClipboard;
import com.jalrator.msecure.CustomExceptionHandler;
import com.jalrator.msecure.DisplayImage;
import com.jalrator.msecure.Login;
import com.jalrator.msecure.MainCache;
import com.jalrator.msecure.R;
import com.jalrator.msecure.data.Attachments;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.TableBean;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.SHA256;
import com.jalrator.msecure.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The fragment is itself the click and long-click listener for the header buttons and for every
 * row view, and tells them apart first by view id and then by tag prefix.
 */
public class ItemInfoFragment extends SherlockFragment implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * These parallel arrays are indexed alike: entry i of columns, values, types and sensitive
	 * describes the same field, and row view tags carry that index.
	 */
	private String[] columns;
	private String[] values;
	private int[] types;
	private Boolean[] sensitive;
	/**
	 * The table name of the record; the icon lookup drops its first character, and the attachment
	 * lookup removes every 't' before parsing the rest as a number.
	 */
	private String lastMemTable;
	/**
	 * initData replaces this with the id read from column 0 of the row, so later deletes,
	 * favorites and attachment lookups use the stored id.
	 */
	private long row_id;
	private Context mContext;
	/**
	 * Label and real value of each sensitive shown field, indexed like values; shown non-sensitive
	 * rows hold empty strings, and rows with no value stay null.
	 */
	private String[] Sensitivecolumns, Sensitivevalues;
	private int groupID = 1;
	private String groupIDName = "Unassigned";
	/**
	 * Values of the first field with type 7 and the first with type 8, filled by initData and used
	 * by the URL launch options that copy or post them.
	 */
	private String userNameField, passwordField;
	/**
	 * Stays empty when column 4 is null, empty or "0", and then the modification date line is left
	 * as the layout has it.
	 */
	private String RecordModDate = "";
	private TextView ItemModDate;
	/**
	 * Mirrors the star shown; SetFavoriteImage keeps this flag, the image and both tags in step.
	 */
	private Boolean IsFaviorite;
	private ImageView favImgId;
	private LinearLayout LL_favImgId;
	/**
	 * Shown by StopAutoSyncProcess while it waits and dismissed by the handler.
	 */
	private ProgressDialog progressdetails;
	/**
	 * Names the action deferred until the background process stops; an empty string means nothing
	 * is pending.
	 */
	private String ClickedEvent = "";
	/**
	 * Scratch lists that initData clears and refills on each read before copying them into the
	 * arrays.
	 */
	ArrayList<String> cl = new ArrayList<String>();
	ArrayList<String> vl = new ArrayList<String>();
	ArrayList<Integer> tl = new ArrayList<Integer>();
	ArrayList<Boolean> sl = new ArrayList<Boolean>();
	/**
	 * The notes row is held here so populateViews adds it after all other rows and the photos.
	 */
	private View NotesView = null;
	/**
	 * Shown in place of a masked sensitive value; onClick tests for this text to decide whether to
	 * reveal or mask again.
	 */
	private String TaptoViewStr = "\u2022\u2022\u2022\u2022\u2022\u2022";
	private LinearLayout LLHeader, itemList;
	private ImageButton LockImagebtn, ShareImagebtn, EditImagebtn, DeleteImagebtn;
	private TableBean tableValue;
	private TextView catDes, grouptv;
	private ImageView catImgId;
	public static final int HELLO_ID = 1;
	private String LaunchURLStr;
	/**
	 * A Handler built without a looper runs on the thread that created it, so the waiting thread
	 * posts here instead of touching dialogs or views itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (Constants.DEBUG)
				Log.d("Jordan", "ItemInfo - handleMessage...");

			// Only message 0 is sent, by the thread in StopAutoSyncProcess once the background
			// process flag has cleared.
			switch (msg.what) {
			case 0:
				try {
					// The dialog may be null, and an exception from dismiss is only logged, so the
					// deferred action still runs.
					if (progressdetails != null) {
						progressdetails.dismiss();
					}
				} catch (Exception e) {
					CustomExceptionHandler.putlog(e, "Custom > Handler");
				}

				// ClickedEvent is only ever assigned these same string literals, so the reference
				// comparisons match. It is reset first so a later message cannot replay the
				// action twice, while an action that defers itself again records it anew.
				String event = ClickedEvent;
				ClickedEvent = "";
				if (event == "DeleteRecordClick") {
					DeleteRecordClick();
				} else if (event == "EditRecordClick") {
					EditRecordClick();
				} else if (event == "LaunchURLClick") {
					LaunchURLClick();
				} else if (event == "LockApplicationClick") {
					LockApplicationClick();
				}
				break;
			}
		}
	};

	/**
	 * Create a new instance of ItemInfoFragment for the given table and row.
	 */
	public static ItemInfoFragment newInstance(Context _mContext, String tableid, long rowid) {
		// Each instance keeps its own table and row, in fields and in the argument bundle. onCreate
		// takes them from the bundle and the context from its activity, so an instance that the
		// system recreates shows its own record in its new activity.
		ItemInfoFragment f = new ItemInfoFragment();
		f.mContext = _mContext;

		Bundle args = new Bundle();
		if (Constants.DEBUG)
			Log.d("Jordan", "DetailsFragment - newInstance: tableid = " + tableid);
		if (Constants.DEBUG)
			Log.d("Jordan", "DetailsFragment - newInstance: rowid = " + rowid);
		f.lastMemTable = tableid;
		f.row_id = rowid;
		args.putString("table_name", tableid);
		args.putLong("row_id", rowid);
		f.setArguments(args);

		return f;
	}

	/**
	 * Returns the table name set by newInstance or read back from the arguments in onCreate.
	 */
	public String getTableId() {
		return lastMemTable;
	}

	/**
	 * Reads the table and row from the arguments first; when the auto-lock check returns true, the
	 * stored auth string is cleared and the login screen is started, while this fragment still
	 * goes on being created.
	 */
	@Override
	public void onCreate(Bundle saved) {
		mContext = getActivity();
		lastMemTable = getArguments().getString("table_name");
		row_id = getArguments().getLong("row_id");
		if (Constants.AutoLockSystem(mContext, true)) {
			DBManager.ClearAuthStr(mContext);
			Intent login = new Intent(mContext, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
		}
		super.onCreate(saved);
		setHasOptionsMenu(true);
		if (Constants.DEBUG)
			Log.v("Jordan", "DetailsFragment.onCreate()");
	}

	/**
	 * Nothing is stored here; after recreation the record is read again from the arguments.
	 */
	@Override
	public void onSaveInstanceState(Bundle toSave) {
		if (Constants.DEBUG)
			Log.v("Jordan", "DetailsFragment.onSaveInstanceState()");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (Constants.DEBUG)
			Log.v("Jordan", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = null;
		// With no container the fragment has nowhere to show, so no view is built and initData
		// never runs.
		if (container == null) {
			return convertView;
		}
		convertView = inflater.inflate(R.layout.infolist, null);

		LLHeader = (LinearLayout) convertView.findViewById(R.id.LLHeader);
		catImgId = (ImageView) convertView.findViewById(R.id.catImgId);
		catDes = (TextView) convertView.findViewById(R.id.catDes);
		grouptv = (TextView) convertView.findViewById(R.id.groupDes);
		ItemModDate = (TextView) convertView.findViewById(R.id.ItemModDate);
		Util.setFontSize(mContext, catDes, Constants.DETAIL_TITLE_OFFSET);

		favImgId = (ImageView) convertView.findViewById(R.id.favImgId);
		LL_favImgId = (LinearLayout) convertView.findViewById(R.id.LL_favImgId);
		LockImagebtn = (ImageButton) convertView.findViewById(R.id.LockImagebtn);
		ShareImagebtn = (ImageButton) convertView.findViewById(R.id.ShareImagebtn);
		EditImagebtn = (ImageButton) convertView.findViewById(R.id.EditImagebtn);
		DeleteImagebtn = (ImageButton) convertView.findViewById(R.id.DeleteImagebtn);
		itemList = (LinearLayout) convertView.findViewById(R.id.itemList);

		// The right-hand drawer is locked shut, so it cannot be opened by a swipe.
		DrawerLayout mDrawerLayout = (DrawerLayout) convertView.findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, convertView
				.findViewById(R.id.right_drawer_layout));

		LockImagebtn.setOnClickListener(this);
		ShareImagebtn.setOnClickListener(this);
		EditImagebtn.setOnClickListener(this);
		DeleteImagebtn.setOnClickListener(this);

		if (Constants.DEBUG)
			Log.d("Jordan", "lastMemTable = " + lastMemTable);
		if (Constants.DEBUG)
			Log.d("Jordan", "row_id = " + row_id);

		// Font size index 3 sets the title height to 70 pixels and the header height to 120
		// pixels.
		if (DBManager.getFontSizeIndex(mContext) == 3) {
			ViewGroup.LayoutParams catparams = catDes.getLayoutParams();
			catparams.height = 70;
			catDes.setLayoutParams(catparams);

			LLHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
		}

		// initData must run first: populateViews reads the arrays it fills, and the group and
		// favorite steps below read tableValue.
		initData();

		populateViews(inflater);

		// Column 5 holds the group id; a missing record or a non-numeric value falls back to group
		// 0 before the group name lookup.
		try {
			groupID = Integer.parseInt(tableValue.values[5]);
		} catch (Exception e) {
			groupID = 0;
		}
		groupIDName = DBManager.getGroupName(mContext, groupID);

		grouptv.setText(groupIDName + "\n" + getString(R.string.groupStr));

		if (!RecordModDate.equals("")) {
			String modvalueStr = getString(R.string.ModDateStr) + " " + RecordModDate;
			SpannableString styledString = new SpannableString(modvalueStr);
			styledString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 10, 20, 0);
			styledString.setSpan(new ForegroundColorSpan(Color.BLACK), 10, 20, 0);
			styledString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), modvalueStr.indexOf("at") + 2,
					modvalueStr.length(), 0);
			styledString.setSpan(new ForegroundColorSpan(Color.BLACK), modvalueStr.indexOf("at") + 2,
					modvalueStr.length(), 0);
			ItemModDate.setText(styledString);
		}

		Util.setFontSize(mContext, grouptv, Constants.DETAIL_ITEM_LABEL_OFFSET);

		LL_favImgId.setOnClickListener(this);
		try {
			// Column 3 holds the favorite flag: "false" in any letter case shows the gray star,
			// any other value the filled star; if the record is missing, the exception leaves the
			// star as the layout has it.
			SetFavoriteImage(tableValue.values[3].equalsIgnoreCase("false"));
		} catch (Exception e) {

		}

		return convertView;
	}

	/**
	 * Issaved true means the record is not a favorite. The tags written here are the same literals
	 * that onClick compares against to decide which way to toggle.
	 */
	private void SetFavoriteImage(boolean Issaved) {
		if (Issaved) {
			IsFaviorite = false;
			favImgId.setImageResource(R.drawable.fav_off);
			favImgId.setTag("star_gray");
			LL_favImgId.setTag("star_gray");

		} else {
			IsFaviorite = true;
			favImgId.setImageResource(R.drawable.fav_on);
			favImgId.setTag("star");
			LL_favImgId.setTag("star");
		}
	}

	/**
	 * Fills the field arrays, the user name and password, the modification date, the icon and the
	 * title from one record. When the table does not exist nothing is read, the arrays stay null
	 * and the database updated flag is raised instead, so populateViews adds no field rows.
	 */
	private void initData() {
		// The database is opened only for the existence check and closed right after it.
		SQLiteDatabase db1 = mContext.openOrCreateDatabase("MSDB.db", Context.MODE_PRIVATE, null);
		Boolean TableExist = DBManager.doesTableExist(mContext, db1, "MSDB.db", lastMemTable);
		db1.close();

		if (Constants.DEBUG)
			Log.d("Jordan", "TableExist = " + TableExist);

		if (TableExist) {
			// get values from DB into temp array lists
			tableValue = DBManager.getTableInfo(mContext, lastMemTable, row_id);
			// A record that was not found leaves values null, and then every array and the header
			// stay unset.
			if (tableValue.values != null) {
				vl.clear();
				cl.clear();
				tl.clear();
				sl.clear();
				userNameField = "";
				passwordField = "";
				Boolean UserNameExist = false;
				Boolean PasswordExist = false;
				// field values start after the six fixed record columns
				for (int i = 0; i < tableValue.type.length; i++) {
					// For a record with three fields, entries 0, 1 and 2 of type and sensitive
					// pair with values and columns 6, 7 and 8.
					vl.add(tableValue.values[i + 6]);
					cl.add(tableValue.columns[i + 6]);
					sl.add(tableValue.sensitive[i]);
					tl.add(tableValue.type[i]);

					// Only the first type 7 field and the first type 8 field are kept; later
					// fields of the same type are still shown but not used by the URL launch
					// options.
					if ((tableValue.type[i] == 7) && !UserNameExist) {
						userNameField = tableValue.values[i + 6];
						UserNameExist = true;
					}
					if ((tableValue.type[i] == 8) && !PasswordExist) {
						passwordField = tableValue.values[i + 6];
						PasswordExist = true;
					}
				}

				// Column 4 is parsed as a long and formatted by Util; null, empty or "0" mean no
				// date is shown.
				if (tableValue.values[4] != null
						&& !tableValue.values[4].equals("0")
						&& !tableValue.values[4].equals(""))
					RecordModDate = Util.FormatModDateOnDetailsView(Long
							.parseLong(tableValue.values[4]));
				// copy array list values to the main arrays
				values = new String[vl.size()];
				columns = new String[vl.size()];
				types = new int[vl.size()];
				sensitive = new Boolean[sl.size()];
				Sensitivecolumns = new String[sl.size()];
				Sensitivevalues = new String[sl.size()];

				for (int i = 0; i < vl.size(); i++) {
					values[i] = vl.get(i);
					columns[i] = cl.get(i);
					types[i] = tl.get(i);
					sensitive[i] = sl.get(i);
				}

				// row_id is reset from the stored id in column 0.
				row_id = Integer.parseInt(tableValue.values[0]);

				// use the table's icon unless the record has its own image
				String image = "";
				try {
					// A failed icon lookup is ignored and leaves the image empty.
					image = DBManager.getIconForTable(mContext, lastMemTable.substring(1));
				} catch (Exception e) {
				}

				// Column 2 equal to "-1" means the record has no image of its own.
				if (!tableValue.values[2].equals("-1")) {
					image = tableValue.values[2].toString();
				}

				DBManager.SetImageViewByItemStyle(mContext, catImgId, image);

				catDes.setText(tableValue.values[1]);
			}

		} else {
			DBManager.setDbUpdatedFlag(mContext, 1);
		}
	}

	/**
	 * Rebuilds the list from the arrays: one row per non-empty value, then a photo strip if the
	 * record has attachments, then the notes row last. Each row's tags link its views back to the
	 * array index that onClick and onLongClick parse.
	 */
	public void populateViews(LayoutInflater inflater) {
		// Clear the base layout view so we can 'fill' it with every pair in the Entry
		itemList.removeAllViews();

		LayoutInflater mInflater = inflater;
		if (values != null) {
			for (int index = 0; index < values.length; index++) {
				// Null or empty values get no row, so their entries in Sensitivecolumns and
				// Sensitivevalues stay null.
				if (values[index] != null && !values[index].equals("")) {
					Boolean IsnotesColumn = false;

					// Inflate another copy of the row template.
					ViewGroup vg = (ViewGroup) mInflater.inflate(R.layout.infolistrow, itemList, false);

					TextView itemCap = (TextView) vg.findViewById(R.id.itemCap);
					TextView itemText = (TextView) vg.findViewById(R.id.itemText);
					ImageView actionIV = (ImageView) vg.findViewById(R.id.actionIV1);
					RelativeLayout rl_details_action = (RelativeLayout) vg.findViewById(R.id.rl_details_action);
					RelativeLayout rl_copy_details = (RelativeLayout) vg.findViewById(R.id.rl_copy_details);

					itemText.setText(values[index].trim());

					// Type 4 rows become dialable phone numbers only when isNook is false and
					// DBManager reports calling support; otherwise they stay plain text.
					if (types[index] == 4) {
						if (!DBManager.isNook(mContext) && DBManager.isCallingSupported(mContext)) {
							itemText.setAutoLinkMask(Linkify.PHONE_NUMBERS);
							actionIV.setImageResource(R.drawable.phone_blue);
							rl_details_action.setVisibility(View.VISIBLE);
							String phone = DBManager.FormatStringAsPhoneNumber(values[index].trim());

							itemText.setText(phone);
						}
					} else if (types[index] == 2) {
						// Type 2 rows are URLs: links are drawn but the text view does not follow
						// them, so taps reach onClick instead.
						itemText.setAutoLinkMask(Linkify.WEB_URLS);
						itemText.setLinksClickable(false);
						// This tag is replaced by the copy tag a few lines below, so a long press
						// on the URL text goes through the _IMAGEBUTTON_ branch of onLongClick,
						// which rebuilds the _URL_ form from the type.
						itemText.setTag("_URL_" + values[index]);
						itemText.setOnClickListener(this);
						itemText.setOnLongClickListener(this);

						actionIV.setImageResource(R.drawable.link_blue);
						rl_details_action.setVisibility(View.VISIBLE);
					} else if (types[index] == 5) {
						actionIV.setImageResource(R.drawable.emailbox_blue);
						rl_details_action.setVisibility(View.VISIBLE);
					}

					// For example, the action area of the row at index 3 gets the tag
					// _ACTIONIMAGEVIEW_3, which onClick strips back to 3.
					rl_details_action.setTag("_ACTIONIMAGEVIEW_" + index);
					rl_details_action.setOnClickListener(this);

					// The copy views use a unique string as their tag.
					// The string contains the index in the 'values' array that they will
					// copy from.
					String copyuniquestr = "_IMAGEBUTTON_" + index;
					rl_copy_details.setOnClickListener(this);
					itemCap.setOnClickListener(this);
					itemText.setOnClickListener(this);
					itemText.setOnLongClickListener(this);

					rl_copy_details.setTag(copyuniquestr);
					itemCap.setTag(copyuniquestr);
					itemText.setTag(copyuniquestr);

					String ColumnLabel = DecodeColumnName.GetValue(columns[index].trim());

					// The notes column is recognised by its decoded label and shown with the
					// underscores removed, so "_Notes_" becomes "Notes".
					if (ColumnLabel.equals("_Notes_")) {
						IsnotesColumn = true;
						ColumnLabel = ColumnLabel.replace("_", "");
					}

					// A colon is added only when the label has none, so "Website" becomes
					// "Website:" while "Pin:" stays as it is.
					if (ColumnLabel.lastIndexOf(":") < 0) {
						ColumnLabel = ColumnLabel + ":";
					}

					// The real value is kept aside so a masked row can be revealed without reading
					// the database again.
					if (sensitive[index] && !values[index].trim().equals("") && values[index].trim() != null) {
						itemText.setOnClickListener(this);
						Sensitivecolumns[index] = ColumnLabel;
						Sensitivevalues[index] = values[index].trim();
					} else {
						Sensitivecolumns[index] = "";
						Sensitivevalues[index] = "";
					}

					itemCap.setText(ColumnLabel);

					// Sensitive rows always show the eye action: masked with eye_blue when
					// DBManager's mask setting is on, otherwise shown in full with eye_blue_off.
					if (sensitive[index]) {
						if (DBManager.IsMaskSensitiveData(mContext) && !values[index].trim().equals("")
								&& values[index].trim() != null) {
							itemText.setText(TaptoViewStr);
							actionIV.setImageResource(R.drawable.eye_blue);
							actionIV.setVisibility(View.VISIBLE);
							rl_details_action.setVisibility(View.VISIBLE);
						} else {
							itemText.setText(values[index].trim());
							actionIV.setImageResource(R.drawable.eye_blue_off);
							actionIV.setVisibility(View.VISIBLE);
							rl_details_action.setVisibility(View.VISIBLE);
						}

					}

					if (IsnotesColumn) {
						NotesView = vg;
					} else {
						// Add the inflated layout to the base layout
						itemList.addView(vg);
					}

					// Screens 500 pixels wide or less get 16 sp captions and 18 sp values in the
					// default typeface.
					if (getActivity().getWindowManager().getDefaultDisplay().getWidth() <= 500) {
						itemCap.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
						itemText.setTypeface(Typeface.DEFAULT);
						itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
					}
				}
			}

		}

		// The attachment type id comes from the table name with every 't' removed, so a table
		// named t12 is looked up as 12.
		SQLiteDatabase db = mContext.openOrCreateDatabase("MSDB.db", SQLiteDatabase.OPEN_READWRITE, null);
		long TypeId = DBManager.get_id(db, Integer.parseInt(String.valueOf(lastMemTable.replace("t", ""))));
		Attachments ObjAttachments = DBManager.CheckAndGetAttachment(mContext, db, String.valueOf(row_id), TypeId);

		// The photo strip is added only when the attachment list is non-empty.
		if (ObjAttachments != null && !ObjAttachments.AttachmentList.equals("")) {
			int photosquresize = DBManager.ConvertDPToPixcelSize(mContext, 100);

			final ViewGroup photosview = (ViewGroup) inflater.inflate(R.layout.makenote_photos, itemList, false);
			LinearLayout photo_container = (LinearLayout) photosview.findViewById(R.id.photo_container);
			final String PhotosList = ObjAttachments.AttachmentList;

			if (!PhotosList.equals("")) {
				Log.d("Jordan", "PhotosList:" + PhotosList);
				Log.d("Jordan", "imageContext present:" + (ObjAttachments.imageContext != null));
				// The list is comma-separated file names, and all of them are decrypted with one
				// Blowfish instance built from the SHA-256 bytes of the record's image context.
				String[] PhotosListArray = PhotosList.split(",");

				final String imageContext = ObjAttachments.imageContext;
				Blowfish BFImgContx = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(imageContext));

				for (int i = 0; i < PhotosListArray.length; i++) {
					final String fname = PhotosListArray[i];
					final View PhotoView = inflater.inflate(R.layout.makenote_photos_view, null);
					ImageView IV_photo = (ImageView) PhotoView.findViewById(R.id.IV_photo);
					RelativeLayout layout = (RelativeLayout) PhotoView.findViewById(R.id.rl_view_photo);
					ImageView IV_del_photo = (ImageView) PhotoView.findViewById(R.id.IV_del_photo);
					// The delete control of the shared photo layout is hidden, so photos cannot be
					// removed from this screen.
					IV_del_photo.setVisibility(View.GONE);

					byte[] imgbyte = DBManager.DecryptPhotoFile(mContext, BFImgContx, fname);

					// A null or empty decryption result shows a placeholder instead of a decoded
					// bitmap.
					if (imgbyte != null && imgbyte.length > 0) {
						Bitmap btm = BitmapFactory.decodeByteArray(imgbyte, 0, imgbyte.length);
						IV_photo.setImageBitmap(btm);
					} else {
						IV_photo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.imageplaceholder));
					}

					IV_photo.setTag(PhotosListArray[i]);
					IV_photo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only names starting with ms_ open the full-size viewer, which is
							// passed the file name and the image context.
							if (v.getTag().toString().startsWith("ms_")) {
								Intent objintent = new Intent(mContext, DisplayImage.class);
								objintent.putExtra("name", fname);
								objintent.putExtra("imagecontext", imageContext);
								startActivity(objintent);
							}
						}
					});

					// Each thumbnail is added as a square of 100 dp converted to pixels.
					photo_container.addView(PhotoView, photosquresize, photosquresize);
				}
			}
			itemList.addView(photosview);
		}

		// The handle stays open until here because the type id and attachment lookups both use it.
		db.close();

		// Adding the notes row last puts it below the fields and the photos.
		if (NotesView != null)
			itemList.addView(NotesView);
	}

	/**
	 * A long press on a field posts its value as a notification rather than copying it to the
	 * clipboard; for type 2 fields it opens the launch options chooser and saves the pick as the
	 * default. It always returns true, which consumes the long press so no click follows.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (Constants.DEBUG)
			Log.d("Jordan", "onLongClick = " + v.getId());

		if (v.getTag() != null) {
			if (Constants.DEBUG)
				Log.d("Jordan", "v.getTag().toString() = " + v.getTag().toString());
			if (v.getTag().toString().startsWith("_IMAGEBUTTON_")) {
				String indexStr = v.getTag().toString().replace("_IMAGEBUTTON_", "");
				int ind = Integer.valueOf(indexStr);
				String clip = values[ind];
				String Description = tableValue.values[1];
				if (types[ind] == 2) {
					DrawAutoCopyOptions("_URL_" + values[ind], true);
					return true;
				}
				AddToNotificationBar(Description, DecodeColumnName.GetValue(columns[ind].trim()), clip);
				Toast.makeText(mContext, R.string.FieldDataCopiedToast, Toast.LENGTH_LONG).show();
			} else if (v.getTag().toString().startsWith("_URL_")) {
				DrawAutoCopyOptions(v.getTag().toString(), true);
			}
		}

		return true;
	}

	/**
	 * The menu order differs from the option numbers: the first entry runs option 1, the second
	 * option 0, the third option 2 and the fourth option 3. SavePrefOnLaunch is passed through so
	 * LaunchURL can store the pick as the default.
	 */
	private void DrawAutoCopyOptions(final String url, final Boolean SavePrefOnLaunch) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		DBManager.GetDialogTitleView(mContext, builder, R.string.DefaultLaunchOptionsTitleStr);

		CharSequence items[] = { getString(R.string.mBrowserLoginAssist), getString(R.string.NoCopyStr),
				getString(R.string.PassOnClipUnameOnNBStr), getString(R.string.PassAndUnameOnNBStr) };

		final String[] values = { "1", "0", "2", "3" };

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				LaunchURL(Integer.parseInt(values[item]), url, SavePrefOnLaunch);
			}
		});

		builder.setNegativeButton(R.string.CancelLaunchStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Carries out one launch option: 0 opens the link with nothing copied, 1 hands the URL, user
	 * name and password to DBManager's browser activity, 2 puts the password on the clipboard and
	 * the user name in a notification, 3 posts both as notifications, and 4 shows the chooser
	 * again without saving. Options 0 to 3 store themselves as the default only when
	 * SavePrefOnLaunch is true; other numbers do nothing.
	 */
	private void LaunchURL(final int LaunchOption, final String url, final Boolean SavePrefOnLaunch) {
		String Description = tableValue.values[1];
		switch (LaunchOption) {
		case 0:
			LaunchURL(url);
			Toast.makeText(mContext, R.string.NoCopyToastStr, Toast.LENGTH_LONG).show();
			if (SavePrefOnLaunch)
				DBManager.setUrlLaunchOptionValue(mContext, LaunchOption);
			break;

		case 1:
			DBManager.StartBrowserActivity(mContext, url, userNameField, passwordField, lastMemTable,
					String.valueOf(row_id), Boolean.parseBoolean("true"));
			if (SavePrefOnLaunch)
				DBManager.setUrlLaunchOptionValue(mContext, LaunchOption);
			break;

		case 2:
			DBManager.CopyClipboardText(mContext, passwordField);
			AddToNotificationBar(Description, getString(R.string.UsernameStr), userNameField);
			LaunchURL(url);
			Toast.makeText(mContext, R.string.PassOnClipUnameOnNBToastStr, Toast.LENGTH_LONG).show();
			if (SavePrefOnLaunch)
				DBManager.setUrlLaunchOptionValue(mContext, LaunchOption);
			break;

		case 3:
			AddToNotificationBar(Description, getString(R.string.UsernameStr), userNameField);
			AddToNotificationBar(Description, getString(R.string.PasswordStr), passwordField);
			LaunchURL(url);
			Toast.makeText(mContext, R.string.PassAndUnameOnNBStr, Toast.LENGTH_LONG).show();
			if (SavePrefOnLaunch)
				DBManager.setUrlLaunchOptionValue(mContext, LaunchOption);
			break;

		case 4:
			DrawAutoCopyOptions(url, false);
			break;
		}
	}

	/**
	 * Posts a notification whose tap starts CopyToClipboard with the field value carried as the
	 * intent action. The title is the record and field name, or the value itself when either name
	 * is empty.
	 */
	private void AddToNotificationBar(final String RecordName, final String FieldName, final String FieldValue) {
		String ns = Context.NOTIFICATION_SERVICE;
		final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
		CharSequence contentTitle;
		if (!FieldName.equals("") && !RecordName.equals("")) {
			contentTitle = RecordName + ": " + FieldName;
		} else {
			contentTitle = FieldValue;
		}

		Notification notification = new Notification(R.drawable.icon, contentTitle, System.currentTimeMillis());
		Intent notificationIntent = new Intent(mContext, CopyToClipboard.class);

		notificationIntent.setAction(FieldValue);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		if (Constants.DEBUG)
			Log.d("Jordan", "FieldValue set for " + FieldName);
		// Intents whose actions differ are distinct pending intents, so each value gets its own
		// even though every call uses request code 0.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

		notification.setLatestEventInfo(mContext, contentTitle, getString(R.string.CopytoClipboardStr),
				contentIntent);
		// The id is the time of day as hour, minute, second and millisecond: at 14:05:09.123 the
		// text is 140509123, and the largest possible, 245959999, still fits in an int.
		SimpleDateFormat formatDate = new SimpleDateFormat("kkmmssSSS");
		final String s = formatDate.format(new Date().getTime());

		mNotificationManager.notify(Integer.parseInt(s), notification);

		// The notification is cancelled after 120000 ms, two minutes, through a handler on the
		// calling thread; any failure of that cancel is ignored.
		Handler h = new Handler();
		long delayInMilliseconds = 120000;

		h.postDelayed(new Runnable() {
			public void run() {
				try {
					mNotificationManager.cancel(Integer.parseInt(s));
				} catch (Exception e) {

				}
			}
		}, delayInMilliseconds);
	}

	/**
	 * Goes through LaunchURLClick so opening the link also waits for a running background process.
	 */
	private void LaunchURL(final String url) {
		LaunchURLStr = url;
		LaunchURLClick();
	}

	/**
	 * Dispatches by view id for the favorite area and the header buttons, and by tag prefix for
	 * row views: _ACTIONIMAGEVIEW_ runs the row's action and _IMAGEBUTTON_ copies its value to the
	 * clipboard.
	 */
	@Override
	public void onClick(View v) {
		if (Constants.DEBUG)
			Log.d("Jordan", "ItemInfo: onClick = " + v + " == " + v.getTag());
		if (v.getId() == R.id.LL_favImgId) {
			// The updated flag is raised on every favorite tap, whichever way it toggles.
			DBManager.setDbUpdatedFlag(mContext, 1);
			// SetFavoriteImage stores these same literals as tags, so the reference comparison
			// matches.
			if (v.getTag() == "star") {
				DBManager.SaveFavFlag(mContext, lastMemTable, row_id, false);
				MainCache.RebuildArrayListOnFavoriteChange(mContext, mContext.getFilesDir(), String.valueOf(row_id),
						lastMemTable, "FALSE");
				SetFavoriteImage(true);
			} else if (v.getTag() == "star_gray") {
				DBManager.SaveFavFlag(mContext, lastMemTable, row_id, true);
				MainCache.RebuildArrayListOnFavoriteChange(mContext, mContext.getFilesDir(), String.valueOf(row_id),
						lastMemTable, "TRUE");
				SetFavoriteImage(false);
			}

			boolean ShowFavouriteOnly = DBManager.GetBooleanFlag(mContext, "ShowFavoritesOnlyFlag", false);

			// With the favorites-only filter on, the main list is refreshed and this record's
			// detail view is replaced by a new instance, which reads the record again.
			if (ShowFavouriteOnly) {
				ItemInfoFragment detailsFrag = (ItemInfoFragment) getFragmentManager().findFragmentById(R.id.details);
				if (detailsFrag != null && detailsFrag.isAdded()) {
					((FragmentNotification) getActivity()).fragmentAction(detailsFrag, FragmentNotification.RefreshMainView, 0, "");

					ItemInfoFragment details = ItemInfoFragment.newInstance(mContext, lastMemTable, Integer
							.parseInt(String.valueOf(row_id)));
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.details, details, "detail");
					DBManager.AddTransitionAnimationToFragment(ft, false);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();
				}
			}
		} else if (v.getId() == R.id.LockImagebtn) {
			LockApplication();
		} else if (v.getId() == R.id.ShareImagebtn) {
			ShareRecord();
		} else if (v.getId() == R.id.EditImagebtn) {
			EditRecordClick();
		} else if (v.getId() == R.id.DeleteImagebtn) {
			DeleteRecordClick();
		} else {
			if (v.getTag() != null && v.getTag().toString().startsWith("_ACTIONIMAGEVIEW_")) {
				String indexStr = v.getTag().toString().replace("_ACTIONIMAGEVIEW_", "");
				int index = Integer.valueOf(indexStr);
				final String tappedvalue = values[index];
				// Sensitive rows toggle between the mask and the kept value, flipping the eye
				// image with them; the row's value view is found two parents up from the action
				// area.
				if (sensitive[index] && !values[index].trim().equals("") && values[index].trim() != null) {
					ImageView actionIV = (ImageView) v.findViewById(R.id.actionIV1);
					ViewGroup objVG = (ViewGroup) v.getParent().getParent();
					TextView tv1 = (TextView) objVG.findViewById(R.id.itemText);

					if (tv1 != null) {
						if (tv1.getText().toString().endsWith(TaptoViewStr)) {
							tv1.setText(Sensitivevalues[index]);
							actionIV.setImageResource(R.drawable.eye_blue_off);
						} else {
							tv1.setText(TaptoViewStr);
							actionIV.setImageResource(R.drawable.eye_blue);
						}
					}
				} else if (types[index] == 4) {
					if (!DBManager.isNook(mContext) && DBManager.isCallingSupported(mContext)) {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + tappedvalue));
						startActivity(intent);
					}
				} else if (types[index] == 2) {
					// The auto-copy flag makes the first URL tap special: if either auto-copy
					// setting is on, the user is asked once and continuing runs option 1 and saves
					// it. After that first tap the flag is set, whatever was chosen.
					boolean Upgraded = DBManager.GetBooleanFlag(mContext, "AutoCopyUpgradFlag", false);

					// A record's own open option, when it is not -1, wins over the stored default
					// and is never saved as the default.
					int RecordOpenOption = DBManager.OpenWebUrlRecordOpenOption(mContext, lastMemTable, row_id);

					if (!Upgraded) {
						if (DBManager.isAutoCopyUserName(mContext) || DBManager.isAutoCopyPassword(mContext)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							DBManager.GetDialogTitleView(mContext, builder, R.string.AutoCopyAlertTitle);

							builder.setMessage(R.string.AutoCopyAlertMessage).setCancelable(true).setPositiveButton(
									R.string.ContinueLaunchStr, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											LaunchURL(1, tappedvalue,
													Boolean.parseBoolean("true"));
										}
									});

							builder.setNegativeButton(R.string.CancelLaunchStr, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});

							AlertDialog alert = builder.create();
							alert.show();
						} else if (RecordOpenOption != -1) {
							LaunchURL(RecordOpenOption, tappedvalue, Boolean.parseBoolean("false"));
						} else {
							int launchval = DBManager.getUrlLaunchOptionValue(mContext);
							LaunchURL(launchval, tappedvalue, Boolean.parseBoolean("true"));
						}

						DBManager.setBooleanFlag(mContext, "AutoCopyUpgradFlag", true);
					} else if (RecordOpenOption != -1) {
						LaunchURL(RecordOpenOption, tappedvalue, Boolean.parseBoolean("false"));
					} else {
						int launchval = DBManager.getUrlLaunchOptionValue(mContext);
						LaunchURL(launchval, tappedvalue, Boolean.parseBoolean("true"));
					}
				} else if (types[index] == 5) {
					// Type 5 opens a mail composer addressed to the field's value.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { values[index] });
					intent.setType("message/rfc822");
					startActivity(intent);
				}
			}

			// The copy tag is shared by the row's caption, value text and copy area, so tapping
			// any of them copies the value.
			if (v.getTag().toString().startsWith("_IMAGEBUTTON_")) {
				String indexStr = v.getTag().toString().replace("_IMAGEBUTTON_", "");
				int ind = Integer.valueOf(indexStr);
				// Three parents up reaches the container that holds the copied indicator.
				ViewGroup objVG = (ViewGroup) v.getParent().getParent().getParent();
				String clip = values[ind];
				Log.d("Jordan", "clip index:" + ind);

				// The copied indicator fades in over 500 ms, and one second later fades out over
				// 500 ms and is hidden.
				final LinearLayout view_ctc = (LinearLayout) objVG.findViewById(R.id.view_ctc);
				view_ctc.clearAnimation();
				if (view_ctc != null) {
					Animation animation = new AlphaAnimation(0, 1);
					animation.setDuration(500);
					animation.setFillAfter(true);
					view_ctc.startAnimation(animation);
					view_ctc.setVisibility(View.VISIBLE);
				}

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Animation animation = new AlphaAnimation(1, 0);
						animation.setDuration(500);
						animation.setFillAfter(true);
						view_ctc.startAnimation(animation);
						view_ctc.setVisibility(View.GONE);
					}
				}, 1000);

				// The clipboard copy runs right away; the animation timing does not delay it.
				DBManager.CopyClipboardText(mContext, clip);
			}
		}
	}

	/**
	 * Locks only when DBManager reports a session, a non-empty IsLoggedIn; otherwise a short toast
	 * is shown.
	 */
	private void LockApplication() {
		if (!DBManager.IsLoggedIn.equals("")) {
			LockApplicationClick();
		} else {
			Toast.makeText(mContext, R.string.LockMsg, 0).show();
		}
	}

	/**
	 * The entries depend on calling support, with SMS left out when it is missing. The click
	 * handler checks the same condition again to map positions to actions, so the two checks must
	 * stay in step.
	 */
	public void ShareRecord() {
		String[] shareList = null;
		if (DBManager.isNook(mContext) || !DBManager.isCallingSupported(mContext)) {
			shareList = new String[] { getString(R.string.emailStr), getString(R.string.clipboardStr) };
		} else {
			shareList = new String[] { getString(R.string.emailStr), getString(R.string.smsStr),
					getString(R.string.clipboardStr) };
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		DBManager.GetDialogTitleView(mContext, builder, R.string.shareSelectDialogTitleStr);

		final ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(mContext, R.layout.alertdialoglist,
				shareList);
		builder.setAdapter(array_adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The text is built when an entry is picked, from the arrays as they are at that
				// moment.
				String recordText = buildRecordText();
				if (DBManager.isNook(mContext) || !DBManager.isCallingSupported(mContext)) {
					switch (item) {
					case 0:
						DBManager.ShareViaEmail(mContext, recordText);
						break;
					case 1:
						DBManager.ShareViaClipBoard(mContext, recordText);
						break;
					}
				} else {
					switch (item) {
					case 0:
						DBManager.ShareViaEmail(mContext, recordText);
						break;
					case 1:
						DBManager.ShareViaSMS(mContext, recordText);
						break;
					case 2:
						DBManager.ShareViaClipBoard(mContext, recordText);
						break;
					}
				}
			}
		});

		AlertDialog shareDialog = builder.create();
		shareDialog.show();
	}

	private void DeleteRecord() {

	}

	/**
	 * Starts with the title from column 1, then adds one "label: value" line for each non-empty
	 * value before the last, so the result reads like "Title\nLabel: value\n".
	 */
	private String buildRecordText() {
		StringBuilder sb = new StringBuilder();

		sb.append(tableValue.values[1] + "\n");

		int i = 0;
		for (; i < values.length - 1; i++) {
			if (values[i] != null && !values[i].equals("")) {
				sb.append(DecodeColumnName.GetValue(columns[i].trim()) + ": " + values[i] + "\n");
			}
		}
		// The last value is labelled with the notes caption instead of its column name.
		if (values[i] != null && !values[i].equals("")) {
			sb.append(getString(R.string.notesStr) + ": " + values[i] + "\n");
		}

		return sb.toString();
	}

	@Override
	public void onResume() {

		if (Constants.DEBUG)
			Log.d("Jordan", "DetailsFragment - onResume");

		super.onResume();
	}

	@Override
	public void onPause() {
		if (Constants.DEBUG)
			Log.d("Jordan", "DetailsFragment - onPause");

		super.onPause();
	}

	/**
	 * Asks the background process to stop by clearing the thread state, shows a progress dialog
	 * that cannot be cancelled, and stores the interruption time. A new thread then checks the
	 * running flag once a second and, once it is false, sends message 0 so the handler dismisses
	 * the dialog and replays ClickedEvent. Callers set ClickedEvent before calling.
	 */
	private void StopAutoSyncProcess() {
		DBManager.setThreadState(mContext, false);
		Toast.makeText(mContext, getString(R.string.AutoSyncCancellingStr), Toast.LENGTH_LONG).show();

		progressdetails = ProgressDialog.show(mContext, "", getString(R.string.AutoSyncCancellingStr), true, false);

		Calendar calendar = Calendar.getInstance();
		DBManager.SetLongSharedPrefValue(mContext, "AutoSyncInterruptedTime", calendar.getTimeInMillis());

		Thread tdetail = new Thread() {
			public void run() {
				// An interrupted sleep is ignored, so the loop ends only when the running flag
				// clears.
				while (true) {
					if (DBManager.GetBooleanFlag(mContext, "AutoSyncProcessRunningFlag", false)) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					} else {
						break;
					}
				}

				handler.sendEmptyMessage(0);
			}
		};

		tdetail.start();
	}

	/**
	 * While a background process runs, the delete is deferred and asked again once it stops;
	 * otherwise a confirmation dialog deletes the record on OK.
	 */
	public void DeleteRecordClick() {
		if (DBManager.CheckBackgroundProcessRunning(mContext)) {
			ClickedEvent = "DeleteRecordClick";
			StopAutoSyncProcess();
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			DBManager.GetDialogTitleView(mContext, alert, R.string.delConfirmation);

			alert.setMessage(R.string.delQun).setPositiveButton(R.string.okBtnStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					try {
						// A failed delete is logged, and the cache rebuild and the update flags
						// below are skipped.
						DBManager.deleteRecordFromTable(mContext, lastMemTable, row_id);
					} catch (Exception e) {
						CustomExceptionHandler.putlog(e, "Details View >> Delete Record");
						return;
					}
					
					// The cache update uses the column names from tableValue and the values still
					// held by this fragment.
					MainCache.RebuildArrayListOnEditDelete(mContext, "delete",mContext.getFilesDir(), Long.toString(row_id),
							lastMemTable, tableValue.columns, values);
					DBManager.setDbUpdatedFlag(mContext, 1);
					ItemInfoFragment detailsFrag = (ItemInfoFragment) getFragmentManager().findFragmentById(
							R.id.details);
					// The activity is told to refresh after the delete only when the details slot
					// holds an added ItemInfoFragment, and the cast requires the activity to
					// implement FragmentNotification.
					if (detailsFrag != null && detailsFrag.isAdded()) {
						((FragmentNotification) getActivity()).fragmentAction(detailsFrag, FragmentNotification.RefreshMainViewOnDelete, 0, "");
					}
					DBManager.UpdateRecordSetFlagWithTimer(mContext);
				}					
			}).setNegativeButton(R.string.cancelStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.show();
		}
	}

	/**
	 * Background auto sync is switched off before the editor for this table and record replaces
	 * this fragment in the details slot.
	 */
	public void EditRecordClick() {
		if (DBManager.CheckBackgroundProcessRunning(mContext)) {
			ClickedEvent = "EditRecordClick";
			StopAutoSyncProcess();
		} else {
			Constants.AllowToRunBackgroundAutoSync = false;
			
			EditRecordFragment details = EditRecordFragment
					.newInstance(mContext, lastMemTable, row_id, 0, true);
			FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			DBManager.AddTransitionAnimationToFragment(ft, false);
			ft.replace(R.id.details, details);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}

	/**
	 * Clears the stored auth string and starts the login screen, or defers that until the
	 * background process stops.
	 */
	private void LockApplicationClick() {
		if (DBManager.CheckBackgroundProcessRunning(mContext)) {
			ClickedEvent = "LockApplicationClick";
			StopAutoSyncProcess();
		} else {
			DBManager.ClearAuthStr(mContext);
			Intent login = new Intent(mContext, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
		}
	}

	/**
	 * LaunchURLStr must be set first, by LaunchURL(String) or earlier for a deferred replay, which
	 * reuses the value left in the field.
	 */
	private void LaunchURLClick() {
		if (DBManager.CheckBackgroundProcessRunning(mContext)) {
			ClickedEvent = "LaunchURLClick";
			StopAutoSyncProcess();
		} else {

			LaunchURLStr = LaunchURLStr.toString().replace("_URL_", "");

			if (!LaunchURLStr.regionMatches(true, 0, "http://", 0, "http://".length()) && !LaunchURLStr.regionMatches(true, 0, "https://", 0, "https://".length())) {
				LaunchURLStr = "http://" + LaunchURLStr.trim();
				Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(LaunchURLStr.trim()));
				startActivity(viewIntent);
			} else {
				String trimmedURL = LaunchURLStr.trim();
				int schemeEnd = trimmedURL.indexOf("://");
				Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(trimmedURL.substring(0, schemeEnd)
						.toLowerCase() + trimmedURL.substring(schemeEnd)));
				startActivity(viewIntent);
			}
		}
	}
}
