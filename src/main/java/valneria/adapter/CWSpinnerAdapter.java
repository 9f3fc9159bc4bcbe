package valneria.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.cwmoneyex.R;

/**
 * Rows of a CWSpinner: one icon and one title each, from two lists of the same length.
 * It holds no selection, so one instance can serve two spinners.
 */
public class CWSpinnerAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mTitles;
	private List<Integer> mIcons;

	public CWSpinnerAdapter(Context context, List<String> titles, List<Integer> icons) {
		mContext = context;
		mTitles = titles;
		mIcons = icons;
	}

	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return mTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cwspinner_row, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.cwspinner_icon)).setImageResource(mIcons.get(position));
		((TextView) convertView.findViewById(R.id.cwspinner_text)).setText(mTitles.get(position));
		return convertView;
	}
}
