/*
 * Copies bundled assets into app-private directories so they can be used as ordinary files, and
 * lists asset names that match a wildcard pattern. getClonedFile picks a directory from the mode
 * and reuses an existing copy. Otherwise it copies through a temporary file that is then renamed.
 */
package com.syrovia.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public abstract class DzAssets {
	public static final DzLog Log = DzLog.getLog("DzCommon");

	public static String getClonedFile(String filePath) {
		return getClonedFile(null, filePath);
	}

	public static String getClonedFile(Context context, String filePath) {
		return getClonedFile(context, filePath, 0);
	}

	/**
	 * 
	 * @param filePath
	 * @param mode
	 *            <code>Context.MODE_PRIVATE, Context.MODE_WORLD_READABLE or Context.MODE_WORLD_WRITEABLE</code>
	 */
	public static String getClonedFile(String filePath, int mode) {
		return getClonedFile(null, filePath, mode);
	}

	/**
	 * 
	 * @param filePath
	 * @param mode
	 *            <code>Context.MODE_PRIVATE, Context.MODE_WORLD_READABLE or Context.MODE_WORLD_WRITEABLE</code>
	 */
	public static String getClonedFile(Context context, String filePath, int mode) {
		String result = null;
		InputStream fin = null;
		do {
			if (TextUtils.isEmpty(filePath))
				break;
			if (context == null && (context = DzApplication.getContext()) == null)
				break;
			String dirName;
			// Mode 0 uses the assets directory. MODE_SHAREDFONTS uses the fonts directory,
			// world-readable only before API 24. Any other value uses assets_pub with the mode as
			// given.
			switch (mode) {
				case 0:
					dirName = "assets";
					break;
				case MODE_SHAREDFONTS:
					mode = android.os.Build.VERSION.SDK_INT >= 24 ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE; // Android 7.0起不再支持MODE_WORLD_READABLE
					dirName = "fonts";
					break;
				default:
					dirName = "assets_pub";
					break;
			}
			synchronized (DzAssets.class) {
				result = context.getDir(dirName, mode).getAbsolutePath();
			}
			result = DzDirectory.safePath(result) + filePath;
			// An existing copy is returned as it is, so a changed asset is not copied over it
			// again.
			if (DzFile.exists(result))
				break;

			// Copying to a .tmp name first keeps a half-written file from ever sitting at the
			// final path that the existence check trusts.
			final String tmp = result + ".tmp";
			try {
				fin = context.getAssets().open(filePath);
				if (DzFile.copy(fin, tmp)) {
					// Rename if successfully.
					new File(tmp).renameTo(new File(result));
				} else {
					// Remove the temp file if failed.
					DzFile.delete(tmp);
					result = null;
				}
			} catch (final IOException e) {
				DzAssets.Log.w("", "DzAssets.getClonedFile(%s) failed for %s", filePath, e.toString());
				DzFile.delete(tmp);
				result = null;
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}
		} while (false);
		return result;
	}

	public static final int MODE_SHAREDFONTS = 5601;

	public static ArrayList<String> getFiles(String pattern) {
		ArrayList<String> result = null;
		do {
			final Context context = DzApplication.getContext();
			if (context == null)
				break;

			if (pattern == null)
				pattern = "";
			// The pattern is split into an asset directory and a file name part, where an empty
			// name means every file; matches are returned with the directory prefixed.
			final String path = DzFile.getFilePath(pattern);
			String fname = DzFile.getFileName(pattern);
			if (TextUtils.isEmpty(fname))
				fname = "*";
			final Pattern pat = DzFile.getPattern(fname);

			try {
				// No context or a listing error gives null, while an empty match gives an empty
				// list.
				result = new ArrayList<String>();
				final String[] childs = context.getAssets().list(path);
				if (childs != null && childs.length > 0) {
					for (final String f : childs) {
						if (pat.matcher(f).matches()) {
							result.add(path + f);
						}
					}
				}
			} catch (final Throwable e) {
				DzAssets.Log.w("", "DzAssets.getFiles(%s) failed for %s", pattern, e.toString());
				result = null;
			}
		} while (false);
		return result;
	}

}
