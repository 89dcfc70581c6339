// Replacement of the QLXListView pull-to-refresh list (org.ql.views.listview), written from its
// callers, for running under Robolectric. A ListView with a refresh header as its first row (so the
// list positions of the adapter's rows start at 1) and a load-more footer: pulling the top of the
// list down past the header's height and letting go calls onRefresh(); pulling the end of the list
// up past it, tapping the footer, or (with auto load) scrolling to the footer calls onLoadMore().
// stopRefresh()/stopLoadMore() end those states. Either can be switched off.
package org.ql.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QLXListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 下拉刷新、上拉加载的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 手指移动距离与头部/底部拉伸距离之比 */
    private static final float OFFSET_RATIO = 1.8f;
    /** 拉过这个高度（dp）松手即刷新或加载 */
    private static final int PULL_THRESHOLD_DP = 60;

    private IXListViewListener mListener;
    private OnScrollListener mUserScrollListener;

    private final int mThreshold;
    private float mLastY = -1;
    /** 正在拉动头部：这时列表本身不滚动，也不把松手当作点击 */
    private boolean mPulling;

    // 头部：下拉刷新
    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHintTv;
    private TextView mHeaderTimeTv;
    private boolean mPullRefreshEnable = true;
    private boolean mRefreshing;

    // 底部：加载更多
    private LinearLayout mFooterView;
    private TextView mFooterHintTv;
    private boolean mPullLoadEnable;
    private boolean mAutoLoadEnable;
    private boolean mLoadingMore;
    private float mFooterPull;

    public QLXListView(Context context) {
        this(context, null);
    }

    public QLXListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public QLXListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_THRESHOLD_DP,
                getResources().getDisplayMetrics());
        initHeader(context);
        initFooter(context);
        super.setOnScrollListener(this);
    }

    private void initHeader(Context context) {
        mHeaderView = new LinearLayout(context);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderHintTv = new TextView(context);
        mHeaderHintTv.setText("下拉刷新");
        mHeaderTimeTv = new TextView(context);
        mHeaderTimeTv.setVisibility(GONE);
        mHeaderContent.addView(mHeaderHintTv);
        mHeaderContent.addView(mHeaderTimeTv);
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeaderView, null, false);
    }

    private void initFooter(Context context) {
        mFooterView = new LinearLayout(context);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterHintTv = new TextView(context);
        mFooterHintTv.setGravity(Gravity.CENTER);
        int pad = mThreshold / 4;
        mFooterHintTv.setPadding(0, pad, 0, pad);
        mFooterHintTv.setText("查看更多");
        mFooterHintTv.setVisibility(GONE);
        mFooterHintTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPullLoadEnable && !mLoadingMore) {
                    startLoadMore();
                }
            }
        });
        mFooterView.addView(mFooterHintTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(mFooterView, null, false);
    }

    /**
     * 下拉刷新是否可用
     */
    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        mHeaderContent.setVisibility(enable ? VISIBLE : INVISIBLE);
        if (!enable) {
            mRefreshing = false;
            setHeaderHeight(0);
        }
    }

    /**
     * 上拉加载是否可用（不自动加载）
     */
    public void setPullLoadEnable(boolean enable) {
        setPullLoadEnable(enable, false);
    }

    /**
     * 上拉加载是否可用，滚到底部时是否自动加载
     */
    public void setPullLoadEnable(boolean enable, boolean autoLoad) {
        mPullLoadEnable = enable;
        mAutoLoadEnable = autoLoad;
        mFooterHintTv.setVisibility(enable ? VISIBLE : GONE);
        if (!enable) {
            mLoadingMore = false;
        }
        mFooterHintTv.setText(mLoadingMore ? "正在加载..." : "查看更多");
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * 结束刷新，头部收起，并记下这次刷新的时间
     */
    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderTimeTv.setText("上次更新：" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
            mHeaderTimeTv.setVisibility(VISIBLE);
        }
        mHeaderHintTv.setText("下拉刷新");
        setHeaderHeight(0);
    }

    /**
     * 结束加载更多
     */
    public void stopLoadMore() {
        mLoadingMore = false;
        mFooterPull = 0;
        mFooterHintTv.setText("查看更多");
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mUserScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getY();
                }
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                int headerHeight = getHeaderHeight();
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || dy > 0)) {
                    setHeaderHeight((int) Math.max(0, headerHeight + dy / OFFSET_RATIO));
                    mHeaderHintTv.setText(getHeaderHeight() > mThreshold ? "松开刷新数据" : "下拉刷新");
                    if (getHeaderHeight() > 0) {
                        if (!mPulling) {
                            mPulling = true;
                            cancelListTouch(ev);
                        }
                        return true;
                    }
                } else if (mPullLoadEnable && !mLoadingMore && getLastVisiblePosition() == getCount() - 1
                        && (mFooterPull > 0 || dy < 0)) {
                    mFooterPull = Math.max(0, mFooterPull - dy / OFFSET_RATIO);
                    mFooterHintTv.setText(mFooterPull > mThreshold ? "松开载入更多" : "查看更多");
                }
                break;
            case MotionEvent.ACTION_UP:
                mLastY = -1;
                boolean wasPulling = mPulling;
                mPulling = false;
                if (!mRefreshing && mPullRefreshEnable && getHeaderHeight() > mThreshold) {
                    startRefresh();
                } else if (!mRefreshing) {
                    setHeaderHeight(0);
                    mHeaderHintTv.setText("下拉刷新");
                }
                if (mPullLoadEnable && !mLoadingMore && mFooterPull > mThreshold) {
                    startLoadMore();
                } else if (!mLoadingMore) {
                    mFooterHintTv.setText("查看更多");
                }
                mFooterPull = 0;
                if (wasPulling) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                mPulling = false;
                mFooterPull = 0;
                if (!mRefreshing) {
                    setHeaderHeight(0);
                    mHeaderHintTv.setText("下拉刷新");
                }
                if (!mLoadingMore) {
                    mFooterHintTv.setText("查看更多");
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 自动加载：停止滚动时底部已露出
        if (scrollState == SCROLL_STATE_IDLE && mAutoLoadEnable && mPullLoadEnable && !mLoadingMore
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (mUserScrollListener != null) {
            mUserScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mUserScrollListener != null) {
            mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** 让 ListView 结束这次触摸（不滚动、不点击） */
    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void startRefresh() {
        mRefreshing = true;
        setHeaderHeight(mThreshold);
        mHeaderHintTv.setText("正在刷新...");
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        mLoadingMore = true;
        mFooterHintTv.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            mHeaderContent.setLayoutParams(lp);
        }
    }
}
