/*
 * Runs the app's main screen, a two-page ViewPager with a MainFragment at position 0 and a
 * CalendarFragment at position 1. onCreate builds the pager, then may start the password screen
 * (request 9001), offer to copy an old database through transOldDB, and start the first-use pager
 * (request 9999). onActivityResult passes OK results to both fragments and re-applies the
 * backgrounds. The static pwdchk flag is shared with other screens and read in onStart. transOldDB
 * is static and also used by PrefView; it reports through ITransDB.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import valneria.fragment.CalendarFragment;
import valneria.fragment.FirstUsePager;
import valneria.fragment.MainFragment;
import valneria.lib.DBHelper;
import valneria.lib.DBHelperOld;
import valneria.lib.DialogUtilis;
import valneria.lib.Utils;

import java.util.ArrayList;

public class MainMenu extends FragmentActivity {
	/**
	 * Static so another screen can change it. onCreate resets it to true, and onStart finishes
	 * this activity whenever it is false.
	 */
	public static boolean pwdchk = true;

	private FrameLayout mFramLayout;
	private ViewPager mViewPager;
	private ImageView mBtnCalendar;
	private ListPagerAdapter mAdapter;
	/**
	 * -1 means no id came from the saved state bundle. Otherwise it holds the pager's id.
	 */
	private int mViewpagerId = -1;
	/**
	 * While false, the pager's touch listener consumes every touch, so pages cannot be swiped.
	 */
	private boolean isCanScroll = true;
	/**
	 * Set only to 0 or 1 by the page-change listener.
	 */
	private int mCurrentPage = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 9999 is the first-use pager started at the end of onCreate. The flag is set
		// whatever the result code, and onCreate only starts that pager while it is 0.
		if (requestCode == 9999) {
			Utils.setIntSet(MainMenu.this, "Pref_FirstUse", 1);
		}
		// Each fragment receives the same request code and data. The casts rely on the adapter's
		// fixed order: main at 0, calendar at 1.
		if (resultCode == Activity.RESULT_OK) {
			MainFragment mainFragment = (MainFragment) mAdapter.getItem(0);
			mainFragment.onActivityResults(requestCode, resultCode, data);

			CalendarFragment calendarFragment = (CalendarFragment) mAdapter
					.getItem(1);
			calendarFragment.onActivityResults(requestCode, resultCode, data);
		}
		// The backgrounds are re-read after every result, whether or not it was OK.
		CustomSkin();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		main.Init(this);
		setContentView(R.layout.main_menu);
		// A new instance starts unlocked until the password screen clears the flag.
		pwdchk = true;

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mBtnCalendar = (ImageView) findViewById(R.id.btn_calendar);
		mBtnCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
                Utils.displayToast(MainMenu.this, "提示：亦可左右滑動切換首頁/月曆模式");
			}
		});

		if (savedInstanceState != null) {
			mViewpagerId = savedInstanceState.getInt("viewpagerid", -1);
		}

		// The adapter looks up restored pages by tags built from mViewPager.getId(). So the id
		// chosen here must be set before the adapter is created below.
		if (mViewpagerId != -1) {
			mViewPager.setId("VP".hashCode());
		} else {
			mViewpagerId = mViewPager.getId();
		}

		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event, so the pager never receives it.
				return !isCanScroll;
			}
		});

		mViewPager.setCurrentItem(0);

		// The inner adapter reads mViewPager in its constructor, so this must follow both
		// findViewById and the id step above.
		mAdapter = new ListPagerAdapter(getSupportFragmentManager());

		mViewPager.setAdapter(mAdapter);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mCurrentPage = position;
					break;
				case 1:
					mCurrentPage = position;
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// With a password set, EmptyView asks for it first. It clears pwdchk, so onStart closes
		// this screen unless the right password set it again.
		if (!Utils.IsNullOrEmpty(main.keyPWD)) {
			Intent intent = new Intent();
			intent.setClass(MainMenu.this, EmptyView.class);
			startActivityForResult(intent, 9001);
		}

		// A value of 0 means the database-copy offer has not been settled. The offer is only shown
		// when a keyLang preference is stored; with none, the flag becomes 1 and the offer is
		// never shown again.
		if (Utils.getIntSet(MainMenu.this, "Pref_Database_Remind", 0) == 0) {
			String keyLang = PreferenceManager.getDefaultSharedPreferences(this)
					.getString("keyLang", "");
			if (!Utils.IsNullOrEmpty(keyLang)) {
				DialogUtilis.showDialogChkFull(MainMenu.this,
						getString(R.string.msg_db_copyto_title),
						getString(R.string.msg_db_copyto_msg),
						new DialogUtilis.IReqFullCallback() {

							@Override
							public void onAction(DialogUtilis.IReqFullCallback.EState mState) {
								switch (mState) {
								case OK:
									transOldDB(MainMenu.this,
											new ITransDB() {

												@Override
												public void done(boolean isSuccess,
														final DBHelperOld MDB_OLD,
														final DBHelper MDB) {
													// done(true) arrives on the worker thread, so all
													// view and dialog work is posted to the UI thread.
													if (isSuccess) {
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
																// The old page views are removed and the fragments
																// are replaced, then the adapter is set again so the
																// pages show the copied data.
																mViewPager.removeAllViews();
																mAdapter.onRefresh();
																mViewPager
																		.setAdapter(mAdapter);
																Utils.displayToast(
																		MainMenu.this,
																		getString(R.string.main_restoreok));

																// Row counts of rec_table in both databases fill the
																// reminder text. For example, an old count of 120
																// and a new count of 120 are both passed as strings.
																Cursor curOld = MDB_OLD
																		.select("rec_table");
																Cursor cur = MDB
																		.select("rec_table");
																int numOld = curOld
																		.getCount();
																int num = cur
																		.getCount();
																curOld.close();
																cur.close();
																DialogUtilis
																		.showDialogChk(
																				MainMenu.this,
																				getString(R.string.db_recover_success),
																				String.format(
																						getString(R.string.db_recover_remind),
																						String.valueOf(numOld),
																						String.valueOf(num)),
																				new DialogUtilis.IReqCallback() {

																					@Override
																					public void onAction(
																							boolean isOK) {
																						// The flag becomes 1 only on confirmation. Otherwise
																						// it stays 0 and the offer returns at the next
																						// onCreate.
																						if (isOK) {
																							Utils.setIntSet(
																									MainMenu.this,
																									"Pref_Database_Remind",
																									1);
																						}
																					}
																				});
															}
														});
													} else {
														// done(false) already comes on the UI thread, so the
														// toast is shown directly.
														Utils.displayToast(
																MainMenu.this,
																getString(R.string.main_restoreerr));
													}
												}
											});
									break;
								case Next:
									// "Next" leaves the flag at 0, so the offer is shown again on
									// the next launch.
									Utils.setIntSet(MainMenu.this,
											"Pref_Database_Remind", 0);
									break;
								case Cancel:
									// "Cancel" settles the offer for good. The message points to
									// the settings screen, where PrefView can still start the
									// copy.
									Utils.setIntSet(MainMenu.this,
											"Pref_Database_Remind", 1);
									DialogUtilis.showDialogMsg(
											MainMenu.this,
											getString(R.string.alert_title),
											getString(R.string.msg_db_copyto_setting));
									break;
								default:
									break;
								}
							}
						});
			} else {
				Utils.setIntSet(MainMenu.this, "Pref_Database_Remind", 1);
			}
		}

		// Checked after the database offer, so the first-use pager can open over that dialog. Its
		// result comes back with request code 9999.
		if (Utils.getIntSet(MainMenu.this, "Pref_FirstUse", 0) == 0) {
			Intent intent = new Intent();
			intent.setClass(MainMenu.this, FirstUsePager.class);
			startActivityForResult(intent, 9999);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CustomSkin();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible, including on return from the
		// password screen, so the check is made there.
		if (pwdchk == false)
			finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* 返回鍵 */
		if (main.keyBackExit == true && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() >= 0) {
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() >= 2) {
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Utils.displayToast(MainMenu.this, getString(R.string.main_exit));
			mViewPager.setCurrentItem(0);
			// Returns false without calling super, so this first press does not close the
			// activity.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onRefresh() {
		// Only the calendar page is refreshed. The main page is left as it is.
		CalendarFragment calendarFragment = (CalendarFragment) mAdapter
				.getItem(1);
		calendarFragment.Refresh();
	}

	/**
	 * PrefView also uses this method. The new database is cleared first, then tables are copied in
	 * this fixed order, and rec rates are updated only after rec_table is copied. done(true) is
	 * called from the worker thread, so callers must post UI work themselves; done(false) comes on
	 * the UI thread.
	 */
	public static void transOldDB(final Activity cnt, final ITransDB callback) {
		// Both helpers are created on the caller's thread and then used on the worker thread.
		final DBHelperOld MDB_OLD = new DBHelperOld(cnt);
		final DBHelper MDB = new DBHelper(cnt);
		final DialogUtilis dlg = new DialogUtilis();
		// The wait dialog is shown before the thread starts and is dismissed on every path:
		// success, a failed copy, and a failed thread start.
		dlg.showWaitDialog(cnt, cnt.getString(R.string.msg_wait_dealing));
		try {
			new Thread() {

				@Override
				public void run() {
					try {
						// Clearing first keeps copied rows from being added to data already in the
						// new database.
						MDB.DropAll(MDB.DB());
						MDB_OLD.CopyFromAndroidOld(cnt, MDB_OLD, MDB, "kind_table");
						MDB_OLD.CopyFromAndroidOld(cnt, MDB_OLD, MDB, "kinds_table");
						MDB_OLD.CopyFromAndroidOld(cnt, MDB_OLD, MDB,
								"in_kind_table");
						MDB_OLD.CopyFromAndroidOld(cnt, MDB_OLD, MDB,
								"in_kinds_table");
						MDB_OLD.CopyFromAndroidOld(cnt, MDB_OLD, MDB, "acc_table");
						MDB_OLD.CopyFromAndroidOld(cnt, MDB_OLD, MDB, "item_table");
						MDB_OLD.CopyFromAndroidOld(cnt, MDB_OLD, MDB, "rec_table");
						MDB_OLD.UpdateRecRate(MDB);
						MDB_OLD.close();
						MDB_OLD.closedb();
						dlg.dissmissWaitDialog();
						callback.done(true, MDB_OLD, MDB);
					} catch (Exception e) {
						// A failed copy is reported on the UI thread, as the catch below does.
						dlg.dissmissWaitDialog();
						cnt.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								callback.done(false, MDB_OLD, MDB);
							}
						});
					}
				}
			}.start();
		} catch (Exception e) {
			dlg.dissmissWaitDialog();
			callback.done(false, MDB_OLD, MDB);
		}
	}

	/**
	 * Both bg_main and listHeader must exist in the main_menu layout. This is called from onResume
	 * and onActivityResult.
	 */
	private void CustomSkin() {
		findViewById(R.id.bg_main).setBackgroundResource(
				main.getBG(main.EBgMode.BG));
		findViewById(R.id.listHeader).setBackgroundResource(
				main.getBG(main.EBgMode.HeaderBG));
	}

	/**
	 * Both helpers are passed back so callers can query each database, for example to compare
	 * rec_table row counts.
	 */
	public interface ITransDB {
		public void done(boolean isSuccess, final DBHelperOld MDB_OLD,
				final DBHelper MDB);
	}

	/**
	 * Holds exactly two pages in a fixed order. MainMenu's casts on getItem(0) and getItem(1)
	 * depend on that order.
	 */
	public class ListPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager mFM;
		private ArrayList<Fragment> mFragments;

		public ListPagerAdapter(FragmentManager fm) {
			super(fm);
			mFM = fm;
			if (mFragments != null) {
				mFragments.clear();
			}
			mFragments = new ArrayList<Fragment>();
			mFragments.add(new MainFragment());
			mFragments.add(new CalendarFragment());
			// After a recreation the manager already holds the pages under the pager's tags, and
			// the pager shows those, so they take the place of the new instances.
			for (int i = 0; i < mFragments.size(); i++) {
				// mViewPager belongs to the outer activity, so its id at construction time decides
				// which tags are searched.
				Fragment restored = fm.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + i);
				if (restored != null)
					mFragments.set(i, restored);
			}
		}

		@Override
		public int getCount() {
			// Normally 2. It is 0 only after onRemoveAllFragment, until onRefresh fills the list
			// again.
			return this.mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return this.mFragments.get(position);
		}

		public void onRemoveAllFragment() {
			if (this.mFragments != null) {
				this.mFragments.clear();
			}
		}

		/**
		 * Old instances are dropped, from the manager too, and new ones created, then the pager is
		 * notified. Callers also re-set the adapter on the pager.
		 */
		public void onRefresh() {
			FragmentTransaction ft = mFM.beginTransaction();
			for (Fragment fragment : mFragments)
				ft.remove(fragment);
			// commitAllowingStateLoss avoids an exception if the activity's state was already
			// saved. executePendingTransactions applies the removals at once, so the manager no
			// longer holds the old pages when the pager adds the new ones.
			ft.commitAllowingStateLoss();
			mFM.executePendingTransactions();
			onRemoveAllFragment();
			mFragments = new ArrayList<Fragment>();
			mFragments.add(new MainFragment());
			mFragments.add(new CalendarFragment());
			notifyDataSetChanged();
		}
	}

}
