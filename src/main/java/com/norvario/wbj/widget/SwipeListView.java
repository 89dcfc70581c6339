/*
 * ListView whose rows slide left to reveal a fixed-width area, with at most one row open.
 * onInterceptTouchEvent records where a gesture starts, finds the row under the finger and closes
 * any other open row. Once movement is mostly horizontal past the touch slop, onTouchEvent scrolls
 * the row's content and snaps it open or shut on release. mOpenView holds the open row and is
 * cleared when adapter data changes.
 */
package com.norvario.wbj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.norvario.wbj.utils.DensityUtil;

/**
 * 可左滑的列表：行向左滑动露出右侧固定宽度的区域（如“删除”），同一时间只展开一行。
 * 行布局是横向的 item_left（占满整行）+ item_right（宽度为 getRightViewWidth()），滑动时整行内容水平滚动。
 */
public class SwipeListView extends ListView {

	/** 右侧区域宽度（dp） */
	private static final int RIGHT_VIEW_WIDTH_DP = 80;

	private int mRightViewWidth;
	private int mTouchSlop;

	private float mDownX;
	private float mDownY;
	/** 本次手势是否是横向滑动 */
	private boolean isHorizontal;
	/** 本次手势按下的行 */
	private View mTouchView;
	/** 当前展开的行 */
	private View mOpenView;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 80dp in pixels via DensityUtil.dip2px.
		mRightViewWidth = DensityUtil.dip2px(context, RIGHT_VIEW_WIDTH_DP);
		// Distance the finger must move before a drag counts as horizontal or vertical.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 右侧区域的宽度（像素），适配器按它设置 item_right 的宽度
	 */
	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			isHorizontal = false;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			// pointToPosition gives an adapter position while getChildAt indexes visible children,
			// so the first visible position is subtracted.
			mTouchView = position == INVALID_POSITION ? null
					: getChildAt(position - getFirstVisiblePosition());
			// 按在其它行上时先收起已展开的行
			if (mOpenView != null && mOpenView != mTouchView) {
				hiddenRight(mOpenView);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// Horizontal means beyond the slop and larger than the vertical move. Returning true
			// sends the rest of the gesture to onTouchEvent instead of the row's children.
			if (mTouchView != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				isHorizontal = true;
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Repeats the horizontal test for moves that reach onTouchEvent without having been
		// intercepted as horizontal.
		if (!isHorizontal && mTouchView != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				isHorizontal = true;
				// A copy sent as ACTION_CANCEL makes ListView drop the press and scroll it was
				// tracking before the row takes over; the copy is recycled after use.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			} else if (Math.abs(dy) > mTouchSlop) {
				// 已经上下滑动了，这次不再横滑
				mTouchView = null;
			}
		}
		if (!isHorizontal || mTouchView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// An open row starts from the full width. With a 240px area, a closed row dragged
			// 100px left scrolls to 100 and an open row dragged 60px right scrolls to 180. The
			// result is clamped to 0..240.
			int start = mTouchView == mOpenView ? mRightViewWidth : 0;
			int scroll = (int) (start - (ev.getX() - mDownX));
			mTouchView.scrollTo(Math.max(0, Math.min(mRightViewWidth, scroll)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 滑过一半就展开，否则收起
			if (mTouchView.getScrollX() > mRightViewWidth / 2) {
				showRight(mTouchView);
			} else {
				hiddenRight(mTouchView);
			}
			// Reset so the next gesture is judged afresh.
			isHorizontal = false;
			return true;
		default:
			// Other actions during a horizontal drag are consumed so ListView does not act on
			// them.
			return true;
		}
	}

	/**
	 * 数据变化（如删除一行）后行视图会被复用，先把所有行收起，免得别的行带着展开的状态显示
	 */
	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		for (int i = 0; i < getChildCount(); i++) {
			// Only currently attached children are reset; clearing mOpenView means no row is
			// treated as open afterwards.
			getChildAt(i).scrollTo(0, 0);
		}
		mOpenView = null;
	}

	private void showRight(View view) {
		view.scrollTo(mRightViewWidth, 0);
		mOpenView = view;
	}

	private void hiddenRight(View view) {
		view.scrollTo(0, 0);
		// Clears mOpenView only when closing that same row, so closing another row keeps the
		// record of the open one.
		if (mOpenView == view) {
			mOpenView = null;
		}
	}
}
