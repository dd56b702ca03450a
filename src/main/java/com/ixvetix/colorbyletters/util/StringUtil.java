/*
 * Holds stateless string helpers: thousands grouping for whole numbers, a name normalizer, and
 * extraction of the letter run from keys that mix letters and digits.
 */
package com.ixvetix.colorbyletters.util;

// 对字符串等进行处理
public class StringUtil {

    /**
     * 将整型转换为千位分隔的字符串，例如将123456转换为"123,456"
     *
     * @param num 数字
     * @return 千位分隔的字符串
     */
    public static String formatNumber(int num) {
        int temp = 0;
        int unit = 1000;
        String unitPoint = ",";
        String result = new String();
        int init = num;
        // Each pass peels off the lowest three digits, zero-padded: 1234567 gives ",567", then
        // ",234,567", and the leftover 1 is prefixed to give "1,234,567"; 1005 gives "1,005".
        // Values below 1000, including every negative number, skip the loop and come back as their
        // plain decimal string.
        while (init >= unit) {
            temp = init % unit;
            if (temp < 10) {
                result = unitPoint + "00" + temp + result;
            } else if (temp < 100) {
                result = unitPoint + "0" + temp + result;
            } else {
                result = unitPoint + temp + result;
            }
            init = init / unit;
        }
        result = init + result;

        return result;
    }

    // 空格替换为下划线，罗马数字Ⅰ~Ⅳ替换为阿拉伯数字，并转为小写
    public static String normalizeName(String name) {
        // Roman numerals are swapped before lowercasing, so "Rose Ⅱ" becomes "rose_2".
        return name.replace(' ', '_')
                .replace("Ⅰ", "1")
                .replace("Ⅱ", "2")
                .replace("Ⅲ", "3")
                .replace("Ⅳ", "4")
                .toLowerCase();
    }

    /**
     * 提取字符串中的字母部分
     *
     * @param key 原始字符串
     * @return key中的字母部分
     */
    public static String getLetterPart(String key) {
        String letter = "";
        if (key == null || key.length() <= 1) {
            return letter;
        }
        // A key starting with a digit takes the letters after the last digit, e.g. "12ab" gives
        // "ab"; a trailing digit yields nothing.
        if (key.charAt(0) >= '0' && key.charAt(0) <= '9') {
            for (int j = key.length() - 1; j >= 0; j--) {
                if (key.charAt(j) >= '0' && key.charAt(j) <= '9') {
                    letter = key.substring(j + 1, key.length());
                    break;
                }
            }
        } else {
            // Without a leading digit the result is the letters before the first digit, so "ab12"
            // gives "ab"; a key with no digit at all leaves the result empty.
            for (int j = 0; j < key.length(); j++) {
                if (key.charAt(j) >= '0' && key.charAt(j) <= '9') {
                    letter = key.substring(0, j);
                    break;
                }
            }
        }
        return letter;
    }
}
