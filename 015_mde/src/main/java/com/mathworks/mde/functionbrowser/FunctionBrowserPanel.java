package com.mathworks.mde.functionbrowser;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.ColorPrefs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The search box of the function browser over its table. The table shows the categories whose names
 * match the text (all of them for less than two characters), then the functions that a search of the
 * documentation finds for it; each change of the text starts a new search and drops the last one.
 */
public class FunctionBrowserPanel extends MJPanel
{
    private final MJTextField fSearchField;
    private final FunctionTableModel fTableModel;
    private final FunctionTable fTable;
    private SearchObserverGroup fObserverGroup = new SearchObserverGroup();

    public FunctionBrowserPanel(String initialSearch)
    {
        super(new BorderLayout());
        setName("FunctionBrowser:FunctionBrowserPanel");
        fSearchField = new MJTextField(initialSearch == null ? "" : initialSearch);
        fSearchField.setName("FunctionBrowser:SearchField");
        fTableModel = new FunctionTableModel(getSearchText());
        fTable = new FunctionTable(fTableModel);
        add(fSearchField, BorderLayout.NORTH);
        add(new MJScrollPane(fTable), BorderLayout.CENTER);
        initColors();

        fSearchField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e)
            {
                searchLater();
            }

            public void removeUpdate(DocumentEvent e)
            {
                searchLater();
            }

            public void changedUpdate(DocumentEvent e)
            {
            }
        });
        // Down moves from the search box into the table.
        fSearchField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "toTable");
        fSearchField.getActionMap().put("toTable", new AbstractAction() {
            public void actionPerformed(ActionEvent e)
            {
                if (fTable.getRowCount() > 0)
                {
                    fTable.setRowSelectionInterval(0, 0);
                    fTable.requestFocusInWindow();
                }
            }
        });
        startSearch();
    }

    String getSearchText()
    {
        return fSearchField.getText().trim();
    }

    private void searchLater()
    {
        SwingUtilities.invokeLater(this::startSearch);
    }

    /** Drops the search under way and starts one for the text of the search box. */
    private void startSearch()
    {
        fObserverGroup.cancel();
        fObserverGroup = new SearchObserverGroup();
        fTableModel.clearPendingMessage();
        String text = getSearchText();
        fTableModel.reset(text);
        fTable.setHighlightText(text);
        if (text.length() >= 2)
        {
            fTableModel.setPendingMessage();
            new ClassicDocFunctionSearcher(fTable, fObserverGroup).search(text);
        }
        fTable.updateTableModel();
    }

    boolean isSearchComplete()
    {
        return fTableModel.isSearchComplete();
    }

    /** What the browser shows: the search text, how many rows, and whether the search is done. */
    String getDiagnostic()
    {
        return "search \"" + getSearchText() + "\": " + fTable.getRowCount() + " rows, "
            + (isSearchComplete() ? "complete" : "searching");
    }

    /** Shows the categories and results of the text again, as after a change of the documentation. */
    void resetTableModel()
    {
        startSearch();
    }

    void update()
    {
        fTable.updateTableModel();
    }

    void selectAllSearchText()
    {
        fSearchField.selectAll();
    }

    /** Searches for the text, which replaces that of the search box. */
    void clear(String text)
    {
        fSearchField.setText(text);
    }

    void setInitialFocus()
    {
        fSearchField.requestFocusInWindow();
    }

    FunctionTable getFunctionTable()
    {
        return fTable;
    }

    /** The table and the search box take the desktop's text colours. */
    void initColors()
    {
        fTable.setBackground(ColorPrefs.getBackgroundColor());
        fTable.setForeground(ColorPrefs.getTextColor());
        fSearchField.setBackground(ColorPrefs.getBackgroundColor());
        fSearchField.setForeground(ColorPrefs.getTextColor());
    }
}
