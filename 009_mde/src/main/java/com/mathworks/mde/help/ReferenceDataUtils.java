package com.mathworks.mde.help;

/**
 * Reference page addresses of the web documentation: the release folder in a path (e.g. .../help/releases/R2014b/...)
 * is taken out, so the addresses of one page in two releases compare equal.
 */
final class ReferenceDataUtils {
    private ReferenceDataUtils() {
    }

    static String removeReleaseFromPath(String url) {
        return url.replaceFirst("/releases/R\\d{4}[ab]/", "/");
    }
}
