// Stand-in for the maker's Swing extension JEditorPaneHyperlinkHandler: shows the hand cursor over
// the links of a read-only editor pane.
package com.mathworks.mwswing;

import java.awt.Cursor;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

public class JEditorPaneHyperlinkHandler {
    public JEditorPaneHyperlinkHandler(final JEditorPane pane) {
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                pane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
                pane.setCursor(Cursor.getDefaultCursor());
            }
        });
    }
}
