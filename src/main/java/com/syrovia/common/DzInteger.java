/*
 * Wraps a mutable int and provides static helpers that zero-pad decimals, print hexadecimal with a
 * width chosen from the value's range, assemble ints from little-endian bytes or shorts, and parse
 * decimal, "0x" hex or "0b" binary text. Parsing is layered: the Object parser returns null on any
 * failure, and the defaulting overloads and String constructors build on it. Instance methods
 * split the held value into bytes and words and compare it with boxed ints, other holders or its
 * decimal text.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * 整数类
 *
 */

public class DzInteger {
    /**
     * Pads with leading zeros to at least nDecimalLength characters and never truncates: 42 with 5
     * gives "00042", while 123456 with 3 stays "123456".
     */
    public static String toString(int value, int nDecimalLength) {
        String ret = Integer.toString(value);
        if (ret.length() < nDecimalLength) {
            ret = DzString.getString('0', nDecimalLength - ret.length()) + ret;
        }
        return ret;
    }

    public static String toString(long value, int nDecimalLength) {
        String ret = Long.toString(value);
        if (ret.length() < nDecimalLength) {
            ret = DzString.getString('0', nDecimalLength - ret.length()) + ret;
        }
        return ret;
    }

    public static String toHexString(byte value) {
        return toHexString(value, false);
    }

    public static String toHexString(byte value, boolean bUpper) {
        return toHexString(value, bUpper, DzArrays.HexSeperator.None);
    }

    /**
     * Masks to 0..255 first, so a negative byte prints as two digits; (byte)-1 gives "ff" rather
     * than "ffffffff".
     */
    public static String toHexString(byte value, boolean bUpper, DzArrays.HexSeperator sep) {
        return toHexString((int) value & 0xff, bUpper, sep);
    }


    public static String toHexString(int value) {
        return toHexString(value, false);
    }

    public static String toHexString(int value, boolean bUpper) {
        return toHexString(value, bUpper, DzArrays.HexSeperator.None);
    }

    /**
     * The prefix comes from the separator: Space adds one leading space, WithOx adds "0x", and any
     * other value adds nothing.
     */
    public static String toHexString(int value, boolean bUpper, DzArrays.HexSeperator sep) {
        String n = "";
        switch (sep) {
            case Space:
                n += " ";
                break;

            case WithOx:
                n += "0x";
                break;
        }

        // Width follows the range: 0..255 uses 2 digits, 256..65535 uses 4, and anything larger or
        // negative uses 8, where %x prints the two's-complement bits. For example 300 gives "012c"
        // and -1 gives "ffffffff".
        if (value >= 256 || value < 0) {
            if (value < 65536 && value >= 0) {
                return String.format(n + "%04" + (bUpper ? "X" : "x"), value);
            } else {
                return String.format(n + "%08" + (bUpper ? "X" : "x"), value);
            }
        } else {
            return String.format(n + "%02" + (bUpper ? "X" : "x"), value);
        }
    }

    /**
     * Reads the byte as unsigned, so (byte)0x80 gives 128 rather than -128.
     */
    public static int toInteger(byte value) {
        return (int) value & 0x00ff;
    }

    public static int toInteger(short value) {
        return (int) value & 0xffff;
    }

    /**
     * Little-endian pair: byteMinor supplies bits 0-7 and byteMajor bits 8-15, so (0x34, 0x12)
     * gives 0x1234. Each byte is made unsigned first so its sign bits do not spill into the upper
     * bits.
     */
    public static int toInteger(byte byteMinor, byte byteMajor) {
        int value = 0;
        value |= toInteger(byteMajor) << 8;
        value |= toInteger(byteMinor) << 0;
        return value;
    }

    public static int toInteger(short wordMinor, short wordMajor) {
        int value = 0;
        value |= toInteger(wordMajor) << 16;
        value |= toInteger(wordMinor) << 0;
        return value;
    }

    /**
     * byte0 is least significant, so (0x78, 0x56, 0x34, 0x12) gives 0x12345678.
     */
    public static int toInteger(byte byte0, byte byte1, byte byte2, byte byte3) {
        int value = 0;
        value |= toInteger(byte3) << 24;
        value |= toInteger(byte2) << 16;
        value |= toInteger(byte1) << 8;
        value |= toInteger(byte0) << 0;
        return value;
    }

    /**
     * lowByte and highByte cover only bits 0-15; the upper two bytes are reached through highWord.
     */
    public byte lowByte() {
        return (byte) ((value >>> 0) & 0xff);
    }

    public byte highByte() {
        return (byte) ((value >>> 8) & 0xff);
    }

    public short lowWord() {
        return (short) ((value >>> 0) & 0xffff);
    }

    public short highWord() {
        return (short) ((value >>> 16) & 0xffff);
    }

    /**
     * Delegates to the Object parser, so hex and binary prefixes are accepted here too; any
     * failure returns defaultValue.
     */
    public static int parse(String text, int defaultValue) {
        DzInteger ret = parse(text);
        return ret != null ? ret.value : defaultValue;
    }

    public static int parse(DzString text, int defaultValue) {
        return text == null || text.isEmpty() ? defaultValue : parse(text.value, defaultValue);
    }

    /**
     * Only Integer, DzInteger, DzString and String are recognised; any other type, including
     * Float, leaves defaultValue unchanged.
     */
    public static int parse(Object text, int defaultValue) {
        if (text != null) {
            if (text instanceof Integer) {
                defaultValue = (Integer) text;
            } else if (text instanceof DzInteger) {
                defaultValue = ((DzInteger) text).value;
            } else if (text instanceof DzString) {
                defaultValue = parse(((DzString) text).value, defaultValue);
            } else if (text instanceof String) {
                defaultValue = parse((String) text, defaultValue);
            }
        }

        return defaultValue;
    }

    /**
     * Returns null for null, unsupported types, blank text, or text that fails to parse, including
     * a decimal outside int range.
     */
    public static DzInteger parse(Object text) {
        if (text != null) {
            if (text instanceof Integer) {
                return new DzInteger((Integer) text);
            } else if (text instanceof DzInteger) {
                return new DzInteger((DzInteger) text);
            } else {
                if (text instanceof DzString) {
                    text = ((DzString) text).value;
                }

                if (text instanceof String) {
                    String sText = ((String) text).trim();
                    if (!TextUtils.isEmpty(sText)) {
                        try {
                            // The prefix check needs at least one character after the prefix; a
                            // bare "0x" falls through to Integer.parseInt, which throws, so null
                            // is returned.
                            if (sText.length() > 2) {
                                String s = sText.substring(0, 2);
                                if (s.compareToIgnoreCase("0x") == 0) {
                                    // Parsed as a long and then cut to 32 bits by the long
                                    // constructor, so "0xFFFFFFFF" yields -1, while a value too
                                    // wide for a long throws and yields null.
                                    long lValue = Long.parseLong(sText.substring(2), 16);
                                    return new DzInteger(lValue);

                                } else if (s.compareToIgnoreCase("0b") == 0) {
                                    long lValue = Long.parseLong(sText.substring(2), 2);
                                    return new DzInteger(lValue);
                                }
                            }

                            return new DzInteger(Integer.parseInt(sText));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        return null;
    }

    public int value;

    public DzInteger() {
        value = 0;
    }

    public DzInteger(int value) {
        this.value = value;
    }

    /**
     * Keeps only the low 32 bits, so 0x100000005L becomes 5 and 0xFFFFFFFFL becomes -1.
     */
    public DzInteger(long value) {
        this.value = (int) (value & 0xffffffffL);
    }

    public DzInteger(DzInteger value) {
        this.value = value.value;
    }

    public DzInteger(DzString value) {
        this.value = parse(value, 0);
    }

    public DzInteger(String value) {
        this.value = parse(value, 0);
    }

    public boolean equals(int value) {
        return this.value == value;
    }

    public boolean equals(Integer value) {
        return value == null ? false : (this.value == value);
    }

    /**
     * Compares against the decimal text exactly, so 7 equals neither "007" nor "0x7".
     */
    public boolean equals(String value) {
        return TextUtils.isEmpty(value) ? false : this.toString().equals(value);
    }

    public boolean equals(DzString value) {
        return value == null || value.isEmpty() ? false : equals(value.value);
    }

    public boolean equals(DzInteger value) {
        return value == null ? false : (this.value == value.value);
    }

    /**
     * Dispatches on the runtime type to the typed overloads; unknown types fall back to identity.
     */
    @Override
    public boolean equals(Object o) {
        return o == null ? false
                : o instanceof Integer ? equals((Integer) o)
                : o instanceof DzInteger ? equals((DzInteger) o)
                : o instanceof DzString ? equals((DzString) o)
                : o instanceof String ? equals((String) o)
                : super.equals(o);
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }

    @Override
    public int hashCode() {
        return value;
    }

}
