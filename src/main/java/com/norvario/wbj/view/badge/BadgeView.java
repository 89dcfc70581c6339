/*
 * Draws a red rounded badge, either a number or a bare dot, over another view. bindTarget swaps
 * the target out of its parent for a FrameLayout that holds both the target and this view, each
 * filling it, so the badge draws over the target's area. The setters store number, size, gravity
 * and offset, then invalidate. onDraw then sizes the badge from its text and places it by the
 * resolved gravity and offsets. A badge number of 0 both hides the view and skips drawing.
 */
package com.norvario.wbj.view.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 角标：bindTarget后叠在目标控件上，按gravity和偏移画数字或小红点
 * setBadgeNumber: -1 只显示红点，0 隐藏，正数显示数字（超过99显示99+）
 */
public class BadgeView extends View {

    private int badgeNumber = 0;
    private float badgeTextSize;
    private int badgeGravity = Gravity.TOP | Gravity.END;
    private float gravityOffsetX;
    private float gravityOffsetY;
    private float badgePadding;

    private Paint badgePaint;
    private Paint textPaint;
    private RectF badgeRect = new RectF();

    public BadgeView(Context context) {
        super(context);
        // All sizes are stored in pixels, converted from dp here. Later setters must therefore
        // pass pixels unless their isDpValue flag is true.
        badgeTextSize = dp2px(11);
        badgePadding = dp2px(2);
        gravityOffsetX = dp2px(1);
        gravityOffsetY = dp2px(1);
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.parseColor("#FFE84E40"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(badgeTextSize);
    }

    /**
     * 把目标控件换成一个FrameLayout，目标和角标都放进去
     */
    public BadgeView bindTarget(View target) {
        if (target == null) {
            throw new IllegalArgumentException("target can not be null");
        }
        // Detaching from any earlier container first lets the same badge be rebound to another
        // target.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            throw new IllegalStateException("target must be added to a parent before bindTarget");
        }
        // The container reuses the target's layout params and index, so it takes the target's
        // exact place in the parent. This is why the target must already have a parent.
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        int index = parent.indexOfChild(target);
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public BadgeView setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        // INVISIBLE rather than GONE keeps the view's layout slot. Any non-zero value, negative
        // ones included, makes the view visible.
        setVisibility(badgeNumber == 0 ? View.INVISIBLE : View.VISIBLE);
        invalidate();
        return this;
    }

    public BadgeView setBadgeTextSize(float size, boolean isDpValue) {
        badgeTextSize = isDpValue ? dp2px(size) : size;
        textPaint.setTextSize(badgeTextSize);
        invalidate();
        return this;
    }

    public BadgeView setBadgeGravity(int gravity) {
        this.badgeGravity = gravity;
        invalidate();
        return this;
    }

    public BadgeView setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        gravityOffsetX = isDpValue ? dp2px(offsetX) : offsetX;
        gravityOffsetY = isDpValue ? dp2px(offsetY) : offsetY;
        invalidate();
        return this;
    }

    /**
     * @param animate 本类不做动画，直接隐藏
     */
    public void hide(boolean animate) {
        setBadgeNumber(0);
    }

    private String getBadgeText() {
        // Any negative number maps to empty text, which onDraw draws as a dot. For example, 150
        // gives "99+" and 7 gives "7".
        if (badgeNumber < 0) {
            return "";
        }
        return badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeNumber == 0) {
            return;
        }
        String text = getBadgeText();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float height;
        float width;
        // The dot is sized from the text size, not from the font metrics: 11 dp text plus 2 dp
        // padding on each side makes a 15 dp square.
        if (text.isEmpty()) {
            // 小红点
            height = badgeTextSize + badgePadding * 2;
            width = height;
        } else {
            height = textHeight + badgePadding * 2;
            // Width is at least the height, so a single digit stays a circle, while longer text
            // such as "99+" stretches the badge into a pill.
            width = Math.max(height, textPaint.measureText(text) + badgePadding * 4);
        }

        // getAbsoluteGravity turns START and END into LEFT or RIGHT for the current layout
        // direction. Anything that is neither LEFT nor centred, RIGHT included, takes the default
        // right-edge branch.
        int gravity = Gravity.getAbsoluteGravity(badgeGravity, getLayoutDirection());
        float centerX;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                centerX = gravityOffsetX + width / 2;
                break;
            case Gravity.CENTER_HORIZONTAL:
                centerX = getWidth() / 2f;
                break;
            default:
                centerX = getWidth() - gravityOffsetX - width / 2;
                break;
        }
        float centerY;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                centerY = getHeight() - gravityOffsetY - height / 2;
                break;
            case Gravity.CENTER_VERTICAL:
                centerY = getHeight() / 2f;
                break;
            // TOP and an absent vertical gravity both land here, placing the badge gravityOffsetY
            // below the top edge.
            default:
                centerY = gravityOffsetY + height / 2;
                break;
        }
        badgeRect.set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
        // A corner radius of half the height makes the short ends fully round.
        canvas.drawRoundRect(badgeRect, height / 2, height / 2, badgePaint);
        if (!text.isEmpty()) {
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically
            // on centerY.
            canvas.drawText(text, centerX, centerY - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
