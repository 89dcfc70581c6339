// Replacement of the swipe-menu list library's SwipeMenuListView (org.belletia.view.swipemenulistview),
// written from its callers, for running under Robolectric. A pull-to-refresh list (QLXListView)
// whose rows can carry a menu: each row gets the items that the SwipeMenuCreator adds, as buttons
// beside the row. Swiping a row to the left opens its menu (and closes any other), swiping it to the
// right or touching another row closes it; a tap on a menu item closes the menu and calls
// OnMenuItemClickListener.onMenuItemClick(position in the adapter, the row's menu, item index).
package org.belletia.view.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import org.ql.views.listview.QLXListView;

public class SwipeMenuListView extends QLXListView {

    /**
     * 菜单项点击回调：position 是适配器中的行号，index 是菜单项序号
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private SwipeMenuLayout mOpenedLayout;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchState = TOUCH_NONE;
    private SwipeMenuLayout mTouchLayout;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(getContext(), adapter, this));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
        // 已显示的行按新的菜单重新生成
        if (getAdapter() != null) {
            invalidateViews();
        }
    }

    SwipeMenuCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        layout.closeMenu();
        if (mOpenedLayout == layout) {
            mOpenedLayout = null;
        }
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onTouchDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && decideDirection(ev) == TOUCH_SWIPE) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_NONE && decideDirection(ev) == TOUCH_SWIPE) {
                    // 横向滑动：让列表结束这次触摸，不滚动也不当作点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mTouchState == TOUCH_SWIPE) {
                    swipe(ev.getX() - mDownX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_SWIPE) {
                    mTouchState = TOUCH_NONE;
                    mTouchLayout = null;
                    return true;
                }
                mTouchState = TOUCH_NONE;
                mTouchLayout = null;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onTouchDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = TOUCH_NONE;
        int position = pointToPosition((int) mDownX, (int) mDownY);
        View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        mTouchLayout = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
        // 按到别的行时收起已打开的菜单
        if (mOpenedLayout != null && mOpenedLayout != mTouchLayout) {
            mOpenedLayout.closeMenu();
            mOpenedLayout = null;
        }
    }

    private int decideDirection(MotionEvent ev) {
        if (mTouchState == TOUCH_NONE) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                    && mTouchLayout != null && mTouchLayout.hasMenu()) {
                mTouchState = TOUCH_SWIPE;
            } else if (Math.abs(dy) > mTouchSlop) {
                mTouchState = TOUCH_SCROLL;
            }
        }
        return mTouchState;
    }

    private void swipe(float dx) {
        if (mTouchLayout == null) {
            return;
        }
        if (dx < -mTouchSlop && !mTouchLayout.isOpen()) {
            mTouchLayout.openMenu();
            mOpenedLayout = mTouchLayout;
        } else if (dx > mTouchSlop && mTouchLayout.isOpen()) {
            mTouchLayout.closeMenu();
            if (mOpenedLayout == mTouchLayout) {
                mOpenedLayout = null;
            }
        }
    }
}
