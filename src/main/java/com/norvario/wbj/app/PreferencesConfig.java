/*
 * Reads and writes string, int and boolean values by key in the app's default SharedPreferences,
 * which it gets from the Context passed to the constructor.
 */
package com.norvario.wbj.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * @Description: 利用SharedPreferences存取数据
 */
public class PreferencesConfig {

    private Context mContext;

    private SharedPreferences mPref;

    /**
     * One editor, made in the constructor, serves every setter. Each setter calls commit(), which
     * writes to storage before it returns, so no value waits for a later call.
     */
    private SharedPreferences.Editor editor;

    public PreferencesConfig(Context context) {
        mContext = context;
        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = mPref.edit();
    }

    public String getString(String name) {
        // A missing key gives the empty string here, while getInt gives 0 and getBool gives false.
        return mPref.getString(name, "");
    }

    public void setString(String name, String value) {
        editor.putString(name, value);
        editor.commit();
    }

    public int getInt(String name) {
        return mPref.getInt(name, 0);
    }

    public void setInt(String name, int value) {
        editor.putInt(name, value);
        editor.commit();
    }

    public void setBool(String name, boolean value) {
        editor.putBoolean(name, value);
        editor.commit();
    }

    public boolean getBool(String name) {
        return mPref.getBoolean(name, false);
    }

}
