package valneria.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.cwmoneyex.R;

/**
 * A Spinner whose tap opens its own chooser dialog: a title, the adapter rows and, unless
 * setShowAdd(false), an "add" entry on top.
 *
 * Picking a row selects it. Picking the add entry leaves the selection as it is and calls the
 * listener's onItemSelected with position -1; setLastSelectedItemPosition() then puts back the
 * selection held at that moment. Positions count adapter rows only.
 *
 * The listener is called at once from setSelection whenever the selected row changes (not later
 * from layout as the stock Spinner does). So a screen that selects a kind, rebuilds the
 * sub-kinds and then selects the sub-kind keeps that sub-kind: no late kind callback rebuilds
 * the sub-kind list afterwards.
 */
public class CWSpinner extends Spinner {
	private String mTitle = "";
	private String mAddText = "";
	private boolean mShowAdd = true;
	private int mColorRes = 0;
	private int mLastPosition = INVALID_POSITION;
	private int mNotifiedPosition = INVALID_POSITION;
	private OnItemSelectedListener mListener;

	public CWSpinner(Context context, AttributeSet attrs) {
		// Dialog mode: no drag-to-open dropdown of the stock Spinner, only performClick opens it.
		super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
		// The screens select rows themselves in onCreate; a restored selection would come back
		// without a callback and leave the sub-kind list of another kind.
		setSaveEnabled(false);
	}

	public void setTitleText(String title, String addText) {
		mTitle = title;
		mAddText = addText;
	}

	public void setShowAdd(boolean showAdd) {
		mShowAdd = showAdd;
	}

	/** Background of the chooser's title. */
	public void setColorMode(int resId) {
		mColorRes = resId;
	}

	/** Puts back the selection held when the add entry was picked. */
	public void setLastSelectedItemPosition() {
		setSelection(mLastPosition);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		mNotifiedPosition = INVALID_POSITION;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		// Kept here: the stock Spinner would call it late, from layout.
		mListener = listener;
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		notifySelection();
	}

	@Override
	public void setSelection(int position, boolean animate) {
		super.setSelection(position, animate);
		notifySelection();
	}

	@Override
	public int getSelectedItemPosition() {
		if (getCount() == 0) {
			return INVALID_POSITION;
		}
		return super.getSelectedItemPosition();
	}

	private void notifySelection() {
		int position = getSelectedItemPosition();
		if (position < 0 || position >= getCount() || position == mNotifiedPosition) {
			return;
		}
		mNotifiedPosition = position;
		if (mListener != null) {
			mListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
		}
	}

	@Override
	public boolean performClick() {
		// Not on screen yet (a screen still loading a record): no chooser.
		if (getWindowToken() == null) {
			return false;
		}
		final int offset = mShowAdd ? 1 : 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		if (mColorRes != 0) {
			TextView title = new TextView(getContext());
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			title.setPadding(pad, pad, pad, pad);
			title.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
			title.setBackgroundResource(mColorRes);
			title.setText(mTitle);
			builder.setCustomTitle(title);
		} else {
			builder.setTitle(mTitle);
		}
		builder.setAdapter(new ChooserAdapter(offset), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int position = which - offset;
				if (position < 0) {
					mLastPosition = getSelectedItemPosition();
					if (mListener != null) {
						mListener.onItemSelected(CWSpinner.this, null, -1, -1);
					}
				} else {
					setSelection(position);
				}
			}
		});
		builder.show();
		return true;
	}

	/** The chooser's list: the add entry (when shown) and then the adapter rows. */
	private class ChooserAdapter extends BaseAdapter {
		private int mOffset;

		ChooserAdapter(int offset) {
			mOffset = offset;
		}

		@Override
		public int getCount() {
			return getAdapter().getCount() + mOffset;
		}

		@Override
		public Object getItem(int position) {
			return position < mOffset ? mAddText : getAdapter().getItem(position - mOffset);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// The add entry's view is never handed to the row adapter for reuse.
			return position < mOffset ? IGNORE_ITEM_VIEW_TYPE : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < mOffset) {
				View row = LayoutInflater.from(getContext()).inflate(R.layout.cwspinner_row, parent, false);
				row.findViewById(R.id.cwspinner_icon).setVisibility(View.INVISIBLE);
				((TextView) row.findViewById(R.id.cwspinner_text)).setText(mAddText);
				return row;
			}
			return getAdapter().getDropDownView(position - mOffset, convertView, parent);
		}
	}
}
