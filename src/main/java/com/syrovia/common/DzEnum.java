/*
 * Converts loosely typed input (enum instances, names or numeric strings) into enum constants,
 * falling back to a caller-supplied default. The array-based lookup first delegates to the
 * class-based one for instance passthrough and exact names. It then tries case-insensitive names,
 * then numeric ids or ordinal positions. The ordinal stepping helpers cycle through a constants
 * array with wrap-around.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * 通过枚举值（Object）获取相应的枚举定义
 *
 */
public class DzEnum {
    /**
     * 实现这一个接口可以通过枚举定义中的id值找到对应的枚举定义
     *
     */
    public static interface ValueEnum {
        /**
         * Numeric id matched against digit-only input by the array-based valueOf, instead of
         * ordinal position.
         */
        int value();
    }

    /**
     * 通过枚举值（Object）获取相应的枚举定义
     */
    public static <T extends Enum<T>> T valueOf(Class<T> clazz, Object value) {
        return valueOf(clazz, value, null);
    }

    /**
     * 通过枚举值（Object）获取相应的枚举定义
     *
     */
    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> T valueOf(Object value, T defaultVal) {
        // With a null default the class is null, so only a value that is already an enum constant
        // can be returned; otherwise the result is null.
        return valueOf(defaultVal == null ? null : (Class<T>) defaultVal.getDeclaringClass(), value, defaultVal);
    }

    /**
     * 通过枚举值（Object）获取相应的枚举定义
     * <p>
     * 用法：
     * 1. 非字符串的枚举值如果本身就是枚举定义，则直接返回
     * 2. 使用枚举定义的名称直接转换，例如string值“X86”，可以转换得到枚举定义X86
     *
     * @see ValueEnum
     */
    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> T valueOf(Class<T> clazz, Object value, T defaultVal) {
        T enumValue = defaultVal;
        if (value != null) {
            // A non-enum object fails the Enum cast, and the ClassCastException is swallowed, so
            // it falls through to name lookup via toString().
            if (!(value instanceof String)) {
                try {
                    return (T) (Enum<?>) value;
                } catch (Throwable ex) {
                }
            }
            do {
                String name = value.toString().trim();
                // Digit-only text such as the Integer 5 (text "5") is never treated as a name
                // here, so the default is kept.
                if (TextUtils.isEmpty(name) || TextUtils.isDigitsOnly(name) || clazz == null) {
                    break;
                }
                try {
                    // Enum.valueOf is case-sensitive and throws IllegalArgumentException on no
                    // match, which is caught, leaving enumValue as the default.
                    enumValue = Enum.valueOf(clazz, name);
                } catch (Exception e) {
                }
            } while (false);
        }
        return (enumValue);
    }

    /**
     * 通过枚举值（Object）获取相应的枚举定义
     *
     */
    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> T valueOf(T[] values, Object value) {
        return valueOf(values, value, null);
    }

    /**
     * 通过枚举值（Object）获取相应的枚举定义
     * <p>
     * 用法：
     * 1. 使用枚举定义的名称直接转换，例如string值“X86”，可以转换得到枚举定义X86
     * 2. 如果枚举定义实现了ValueEnum定义，则可以使用ValueEnum.value()对应的数字来转换枚举定义
     * 3. 如果枚举定义没有实现ValueEnum定义，则使用枚举定义的出现顺序对应的数字来转换枚举定义
     *
     * @see ValueEnum
     */
    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> T valueOf(T[] values, Object value, T defaultVal) {
        T enumValue = defaultVal;
        if (value != null && values != null && values.length > 0) {
            // 先用枚举定义的名称直接转换，例如string值“X86”，可以转换得到枚举定义X86；
            do {
                // Passing null as default lets a failed exact lookup be detected before the
                // fallbacks run.
                enumValue = valueOf((Class<T>) values[0].getDeclaringClass(), value, null);
                if (enumValue != null) {
                    break;
                }
                String name = value.toString().trim();
                if (TextUtils.isEmpty(name)) {
                    enumValue = defaultVal;
                    break;
                }
                // 再尝试用 name 或 value() 跟 value 比较，name/value() 相同时，返回 name/value() 对应的枚举定义；
                if (!TextUtils.isDigitsOnly(name)) {
                    for (T val : values) {
                        // Case-insensitive match, so "x86" finds X86 where the exact lookup above
                        // failed.
                        if (val.name().compareToIgnoreCase(name) == 0) {
                            return (val);
                        }
                    }
                    enumValue = defaultVal;
                    break;
                }
                try {
                    // A digit string beyond int range throws NumberFormatException, caught below,
                    // yielding defaultVal.
                    int id = Integer.parseInt(name);
                    // Only the first constant is checked, so the whole enum is assumed either to
                    // implement ValueEnum or not.
                    if (values[0] instanceof ValueEnum) {
                        for (T val : values) {
                            if (id == ((ValueEnum) val).value()) {
                                return (val);
                            }
                        }
                    } else if (id >= 0 && id < values.length) {
                        // Without ValueEnum the number is an array index, e.g. "2" gives
                        // values[2].
                        return (values[id]);
                    }
                } catch (Exception e) {
                }
                // 所有方法都不行时，返回原始 defaultVal。
                enumValue = defaultVal;
            } while (false);
        }
        return (enumValue);
    }

    public static <T extends Enum<T>> T nextValue(T value, T[] values) {
        // Wraps past the end, so the last constant yields values[0]; assumes values is in ordinal
        // order, as values() returns.
        int i = value.ordinal() + 1;
        if (i >= values.length) {
            i = 0;
        }
        return values[i];
    }

    public static <T extends Enum<T>> T prevValue(T value, T[] values) {
        int i = value.ordinal() - 1;
        // The first constant wraps to the last element.
        if (i < 0) {
            i = values.length - 1;
        }
        return values[i];
    }
}
