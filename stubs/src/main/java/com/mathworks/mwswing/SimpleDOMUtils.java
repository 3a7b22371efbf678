// Stand-in for the maker's Swing extension SimpleDOMUtils: reads an XML document into SimpleElements.
package com.mathworks.mwswing;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class SimpleDOMUtils {
    private SimpleDOMUtils() {
    }

    public static SimpleElement read(InputStream in) throws IOException {
        return new SimpleDOMParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public static SimpleElement read(URL url) throws IOException {
        if (url == null) {
            throw new IOException("No document to read");
        }
        try (InputStream in = url.openStream()) {
            return read(in);
        }
    }
}
