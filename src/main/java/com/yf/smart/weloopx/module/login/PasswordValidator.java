package com.yf.smart.weloopx.module.login;

/** The password rule: 6 to 16 characters without spaces, with at least one letter and one digit. */
public class PasswordValidator {

    public static boolean isValidPassword(String password) {
        // Only ASCII letters and the digits 0 to 9 meet the two character rules.
        return password != null && password.matches("\\S{6,16}")
                && password.matches(".*[A-Za-z].*") && password.matches(".*\\d.*");
    }
}
