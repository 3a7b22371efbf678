// Stand-in for the maker's action browser widgets: reads a reference page (its address) with an HTML parser
// (the Java runtime's own) and keeps the calling forms of its Syntax section: the text of the preformatted
// blocks after the heading "Syntax", up to the next heading.
package com.mathworks.mlwidgets.actionbrowser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class NekoHtmlSaxParser {
    private final StringBuilder fSyntax = new StringBuilder();

    private NekoHtmlSaxParser() {
    }

    public static NekoHtmlSaxParser getSyntaxParser() {
        return new NekoHtmlSaxParser();
    }

    public void parse(String page) {
        fSyntax.setLength(0);
        try (Reader in = new InputStreamReader(new URL(page).openStream(), StandardCharsets.UTF_8)) {
            new ParserDelegator().parse(in, new HTMLEditorKit.ParserCallback() {
                private boolean fInHeading;
                private boolean fInSyntax;
                private boolean fInPre;
                private final StringBuilder fHeading = new StringBuilder();

                public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int position) {
                    if (isHeading(tag)) {
                        fInHeading = true;
                        fHeading.setLength(0);
                    } else if (tag == HTML.Tag.PRE) {
                        fInPre = true;
                    }
                }

                public void handleEndTag(HTML.Tag tag, int position) {
                    if (isHeading(tag)) {
                        fInHeading = false;
                        fInSyntax = fHeading.toString().trim().equalsIgnoreCase("Syntax");
                    } else if (tag == HTML.Tag.PRE) {
                        fInPre = false;
                    }
                }

                public void handleText(char[] text, int position) {
                    if (fInHeading) {
                        fHeading.append(text);
                    } else if (fInSyntax && fInPre) {
                        fSyntax.append(text).append('\n');
                    }
                }
            }, true);
        } catch (IOException e) {
            // A page that cannot be read gives no calling forms.
        }
    }

    private static boolean isHeading(HTML.Tag tag) {
        return tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag == HTML.Tag.H3;
    }

    /** The calling forms, one a line; empty when the page has none. */
    public String getSyntax() {
        return fSyntax.toString();
    }
}
