/*
 * Storage paths under a WBJ folder on external storage, computed once when the class loads.
 */
package com.norvario.wbj.utils;

import android.os.Environment;

public class MyConstant {
    public static String PhotoDir = Environment.getExternalStorageDirectory() + "/WBJ/images/";
    public static String ApkPath= Environment.getExternalStorageDirectory().getAbsolutePath()+"/WBJ/WBJ.apk";
}
