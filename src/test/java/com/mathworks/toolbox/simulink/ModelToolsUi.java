package com.mathworks.toolbox.simulink;

import static com.mathworks.toolbox.nnet.NnetUi.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Test helper of the model tools: the tool buttons, context menus and in-place edits of their tables. */
public final class ModelToolsUi {
    private ModelToolsUi() {
    }

    /** The shown button whose tool tip is the text. */
    public static AbstractButton tip(String text) {
        return find(AbstractButton.class, b -> text.equals(b.getToolTipText()));
    }

    /** The cells of an old-toolkit table (or list) as the user sees them. */
    public static JTable cells(Component table) {
        return find(JTable.class, t -> SwingUtilities.isDescendingFrom(t, table));
    }

    /** Right-clicks the selected row of the table (or its first row) and picks the item of its context menu. */
    public static void popup(Component table, String item) {
        JTable cells = cells(table);
        edt(() -> {
            Rectangle row = cells.getCellRect(Math.max(0, cells.getSelectedRow()), 0, true);
            cells.dispatchEvent(new MouseEvent(cells, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                    row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        click(find(JMenuItem.class, m -> item.equals(m.getText())));
    }

    /** Presses and releases the mouse on a cell of the table. */
    public static void clickCell(JTable cells, int row, int column) {
        mouse(cells, row, column, 1, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
    }

    /** Clicks a cell of the table as a user does, the click the count'th in a row (2: a double click). */
    public static void clickCell(JTable cells, int row, int column, int count) {
        mouse(cells, row, column, count, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED);
    }

    /** Sends the mouse events of the ids to a cell of the table (a press alone: the button held down). */
    public static void mouse(JTable cells, int row, int column, int count, int... ids) {
        edt(() -> {
            Rectangle r = cells.getCellRect(row, column, true);
            for (int id : ids)
                cells.dispatchEvent(new MouseEvent(cells, id, 0, 0, r.x + 5, r.y + 5, count, false, MouseEvent.BUTTON1));
        });
        settle();
    }

    /** Types the text into the cell being edited in the table and ends the edit. */
    public static void type(Component table, String text) {
        JTable cells = find(JTable.class, t -> t.isEditing() && SwingUtilities.isDescendingFrom(t, table));
        edt(() -> {
            ((JTextField) cells.getEditorComponent()).setText(text);
            cells.getCellEditor().stopCellEditing();
        });
        settle();
    }
}
