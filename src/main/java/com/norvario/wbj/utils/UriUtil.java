/*
 * Converts between Uri and local file paths. File-scheme and scheme-less Uris return their path
 * directly. Content Uris are resolved by querying the DATA column, and any other scheme yields
 * null.
 */
package com.norvario.wbj.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Uri 与本地文件路径互转
 */
public class UriUtil {

    private UriUtil() {
    }

    /**
     * 取得 Uri 对应的本地文件路径：file 或无 scheme 的直接取路径，content 的查询媒体库；取不到时为 null
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme, such as one parsed from "/sdcard/a.jpg", is treated as a plain
        // path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the DATA column is requested. A null cursor, an empty cursor or an absent
            // column each leaves data null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        // getColumnIndex returns -1 when the column is absent.
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even if reading throws.
                    cursor.close();
                }
            }
        }
        return data;
    }

    /**
     * 本地文件路径转为 file:// 形式的 Uri；路径为空时为 null
     */
    public static Uri getUriFromFilePath(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }
}
