/*
 * Shows every row of item_table as a list, each with its expense and income totals summed from
 * rec_table between the start and end dates given in the launching intent's extras. onCreate does
 * the whole load: it reads account rates, queries items by rev1 descending, computes totals
 * through getOutByItem, renumbers rev1 and binds a PreAdapter that reads the shared parallel lists
 * preListID, preListTitle, preListOut, preListIn and preListSort by position. Adding, renaming,
 * deleting, recomputing and dragging an item change the database or those lists, and the add, drag
 * and RecView-return paths call onCreate again to rebuild everything. nowitem carries the position
 * picked by a click, long click or info button to showMenu and its dialogs.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import valneria.lib.DBHelper;
import valneria.lib.DialogUtilis;
import valneria.lib.Keys;
import valneria.lib.Utils;
import valneria.view.DragListener;
import valneria.view.DragNDropListView;
import valneria.view.DropListener;
import valneria.view.RemoveListener;

import java.util.ArrayList;
import java.util.List;

public class ItemView extends Activity {
	public PreAdapter prelistadp;
	/**
	 * MCur holds the item_table query and MCur_Acc the acc_table query; onCreate closes both once
	 * their rows are copied into the lists.
	 */
	public Cursor MCur, MCur_Pre, MCur_Acc;
	public DBHelper MDB;
	String str;
	/**
	 * The bundle onCreate last received; the add dialog and onDrop pass it back to onCreate to
	 * rebuild the screen.
	 */
	Bundle savebundle;
	/**
	 * Extras of the launching intent; onActivityResult passes this as the saved state when it
	 * reruns onCreate.
	 */
	Bundle bundle;
	Intent intent;
	private String kind;
	/**
	 * Inclusive bounds passed as query parameters to getOutByItem and shown in the header as
	 * start~end.
	 */
	String startDate, endDate;

	private static final int CALCVIEW_CODE = 121;

	/**
	 * Five parallel lists indexed by list position: database id, title, formatted expense total,
	 * formatted income total and rev1 sort value as text. Each add or removal has to touch all
	 * five to keep them aligned, as onCreate, removeitem and removeAll do.
	 */
	private List<Integer> preListID = new ArrayList<Integer>();
	private List<String> preListTitle = new ArrayList<String>();
	private List<String> preListOut = new ArrayList<String>();
	private List<String> preListIn = new ArrayList<String>();
	private List<String> preListSort = new ArrayList<String>();
	/**
	 * Position of the row last acted on, -1 until a click sets it; showMenu and its dialogs index
	 * the lists with it.
	 */
	private Integer nowitem = -1;
	/**
	 * Parallel to accstr and accrate, filled from acc_table columns 0, 1 and 2; getOutByItem finds
	 * an account's rate by looking its id up in acc_id and reading accrate.
	 */
	private List<Integer> acc_id = new ArrayList<Integer>();
	private List<String> accstr = new ArrayList<String>();
	private List<String> accrate = new ArrayList<String>();

	/**
	 * Not reset in onCreate, so both modes survive its reruns; getView shows the info and sort
	 * controls from them.
	 */
	private Keys.EEditMode mEditMode = Keys.EEditMode.Normal;
	private Keys.ESortMode mSortMode = Keys.ESortMode.Normal;

	private ListView preListView;
	private Button btnBack, btnKind, btnEdit, btnSort;
	/**
	 * Opens RecView for the clicked item, passing its id as text under "item"; onActivityResult
	 * reloads only when request 2001 ends with RESULT_OK.
	 */
	private AdapterView.OnItemClickListener onPreItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}

			nowitem = arg2;
			Intent intent = new Intent();
			intent.setClass(ItemView.this, RecView.class);
			Bundle bundle = new Bundle();
			bundle.putInt("wedget", 1);
			bundle.putString("item", Integer.toString(preListID.get(nowitem)));

			intent.putExtras(bundle);

			startActivityForResult(intent, 2001);
		}
	};

	private AdapterView.OnItemLongClickListener onPreLongItemClick = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			// Returning false leaves the long click unconsumed, so the context menu registered in
			// onCreate opens for this row with nowitem already set.
			nowitem = arg2;
			return false;
		}

	};

	/**
	 * Returns RESULT_CANCELED, while the hardware back key in onKeyDown returns RESULT_OK.
	 */
	private View.OnClickListener OnBackClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	private View.OnClickListener OnKindClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}

			LayoutInflater factory = LayoutInflater.from(ItemView.this);
			final View textEntryView = factory.inflate(R.layout.datainput, null);
			final EditText inputtxt = (EditText) textEntryView.findViewById(R.id.input);

			new AlertDialog.Builder(ItemView.this)
					.setTitle(getString(R.string.item_additem))
					.setView(textEntryView)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
												int whichButton) {
									// Empty or null text shows a message and inserts nothing.
									if (Utils.IsNullOrEmpty(inputtxt.getText().toString()))
										DialogUtilis.showDialogMsg(ItemView.this,
												getString(R.string.alert_title),
												getString(R.string.msg_addnull));
									else {
										MDB.insertItem(inputtxt.getText().toString());
										// The lists are emptied and reloaded by onCreate, which also
										// gives the new item its sort value.
										prelistadp.removeAll();
										onCreate(savebundle);
									}
								}
							})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
	};

	/**
	 * Installed only when main.keySort is on and the list is a DragNDropListView; it forwards the
	 * drop to PreAdapter.onDrop and redraws the rows.
	 */
	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			ListAdapter adapter = preListView.getAdapter();
			if (adapter instanceof PreAdapter) {
				((PreAdapter) adapter).onDrop(from, to);
				preListView.invalidateViews();
			}
		}
	};

	/**
	 * Forwards to PreAdapter.onRemove, which does nothing, so removal happens only through the
	 * delete menu.
	 */
	private RemoveListener mRemoveListener = new RemoveListener() {
		public void onRemove(int which) {
			ListAdapter adapter = preListView.getAdapter();
			if (adapter instanceof PreAdapter) {
				((PreAdapter) adapter).onRemove(which);
				preListView.invalidateViews();
			}
		}
	};

	private DragListener mDragListener = new DragListener() {
		Drawable defaultBackgroundColor;
		// Mostly opaque white in ARGB, painted on the row while it is dragged.
		int backgroundColor = 0xe0ffffff;

		public void onDrag(int x, int y, ListView listView) {
		}

		// Saves the row's background in a field so onStopDrag can restore it, so only one drag can
		// be in progress at a time.
		public void onStartDrag(View itemView) {
			itemView.setVisibility(View.INVISIBLE);
			defaultBackgroundColor = itemView.getBackground();
			itemView.setBackgroundColor(backgroundColor);
			ImageView iv = (ImageView) itemView.findViewById(R.id.preIcon_Kind);
			if (iv != null)
				iv.setVisibility(View.INVISIBLE);
		}

		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundDrawable(defaultBackgroundColor);
			ImageView iv = (ImageView) itemView.findViewById(R.id.preIcon_Kind);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener OnEditClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}

			// Toggles edit mode and relabels the button; notifyDataSetChanged makes getView show
			// or hide each row's info button.
			switch (mEditMode) {
			case Normal:
				mEditMode = Keys.EEditMode.Edit;
				btnEdit.setText(getString(R.string.btn_edit_done));
				break;
			case Edit:
				mEditMode = Keys.EEditMode.Normal;
				btnEdit.setText(getString(R.string.btn_edit));
				break;
			}

			prelistadp.notifyDataSetChanged();
		}
	};

	private View.OnClickListener OnSortClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}

			// Toggles sort mode the same way; in Edit, getView shows each row's sort handle.
			switch (mSortMode) {
			case Normal:
				mSortMode = Keys.ESortMode.Edit;
				btnSort.setText(getString(R.string.btn_sort_done));
				break;
			case Edit:
				mSortMode = Keys.ESortMode.Normal;
				btnSort.setText(getString(R.string.btn_sort));
				break;
			}

			prelistadp.notifyDataSetChanged();
		}
	};

	/**
	 * Runs at launch and again after an add, a drop or a RecView result; each run rebuilds the
	 * layout, clears and reloads every list, renumbers rev1 in the database, and creates a new
	 * adapter and fresh listeners.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main.setLang(this, main.keyLang);
		try {
			// On reruns the content view is already set, so this call can throw; the catch lets
			// the rebuild go on.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.itemview);
		savebundle = savedInstanceState;
		// Clearing first keeps a rerun from appending duplicate rows.
		preListID.clear();
		preListTitle.clear();
		preListOut.clear();
		preListIn.clear();
		preListSort.clear();

		intent = getIntent();
		bundle = getIntent().getExtras();
		// The launching intent must carry extras; kind, startDate and endDate come from them.
		kind = bundle.getString("kind");
		startDate = bundle.getString("startDate");
		endDate = bundle.getString("endDate");
		TextView rangetxt = (TextView) findViewById(R.id.item_queryRange);
		rangetxt.setText(getResources().getString(R.string.item_range)
				+ startDate + "~" + endDate);

		this.setTitle(getResources().getString(R.string.app_name) + "- "
				+ getResources().getString(R.string.item_title));

		MDB = new DBHelper(this);

		accstr.clear();
		acc_id.clear();
		accrate.clear();
		MCur_Acc = MDB.select("acc_table");
		// Reads acc_table columns 0, 1 and 2 as account id, name and rate; getOutByItem needs
		// these lists filled first.
		if (MCur_Acc.moveToFirst()) {
			do {
				accstr.add(MCur_Acc.getString(1));
				acc_id.add(MCur_Acc.getInt(0));
				accrate.add(MCur_Acc.getString(2));
			} while (MCur_Acc.moveToNext());
		}
		MCur_Acc.close();

		// Highest rev1 first; columns 0, 1 and 2 are read as id, title and sort value.
		MCur = MDB.DB().rawQuery("select * from item_table  order by rev1 desc",
						null);
		if (MCur.moveToFirst()) {
			do {
				preListID.add(MCur.getInt(0));
				preListTitle.add(MCur.getString(1));
				// The item id goes in as text; type 1 yields the expense total and type 2 the
				// income total over the activity's range.
				preListOut.add(getOutByItem(MCur.getString(0), startDate,
						endDate, 1));
				preListIn.add(getOutByItem(MCur.getString(0), startDate,
						endDate, 2));
				preListSort.add(MCur.getString(2));
			} while (MCur.moveToNext());
		}
		// Renumber the sort order in steps of 10, keeping the current order
		int Order = 10000;
		// Rewrites each rev1 to 10000 minus 10 per position in the current order, so three items
		// get 9990, 9980 and 9970; the gaps of 10 leave room for onDrop's +5.
		for (int i = 0; i < preListID.size(); i++) {
			Order = Order - 10;
			preListSort.set(i, Integer.toString(Order));
			MDB.update("item_table", preListID.get(i), "rev1",
					Integer.toString(Order));
		}

		MCur.close();
		MDB.close();
		prelistadp = new PreAdapter(this);
		preListView = (ListView) this.findViewById(R.id.prelist_item);
		preListView.setAdapter(prelistadp);
		preListView.setOnItemClickListener(onPreItemClick);
		preListView.setOnItemLongClickListener(onPreLongItemClick);
		// Drag listeners are attached only when main.keySort is set.
		if (main.keySort) {
			if (preListView instanceof DragNDropListView) {
				((DragNDropListView) preListView)
						.setDropListener(mDropListener);
				((DragNDropListView) preListView)
						.setRemoveListener(mRemoveListener);
				((DragNDropListView) preListView)
						.setDragListener(mDragListener);
			}
		}
		// The menu's entries come from onCreateContextMenu.
		registerForContextMenu(preListView);

		btnBack = (Button) this.findViewById(R.id.mBtnBack_item);
		btnBack.setOnClickListener(OnBackClick);

		btnKind = (Button) this.findViewById(R.id.mBtnKind_item);
		btnKind.setOnClickListener(OnKindClick);

		btnEdit = (Button) this.findViewById(R.id.mBtnEdit);
		btnEdit.setOnClickListener(OnEditClick);
		// The layout was just inflated again, so the done label is set back when edit mode was
		// kept through a rerun.
		if (mEditMode == Keys.EEditMode.Edit)
			btnEdit.setText(getString(R.string.btn_edit_done));

		btnSort = (Button) this.findViewById(R.id.mBtnSort);
		btnSort.setOnClickListener(OnSortClick);

		// Relabels the sort button to match the mode kept across reruns; the assignments leave the
		// mode as it was.
		switch (mSortMode) {
		case Normal:
			mSortMode = Keys.ESortMode.Normal;
			btnSort.setText(getString(R.string.btn_sort));
			break;
		case Edit:
			mSortMode = Keys.ESortMode.Edit;
			btnSort.setText(getString(R.string.btn_sort_done));
			break;
		}

		CustomSkin();
	}

	/**
	 * The menu item id (0, 1 or 2) picks the branch in showMenu, acting on the nowitem set by the
	 * long click.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		showMenu(item.getItemId());
		return super.onContextItemSelected(item);
	}

	public void onCreateContextMenu(ContextMenu contextMenu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		// Ids 0, 1 and 2 select showMenu's rename, all-dates totals and delete branches.
		contextMenu.add(0, 0, 0, this.getResources().getString(R.string.item_menu1));
		contextMenu.add(0, 1, 0, this.getResources().getString(R.string.item_menu2));
		contextMenu.add(0, 2, 0, this.getResources().getString(R.string.item_menu3));
	}

	/**
	 * Sums i_money over rec_table rows for the item whose i_date falls within fDate and tDate
	 * inclusive, multiplying each amount by its account's rate. Rows with i_type 1 add to expense
	 * and i_type 2 to income; type 1 returns the expense total and any other type the income
	 * total, formatted by main.float2Str. With main.keyTrans on, rows whose i_rev1 is 1 are
	 * skipped. Example: expense rows of 100 at rate 1 and 10 at rate 30 give 400.
	 */
	private String getOutByItem(String ItemID, String fDate, String tDate,
			int type) {
		float day_out = 0, day_in = 0;
		String result = "";
		SQLiteDatabase db = MDB.DB();

		String SqlStr = "select  i_type,i_money,i_account,i_rev1  FROM rec_table WHERE  i_item=?"
				+ " and i_date>=? and i_date <=? ";

		Cursor c = db.rawQuery(SqlStr, new String[] { ItemID, fDate, tDate });
		if (c.moveToFirst()) {
			do {
				int rev1 = c.getInt(3);
				if ((main.keyTrans == true && rev1 != 1) || main.keyTrans == false) {
					float rate = main.parseFloat(main.getStrByID(acc_id,
							accrate, c.getInt(2)));
					// A zero rate counts the amount unchanged, as with rate 1.
					if (rate == 0)
						rate = 1;

					if (c.getInt(0) == 1)
						day_out += c.getFloat(1) * rate;
					if (c.getInt(0) == 2)
						day_in += c.getFloat(1) * rate;
				}
			} while (c.moveToNext());
		}
		c.close();

		if (type == 1)
			result = main.float2Str("", day_out);
		else
			result = main.float2Str("", day_in);
		db.close();
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result leaves the list as it is.
		if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
			this.onCreate(bundle);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void finalize() {
		// Closes the helper when the activity object is garbage collected.
		MDB.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press, repeat count 0, finishes; it returns RESULT_OK, unlike btnBack's
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_OK, intent);
			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Acts on the row at nowitem: 0 renames it, 1 recomputes its totals over all dates, 2 deletes
	 * it if it has no amounts. Called from the context menu and from the info button dialog, whose
	 * choice indexes follow the same order.
	 */
	private void showMenu(int item) {
		if (item == 0) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}

			LayoutInflater factory = LayoutInflater.from(ItemView.this);
			final View textEntryView = factory.inflate(R.layout.datainput, null);
			final EditText inputtxt = (EditText) textEntryView
					.findViewById(R.id.input);
			// The dialog opens prefilled with the current title.
			inputtxt.setText(preListTitle.get(nowitem));

			new AlertDialog.Builder(ItemView.this)
					.setTitle(getString(R.string.item_updateitem))
					.setView(textEntryView)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Writes the new title to the database and then to the list in
									// place without reloading; unlike the add dialog, empty text
									// is accepted here.
									MDB.update("item_table",
											preListID.get(nowitem), "itemtext",
											inputtxt.getText().toString());

									preListTitle.set(nowitem, inputtxt
											.getText().toString());
									prelistadp.notifyDataSetChanged();

								}
							})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
		if (item == 2) {
			// An item is deleted only when both of its totals over all dates are zero, so records
			// outside the queried range also keep it.
			String itemID = Integer.toString(preListID.get(nowitem));
			if (Float.parseFloat(getOutByItem(itemID, "0000/01/01", "9999/12/31", 1)) == 0
					&& Float.parseFloat(getOutByItem(itemID, "0000/01/01", "9999/12/31", 2)) == 0) {

				MDB.delete("item_table", preListID.get(nowitem));
				Toast.makeText(this,
						getResources().getString(R.string.item_delete2),
						Toast.LENGTH_SHORT).show();

				// Drops the row from all five lists and refreshes, with no reload from the
				// database.
				prelistadp.removeitem(nowitem);
			} else
				Toast.makeText(this,
						getResources().getString(R.string.item_delete1),
						Toast.LENGTH_SHORT).show();

		}

		if (item == 1) {
			// Recomputes this row's totals over all dates instead of the activity's range.
			preListOut.set(nowitem, getOutByItem(
					Integer.toString(preListID.get(nowitem)), "0000/01/01",
					"9999/12/31", 1));
			preListIn.set(nowitem, getOutByItem(
					Integer.toString(preListID.get(nowitem)), "0000/01/01",
					"9999/12/31", 2));
			prelistadp.notifyDataSetChanged();
		}
	}

	/**
	 * Applies the theme backgrounds and text colours from main.getBG; it uses btnKind, btnEdit and
	 * btnSort, so it must run after onCreate has looked them up.
	 */
	private void CustomSkin() {
		RelativeLayout layout = (RelativeLayout) this
				.findViewById(R.id.listHeader);
		layout.setBackgroundResource(main.getBG(main.EBgMode.HeaderBG));

		((LinearLayout) this.findViewById(R.id.bg_itemview))
				.setBackgroundResource(main.getBG(main.EBgMode.BG));
		((RelativeLayout) this.findViewById(R.id.listFooter_pre))
				.setBackgroundResource(main.getBG(main.EBgMode.BottomBtnBG));

		((TextView) this.findViewById(R.id.mBtnBack_item))
				.setTextColor(getResources().getColorStateList(
						main.getBG(main.EBgMode.BtnBackColor)));
		btnKind.setTextColor(getResources().getColor(
				main.getBG(main.EBgMode.BtnTextColor)));
		btnEdit.setTextColor(getResources().getColorStateList(
				main.getBG(main.EBgMode.BtnBackColor)));
		btnSort.setTextColor(getResources().getColor(
				main.getBG(main.EBgMode.BtnTextColor)));
	}

	/**
	 * Captures the row position when the row is bound; a click sets nowitem and offers the same
	 * three actions as the context menu.
	 */
	class ListInfoButtonClick implements View.OnClickListener {
		private int position;

		ListInfoButtonClick(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}

			nowitem = position;

			List<String> strings = new ArrayList<String>();

			strings.add(getResources().getString(R.string.item_menu1));
			strings.add(getResources().getString(R.string.item_menu2));
			strings.add(getResources().getString(R.string.item_menu3));

			CharSequence[] items = strings.toArray(new String[strings.size()]);
			AlertDialog.Builder alert = new AlertDialog.Builder(ItemView.this);
			// Entry 0 starts checked; picking any entry closes the dialog and runs that action
			// through showMenu with its index.
			alert.setSingleChoiceItems(items, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							dialog.cancel();
							showMenu(item);
						}
					});
			alert.setTitle(getResources().getString(R.string.main_menu3_title));
			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog ad = alert.create();
			ad.show();
		}
	}

	/**
	 * Holds no data of its own and reads the activity's parallel lists by position, so any change
	 * to those lists must be followed by notifyDataSetChanged or a new adapter.
	 */
	public class PreAdapter extends BaseAdapter implements RemoveListener,
			DropListener {
		/**
		 * The inflater used to turn XML into Views.
		 */
		private LayoutInflater mInflater;

		/**
		 * Constructor used to initialize the class.
		 */
		public PreAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is determined by the number of items in
		 * our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return preListID.size();
		}

		/**
		 * Returns the database ID of the item at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return preListID.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// The row position doubles as the id, so ids shift after a removal or reload.
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no
			// need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_rowlayout,
						null);

				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.preTitle_Item);
				holder.inMoney = (TextView) convertView
						.findViewById(R.id.preIn_Item);
				holder.outMoney = (TextView) convertView
						.findViewById(R.id.preOut_Item);

				holder.btnInfo = (ImageView) convertView
						.findViewById(R.id.btnInfo);
				holder.btnSort = (ImageView) convertView
						.findViewById(R.id.btnSort);

				holder.layoutBtnInfo = (RelativeLayout) convertView
						.findViewById(R.id.layoutBtnInfo);
				holder.layoutBtnSort = (RelativeLayout) convertView
						.findViewById(R.id.layoutBtnSort);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Title and totals come from the same position in the parallel lists.
			holder.title.setText(preListTitle.get(position).toString());

			holder.inMoney.setText(main.keyIn + " " + main.keySign + " "
					+ preListIn.get(position).toString());
			holder.inMoney.setTextColor(getResources().getColor(
					R.drawable.blue));

			holder.outMoney.setText(main.keyOut + " " + main.keySign + " "
					+ preListOut.get(position).toString());
			holder.outMoney.setTextColor(getResources().getColor(
					R.drawable.red));

			// Sort handles are shown only in sort Edit mode.
			switch (mSortMode) {
			case Normal:
				holder.layoutBtnSort.setVisibility(View.GONE);
				break;
			case Edit:
				holder.layoutBtnSort.setVisibility(View.VISIBLE);
				break;
			}

			switch (mEditMode) {
			case Normal:
				holder.layoutBtnInfo.setVisibility(View.GONE);
				break;
			case Edit:
				holder.layoutBtnInfo.setVisibility(View.VISIBLE);
				// A new listener on every bind gives a recycled row the position it now shows.
				holder.btnInfo.setOnClickListener(new ListInfoButtonClick(position));
				break;
			}

			return convertView;

		}
	

		/**
		 * Holds child views for one row.
		 */
		private class ViewHolder {
			TextView title, inMoney, outMoney;

			ImageView icon;
			ProgressBar progress;

			ImageView btnInfo, btnSort;

			RelativeLayout layoutBtnInfo, layoutBtnSort;

		}

		/**
		 * A negative index, such as the initial nowitem of -1, is ignored.
		 */
		public void removeitem(int index) {

			if (index >= 0) {
				preListID.remove(index);
				preListTitle.remove(index);
				preListOut.remove(index);
				preListIn.remove(index);
				preListSort.remove(index);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Sends no change notice; onCreate, its caller, sets a new adapter afterwards.
		 */
		public void removeAll() {
			preListID.clear();
			preListTitle.clear() ;
			preListOut.clear() ;
			preListIn.clear() ;
			preListSort.clear() ;
		}

		/**
		 * Returns without change when to equals from + 1; otherwise it stores the target's rev1
		 * plus 5 as the dragged item's rev1 and reruns onCreate, which sorts by rev1 descending
		 * and renumbers. Example: a target at 9980 puts the dragged item at 9985, between 9990 and
		 * 9980, which the rerun turns back into steps of 10.
		 */
		public void onDrop(int from, int to) {
			if (to - from - 1 == 0)
				return;

			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}

			// Give the dragged item a sort value just above the drop target
			int toInt = 0;
			// A null sort value counts as 0, so the dragged item gets 5.
			if (preListSort.get(to) != null)
				toInt = Integer.parseInt(preListSort.get(to));

			MDB.update("item_table", preListID.get(from), "rev1",
					Integer.toString(toInt + 5));
			onCreate(savebundle);
			// prelistadp now names the adapter onCreate just created.
			prelistadp.notifyDataSetChanged();
		}

		/**
		 * Does nothing; list rows are removed only through removeitem.
		 */
		public void onRemove(int which) {
		}
	}

}
