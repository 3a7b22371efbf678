/*
 * Edits a list of strings, files or folders as one semicolon-separated text field, with a "..."
 * button that opens an undecorated popup dialog showing the entries as a one-column table. Popups
 * are cached per parent window in a static weak map, so every list field in one window shares a
 * dialog. getPopup re-registers the calling instance's listeners and name each time it is fetched.
 * The popup's table model splits the field text and pads it with empty rows. OK joins the rows
 * back into the field, while Cancel or Escape drop the edits. In FILES and DIRECTORIES style each
 * cell editor carries its own browse button. Setting data always closes any open popup first.
 */
package com.mathworks.mde.deploytool.settingsui;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public class ListTextField {
    private final TextFieldWithValidation fFieldWithValidation;
    private final MJTextField fTextField;
    private final ListTextFieldStyle fStyle;
    private final MJPanel fComponent;
    private final List<FileFilter> fFilters;
    private final Border fOriginalBorder;
    private final String fNamePrefix;
    private final MJButton fPopupButton;
    private final ComponentListener fParentWindowListener;
    private final ComponentListener fPopupWindowListener;

    /**
     * Shared by all instances. The weak keys let a parent window's entry be dropped once the
     * window is unreachable, and the entry is also removed when the window closes.
     */
    private static final Map<Window,MJDialog> sPopupsByParentWindow = new WeakHashMap<Window, MJDialog>();

    /**
     * Items are split on this character, so an item that contains it comes back as two items.
     */
    private static final String DELIMITER = ";";

    public ListTextField(String namePrefix, ListTextFieldStyle style) {
        this(namePrefix, style, new ArrayList<FileFilter>());
    }

    public ListTextField(final String namePrefix, final ListTextFieldStyle style, List<FileFilter> filters) {
        fStyle = style;
        fNamePrefix = namePrefix;
        // The filters are copied, so later changes to the caller's list do not reach the file
        // browser.
        fFilters = new ArrayList<FileFilter>(filters);

        // Configure the text field
        fFieldWithValidation = new TextFieldWithValidation();
        fTextField = fFieldWithValidation.getTextField();
        fTextField.setColumns(20);
        fTextField.setName(namePrefix + ".field");
        // Kept so the thick border put on the field while the popup is open can be undone when it
        // hides.
        fOriginalBorder = fTextField.getBorder();

        // Configure the component container.
        fComponent = new MJPanel(new FormLayout("fill:d:grow, 2dlu, d", "center:p"));
        fComponent.setOpaque(false);

        // Configure the popup button
        fPopupButton = new PopupButton(false);
        fPopupButton.setName(namePrefix + ".button");
        fPopupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showPopupEditor();
            }
        });

        // Set up listeners for the purposes of positioning and sizing the popup dialog
        fParentWindowListener = new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                adjustPopupSizeAndPosition();
            }
            @Override
            public void componentResized(ComponentEvent e) {
                adjustPopupSizeAndPosition();
            }
        };
        // The popup button is disabled while the popup shows. Hiding the popup enables it again
        // and removes the highlight border.
        fPopupWindowListener = new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                fPopupButton.setEnabled(true);
                restoreOriginalBorder();
            }
        };

        CellConstraints cc = new CellConstraints();
        fComponent.add(fTextField, cc.xy(1,1));
        fComponent.add(fPopupButton, cc.xy(3,1));
    }

    public void setToolTipText(String tooltip) {
        fTextField.setToolTipText(tooltip);
    }

    public String getToolTipText() {
        return fTextField.getToolTipText();
    }

    public void showValidationMessage(ValidationMessage message) {
        fFieldWithValidation.setValidationMessage(message);
    }

    public void clearValidationMessage() {
        fFieldWithValidation.clearValidationMessage();
    }

    public void setEnabled(boolean enable) {
        fTextField.setEnabled(enable);
        fPopupButton.setEnabled(enable);
    }

    public void setStringList(List<String> data) {
        // The open table was built from the old text, so it is closed before the new value is
        // written.
        closePopup();
        fTextField.setText(listToDelimitedString(data));
    }

    public void setFileList(List<File> data) {
        closePopup();
        fTextField.setText(listToDelimitedString(data));
    }

    public List<String> getStringList() {
        return delimitedStringToList(fTextField.getText());
    }

    public List<File> getFileList() {
        final List<File> result = new ArrayList<File>();

        // Each token becomes a File exactly as written, with no trimming, so "a.txt;b.txt" gives
        // two relative files.
        for (String name : delimitedStringToList(fTextField.getText())) {
            result.add(new File(name));
        }

        return result;
    }

    public void addDocumentListener(DocumentListener listener) {
        fTextField.getDocument().addDocumentListener(listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        fTextField.getDocument().removeDocumentListener(listener);
    }

    /**
     * StringTokenizer skips empty tokens and does not trim, so "a;;b;" gives [a, b] and " a" keeps
     * its leading space.
     */
    private static List<String> delimitedStringToList(String data) {
        final List<String> result = new ArrayList<String>();

        final StringTokenizer st = new StringTokenizer(data, DELIMITER);
        while (st.hasMoreTokens()) result.add(st.nextToken());

        return result;
    }

    /**
     * Files are written as absolute paths and blank items are skipped, so ["a", " ", "b"] gives
     * "a;b" and an empty list gives "".
     */
    private static String listToDelimitedString(List<?> data) {
        final StringBuilder buf = new StringBuilder();

        for (Object o : data) {
            String item = o.toString();
            if (o instanceof File) item = ((File)o).getAbsolutePath();

            if (item.trim().length() > 0) {
                buf.append(item);
                buf.append(DELIMITER);
            }
        }

        // Remove the last delimiter, if present
        if (buf.toString().endsWith(DELIMITER)) {
            // A delimiter follows every appended item, so this drops only the final one.
            buf.setLength(buf.length() - 1);
        }

        return buf.toString();
    }

    public Component getComponent() {
        return fComponent;
    }

    /**
     * Returns null while the text field is not inside a window. Otherwise it reuses the dialog
     * cached for that window or creates one owned by it.
     */
    private MJDialog getPopup() {
        final Window parentWindow = SwingUtilities.windowForComponent(fTextField);
        if (parentWindow == null) return null;

        MJDialog result = sPopupsByParentWindow.get(parentWindow);
        if (result == null) {
            // The dialog constructor needs a Frame or a Dialog as owner, so the window is cast to
            // whichever one it is.
            if (parentWindow instanceof Frame) result = new MJDialog((Frame)parentWindow);
            else result = new MJDialog((Dialog)parentWindow);

            // Undecorated so the dialog looks like a drop-down attached to the field.
            result.setUndecorated(true);
            sPopupsByParentWindow.put(parentWindow, result);
            // When the window closes, its cache entry and this listener are both removed.
            parentWindow.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    sPopupsByParentWindow.remove(parentWindow);
                    parentWindow.removeWindowListener(this);
                }
            });
        }

        // The dialog is shared, so its name follows whichever field fetched it last.
        result.setName(fNamePrefix + ".menu");

        // Removing before adding means repeated calls never register the same listener twice.
        parentWindow.removeComponentListener(fParentWindowListener);
        parentWindow.addComponentListener(fParentWindowListener);

        // The same remove-then-add rule applies to the popup's own listener, since each fetch may
        // come from a different field.
        result.removeComponentListener(fPopupWindowListener);
        result.addComponentListener(fPopupWindowListener);

        return result;
    }

    private void closePopup() {
        final MJDialog popup = getPopup();

        if (popup != null) {
            popup.setVisible(false);

            // Remove the popup listener later on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    popup.removeComponentListener(fPopupWindowListener);
                }
            });
        }

        final Window parent = SwingUtilities.windowForComponent(fTextField);
        // The popup no longer follows the parent window once it is closed.
        if (parent != null) parent.removeComponentListener(fParentWindowListener);
    }

    private void restoreOriginalBorder() {
        // On Mac the border is never replaced, so there is nothing to restore.
        if (!PlatformInfo.isMacintosh()) fTextField.setBorder(fOriginalBorder);
    }

    /**
     * A new table and button bar are built each time and set as the shared dialog's content pane,
     * replacing whatever another field left there.
     */
    private void showPopupEditor() {
        final MJDialog popup = getPopup();
        // The button stays disabled until the popup hides, which stops a second popup from opening
        // for the same field.
        fPopupButton.setEnabled(false);

        final MJPanel workspace = new MJPanel(new BorderLayout(3,3));

        // Configure the JTable editor area.
        final MJTable table = new MJTable() {
            // This needs to return the full width of the component so that when the
            // horizontal scrollbar is not showing we get the coloring & rowheights right.
            @Override
            public Dimension getPreferredSize() {
                // The width is tied to the whole widget, so the table spans the full popup width.
                return new Dimension(fComponent.getWidth(), (int)super.getPreferredSize().getHeight());
            }
            // Show ten rows plus a small margin.
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                // With a row height of 16, the viewport is 10 * 16 + 4 = 164 pixels high.
                return new Dimension((int)super.getPreferredScrollableViewportSize().getWidth(), 10 * getRowHeight() + 4);
            }
        };

        // Cancel only closes the popup. The model is never written back, so all edits made in the
        // table are lost.
        final MJAbstractAction cancelAction = new MJAbstractAction(BuiltInResources.getString("button.cancel")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                closePopup();
                fTextField.requestFocus();
            }
        };

        // Disables focus terminating the edit of the cell, as the cell has a button to interact with.
        table.putClientProperty("terminateEditOnFocusLost", false);
        table.setName(fNamePrefix + ".table");
        table.setTableHeader(null);
        // The model is parsed from the field's current text, so the table opens showing what is
        // typed there.
        final ListEditorModel model = new ListEditorModel(fTextField.getText());
        table.setModel(model);
        // Every column is of class String, so this editor handles every cell.
        table.setDefaultEditor(String.class, new PopupCellEditor());
        final MJScrollPane tableHolder = new MJScrollPane(table);
        tableHolder.setName(fNamePrefix + ".scroller");

        // Configure the popup OK/Cancel buttons
        final MJButton ok = new MJButton(BuiltInResources.getString("button.ok"));
        ok.setName(fNamePrefix + ".ok");
        final MJButton cancel = new MJButton(cancelAction);
        cancel.setName(fNamePrefix + ".cancel");
        final JPanel buttonBar = ButtonBarFactory.buildOKCancelBar(ok, cancel);

        workspace.add(tableHolder, BorderLayout.CENTER);
        workspace.add(buttonBar, BorderLayout.SOUTH);

        final MJPanel popupPanel = new MJPanel(new BorderLayout(0,0));
        popup.setContentPane(popupPanel);
        // The same thick line surrounds the field and the popup so that they read as one control.
        // It is white in high-contrast mode and black otherwise.
        if (!PlatformInfo.isMacintosh()) {
            final LineBorder lb = new LineBorder(MJUtilities.isHighContrast() ? Color.WHITE : Color.BLACK, 2);
            fTextField.setBorder(lb);
            popupPanel.setBorder(lb);
        }
        popupPanel.add(workspace);

        // Allow the users to ESCape out.
        popupPanel.getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close-popup");
        popupPanel.getActionMap().put("close-popup", cancelAction);

        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // An edit still in progress is committed first; without this, text typed in the
                // open cell would be missing from the result.
                if (table.isEditing()) table.getCellEditor().stopCellEditing();
                // The model's toString skips blank rows, so padding rows add no empty items.
                fTextField.setText(model.toString());
                closePopup();
                fTextField.requestFocus();
            }
        });

        // We've set the width of the table to be the same as the width of the component.
        popup.setSize(fComponent.getWidth(), (int)workspace.getPreferredSize().getHeight());
        adjustPopupSizeAndPosition();
        popup.setVisible(true);
    }

    /**
     * Keeps the popup's current height, matches its width to the widget, and puts its top-left
     * corner directly under the text field.
     */
    private void adjustPopupSizeAndPosition() {
        final MJDialog popup = getPopup();

        // Don't do anything if there is no parent window.
        if (popup == null) return;

        final Point top = fTextField.getLocation();
        // The field's location is relative to its parent, while a dialog location is in screen
        // coordinates, so it is converted first.
        SwingUtilities.convertPointToScreen(top, fTextField.getParent());

        popup.setSize(fComponent.getWidth(), popup.getHeight());
        popup.setLocation((int)top.getX(), (int)(top.getY() + fTextField.getHeight()));
    }

    /**
     * Runs from a cell editor's browse button. The current cell text is the starting point, and
     * the choice goes into that row of the table.
     */
    private void browseForFilesOrFolders(final JTable table, final int row, final JTextComponent textField) {
        if (fStyle == ListTextFieldStyle.FILES) {
            final File selectionBase = new File((String)table.getValueAt(row, 0));
            // Several files may come back from this call, and null or an empty array means nothing
            // is changed.
            final File[] chosen = BrowseUtils.browseFile(fComponent, true, selectionBase, fFilters);
            if (chosen != null && chosen.length > 0) {
                // The first file is written to both the model and the open editor field; otherwise
                // stopping the edit would put the old editor text back.
                table.setValueAt(chosen[0].getAbsolutePath(), row, 0);
                textField.setText(chosen[0].getAbsolutePath());

                // Drop the other files into the next empty rows.
                int destRow = row + 1;
                // The other files go into the next empty rows after the edited one, skipping
                // filled rows. For example, editing row 2 when row 3 is filled and row 4 is empty
                // puts the second file in row 4.
                for (int i = 1; i < chosen.length; i++) {
                    while (table.getValueAt(destRow, 0).toString().trim().length() > 0) destRow++;
                    table.setValueAt(chosen[i].getAbsolutePath(), destRow, 0);
                }
            }
        } else if (fStyle == ListTextFieldStyle.DIRECTORIES) {
            final File selectionBase = new File((String)table.getValueAt(row, 0));
            // The callback writes the chosen folder to the editor field and to the model row, in
            // the same way as the file case.
            BrowseUtils.browseFolder(fComponent, selectionBase, new ParameterRunnable<File>() {
                public void run(File selected) {
                    textField.setText(selected.getAbsolutePath());
                    table.setValueAt(selected.getAbsolutePath(), row, 0);
                }
            });
        } else {
            // Cannot get here.
            throw new IllegalStateException(fStyle.toString());
        }
    }

    /**
     * A "..." button sized from the width of its own text, not from the look and feel's default.
     */
    private static class PopupButton extends MJButton {
        private final boolean fSmall;

        PopupButton(boolean small) {
            super("...");
            fSmall = small;
        }

        @Override
        public Dimension getMinimumSize() {
            final Graphics2D g2 = (Graphics2D)getGraphics();
            final Dimension result = super.getMinimumSize();

            // getGraphics is null until the button is displayable, so the default size is used
            // until then.
            if (g2 == null) return result;

            final Rectangle2D stringBounds = getFont().getStringBounds(getText(), g2.getFontRenderContext());
            // The width is twice the text width, or 1.5 times for the small button inside a cell.
            // The height stays at the default.
            final double width = stringBounds.getWidth() * (fSmall ? 1.5 : 2);

            return new Dimension((int)width, (int)result.getHeight());
        }

        @Override
        public Dimension getPreferredSize() {
            // Preferred equals minimum, so the layout gives the button exactly the computed width.
            return getMinimumSize();
        }
    };

    /**
     * Remembers the table and row of the cell being edited, so its browse button can write back to
     * that row.
     */
    private class PopupCellEditor extends AbstractCellEditor implements TableCellEditor {
        private final Component fEditorComponent;
        private final MJTextField fEditorTextField = new MJTextField();
        private JTable fTable;
        private int fRow;

        PopupCellEditor() {
            // Set up the actual text field component.
            fEditorTextField.setName(fNamePrefix + ".celleditor");
            fEditorTextField.setBorder(BorderFactory.createEmptyBorder(0,1,0,2));

            // STRINGS cells get only the text field. Other styles wrap it in a panel with a small
            // browse button on the right.
            if (fStyle == ListTextFieldStyle.STRINGS) {
                // Use just the text field.
                fEditorComponent = fEditorTextField;
            } else {
                // Create the editor's popup button.
                final MJButton button = new PopupButton(true);
                button.setName(fNamePrefix + ".celleditor.button");
                final MJPanel editorComponent = new MJPanel(new BorderLayout(0,0));
                // The panel takes the text field's background, so the editor looks like one field.
                editorComponent.setBackground(fEditorTextField.getBackground());
                editorComponent.add(fEditorTextField, BorderLayout.CENTER);
                editorComponent.add(button, BorderLayout.EAST);
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt)
                    {
                        browseForFilesOrFolders(fTable, fRow, fEditorTextField);
                    }
                });
                fEditorComponent = editorComponent;
            }
        }
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            fTable = table;
            fRow = row;
            // The model holds only strings, with "" for padding rows, so value is never null here.
            fEditorTextField.setText(value.toString());
            return fEditorComponent;
        }

        public Object getCellEditorValue() {
            // The table passes this text to the model's setValueAt when editing stops.
            return fEditorTextField.getText();
        }
    };

    /**
     * A one-column table model over a string list. fRealTokenCount is one past the highest row
     * that has ever held a value, and rows after it are padding.
     */
    private static class ListEditorModel implements TableModel {
        private final List<String> fData;
        private final List<TableModelListener> fListeners = new ArrayList<TableModelListener>();
        private int fRealTokenCount;

        ListEditorModel(String initialValues) {
            fData = delimitedStringToList(initialValues);
            fRealTokenCount = fData.size();
            // "a;b" gives two rows plus eight padding rows, 10 in all. Twelve tokens need no
            // padding to reach 10, but because the size then equals the real count, one empty row
            // is added, making 13.
            addExtraRows(false);
        }

        public int getRowCount() {
            return fData.size();
        }
        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int column) {
            return "";
        }

        public Class<?> getColumnClass(int column) {
            return String.class;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return fData.get(rowIndex);
        }

        /**
         * Called with notify false from the constructor, where there are no listeners yet. The
         * loop pads to at least 10 rows, and the check after it keeps one empty row after the real
         * ones.
         */
        private void addExtraRows(boolean notify) {
            while (fData.size() < 10) {
                fData.add("");
                if (notify) fireAddForLastRow();
            }

            // We also need to make sure that there's an extra empty row.
            if (fData.size() == fRealTokenCount) {
                fData.add("");
                if (notify) fireAddForLastRow();
            }
        }

        private void fireAddForLastRow() {
            // Notify the associated listeners.
            for (TableModelListener listener : fListeners) {
                // Each appended row gets its own insert event covering only that row.
                listener.tableChanged(new TableModelEvent(ListEditorModel.this, fData.size() - 1, fData.size() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
            }
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // The new value is trimmed for the comparison but stored as given; edits with no
            // change fire nothing and add no rows.
            if (!((String)aValue).trim().equals(fData.get(rowIndex))) {
                // Data has changed.
                fData.set(rowIndex, (String)aValue);

                // Notify the associated listeners.
                for (TableModelListener listener : fListeners) {
                    listener.tableChanged(new TableModelEvent(ListEditorModel.this, rowIndex));
                }

                // Track the changes so that we can add new rows at the end.
                if (rowIndex > fRealTokenCount - 1) {
                    fRealTokenCount = rowIndex + 1;
                }

                // Having changed the data we need to ensure that the proper number of empty rows
                // exists at the end.
                addExtraRows(true);
            }
        }

        public void addTableModelListener(TableModelListener l) {
            fListeners.add(l);
        }

        public void removeTableModelListener(TableModelListener l) {
            fListeners.remove(l);
        }

        @Override
        public String toString() {
            // Joins the rows with the delimiter and skips blank ones, which is the text that OK
            // writes to the field.
            return listToDelimitedString(fData);
        }
    };
}
