/*
 * Collects null-tolerant string helpers for comparison and suffix tests, whitespace removal,
 * resource formatting, case mapping, e-mail matching, decoding zero-terminated byte buffers,
 * base-36 conversion, splitting on character sets, joining and version comparison. The splitters
 * feed both splitUnique, which removes case-insensitive duplicates through toKey, and
 * compareToVersion. Instances hold one mutable string, and equals and hashCode treat null and
 * empty as the same value. toKeyValue fills two such holders from "key=value" text.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字和字符串的常用辅助函数（对空字符串和空指针对象的兼容处理，还有特定的格式化和转换需求）
 *
 */
public class DzString {
    /**
     * Log that format uses to report failures.
     */
    public static final DzLog Log = DzLog.getLog("DzCommon");

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean equals(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }

    /**
     * Returns false when either string is null or empty; otherwise compares the tail ignoring
     * case, so "Photo.JPG" ends with ".jpg".
     */
    public static boolean endsWithIgnoreCase(String text, String suffix) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(suffix)) {
            return false;
        }

        int l1 = text.length();
        int l2 = suffix.length();
        if (l1 >= l2) {
            return text.regionMatches(true, l1 - l2, suffix, 0, l2);
        } else {
            return false;
        }
    }

    public static String noNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Null or empty input is returned as is, so null stays null.
     */
    public static String noSpace(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }

        // 去除字符串中的空白字符
        s = s.replace(" ", "");
        s = s.replace("\t", "");
        s = s.replace("\r", "");
        s = s.replace("\n", "");
        s = s.replace("　", ""); // 中文空格
        return s;
    }

    public static String format(int formatID, Object... args) {
        return format(DzApplication.getContext(), formatID, args);
    }

    /**
     * Any failure, such as an unknown resource id or arguments that do not match the format, is
     * logged, and the empty string is returned instead of throwing.
     */
    public static String format(Context context, int formatID, Object... args) {
        String text = "";
        try {
            Resources rs = context.getResources();
            text = String.format(rs.getString(formatID), args);
        } catch (Throwable tr) {
            Log.e("", "DzString.format(.., %d, ..) failed for %s", formatID, tr.toString());
        }

        return text;
    }

    /**
     * Case mapping uses the default locale, so results can vary with the device language; null and
     * empty pass through unchanged.
     */
    public static String toUpperCase(String s) {
        return !TextUtils.isEmpty(s) ? s.toUpperCase(Locale.getDefault()) : s;
    }

    public static String toLowerCase(String s) {
        return !TextUtils.isEmpty(s) ? s.toLowerCase(Locale.getDefault()) : s;
    }

    /**
     * Normalised key for case-insensitive comparison; splitUnique relies on it to detect
     * duplicates.
     */
    public static String toKey(String text) {
        return toUpperCase(text);
    }

    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            // matches() requires the whole string to fit: word characters with optional separated
            // parts, an '@', then a domain with at least one dot.
            String strPattern =
                    "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
            Pattern p = Pattern.compile(strPattern);
            Matcher m = p.matcher(email);
            return m.matches();
        }
    }

    public static String createStringWithTailZero(byte[] data) {
        return data == null ? null : createStringWithTailZero(data, 0, data.length);
    }

    public static String createStringWithTailZero(byte[] data, int offset, int length) {
        // Defaults to GBK decoding.
        return createStringWithTailZero(data, offset, length, "GBK");
    }

    public static String createStringWithTailZero(byte[] data, int offset, int length, String enc) {
        String ret = null;
        // Returns null for a null array, a negative offset or length, or a range that runs past
        // the end of the array.
        if (data != null && offset >= 0 && length >= 0 && offset + length <= data.length) {
            try {
                // Stops at the first zero byte, so the bytes 'A', 'B', 0, 'C' decode to "AB"; with
                // no zero byte the whole range is used.
                for (int i = 0; i < length; ++i) {
                    if (data[offset + i] == 0) {
                        length = i;
                        break;
                    }
                }

                ret = new String(data, offset, length, enc);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Accepts ASCII digits and letters of either case, which is the digit set of base 36.
     */
    public static boolean isHex36(char c) {
        return c >= '0' && c <= '9' ||
                c >= 'A' && c <= 'Z' ||
                c >= 'a' && c <= 'z';
    }

    public static boolean isHex36(String s) {
        if (!TextUtils.isEmpty(s)) {
            for (int i = 0; i < s.length(); ++i) {
                char c = s.charAt(i);
                if (!isHex36(c)) {
                    return false;
                }
            }
            return true;
        }
        return false;

    }

    /**
     * Builds base-36 digits with uppercase letters, starting from the least significant end; the
     * do-while makes 0 give "0". For 71: 71 % 36 = 35 gives 'Z', and 71 / 36 = 1 gives '1', so the
     * result is "1Z".
     */
    public static String toHex36(int value) {
        String s = "";
        do {
            int m = value % 36;
            if (m < 10) {
                s = (char) ('0' + m) + s;
            } else {
                s = (char) ('A' + m - 10) + s;
            }
            value /= 36;
        } while (value > 0);
        return s;
    }

    public static String toString(Object o) {
        return o == null ? "(null)" : o.toString();
    }


    /**
     * Splits on '|' and ';'; String.split drops trailing empty entries.
     */
    public static String[] split(String text) {
        return text == null ? null : split(text, "\\|;");
    }

    /**
     * Trims each part, drops empty ones, and keeps the first spelling of each case-insensitive key
     * in input order, so "a;B|A" gives [a, B].
     */
    public static ArrayList<String> splitUnique(String text) {
        ArrayList<String> ret = new ArrayList<>();
        if (text != null) {
            String[] arr = split(text);
            if (arr != null && arr.length > 0) {
                HashMap<String, String> map = new HashMap<>();
                for (String _s : arr) {
                    String s = _s.trim();
                    if (!TextUtils.isEmpty(s)) {
                        String key = DzString.toKey(s);
                        if (!map.containsKey(key)) {
                            map.put(key, s);
                            ret.add(s);
                        }
                    }
                }
            }
        }
        return ret;
    }

    public static String[] split(String text, char c) {
        return text == null ? null : text.split("[" + c + "]");
    }

    /**
     * Joins the characters with '|' inside one bracket character class, so a single character of
     * the set is a split point; an empty set returns the whole text as one element.
     */
    public static String[] split(String text, CharSequence c) {
        if (text == null) {
            return null;
        } else if (!TextUtils.isEmpty(c)) {
            String s = "";
            for (int i = 0; i < c.length(); ++i) {
                s += "|" + c.charAt(i);
            }
            return text.split("[" + s.substring(1) + "]");
        } else {
            return new String[] { text.toString() };
        }
    }

    /**
     * Prepends sep to every item and strips the first sep afterwards; null items become empty
     * strings.
     */
    public static String join(String sep, Iterable<?> o) {
        if (o == null) {
            return null;
        }
        String ret = "";
        for (Object n : o) {
            ret += sep + (n == null ? "" : n.toString());
        }
        return ret.substring(sep.length());
    }

    public static String getString(char c, int count) {
        if (count > 0) {
            StringBuilder builder = new StringBuilder(count);
            for (int i = 0; i < count; i++) {
                builder.append(c);
            }
            return builder.toString(); // 新建字符串
        } else {
            return "";
        }
    }


    /**
     * Only the sign of the result is meaningful. An empty string sorts before a non-empty one, and
     * strings equal ignoring case return 0 without splitting.
     */
    public static int compareToVersion(String v1, String v2) {
        int ret = 0;
        if (isEmpty(v1)) {
            if (!isEmpty(v2)) {
                ret = -1;
            }
        } else if (isEmpty(v2)) {
            ret = 1;
        } else if (v1.compareToIgnoreCase(v2) != 0) {
            try {
                String[] a1 = split(v1, ".,-#*");
                String[] a2 = split(v2, ".,-#*");
                int n = Math.min(a1.length, a2.length);
                for (int i = 0; i < n; ++i) {
                    a1[i] = a1[i].trim();
                    a2[i] = a2[i].trim();
                    // Segments made only of digits compare numerically, so "1.10" is greater than
                    // "1.9" (10 - 9 = 1); other segments compare as text ignoring case.
                    boolean b1 = TextUtils.isDigitsOnly(a1[i]);
                    boolean b2 = TextUtils.isDigitsOnly(a2[i]);
                    if (b1 && b2) {
                        ret = Integer.parseInt(a1[i]) - Integer.parseInt(a2[i]);
                    } else {
                        ret = a1[i].compareToIgnoreCase(a2[i]);
                    }

                    if (ret != 0) {
                        break;
                    }
                }

                // When all shared segments match, the version with more segments is greater, so
                // "1.2.1" is greater than "1.2".
                if (ret == 0) {
                    ret = a1.length - a2.length;
                }
            } catch (Exception e) {
                // A number too large for int, or any other exception, falls back to comparing the
                // whole strings ignoring case.
                ret = v1.compareToIgnoreCase(v2);
            }
        }

        return ret;
    }

    /**
     * Splits at the first '=' only and trims both sides; without an '=' the whole text becomes the
     * key and the value is set to null. Both holders must be non-null. Only null text returns
     * false, and it leaves both holders untouched.
     */
    public static boolean toKeyValue(String text, DzString key, DzString value) {
        if (text != null) {
            int i = text.indexOf('=');
            if (i < 0) {
                key.value = text.trim();
                value.value = null;
            } else {
                key.value = text.substring(0, i).trim();
                value.value = text.substring(i + 1).trim();
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean toKeyValue(DzString key, DzString value) {
        return toKeyValue(this.value, key, value);
    }

    /**
     * Public and mutable; null and empty count as the same value.
     */
    public String value;

    public DzString() {
        value = null;
    }

    public DzString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return noNull(value);
    }

    @Override
    public int hashCode() {
        // A null value hashes like the empty string, which matches equals treating the two as
        // equal.
        return value == null ? "".hashCode() : value.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // A null argument counts as equal when this holder is empty.
        return o == null ? this.isEmpty()
                : o instanceof DzString ? this.equals((DzString) o)
                : o instanceof String ? this.equals((String) o)
                : super.equals(o);
    }

    public boolean equals(DzString o) {
        return o == null ? this.isEmpty()
                : this.isEmpty() ? o.isEmpty()
                : o.isEmpty() ? false
                : this.value.equals(o.value);
    }

    public boolean equals(String o) {
        // Null or empty text equals only an empty holder; otherwise the comparison is
        // case-sensitive.
        return TextUtils.isEmpty(o) ? this.isEmpty()
                : this.isEmpty() ? false
                : this.value.equals(o);
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(this.value);
    }

}
