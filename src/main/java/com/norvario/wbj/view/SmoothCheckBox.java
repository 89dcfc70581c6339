/*
 * Draws a square, clickable round checkbox: a filled circle with an outline, over which the
 * checked colour grows from the centre while a tick fades in. The checked state lives in mChecked,
 * while drawing reads only mFraction. setChecked either jumps mFraction straight to 0 or 1, or
 * animates it there with a ValueAnimator that invalidates on each frame. Clicks go through toggle,
 * which always animates; the one-argument Checkable setChecked never does. Colours, stroke width
 * and duration come from the styleable attributes, with the constants as defaults.
 */
package com.norvario.wbj.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.norvario.wbj.R;

/**
 * 圆形勾选框：点击切换选中状态，选中时填充颜色并画对勾，切换时带缩放动画。
 * 颜色、描边宽度和动画时长可在布局中用 SmoothCheckBox 属性设置。
 */
public class SmoothCheckBox extends View implements Checkable {

	private static final int DEF_DURATION = 300;
	private static final int COLOR_TICK = Color.WHITE;
	private static final int COLOR_UNCHECKED = Color.WHITE;
	private static final int COLOR_CHECKED = Color.parseColor("#FB4846");
	private static final int COLOR_UNCHECKED_STROKE = Color.parseColor("#DFDFDF");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mTickPath = new Path();

	private int mCheckedColor;
	private int mUnCheckedColor;
	private int mStrokeColor;
	private int mTickColor;
	private int mStrokeWidth;
	private int mDuration;

	private boolean mChecked;
	/** 选中填充的比例：0 未选中，1 完全选中，动画中在两者之间 */
	private float mFraction;
	private ValueAnimator mAnimator;

	public SmoothCheckBox(Context context) {
		this(context, null);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SmoothCheckBox);
		mTickColor = ta.getColor(R.styleable.SmoothCheckBox_color_tick, COLOR_TICK);
		mDuration = ta.getInt(R.styleable.SmoothCheckBox_duration, DEF_DURATION);
		mStrokeColor = ta.getColor(R.styleable.SmoothCheckBox_color_unchecked_stroke, COLOR_UNCHECKED_STROKE);
		mCheckedColor = ta.getColor(R.styleable.SmoothCheckBox_color_checked, COLOR_CHECKED);
		mUnCheckedColor = ta.getColor(R.styleable.SmoothCheckBox_color_unchecked, COLOR_UNCHECKED);
		// The default stroke is one dp rounded to whole pixels: density 2.625 gives (int) 3.125 =
		// 3.
		mStrokeWidth = ta.getDimensionPixelSize(R.styleable.SmoothCheckBox_stroke_width, (int) (density + 0.5f));
		ta.recycle();

		mStrokePaint.setStyle(Paint.Style.STROKE);
		mTickPaint.setStyle(Paint.Style.STROKE);
		mTickPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStyle(Paint.Style.FILL);

		// Setting a click listener here makes the view clickable. Any listener set later replaces
		// this one and stops the toggling.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		setChecked(checked, false);
	}

	/**
	 * @param animate 是否用动画过渡到新状态
	 */
	public void setChecked(boolean checked, boolean animate) {
		// The running animator is cancelled first so that two animators never write mFraction at
		// the same time.
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		mChecked = checked;
		float target = checked ? 1f : 0f;
		if (animate) {
			// Starting from the current mFraction rather than from 0 or 1 lets a reversal
			// mid-animation continue smoothly, e.g. from 0.6 back down to 0.
			mAnimator = ValueAnimator.ofFloat(mFraction, target);
			mAnimator.setDuration(mDuration);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mFraction = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mAnimator.start();
		} else {
			mFraction = target;
			invalidate();
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked, true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred size is 25 dp, e.g. 50 px at density 2. resolveSize honours EXACTLY and
		// AT_MOST specs, and the smaller side wins, so the view is always square.
		int def = (int) (25 * getResources().getDisplayMetrics().density + 0.5f);
		int w = resolveSize(def, widthMeasureSpec);
		int h = resolveSize(def, heightMeasureSpec);
		int size = Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Subtracting the stroke width keeps the outline inside the bounds: a 50 px view with a 2
		// px stroke gives radius 23, and the stroke's outer edge reaches 24.
		float radius = Math.min(getWidth(), getHeight()) / 2f - mStrokeWidth;

		// 底圆和描边
		mPaint.setColor(mUnCheckedColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mStrokePaint.setColor(mStrokeColor);
		mStrokePaint.setStrokeWidth(mStrokeWidth);
		canvas.drawCircle(cx, cy, radius, mStrokePaint);

		if (mFraction > 0f) {
			// 选中色从中心向外扩
			mPaint.setColor(mCheckedColor);
			canvas.drawCircle(cx, cy, radius * mFraction, mPaint);

			// 对勾
			mTickPaint.setColor(mTickColor);
			mTickPaint.setStrokeWidth(radius / 4f);
			mTickPath.reset();
			// The tick points are fractions of the radius, and its stroke is a quarter of the
			// radius, so the tick scales with the view.
			mTickPath.moveTo(cx - radius * 0.5f, cy);
			mTickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.4f);
			mTickPath.lineTo(cx + radius * 0.5f, cy - radius * 0.35f);
			// The tick fades in together with the fill: at mFraction 0.5 the alpha is (int) 127.5
			// = 127.
			mTickPaint.setAlpha((int) (255 * mFraction));
			canvas.drawPath(mTickPath, mTickPaint);
		}
	}
}
