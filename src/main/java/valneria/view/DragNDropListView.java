package valneria.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lib.cwmoneyex.R;

/**
 * A ListView whose rows can be dragged by their sort handle (the view R.id.btnSort of the row,
 * shown in sort mode) and dropped on another row. A picture of the row follows the finger; on
 * release over a row the drop listener gets both adapter positions. Touches that do not start
 * on a visible handle go to the ListView as usual (tap, long-press, fling).
 */
public class DragNDropListView extends ListView {
	private DropListener mDropListener;
	private DragListener mDragListener;

	private View mDragView;
	private Bitmap mDragBitmap;
	private int mDragPosition = INVALID_POSITION;
	private int mStartX;
	private int mDragOffset;
	private int mDragY;
	private final Paint mDragPaint = new Paint();

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragPaint.setAlpha(180);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	/** No gesture removes rows, so this listener is never called. */
	public void setRemoveListener(RemoveListener l) {
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (mDragView == null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null && startDrag(x, y)) {
				return true;
			}
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = y;
			invalidate();
			if (mDragListener != null) {
				mDragListener.onDrag(x, y, this);
			}
			break;
		case MotionEvent.ACTION_UP:
			int from = mDragPosition;
			int to = pointToPosition(mStartX, y);
			// The drop listener may rebuild the whole screen, so the drag is over first.
			stopDrag();
			if (to != INVALID_POSITION && mDropListener != null) {
				mDropListener.onDrop(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	/** Starts a drag when (x, y) is on the visible sort handle of a row. */
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		View item = getChildAt(position - getFirstVisiblePosition());
		View handle = item.findViewById(R.id.btnSort);
		if (handle == null || !handle.isShown()) {
			return false;
		}
		Rect r = new Rect();
		handle.getDrawingRect(r);
		offsetDescendantRectToMyCoords(handle, r);
		if (!r.contains(x, y)) {
			return false;
		}
		// The picture is taken before the drag listener hides the row.
		mDragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(mDragBitmap));
		mDragView = item;
		mDragPosition = position;
		mStartX = x;
		mDragOffset = y - item.getTop();
		mDragY = y;
		if (mDragListener != null) {
			mDragListener.onStartDrag(item);
		}
		invalidate();
		return true;
	}

	private void stopDrag() {
		View item = mDragView;
		mDragView = null;
		mDragBitmap = null;
		mDragPosition = INVALID_POSITION;
		invalidate();
		if (mDragListener != null) {
			mDragListener.onStopDrag(item);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mDragView.getLeft(), mDragY - mDragOffset, mDragPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mDragView != null) {
			stopDrag();
		}
		super.onDetachedFromWindow();
	}
}
