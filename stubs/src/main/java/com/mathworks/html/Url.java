// Stand-in for the maker's browser library: Url, an address of a web page, a file, a custom protocol
// ("matlab:..."), or a path relative to another address. It splits the text into its base, its query
// parameters and its anchor, and compares addresses part by part.
package com.mathworks.html;

import java.io.File;
import java.net.MalformedURLException;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

public abstract class Url {
    public enum UrlType { WEB, FILE, CUSTOM_PROTOCOL, RELATIVE }

    public enum UrlPart { BASE, QUERY, ANCHOR }

    private final String fText;

    protected Url(String text) {
        fText = text;
    }

    public abstract UrlType getType();

    /** An address of a known form: web (http, https), file (a file: URL or an absolute path), a custom
     * protocol (name:rest), else a relative path. */
    public static Url parse(String text) throws MalformedURLException {
        if (text == null || text.trim().isEmpty()) {
            throw new MalformedURLException("No address: " + text);
        }
        String lower = text.toLowerCase(java.util.Locale.ENGLISH);
        if (lower.startsWith("http:") || lower.startsWith("https:")) {
            return new WebUrl(text);
        }
        if (lower.startsWith("file:") || new File(text).isAbsolute()) {
            return new FileUrl(text);
        }
        int colon = text.indexOf(':');
        if (colon > 1 && text.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
            return new CustomProtocolUrl(text.substring(0, colon), text.substring(colon + 1));
        }
        return new RelativeUrl(text);
    }

    /** As parse, with null for text that is no address. */
    public static Url parseSilently(String text) {
        try {
            return parse(text);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** The scheme, e.g. http, file, matlab; empty for a relative path. */
    public String getProtocol() {
        int colon = fText.indexOf(':');
        return getType() == UrlType.RELATIVE || colon < 0 ? "" : fText.substring(0, colon).toLowerCase(java.util.Locale.ENGLISH);
    }

    /** The address without its query and anchor. */
    public String getBaseUrl() {
        return fText.replaceFirst("[?#].*$", "");
    }

    String getQuery() {
        int q = fText.indexOf('?');
        if (q < 0) {
            return "";
        }
        int hash = fText.indexOf('#', q);
        return hash < 0 ? fText.substring(q + 1) : fText.substring(q + 1, hash);
    }

    String getAnchor() {
        int hash = fText.indexOf('#');
        return hash < 0 ? "" : fText.substring(hash + 1);
    }

    /** The value of a query parameter, decoded, or null when there is none of that name. */
    public String getParameterValue(String name) {
        for (String pair : getQuery().split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (UrlBuilder.decode(key).equals(name)) {
                return eq < 0 ? "" : UrlBuilder.decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    /** The parts in which this address differs from the other one. */
    public Set<UrlPart> diffTo(Url other) {
        Set<UrlPart> parts = EnumSet.noneOf(UrlPart.class);
        if (other == null || !getBaseUrl().equals(other.getBaseUrl())) {
            parts.add(UrlPart.BASE);
        }
        if (other == null || !getQuery().equals(other.getQuery())) {
            parts.add(UrlPart.QUERY);
        }
        if (other == null || !getAnchor().equals(other.getAnchor())) {
            parts.add(UrlPart.ANCHOR);
        }
        return parts;
    }

    /** Whether the other address is this page, at another anchor or none. */
    public boolean isTargetOnSamePage(Url other) {
        Set<UrlPart> diff = diffTo(other);
        return !diff.contains(UrlPart.BASE) && !diff.contains(UrlPart.QUERY);
    }

    public UrlBuilder toUrlBuilder() {
        return UrlBuilder.fromUrl(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Url && ((Url) o).fText.equals(fText);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fText);
    }

    @Override
    public String toString() {
        return fText;
    }
}
