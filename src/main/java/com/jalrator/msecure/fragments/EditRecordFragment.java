/*
 * Creates or edits one record of a record type, including its encrypted photos. newInstance puts
 * the target table, row id, duplicate flag and the record's photo list into static fields before
 * any instance exists. onCreateView loads the type's columns into the values array and builds one
 * editable row per field from index 6 up, and the text and focus listeners write edits back into
 * that array. Save and delete run off the UI thread in run(), selected by ProgressProcessFlag, and
 * the handler then dismisses the progress dialog and either shows ErrorStr or hands control back
 * through RightPaneLastProcess. Photos pass from camera or gallery through a crop activity, then
 * are Blowfish-encrypted with a key hashed from PhotoImageContext and named in the comma-separated
 * PhotosList.
 */
package com.jalrator.msecure.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrator.msecure.Custom;
import com.jalrator.msecure.CustomExceptionHandler;
import com.jalrator.msecure.InternalStorageContentProvider;
import com.jalrator.msecure.ItemInfo;
import com.jalrator.msecure.Login;
import com.jalrator.msecure.MainCache;
import com.jalrator.msecure.PickImage;
import com.jalrator.msecure.R;
import com.jalrator.msecure.cropimage.CropImage;
import com.jalrator.msecure.data.Attachments;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.TableBean;
import com.jalrator.msecure.data.TypeBean;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Blowfish;
import com.jalrator.msecure.util.DecodeColumnName;
import com.jalrator.msecure.util.EncodeColumnName;
import com.jalrator.msecure.util.SHA256;
import com.jalrator.msecure.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class EditRecordFragment extends Fragment implements TextWatcher,
		View.OnClickListener, View.OnFocusChangeListener, Runnable {
	/**
	 * Static, so it is shared by every instance and by MyAlertDialogFragment; newInstance sets it
	 * and onCreate replaces it with the current activity.
	 */
	private static Context mContext;
	private LinearLayout itemList, groupid_ll, categoryid_ll;
	private ViewGroup photosview = null;
	private ProgressDialog pd;
	/**
	 * Empty means the last background step succeeded; run() clears it, ValidateOnSave and
	 * localSave set it, and the handler and MyAlertDialogFragment read it.
	 */
	public static String ErrorStr = "";
	private ArrayList<GroupsBean> groupsArrayList;
	/**
	 * Filled by populateViews in column order, so entry j holds the editor for values[j + 6];
	 * localSave copies the editors back by that mapping.
	 */
	private ArrayList<EditText> ObjEditText;
	private GroupListItemAdapter GlistAdapter;
	/**
	 * Table the record was loaded from, kept apart from lastMemTable so delete and the type-change
	 * save can remove the row from its old table.
	 */
	private static String RecordTableName;
	private static boolean editView;
	/**
	 * In edit mode this starts as the loaded table; each type pick in ShowGroupTypesDialog sets it
	 * to the type that was selected before the pick.
	 */
	private static String currentTable;
	/**
	 * Table of the type now selected; its first character is dropped for description and icon
	 * lookups and "p" is prefixed for the field-type lookup.
	 */
	private static String lastMemTable;
	/**
	 * A value above 0 marks an existing record; after an insert it is replaced by the new ID so
	 * the info page opens the saved row.
	 */
	private static Long row_id;
	private LayoutInflater inflater;
	/**
	 * Index into values of the field that last gained focus; the shared afterTextChanged writes
	 * into this slot.
	 */
	private int position = 0;
	private ArrayList<TypeBean> typesArrayList = null;
	private int groupID;
	private ImageView favoriteBtn, catImage;
	private TextView groupBtn, grouplbl, categoryId;
	private RelativeLayout icon_rl;
	/**
	 * 1 means the record is being duplicated: the description gets a suffix, the delete button is
	 * hidden, save inserts a new row and the photo files are copied.
	 */
	private static int dupFlag = 0;
	private String imageId;
	/**
	 * One record in column order: 0 holds the table name (the row id while updating), 1 the
	 * description, 3 the favorite flag, 5 the group id, T_COLUMN_TIMAGE the icon, and 6 onward the
	 * user fields.
	 */
	private String values[];
	/**
	 * Field type codes for the selected type; entry j describes values[j + 6].
	 */
	private int type[];
	/* table info */
	private TableBean tableValue, local_tableValue;
	private ImageButton SaveImagebtn, CancelImagebtn, LockImagebtn, DeleteImagebtn;
	private int ProgressProcessFlag = 0;// 1 for save, 2 for delete
	/**
	 * The notes row is held back here so populateViews can add it below the photos block.
	 */
	private View NotesView = null;
	/**
	 * Set when the icon picker is opened, so that cancelling still marks the database as updated
	 * and refreshes the list.
	 */
	private boolean NeedRefreshLeftPanel = false;
	private String title;
	private EditText desText;
	/**
	 * When true and a record exists, the dual-pane return path opens the item info page instead of
	 * resetting the menu.
	 */
	private static Boolean BackToItemInfoPage = false;
	private static final int REQUEST_CODE_GALLERY = 11;
	private static final int REQUEST_CODE_TAKE_PICTURE = 12;
	private static final int REQUEST_CODE_CROP_IMAGE = 13;
	/**
	 * Plain image from camera or gallery awaiting crop and encryption; deleteTempPhoto removes it
	 * after each crop or failed step.
	 */
	private File mFileTemp;
	private GridView mGrid;
	/**
	 * Scratch copy of the old values while the array is rebuilt for a type with a different column
	 * count.
	 */
	public String[] t = new String[100];

	/**
	 * PhotosList holds comma-separated names of encrypted photo files; PhotoImageContext is the
	 * random string whose SHA-256 hash keys their Blowfish cipher.
	 */
	private static String PhotosList = "", PhotoImageContext="";
	/**
	 * Photos the user removed on screen; localSave deletes these files and records them only when
	 * the record is saved.
	 */
	private static String DeletePhotosList = "";
	
	/**
	 * Everything here is stored statically and the arguments bundle stays empty, so this must run
	 * before the fragment is created. Both photo lists are reset, but PhotoImageContext is kept; a
	 * new 30-character one is generated only when it is empty.
	 */
	public static EditRecordFragment newInstance(Context _mContext, String _currentTable, long _row_id, int _dupFlag, Boolean _BackToItemInfoPage) {
		mContext = _mContext;
		PhotosList = "";
		DeletePhotosList = "";
		EditRecordFragment f = new EditRecordFragment();
		Bundle args = new Bundle();
		if (Constants.DEBUG)
			Log.d("MsDebug", "DetailsFragment - newInstance: _currentTable = "+ _currentTable);
		if (Constants.DEBUG)
			Log.d("MsDebug", "DetailsFragment - newInstance: _row_id = " + _row_id);
		if (Constants.DEBUG)
			Log.d("MsDebug", "DetailsFragment - newInstance: _dupFlag = " + _dupFlag);
		row_id = _row_id;
		dupFlag = _dupFlag;
		BackToItemInfoPage = _BackToItemInfoPage;
		// A positive row id selects edit mode and loads the stored attachment entry for that row.
		if (row_id > 0) {
			editView = true;
			lastMemTable = _currentTable;
			currentTable = _currentTable;
			RecordTableName = currentTable;
			SQLiteDatabase db = mContext.openOrCreateDatabase("MSDB.db", 0, null);
			// Type ids come from the table name with every "t" removed and parsed, e.g. "t12"
			// becomes 12.
			long TypeId = DBManager.get_id(db, Integer.parseInt(currentTable.replace("t", "")));
			Attachments ObjAttachments = DBManager.CheckAndGetAttachment(mContext, db, row_id.toString(), TypeId);
			// An existing attachment entry supplies both the photo list and the key string it was
			// encrypted with, so the old photos can be decrypted.
			if(ObjAttachments!=null) {
				PhotosList = ObjAttachments.AttachmentList;
				PhotoImageContext = ObjAttachments.imageContext;
			}
			else if (PhotoImageContext.equals(""))
				PhotoImageContext = DBManager.GeneratePassword(30, true, true, true, true, false);
			db.close();
		} else {
			editView = false;
			// A new record opens in the type that was saved last.
			lastMemTable = DBManager.getLastType(mContext);
			if (PhotoImageContext.equals(""))
				PhotoImageContext = DBManager.GeneratePassword(30, true, true, true, true, false);
		}
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The context is this instance's activity, which is a new one after the system recreates it.
		mContext = getActivity();
		NeedRefreshLeftPanel = false;
		// Check to auto lock the system
		if (Constants.AutoLockSystem(mContext, true)) {
			DBManager.ClearAuthStr(mContext);
			Intent login = new Intent(mContext, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// The user theme is applied before super.onCreate so views built afterwards pick it up.
		SetTheme(true);
		super.onCreate(savedInstanceState);
	}

	/**
	 * true applies the stored theme (codes 0 to 3; any other code leaves the theme as is); false
	 * switches to CustomTheme. populateViews brackets its row inflation with true then false.
	 */
	private void SetTheme(boolean setdefault) {
		if (setdefault) {
			int theme = DBManager.getTheme(mContext);
			if (theme == 0)
				mContext.setTheme(R.style.Theme_Black);
			else if (theme == 1)
				mContext.setTheme(R.style.Theme_Light);
			else if (theme == 2)
				mContext.setTheme(R.style.Theme_Gray);
			else if (theme == 3)
				mContext.setTheme(R.style.Theme_Blue);
		} else
			mContext.setTheme(R.style.CustomTheme);
	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup container, Bundle savedInstanceState) {
		inflater = _inflater;

		View convertView = inflater.inflate(R.layout.makenote, null);
		DrawerLayout mDrawerLayout = (DrawerLayout) convertView.findViewById(R.id.drawer_layout);
		// Only the right drawer is locked closed; the layout's other drawers stay as the layout
		// defines them.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,convertView.findViewById(R.id.right_drawer_layout));
		catImage = (ImageView) convertView.findViewById(R.id.catImage);
		icon_rl = (RelativeLayout) convertView.findViewById(R.id.icon_rl);
		categoryId = (TextView) convertView.findViewById(R.id.categoryId);
		categoryid_ll = (LinearLayout) convertView.findViewById(R.id.categoryid_ll);
		desText = (EditText) convertView.findViewById(R.id.desText);
		groupBtn = (TextView) convertView.findViewById(R.id.groupBtn);
		groupid_ll = (LinearLayout) convertView.findViewById(R.id.groupid_ll);
		grouplbl = (TextView) convertView.findViewById(R.id.grouplbl);
		favoriteBtn = (ImageView) convertView.findViewById(R.id.favoriteBtn);
		itemList = (LinearLayout) convertView.findViewById(R.id.itemList);
		SaveImagebtn = (ImageButton) convertView.findViewById(R.id.SaveImagebtn);
		CancelImagebtn = (ImageButton) convertView.findViewById(R.id.CancelImagebtn);
		LockImagebtn = (ImageButton) convertView.findViewById(R.id.LockImagebtn);
		DeleteImagebtn = (ImageButton) convertView.findViewById(R.id.DeleteImagebtn);

		SaveImagebtn.setOnClickListener(this);
		CancelImagebtn.setOnClickListener(this);
		LockImagebtn.setOnClickListener(this);
		DeleteImagebtn.setOnClickListener(this);
		categoryid_ll.setOnClickListener(this);
		icon_rl.setOnClickListener(this);
		groupid_ll.setOnClickListener(this);
		favoriteBtn.setOnClickListener(this);
		
		desText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		Util.setFontSize(mContext, desText, Constants.EDIT_RECORD_FIELD_OFFSET);
		Util.setFontSize(mContext, groupBtn, Constants.EDIT_RECORD_FIELD_OFFSET);
		Util.setFontSize(mContext, grouplbl, Constants.EDIT_RECORD_FIELD_OFFSET);
		groupsArrayList = DBManager.getGroupsInfo(mContext, true);
		type = DBManager.getTypeForTable(mContext, "p" + lastMemTable);
		title = DBManager.getDescriptionForTable(mContext,lastMemTable.substring(1));
		imageId = DBManager.getIconForTable(mContext,lastMemTable.substring(1));
		// Passing -1 for a new record loads only the column names; the two separate loads let
		// tableValue follow type changes while local_tableValue keeps the record as read.
		tableValue = DBManager.getTableInfo(mContext, lastMemTable,editView == true ? row_id : -1);
		local_tableValue = DBManager.getTableInfo(mContext, lastMemTable,editView == true ? row_id : -1);
		categoryId.setText(DBManager.getDescriptionForTable(mContext, lastMemTable.substring(1)).trim().replaceAll("_"," "));
		// Stored values are copied only when the table has more than the six fixed columns;
		// without stored values an empty array the size of the column list is used.
		if (tableValue.values != null) {
			// "-1" in the icon column means the record uses its type's default icon.
			if (!tableValue.values[Constants.T_COLUMN_TIMAGE].equals("-1"))
				imageId = tableValue.values[Constants.T_COLUMN_TIMAGE];
			if (tableValue.columns.length > 6) {
				values = new String[tableValue.columns.length];
				values[0] = lastMemTable;
				if (editView) {
					values[Constants.T_COLUMN_TIMAGE] = tableValue.values[Constants.T_COLUMN_TIMAGE];
					// A stored description of null falls back to the type's title.
					values[1] = tableValue.values[1] == null ? title :tableValue.values[1];
					values[3] = tableValue.values[3];
					values[5] = tableValue.values[5];
					for (int i = 6; i < tableValue.values.length; i++)
						values[i] = tableValue.values[i];
				}
			}
		} 
		else
			values = new String[tableValue.columns.length];
		DBManager.SetImageViewByItemStyle(mContext, catImage, imageId);
		if (editView) {
			String s = values[1];
			// For a duplicate the suffix is added to the shown text only; values[1] picks it up
			// through the description listener or in localSave.
			if(dupFlag==1)
				s+=" "+getString(R.string.dupStr);
			desText.setText(s);
			Util.writeRequestedLog(desText.getText()+"- Record opended in Edit mode");
		} else {
			// A new record starts with every user field blank instead of null so the editors show
			// empty text.
			for (int i = 6; i < values.length; i++)
				values[i] = "";
		}
		populateViews();
		if (values[3] == null)
			values[3] = "";

		Boolean ShowFavouriteOnly = DBManager.GetBooleanFlag(mContext,
				"ShowFavoritesOnlyFlag", false);
		// The favorite star starts on if the record is marked "true" (any case) or the
		// show-favorites-only preference is on; the image tag, not the image, is the state
		// localSave reads.
		if (values[3].equalsIgnoreCase("true")
				|| ShowFavouriteOnly) {
			favoriteBtn.setImageResource(R.drawable.fav_on);
			favoriteBtn.setTag("star");
		} else {
			favoriteBtn.setImageResource(R.drawable.fav_off);
			favoriteBtn.setTag("star_gray");
		}
		// Group 1 is the fallback when the stored group id is not a number.
		groupID = 1;
		if (editView) {
			try {
				groupID = Integer.parseInt(values[5]);
			} catch (NumberFormatException e) {
				groupID = 1;
			}
			groupBtn.setText(DBManager.getGroupName(mContext, groupID));
		} else {

			int groupid = DBManager.getGroupViewID(mContext);

			// A group view id of 0 or -1 falls back to the last group used; any other id is the
			// group now being viewed.
			if (groupid == 0 || groupid == -1) {
				groupID = DBManager.getLastGroupID(mContext);
				groupBtn.setText(DBManager.getGroupName(mContext, groupID));
			} else {
				groupID = groupid;
				groupBtn.setText(DBManager.getGroupName(mContext, groupID));
			}
		}

		// The description has its own listener because it is not one of the tagged field editors
		// that the shared afterTextChanged tracks.
		desText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				values[1] = s.toString();
			}
		});
		
		// Delete is offered only for an existing record that is not being duplicated.
		if (editView && dupFlag!=1)
			DeleteImagebtn.setVisibility(View.VISIBLE);
		else
			DeleteImagebtn.setVisibility(View.GONE);

		return convertView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		// If the chosen icon can no longer be shown, the record goes back to its type's default
		// icon and the icon column is reset to "-1".
		boolean ImageExist = DBManager.SetImageViewByItemStyle(mContext, catImage, imageId);
		Log.d("MsDebug", "onResume - ImageExist = "+ImageExist);
		if (!ImageExist) {
			if (values[Constants.T_COLUMN_TIMAGE] != null)
				values[Constants.T_COLUMN_TIMAGE] = "-1";
			imageId = DBManager.getIconForTable(mContext, lastMemTable.substring(1));
			Log.d("MsDebug", "imageId = "+imageId);
			DBManager.SetImageViewByItemStyle(mContext, catImage, imageId);
		}
		super.onResume();
		// CustomTheme is set after super.onResume, after populateViews has already inflated rows
		// under the user theme.
		SetTheme(false);
	}

	private boolean ValidateOnSave() {
		boolean SaveOK = false;
		if (values.length > 1
				&& values[1] != null && values[1].length() > 0 && values[1].charAt(0) == '@')
			ErrorStr = getString(R.string.noAtDesStr);
		else
			SaveOK = true;
		return SaveOK;
	}

	/**
	 * Runs on the worker thread. Copies the on-screen state into values, writes the record, then
	 * writes its attachment entry. Returns false with ErrorStr set when the description is empty.
	 */
	private boolean localSave() {
		if (Constants.DEBUG)
			Log.d("MsDebug", "localSave");
		DBManager.setLastType(mContext, lastMemTable);
		if(Constants.DEBUG) Log.d("MsDebug", "values[Constants.T_COLUMN_TIMAGE] ="+values[Constants.T_COLUMN_TIMAGE]);
		// A null icon is stored as "-1", the default-icon marker.
		if (values[Constants.T_COLUMN_TIMAGE] == null)
			values[Constants.T_COLUMN_TIMAGE] = "-1";
		values[1] = desText.getText().toString();
		if (favoriteBtn.getTag().toString().equals("star"))
			values[3] = "TRUE";
		else
			values[3] = "FALSE";
		values[5] = Integer.toString(groupID);
		// Editors map to fields by offset 6, e.g. editor 0 fills values[6] and editor 3 fills
		// values[9].
		for (int j = 0; j < ObjEditText.size(); j++) {
			EditText _EdTxt = ObjEditText.get(j);
			if (_EdTxt != null)
				values[j + 6] = _EdTxt.getText()
						.toString();
		}
		
		DBManager.setLastGroupID(mContext, groupID);
		DBManager.SetStringSharedPrefValue(mContext, "lastFavorite",values[3]);
		long PhotoRecID;
		String tName = "";
		// Editing an existing record; a duplicate falls through to the insert branch with id 0.
		if (editView && dupFlag!=1) {
			// The type was changed: the row is deleted from its old table and inserted into the
			// new one, passing the old row id, and the returned id becomes row_id.
			if (currentTable != null && !currentTable.equals(lastMemTable) && !lastMemTable.equals(RecordTableName)) {
				DBManager.DeleteOnlyRecord(mContext, RecordTableName, row_id);
				MainCache.RebuildArrayListOnEditDelete(mContext, "delete",mContext.getFilesDir(),row_id.toString(), RecordTableName, null, null);

				Util.writeRequestedLog(desText.getText() + "- Record Inserting.");
				
				long randomID = DBManager.insertIntoTable(mContext, lastMemTable, tableValue.columns, values, row_id);
				
				Util.writeRequestedLog(desText.getText() + "- Record Inserted. ID:"+randomID);
				
				MainCache.RebuildArrayListOnAdd(mContext, mContext.getFilesDir(), randomID, lastMemTable);
				
				
				DBManager.setDbUpdatedFlag(mContext, 1);
				DBManager.setAutoBackupTimerByRecordSave(mContext);
				DBManager.UpdateRecordSetFlagWithTimer(mContext);
				row_id = randomID;
				tName = lastMemTable;
				PhotoRecID = randomID;
			} 
			else {
				
				// Updating requires a non-empty description; otherwise ErrorStr is set and nothing
				// is written.
				if (desText != null && desText.getText() != null
						&& desText.getText().toString().length() > 0) {
					// Slot 0 carries the row id during an update instead of the table name.
					values[0]= String.valueOf(row_id);
					// Every column named "__modDate__" gets the current time in milliseconds.
					for (int i = 0; i < tableValue.columns.length; i++) {
						if (tableValue.columns[i].equals("__modDate__"))
							values[i] = String.valueOf(new Date().getTime());
					}
					
					Util.writeRequestedLog(desText.getText()+ "- Record Updating");
					DBManager.updateTable(mContext, lastMemTable, tableValue.columns, values, desText.getText().toString(), row_id);
					Util.writeRequestedLog(desText.getText()+ "- Record Updated");

					MainCache.RebuildArrayListOnEditDelete(mContext, "edit",mContext.getFilesDir(),row_id.toString(), lastMemTable, tableValue.columns, values);
					
					DBManager.setDbUpdatedFlag(mContext, 1);

					DBManager.setAutoBackupTimerByRecordSave(mContext);
					DBManager.UpdateRecordSetFlagWithTimer(mContext);
					tName = lastMemTable;
					PhotoRecID = row_id;
				} 
				else {
					ErrorStr = getString(R.string.addDataWarning);
					return false;
				}
			}
		} else {
			if (desText.getText() != null
					&& desText.getText().toString().length() > 0) {
				values[1] = desText.getText()
						.toString();
				
				Util.writeRequestedLog(desText.getText()+ "- Record Inserting");
				// An id of 0 lets insertIntoTable choose the new row's id.
				long randomID = DBManager.insertIntoTable(mContext, lastMemTable, tableValue.columns, values, 0);
				Util.writeRequestedLog(desText.getText()+ "- Record Inserted. ID:"+randomID);
				MainCache.RebuildArrayListOnAdd(mContext, mContext.getFilesDir(), randomID, lastMemTable);
				
				DBManager.setDbUpdatedFlag(mContext, 1);
				DBManager.setAutoBackupTimerByRecordSave(mContext);
				DBManager.UpdateRecordSetFlagWithTimer(mContext);
				row_id = randomID;
				tName = lastMemTable;
				PhotoRecID = randomID;
			} else {
				ErrorStr = getString(R.string.addDataWarning);
				return false;
			}
		}

		// The table name becomes the numeric type id, e.g. "T12" lowercased to "t12" and then
		// "12".
		tName = tName.toLowerCase().replace("t", "");
		// A duplicated record gets its own copies of the photo files
		if(dupFlag==1 && !PhotosList.equals("")) {
			// Each photo file is copied under a new unique name and the list is rebuilt from the
			// copies; a copy that throws is logged and left out of the list.
			String[] PhotosListArray = PhotosList.split(",");
			PhotosList="";
			for (int index = 0; index < PhotosListArray.length; index++) {
				File srcFile = new File(DBManager.getPhotosPath(mContext), PhotosListArray[index]);
				String destfile = DBManager.GetUniqueFileName(mContext, true);
				File destFile = new File(DBManager.getPhotosPath(mContext), destfile);
				try {
					Util.copy(srcFile, destFile);
					if(!PhotosList.equals(""))
						PhotosList+=",";
					PhotosList+=destfile;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The attachment entry is written on every successful save, even with an empty list, and
		// then the photos the user removed are deleted and recorded.
		SQLiteDatabase db1 = mContext.openOrCreateDatabase("MSDB.db", 0, null);
		long TypeId = DBManager.get_id(db1, Integer.parseInt(tName));
		DBManager.AddEditAttachmentEntry(mContext, db1, (int) PhotoRecID, TypeId, PhotosList, PhotoImageContext, false);
		DBManager.DeletePhotos(mContext, DeletePhotosList, db1);
		DBManager.SaveIndividualDeletedPhotos(mContext, DeletePhotosList, db1);
		db1.close();
		return true;
	}

	@Override
	public void onClick(View v) {

		// The generator button's tag is its field index; the loop stops at that index and opens
		// the password dialog with values and that index.
		if (v.getId() == R.id.genPass) {
			int i = 0, j = 0;
			for (i = 6; i < values.length; i++) {
				LayoutInflater mInflater = inflater;
				ViewGroup vg = (ViewGroup) mInflater.inflate(
						R.layout.makenoterow, itemList, false);
				EditText valueEd = (EditText) vg.findViewById(R.id.newText);
				if (i == (Integer) v.getTag()) {
					DBManager.DrawGeneratePasswordDialog(mContext, null, this,
							null, values, i, true, true);
					break;
				}
				j++;
			}
		}

		else if (v.getId() == R.id.categoryid_ll)
			ShowGroupTypesDialog(v, false);

		else if (v.getId() == R.id.icon_rl) {
			// The icon picker uses request code 0; its answer is read in onActivityResult through
			// resultCode 0.
			Intent objI = new Intent(mContext, PickImage.class);
			objI.putExtra("image", imageId);
			objI.putExtra("AllowAnimation", false);
			startActivityForResult(objI, 0);
			NeedRefreshLeftPanel = true;
		} else if (v.getId() == R.id.groupid_ll)
			ShowGroupTypesDialog(v, true);

		else if (v.getId() == R.id.favoriteBtn) {
			// == works here because both tags are the same string literals set in this class, and
			// Java interns literals.
			if (v.getTag() == "star") {
				favoriteBtn.setImageResource(R.drawable.fav_off);
				favoriteBtn.setTag("star_gray");
			} else if (v.getTag() == "star_gray") {
				favoriteBtn.setImageResource(R.drawable.fav_on);
				favoriteBtn.setTag("star");
			}
		} else if (v.getId() == R.id.SaveImagebtn)
			SaveRecord();
		else if (v.getId() == R.id.CancelImagebtn)
			CancelActivity();
		else if (v.getId() == R.id.LockImagebtn)
			LockApplication();
		else if (v.getId() == R.id.DeleteImagebtn)
			DeleteRecordProcess();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Constants.DEBUG)
			Log.d("MsDebug", "onActivityResult = " + resultCode + " = "
					+ requestCode);
		// Any unsuccessful photo step resets the auto-lock timer unless the app must lock, lets
		// auto-lock run again and removes the temp file.
		if (resultCode != Activity.RESULT_OK
				&& (requestCode == REQUEST_CODE_GALLERY
						|| requestCode == REQUEST_CODE_TAKE_PICTURE || requestCode == REQUEST_CODE_CROP_IMAGE)) {
			if (!Constants.AppNeedToLocked(mContext))
				DBManager.setCurrentMilies(mContext);
			((Custom) mContext).StopAutoLock=false;
			deleteTempPhoto();
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 0 equals Activity.RESULT_CANCELED; with extras it carries the icon chosen in
		// PickImage, which becomes the record icon.
		if (resultCode == 1) {
			DBManager.setCurrentMilies(mContext);
		} else if (resultCode == 0) {
			DBManager.setCurrentMilies(mContext);
			if (data != null && data.getExtras() != null) {
				values[Constants.T_COLUMN_TIMAGE] = data.getExtras().getString(
						PickImage.EDITOR_VALUE);
				imageId = values[Constants.T_COLUMN_TIMAGE];
				try {
					DBManager.SetImageViewByItemStyle(mContext, catImage,
							imageId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		switch (requestCode) {

		case REQUEST_CODE_GALLERY:
			((Custom) mContext).StopAutoLock=true;
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {

				// The picked image is copied into mFileTemp so the crop activity can read it from
				// a file path.
				inputStream = mContext.getContentResolver()
						.openInputStream(data.getData());
				fileOutputStream = new FileOutputStream(
						mFileTemp);
				DBManager.copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();

				startCropImage(mContext, mFileTemp, REQUEST_CODE_CROP_IMAGE);

			} catch (Exception e) {

				Log.e("MsDebug", "Error while creating temp file", e);
				((Custom) mContext).StopAutoLock=false;
				deleteTempPhoto();
			} finally {
				Util.closeQuietly(fileOutputStream);
				Util.closeQuietly(inputStream);
			}
			break;
		// The camera already wrote into mFileTemp through EXTRA_OUTPUT, so it goes straight to
		// cropping.
		case REQUEST_CODE_TAKE_PICTURE:
			((Custom) mContext).StopAutoLock=true;
			startCropImage(mContext, mFileTemp, REQUEST_CODE_CROP_IMAGE);
			break;
		case REQUEST_CODE_CROP_IMAGE:
			((Custom) mContext).StopAutoLock=false;

			// A null path means no image was returned; the temp file is still deleted below.
			String path = data.getStringExtra("image-path");
			if (path != null) {
				String finame = DBManager.GetUniqueFileName(mContext, true);
				// The key is the SHA-256 of PhotoImageContext, so photos stay readable only
				// together with the context stored in the attachment entry.
				Blowfish BFImgContx = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(PhotoImageContext));
				Boolean fuploaded = DBManager.EncryptPhotoFile(mContext, BFImgContx, mFileTemp, finame);
				// Only a successful encryption adds the name to PhotosList and redraws the photos
				// block.
				if(fuploaded) {
					if(!PhotosList.equals(""))
						PhotosList += ","+finame;
					else
						PhotosList=finame;
					AddPhotosView();
				}
				if (!Constants.AppNeedToLocked(mContext))
					DBManager.setCurrentMilies(mContext);
			}
			deleteTempPhoto();
			break;
		}

	}

	/**
	 * Deletion failure is only logged.
	 */
	private void deleteTempPhoto() {
		if (mFileTemp != null && mFileTemp.exists() && !mFileTemp.delete())
			Log.d("MsDebug", "temp photo could not be deleted");
	}

	/**
	 * Rebuilds every field row from values and type. Rows go in column order, then the photos
	 * block, then the notes row. Index i walks values from 6 and j walks type from 0, so j is
	 * always i - 6.
	 */
	public void populateViews() {
		SetTheme(true);
		ObjEditText = new ArrayList<EditText>();
		itemList.removeAllViews();
		LayoutInflater mInflater = inflater;
		ViewGroup vg;
		EditText valueEd, noteText;
		ImageView genPass;
		LinearLayout fieldLayout;
		int i, j;
		for (i = 6, j = 0; i < values.length; i++) {
			Boolean IsnotesColumn = false;

			vg = (ViewGroup) mInflater.inflate(R.layout.makenoterow, itemList,
					false);

			TextView label = (TextView) vg.findViewById(R.id.newTextView);

			valueEd = (EditText) vg.findViewById(R.id.newText);

			noteText = (EditText) vg.findViewById(R.id.noteText);

			genPass = (ImageView) vg.findViewById(R.id.genPass);
			fieldLayout = (LinearLayout) vg.findViewById(R.id.fieldLayout);

			String ColumnLabel = DecodeColumnName.GetValue(tableValue.columns[i]);

			// The notes column's decoded label "_Notes_" is shown as "Notes" and its row is held
			// for the end.
			if (ColumnLabel.equals("_Notes_")) {
				IsnotesColumn = true;
				ColumnLabel = ColumnLabel.replace("_", "");
			}

			// Adds a colon only when the label has none, e.g. "User" becomes "User:".
			if (ColumnLabel.lastIndexOf(":") < 0)
				ColumnLabel += ":";

			label.setText(ColumnLabel);
			Util.setFontSize(mContext, label,
					Constants.EDIT_RECORD_LABEL_OFFSET);
			Util.setFontSize(mContext, valueEd,
					Constants.EDIT_RECORD_FIELD_OFFSET);
			Util.setFontSize(mContext, noteText,
					Constants.EDIT_RECORD_FIELD_OFFSET);

			// The last column uses the multi-line notes editor, which then stands in for valueEd
			// for the rest of the loop.
			if (values.length - 1 == i) {
				valueEd.setVisibility(View.GONE);
				fieldLayout.setVisibility(View.GONE);
				noteText.setVisibility(View.VISIBLE);
				valueEd = noteText;
			}
			valueEd.setText(values[i]);
			// The tag is the values index; onFocusChange and the generator button read it back.
			valueEd.setTag(new Integer(i));

			if(values.length - 1 != i) {
				try {
					// Field type codes are mapped to Android input types for every field except
					// the last; errors are logged and the field keeps its default input type.
					valueEd.setInputType(Util.syncFieldTypeToAndroid(type[j]));
					valueEd.setLines(6);
					valueEd.setMinLines(1);
				} 
				catch (Exception e) {
					CustomExceptionHandler.putlog(e,"EditItem > populateViews");
				}
			}
			try {
				// Type code 8 is the only code that shows the generate-password button; a missing
				// type entry leaves the button as the layout defines it.
				if (type[j] == 8)
					genPass.setVisibility(View.VISIBLE);
				else
					genPass.setVisibility(View.GONE);
			} catch (Exception e) {
			}

			genPass.setOnClickListener(this);
			genPass.setTag(new Integer(i));
			// Add Text Changed Listeners
			valueEd.addTextChangedListener(this);
			valueEd.setOnFocusChangeListener(this);
			ObjEditText.add(valueEd);
			if (IsnotesColumn)
				NotesView = vg;
			else
				itemList.addView(vg);
			j++;
		}
		SetTheme(false);
		// Photos are added before the held-back notes row so notes stay at the bottom.
		AddPhotosView();
		itemList.addView(NotesView);
		desText.requestFocus();
	}

	/**
	 * Removes any previous photos block and builds a new one from PhotosList: one 100 dp tile per
	 * decrypted photo and a final tile for adding a photo.
	 */
	private void AddPhotosView() {
		if(photosview!=null)
			itemList.removeView(photosview);
		
		final int photosquresize = DBManager.ConvertDPToPixcelSize(mContext, 100);
		photosview = (ViewGroup) inflater.inflate(R.layout.makenote_photos,	itemList, false);
		LinearLayout photo_container = (LinearLayout) photosview.findViewById(R.id.photo_container);

		if(Constants.DEBUG)	Log.d("MsDebug", "PhotosList : " + PhotosList);
		
		if(!PhotosList.equals("")) {
			final String[] PhotosListArray = PhotosList.split(",");
			// One cipher, keyed from PhotoImageContext, decrypts all listed photos.
			Blowfish BFImgContx = DBManager.getBlowfishInstance(SHA256.HashStringToByteArray(PhotoImageContext));
			for (int i = 0; i < PhotosListArray.length; i++) {
				View PhotoView = inflater.inflate(R.layout.makenote_photos_view, null);
				ImageView IV_photo = (ImageView) PhotoView.findViewById(R.id.IV_photo);
				RelativeLayout layout = (RelativeLayout) PhotoView.findViewById(R.id.rl_view_photo);
				ImageView IV_del_photo = (ImageView) PhotoView.findViewById(R.id.IV_del_photo);
	
				// The tag carries the file name so the delete handler knows which photo to remove.
				IV_del_photo.setTag(PhotosListArray[i]);
				IV_del_photo.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						final String picName=(String)v.getTag();
						new AlertDialog.Builder(mContext)
								.setMessage(R.string.deleteSelectedImageStr)
								.setPositiveButton(R.string.yesBtnStr, new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog, int id) {
										// The name is queued for deletion at save time; the file
										// itself stays until then.
										if(!DeletePhotosList.equals(""))
											DeletePhotosList+=",";
										DeletePhotosList+=picName;
										
										// Wrapping in commas lets a plain replace match whole
										// names: "a,b,c" minus "b" gives ",a,c," and then "a,c";
										// removing the only name leaves "," and so an empty list.
										PhotosList = ","+PhotosList+",";
										PhotosList = PhotosList.replace(","+picName+",", ",");
										if(PhotosList.length()>1)
											PhotosList = PhotosList.substring(1, PhotosList.length()-1);
										else
											PhotosList = "";
										// The block is rebuilt so the removed tile disappears.
										AddPhotosView();
									}
								})
								.setNegativeButton(R.string.noBtnStr, new DialogInterface.OnClickListener() {
					
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
									}
								}).show();				
					}
				});
				byte[] imgbyte = DBManager.DecryptPhotoFile(mContext, BFImgContx,PhotosListArray[i]);
					
				// A photo that cannot be decrypted or read shows a placeholder image.
				if(imgbyte!=null && imgbyte.length>0)
					IV_photo.setImageBitmap(BitmapFactory.decodeByteArray(imgbyte, 0, imgbyte.length));
				else
					IV_photo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.imageplaceholder));
				photo_container.addView(PhotoView, photosquresize, photosquresize);
	
			}
		}
		
		View convertView = inflater.inflate(R.layout.makenote_photo_add, null);
		ImageView IV_addnew_photo = (ImageView) convertView.findViewById(R.id.IV_addnew_photo);
		TextView TV_addnew_photo = (TextView) convertView.findViewById(R.id.TV_addnew_photo);
		IV_addnew_photo.setColorFilter(Color.rgb(255, 255, 255),PorterDuff.Mode.SRC_ATOP);
		Util.setFontSize(mContext, TV_addnew_photo, Constants.EDIT_RECORD_LABEL_OFFSET);
		
		RelativeLayout rl_addnew_photo= (RelativeLayout) convertView.findViewById(R.id.rl_addnew_photo);
		rl_addnew_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The temp file lives in external storage when it is mounted, otherwise in the
				// app's files directory.
				if ("mounted".equals(Environment.getExternalStorageState()))
					mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
				else
					mFileTemp = new File(mContext.getFilesDir(), "temp_photo.jpg");
				DrawPhotoPickerDialog(mFileTemp, REQUEST_CODE_TAKE_PICTURE, REQUEST_CODE_GALLERY);
			}
		});
		photo_container.addView(convertView, photosquresize, photosquresize);
		itemList.addView(photosview);
	}
	
	/**
	 * Item 0 opens the camera and item 1 the gallery; the parameters shadow the fields of the same
	 * names.
	 */
	private void DrawPhotoPickerDialog(final File mFileTemp, final int REQUEST_CODE_TAKE_PICTURE, final int REQUEST_CODE_GALLERY) {
		final String[] items = new String[] {	mContext.getResources().getString(R.string.TakeFromCameraStr),
												mContext.getResources().getString(R.string.SelectFromGalleryStr) };
		ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,	android.R.layout.select_dialog_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.ImportPhotoStr));
		builder.setAdapter(	adapter, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									if (item == 0)
										takePicture(mContext, mFileTemp, REQUEST_CODE_TAKE_PICTURE);
									else
										openGallery(mContext, REQUEST_CODE_GALLERY);
								}
							});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * With external storage mounted the camera writes to the temp file; otherwise it writes
	 * through the internal-storage content provider.
	 */
	private void takePicture(final Context mContext, File mFileTemp, int REQUEST_CODE_TAKE_PICTURE) {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			String state = Environment.getExternalStorageState();
			Uri mImageCaptureUri;
			if (Environment.MEDIA_MOUNTED.equals(state))
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			else
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);

			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			// With no camera app the error is only logged and no result comes back.
			Log.d("MsDebug", "cannot take picture", e);
		}
	}

	private void openGallery(Context mContext, int REQUEST_CODE_GALLERY) {
		final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*"); // Really images only
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	/**
	 * Requests a 256 x 256 crop at a 1:1 aspect ratio; CropImage sends back an "image-path" extra.
	 */
	private void startCropImage(Context mContext, File mFileTemp,int REQUEST_CODE_CROP_IMAGE) {
		Intent intent = new Intent(mContext, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
	
	/**
	 * Writes the edited text into the slot of the focused field; the length check skips an index
	 * that would not fit after a type change.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (values.length > position) {
			values[position] = s.toString();
			if (Constants.DEBUG)
				Log.d("MsDebug", position + " changed");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Only gaining focus moves position, so typing always goes to the field that last got focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			position = (Integer) v.getTag();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.editnote_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Menu items do the same as the save, cancel and lock buttons.
		if (id == R.id.saveMenuBut )
			SaveRecord();
		else if (id == R.id.cancelMenuButMenuBut )
			CancelActivity();
		else if (id == R.id.lockMenuButMenuBut )
			LockApplication();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		((Custom) mContext).StopAutoLock=false;
		super.onDestroy();
	}

	/**
	 * Asks for confirmation before starting the background delete.
	 */
	private void DeleteRecordProcess() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		DBManager.GetDialogTitleView(mContext, alert, R.string.delConfirmation);
		alert.setMessage(R.string.delQun).setPositiveButton(
				R.string.okBtnStr, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						DeleteRecord();
					}
				});
		alert.setNegativeButton(R.string.cancelStr,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.show();
	}

	private void DeleteRecord() {
		// The flag must be set before the thread starts, since run() picks its work from it.
		ProgressProcessFlag = Constants.DeleteRecordProcess;
		if (Constants.DEBUG)
			Log.d("MsDebug", "ProgressProcessFlag=" + ProgressProcessFlag);
		pd = ProgressDialog.show(mContext, "", "Please wait while loading...",true, false);
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * When an existing record moves to another type and DBManager reports that a warning is
	 * needed, the save waits for the user to confirm; No leaves the record unsaved.
	 */
	public void SaveRecord() {
		boolean WarnUser = false;
		if (editView && dupFlag!=1) {
			if (currentTable != null && !currentTable.equals(lastMemTable) && !lastMemTable.equals(RecordTableName)) {
				if (DBManager.WarnUserOnTypeChange(mContext, currentTable,lastMemTable))
					WarnUser = true;
			}
		}
		if (!WarnUser) {
			StartSaveThread();
		} else {
		    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		    builder.setMessage(R.string.WarnOnRecordTypeChangedStr);
		    builder.setPositiveButton(R.string.yesBtnStr, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		            	   StartSaveThread();
		               }
		           });
		    builder.setNegativeButton(R.string.noBtnStr, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		               }
		           });

		    AlertDialog alert = builder.create();
		    alert.show();
		    
		}
	}

	private void StartSaveThread() {
		ProgressProcessFlag = Constants.SaveRecordProcess;
		pd = ProgressDialog.show(mContext, "", "Please wait while loading...",true, false);
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Cancelling after opening the icon picker refreshes the list; otherwise only the right pane
	 * is removed.
	 */
	public void CancelActivity() {
		if (NeedRefreshLeftPanel)
		{
			DBManager.setDbUpdatedFlag(mContext, 1);
			RightPaneLastProcess(true);
		}
		else {
			DBManager.setDbUpdatedFlag(mContext, 0);
			RightPaneLastProcess(false);
		}
	}

	private void LockApplication() {
		// A non-empty IsLoggedIn means a session exists to lock; without one only a message is
		// shown.
		if (!DBManager.IsLoggedIn.equals("")) {
			DBManager.ClearAuthStr(mContext);
			Intent login = new Intent(mContext, Login.class);
			login.putExtra("value", "dummy");
			startActivity(login);
		} else
			Toast.makeText(mContext, R.string.LockMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Runs on the thread that built the fragment and gets the single message run() sends when it
	 * finishes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (Constants.DEBUG)
				Log.d("MsDebug","handleMessage = "+ProgressProcessFlag);
			Constants.ThreadProcessExist = false;
			if (ErrorStr.equals("")) {
				pd.dismiss();

				// A finished save hands back to the list and info views; a finished delete tells
				// the activity to refresh after the delete.
				if (ProgressProcessFlag == Constants.SaveRecordProcess)
					RightPaneLastProcess(true);
				else if (ProgressProcessFlag == Constants.DeleteRecordProcess) {
					
					DBManager.setDbUpdatedFlag(mContext, 1);
					EditRecordFragment detailsFrag = (EditRecordFragment) getFragmentManager()
							.findFragmentById(R.id.details);
					if (detailsFrag != null && detailsFrag.isAdded())
						((FragmentNotification) getActivity()).fragmentAction(detailsFrag, FragmentNotification.RefreshMainViewOnDelete,0,"");
					
				}
			} else {
				pd.dismiss();
				
				// Failures show ErrorStr in a dialog; the progress dialog is dismissed in both
				// branches.
				DialogFragment newFragment = MyAlertDialogFragment
						.newInstance(0);
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				newFragment.show(ft, "dialog");
			}
		}
	};

	/**
	 * Worker body for save and delete. ErrorStr is cleared first so an old error is not shown
	 * again, and a message is sent to the handler whatever happens.
	 */
	@Override
	public void run() {
		Constants.ThreadProcessExist = true;
		if (Constants.DEBUG)
			Log.d("MsDebug", "run");
		ErrorStr = "";
		switch (ProgressProcessFlag) {
		case Constants.SaveRecordProcess:
			// A description starting with '@' stops the save here; ErrorStr is already set for the
			// handler.
			if (ValidateOnSave())
				localSave();
			break;
		case Constants.DeleteRecordProcess:
			// Deletes the row from the table it was loaded from and removes it from the cached
			// list.
			DBManager.deleteRecordFromTable(mContext, RecordTableName, row_id);
			MainCache.RebuildArrayListOnEditDelete(mContext, "delete",mContext.getFilesDir(),row_id.toString(), RecordTableName, tableValue.columns, values);
			DBManager.UpdateRecordSetFlagWithTimer(mContext);
			break;
		}

		handler.sendEmptyMessage(0);
	}

	/**
	 * Shows the static ErrorStr with an OK button; it builds with the static mContext, not its own
	 * activity.
	 */
	public static class MyAlertDialogFragment extends DialogFragment {

		public static MyAlertDialogFragment newInstance(int title) {
			MyAlertDialogFragment frag = new MyAlertDialogFragment();
			Bundle args = new Bundle();
			args.putInt("id", title);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			getArguments().getInt("id");
			return new AlertDialog.Builder(mContext)
					.setMessage(ErrorStr)
					.setNegativeButton(R.string.okBtnStr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
								}
							}).create();
		}
	}

	/**
	 * Hides the keyboard, tells the activity how to update the panes, then either returns within a
	 * two-pane layout or starts the item info activity with the table and row id.
	 */
	private void RightPaneLastProcess(Boolean refreshview) {
		/* Hide already visible keyboard */
		Util.HideSoftKeyboard(mContext, SaveImagebtn.getWindowToken());
		EditRecordFragment EditFrag = (EditRecordFragment) getFragmentManager()
				.findFragmentById(R.id.details);
		if (EditFrag != null && EditFrag.isAdded()) {
			int Action = 0;
			// true requests a full list refresh and marks the database updated; false only removes
			// the right pane.
			if(refreshview) {
				Action = FragmentNotification.RefreshMainView;
				DBManager.setDbUpdatedFlag(mContext, 1);
			}
			else
				Action = FragmentNotification.RemoveRightPaneOnly;
			
			((FragmentNotification) getActivity()).fragmentAction(EditFrag, Action,0,"");
		}

		boolean mDualPane = false;
		// Two panes are in use only when the details container exists and is visible.
		View detailsFrame = getActivity().findViewById(R.id.details);
		if (detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE)
			mDualPane = true;
		if (mDualPane) {
			// After a save in two-pane mode the saved record's info page replaces this editor when
			// BackToItemInfoPage is set.
			if (row_id > 0 && BackToItemInfoPage) {
				ItemInfoFragment details = ItemInfoFragment.newInstance(mContext, lastMemTable, Integer.parseInt(row_id.toString()));
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.details, details, "detail");
				DBManager.AddTransitionAnimationToFragment(ft, false);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
				((Custom)mContext).MenuCase=((Custom)mContext).ItemInfoMenuCase;
				((Custom)mContext).supportInvalidateOptionsMenu();
			} else {
				((Custom)mContext).MenuCase=((Custom)mContext).DefautMenuCase;
				((Custom)mContext).supportInvalidateOptionsMenu();
			}
		} else {
			// In one-pane mode the item info activity is started for the current type and row_id,
			// the new id after an insert.
			Intent intent = new Intent(mContext, ItemInfo.class);
			intent.putExtra("table_name", lastMemTable);
			intent.putExtra("row_id_edit", row_id);
			startActivity(intent);
		}
		// Background sync is allowed again once editing has ended.
		Constants.AllowToRunBackgroundAutoSync = true;
	}

	/**
	 * Lists every record type with its record count for the type picker and highlights the type
	 * now selected; the type list is reloaded each time an adapter is built.
	 */
	private class TypeListItemAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;
		private TextView tv, tv1;

		public TypeListItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			typesArrayList = DBManager.getTypesInfo(mContext, false);
		}

		public int getCount() {
			return typesArrayList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.edit_layout_popup_list_item, null);
			tv = (TextView) view.findViewById(R.id.GroupNameLbl);
			tv.setText(typesArrayList.get(position).name);
			tv1 = (TextView) view.findViewById(R.id.GroupCountLbl);
			tv1.setText(String.valueOf(typesArrayList.get(position).numRecords));

			// The divider under the last row is hidden.
			if (position == typesArrayList.size() - 1)
				view.findViewById(R.id.View_divider).setVisibility(View.GONE);

			if (typesArrayList.get(position).tTableName.equals(lastMemTable)) {
				tv.setTextColor((getResources().getColor(R.color.blue_theme_color)));
				tv1.setTextColor((getResources().getColor(R.color.blue_theme_color)));
			}

			return view;
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Lists groups with their record counts for the group picker and highlights the group matching
	 * groupID; the group list is reloaded each time an adapter is built.
	 */
	private class GroupListItemAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;
		private TextView tv, tv1;

		public GroupListItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			groupsArrayList = DBManager.getGroupsInfo(mContext, true);
		}

		public int getCount() {
			return groupsArrayList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.edit_layout_popup_list_item, null);
			tv = (TextView) view.findViewById(R.id.GroupNameLbl);
			tv.setText(groupsArrayList.get(position).name);
			tv1 = (TextView) view.findViewById(R.id.GroupCountLbl);
			tv1.setText(String.valueOf(groupsArrayList.get(position).numRecords));

			if (position == groupsArrayList.size() - 1)
				view.findViewById(R.id.View_divider).setVisibility(View.GONE);

			if (groupsArrayList.get(position).ID == groupID) {
				tv.setTextColor((getResources().getColor(R.color.blue_theme_color)));
				tv1.setTextColor((getResources().getColor(R.color.blue_theme_color)));
			}
			return view;
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Opens a borderless popup under parentView listing groups or types. A group pick changes only
	 * groupID and its label; a type pick rebuilds values and every field row for the new type.
	 */
	private void ShowGroupTypesDialog(View parentView, Boolean ShowGroups) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_types_groups);
		TextView sectionTv = (TextView) dialog.findViewById(R.id.GroupNameLbl);
		final ListView itemList = (ListView) dialog.findViewById(R.id.itemList);
		LinearLayout mainll = (LinearLayout) dialog.findViewById(R.id.mainll);

		mainll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (ShowGroups) {
			sectionTv.setText(R.string.selectGroupStr);
			itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					groupID = groupsArrayList.get(position).ID;
					groupBtn.setText(groupsArrayList.get(position).name);
					dialog.dismiss();
				}
			});
			GlistAdapter = new GroupListItemAdapter(mContext);
			itemList.setAdapter(GlistAdapter);
		} else {
			sectionTv.setText(R.string.TypeSelectionMenuStr);
			itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The type that was selected before becomes currentTable so the restore below
					// can tell whether the user left the original type.
					currentTable = lastMemTable;
					lastMemTable = typesArrayList.get(position).tTableName;
					tableValue = DBManager.getTableInfo(mContext, lastMemTable, -1);

					// For a different column count the old values are copied into t and a new
					// array is built; each index from 6 takes t's entry at the same index, while
					// the notes column and the old last value are blanked.
					if (values.length != tableValue.columns.length) {
						int i;
						values[values.length - 1] = "";
					    System.arraycopy( values, 0, t, 0, values.length);
						
						values = new String[tableValue.columns.length];
						values[0] = lastMemTable;
						for (i = 6; i < values.length; i++) {
							if(Constants.DEBUG)
								Log.d("MsDebug", tableValue.columns[i]+" = "+EncodeColumnName.SetValue("_Notes_"));
							if (!tableValue.columns[i].equals(EncodeColumnName.SetValue("_Notes_"))) {
								values[i] = t[i];
								if(Constants.DEBUG)
									Log.d("MsDebug", i + ": copied");
							} 
							else
								values[i] = "";
						}
					}

					// When the new type differs from the one before, the record's original
					// description and fields are copied back, up to the shorter of the two arrays;
					// e.g. a 10-value record shown as an 8-column type restores indices 6 and 7.
					if (currentTable != null && !lastMemTable.equals(currentTable)) {
						int val = values.length;
						if ((local_tableValue.values != null)) {
							values[1] = (local_tableValue == null ? ""
									: local_tableValue.values[1]);
							if (local_tableValue.values.length > values.length)
								val = values.length;
							else
								val = local_tableValue.values.length;
						}

						for (int i = 6; i < val; i++) {
							if (editView) {
								try {
									
									if (!local_tableValue.columns[i].equals(EncodeColumnName.SetValue("_Notes_"))) {
										values[i] = local_tableValue.values[i];
										if(Constants.DEBUG)
											Log.d("MsDebug",i+": "+local_tableValue.columns[i]+" restored");
									} else
										values[i] = "";

								} catch (Exception ex) {
								}
								// In edit mode the last slot takes the record's last stored value.
								values[values.length - 1] = local_tableValue.values[local_tableValue.values.length - 1];
							}
						}
					}

					// A type change resets the icon to the new type's default and marks the icon
					// column "-1".
					String val = String.valueOf(DBManager.getIconForTable(
							mContext, lastMemTable.substring(1)));
					imageId = val;
					DBManager.SetImageViewByItemStyle(mContext, catImage,imageId);
					values[Constants.T_COLUMN_TIMAGE] = "-1";
					// Field types are reloaded before the rows are rebuilt so each editor gets the
					// new type's input type.
					type = DBManager.getTypeForTable(mContext, "p"+ lastMemTable);
					populateViews();
					categoryId.setText(DBManager.getDescriptionForTable(mContext,lastMemTable.substring(1)).trim().replaceAll("_"," "));
					dialog.dismiss();
				}
			});

			TypeListItemAdapter ObjTAdapter = new TypeListItemAdapter(mContext);
			itemList.setAdapter(ObjTAdapter);
		}
		sectionTv.setTextSize(16);
		sectionTv.setTextColor(getResources().getColor(R.color.popup_title_font));
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The popup is as wide as the group row, starts at half the screen width, and runs from
		// just below parentView to 20 px above the bottom of the screen.
		int dialogwidth = groupid_ll.getWidth();
		params.x = (displaymetrics.widthPixels / 2);
		params.gravity = Gravity.LEFT | Gravity.TOP;

		int parenttop = DBManager.getRelativeTop(parentView) + parentView.getHeight();
		int popupheight = getResources().getDisplayMetrics().heightPixels- parenttop;
		params.y = parenttop;
		params.height = popupheight - 20;
		params.width = dialogwidth;
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// Clearing the dim flag keeps the form behind the popup at full brightness.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		ImageView IMPopupTopLine1 = (ImageView) dialog.findViewById(R.id.IMPopupTopLine1);
		ImageView IMPopupTopLine2 = (ImageView) dialog.findViewById(R.id.IMPopupTopLine2);
		IMPopupTopLine1.setLayoutParams(param);
		IMPopupTopLine2.setLayoutParams(param);
		dialog.show();
	}
}
