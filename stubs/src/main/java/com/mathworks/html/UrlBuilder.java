// Stand-in for the maker's browser library: builds an address from another one, with path segments and
// query parameters added.
package com.mathworks.html;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class UrlBuilder {
    private String fBase;
    private final StringBuilder fQuery;
    private final String fAnchor;

    private UrlBuilder(Url url) {
        fBase = url.getBaseUrl();
        fQuery = new StringBuilder(url.getQuery());
        fAnchor = url.getAnchor();
    }

    public static UrlBuilder fromUrl(Url url) {
        return new UrlBuilder(url);
    }

    /** Adds a path under the base, e.g. "a/b" to http://h/doc gives http://h/doc/a/b. */
    public UrlBuilder append(String path) {
        fBase = fBase.replaceFirst("/+$", "") + "/" + path.replaceFirst("^/+", "");
        return this;
    }

    public UrlBuilder addParameter(String name, String value) {
        if (fQuery.length() > 0) {
            fQuery.append('&');
        }
        fQuery.append(encode(name)).append('=').append(encode(value));
        return this;
    }

    /** One parameter of that name for each value. */
    public UrlBuilder addParameter(String name, Collection<String> values) {
        for (String value : values) {
            addParameter(name, value);
        }
        return this;
    }

    /** Takes off every query parameter of that name. */
    public UrlBuilder removeParameter(String name) {
        StringBuilder kept = new StringBuilder();
        for (String pair : fQuery.toString().split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty() && !decode(eq < 0 ? pair : pair.substring(0, eq)).equals(name)) {
                kept.append(kept.length() == 0 ? "" : "&").append(pair);
            }
        }
        fQuery.setLength(0);
        fQuery.append(kept);
        return this;
    }

    public Url toUrl() {
        return Url.parseSilently(toString());
    }

    @Override
    public String toString() {
        return fBase + (fQuery.length() > 0 ? "?" + fQuery : "") + (fAnchor.isEmpty() ? "" : "#" + fAnchor);
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
