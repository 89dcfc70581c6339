/*
 * Declares view finder setup, its framing rectangle, and its width and height.
 */
package com.norvario.wbj.utils.zxing;

import android.graphics.Rect;

public interface IViewFinder {
    void setupViewFinder();
    Rect getFramingRect();
    int getWidth();
    int getHeight();
}
