/*
 * Converts density-independent pixels to device pixels using the context's display metrics.
 */
package com.norvario.wbj.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 界面尺寸工具
 */
public class YYUtils {

    private YYUtils() {
    }

    /**
     * dp 转为 px，用于代码里设置的宽度（如侧滑菜单项）
     */
    public static int dp2px(int dp, Context context) {
        // The float result is truncated; at density 1.5, 11dp gives 16.5, which becomes 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
