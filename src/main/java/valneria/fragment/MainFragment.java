package valneria.fragment;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lib.cwmoneyex.AccView;
import com.lib.cwmoneyex.CalendarView;
import com.lib.cwmoneyex.InView;
import com.lib.cwmoneyex.OutView;
import com.lib.cwmoneyex.PreView;
import com.lib.cwmoneyex.PrefView;
import com.lib.cwmoneyex.R;
import com.lib.cwmoneyex.RecView;
import com.lib.cwmoneyex.TransView;
import com.lib.cwmoneyex.main;

import valneria.lib.DBHelper;

/**
 * Home page, page 0 of MainMenu: today's and this month's expense and income totals, and the
 * entries to the other screens. They are started through the activity, so MainMenu gets the plain
 * request codes and passes every OK result on to onActivityResults.
 */
public class MainFragment extends Fragment {
	private DBHelper MDB;
	private TextView vTextToday, vTextTodayMoney, vTextMonth, vTextMonthMoney;
	private Button btnOut, btnIn, btnTrans, btnRecDay, btnRecMonth, btnCalendar, btnAcc, btnPre, btnPref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fragment, null);
		MDB = new DBHelper(getActivity());

		vTextToday = (TextView) view.findViewById(R.id.home_today);
		vTextTodayMoney = (TextView) view.findViewById(R.id.home_today_money);
		vTextMonth = (TextView) view.findViewById(R.id.home_month);
		vTextMonthMoney = (TextView) view.findViewById(R.id.home_month_money);

		btnOut = (Button) view.findViewById(R.id.home_out);
		btnIn = (Button) view.findViewById(R.id.home_in);
		btnTrans = (Button) view.findViewById(R.id.home_trans);
		btnRecDay = (Button) view.findViewById(R.id.home_rec_day);
		btnRecMonth = (Button) view.findViewById(R.id.home_rec_month);
		btnCalendar = (Button) view.findViewById(R.id.home_calendar);
		btnAcc = (Button) view.findViewById(R.id.home_acc);
		btnPre = (Button) view.findViewById(R.id.home_pre);
		btnPref = (Button) view.findViewById(R.id.home_pref);

		btnOut.setOnClickListener(OnBtnClick);
		btnIn.setOnClickListener(OnBtnClick);
		btnTrans.setOnClickListener(OnBtnClick);
		btnRecDay.setOnClickListener(OnBtnClick);
		btnRecMonth.setOnClickListener(OnBtnClick);
		btnCalendar.setOnClickListener(OnBtnClick);
		btnAcc.setOnClickListener(OnBtnClick);
		btnPre.setOnClickListener(OnBtnClick);
		btnPref.setOnClickListener(OnBtnClick);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Refresh();
	}

	/**
	 * MainMenu calls this for every OK result, also on instances that were never attached (see
	 * its adapter), which have no view and nothing to show. 7001 is PrefView: the settings are read
	 * again before the totals.
	 */
	public void onActivityResults(int requestCode, int resultCode, Intent data) {
		if (getView() == null)
			return;
		if (requestCode == 7001)
			main.Init(getActivity());
		Refresh();
	}

	private void Refresh() {
		String today = main.getDate(0, 0);
		float[] dayMoney = getValue(today, today);
		float[] monthMoney = getValue(main.getMonth(2), main.getMonth(3));
		vTextToday.setText(getString(R.string.home_today) + " " + today);
		vTextTodayMoney.setText(main.keyOut + " " + main.keySign + " " + main.float2Str("", dayMoney[0])
				+ "    " + main.keyIn + " " + main.keySign + " " + main.float2Str("", dayMoney[1]));
		vTextMonth.setText(getString(R.string.home_month) + " " + main.getMonth(2) + "~" + main.getMonth(3));
		vTextMonthMoney.setText(main.keyOut + " " + main.keySign + " " + main.float2Str("", monthMoney[0])
				+ "    " + main.keyIn + " " + main.keySign + " " + main.float2Str("", monthMoney[1]));
	}

	/**
	 * Returns the expense and income totals of the records dated fromDate..toDate, as the
	 * calendar page sums them: each amount times its account's rate (a rate of 0 counts as 1), and
	 * records with i_rev1 = 1 left out when main.keyTrans is set.
	 */
	private float[] getValue(String fromDate, String toDate) {
		float[] value = { 0, 0 };
		SQLiteDatabase db = MDB.DB();
		Cursor c = db.rawQuery("select i_type,i_money,accrate,i_rev1 FROM rec_table"
				+ " left join acc_table on i_account=acc_table._id WHERE i_date>=? and i_date<=?",
				new String[] { fromDate, toDate });
		if (c.moveToFirst()) {
			do {
				int rev1 = c.getInt(3);
				if (!main.keyTrans || rev1 != 1) {
					float rate = main.parseFloat(c.getString(2));
					if (rate == 0)
						rate = 1;
					if (c.getInt(0) == 1)
						value[0] = value[0] + c.getFloat(1) * rate;
					if (c.getInt(0) == 2)
						value[1] = value[1] + c.getFloat(1) * rate;
				}
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return value;
	}

	private OnClickListener OnBtnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(main.vibrate);
			}
			String today = main.getDate(0, 0);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			int requestCode = 0;
			if (v == btnOut) {
				intent.setClass(getActivity(), OutView.class);
				bundle.putString("kind", "1001");
				requestCode = 1001;
			}
			if (v == btnIn) {
				intent.setClass(getActivity(), InView.class);
				bundle.putString("kind", "1002");
				requestCode = 1002;
			}
			if (v == btnTrans) {
				intent.setClass(getActivity(), TransView.class);
				requestCode = 3001;
			}
			if (v == btnRecDay) {
				intent.setClass(getActivity(), RecView.class);
				bundle.putInt("mode", 1001);
				bundle.putString("startDate", today);
				bundle.putString("endDate", today);
				bundle.putInt("dateAdd", 0);
				bundle.putInt("wedget", 1);
				requestCode = 2001;
			}
			if (v == btnRecMonth) {
				intent.setClass(getActivity(), RecView.class);
				bundle.putInt("mode", 1003);
				bundle.putString("startDate", main.getMonth(2));
				bundle.putString("endDate", main.getMonth(3));
				bundle.putInt("dateAdd", 0);
				bundle.putInt("wedget", 1);
				requestCode = 2001;
			}
			if (v == btnCalendar) {
				intent.setClass(getActivity(), CalendarView.class);
				bundle.putString("kind", "-1");
				bundle.putString("curDate", today);
				bundle.putString("startDate", main.getMonth(2));
				bundle.putString("endDate", main.getMonth(3));
				bundle.putInt("add", 0);
				requestCode = 1004;
			}
			if (v == btnAcc) {
				intent.setClass(getActivity(), AccView.class);
				requestCode = 4001;
			}
			if (v == btnPre) {
				intent.setClass(getActivity(), PreView.class);
				bundle.putString("kind", "5");
				bundle.putInt("type", 1);
				bundle.putString("startDate", main.getMonth(2));
				bundle.putString("endDate", main.getMonth(3));
				bundle.putInt("dateAdd", 0);
				requestCode = 5001;
			}
			if (v == btnPref) {
				intent.setClass(getActivity(), PrefView.class);
				requestCode = 7001;
			}
			intent.putExtras(bundle);
			getActivity().startActivityForResult(intent, requestCode);
		}
	};
}
