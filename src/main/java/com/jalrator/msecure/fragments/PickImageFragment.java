/*
 * Shows a grid of icons on one of two pages and, on a tap, returns the icon's name to the host
 * activity as an Intent extra and finishes that activity. Page 0 lists the standard icons from
 * DBManager.loadIcon, drawn in the style saved under IconStyle, with the current icon highlighted;
 * page 1 lists custom icon files from the icons directory. In edit mode, taps on custom icons
 * toggle them in DeleteIconsTry instead. DeletedSelectedItems then rewrites database references to
 * those names, deletes the files and clears the list. The host must be a PickImage, since
 * edit-mode taps call back into it.
 */
package com.jalrator.msecure.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalrator.msecure.MainCache;
import com.jalrator.msecure.PickImage;
import com.jalrator.msecure.R;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.ParsePList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class PickImageFragment extends SherlockFragment {
	private GridView mGrid;
	/**
	 * Page index taken from the arguments: 0 shows standard icons, 1 shows custom icons, and any
	 * other value leaves an empty frame.
	 */
	private int FragmentPosition;
	private static final String ARG_POSITION = "position";
	/**
	 * The static selected name is shared by all instances, so the last newInstance call sets it
	 * for every page.
	 */
	private Context mContext;
	private FrameLayout fl;
	private View GetFragmentView;
	/**
	 * Compared by exact string equality with each standard icon name to choose the highlighted
	 * cell.
	 */
	private static String currentImgname = "";
   /**
    * Standard icon names, reloaded each time DrawNormalIcons runs.
    */
   private String[] images;
   /**
    * Custom icon file names; when this list is empty, page 1 shows the pick_custom_icon layout and
    * no grid.
    */
   private ArrayList<String> custom_images;
   /**
    * Edit-mode flag; click handlers read it at the moment of the tap.
    */
   private Boolean IsEditable = false;
   /**
    * Suffix added to a custom icon's view tag to mark that icon as selected for deletion.
    */
   private String Border="_BorderSet";
   
   /**
    * Names marked for deletion, in tap order; edit-mode taps fill it and DeletedSelectedItems
    * clears it.
    */
   public ArrayList<String> DeleteIconsTry=new ArrayList<String>();
    

	/**
	 * The position goes into the arguments Bundle, so it is restored when the fragment is
	 * recreated; the static selected name is not.
	 */
	public static PickImageFragment newInstance(Context _mContext,
			int position, String _current_iconname) {
		PickImageFragment f = new PickImageFragment();

		// Supply index input as an argument.
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		f.mContext = _mContext;
		currentImgname = _current_iconname;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentPosition = getArguments().getInt(ARG_POSITION);
		// The host activity replaces the context given to newInstance, which matters because
		// DrawCustomIcons casts mContext to PickImage.
		mContext = getActivity();
        if(Constants.DEBUG)
        	Log.d("Parth","onCreate ="+FragmentPosition);
	}
	
	/**
	 * Only changes the flag: borders already drawn stay until the grid rebuilds its cells, while
	 * taps see the new value at once.
	 */
	public void ChangeVariable(Boolean _iseditable)
	{
		this.IsEditable=_iseditable;
	}
	
	
	/**
	 * Handles every name in DeleteIconsTry and returns the non-empty ones it processed; with an
	 * empty list it shows the NoiconFoundStr alert and returns an empty list.
	 */
	public ArrayList<String> DeletedSelectedItems()
	{
		ArrayList<String> ObjDeletedIcons=new ArrayList<String>();
		if(DeleteIconsTry.size()!=0)
		{
		
		// The standard type definitions are parsed once, before the loop, so GetDefaultIcon can
		// map any type ID to its default icon for each name.
		ParsePList plist = new ParsePList();
		String xmlString = DBManager.GetStandardType(mContext);
		try {
			plist.PlistXMLParse(xmlString,false);
		} catch (IOException e) {
			
		} catch (XmlPullParserException e) {
			
		}
		
		boolean iconIsUsed=true;
		for(int k=0;k<DeleteIconsTry.size();k++)
		{
		// ids is rebuilt for each name, so every primary-table row is read again for each deleted
		// icon.
		ArrayList<String> ids = new ArrayList<String>();
		String fname = DeleteIconsTry.get(k);
		
		if(!fname.equals(""))
		{
			
			SQLiteDatabase db = mContext.openOrCreateDatabase("MSDB.db", 0,
					null);
			
			// Update all records in primary table having given icon name.
			Cursor c = db.query("primarytable", new String[] { "tId", "tImage", "_id" }, null, null, null, null, null);
			
			// Every row's tId is collected, not only rows that match, so each type table is
			// checked below. Example: a row with tId 5 whose tImage equals the deleted name gets
			// type 5's icon from the plist, or noicon.png if the plist has no type 5.
			if (c != null && c.getCount() > 0) {
				String tImage = null;
				c.moveToFirst();
				do {
					ids.add(c.getString(0));
					tImage = c.getString(1);
					if (tImage.equals(fname)) {
						db.execSQL("update primarytable set tImage=? where _id="
								+ c.getInt(2),
								new Object[] { GetDefaultIcon(plist,c.getInt(0)) });
						
						iconIsUsed=true;
					}
				} while (c.moveToNext());
			}
			c.close();
						

			// Update all records in type specific table having given icon
			// name.
			for (int index = 0; ids != null && index < ids.size(); index++) {
				String tablename = ids.get(index);
				// For each collected tId, the table named t followed by that id gets __tImage__
				// set to the string -1 wherever it holds the deleted name; for tId 5 that is table
				// t5.
				db.execSQL("update t"
						+ tablename
						+ " set __tImage__='-1'"
						+ " where __tImage__=?", new Object[] { fname });
				iconIsUsed=true;
			}
			
			// A name is added to the result after its references are rewritten, and its file is
			// then removed from the icons directory.
			ObjDeletedIcons.add(fname);
			File file = new File(DBManager.getIconsPath(mContext), fname);
			file.delete();
			
			DBManager.CloseDBObject(db);
			
		
		}
	}
	
	// Clearing the list means a second call with no new taps takes the empty-list alert branch.
	DeleteIconsTry.clear();
	if(iconIsUsed)
	{
	MainCache.RebuildArrayLists(mContext, mContext.getFilesDir());
	}
	
	return ObjDeletedIcons;
	}
	else
	{
		DBManager.ShowAlertDialog(mContext,R.string.NoiconFoundStr);
		return ObjDeletedIcons;
	}
	}


/**
 * Searches the parsed types in order and returns the icon of the first whose ID equals typeTid;
 * noicon.png is returned when none matches, including when the list is empty.
 */
private String GetDefaultIcon(ParsePList plist, int typeTid)
{
	String icon;
	for(int i=0;i<plist.typeArrayList.size();i++)
	{
	if(plist.typeArrayList.get(i).ID==typeTid)
	{
		icon= plist.typeArrayList.get(i).icon;
		return icon;
	}
	}
	return "noicon.png";
}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        if(Constants.DEBUG)
        	Log.d("Parth","onCreateView ="+FragmentPosition+" = "+IsEditable);
		// Each page is wrapped in a FrameLayout that fills its parent; for positions other than 0
		// and 1 it is returned empty.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);

		LayoutInflater factory = LayoutInflater.from(mContext);
		if (FragmentPosition == 0) {

			GetFragmentView = factory.inflate(R.layout.grid_1, null);

			mGrid = (GridView) GetFragmentView.findViewById(R.id.myGrid);
			// The saved IconStyle, default 1, chooses how standard icons are drawn; the long is
			// narrowed to int for DrawNormalIcons.
			long SavedIconStyle = DBManager.GetLongSharedPrefValue(mContext,
					"IconStyle", 1L);
			DrawNormalIcons((int)SavedIconStyle);

			fl.addView(GetFragmentView);
			
		} else if (FragmentPosition == 1) {

			custom_images = DBManager.loadCustomIcon(mContext, false);

			// With no custom icons, mGrid is left unset and DrawCustomIcons is not called.
			if (custom_images.size() == 0) {
				GetFragmentView = factory
						.inflate(R.layout.pick_custom_icon, null);
			} else {
				GetFragmentView = factory.inflate(R.layout.grid_1, null);

				mGrid = (GridView) GetFragmentView.findViewById(R.id.myGrid);
				DrawCustomIcons();

			}

			fl.addView(GetFragmentView);
		}
		
		return fl;
	}

	/**
	 * Requires mGrid to be inflated already; it reloads the standard names and installs an adapter
	 * that builds a new ImageView for every position without reusing convertView.
	 */
	public void DrawNormalIcons(final int optionmenuIndex) {
		images = DBManager.loadIcon();
		mGrid.setAdapter(new BaseAdapter() {
			
		

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView i = new ImageView(mContext);
				// Cells are 60 dp square with 10 px padding, and the image is scaled to fit
				// inside.
				i.setPadding(10, 10, 10, 10);
				i.setLayoutParams(new GridView.LayoutParams(
						DBManager.ConvertDPToPixcelSize(mContext, 60),
						DBManager.ConvertDPToPixcelSize(mContext, 60)));
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);

				String imageName=images[position];
				boolean AllowTinted=false;
				// Style 1 draws tinted template files, any other nonzero style draws untinted
				// templates, and style 0 draws the plain file; blank.png is never renamed.
				// Example: with style 2, star.png is displayed as star_template.png untinted,
				// while the tag keeps star.png.
				if(optionmenuIndex==1)
					AllowTinted=true;
				String imageNameORI=imageName;
				
				if(optionmenuIndex!=0)
				{
				if(!imageNameORI.equals("blank.png"))
					imageNameORI=imageNameORI.replace(".png", "_template.png");
				}
										
				DBManager.DisplayDefaultIcon(mContext, i, imageNameORI, AllowTinted);

				// Draw rectangle behind current selected image

				if (FragmentPosition == 1) {
					
					// On page 1 every cell gets the plain border; on other pages only the cell
					// whose original name equals currentImgname gets the selection border.
					i.setBackgroundResource(R.drawable.image_border);
					
				} else {
					if (currentImgname.equals(imageName))
						
						i.setBackgroundResource(R.drawable.image_sel_border);
				}

				i.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// The tag, which holds the original name, is returned under
						// PickImage.EDITOR_VALUE with result code 0, and the activity is finished.
						Intent data = new Intent();
						data.putExtra(PickImage.EDITOR_VALUE, v.getTag()
								.toString());
						getActivity().setResult(0, data);
						getActivity().finish();
					}

				});

				i.setTag(imageName);

				return i;
			}

			public final int getCount() {
				return images.length;
			}

			public final Object getItem(int position) {
				return images[position];
			}

			public final long getItemId(int position) {
				return position;
			}
		});

	}
	
	
	/**
	 * Builds the custom-icon grid; each getView call decodes that cell's file from the icons
	 * directory again.
	 */
	private void DrawCustomIcons() {
		if(Constants.DEBUG)
			Log.d("Parth","DrawCustomIcons");
		mGrid.setAdapter(new BaseAdapter() {

			public View getView(final int position, View convertView, ViewGroup parent) {
				final ImageView i = new ImageView(mContext);
				i.setPadding(10, 10, 10, 10);
				i.setLayoutParams(new GridView.LayoutParams(
						DBManager.ConvertDPToPixcelSize(mContext, 60),
						DBManager.ConvertDPToPixcelSize(mContext, 60)));
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);

				final String imageName=custom_images.get(position);
				File file = new File(DBManager.getIconsPath(mContext), imageName);
				i.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath().toString()));
				
				// This Border tag is overwritten at the end of getView, so click handling starts
				// from the plain name unless the icon is marked for deletion.
				if (FragmentPosition == 1 && IsEditable==false) {
					i.setBackgroundResource(R.drawable.image_border);
					i.setTag(imageName+Border);
				}
				
				

				i.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// After each toggle PickImage receives the new count of marked names, and
						// this cast requires the host activity to be a PickImage.
						if(IsEditable)
						{
							String tagvalue=i.getTag().toString();
							
							// The Border suffix on the tag records the mark, so a tap toggles it:
							// a marked icon is unmarked and every matching entry is removed from
							// DeleteIconsTry, while an unmarked icon is marked and appended.
							if(tagvalue.indexOf(Border)>-1)
							{
								i.setTag(tagvalue.replace(Border, ""));
								i.setBackgroundDrawable(null);
								
								for(int i=0;i<DeleteIconsTry.size();i++)
								{
									String tempName=DeleteIconsTry.get(i);
									if(tempName.equals(tagvalue.replace(Border, "")))
									{
										// Stepping the index back after a removal keeps the next
										// entry from being skipped, so every duplicate is removed.
										DeleteIconsTry.remove(i--);
									}
								}
							}
							else
							{
								
							i.setTag(tagvalue+Border);
							i.setBackgroundResource(R.drawable.image_selected_border);
							DeleteIconsTry.add(tagvalue);
							}
							
							((PickImage)mContext).ReDrawMenu(DeleteIconsTry.size());
							
						}
						else
						{
						// Outside edit mode getView leaves the tag as the plain name, which is
						// returned just like a standard icon pick.
						Intent data = new Intent();
						data.putExtra(PickImage.EDITOR_VALUE, v.getTag()
								.toString());
						getActivity().setResult(0, data);
						getActivity().finish();
						}
					}

				});

				// Marked icons keep their selection border when a cell is rebuilt, because the
				// mark is worked out again from DeleteIconsTry.
				if(IsEditable && DeleteIconsTry.contains(imageName))
				{
					i.setTag(imageName+Border);
					i.setBackgroundResource(R.drawable.image_selected_border);
				}
				else
					i.setTag(imageName);

				return i;
			}

			public final int getCount() {
				return custom_images.size();
			}

			public final Object getItem(int position) {
				return custom_images.get(position);
			}

			public final long getItemId(int position) {
				return position;
			}
		});

	}
}
