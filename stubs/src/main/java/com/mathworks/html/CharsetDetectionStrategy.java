// Stand-in for the maker's browser library: how the character set of a page is found: a named one, the
// default one, or detected from the page.
package com.mathworks.html;

import java.nio.charset.Charset;

public class CharsetDetectionStrategy {
    private final Charset fCharset;

    private CharsetDetectionStrategy(Charset charset) {
        fCharset = charset;
    }

    /** The character set to read a page with: the named one, or null to detect it from the page. */
    public Charset getCharset() {
        return fCharset;
    }

    public static CharsetDetectionStrategy getDefaultCharsetStrategy() {
        return new CharsetDetectionStrategy(Charset.defaultCharset());
    }

    public static CharsetDetectionStrategy getAutoDetectStrategy() {
        return new CharsetDetectionStrategy(null);
    }

    public static CharsetDetectionStrategy getCharsetStrategy(String charset) throws java.io.UnsupportedEncodingException {
        if (!Charset.isSupported(charset)) {
            throw new java.io.UnsupportedEncodingException(charset);
        }
        return new CharsetDetectionStrategy(Charset.forName(charset));
    }
}
