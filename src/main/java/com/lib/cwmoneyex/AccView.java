/*
 * Shows the account list: each account's name, balance, initial amount, exchange rate and type
 * icon, plus a footer total of every balance times its rate. onCreate loads acc_table into eight
 * parallel lists that AccAdapter reads by position, renumbers the stored sort keys, and is called
 * again whenever data changes, so most edits write to the database and then reload through it. The
 * shared field nowitem holds the row being acted on. Click, long click and the row info button set
 * it before showMenu or onActivityResult use it. Drag-and-drop reordering, the edit and sort
 * modes, recalculation from rec_table and add/edit/delete dialogs all feed back into that same
 * reload.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import valneria.lib.DBHelper;
import valneria.lib.Keys;
import valneria.view.DragListener;
import valneria.view.DragNDropListView;
import valneria.view.DropListener;
import valneria.view.RemoveListener;

import java.util.ArrayList;
import java.util.List;

public class AccView extends Activity {
	/**
	 * Set from the launching intent in onCreate and re-read on every reload.
	 */
	Bundle bundle;
	Intent intent;
	private Button btnSort;
	private Button btnEdit;
	private Button btnBack;
	private Button btnRecalc;
	private Button btnAccount;
	private Button btnTrans;
	private Button btnTransDetail;
	public DBHelper MDB;
	public Cursor MCur;
	private ListView accListView;
	private TextView totaltxt;
	/**
	 * These eight lists run in parallel: index i in each describes the same account. Every add,
	 * remove or clear must touch all eight together, as removeitem and removeAll do, or the
	 * adapter would mix fields from different accounts.
	 */
	private List<Integer> accListID = new ArrayList<Integer>();
	private List<String> accListTitle = new ArrayList<String>();
	private List<String> accListMoney = new ArrayList<String>();
	private List<String> accListInit = new ArrayList<String>();
	private List<String> accListPic = new ArrayList<String>();
	private List<String> accListRate = new ArrayList<String>();
	private List<String> accListNote = new ArrayList<String>();
	private List<String> accListOrder = new ArrayList<String>();
	/**
	 * Position of the row the current dialog or menu acts on; -1 until a row is clicked,
	 * long-pressed or has its info button tapped.
	 */
	private Integer nowitem = -1;
	private static final String TAG = "Acc";
	/**
	 * Handled in onActivityResult, where the returned "Number" extra becomes the initial amount of
	 * the row at nowitem.
	 */
	private static final int CALCVIEW_CODE = 121; //CalcView ICalc callback code
	private static final int TRANSVIEW_CODE = 131; //TransView result code
	private String kind;
	String str;

	Bundle savebundle;
	private final String TEXT_ENCODING = "BIG5";
	private AccAdapter accadp;
	private ArrayAdapter<String> adp_type;

	/**
	 * Both modes survive a reload because onCreate does not reset them; it only re-applies their
	 * button labels.
	 */
	private Keys.EEditMode mEditMode = Keys.EEditMode.Normal;
	private Keys.ESortMode mSortMode = Keys.ESortMode.Normal;

	/**
	 * A tap opens RecView for the tapped account, passing its acc_table id as a string. Request
	 * code 2001 makes onActivityResult reload the list when RecView returns RESULT_OK.
	 */
	private AdapterView.OnItemClickListener onAccItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}

			nowitem = arg2;
			Intent intent = new Intent();
			intent.setClass(AccView.this, RecView.class);
			Bundle bundle = new Bundle();
			bundle.putString("account", Integer.toString(accListID.get(nowitem)));
			bundle.putInt("wedget", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2001);
		}
	};

	/**
	 * Only records the position so the context menu that follows knows its row; returning false
	 * lets the long press go on to open that menu.
	 */
	private AdapterView.OnItemLongClickListener onAccLongItemClick = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			nowitem = arg2;
			return false;
		}
	};

	/**
	 * Returns to the caller with RESULT_CANCELED, handing back the intent this activity was
	 * started with.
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

	/**
	 * Recomputes the balance of every account in turn. Each reCalc call rebuilds the adapter and
	 * footer, so the screen shows the final state after the loop.
	 */
	private View.OnClickListener OnCalcClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}
			for (int i = 0; i < accListID.size(); i++) {
				reCalc(i);
			}
			main.mMakeTextToast(
					AccView.this,
					getResources().getString(R.string.acc_resum),
					false);
		}
	};

	/**
	 * One listener serves two buttons and tells them apart by view identity: btnTrans opens
	 * TransView, while btnTransDetail opens RecView in "trans" mode with the same 2001 reload code
	 * as a row tap.
	 */
	private View.OnClickListener OnTransClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}

			if (v == btnTrans) {
				Intent intent = new Intent();
				intent.setClass(AccView.this, TransView.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivityForResult(intent, TRANSVIEW_CODE);
			}

			if (v == btnTransDetail) {
				Intent intent = new Intent();
				intent.setClass(AccView.this, RecView.class);
				Bundle bundle = new Bundle();
				bundle.putString("trans", "1");
				bundle.putInt("wedget", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2001);
			}
		}
	};

	/**
	 * Builds the add-account dialog: name, rate and note fields plus a spinner of five account
	 * types whose position p is stored as type "m" + (p+1).
	 */
	private View.OnClickListener OnAccountClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}
			LayoutInflater factory = LayoutInflater.from(AccView.this);
			final View textEntryView = factory.inflate(R.layout.accinput, null);
			final EditText a_inputtxt = (EditText) textEntryView
					.findViewById(R.id.a_input);
			final EditText a_inputrate = (EditText) textEntryView
					.findViewById(R.id.a_inputrate);
			final EditText a_inputnote = (EditText) textEntryView
					.findViewById(R.id.a_inputnote);

			String[] items = new String[] {
					getResources().getString(R.string.card_type1),
					getResources().getString(R.string.card_type2),
					getResources().getString(R.string.card_type3),
					getResources().getString(R.string.card_type4),
					getResources().getString(R.string.card_type5) };
			final Spinner a_type = (Spinner) textEntryView.findViewById(R.id.a_type);
			adp_type = new ArrayAdapter<String>(AccView.this,
					android.R.layout.simple_spinner_item, items);
			adp_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			a_type.setAdapter(adp_type);
			new AlertDialog.Builder(AccView.this)
					.setTitle(getResources().getString(R.string.acc_add))
					.setView(textEntryView)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// An empty name is refused with a toast and nothing is
									// written.
									if (a_inputtxt.getText().toString()
											.equals("")
											|| a_inputtxt.getText().toString() == null) {
										main.mMakeTextToast(
												AccView.this,
												getResources() .getString(R.string.acc_empty),
												false);
									} else {
										// The third spinner entry is stored as "m3", matching the
										// m1 to m5 icons chosen in getView and the reverse mapping
										// in the edit dialog.
										MDB.insertAcc(a_inputtxt.getText().toString(), a_inputrate.getText().toString(), a_inputnote.getText().toString(), "m" + Integer.toString(a_type.getSelectedItemPosition() + 1));
										// Clears the in-memory lists before the reload, which
										// fills them again from the table with the new account
										// included.
										accadp.removeAll();
										onCreate(savebundle);
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// cancel
								}
							}).show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature throws once content has been set, which is the case when onCreate
		// is called again to reload, so the failure is caught and the reload carries on.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		main.setLang(this, main.keyLang);

		setContentView(R.layout.accview);
		setTitle(getResources().getString(R.string.app_name));

		// Kept so every later reload can hand the same bundle back to onCreate.
		savebundle = savedInstanceState;// 儲存目前的狀態

		// Shows the long-press hint once: the flag is written to default SharedPreferences and to
		// main.keyAlert3 so neither this run nor later launches repeat it.
		if (main.keyAlert3 == false) {
			main.mMakeTextToast(
					AccView.this,
					getResources().getString(R.string.acc_longhint),
					true);

			// 寫入設定變更
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor PE = sp.edit();
			PE.putBoolean("keyAlert3", true);
			PE.commit();
			main.keyAlert3 = true;
		}

		// onCreate doubles as the refresh routine, so the lists are emptied first; without this
		// each reload would append duplicates.
		accListID.clear();
		accListTitle.clear();
		accListMoney.clear();
		accListInit.clear();
		accListPic.clear();
		accListRate.clear();
		accListNote.clear();
		accListOrder.clear();

		intent = this.getIntent();
		bundle = this.getIntent().getExtras();

		// assign variables
		totaltxt = (TextView) findViewById(R.id.totalAcc);
		totaltxt.setText(getResources().getString(R.string.acc_total)
				+ main.keySign + " ");

		MDB = new DBHelper(this);
		// Rows come highest accsort first, and the getInt and getString indexes below rely on
		// acc_table's column order: 0 id, 1 name, 2 rate, 3 note, 4 balance, 5 sort key, 6 type, 7
		// initial amount.
		MCur = MDB.DB().rawQuery("select * from acc_table order by accsort desc", null);
		float totalMoney = 0;
		if (MCur.moveToFirst()) {
			do {
				accListID.add(MCur.getInt(0));
				accListTitle.add(MCur.getString(1));
				accListPic.add(MCur.getString(6));
				accListMoney.add(MCur.getString(4));
				accListInit.add(MCur.getString(7));
				accListRate.add(MCur.getString(2));
				accListNote.add(MCur.getString(3));
				accListOrder.add(MCur.getString(5));

				// A rate that parses to 0 counts as 1, so an account with no rate adds its balance
				// unchanged. For example 100 at rate 30 plus 50 at rate 0 gives a total of 3050.
				float rate = main.parseFloat(MCur.getString(2));
				if (rate == 0)
					rate = 1;

				totalMoney += main.parseFloat(MCur.getString(4)) * rate;
			} while (MCur.moveToNext());						
		}
				
		// renumber the sort order in steps of 10
		int Order = 10000;
		// Rewrites the sort keys as 9990, 9980, 9970 and so on, in the order just read, so
		// relative order is kept and a gap of 10 is restored between neighbours. onDrop relies on
		// that gap when it inserts at the target's key + 5.
		for (int i = 0; i < accListID.size(); i++) {
			Order -= 10;
			accListOrder.set(i, Integer.toString(Order));
			MDB.update("acc_table", accListID.get(i), "accsort", Integer.toString(Order));
		}
		// The cursor and helper are closed after loading; later writes in this class go back
		// through MDB.
		MCur.close();
		MDB.close();
						
		// Overwrites the placeholder label set above with the summed total.
		totaltxt.setText(getResources().getString(R.string.acc_total)+ main.keySign
				+ " " + main.float2Str("", totalMoney));

		// set list events
		accListView = (ListView) findViewById(R.id.acclist);
		// The adapter reads the activity's lists directly, so it must be created after they are
		// filled.
		accadp = new AccAdapter(this);
		accListView.setAdapter(accadp);

		// Drag-and-drop listeners are attached only when the sort preference is on and the layout
		// actually supplies a DragNDropListView.
		if (main.keySort && accListView instanceof DragNDropListView) {
			((DragNDropListView) accListView).setDropListener(mDropListener);
			((DragNDropListView) accListView).setRemoveListener(mRemoveListener);
			((DragNDropListView) accListView).setDragListener(mDragListener);
		}

		accListView.setOnItemClickListener(onAccItemClick);
		accListView.setOnItemLongClickListener(onAccLongItemClick);
		// Long-pressing a row opens the menu built in onCreateContextMenu, after
		// onAccLongItemClick has recorded the row.
		registerForContextMenu(accListView);

		// set up control events
		btnBack = (Button) findViewById(R.id.mBtnBack_acc);
		btnBack.setOnClickListener(OnBackClick);

		btnRecalc = (Button) findViewById(R.id.mBtnRecalc_acc);
		btnRecalc.setOnClickListener(OnCalcClick);

		btnAccount = (Button) findViewById(R.id.mBtnAccount_acc);
		btnAccount.setOnClickListener(OnAccountClick);

		btnTrans = (Button) findViewById(R.id.mBtnTrans_acc);
		btnTrans.setOnClickListener(OnTransClick);

		btnTransDetail = (Button) findViewById(R.id.mBtnTransDetail_acc);
		btnTransDetail.setOnClickListener(OnTransClick);

		// Edit btn event
		btnEdit = (Button) findViewById(R.id.mBtnEdit);
		btnEdit.setOnClickListener(OnEditClick);
		// Re-applies the label for a mode that persists across a reload; the sort switch below
		// does the same for the sort button.
		if (mEditMode == Keys.EEditMode.Edit)
			btnEdit.setText(getString(R.string.btn_edit_done));

		// Sort btn event
		btnSort = (Button) findViewById(R.id.mBtnSort);
		btnSort.setOnClickListener(OnSortClick);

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

		// Runs last because it colours the buttons looked up above.
		CustomSkin();
	}

	/**
	 * The chosen item id is passed straight to showMenu, so the ids 0 to 4 added in
	 * onCreateContextMenu must stay in step with showMenu's branches.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		showMenu(item.getItemId());
		return super.onContextItemSelected(item);
	}

	public void onCreateContextMenu(ContextMenu contextMenu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		// Item ids: 0 initial amount, 1 sort key, 2 recalculate, 3 edit, 4 delete.
		// ListInfoButtonClick lists the same actions in the same order.
		contextMenu.add(0, 0, 0, getResources().getString(R.string.acc_init));
		contextMenu.add(0, 1, 0, getResources().getString(R.string.acc_sort));
		contextMenu.add(0, 2, 0, getResources().getString(R.string.acc_recalc));
		contextMenu.add(0, 3, 0, getResources().getString(R.string.acc_edit));
		contextMenu.add(0, 4, 0, getResources().getString(R.string.acc_del));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2001 comes from RecView, opened either by a row tap or by the transfer detail
		// button; any RESULT_OK reloads.
		if (requestCode == 2001
				&& resultCode == RESULT_OK) {
			onCreate(savebundle);
		}

		// Stores the returned number as the initial amount of the row at nowitem, recomputes its
		// balance from that value, and then reloads.
		if (requestCode == CALCVIEW_CODE && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			String inputMoney = extras.getString("Number");
			MDB.update(
					"acc_table",
					accListID.get(nowitem), "accInit", inputMoney);
			accListInit.set(nowitem, inputMoney);
			reCalc(nowitem);
			onCreate(savebundle);
		}

		// A completed transfer changes balances held in the table, so the list is reloaded.
		if (requestCode == TRANSVIEW_CODE
				&& resultCode == RESULT_OK) {
			onCreate(savebundle);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Recomputes one account's balance from its transaction records: the sum of i_money rows with
	 * i_type 1 is subtracted and the sum with i_type 2 is added to the account's initial amount.
	 * It writes the result to the table and the balance list, then rebuilds the adapter and
	 * footer.
	 */
	private void reCalc(int curItem) {
		float outMoney = 0;
		float inMoney = 0;

		String tableNameEx = "rec_table";
		SQLiteDatabase db = MDB.DB();
		// The same parameterised query runs twice, first for type 1 and then for type 2, bound to
		// the account id at curItem.
		String sql = "select Sum(i_money) as _total FROM " + tableNameEx + " WHERE  i_type=?  and  i_account=? ";
		Cursor c = db.rawQuery(sql, new String[] { "1", accListID.get(curItem).toString() });
		c.moveToFirst();
		outMoney = c.getFloat(0);
		c.close();

		c = db.rawQuery(sql, new String[] { "2", accListID.get(curItem).toString() });
		c.moveToFirst();
		inMoney = c.getFloat(0);
		c.close();

		// update acc money
		String totalMoney = main.float2Str("", main.parseFloat(accListInit .get(curItem)) + inMoney - outMoney);
		// Worked example: initial amount 1000, incoming 200 and outgoing 350 give a stored balance
		// of 850, formatted by main.float2Str.
		MDB.update("acc_table",
					accListID.get(curItem), "accMoney", totalMoney);
		accListMoney.set(curItem, totalMoney);
		db.close();

		// A fresh adapter is set so the list shows the new balance without a full reload.
		accadp = new AccAdapter(this);
		accListView.setAdapter(accadp);

		// Same total as onCreate, each balance times its rate with 0 treated as 1, but taken from
		// the in-memory lists and labelled with comm_total plus ":".
		float totMoney = 0;
		for (int i = 0; i < accListID.size(); i++) {
			float rate = main.parseFloat(accListRate.get(i));
			if (rate == 0)
				rate = 1;

			totMoney += main.parseFloat(accListMoney.get(i)) * rate;
		}

		totaltxt.setText(getResources().getString(R.string.comm_total) + ":"
				+ main.keySign + " " + main.float2Str("", totMoney));
	}

	@Override
	protected void finalize() {
		MDB.close();
	}

	/**
	 * Runs one row action on the account at nowitem. The item numbers match the context menu ids
	 * and the positions in the info-button dialog.
	 */
	private void showMenu(int item) {
		if (item == 0) {
			// Opens the calculator primed with the current initial amount; on done, the value is
			// saved, the balance recomputed and the list reloaded.
			main.setCalc(AccView.this, accListInit.get(nowitem),
					new main.ICalc() {
						@Override
						public void done(double number) {
							// OK
							String inputMoney = "";
							// Whole numbers are stored without a decimal part, so 1500.0 becomes
							// "1500". A value such as 12.5 or -12.5 keeps its fraction.
							if (number % 1 != 0) {
								inputMoney += number;
							} else {
								inputMoney += (int) number;
							}
							MDB.update("acc_table", accListID.get(nowitem), "accInit", inputMoney);
							accListInit.set(nowitem, inputMoney);
							reCalc(nowitem);
							onCreate(savebundle);
						}
					});
		}

		// Lets the user type a sort key directly. The list is ordered by descending key, and the
		// reload renumbers every key back into steps of 10.
		if (item == 1) {
			LayoutInflater factory = LayoutInflater.from(AccView.this);
			final View textEntryView = factory.inflate(R.layout.sortinput,
					null);
			final EditText a_inputtxt = (EditText) textEntryView
					.findViewById(R.id.sortinput);
			// Pre-filled with the row's current key, for example 9980 for the second row after a
			// reload.
			a_inputtxt.setText(accListOrder.get(nowitem));
			new AlertDialog.Builder(AccView.this)
					.setTitle(getString(R.string.acc_sorttitle))
					.setView(textEntryView)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (a_inputtxt.getText().toString()
											.equals("")
											|| a_inputtxt.getText().toString() == null) {
										main.mMakeTextToast(
												AccView.this,
												getResources().getString(R.string.acc_empty2),
												false);
									} else {
										MDB.update("acc_table", accListID.get(nowitem), "accsort", a_inputtxt.getText().toString());
										accListOrder.set(nowitem, a_inputtxt.getText().toString());
										onCreate(savebundle);
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// cancel
								}
							}).show();
		}

		// Recalculates one account and then reloads everything from the table.
		if (item == 2) {
			reCalc(nowitem);
			onCreate(savebundle);
		}

		// The edit dialog reuses the add-account layout, pre-filled from the lists at nowitem.
		if (item == 3) {
			LayoutInflater factory = LayoutInflater.from(AccView.this);
			final View textEntryView = factory.inflate(R.layout.accinput, null);
			final EditText a_inputtxt = (EditText) textEntryView
					.findViewById(R.id.a_input);
			final EditText a_inputrate = (EditText) textEntryView
					.findViewById(R.id.a_inputrate);
			final EditText a_inputnote = (EditText) textEntryView
					.findViewById(R.id.a_inputnote);

			String[] items = new String[] {
					getResources().getString(R.string.card_type1),
					getResources().getString(R.string.card_type2),
					getResources().getString(R.string.card_type3),
					getResources().getString(R.string.card_type4),
					getResources().getString(R.string.card_type5) };
			final Spinner a_type = (Spinner) textEntryView.findViewById(R.id.a_type);
			adp_type = new ArrayAdapter<String>(AccView.this,
					android.R.layout.simple_spinner_item, items);
			adp_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			a_type.setAdapter(adp_type);

			a_inputtxt.setText(accListTitle.get(nowitem));
			a_inputrate.setText(accListRate.get(nowitem));
			a_inputnote.setText(accListNote.get(nowitem));
			// Maps a stored type back to a spinner position by stripping "m" and subtracting 1, so
			// "m3" selects position 2.
			a_type.setSelection(Integer.parseInt(accListPic.get(nowitem).replace("m", ""))- 1);
			new AlertDialog.Builder(AccView.this)
					.setTitle(getResources().getString(R.string.acc_modify))
					.setView(textEntryView)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (a_inputtxt.getText().toString().equals("")
											|| a_inputtxt.getText().toString() == null) {
										main.mMakeTextToast(
												AccView.this,
												getResources().getString(R.string.acc_empty),
												false);
									} else {
										// Writes all four fields by account id, then mirrors them
										// in the lists before the reload re-reads them.
										MDB.updateAcc(accListID.get(nowitem).toString(),
											a_inputtxt.getText().toString(),
											a_inputrate.getText().toString(),
											a_inputnote.getText().toString(),
											"m"+ Integer.toString(a_type.getSelectedItemPosition() + 1));										
										accListTitle.set(nowitem, a_inputtxt.getText().toString());
										accListRate.set(nowitem, a_inputrate.getText().toString());
										accListPic.set(nowitem, "m"+ Integer.toString(a_type.getSelectedItemPosition() + 1));
										accListNote.set(nowitem, a_inputnote.getText().toString());
										
										// The refresh is followed at once by a full reload that
										// rebuilds the adapter.
										accadp.notifyDataSetChanged();
										// The reload also recomputes the footer total with the new rate.
										onCreate(savebundle);
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// cancel
								}
							}).show();
		}

		// Deletion is allowed only for an account whose freshly recomputed balance parses to 0;
		// any other balance only shows the acc_used toast.
		if (item == 4) {
			// Recalculating first means the check sees the balance implied by current records
			// rather than a stale stored value.
			reCalc(nowitem);

			if (main.parseFloat(accListMoney.get(nowitem)) != 0) {
				Toast.makeText(this, getResources().getString(R.string.acc_used), Toast.LENGTH_SHORT).show();
			} else {
				MDB.delete("acc_table", accListID.get(nowitem));

				// Removes the row from all eight lists without a reload, so the remaining rows
				// keep their stored sort keys until the next onCreate.
				accadp.removeitem(nowitem);
				Toast.makeText(this, getResources().getString(R.string.acc_deleted), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Applies the current theme: background resources for header, body and footer, and text
	 * colours for each button, all looked up through main.getBG. The back and edit buttons take
	 * colour state lists, the rest plain colours.
	 */
	private void CustomSkin() {
		((RelativeLayout) findViewById(R.id.listHeader)).setBackgroundResource(main.getBG(main.EBgMode.HeaderBG));
		((LinearLayout) findViewById(R.id.bg_accview)).setBackgroundResource(main.getBG(main.EBgMode.BG));
		((RelativeLayout) findViewById(R.id.listFooter_acc)).setBackgroundResource(main.getBG(main.EBgMode.BottomBtnBG));

		((TextView) findViewById(R.id.mBtnBack_acc)).setTextColor(getResources().getColorStateList(main.getBG(main.EBgMode.BtnBackColor)));
		btnRecalc.setTextColor(getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
		btnAccount.setTextColor(getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
		btnTrans.setTextColor(getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
		btnTransDetail.setTextColor(getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
		btnEdit.setTextColor(getResources().getColorStateList(main.getBG(main.EBgMode.BtnBackColor)));
		btnSort.setTextColor(getResources().getColor(main.getBG(main.EBgMode.BtnTextColor)));
	}

	/**
	 * Adapter over the activity's parallel lists; it owns no data of its own. It also receives
	 * drops from the drag-and-drop list through mDropListener.
	 */
	public class AccAdapter extends BaseAdapter implements RemoveListener,
			DropListener {
		private LayoutInflater mInflater;

		public AccAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The id list's length stands for all eight lists, which are kept the same size.
			return AccView.this.accListID.size();
		}

		@Override
		public Object getItem(int position) {
			return AccView.this.accListID.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row positions serve as ids, so an id names a slot in the lists, not an acc_table
			// row.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Standard view recycling: a new row is inflated and its child views cached in a
			// ViewHolder tag, otherwise the cached holder is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.acc_rowlayout, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.accTitle);
				holder.money = (TextView) convertView.findViewById(R.id.accMoney);
				holder.init = (TextView) convertView.findViewById(R.id.accInit);
				holder.rate = (TextView) convertView.findViewById(R.id.accRate);
				holder.icon = (ImageView) convertView.findViewById(R.id.accIcon);
				holder.btnInfo = (ImageView) convertView.findViewById(R.id.btnInfo);
				holder.btnSort = (ImageView) convertView.findViewById(R.id.btnSort);
				holder.layoutBtnInfo = (RelativeLayout) convertView.findViewById(R.id.layoutBtnInfo);
				holder.layoutBtnSort = (RelativeLayout) convertView.findViewById(R.id.layoutBtnSort);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			holder.title.setText(AccView.this.accListTitle.get(position)
					.toString());

			// Non-negative balances are drawn blue and negative ones red, then formatted with
			// grouping and up to two decimals, so 1234.5 shows as 1,234.5 after the currency sign.
			if (Float.parseFloat(AccView.this.accListMoney.get(position).toString()) >= 0)
				holder.money.setTextColor(getResources().getColor(
						R.color.blue));
			else
				holder.money.setTextColor(getResources().getColor(
						R.color.red));
			holder.money.setText(
					main.keySign + " " + 
					main.float2Str("###,###,##0.##;-###,###,#0.##", Float.parseFloat(AccView.this.accListMoney.get(position).toString()))
					);

			holder.rate.setText(getResources().getString(R.string.acc_rate)+": "+
					AccView.this.accListRate.get(position).toString()+":1");
			holder.init.setText(getResources().getString(R.string.acc_initmon)+main.keySign+" "+
					AccView.this.accListInit.get(position).toString());

			// Picks the icon for types m1 to m5, matched without regard to case.
			if (AccView.this.accListPic.get(position).toString().equalsIgnoreCase("m1")) {
				holder.icon.setImageResource(R.drawable.m1);
			}
			if (AccView.this.accListPic.get(position).toString().equalsIgnoreCase("m2")) {
				holder.icon.setImageResource(R.drawable.m2);
			}
			if (AccView.this.accListPic.get(position).toString().equalsIgnoreCase("m3")) {
				holder.icon.setImageResource(R.drawable.m3);
			}
			if (AccView.this.accListPic.get(position).toString().equalsIgnoreCase("m4")) {
				holder.icon.setImageResource(R.drawable.m4);
			}
			if (AccView.this.accListPic.get(position).toString().equalsIgnoreCase("m5")) {
				holder.icon.setImageResource(R.drawable.m5);
			}

			// The drag handle area is shown only in sort mode and the info button only in edit
			// mode; mode buttons call notifyDataSetChanged so every row is redrawn with the new
			// visibility.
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
				// Each bind installs a listener carrying this row's position, so a recycled view
				// always opens the menu for the row it currently shows.
				holder.btnInfo.setOnClickListener(new ListInfoButtonClick(position));
				break;
			}
			return convertView;
		}

		/**
		 * Caches a row's child views so getView does not repeat the findViewById lookups.
		 */
		private class ViewHolder {
			TextView title;
			TextView money;
			TextView init;
			TextView rate;
			ImageView icon;
			ImageView btnInfo;
			ImageView btnSort;
			RelativeLayout layoutBtnInfo;
			RelativeLayout layoutBtnSort;
		}

		/**
		 * Removes one account from all eight lists at once; a negative index, such as the initial
		 * nowitem of -1, does nothing.
		 */
		public void removeitem(int index) {
			if (index >= 0) {
				AccView.this.accListID.remove(index);
				AccView.this.accListTitle.remove(index);
				AccView.this.accListMoney.remove(index);
				AccView.this.accListInit.remove(index);
				AccView.this.accListPic.remove(index);
				AccView.this.accListRate.remove(index);
				AccView.this.accListNote.remove(index);
				AccView.this.accListOrder.remove(index);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Empties all eight lists and refreshes, used before reloading after an account is added.
		 */
		public void removeAll() {
				AccView.this.accListID.clear();
				AccView.this.accListTitle.clear();
				AccView.this.accListMoney.clear();
				AccView.this.accListInit.clear();
				AccView.this.accListPic.clear();
				AccView.this.accListRate.clear();
				AccView.this.accListNote.clear();
				AccView.this.accListOrder.clear();
				notifyDataSetChanged();
		}

		/**
		 * Moves the dragged account by giving it a sort key 5 above the target's key, then
		 * reloads, which renumbers every key back into steps of 10.
		 */
		@Override
		public void onDrop(int from, int to) {
			// Rows 0, 1, 2 hold keys 9990, 9980, 9970. Dragging row 2 to 0 stores 9995, so it now
			// sorts first. A drop where to equals from + 1 writes nothing, because the item
			// already sits just above that target.
			if (to - from - 1 != 0) {
				if (main.keyVib) {
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(main.vibrate);
				}
				// place the dragged item just above the drop target
				AccView.this.MDB.update("acc_table", accListID.get(from), "accsort", Integer.toString(Integer.parseInt(accListOrder
						.get(to)) + 5));
				// The reload rebuilds accadp, so the notify below acts on the new adapter.
				onCreate(savebundle);
				accadp.notifyDataSetChanged();
			}
		}

		/**
		 * Removing by drag has no effect; deletion goes through showMenu item 4 with its
		 * zero-balance rule.
		 */
		@Override
		public void onRemove(int which) {
		}
	}

	/**
	 * Forwards drops from the list view to the current adapter, which may have been replaced by
	 * reCalc or a reload, then redraws the visible rows.
	 */
	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			ListAdapter adapter = accListView.getAdapter();
			if (adapter instanceof AccView.AccAdapter) {
				((AccView.AccAdapter) adapter).onDrop(from, to);
				accListView.invalidateViews();
			}
		}
	};

	/**
	 * Forwards to AccAdapter.onRemove, which does nothing, and then redraws.
	 */
	private RemoveListener mRemoveListener = new RemoveListener() {
		public void onRemove(int which) {
			ListAdapter adapter = accListView.getAdapter();
			if (adapter instanceof AccView.AccAdapter) {
				((AccView.AccAdapter) adapter).onRemove(which);
				accListView.invalidateViews();
			}
		}
	};

	/**
	 * Visual feedback for a drag: the source row is hidden and recoloured while it is dragged, and
	 * its saved background is put back when the drag ends.
	 */
	private DragListener mDragListener = new DragListener() {
		int backgroundColor = 0xe0ffffff;
		Drawable defaultBackgroundColor;

		public void onDrag(int x, int y, ListView listView) {
		}

		public void onStartDrag(View itemView) {
			itemView.setVisibility(View.INVISIBLE);
			// The original background is saved before recolouring so onStopDrag can restore
			// exactly what the row had.
			defaultBackgroundColor = itemView.getBackground();
			itemView.setBackgroundColor(backgroundColor);

			ImageView iv = (ImageView) itemView.findViewById(R.id.accIcon);
			if (iv != null)
				iv.setVisibility(View.INVISIBLE);
		}

		// Undoes onStartDrag: makes the row and its icon visible again and restores the saved
		// background.
		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundDrawable(defaultBackgroundColor);

			ImageView iv = (ImageView) itemView.findViewById(R.id.accIcon);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Click handler for a row's info button in edit mode, bound to the row position it was created
	 * with.
	 */
	class ListInfoButtonClick implements View.OnClickListener {
		private int position;

		ListInfoButtonClick(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}
			// Sets the shared row index so the showMenu call below acts on this row.
			nowitem = position;

			// List order must match showMenu's item numbers: the chosen index is passed straight
			// through as the action.
			final List<String> strings = new ArrayList<String>();
			strings.add(getResources().getString(R.string.acc_init));
			strings.add(getResources().getString(R.string.acc_sort));
			strings.add(getResources().getString(R.string.acc_recalc));
			strings.add(getResources().getString(R.string.acc_edit));
			strings.add(getResources().getString(R.string.acc_del));
			CharSequence[] items = strings.toArray(new String[strings.size()]);

			AlertDialog.Builder alert = new AlertDialog.Builder(AccView.this);
			// The dialog closes as soon as an entry is picked, and that entry's index runs as the
			// action; no entry starts out as a pending choice.
			alert.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
					showMenu(item);
				}
			});
			alert.setTitle(getResources().getString(R.string.main_menu3_title));
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog ad = alert.create();
			ad.show();
		}
	}

    /**
     * Toggles edit mode, which shows or hides the info button on each row, and swaps the button's
     * label to match.
     */
    private View.OnClickListener OnEditClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}

			// The switch covers both modes, so each tap flips between Normal and Edit.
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
			// Redraws every row so getView applies the new button visibility.
			accadp.notifyDataSetChanged();
		}
	};

    /**
     * Toggles sort mode, which shows or hides the drag handle area on each row, and updates the
     * label.
     */
    private View.OnClickListener OnSortClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}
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
			// Rows pick up the new handle visibility on their next bind, which this refresh
			// triggers.
			accadp.notifyDataSetChanged();
		}
	};
}
