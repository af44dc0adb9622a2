package com.galvanex.sdk.utils;

/**
 * Description: String util
 */
public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * The same pattern the sign-up and login screens check the email field with.
     */
    public static boolean isEmail(String str) {
        return !isEmpty(str) && str.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    }
}
