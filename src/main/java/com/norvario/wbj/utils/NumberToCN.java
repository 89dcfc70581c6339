/*
 * Converts a positive amount string into uppercase Chinese money wording: integer digits with
 * place units, then 圆, then either 角 and 分 or 整. convert rounds to two places, splits the integer
 * part from the fraction, builds each part with charToCn and the unit tables, and removes trailing
 * 零 with trimLing. Bad values come back as message strings, except for text that
 * Double.parseDouble rejects, which throws.
 */
package com.norvario.wbj.utils;

/**
 * 数字转化为大写
 *
 */
public class NumberToCN {

    // 零~九
    private static final String[] cnArr = new String[]{"零", "壹", "贰", "叁", "肆",
            "伍", "陆", "柒", "捌", "玖"};

    // 十进制各位名称
    private static final String[] danwei = new String[]{"", "拾", "佰", "仟",
            "万", "拾", "佰", "仟", "亿", "拾", "佰", "仟", "万"};

    // 小数位名称
    private static final String[] units = new String[]{"角", "分"};

    // "零"名称
    private static final String ling = "零";

    // "整"名称
    private static final String[] zheng = new String[]{"圆", "整"};

    /**
     * For example, "1005.5" is formatted as 1005.50 and becomes 壹仟零伍圆伍角零分. Null or empty input,
     * and values of zero or below, return message strings.
     */
    public static String convert(String inStr) {
        String result;
        String integerStr = null;
        String decimalStr = null;
        // 初始化：分离整数部分和小数部分
        if (inStr!=null&&!inStr.isEmpty()) {
            double inNum = Double.parseDouble(inStr);
            if (inNum > 0) {

                // %.2f rounds before the split, so 1.999 becomes 2.00 and yields 贰圆整.
                String[] partNum = String.format("%.2f", inNum).split("[.]");
                for(int i=0;i<partNum.length;i++){
                    if(i<1){
                        integerStr=partNum[i];
                    }else{
                        decimalStr= partNum[i];
                    }
                }
                // 小数部分
                if ("00".equals(decimalStr)) {
                    // A zero fraction becomes 整; for example, 12 gives 壹拾贰圆整.
                    decimalStr = zheng[1];
                } else {
                    String decimalCnVal = null;
                    // The first fraction digit gets 角 and the second gets 分, zero included, so 50
                    // becomes 伍角零分.
                    for (int i = 0; i < decimalStr.length(); i++) {
                        if (i<1) {
                            decimalCnVal = charToCn(decimalStr.charAt(i)) + units[0];
                        } else {
                            decimalCnVal = decimalCnVal + charToCn(decimalStr.charAt(i)) + units[1];
                        }
                    }
                    decimalStr = decimalCnVal;
                }
                System.out.println(">>>小数部分---" + decimalStr);
                // 整数部分
                String integerCnVal = "";
                // danwei has 13 entries, so positions 0 to 12 allow at most 13 integer digits;
                // longer input returns a message.
                if (integerStr.length() > 13) {
                    result = "输入的数字过大！";
                } else {
                    for (int i = 0; i < integerStr.length(); i++) {
                        // pos counts digits from the right and indexes danwei; in 1005, the 1 has
                        // pos 3 and gets 仟.
                        int pos = integerStr.length() - 1 - i;
                        // A zero digit adds a single 零, or the 万/亿 unit at those positions.
                        if (ling.equals(charToCn(integerStr.charAt(i)))) {
                            // At positions 4, 8 and 12, a zero still adds 万 or 亿 after trailing 零
                            // are trimmed. When 亿 comes directly before, 亿万 becomes 亿零, so
                            // 100000000 ends as 壹亿圆.
                            if (pos > 0 && pos % 4 == 0) {
                                integerCnVal = (trimLing(integerCnVal) + danwei[pos]).replace("亿万", "亿" + ling);
                            } else if (!integerCnVal.endsWith(ling)) {
                                // A run of zeros adds a single 零, as with the two zeros in 1005.
                                integerCnVal = integerCnVal + ling;
                            }
                        } else {
                            integerCnVal = integerCnVal + charToCn(integerStr.charAt(i))
                                    + danwei[pos];
                        }
                    }
                    // Trailing 零 left by zeros at the end are removed before 圆 is added; for
                    // example, 100000 gives 壹拾万圆.
                    integerCnVal = trimLing(integerCnVal) + zheng[0];
                    System.out.println(">>>整数部分---" + integerCnVal);
                    // 拼接整数部分和小数部分
                    result = integerCnVal + decimalStr;
                    System.out.println(">>>拼接结果---" + result);
                }
            } else {
                result = "输入的数字不合法！";
            }
        }else{
            result = "请输入一个数字";
        }
        return result;
    }


    // 去掉末尾的"零"，至少保留一个字符
    private static String trimLing(String s) {
        // The length check keeps one character, so an integer part of 0 stays 零, and 0.5 gives
        // 零圆伍角零分.
        while (s.length() > 1 && s.endsWith(ling)) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    // 单个字符转换为汉字
    public static String charToCn(char inChar) {
        String result = null;
        // Integer.parseInt throws NumberFormatException for a non-digit character; convert passes
        // only digits from the formatted number.
        int inInt = Integer.parseInt(String.valueOf(inChar));
        // Scans all ten entries for the matching index, so the result equals cnArr[inInt].
        for (int i = 0; i < cnArr.length; i++) {
            if (i == inInt) {
                result = cnArr[i];
            }
        }
        return result;
    }

}
