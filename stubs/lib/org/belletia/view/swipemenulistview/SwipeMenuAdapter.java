// Replacement of the swipe-menu list library's SwipeMenuAdapter (org.belletia.view.swipemenulistview),
// written from its callers, for running under Robolectric: wraps the app's adapter so that each row
// comes inside a SwipeMenuLayout with the menu that the list's SwipeMenuCreator makes for it (none
// where the adapter, as a SmoothMenuAdapter, turns the row's menu off).
package org.belletia.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * getView reuses a SwipeMenuLayout that comes back as convertView and hands its inner content view
 * to the wrapped adapter for recycling. It then builds the row's menu again and binds it on every
 * call, which also closes any menu that was open. Every other member simply passes through to the
 * wrapped adapter.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {

    private final Context mContext;
    private final ListAdapter mAdapter;
    private final SwipeMenuListView mListView;

    public SwipeMenuAdapter(Context context, ListAdapter adapter, SwipeMenuListView listView) {
        mContext = context;
        mAdapter = adapter;
        mListView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        View content = mAdapter.getView(position, layout != null ? layout.getContentView() : null, parent);
        if (layout == null) {
            layout = new SwipeMenuLayout(mContext, mListView, content);
        } else if (layout.getContentView() != content) {
            layout.setContentView(content);
        }
        layout.bind(position, createMenu(position));
        return layout;
    }

    private SwipeMenu createMenu(int position) {
        SwipeMenuCreator creator = mListView.getMenuCreator();
        if (creator == null) {
            return null;
        }
        if (mAdapter instanceof SmoothMenuAdapter && !((SmoothMenuAdapter) mAdapter).menuEnable(position)) {
            return null;
        }
        SwipeMenu menu = new SwipeMenu(mContext);
        menu.setViewType(mAdapter.getItemViewType(position));
        creator.create(menu);
        return menu;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}
