/*
 * Paints the column, row and top-left corner headers of a spreadsheet-style JTable through one
 * reused opaque label. The first constructor call fills the static colors, text styles and borders
 * for the running platform, and every later instance shares them. On each render call the renderer
 * reads the data table's selection and applies the matching font, colors and border through
 * setLabelState. It then sets the text from the chosen scheme: a 1-based number, a label from
 * SpreadsheetUtils, or the cell value. setLabelState caches the two derived fonts and rebuilds
 * them only when the label's font changes.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class HeaderRenderer implements TableCellRenderer {
    /**
     * The constructor's type picks which selection test and text rule the render call uses; any
     * other value makes it return the label untouched.
     */
    public static final int TYPE_COLUMN_HEADER = 0;
    public static final int TYPE_ROW_HEADER = 1;
    public static final int TYPE_TOP_LEFT_HEADER = 2;

    /**
     * Text schemes for row and column headers only; the top-left header ignores the scheme, and
     * setScheme can change it between renders.
     */
    public static final int SCHEME_MATLAB = 0;
    public static final int SCHEME_SPREADSHEET = 1;
    public static final int SCHEME_VALUE = 2;

    /**
     * Selected and unselected variants of fLabelFont, built together in setLabelState; a null
     * fDerivedSelected marks both as stale.
     */
    private Font fDerivedSelected;

    private Font fDerivedUnselected;

    private Font fLabelFont;

    /**
     * One label serves every cell, so each render call must reset its font, colors, border and
     * text or they carry over from the previous cell.
     */
    private MJLabel fLabel = null;

    /**
     * Optional table whose selection decides the highlight; when null, the table passed to each
     * render call is used.
     */
    private JTable fTable = null;

    private int fType = -1;
    private int fScheme = -1;

    /**
     * Shared by all instances and set once, by the first constructor call, for the current
     * platform.
     */
    private static Color BACKGROUND_SELECTED;
    private static Color BACKGROUND_UNSELECTED;
    private static Color LINE_SELECTED, LINE_UNSELECTED;
    private static Color TEXT_SELECTED, TEXT_UNSELECTED;
    private static int TEXT_SELECTED_STYLE, TEXT_UNSELECTED_STYLE;
    private static Border BORDER_UNSELECTED, BORDER_SELECTED;

    private static final Color FAINT_GRAY = new Color(235, 235, 235);

    public HeaderRenderer(final int type, final int scheme) {
        this(type, scheme, SwingConstants.CENTER, null);
    }

    public HeaderRenderer(final int type, final int scheme, final int alignment) {
        this(type, scheme, alignment, null);
    }

    public HeaderRenderer(final int type, final int scheme, final JTable table) {
        this(type, scheme, SwingConstants.CENTER, table);
    }

    public HeaderRenderer(final int type, final int scheme, final int alignment, final JTable table) {
        this.fLabel = new MJLabel("", alignment);
        this.fLabel.setOpaque(true);

        this.fType = type;
        this.fScheme = scheme;
        this.fTable = table;

        // Every branch below sets TEXT_SELECTED, so a non-null value means the statics are ready
        // and later instances skip this block.
        if (TEXT_SELECTED == null) {
            if (PlatformInfo.isMacintosh()) {
                HeaderRenderer.LINE_UNSELECTED = SystemColor.controlShadow;
                HeaderRenderer.LINE_SELECTED = HeaderRenderer.LINE_UNSELECTED;
                HeaderRenderer.BACKGROUND_SELECTED = Color.gray;
                HeaderRenderer.BACKGROUND_UNSELECTED = HeaderRenderer.FAINT_GRAY;
                HeaderRenderer.TEXT_SELECTED = Color.white;
                HeaderRenderer.TEXT_UNSELECTED = Color.darkGray;
                HeaderRenderer.TEXT_UNSELECTED_STYLE = Font.PLAIN;
                HeaderRenderer.TEXT_SELECTED_STYLE = Font.PLAIN;
            } else if (PlatformInfo.isWindowsXP()) {
                HeaderRenderer.BACKGROUND_SELECTED = SpreadsheetUtils.getSelectionBackground();
                HeaderRenderer.BACKGROUND_UNSELECTED = SystemColor.control;
                HeaderRenderer.LINE_SELECTED = HeaderRenderer.BACKGROUND_SELECTED.darker();
                HeaderRenderer.LINE_UNSELECTED = HeaderRenderer.BACKGROUND_UNSELECTED.darker();
                HeaderRenderer.TEXT_SELECTED = Color.black;
                HeaderRenderer.TEXT_UNSELECTED = Color.black;
                HeaderRenderer.TEXT_UNSELECTED_STYLE = Font.PLAIN;
                HeaderRenderer.TEXT_SELECTED_STYLE = Font.PLAIN;
            } else {
                HeaderRenderer.BACKGROUND_SELECTED = SystemColor.control;
                HeaderRenderer.BACKGROUND_UNSELECTED = SystemColor.control;
                HeaderRenderer.LINE_SELECTED = Color.black;
                HeaderRenderer.LINE_UNSELECTED = Color.gray;
                HeaderRenderer.TEXT_SELECTED = Color.black;
                HeaderRenderer.TEXT_UNSELECTED = Color.black;
                HeaderRenderer.TEXT_UNSELECTED_STYLE = Font.PLAIN;
                HeaderRenderer.TEXT_SELECTED_STYLE = Font.BOLD;
            }

            // Forces bold selected headers on platforms other than Mac and Windows XP.
            if (HeaderRenderer.USES_BOLD) {
                HeaderRenderer.TEXT_SELECTED_STYLE = Font.BOLD;
            }

            HeaderRenderer.BORDER_UNSELECTED = new HeaderBorder(HeaderRenderer.LINE_UNSELECTED);

            // Windows versions other than XP give the selected border two extra colors, gray and
            // white; all other platforms pass only the line color.
            if (PlatformInfo.isWindows() && !PlatformInfo.isWindowsXP()) {
                HeaderRenderer.BORDER_SELECTED = new HeaderBorder(HeaderRenderer.LINE_SELECTED,
                        Color.gray, Color.white);
            } else {
                HeaderRenderer.BORDER_SELECTED = new HeaderBorder(HeaderRenderer.LINE_SELECTED);
            }
        }
    }

    public void setScheme(final int scheme) {
        this.fScheme = scheme;
    }

    public int getScheme() {
        return (this.fScheme);
    }

    public Component getTableCellRendererComponent(final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        String newLabel;
        JTable actualTable = table;
        // A table supplied at construction takes precedence, so selection is read from it rather
        // than from the caller's table.
        if (this.fTable != null) {
            actualTable = this.fTable;
        }

        switch (this.fType) {
        case TYPE_COLUMN_HEADER:
            this.setLabelState(this.fLabel, actualTable.isColumnSelected(column));

            switch (this.fScheme) {
            case SCHEME_MATLAB:
                // Numbers start at 1: column 0 shows "1" and column 9 shows "10".
                newLabel = Integer.toString(column + 1);
                this.fLabel.setText(newLabel);
                break;

            case SCHEME_SPREADSHEET:
                newLabel = SpreadsheetUtils.getExcelSchemeHeaderLabel(column);
                this.fLabel.setText(newLabel);
                break;

            case SCHEME_VALUE:
                // A null value clears the shared label so no earlier cell's text remains.
                if (value != null) {
                    this.fLabel.setText(value.toString());
                } else {
                    this.fLabel.setText("");
                }
                break;
            }
            break;

        case TYPE_ROW_HEADER:
            this.setLabelState(this.fLabel, actualTable.isRowSelected(row));

            switch (this.fScheme) {
            case SCHEME_MATLAB:
                newLabel = Integer.toString(row + 1);
                this.fLabel.setText(newLabel);
                break;

            case SCHEME_SPREADSHEET:
                newLabel = SpreadsheetUtils.getExcelSchemeHeaderLabel(row);
                this.fLabel.setText(newLabel);
                break;

            case SCHEME_VALUE:
                if (value != null) {
                    this.fLabel.setText(value.toString());
                } else {
                    this.fLabel.setText("");
                }
                break;
            }
            break;

        case TYPE_TOP_LEFT_HEADER:
            // The corner is highlighted only when every row and every column is selected, e.g. 3
            // of 3 rows and 4 of 4 columns; an empty table gives 0 == 0 and also counts as
            // selected.
            this.setLabelState(
                    this.fLabel,
                    actualTable.getSelectedRows().length == actualTable.getRowCount()
                            && actualTable.getSelectedColumns().length == actualTable
                                    .getColumnCount());
            this.fLabel.setText(HeaderRenderer.getTopLeftLabel());
            break;

        default:
            break;
        }

        return (this.fLabel);
    }

    public void setLabelState(final JLabel label, final boolean selected) {
        // The font is read from this renderer's own label, not from the label argument, so the
        // cached fonts follow fLabel.
        final Font font = this.fLabel.getFont();
        // Font.equals returns false for the initial null fLabelFont, so the first call records the
        // font and forces the derived fonts to be built.
        if (!font.equals(this.fLabelFont)) {
            this.fLabelFont = font;
            this.fDerivedSelected = null;
        }

        if (this.fDerivedSelected == null) {
            final int size = font.getSize();
            // Keeps the size and swaps only the style, so a 12-point plain font yields a 12-point
            // bold font when TEXT_SELECTED_STYLE is bold.
            this.fDerivedSelected = font.deriveFont(HeaderRenderer.TEXT_SELECTED_STYLE, size);
            this.fDerivedUnselected = font.deriveFont(HeaderRenderer.TEXT_UNSELECTED_STYLE, size);
        }

        if (selected) {
            label.setFont(this.fDerivedSelected);
            label.setForeground(HeaderRenderer.TEXT_SELECTED);
            label.setBackground(HeaderRenderer.BACKGROUND_SELECTED);
            label.setBorder(HeaderRenderer.BORDER_SELECTED);
        } else {
            label.setFont(this.fDerivedUnselected);
            label.setForeground(HeaderRenderer.TEXT_UNSELECTED);
            label.setBackground(HeaderRenderer.BACKGROUND_UNSELECTED);
            label.setBorder(HeaderRenderer.BORDER_UNSELECTED);
        }
    }

    /**
     * True on every platform except Mac and Windows XP; evaluated once when the class loads.
     */
    static final boolean USES_BOLD = !PlatformInfo.isMacintosh() && !PlatformInfo.isWindowsXP();

    /**
     * The corner shows "<>" on Mac and is empty everywhere else.
     */
    static String getTopLeftLabel() {
        String newLabel = "";
        if (PlatformInfo.isMacintosh()) {
            newLabel = "<>";
        }
        return (newLabel);
    }

    /**
     * Gives the grid the same color as the unselected header border line, so grid and headers
     * match.
     */
    public Color getPreferredGridColor() {
        return (HeaderRenderer.LINE_UNSELECTED);
    }
}
