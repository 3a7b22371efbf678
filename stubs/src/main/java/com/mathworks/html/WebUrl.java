// Stand-in for the maker's browser library: the address of a web page (http or https).
package com.mathworks.html;

import java.net.MalformedURLException;
import java.net.URL;

public class WebUrl extends Url {
    public WebUrl(String text) throws MalformedURLException {
        super(new URL(text).toString());
    }

    @Override
    public UrlType getType() {
        return UrlType.WEB;
    }
}
