// Stand-in for the maker's browser library: turns an address into a value by its kind, one method a kind;
// a kind that a subclass does not handle gives null.
package com.mathworks.html;

public abstract class UrlTransformer<T> {
    public T transformUrl(Url url) {
        if (url == null) {
            return null;
        }
        switch (url.getType()) {
            case WEB:
                return transformWebUrl((WebUrl) url);
            case FILE:
                return transformFileUrl((FileUrl) url);
            case CUSTOM_PROTOCOL:
                return transformCustomProtocolUrl((CustomProtocolUrl) url);
            default:
                return null;
        }
    }

    protected T transformWebUrl(WebUrl url) {
        return null;
    }

    protected T transformFileUrl(FileUrl url) {
        return null;
    }

    protected T transformCustomProtocolUrl(CustomProtocolUrl url) {
        return null;
    }
}
