// Stand-in for the maker's widgets library: a label whose text pattern holds links: {0}, {1}... stand for
// the items' texts, shown as links; a click on one tells that item's listener.
package com.mathworks.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

public class HyperlinkLabel extends JEditorPane {
    /** A link: its text and what a click on it does (and the link's name). */
    public static class HyperlinkItem {
        private final String fText;
        private final ActionListener fListener;
        private final String fName;

        public HyperlinkItem(String text, ActionListener listener) {
            this(text, listener, text, "");
        }

        public HyperlinkItem(String text, ActionListener listener, String name, String toolTip) {
            fText = text;
            fListener = listener;
            fName = name;
        }
    }

    public HyperlinkLabel(String pattern, HyperlinkItem[] items) {
        super("text/html", "");
        setEditable(false);
        setOpaque(false);
        Object[] links = new Object[items.length];
        for (int i = 0; i < items.length; i++) {
            links[i] = "<a href=\"" + i + "\">" + items[i].fText + "</a>";
        }
        setText("<html><body>" + MessageFormat.format(pattern, links) + "</body></html>");
        addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                HyperlinkItem item = items[Integer.parseInt(e.getDescription())];
                item.fListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, item.fName));
            }
        });
    }
}
