/*
 * Renders list cells holding documents with the file name, icon and an absolute-path tooltip, and
 * shows one of two texts for a null cell, chosen by whether the list model has any elements.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.matlab.api.explorer.Document;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders one item in a list box containing documents
 */
public class DocumentCellRenderer extends DefaultListCellRenderer {
  private final String fEmptyNullText, fNonEmptyNullText;

  public DocumentCellRenderer() {
    // Uses empty placeholder text for both null-cell cases.
    this("", "");
  }

  public DocumentCellRenderer(String emptyNullText, String nonEmptyNullText) {
    super();
    fEmptyNullText = emptyNullText;
    fNonEmptyNullText = nonEmptyNullText;
  }
  
  public Component getListCellRendererComponent(JList list,
                                                Object value,
                                                int index,
                                                boolean isSelected,
                                                boolean cellHasFocus) {
    final Component cellComponent = super.getListCellRendererComponent(list,
                                                                       value,
                                                                       index,
                                                                       isSelected,
                                                                       cellHasFocus);
    // The renderer component is reused for every cell, so without this reset a null or other cell
    // would keep the previous document's path as its tooltip.
    setToolTipText(null);
    if (value == null || value instanceof Document) {
      if (value != null) {
        final Document document = (Document)value;
        setText(document.getFile().getName());
        setIcon(document.getIcon());
        setToolTipText(document.getFile().getAbsolutePath());
      }
      else {
        // For a null value, a model of size 3 gives fNonEmptyNullText and a model of size 0 gives
        // fEmptyNullText.
        setText(list.getModel().getSize() > 0 ? fNonEmptyNullText : fEmptyNullText);
      }
    }
    return cellComponent;
  }
}
