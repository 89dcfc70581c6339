/*
 * Wraps a mutable float and supplies static helpers that compare floats within a fixed tolerance,
 * format them with a chosen number of decimals and parse them from boxed numbers, strings and the
 * sibling integer and string holders. The parse overloads fall back to a caller-given default or
 * return null instead of throwing. The instance equals and toString methods delegate to the static
 * ones. The nested subclasses differ only in how many decimals their default toString prints.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * 有效数字为小数点后两位的浮点数类/结构
 *
 */

public class DzFloat {
    /**
     * Number of decimals used by every toString overload that takes no explicit count.
     */
    public static final int DecimalLength = 2;

    /**
     * Absolute tolerance of 1e-7 rather than a relative one; for floats of magnitude 1 or more,
     * neighbouring representable values are already further apart than that, so equality there is
     * effectively exact.
     */
    public static boolean equals(double a, double b) {
        return Math.abs(a - b) < 0.0000001;
    }

    public static boolean equals(float a, float b) {
        return Math.abs(a - b) < 0.0000001;
    }

    /**
     * The double is narrowed to float before formatting, so digits beyond float precision are
     * lost.
     */
    public static String toString(double value) {
        return toString((float) value, DecimalLength);
    }

    public static String toString(double value, int nDecimalLength) {
        return toString((float) value, nDecimalLength);
    }

    public static String toString(float value) {
        return toString(value, DecimalLength);
    }

    /**
     * Builds a pattern such as "%.2f", so 3.14159f gives "3.14" and with 3 decimals "3.142";
     * String.format uses the default locale, so the decimal separator follows it.
     */
    public static String toString(float value, int nDecimalLength) {
        String format = "%." + nDecimalLength + "f";
        String ret = String.format(format, value);
        return ret;
    }

    /**
     * Null, empty or unparseable text returns defValue; the parse exception is swallowed.
     */
    public static float parse(String text, float defValue) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return Float.parseFloat(text);
            } catch (Exception e) {
            }
        }

        return defValue;
    }

    public static float parse(DzString text, float defValue) {
        return text == null || text.isEmpty() ? defValue : parse(text.value, defValue);
    }

    /**
     * Numeric types are converted directly and text types go through the string parser. A null or
     * any other type leaves defValue unchanged, so this overload never throws.
     */
    public static float parse(Object text, float defValue) {
        if (text != null) {
            if (text instanceof DzFloat) {
                defValue = ((DzFloat) text).value;
            } else if (text instanceof Float) {
                defValue = (Float) text;
            } else if (text instanceof Double) {
                defValue = (float) (double) (Double) text;
            } else if (text instanceof DzInteger) {
                defValue = ((DzInteger) text).value;
            } else if (text instanceof Integer) {
                defValue = (float) (int) (Integer) text;
            } else if (text instanceof DzString) {
                defValue = parse(((DzString) text).value, defValue);
            } else if (text instanceof String) {
                defValue = parse((String) text, defValue);
            }
        }

        return defValue;
    }

    /**
     * Unlike the defaulting overload, failure is signalled by null. A null argument, an
     * unsupported type or text that Float.parseFloat rejects all give null. A DzString whose value
     * is null also ends in null, because the parse throws and is caught.
     */
    public static DzFloat parse(Object text) {
        DzFloat ret = null;

        if (text == null) {
            ret = null;
        } else if (text instanceof DzFloat) {
            // Copies the value, so the result never shares the mutable field with the argument.
            ret = new DzFloat((DzFloat) text);
        } else if (text instanceof Float) {
            ret = new DzFloat((Float) text);
        } else if (text instanceof Double) {
            ret = new DzFloat((float) (double) (Double) text);
        } else if (text instanceof DzInteger) {
            ret = new DzFloat(((DzInteger) text).value);
        } else if (text instanceof Integer) {
            ret = new DzFloat((Integer) text);
        } else if (text instanceof DzString) {
            try {
                ret = new DzFloat(Float.parseFloat(((DzString) text).value));
            } catch (Exception e) {
                ret = null;
            }
        } else if (text instanceof String) {
            try {
                ret = new DzFloat(Float.parseFloat((String) text));
            } catch (Exception e) {
                ret = null;
            }
        }

        return ret;
    }

    /**
     * Public and mutable; hashCode reads it, so changing it while the object sits in a hash
     * collection changes its hash.
     */
    public float value;

    public DzFloat() {
        value = 0.0f;
    }

    public DzFloat(double value) {
        this.value = (float) value;
    }

    public DzFloat(float value) {
        this.value = value;
    }

    public DzFloat(int value) {
        this.value = value;
    }

    public DzFloat(DzFloat value) {
        this.value = value.value;
    }

    public DzFloat(String value) {
        this.value = parse(value, 0.0f);
    }

    public boolean equals(double value) {
        return DzFloat.equals(this.value, (float) value);
    }

    public boolean equals(float value) {
        return DzFloat.equals(this.value, value);
    }

    public boolean equals(int value) {
        return DzFloat.equals(this.value, value);
    }

    public boolean equals(Double value) {
        return value == null ? false : DzFloat.equals(this.value, (float) (double) value);
    }

    public boolean equals(DzFloat value) {
        return value == null ? false : DzFloat.equals(this.value, value.value);
    }

    public boolean equals(Float value) {
        return value == null ? false : DzFloat.equals(this.value, (float) value);
    }

    public boolean equals(Integer value) {
        return value == null ? false : DzFloat.equals(this.value, (float)(int)value);
    }

    public boolean equals(DzInteger value) {
        return value == null ? false : DzFloat.equals(this.value, value.value);
    }

    /**
     * Parses the text and compares within tolerance; null, empty or unparseable text is never
     * equal.
     */
    public boolean equals(String value) {
        boolean ret = false;

        if (!TextUtils.isEmpty(value)) {
            try {
                ret = DzFloat.equals(this.value, Float.parseFloat(value));
            } catch (Exception e) {
            }
        }

        return ret;
    }

    public boolean equals(DzString value) {
        return value == null || value.isEmpty() ? false : equals(value.value);
    }

    /**
     * Dispatches on the runtime type to the typed overloads, so new DzFloat(2).equals("2.0") is
     * true. Types not listed fall back to identity through Object.equals.
     */
    @Override
    public boolean equals(Object o) {
        return o == null ? false
                : o instanceof DzFloat ? equals((DzFloat) o)
                : o instanceof Float ? equals((Float) o)
                : o instanceof Double ? equals((Double) o)
                : o instanceof DzInteger ? equals((DzInteger) o)
                : o instanceof Integer ? equals((Integer) o)
                : o instanceof DzString ? equals((DzString) o)
                : o instanceof String ? equals((String) o)
                : super.equals(o);
    }

    @Override
    public String toString() {
        return toString(value);
    }

    public String toString(int nDecimalLength) {
        return toString(value, nDecimalLength);
    }

    /**
     * Uses the raw float bits, so objects holding the same value hash alike.
     */
    @Override
    public int hashCode() {
        return Float.floatToIntBits(value);
    }


    /**
     * Same value, parsing and comparison as the base class; only the no-argument toString prints 3
     * decimals instead of 2, while toString(int) still takes an explicit count.
     */
    public static class DzFloat3 extends DzFloat {
        public DzFloat3() {
        }

        /**
         * A null argument gives 0 instead of throwing, unlike the base copy constructor.
         */
        public DzFloat3(DzFloat value) {
            super(value == null ? 0.0f : value.value);
        }

        public DzFloat3(float value) {
            super(value);
        }

        public DzFloat3(double value) {
            super(value);
        }

        @Override
        public String toString() {
            return toString(value, 3);
        }

    }

    /**
     * Prints 4 decimals by default; otherwise identical to the base class.
     */
    public static class DzFloat4 extends DzFloat {
        public DzFloat4() {
        }

        public DzFloat4(DzFloat value) {
            super(value == null ? 0.0f : value.value);
        }

        public DzFloat4(float value) {
            super(value);
        }

        public DzFloat4(double value) {
            super(value);
        }

        @Override
        public String toString() {
            return toString(value, 4);
        }

    }

    /**
     * Prints 5 decimals by default; otherwise identical to the base class.
     */
    public static class DzFloat5 extends DzFloat {
        public DzFloat5() {
        }

        public DzFloat5(DzFloat value) {
            super(value == null ? 0.0f : value.value);
        }

        public DzFloat5(float value) {
            super(value);
        }

        public DzFloat5(double value) {
            super(value);
        }

        @Override
        public String toString() {
            return toString(value, 5);
        }

    }

    /**
     * Prints 6 decimals by default; otherwise identical to the base class.
     */
    public static class DzFloat6 extends DzFloat {
        public DzFloat6() {
        }

        public DzFloat6(DzFloat value) {
            super(value == null ? 0.0f : value.value);
        }

        public DzFloat6(float value) {
            super(value);
        }

        public DzFloat6(double value) {
            super(value);
        }

        @Override
        public String toString() {
            return toString(value, 6);
        }

    }

}
