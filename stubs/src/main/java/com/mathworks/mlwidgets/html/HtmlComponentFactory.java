// Stand-in for the maker's HTML widgets: makes HTML components. The browser engines (Chromium and the
// others) are renderers that are not rebuilt: every kind is the Swing HTML panel.
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponent;

public class HtmlComponentFactory {
    public enum HtmlComponentType { FOLLOW_PREFERENCE, CHROMIUM, HTMLPANEL, HTMLRENDERER }

    public static HtmlComponent buildHtmlComponent(HtmlComponentType... typesInOrderOfPreference) {
        return new MJHtmlPanel();
    }

    public static HtmlComponent buildHtmlComponentWithoutFallback(HtmlComponentType[] types)
        throws HtmlComponentCreationException {
        if (types.length == 0) {
            throw new HtmlComponentCreationException("No HTML component type given");
        }
        return new MJHtmlPanel();
    }
}
