/*
 * Static helpers that resolve string resources through the application context and accept either a
 * resource id or literal text. They can also turn escaped \r, \n and \t sequences into real
 * control characters. Lookups return null instead of throwing.
 */
package com.syrovia.view;

import android.content.res.Resources;
import android.text.TextUtils;

import com.syrovia.common.DzInteger;

public abstract class DzResource
{
    public static Resources getAppResources()
    {
        return DzContext.getApplicationContext().getResources();
    }

    /**
     * Returns null when the id is unknown or resources are unavailable.
     */
    public static String getString(int id)
    {
        try
        {
            return getAppResources().getString(id);
        }
        catch(Throwable e)
        {
            return null;
        }
    }

    /**
     * A DzInteger or Integer is resolved as a resource id and a CharSequence passes through as is.
     * Anything else falls back to toString, and null stays null.
     */
    public static CharSequence getString(Object id)
    {
        if(id instanceof DzInteger) id = ((DzInteger) id).value;

        return id instanceof Integer ? getString(((Integer) id).intValue()) : id instanceof CharSequence ? (CharSequence) id : (id == null ? null : id.toString());
    }

    public static String getStringT(int id)
    {
        return transferString(getString(id));
    }

    public static String getString(int id, Object ... options)
    {
        try
        {
            return getAppResources().getString(id, options);
        }
        catch(Throwable e)
        {
            return null;
        }
    }

    public static String getStringT(int id, Object ... options)
    {
        return transferString(getString(id, options));
    }

    /**
     * Replaces the two-character sequences backslash-r, backslash-n and backslash-t with real
     * control characters. For example, the text A, backslash, n, B becomes A, newline, B. Null and
     * empty input is returned unchanged.
     */
    public static String transferString(String str)
    {
        if(!TextUtils.isEmpty(str))
        {
            str = str.replace("\\r", "\r");
            str = str.replace("\\n", "\n");
            str = str.replace("\\t", "\t");
        }
        return str;
    }
}
