/*
 * Validates and converts raw request values. The converters trim the text before parsing and
 * report blank input and unparsable input with separate messages naming the field. Presence checks
 * return the value unchanged. The format tests never throw and use patterns compiled once. They
 * return false for null, except isNotContainSpace, which treats null as passing.
 */
package kd.ebg.aqap.business.payment.utils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;

/**
 * Field checks of payment requests. A failed check throws IllegalArgumentException with a message
 * that names the field.
 */
public class CheckUtil {

    /**
     * One or more digits 0 to 9 across the whole string; an empty string fails.
     */
    private static final Pattern ACC_NO = Pattern.compile("^\\d+$");
    /**
     * Exactly eleven digits, the first of which is 1.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+$");
    /**
     * Only characters from U+4E00 to U+9FA5; an empty string fails because at least one character
     * is required.
     */
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
    /**
     * Matches any single whitespace character; isNotContainSpace uses find, so a space anywhere in
     * the value counts.
     */
    private static final Pattern SPACE = Pattern.compile("\\s");

    /**
     * Works on toString(), so a Number and a String are handled alike. " 12.50 " gives 12.50 with
     * its scale kept, and "1e3" is accepted as 1E+3. The error message shows the value untrimmed.
     */
    public static BigDecimal checkBigDecimal(Object value, String fieldName) {
        if (value == null || value.toString().trim().isEmpty()) {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("%s不能为空。", "CheckUtil_0", "ebg-aqap-business"), fieldName));
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("%1$s不是合法的金额：%2$s。", "CheckUtil_1", "ebg-aqap-business"), fieldName, value));
        }
    }

    /**
     * parseInt rejects decimals and values outside the int range, so "3.0" and "3000000000" both
     * get the not-an-integer message.
     */
    public static int checkInt(Object value, String fieldName) {
        if (value == null || value.toString().trim().isEmpty()) {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("%s不能为空。", "CheckUtil_0", "ebg-aqap-business"), fieldName));
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("%1$s不是合法的整数：%2$s。", "CheckUtil_2", "ebg-aqap-business"), fieldName, value));
        }
    }

    /**
     * The value itself when it is not blank; the message names the field, where it sits and, from
     * 0 on, the position of the row.
     */
    public static String checkStringNotNull(String value, String fieldName, String parentName, int index) {
        // Example: index 2 reports row 3. A negative index gives the message without a row. A
        // value that passes is returned untrimmed.
        if (value == null || value.trim().isEmpty()) {
            if (index >= 0) {
                throw new IllegalArgumentException(String.format(ResManager.loadKDString("%1$s第%2$s条的%3$s不能为空。", "CheckUtil_3", "ebg-aqap-business"),
                        parentName, index + 1, fieldName));
            }
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("%1$s的%2$s不能为空。", "CheckUtil_4", "ebg-aqap-business"), parentName, fieldName));
        }
        return value;
    }

    public static Object checkObjectNotNull(Object value, String fieldName) {
        if (value == null) {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("%s不能为空。", "CheckUtil_0", "ebg-aqap-business"), fieldName));
        }
        return value;
    }

    public static void checkLength(String fieldName, String value, int maxLength) {
        // The length counted is String.length, in UTF-16 units; a null value always passes.
        if (value != null && value.length() > maxLength) {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("%1$s的长度不能超过%2$s。", "CheckUtil_5", "ebg-aqap-business"), fieldName, maxLength));
        }
    }

    /**
     * Null becomes "", and any other value is trimmed.
     */
    public static String formatStringMaybeNull(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * An account number holds only digits.
     */
    public static boolean checkNumber(String accNo) {
        return accNo != null && ACC_NO.matcher(accNo).matches();
    }

    /**
     * An Alipay account is a mobile number or an e-mail address.
     */
    public static boolean checkAlipayAcnt(String accNo) {
        return accNo != null && (MOBILE.matcher(accNo).matches() || EMAIL.matcher(accNo).matches());
    }

    public static boolean isChineseStr(String value) {
        return value != null && CHINESE.matcher(value).matches();
    }

    public static boolean isNotContainSpace(String value) {
        return value == null || !SPACE.matcher(value).find();
    }
}
