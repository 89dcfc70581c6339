// Replacement of the swipe-menu list library's row layout (org.belletia.view.swipemenulistview),
// written from its callers, for running under Robolectric: one list row, the adapter's own view
// followed by the row's menu items as buttons, shown while the menu is open.
package org.belletia.view.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Unlike the library's row, this layout tracks no swipe gesture and does no scrolling. The menu
 * appears only when openMenu is called, and then only if the row has at least one item; it is
 * shown by making the button strip visible. bind always closes the menu. A click on a button
 * reports the row and the item's index to the list view through onMenuItemClick.
 */
public class SwipeMenuLayout extends LinearLayout {

    private final SwipeMenuListView mListView;
    private final LinearLayout mMenuView;
    private View mContentView;
    private SwipeMenu mMenu;
    private int mPosition;

    SwipeMenuLayout(Context context, SwipeMenuListView listView, View contentView) {
        super(context);
        mListView = listView;
        setOrientation(HORIZONTAL);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(HORIZONTAL);
        mMenuView.setVisibility(GONE);
        setContentView(contentView);
        addView(mMenuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    View getContentView() {
        return mContentView;
    }

    void setContentView(View contentView) {
        if (mContentView != null) {
            removeView(mContentView);
        }
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        mContentView = contentView;
        ViewGroup.LayoutParams old = contentView.getLayoutParams();
        int height = old != null ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        addView(contentView, 0, new LayoutParams(0, height, 1f));
    }

    /**
     * 绑定到适配器的第 position 行，menu 为 null 表示这一行没有菜单；菜单先收起
     */
    void bind(int position, SwipeMenu menu) {
        mPosition = position;
        mMenu = menu;
        mMenuView.removeAllViews();
        if (menu != null) {
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                mMenuView.addView(createItemView(items.get(i), i));
            }
        }
        closeMenu();
    }

    private View createItemView(SwipeMenuItem item, final int index) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(item.getTitle());
        if (item.getTitleSize() > 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
        }
        tv.setTextColor(item.getTitleColor());
        if (item.getBackground() != null) {
            tv.setBackground(item.getBackground());
        }
        tv.setFocusable(false);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.onMenuItemClick(SwipeMenuLayout.this, index);
            }
        });
        int width = item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        tv.setLayoutParams(new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return tv;
    }

    /** 适配器中的行号 */
    public int getPosition() {
        return mPosition;
    }

    public SwipeMenu getMenu() {
        return mMenu;
    }

    /** 这一行是否有菜单项 */
    public boolean hasMenu() {
        return mMenu != null && !mMenu.getMenuItems().isEmpty();
    }

    public boolean isOpen() {
        return mMenuView.getVisibility() == VISIBLE;
    }

    /** 打开菜单：菜单项出现在这一行的右边 */
    public void openMenu() {
        if (hasMenu()) {
            mMenuView.setVisibility(VISIBLE);
        }
    }

    public void closeMenu() {
        mMenuView.setVisibility(GONE);
    }
}
