// Missing piece of the com.syrovia SDK (common), written from its callers for running under
// Robolectric: file and file-name helpers.
package com.syrovia.common;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

/**
 * 文件帮助类
 */
public abstract class DzFile {

	public static boolean exists(String file) {
		return !TextUtils.isEmpty(file) && new File(file).isFile();
	}

	/** 删除文件，文件不存在时也返回true */
	public static boolean delete(String file) {
		if (TextUtils.isEmpty(file)) return false;
		File f = new File(file);
		return !f.exists() || f.delete();
	}

	/**
	 * 把输入流{@code in}的全部内容写入文件{@code file}（会先创建所在目录），不关闭输入流。
	 */
	public static boolean copy(InputStream in, String file) {
		if (in == null || TextUtils.isEmpty(file)) return false;
		File f = new File(file);
		File dir = f.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) return false;

		OutputStream out = null;
		try {
			out = new FileOutputStream(f);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			DzString.Log.w("", "DzFile.copy(.., %s) failed for %s", file, e.toString());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 路径分隔符"/"或"\"最后出现的位置 */
	protected static int lastSeparator(String file) {
		return Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\'));
	}

	/** 获取文件所在的路径（含结尾的分隔符），没有路径时返回空字符串。例如 "fonts/a.ttf" 返回 "fonts/"。 */
	public static String getFilePath(String file) {
		if (TextUtils.isEmpty(file)) return "";
		return file.substring(0, lastSeparator(file) + 1);
	}

	/** 获取不含路径的文件名。例如 "fonts/a.ttf" 返回 "a.ttf"。 */
	public static String getFileName(String file) {
		if (TextUtils.isEmpty(file)) return file;
		return file.substring(lastSeparator(file) + 1);
	}

	/** 获取文件的扩展名（含"."），没有扩展名时返回空字符串。例如 "a/b.jpg" 返回 ".jpg"。 */
	public static String getExtName(String file) {
		if (TextUtils.isEmpty(file)) return "";
		int dot = file.lastIndexOf('.');
		return dot > lastSeparator(file) ? file.substring(dot) : "";
	}

	/** 等同于{@link DzDirectory#safePath(String)}：返回以分隔符结尾的路径 */
	public static String getSafePath(String path) {
		return DzDirectory.safePath(path);
	}

	/**
	 * 把文件名通配符（"*"匹配任意个字符，"?"匹配一个字符）转换为不区分大小写的正则表达式。
	 */
	public static Pattern getPattern(String wildcard) {
		StringBuilder sb = new StringBuilder();
		if (wildcard != null) {
			for (int i = 0; i < wildcard.length(); ++i) {
				char c = wildcard.charAt(i);
				switch (c) {
					case '*':
						sb.append(".*");
						break;
					case '?':
						sb.append('.');
						break;
					default:
						sb.append(Pattern.quote(String.valueOf(c)));
						break;
				}
			}
		}
		return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
	}
}
