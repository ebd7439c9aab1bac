/*
 * Tests the settings screen's data jobs by driving the app through Start's step lines, then
 * checking both the screens and the rows that DBManager reads back. Each test first plays
 * Start.NEW_USER, so a fresh Start launches the app and sets the password "secret123" before any
 * settings screen is opened. The three private lookups scan a DBManager list for an exact name and
 * return null when nothing matches, which is how the tests prove that a rename, delete or purge
 * took effect. Toasts are read through ShadowToast, and dialogs through Start.OpenDialog.
 */
package com.jalrator.msecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.FieldBean;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.MainTableBean;
import com.jalrator.msecure.data.TableBean;
import com.jalrator.msecure.db.DBManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The data jobs of Settings: groups, types (fields, drag, icon, reset) and deleted items, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDataTest {
	/**
	 * Adds one record from a screen whose options menu has addItemMenuBut. The type and group are
	 * picked by their shown text, and the description is typed. After saving, it waits 500 ms for
	 * the save and goes back, so the caller ends on the screen it started from.
	 */
	private static void NewRecord(Start s, String type, String group, String name) throws Throwable {
		s.Steps("menu addItemMenuBut", "click categoryid_ll", "clicktext " + type, "click groupid_ll", "clicktext " + group,
				"type desText " + name, "click SaveImagebtn", "wait 500", "back");
	}

	/**
	 * Takes the first group whose name equals name exactly, from getGroupsInfo(c, true). Returns
	 * null when there is none.
	 */
	private static GroupsBean Group(Context c, String name) {
		for (GroupsBean g : DBManager.getGroupsInfo(c, true))
			if (g.name.equals(name))
				return g;
		return null;
	}

	/**
	 * Finds a stored record by its exact description. Returns null once the record has been
	 * purged.
	 */
	private static FieldBean Stored(Context c, String description) {
		for (FieldBean f : DBManager.getStoredData(c))
			if (f.description.equals(description))
				return f;
		return null;
	}

	/**
	 * Finds a type by its shown description (tableDescription), not by its tableName. Returns null
	 * when no type has that name.
	 */
	private static MainTableBean Type(Context c, String name) {
		for (MainTableBean m : DBManager.getAllTableInfo(c))
			if (m.tableDescription.equals(name))
				return m;
		return null;
	}

	@Test
	public void groupsAreAddedRenamedAndDeletedWithTheirRecords() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		// The trailing space makes the third word of the step empty, so the name field is set to
		// "" and the save must be refused with addDataWarning.
		Activity a = s.Steps("menu settingsMenuBut", "clicktext Edit Groups", "click NewGroupImagebtn", "type groupName ", "click SaveGroupImagebtn");
		assertEquals(a.getString(R.string.addDataWarning), ShadowToast.getTextOfLatestToast());
		// After a valid save an OK dialog must be confirmed, and the group editor stays open for
		// the next group.
		s.Steps("type groupName Business", "click SaveGroupImagebtn", "clicktext OK");
		assertTrue(s.Current() instanceof EditGroup);
		// Clicking the new "Travel" row opens it for editing, and saving it as "Trips" must leave
		// no group named Travel. The ID of Trips is kept to compare with the record's group
		// column.
		s.Steps("type groupName Travel", "click SaveGroupImagebtn", "clicktext Travel", "type groupName Trips", "click SaveGroupImagebtn");
		assertNull(Group(a, "Travel"));
		int trips = Group(a, "Trips").ID;

		s.Steps("back", "back");
		NewRecord(s, "Bank Accounts", "Trips", "Visa");
		// A group row shows its record count in parentheses, so one record in Trips is shown as
		// "Trips (1)".
		Activity custom = s.Steps("clicktext Trips (1)");
		assertEquals("Visa", ((TextView) custom.findViewById(R.id.itemDes)).getText().toString());
		// The record's group column holds the group's ID as a string.
		assertEquals(String.valueOf(trips), Stored(a, "Visa").values.get(Constants.T_COLUMN_GROUPID));

		s.Steps("menu settingsMenuBut", "clicktext Edit Groups", "clicktext Trips", "click DeleteGroupImagebtn", "clicktext OK");
		assertNull(Group(a, "Trips"));
		// After the group is deleted the record still exists, and its group column now reads "1".
		assertEquals("1", Stored(a, "Visa").values.get(Constants.T_COLUMN_GROUPID));
	}

	@Test
	public void newTypeTakesEveryFieldKindInTheDraggedOrderWithItsIcon() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		Activity a = s.Steps("menu settingsMenuBut", "clicktext Edit Types", "click NewTypeImagebtn", "type categoryId Wine");
		// One field is made per entry of select_dialog_items, named F0, F1 and so on. Field k gets
		// the k-th field kind.
		String[] kinds = a.getResources().getStringArray(R.array.select_dialog_items);
		for (int k = 0; k < kinds.length; k++)
			s.Steps("touch newTextView", "type fieldValue F" + k, "click fieldTypeBtn", "clicktext " + kinds[k], "click SaveFieldImagebtn");
		// Dragging row 0 to row 2 gives F1, F2, F0, F3 and so on. Clicking the fourth addBut
		// (index 3) and confirming removes F3. The fourth icon in myGrid is then picked before the
		// type is saved.
		s.Steps("drag android:list 0 2", "click addBut 3", "clicktext OK", "click icon_rl", "click myGrid 3", "click SaveTypeImagebtn", "wait 500");

		MainTableBean wine = Type(a, "Wine");
		TableBean t = DBManager.getTableInfo(a, wine.tableName, -1);
		// The type's field names start at index 6 of columns, while its field kinds start at index
		// 0 of type. Eight names are read here: the dragged F1, F2, F0, then F4 to F8 with F3
		// removed.
		assertEquals(Arrays.asList("F1", "F2", "F0", "F4", "F5", "F6", "F7", "F8"), Arrays.asList(t.columns).subList(6, 14));
		// Each field's kind code equals the index it was made with, so the kinds follow the same
		// dragged order.
		assertEquals(Arrays.asList(1, 2, 0, 4, 5, 6, 7, 8), Arrays.asList(t.type).subList(0, 8));
		assertEquals("car.png", wine.image);
		// Reopening Wine and dragging row 0 to row 2 again gives F2, F0, F1. Duplicating then
		// saves a copy named "Wine Dup" in that order, and only the copy is checked.
		s.Steps("clicktext Wine", "drag android:list 0 2", "click DuplicateTypelImagebtn", "wait 500");
		TableBean copy = DBManager.getTableInfo(a, Type(a, "Wine Dup").tableName, -1);
		assertEquals(Arrays.asList("F2", "F0", "F1"), Arrays.asList(copy.columns).subList(6, 9));
		assertEquals(Arrays.asList(2, 0, 1), Arrays.asList(copy.type).subList(0, 3));

		s.Steps("back", "back", "menu addItemMenuBut", "click categoryid_ll", "clicktext Wine");
		// The new-record form for Wine lists one row per field. Rows without a newTextView are
		// skipped, and the labels carry a trailing colon.
		ViewGroup rows = (ViewGroup) s.Current().findViewById(R.id.itemList);
		ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i).findViewById(R.id.newTextView) != null)
				labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.newTextView)).getText().toString());
		assertEquals(Arrays.asList("F1:", "F2:", "F0:", "F4:"), labels.subList(0, 4));
	}

	@Test
	public void typeNamesAreCheckedAndResetRestoresTheDefaultFields() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		Activity a = s.Current();
		// The default columns of Credit Cards are saved before any edit, so the reset can be
		// compared against them.
		String cards = Type(a, "Credit Cards").tableName;
		String[] defaults = DBManager.getTableInfo(a, cards, -1).columns;
		// Adding a field named "pin" must be refused with the duplicate-name toast.
		s.Steps("menu settingsMenuBut", "clicktext Edit Types", "clicktext Credit Cards", "touch newTextView", "type fieldValue pin", "click SaveFieldImagebtn");
		assertEquals(a.getString(R.string.duplicateFieldNameOnAdd), ShadowToast.getTextOfLatestToast());
		// The cancel menu item leaves the field dialog. Saving the type with an emptied name must
		// then show noTypeNameStr.
		s.Steps("menu cancelMenuButMenuBut", "type categoryId ", "click SaveTypeImagebtn", "wait 300");
		assertEquals(a.getString(R.string.noTypeNameStr), ShadowToast.getTextOfLatestToast());
		// The name is restored and the fourth field (index 3) is removed. The check that follows
		// shows that no column named "PIN" remains.
		s.Steps("type categoryId Credit Cards", "click addBut 3", "clicktext OK", "click SaveTypeImagebtn", "wait 500");
		assertFalse(Arrays.asList(DBManager.getTableInfo(a, cards, -1).columns).contains("PIN"));
		// A type and a group are deleted so that the reset below has something to restore.
		s.Steps("clicktext Bank Accounts", "click DeleteTypeImagebtn", "clicktext OK", "wait 500", "back");
		s.Steps("clicktext Edit Groups", "clicktext Personal", "click DeleteGroupImagebtn", "clicktext OK", "back");
		assertNull(Type(a, "Bank Accounts"));
		assertNull(Group(a, "Personal"));

		// External storage is reported as removed, yet the reset must still end with its success
		// message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The reset asks twice, and each answer is followed by a wait so its work can finish.
		s.Steps("clicktext Reset Types", "clicktext Yes", "wait 500", "clicktext Yes", "wait 2000");
		assertEquals(a.getString(R.string.resettypesSuccessStr), ((TextView) s.OpenDialog().findViewById(android.R.id.message)).getText().toString());
		assertEquals(Arrays.asList(defaults), Arrays.asList(DBManager.getTableInfo(a, cards, -1).columns));
		// The reset restores the deleted type and group as well as the default fields.
		assertTrue(Type(a, "Bank Accounts") != null && Group(a, "Personal") != null);
	}

	@Test
	public void deletedRecordsAreRecoveredOrPurged() throws Throwable {
		Start s = new Start();
		s.Steps(Start.NEW_USER);
		Activity a = s.Current();
		// Each record is deleted from its own item screen, which puts it in Deleted Items rather
		// than removing it.
		for (String name : new String[] { "Alpha", "Beta", "Gamma" }) {
			NewRecord(s, "Bank Accounts", "Business", name);
			s.Steps("clicktext " + name, "menu OverflowMenuBtn", "wait 600", "clicktext Delete", "clicktext OK");
		}
		s.Steps("menu settingsMenuBut", "clicktext Deleted Items");
		assertEquals(3, ((ListView) s.Current().findViewById(R.id.itemList)).getCount());
		// Alpha is recovered, Beta is purged, and then Recover All brings back the only one left,
		// Gamma.
		s.Steps("clicktext Alpha", "menu OverflowMenuBtn", "wait 600", "clicktext Recover", "clicktext Yes");
		s.Steps("clicktext Beta", "menu OverflowMenuBtn", "wait 600", "clicktext Delete permanently", "clicktext OK");
		s.Steps("menu OverflowMenuBtn", "wait 600", "click ll_RecoverAll", "clicktext Yes", "wait 500");
		// A deleted record has "-1" in its modification-date column, so any other value shows the
		// record was recovered.
		assertFalse("-1".equals(Stored(a, "Alpha").values.get(Constants.T_COLUMN_MODDATE)));
		assertFalse("-1".equals(Stored(a, "Gamma").values.get(Constants.T_COLUMN_MODDATE)));
		assertNull(Stored(a, "Beta"));

		// Gamma is deleted again and Deleted Items is reopened. Delete All then purges it, and the
		// screen is opened once more.
		s.Steps("back", "clicktext Gamma", "menu OverflowMenuBtn", "wait 600", "clicktext Delete", "clicktext OK", "menu settingsMenuBut", "clicktext Deleted Items");
		s.Steps("menu OverflowMenuBtn", "wait 600", "click ll_DeleteAll", "clicktext OK", "wait 500", "clicktext Deleted Items");
		s.Steps("menu OverflowMenuBtn", "wait 600", "click ll_RecoverAll");
		// With nothing deleted, Recover All only warns with NoRecordForActionWarningStr.
		assertEquals(a.getString(R.string.NoRecordForActionWarningStr), ShadowToast.getTextOfLatestToast());
		assertNull(Stored(a, "Gamma"));
	}
}
