/*
 * Null-tolerant static helpers for Android views. They locate an activity's content frame and its
 * first child and measure a view's window and visible rectangles. They also search up or down the
 * hierarchy for a view of a given class, and fill ImageView and TextView content and compound
 * icons from loosely typed values. Content goes through getDrawable and DzResource.getString, so
 * an Integer or DzInteger is treated as a resource id, while drawables, bitmaps and text are used
 * directly. Most lookups catch exceptions and return null.
 */
package com.syrovia.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLog;

public abstract class DzView
{
    public static final DzLog Log = DzLog.getLog("DzView");

    /**
     * Returns the first child of the android.R.id.content frame, which is the root of the
     * activity's own layout. It is null when the activity is null or the frame is missing or has
     * no children.
     */
    public static View getActRootView(Activity act)
    {
        View contentView = null;

        try
        {
            ViewGroup rootView = (act == null ? null : (ViewGroup) act.findViewById(android.R.id.content));
            contentView = rootView == null ? null : rootView.getChildAt(0);
        }
        catch(Exception e)
        {
        }

        return contentView;
    }

    /**
     * Works like the Activity version but searches below the given view, so it finds the content
     * frame only if that view contains it.
     */
    public static View getActRootView(View view)
    {
        View contentView = null;

        try
        {
            ViewGroup rootView = (view == null ? null : (ViewGroup) view.findViewById(android.R.id.content));
            contentView = rootView == null ? null : rootView.getChildAt(0);
        }
        catch(Exception e)
        {
        }

        return contentView;
    }

    /**
     * Returns the content frame itself rather than its child; a failed cast yields null.
     */
    public static View getContentView(Activity act)
    {
        try
        {
            return act == null ? null : (ViewGroup) act.findViewById(android.R.id.content);
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public static View getContentView(View view)
    {
        try
        {
            return view == null ? null : (ViewGroup) view.findViewById(android.R.id.content);
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Combines window coordinates with the current size. For example, location (10, 20) with size
     * 100x50 gives Rect(10, 20, 110, 70). Before layout the width and height are 0.
     */
    public static Rect getLocationInWindow(View view)
    {
        if(view == null) return null;

        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Returns null, not an empty Rect, when no part of the view is visible.
     */
    public static Rect getGlobalVisibleRect(View view)
    {
        Rect rc = null;

        if(view == null) return null;

        rc = new Rect();

        if(!view.getGlobalVisibleRect(rc)) rc = null;

        return rc;
    }

    public static View findViewById(Activity act, int rid)
    {
        View view = null;
        try
        {
            if(act != null) view = act.findViewById(rid);
        }
        catch(Throwable e)
        {
        }
        return view;
    }

    public static View findViewById(View container, int rid)
    {
        View view = null;
        try
        {
            if(container != null) view = container.findViewById(rid);
        }
        catch(Throwable e)
        {
        }
        return view;
    }

    /**
     * Walks the ViewParent chain upward, starting above view itself, and returns the nearest
     * ancestor whose class is cls or a subclass of it. Parents that are not of that class are
     * skipped.
     */
    public static <V extends View> V findParent(View view, Class<V> cls)
    {
        if(view == null || cls == null) return null;

        try
        {
            for(ViewParent parent = view.getParent(); parent != null; parent = parent.getParent())
            {
                if(cls.isAssignableFrom(parent.getClass())) return (V) parent;
            }

            return null;
        }
        catch(Throwable e)
        {
            return null;
        }
    }

    /**
     * Tests view itself first, then its ancestors.
     */
    public static <V extends View> V findParentOrMe(View view, Class<V> cls)
    {
        if(view == null || cls == null) return null;

        if(cls.isAssignableFrom(view.getClass()))
        {
            return (V) view;
        }
        return findParent(view, cls);
    }

    public static <V extends View> V findChild(View view, Class<V> cls)
    {
        return findChild(view, cls, true);
    }

    /**
     * Depth-first, pre-order search of the descendants, not of view itself. Each child is tested;
     * if it doesn't match and recurse is true, its subtree is searched before the next sibling.
     * With recurse false only direct children are tested, and a view that is not a ViewGroup
     * yields null.
     */
    public static <V extends View> V findChild(View view, Class<V> cls, boolean recurse)
    {
        if(view == null || cls == null) return null;

        if(view instanceof ViewGroup)
        {
            ViewGroup container = (ViewGroup) view;
            int count = container.getChildCount();

            for(int i = 0; i < count; ++i)
            {
                View child = container.getChildAt(i);
                if(child == null) continue;

                if(cls.isAssignableFrom(child.getClass()))
                {
                    return (V) child;
                }
                else if(recurse)
                {
                    View v = findChild(child, cls, recurse);
                    if(v != null) return (V) v;
                }
            }
            return null;
        }
        else
        {
            return null;
        }
    }

    public static <V extends View> V findChildOrMe(View view, Class<V> cls)
    {
        return findChildOrMe(view, cls, true);
    }

    public static <V extends View> V findChildOrMe(View view, Class<V> cls, boolean recurse)
    {
        if(view == null || cls == null) return null;

        if(cls.isAssignableFrom(view.getClass()))
        {
            return (V) view;
        }
        return findChild(view, cls, recurse);
    }

    /**
     * Accepts a DzInteger or Integer resource id (0 means none), a Drawable used as is, or a
     * Bitmap wrapped with the view's resources. Any other type yields null, and a failure is
     * logged and yields null.
     */
    public static Drawable getDrawable(View context, Object drawable)
    {
        if(context == null || drawable == null) return null;

        Drawable dw = null;

        try
        {
            if(drawable instanceof DzInteger) drawable = ((DzInteger) drawable).value;

            if(drawable instanceof Integer)
            {
                int id = ((Integer) drawable).intValue();
                if(id == 0) return null;

                dw = context.getResources().getDrawable(id);
            }
            else if(drawable instanceof Drawable)
            {
                dw = (Drawable) drawable;
            }
            else if(drawable instanceof Bitmap)
            {
                dw = new BitmapDrawable(context.getResources(), (Bitmap) drawable);
            }
        }
        catch(Throwable e)
        {
            Log.e("", "DzView.getViewDrawable(.., ..) failed for %s", e.toString());
        }

        // Sets the bounds to the minimum size, because setCompoundDrawables draws with a
        // drawable's existing bounds.
        if(dw != null) dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());

        return dw;
    }

    /**
     * A null or unresolvable content clears the image. The result tells whether an image was set.
     */
    public static boolean setViewContent(ImageView view, Object content)
    {
        if(view == null) return false;

        Drawable dw = getDrawable(view, content);
        view.setImageDrawable(dw);
        return dw != null;
    }

    /**
     * Null content becomes empty text. Returns true only if the view ends up with non-empty text.
     */
    public static boolean setViewContent(TextView view, Object content)
    {
        if(view == null) return false;

        CharSequence str = DzResource.getString(content);
        view.setText(str == null ? "" : str);
        return !TextUtils.isEmpty(view.getText());
    }

    public static boolean setViewContent(TextView view, Object content, Object icon)
    {
        return setViewContent(view, content, icon, null, null, null);
    }

    /**
     * Sets the text, then the icons. The result is true if any icon or the text is present, so a
     * view with only an icon still reports content.
     */
    public static boolean setViewContent(TextView view, Object content, Object left, Object above, Object right, Object below)
    {
        if(view == null) return false;

        setViewContent(view, content);
        return setTextViewIcon(view, left, above, right, below);
    }

    public static boolean setTextViewIcon(TextView view, Object icon)
    {
        return setTextViewIcon(view, icon, null, null, null);
    }

    /**
     * All four sides are replaced, so passing null for a side removes any icon already there.
     */
    public static boolean setTextViewIcon(TextView view, Object left, Object above, Object right, Object below)
    {
        if(view == null) return false;

        Drawable leftIcon = getDrawable(view, left);
        Drawable aboveIcon = getDrawable(view, above);
        Drawable rightIcon = getDrawable(view, right);
        Drawable belowIcon = getDrawable(view, below);

        view.setCompoundDrawables(leftIcon, aboveIcon, rightIcon, belowIcon);
        return leftIcon != null || aboveIcon != null || rightIcon != null || belowIcon != null || !TextUtils.isEmpty(view.getText());
    }

    /**
     * Scrolling needs single-line text, MARQUEE ellipsizing and the selected state; count is the
     * repeat limit.
     */
    public static void setTextViewMarquee(TextView view, int count)
    {
        if(view != null)
        {
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            view.setMarqueeRepeatLimit(count);
            view.setSelected(true);
        }
    }

    /**
     * A limit of -1 makes the marquee repeat indefinitely.
     */
    public static void setTextViewMarquee(TextView view)
    {
        setTextViewMarquee(view, -1);
    }
}
