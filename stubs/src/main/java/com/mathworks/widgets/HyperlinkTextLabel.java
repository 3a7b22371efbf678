// Stand-in for the maker's widgets library: a label of HTML text whose links (<a href="...">) go to the
// handler, which is told the link's address.
package com.mathworks.widgets;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

public class HyperlinkTextLabel implements ComponentBuilder {
    /** Told of each link clicked. */
    public interface HyperlinkHandler {
        void processHyperlink(String link);
    }

    private final JEditorPane fPane = new JEditorPane("text/html", "");

    public HyperlinkTextLabel(String html) {
        this(html, link -> { });
    }

    public HyperlinkTextLabel(String html, HyperlinkHandler handler) {
        fPane.setEditable(false);
        fPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        fPane.setText(html);
        fPane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                handler.processHyperlink(e.getDescription());
            }
        });
    }

    /** The pane is named as given and has the accessible name given; it takes the focus when asked to. */
    public HyperlinkTextLabel(String html, HyperlinkHandler handler, boolean focusable, String name, String accessibleName) {
        this(html, handler);
        fPane.setFocusable(focusable);
        fPane.setName(name);
        fPane.getAccessibleContext().setAccessibleName(accessibleName);
    }

    /** Adds a style rule, such as a colour for the body, to the text. */
    public void addRule(String selector, String property, String value) {
        ((javax.swing.text.html.HTMLDocument) fPane.getDocument()).getStyleSheet()
            .addRule(selector + " { " + property + ": " + value + "; }");
    }

    @Override
    public JComponent getComponent() {
        return fPane;
    }

    public void setFont(Font font) {
        fPane.setFont(font);
    }
}
