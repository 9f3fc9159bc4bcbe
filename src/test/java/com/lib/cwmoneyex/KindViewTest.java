/*
 * Tests for the sub-categories screen of the first category, opened from the categories screen's
 * edit-mode menu with request 3001. start() picks kind 1's lowest-id sub-category, gives it sort
 * 500 and a 40 expense this month, so it heads the list and counts as used. The tests then cover
 * the range totals, rename by tap, add, delete refusals for used rows (including use outside the
 * range), and drag order surviving an add.
 */
package com.lib.cwmoneyex;

import static com.lib.cwmoneyex.AccViewTest.db;
import static com.lib.cwmoneyex.AccViewTest.fromHome;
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

/** Sub-categories screen as the categories screen's menu opens it for the first category. */
@RunWith(RobolectricTestRunner.class)
public class KindViewTest {
	/**
	 * Id of the sub-category that start() seeds as used; it is list row 0 in every test.
	 */
	private String used;

	private KindView start() {
		used = query("select _id from kinds_table where kindid=1 order by _id limit 1");
		// A sort of 500 puts this sub-category first, because the list follows sort descending, as
		// the row-1 query in the outside-range test relies on.
		db().update("kinds_table", Integer.parseInt(used), "sort", "500");
		db().insertOut("40", main.getMonth(2), "1", used, "1", "", "1", "", "", "", "", "", "", "1");
		PreView pre = Robolectric.buildActivity(PreView.class, fromHome(R.id.home_pre)).setup().get();
		pre.findViewById(R.id.mBtnEdit).performClick();
		// Edit mode has to be on before the categories list's context menu works. Item 4 on row 0
		// starts KindView for category 1.
		menu(list(pre, R.id.prelist), 0, 4);
		ShadowActivity.IntentForResult kinds = shadowOf(pre).getNextStartedActivityForResult();
		assertEquals(3001, kinds.requestCode);
		return Robolectric.buildActivity(KindView.class, kinds.intent).setup().get();
	}

	@Test
	public void showsSubCategoriesWithTotalsAndRenamesByTap() {
		KindView kind = start();
		ListView list = list(kind, R.id.prelist_kind);
		assertEquals(query("select count(*) from kinds_table where kindid=1"), "" + list.getCount());
		assertEquals(str(R.string.kind_range) + main.getMonth(2) + "~" + main.getMonth(3),
				((TextView) kind.findViewById(R.id.kind_queryRange)).getText());
		assertEquals(query("select kindstext from kinds_table where _id=?", used), text(list, 0, R.id.preTitle_Kind));
		assertEquals("[" + query("select kindtext from kind_table where _id=1") + "]", text(list, 0, R.id.preKind_Kind));
		// Only the used row has the 40 expense in range; the next row shows $0.
		assertEquals(main.keyOut + " $ 40", text(list, 0, R.id.preOut_Kind));
		assertEquals(main.keyOut + " $ 0", text(list, 1, R.id.preOut_Kind));

		// Tapping a row opens a rename dialog, and the new name shows in both the table and the
		// list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		okDialog("Lunch", R.id.input);
		assertEquals("Lunch", query("select kindstext from kinds_table where _id=?", used));
		assertEquals("Lunch", text(list(kind, R.id.prelist_kind), 0, R.id.preTitle_Kind));
	}

	@Test
	public void addAndDeleteAreRefusedForEmptyNamesAndUsedSubCategories() {
		KindView kind = start();
		int count = list(kind, R.id.prelist_kind).getCount();
		kind.findViewById(R.id.mBtnKind_kind).performClick();
		okDialog("", R.id.input);
		assertEquals(str(R.string.msg_addnull), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		kind.findViewById(R.id.mBtnKind_kind).performClick();
		okDialog("Snacks", R.id.input);
		ListView list = list(kind, R.id.prelist_kind);
		assertEquals(count + 1, list.getCount());
		assertEquals("Snacks", text(list, count, R.id.preTitle_Kind));
		// A new sub-category is appended at index count and linked to kind 1, the kind this screen
		// was opened for.
		assertEquals("1", query("select kindid from kinds_table where kindstext=?", "Snacks"));

		kind.findViewById(R.id.mBtnEdit).performClick();
		list = list(kind, R.id.prelist_kind);
		// In edit mode, menu item 0 deletes. It is refused for the used row, shown by the fixed
		// refusal toast and the row still in the table.
		menu(list, 0, 0);
		assertEquals("錯誤!此子分類已經被使用,無法刪除!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", query("select count(*) from kinds_table where _id=?", used));
		// The unused "Snacks" row is removed with the kind_delete1 toast, and the list returns to
		// its old count.
		menu(list, count, 0);
		assertEquals(str(R.string.kind_delete1), ShadowToast.getTextOfLatestToast());
		assertEquals("0", query("select count(*) from kinds_table where kindstext=?", "Snacks"));
		assertEquals(count, list(kind, R.id.prelist_kind).getCount());
	}

	@Test
	public void aSubCategoryUsedOnlyOutsideTheRangeIsNotDeleted() {
		KindView kind = start();
		kind.findViewById(R.id.mBtnEdit).performClick();
		ListView list = list(kind, R.id.prelist_kind);
		String id = query("select _id from kinds_table where kindid=1 and _id<>? order by sort desc limit 1", used);
		assertEquals(query("select kindstext from kinds_table where _id=?", id), text(list, 1, R.id.preTitle_Kind));
		// An expense dated 2019, outside the shown range, still blocks deleting this sub-category.
		db().insertOut("25", "2019/05/01", "1", id, "1", "", "1", "", "", "", "", "", "", "1");
		menu(list, 1, 0);
		assertEquals("錯誤!此子分類已經被使用,無法刪除!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", query("select count(*) from kinds_table where _id=?", id));
	}

	@Test
	public void dragReordersAndAnAddKeepsThatOrder() {
		KindView kind = start();
		kind.findViewById(R.id.mBtnSort).performClick();
		ListView list = list(kind, R.id.prelist_kind);
		int count = list.getCount();
		String third = text(list, 2, R.id.preTitle_Kind);
		String first = text(list, 0, R.id.preTitle_Kind);
		// Dragging row 2 to the top moves the former first row down to row 1. Adding "Snacks"
		// afterwards keeps that order and appends the new row at index count.
		AccViewTest.drag(list, 2, 0, null);
		list = list(kind, R.id.prelist_kind);
		assertEquals(third, text(list, 0, R.id.preTitle_Kind));
		assertEquals(first, text(list, 1, R.id.preTitle_Kind));

		kind.findViewById(R.id.mBtnKind_kind).performClick();
		okDialog("Snacks", R.id.input);
		list = list(kind, R.id.prelist_kind);
		assertEquals(third, text(list, 0, R.id.preTitle_Kind));
		assertEquals(first, text(list, 1, R.id.preTitle_Kind));
		assertEquals("Snacks", text(list, count, R.id.preTitle_Kind));
	}
}
