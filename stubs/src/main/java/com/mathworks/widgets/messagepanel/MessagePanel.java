// Stand-in for the maker's message panel: a narrow bar beside a document, with a summary square on top and a
// mark for each message at the height of its line in the document. Clicking a mark or the square tells the
// listeners; while the panel is not valid (its model being updated) no marks are drawn.
package com.mathworks.widgets.messagepanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;

public class MessagePanel<T> extends JPanel {
    public static final int PANEL_WIDTH = 14;
    private static final int MARK_HEIGHT = 3;

    private final MessageModel<T> fModel;
    private final MessagePanelPainter<T> fPainter;
    private final List<MessagePanelListener<T>> fListeners = new CopyOnWriteArrayList<MessagePanelListener<T>>();
    private boolean fValid = true;

    public MessagePanel(MessageModel<T> model, MessagePanelPainter<T> painter) {
        fModel = model;
        fPainter = painter;
        setPreferredSize(new Dimension(PANEL_WIDTH, 0));
        setToolTipText("");
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (isOverSummary(e)) {
                    for (MessagePanelListener<T> listener : fListeners) {
                        listener.summarySquareClicked(true);
                    }
                    return;
                }
                for (int i = 0; i < fModel.getMessageCount(); i++) {
                    int y = markY(i);
                    if (e.getY() >= y - 1 && e.getY() <= y + MARK_HEIGHT + 1) {
                        for (MessagePanelListener<T> listener : fListeners) {
                            listener.messageClicked(fModel.getMessageAt(i));
                        }
                        return;
                    }
                }
            }
        });
    }

    public void addListener(MessagePanelListener<T> listener) {
        fListeners.add(listener);
    }

    public void setPanelValid(boolean valid) {
        fValid = valid;
        repaint();
    }

    /** Where a mark at that fraction of the document's height stands, below the summary square. */
    public int getMessageBarPercentage(double percentage) {
        return (int) ((getHeight() - PANEL_WIDTH) * percentage);
    }

    private int markY(int index) {
        int lines = Math.max(1, fModel.getLineCount());
        return PANEL_WIDTH + getMessageBarPercentage((double) fModel.getLineNumberAt(index) / lines);
    }

    public boolean isOverSummary(MouseEvent e) {
        return e.getY() < PANEL_WIDTH;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(fPainter.getPaintForSummary(fModel));
        g2.fillRect(2, 2, PANEL_WIDTH - 4, PANEL_WIDTH - 4);
        if (fValid) {
            for (int i = 0; i < fModel.getMessageCount(); i++) {
                g2.setPaint(fPainter.getPaintForMessage(fModel.getMessageAt(i)));
                g2.fillRect(2, markY(i), PANEL_WIDTH - 4, MARK_HEIGHT);
            }
        }
    }
}
