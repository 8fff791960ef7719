package com.alrenor.alrenor.helper.util;

import android.util.Patterns;

import java.util.regex.Pattern;

public class Validator {

    private static final Pattern USER_NAME = Pattern.compile("^[a-zA-Z0-9]+$");

    /**
     * A web address: anything starting with a scheme or "www.", or a host name ending in a common
     * top-level domain, such as "example.com/page".
     */
    private static final Pattern URL = Pattern.compile(
            "((https?|ftp)://|www\\.)\\S+"
                    + "|\\b[a-z0-9-]+(\\.[a-z0-9-]+)*\\.(com|net|org|info|biz|io|me|co|ly|gl|tv|us|uk|sa|ae|eg)\\b",
            Pattern.CASE_INSENSITIVE);

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Letters and digits only; the name becomes a sub-domain.
     */
    public static boolean isValidUserName(String userName) {
        return userName != null && USER_NAME.matcher(userName).matches();
    }

    /**
     * True when the text holds a web address anywhere in it.
     */
    public static boolean isUrlExist(String text) {
        return text != null && URL.matcher(text).find();
    }
}
