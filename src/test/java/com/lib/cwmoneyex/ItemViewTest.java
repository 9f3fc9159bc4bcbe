/*
 * Tests for the items screen, reached the way a user gets there: PreView is opened from home, its
 * items button is pressed, and ItemView is built from the intent it started. The shared helpers
 * from AccViewTest do the list reading, context menus, input dialogs, queries and dragging.
 * records() seeds amounts inside and outside the current month so the tests can tell range totals
 * from all-time totals. The tests cover totals, opening records, rename, recompute, delete
 * refusals, add and drag ordering.
 */
package com.lib.cwmoneyex;

import static com.lib.cwmoneyex.AccViewTest.db;
import static com.lib.cwmoneyex.AccViewTest.list;
import static com.lib.cwmoneyex.AccViewTest.menu;
import static com.lib.cwmoneyex.AccViewTest.okDialog;
import static com.lib.cwmoneyex.AccViewTest.query;
import static com.lib.cwmoneyex.AccViewTest.str;
import static com.lib.cwmoneyex.AccViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import valneria.lib.DBHelper;

/** Items screen as the categories screen's items button opens it. */
@RunWith(RobolectricTestRunner.class)
public class ItemViewTest {
	private ItemView start() {
		PreView pre = Robolectric.buildActivity(PreView.class, AccViewTest.fromHome(R.id.home_pre)).setup().get();
		pre.findViewById(R.id.mBtnItem_pre).performClick();
		return Robolectric.buildActivity(ItemView.class, shadowOf(pre).getNextStartedActivity()).setup().get();
	}

	private void records() {
		DBHelper db = db();
		// A rev1 of 9999 puts item 1 in list row 0; the list follows rev1 descending, which is how
		// the tests find the item in row 1.
		db.update("item_table", 1, "rev1", "9999");
		// Account 3's rate of 30 turns the 10 expense into $300 in the totals. Adding the 2019
		// expense of 70 on account 1 gives $370 once every date is counted.
		db.update("acc_table", 3, "accrate", "30");
		String day = main.getMonth(2);
		db.insertOut("10", day, "1", "1", "3", "", "1", "", "", "", "", "", "", "30");
		db.insertIn("50", day, "1", "1", "1", "", "1", "", "", "", "", "", "", "1");
		// Dated 2019, this record falls outside the current month range and is left out of the
		// first totals.
		db.insertOut("70", "2019/05/01", "1", "1", "1", "", "1", "", "", "", "", "", "", "1");
	}

	@Test
	public void showsItemTotalsInTheRangeAndTapOpensRecords() {
		records();
		ItemView item = start();
		ListView list = list(item, R.id.prelist_item);
		assertEquals(str(R.string.item_range) + main.getMonth(2) + "~" + main.getMonth(3),
				((TextView) item.findViewById(R.id.item_queryRange)).getText());
		assertEquals(query("select itemtext from item_table where _id=1"), text(list, 0, R.id.preTitle_Item));
		assertEquals(main.keyIn + " $ 50", text(list, 0, R.id.preIn_Item));
		assertEquals(main.keyOut + " $ 300", text(list, 0, R.id.preOut_Item));

		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult rec = shadowOf(item).getNextStartedActivityForResult();
		assertEquals(RecView.class.getName(), rec.intent.getComponent().getClassName());
		assertEquals("1", rec.intent.getStringExtra("item"));
		assertEquals(1, rec.intent.getIntExtra("wedget", 0));
		// Tapping an item opens RecView filtered to it with wedget 1 and request 2001.
		assertEquals(2001, rec.requestCode);
	}

	@Test
	public void renameRecomputeAndDeleteOnlyUnusedItems() {
		records();
		ItemView item = start();
		// The edit button switches the list to the mode whose context menu offers rename (0),
		// recompute (1) and delete (2).
		item.findViewById(R.id.mBtnEdit).performClick();
		ListView list = list(item, R.id.prelist_item);
		int count = list.getCount();
		menu(list, 0, 0);
		okDialog("Camp", R.id.input);
		assertEquals("Camp", query("select itemtext from item_table where _id=1"));

		// Item 1 has records, so delete is refused with item_delete1 and the row stays.
		menu(list, 0, 2);
		assertEquals(str(R.string.item_delete1), ShadowToast.getTextOfLatestToast());
		// Counted over all dates
		menu(list, 0, 1);
		list = list(item, R.id.prelist_item);
		assertEquals("Camp", text(list, 0, R.id.preTitle_Item));
		assertEquals(main.keyOut + " $ 370", text(list, 0, R.id.preOut_Item));
		assertEquals(main.keyIn + " $ 50", text(list, 0, R.id.preIn_Item));

		// Row 1 is the item with the second-highest rev1. It has no records, so deleting it
		// succeeds with item_delete2 and the list shrinks by one.
		String id = query("select _id from item_table order by rev1 desc limit 1 offset 1");
		menu(list, 1, 2);
		assertEquals(str(R.string.item_delete2), ShadowToast.getTextOfLatestToast());
		assertEquals("0", query("select count(*) from item_table where _id=?", id));
		assertEquals(count - 1, list(item, R.id.prelist_item).getCount());
	}

	@Test
	public void anItemUsedOnlyOutsideTheRangeIsNotDeleted() {
		ItemView item = start();
		item.findViewById(R.id.mBtnEdit).performClick();
		ListView list = list(item, R.id.prelist_item);
		String id = query("select _id from item_table order by rev1 desc limit 1 offset 1");
		// A record dated 2019, outside the shown range, is enough to block deleting the item.
		db().insertOut("70", "2019/05/01", "1", "1", "1", "", id, "", "", "", "", "", "", "1");
		menu(list, 1, 2);
		assertEquals(str(R.string.item_delete1), ShadowToast.getTextOfLatestToast());
		assertEquals("1", query("select count(*) from item_table where _id=?", id));
	}

	@Test
	public void addRefusesEmptyNameAndANewItemTakesADrop() {
		ItemView item = start();
		int count = list(item, R.id.prelist_item).getCount();
		item.findViewById(R.id.mBtnKind_item).performClick();
		// An empty name brings up the msg_addnull alert, and the list keeps its count.
		okDialog("", R.id.input);
		assertEquals(str(R.string.msg_addnull), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(count, list(item, R.id.prelist_item).getCount());

		item.findViewById(R.id.mBtnKind_item).performClick();
		okDialog("Camp", R.id.input);
		ListView list = list(item, R.id.prelist_item);
		assertEquals(count + 1, list.getCount());
		// A new item is appended at the end of the list, at index count.
		assertEquals("Camp", text(list, count, R.id.preTitle_Item));

		String first = text(list, 0, R.id.preTitle_Item);
		item.findViewById(R.id.mBtnSort).performClick();
		// In sort mode, dragging row 0 down to the new item's row puts it just above that item:
		// the old first ends at count - 1 and Camp stays at count.
		AccViewTest.drag(list(item, R.id.prelist_item), 0, count, null);
		list = list(item, R.id.prelist_item);
		assertEquals(first, text(list, count - 1, R.id.preTitle_Item));
		assertEquals("Camp", text(list, count, R.id.preTitle_Item));
	}
}
