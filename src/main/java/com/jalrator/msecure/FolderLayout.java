/*
 * Inflated folder browser for picking the directory that the external SD setting points to. getDir
 * fills two parallel lists (display labels and full paths) from a directory, and setItemList binds
 * them through the inner adapter to the list view. Tapping a row descends into that folder. Each
 * selectable row's radio button carries its path as a tag, and the shared listener saves that
 * path, reloads Constants and closes the dialog through Settings. The buttons open an inline
 * new-folder form, clear the saved choice, or cancel.
 */
package com.jalrator.msecure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FolderLayout extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	Context context;

	private TextView myPath;
	private TextView folderTitle;
	private EditText NewFolderTextFld;
	private LinearLayout NewFolderLayout;
	private ImageButton SaveFolderbtn;
	private ImageButton CancelFolderbtn;
	private ImageButton AddFolderbtn;
	
	private Button ClearFolderbtn;
	private Button CancelExternalSDFolderbtn;
	private String CurrentPath;
	private ListView lstView;
	/**
	 * item and path are parallel: item.get(i) is the label shown in row i and path.get(i) is the
	 * full path that row opens or selects, so both must always be appended together.
	 */
	private List<String> item = null;
	private List<String> path = null;
	/**
	 * Starting directory and the target of the Top row; it is also the one directory that gets no
	 * Top/Up rows.
	 */
	private String root = "/";

	public FolderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.folderview, this);

		myPath = (TextView) view.findViewById(R.id.folderpath);

		folderTitle = (TextView) view.findViewById(R.id.folderTitle);

		AddFolderbtn = (ImageButton) view.findViewById(R.id.AddFolderbtn);

		ClearFolderbtn = (Button) view.findViewById(R.id.ClearFolderbtn);
		CancelExternalSDFolderbtn = (Button) view
				.findViewById(R.id.CancelExternalSDFolderbtn);
		NewFolderLayout = (LinearLayout)view
				.findViewById(R.id.NewFolderLayout);
		NewFolderTextFld = (EditText) view.findViewById(R.id.NewFolderTextFld);
		SaveFolderbtn = (ImageButton) view.findViewById(R.id.SaveFolderbtn);
		CancelFolderbtn = (ImageButton) view.findViewById(R.id.CancelFolderbtn);
		
			
		SaveFolderbtn.setOnClickListener(this);
		CancelFolderbtn.setOnClickListener(this);
		AddFolderbtn.setOnClickListener(this);

		CancelExternalSDFolderbtn.setOnClickListener(this);

		lstView = (ListView) findViewById(R.id.list);

		// The list is built before the title is set, so the radio for the saved folder is already
		// checked if that folder appears at the root.
		getDir(root, lstView);
		
		// The Clear button gets a listener only when a folder is configured and verifies on the
		// card; in the other two branches it stays disabled and the title shows an empty
		// selection.
		if(Constants.MSECURE_External_SD_DIR.equals("") == false)			
		{
			if(Util.verifyMSecureDirOnExternalSDCard() == true){
				ClearFolderbtn.setEnabled(true);			
				ClearFolderbtn.setOnClickListener(this);
				
				folderTitle.setText(String.format(context.getString(R.string.SelectedFolderStr), Constants.MSECURE_External_SD_DIR));				
			}else{
				ClearFolderbtn.setEnabled(false);
				folderTitle.setText(String.format(context.getString(R.string.SelectedFolderStr), ""));
			}

		}else{
			ClearFolderbtn.setEnabled(false);
			
			folderTitle.setText(String.format(context.getString(R.string.SelectedFolderStr), ""));			
		}			
		
	}

	public void setDir(String dirPath) {
		getDir(dirPath, lstView);
	}

	/**
	 * Rebuilds both lists from scratch and rebinds the adapter, so every navigation or folder
	 * creation replaces the whole list. CurrentPath is updated here and later used by the Save
	 * button as the parent of a new folder.
	 */
	private void getDir(String dirPath, ListView lstView)
	{
		myPath.setText(String.format(context.getString(R.string.LocationStr), dirPath));
		CurrentPath = dirPath;

		item = new ArrayList<String>();
		path = new ArrayList<String>();

		File f = new File(dirPath);

		// New folders can only be created inside a directory that is itself writable.
		if (f.canWrite()) {
			AddFolderbtn.setEnabled(true);
		} else {
			AddFolderbtn.setEnabled(false);
		}

		File[] files = f.listFiles();

		if (Constants.DEBUG)
			Log.d("Parth", "dirPath = "+dirPath);
		if (Constants.DEBUG && files != null)
			Log.d("Parth", "files.length = "+files.length);

		// If listFiles returns null (unreadable or not a directory), both lists stay empty, so not
		// even Top/Up rows appear.
		if (files != null) {
			
			// Case-insensitive name order, so "Music" and "music2" sort together rather than upper
			// case first.
			Arrays.sort(files, new Comparator<File>() {
			    @Override
			    public int compare(File f1, File f2) {
			        return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
			    }
			});
			
			// Top and Up always occupy rows 0 and 1 below the root; the adapter recognises them by
			// label to hide their radio and icon.
			if (!dirPath.equals(root)) {
				item.add(context.getString(R.string.TopStr));
				path.add(root);
				item.add(context.getString(R.string.UpStr));
				// For example, in "/mnt/sdcard" the Up row points to "/mnt".
				path.add(f.getParent());
			}

			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// Only visible subdirectories are listed; plain files are never shown.
				if (file.isDirectory() && !file.isHidden()) {
					if (AllowFolderToList(file) == true) {
						path.add(file.getPath());
						item.add(file.getName() + "/");
					}
				}
			}
		}

		setItemList();
	}

	/**
	 * Writable folders return true without being opened. A read-only folder whose listing fails
	 * returns false, so the browser never shows a dead end that holds nothing selectable.
	 */
	public static boolean AllowFolderToList(File file) {
		boolean AllowToList = true;

		// A read-only folder is listed only if it holds a writable, visible subfolder
		if(!file.canWrite())
		{
			File fcurrent = new File(file.getPath());
			
			File[] files = fcurrent.listFiles();
			if (files == null) {
				AllowToList = false;
			}
			else
			{
				AllowToList = false;
				for (int i = 0; i < files.length; i++) {
					File fSub = files[i];
					if (fSub.isDirectory() && !fSub.isHidden()) {
						if(fSub.canWrite())
						{
							if (Constants.DEBUG)
								Log.d("Parth", "files.length = " + file.getName());
							AllowToList = true;
							break;
						}
					}					
				}
			}
		}
		return AllowToList;
	}

	/**
	 * A new adapter is created on each call; it reads the current item and path lists directly, so
	 * it must be set after they are rebuilt.
	 */
	public void setItemList() {

		FolderListItemAdapter ObjFolderListItemAdapter = new FolderListItemAdapter(
				context);
		lstView.setAdapter(ObjFolderListItemAdapter);
		lstView.setOnItemClickListener(this);

	}

	/**
	 * position indexes the path list directly. Non-directory entries do nothing, and an unreadable
	 * directory shows an alert whose OK button only closes it.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		File file = new File(path.get(position));

		if (file.isDirectory()) {
			if (file.canRead()) {
				getDir(path.get(position), l);

			} else {
				new AlertDialog.Builder(context)
						.setIcon(R.drawable.icon)
						.setTitle(String.format(context.getString(R.string.FolderReadErrorStr),file.getName()))
						.setPositiveButton(
								"OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The parent list is passed for both the list and row arguments; onListItemClick only uses
		// the list and the position.
		onListItemClick((ListView) parent, parent, position, id);
	}

	/**
	 * Reads the outer item and path lists, so the row count always matches the most recent getDir.
	 */
	private class FolderListItemAdapter extends BaseAdapter {

		private TextView tv;
		private LayoutInflater mInflater;
		private RadioButton rb;
		private ImageView ficon;

		public FolderListItemAdapter(Context context) {

			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is not reused.
			View view = mInflater.inflate(R.layout.folderrow, null);

			tv = (TextView) view.findViewById(R.id.rowtext);
			tv.setText(item.get(position));

			rb = (RadioButton) view.findViewById(R.id.radio_pathselector);
			ficon = (ImageView) view.findViewById(R.id.folderarrow);

			// Paths are compared ignoring case. When no folder is configured, the radio keeps the
			// default state of the freshly inflated row.
			if(Constants.MSECURE_External_SD_DIR.equals("") == false)			
			{
				if(path.get(position).toLowerCase().equals(Constants.MSECURE_External_SD_DIR.toLowerCase()))
				{
					rb.setChecked(true);
				}
				else
				{
					rb.setChecked(false);
				}

			}
			
			// Top/Up rows get no tag, so their radio is hidden to keep the listener from reading a
			// null path.
			if (item.get(position).equals(context.getString(R.string.UpStr))
					|| item.get(position).equals(context.getString(R.string.TopStr))) {
				ficon.setVisibility(View.INVISIBLE);
				rb.setVisibility(View.INVISIBLE);
			} else {
				rb.setTag(path.get(position));

				File file = new File(path.get(position));

				// A folder must be both readable and writable to be selectable; read-only folders
				// shown only for navigation hide their radio.
				if (!file.canRead() || !file.canWrite()) {
					rb.setVisibility(View.INVISIBLE);
					ficon.setVisibility(View.INVISIBLE);
				}
			}

			rb.setOnClickListener(listner);

			return view;

		}

	}

	/**
	 * Shared by every row's radio button. The clicked view is the radio itself, so findViewById on
	 * it returns the same view, and its tag holds the row's path.
	 */
	View.OnClickListener listner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			RadioButton rb = (RadioButton) v
					.findViewById(R.id.radio_pathselector);

			String selpath = (String) rb.getTag();
			// One fixed path is refused, compared ignoring case; choosing it shows an error and
			// unchecks the radio instead of saving.
			if (!selpath.toLowerCase().equals("/sdcard/msecure")) {
				if (Constants.DEBUG)
					Log.d("Parth", "File Path = " + selpath);
				
				DBManager.SetStringSharedPrefValue(context, Constants.ExternalSDDIR,
						selpath);

				// Reloads the saved preference into Constants so that later checks, such as the
				// constructor's, see the new folder.
				Constants.ExternalSdDirSetting(context);

				Toast.makeText(getContext(),
						"'" + selpath + "' Path is set as External SD Folder", Toast.LENGTH_LONG).show();

				Settings.CloseFolderDialog();
			} else {
				Toast.makeText(context,
						R.string.FolderSelectionErrorStr,
						Toast.LENGTH_LONG).show();

				rb.setChecked(false);
			}
		}
	};

	public void onClick(View view) {
		if (view.getId() == R.id.SaveFolderbtn) {
			String NewfolderName = NewFolderTextFld.getText().toString();
			
			// An empty name only shows a warning and leaves the form open.
			if(NewfolderName.equals(""))
			{
				Toast.makeText(context,
						R.string.EnterFolderNameWarningStr,
						Toast.LENGTH_LONG).show();

			}else
			{
				// The new folder is created under whichever directory getDir last displayed.
				File newfolderDir = new File(CurrentPath + "/" + NewfolderName);

				// An existing directory of that name is reported rather than recreated; mkdirs
				// also creates any missing parents.
				if (!newfolderDir.isDirectory()) {
					if (!newfolderDir.mkdirs()) {
						Toast.makeText(context,
								R.string.DirectoryCreationError,
								Toast.LENGTH_LONG).show();
					} else {
						NewFolderLayout.setVisibility(View.GONE);
						AddFolderbtn.setVisibility(View.VISIBLE);
						// Relisting shows the new folder and hides the form again.
						getDir(CurrentPath, lstView);
					}
				} else {
					Toast.makeText(context,
							R.string.DirectoryAlreadyExistError,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (view.getId() == R.id.CancelFolderbtn) {
			NewFolderLayout.setVisibility(View.GONE);
			AddFolderbtn.setVisibility(View.VISIBLE);
			Util.HideSoftKeyboard(context, NewFolderTextFld.getWindowToken());
		} else if (view.getId() == R.id.AddFolderbtn) {

			NewFolderTextFld.setText("");
			NewFolderLayout.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the add button's space in the layout while the form
			// is shown.
			AddFolderbtn.setVisibility(View.INVISIBLE);
			
		} else if (view.getId() == R.id.ClearFolderbtn) {

			// Clearing stores the disable marker rather than an empty value, then reloads
			// Constants and closes the dialog like a selection.
			DBManager.SetStringSharedPrefValue(context, Constants.ExternalSDDIR,
					Constants.DisableExternalSDDIRFeatureStr);

			Constants.ExternalSdDirSetting(context);

			Settings.CloseFolderDialog();

		} else if (view.getId() == R.id.CancelExternalSDFolderbtn) {

			Settings.CloseFolderDialog();

		}

	}

}
