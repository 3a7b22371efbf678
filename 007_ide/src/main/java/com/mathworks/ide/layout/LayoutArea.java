package com.mathworks.ide.layout;

import java.awt.Component;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The area of the layout editor that shows the figure being laid out. Without a figure it holds
 * plain components, which are copied and pasted as serialized bytes.
 */
public class LayoutArea extends JPanel {

    private final Object fFigure;
    private boolean fPasteEnabled;

    /** @param figure the engine's figure object, or null for an area of plain components */
    public LayoutArea(Object figure) {
        super(null);
        fFigure = figure;
    }

    Object getFigure() {
        return fFigure;
    }

    /** The parent that pasted objects go into when no other one is chosen. */
    Object getRootObject() {
        return fFigure;
    }

    /** Re-lays out the area that holds the component after the component moved. */
    static void forceLayout(Component c) {
        c.invalidate();
        LayoutArea area = (LayoutArea) SwingUtilities.getAncestorOfClass(LayoutArea.class, c);
        if (area != null) {
            area.validate();
            area.repaint();
        }
    }

    /** The clipboard's content changed: paste is possible only when the clipboard can paste here. */
    void updatePasteCmd() {
        fPasteEnabled = LayoutClipboard.getClipboard().canPaste(this);
    }

    boolean isPasteEnabled() {
        return fPasteEnabled;
    }

    /** The engine has duplicated the pasted objects into the figure; show them. */
    void duplicateComplete(Object pasted) {
        revalidate();
        repaint();
    }

    /** Adds the component serialized in the bytes, shifted right and down by the offset. */
    void pasteByteArrayClipboard(byte[] bytes, int offset) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Component c = (Component) in.readObject();
            Point p = c.getLocation();
            c.setLocation(p.x + offset, p.y + offset);
            add(c);
            forceLayout(c);
        } catch (Exception e) {
            getToolkit().beep();
        }
    }
}
