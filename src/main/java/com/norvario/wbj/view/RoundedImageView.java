/*
 * Draws an ImageView's content clipped to a rounded rectangle that fills the whole view. The
 * corner radius is fixed, converted from dp to pixels once at construction.
 */
package com.norvario.wbj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆角图片（头像、公司logo）
 */
public class RoundedImageView extends ImageView {

    private static final float CORNER_RADIUS_DP = 10;

    private float cornerRadius;
    private Path clipPath = new Path();
    private RectF rect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 10 dp becomes 10 × density pixels, e.g. 30 px at density 3.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is rebuilt from the current size on every draw, so it follows any resize
        // without needing an onSizeChanged hook.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // save and restore confine the clip to the superclass drawing, so later drawing on the
        // same canvas is not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
