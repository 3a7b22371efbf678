package com.mathworks.product.dao.contentsm;

import java.util.regex.Pattern;

/**
 * Patterns for the version line of a Contents.m header, e.g. "% Version 6.8 (R2007b) 07-Aug-2007".
 */
final class ContentsmConstants {

    private ContentsmConstants() {
    }

    /** Group 1: the version number after the word Version. */
    static final Pattern EXTRACT_VERSION_NUMBER = Pattern.compile("Version\\s+([0-9][0-9.]*[0-9]|[0-9])", Pattern.CASE_INSENSITIVE);

    /** Group 2: the text in the brackets that follow the version number. */
    static final Pattern EXTRACT_RELEASE_RAW = Pattern.compile("(Version\\s+[0-9.]+\\s*)\\(([^)]*)\\)", Pattern.CASE_INSENSITIVE);

    /** A release name such as R2007b or R14SP3. */
    static final Pattern RELEASE = Pattern.compile("R[0-9]+[A-Za-z0-9]*");
}
