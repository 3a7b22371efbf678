// Stand-in for the maker's browser library: the address of a file, given as a file: URL or a path.
package com.mathworks.html;

import java.io.File;

public class FileUrl extends Url {
    public FileUrl(String text) {
        super(text.regionMatches(true, 0, "file:", 0, 5) ? text : new File(text.replaceFirst("[?#].*$", "")).toURI() + text.replaceFirst("^[^?#]*", ""));
    }

    public FileUrl(File file) {
        this(file.getPath());
    }

    @Override
    public UrlType getType() {
        return UrlType.FILE;
    }

    /** The file this address names. */
    public File getFile() {
        return new File(java.net.URI.create(getBaseUrl().replace(" ", "%20")));
    }
}
