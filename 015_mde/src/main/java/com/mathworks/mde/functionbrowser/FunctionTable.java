package com.mathworks.mde.functionbrowser;

import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTable;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The table of the function browser: categories that open onto their functions, and the functions
 * that a search found. The help of the selected function shows in a tooltip beside the browser; a
 * double click or Enter inserts the function.
 */
class FunctionTable extends TreeTable
{
    private String fHighlightText;
    private FunctionToolTip fToolTip;

    FunctionTable(FunctionTableModel model)
    {
        super(model);
        setName("FunctionBrowser:FunctionTable");
        setTableHeader(null);
        setShowGrid(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setDefaultRenderer(Object.class, new FunctionCellRenderer(this));
        calculateRowHeights();

        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
                {
                    insertSelectedFunction();
                }
            }
        });
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "insertFunction");
        getActionMap().put("insertFunction", new AbstractAction() {
            public void actionPerformed(ActionEvent e)
            {
                insertSelectedFunction();
            }
        });
        getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting())
            {
                showActionToolTip();
            }
        });
    }

    FunctionTableModel getFunctionTableModel()
    {
        return (FunctionTableModel) getModel();
    }

    /** Lays the rows out again from the model's tree. */
    void updateTableModel()
    {
        getFunctionTableModel().refresh();
        revalidate();
        repaint();
    }

    void setHighlightText(String text)
    {
        fHighlightText = text;
        repaint();
    }

    String getHighlightText()
    {
        return fHighlightText;
    }

    /** Rows as high as a line of the browser's font. */
    void calculateRowHeights()
    {
        setRowHeight(getFontMetrics(FunctionCellRenderer.getDefaultFont()).getHeight() + 4);
    }

    /** The row of the function at the row index, or null for a header or category. */
    FunctionTableModel.FunctionRow getFunctionRow(int rowIndex)
    {
        Row row = getRowAt(rowIndex);
        return row instanceof FunctionTableModel.FunctionRow ? (FunctionTableModel.FunctionRow) row : null;
    }

    /** The name of the selected function, or null when no function is selected. */
    String getSelectedFunctionName()
    {
        FunctionTableModel.FunctionRow row = getFunctionRow(getSelectedRow());
        return row == null ? null : row.getSearchResult().getRefPageFunction();
    }

    private void insertSelectedFunction()
    {
        String name = getSelectedFunctionName();
        Window window = SwingUtilities.getWindowAncestor(this);
        if (name != null && window instanceof FunctionBrowser)
        {
            ((FunctionBrowser) window).insertFunction(name);
        }
    }

    Window getToolTipWindow()
    {
        return fToolTip == null ? null : fToolTip.getDialog();
    }

    void hideActionToolTip()
    {
        if (fToolTip != null)
        {
            fToolTip.hide();
        }
    }

    void toolTipDetached(FunctionToolTip toolTip)
    {
        if (fToolTip == toolTip)
        {
            fToolTip = null;
        }
    }

    /**
     * Shows the help of the selected function (its reference page, or its description where the
     * page cannot be read) beside the browser; hides the tooltip when no function is selected.
     */
    private void showActionToolTip()
    {
        FunctionTableModel.FunctionRow row = getFunctionRow(getSelectedRow());
        Window window = SwingUtilities.getWindowAncestor(this);
        if (row == null || window == null || !isShowing())
        {
            hideActionToolTip();
            return;
        }
        FunctionTableModel.FunctionSearchResult result = row.getSearchResult();
        URL page = null;
        String html = "<html><body>" + row.getH1Line() + "</body></html>";
        try
        {
            page = new URL(result.getFullUrl());
            html = new String(Files.readAllBytes(new File(URI.create(page.toString())).toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException | IllegalArgumentException e)
        {
            // The description stands in for a page that cannot be read.
        }
        if (fToolTip == null)
        {
            fToolTip = new FunctionToolTip(this, window);
        }
        Point at = new Point(window.getX() + window.getWidth(), window.getY() + window.getHeight() / 2);
        fToolTip.show(result.getRefPageFunction(), page, html, at);
    }
}
