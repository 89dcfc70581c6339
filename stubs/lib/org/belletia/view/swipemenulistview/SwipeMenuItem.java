// Replacement of the swipe-menu list library's SwipeMenuItem (org.belletia.view.swipemenulistview),
// written from its callers, for running under Robolectric: one button of a row's menu.
package org.belletia.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context mContext;
    private String title;
    private int titleSize;
    private int titleColor;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** 文字大小，sp；0 表示默认大小 */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public Drawable getBackground() {
        return background;
    }

    /** 背景：drawable 资源 id */
    public void setBackground(int resId) {
        this.background = mContext.getResources().getDrawable(resId, mContext.getTheme());
    }

    /** 宽度，像素 */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
