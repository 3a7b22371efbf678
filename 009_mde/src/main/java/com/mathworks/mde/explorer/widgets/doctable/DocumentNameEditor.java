/*
 * Builds the table cell editor used to rename documents, backed by a text field that shows
 * validation help in a balloon tip. Validity comes from the editor of the table's actual editing
 * column, checked against the document in the editing row. stopCellEditing refuses to commit while
 * the field is invalid. The tip is anchored at the top center of the cell being edited and is
 * hidden through close.
 */
package com.mathworks.mde.explorer.widgets.doctable;

import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.widgets.TextFieldWithBalloonTip;
import com.mathworks.widgets.ValidatableWithHelp;
import com.mathworks.widgets.ValidityWithHelp;
import com.mathworks.mde.explorer.widgets.grouptable.CloseableEditor;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.util.ReturnRunnable;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.DefaultCellEditor;
import javax.swing.border.LineBorder;

public final class DocumentNameEditor {

    private final DocumentTable fTable;
    private final TextFieldWithBalloonTip fEditorField;
    private final CloseableEditor fEditor;

    public DocumentNameEditor(final DocumentTable table) {
        this.fTable = table;
        // getValidity ignores its argument and validates the editor's current value, relying on
        // fEditor, which is assigned last in the constructor. Outside an edit, when the editing
        // row is -1, every value is valid.
        final ValidatableWithHelp validatable = new ValidatableWithHelp() {
            public ValidityWithHelp getValidity(final String s) {
                if (fTable.getEditingRow() == -1) {
                    return new ValidityWithHelp(Validity.VALID, null);
                }
                
                final String editValue = fEditor.getCellEditorValue().toString();
                final Document document = fTable.get(fTable.getEditingRow());
                // validateEdit returns null for an acceptable name, and otherwise a message that
                // becomes the help text of the invalid result.
                final String valid = fTable
                		.getActualEditingColumn().getEditor()
                        .validateEdit(document, editValue);
                return new ValidityWithHelp(valid == null ? Validity.VALID
                        : Validity.INVALID, valid);
            }

            public ValidityWithHelp getValidityWhenBlank() {
                return getValidity("");
            }
        };
        this.fEditorField = new TextFieldWithBalloonTip(this.fTable, validatable,
                new ReturnRunnable<Point>() {
                    public Point run() {
                        if (fTable.getEditingRow() == -1) {
                            return null;
                        }

                        final Rectangle rect = fTable.getCellRect(
                                fTable.getEditingRow(), fTable.getEditingColumn(),
                                true);
                        return new Point(
                                (int) (rect.getX() + rect.getWidth() / 2),
                                (int) (rect.getY() + 6));
                    }
                });
        this.fEditorField.getTextField().setName("Table.editor");
        // Keeps the existing text unselected when the field gains focus.
        this.fEditorField.getTextField().setSelectAllOnFocus(false);
        this.fEditorField.getTextField().setBorder(new LineBorder(Color.BLACK));
        this.fEditor = new Editor();
    }

    private class Editor extends DefaultCellEditor implements CloseableEditor {

        Editor() {
            super(fEditorField.getTextField());
        }

        /**
         * While a row is being edited, editing stays open and super is never called unless the
         * field reports VALID.
         */
        @Override
        public boolean stopCellEditing() {
            if (fTable.getEditingRow() == -1) {
                return super.stopCellEditing();
            } else {
                return fEditorField.getTextField().getValidity() == Validity.VALID
                        && super.stopCellEditing();
            }
        }

        /**
         * Hides only the balloon tip; the text field and the editing state are left as they are.
         */
        public void close() {
            fEditorField.getTip().hide();
        }
    }

    public CloseableEditor getEditor() {
        return this.fEditor;
    }
}
