package com.mathworks.instwiz;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address: a local part, '@', and a domain of at least two labels,
 * with no spaces.
 */
public final class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@([^@\\s.]+\\.)+[^@\\s.]+");

    private EmailValidator() {
    }

    public static boolean validate(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
