package com.dorratec.unicorn.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Masking of texts for display and the checks of what users type in forms.
 */
public class StringUtils {

    private static final Pattern NUMERIC = Pattern.compile("\\d+");
    private static final Pattern MOBILE_PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern CHINESE_NAME = Pattern.compile("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*");
    private static final Pattern LOGIN_PWD = Pattern.compile("\\S{6,12}");
    private static final Pattern PAY_PWD = Pattern.compile("\\d{6}");
    private static final Pattern VERIFY_CODE = Pattern.compile("[0-9A-Za-z]{4,6}");
    private static final Pattern MONEY = Pattern.compile("\\d*(\\.\\d{0,2})?");

    /**
     * Cuts a text to at most max characters, marking the cut with "...".
     */
    public static String hideKeyword(String text, int max) {
        if (text == null) {
            return "";
        }
        if (text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + "...";
    }

    /**
     * Masks the 4 middle digits of an 11-digit phone number: 138****5678. Other texts are
     * returned as they are, null as "".
     */
    public static String hideMobilePhone4(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Masks the 5 middle characters of an order number; a number of 5 characters or fewer is
     * masked whole.
     */
    public static String hideOrderNumber5(String orderNumber) {
        if (orderNumber == null) {
            return "";
        }
        if (orderNumber.length() <= 5) {
            return orderNumber.replaceAll(".", "*");
        }
        int start = (orderNumber.length() - 5) / 2;
        return orderNumber.substring(0, start) + "*****" + orderNumber.substring(start + 5);
    }

    /** Digits only, at least one. */
    public static boolean isNumericValid(String text) {
        return matches(NUMERIC, text);
    }

    /** An 11-digit mainland mobile number, starting with 1. */
    public static boolean isMobilePhoneValid(String phone) {
        return matches(MOBILE_PHONE, phone);
    }

    /** A login password: 6 to 12 characters, no spaces. */
    public static boolean isLoginPwdValid(String pwd) {
        return matches(LOGIN_PWD, pwd);
    }

    /** A pay password: 6 digits. */
    public static boolean isPayPwdValid(String pwd) {
        return matches(PAY_PWD, pwd);
    }

    /** An SMS code: 4 to 6 letters or digits. */
    public static boolean isVerifyCodeValid(String code) {
        return matches(VERIFY_CODE, code);
    }

    /** A real name in Chinese characters (parts may be joined by "·"), at least 2 of them. */
    public static boolean isChineseValid(String name) {
        return matches(CHINESE_NAME, name) && name.replace("·", "").length() >= 2;
    }

    /** An Alipay account: a mobile number or an e-mail address. */
    public static boolean isAliPayAccountValid(String account) {
        return isMobilePhoneValid(account) || matches(EMAIL, account);
    }

    /** An amount with at most 2 decimals that Double.parseDouble reads, e.g. "12", "12.5", "0.05". */
    public static boolean isMoneyValid(String money) {
        return matches(MONEY, money) && !".".equals(money);
    }

    private static boolean matches(Pattern pattern, String text) {
        return !TextUtils.isEmpty(text) && pattern.matcher(text).matches();
    }
}
