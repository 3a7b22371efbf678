// Stand-in for the maker's HTML widgets: calls the visitor's method for the kind of HTML component given.
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponent;

public class HtmlConversionUtils {
    public interface BrowserVisitor {
        void visitMJHtmlPanel(MJHtmlPanel browser);

        void visitHTMLRenderer(HTMLRenderer browser);
    }

    public static void visitBrowser(HtmlComponent component, BrowserVisitor visitor) {
        if (component instanceof MJHtmlPanel) {
            visitor.visitMJHtmlPanel((MJHtmlPanel) component);
        } else if (component instanceof HTMLRenderer) {
            visitor.visitHTMLRenderer((HTMLRenderer) component);
        }
    }
}
