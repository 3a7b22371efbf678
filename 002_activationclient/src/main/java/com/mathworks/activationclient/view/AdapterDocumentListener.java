/*
 * Forwards a text field's text to setAdapterField on each document insert, remove or change event,
 * unless it matches the last forwarded text ignoring case.
 */
package com.mathworks.activationclient.view;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class AdapterDocumentListener implements DocumentListener {

   private final JTextField fTextField;
   private String fLastValue = "";

   public AdapterDocumentListener(JTextField field) {
      fTextField = field;
   }

   public void insertUpdate(DocumentEvent e) {
      verify();
   }

   public void removeUpdate(DocumentEvent e) {
      verify();
   }

   public void changedUpdate(DocumentEvent e) {
      verify();
   }

   private void verify() {
      String s = fTextField.getText();
      // So case-only edits, and an initially empty field, are never forwarded.
      if (!s.equalsIgnoreCase(fLastValue)) {
         setAdapterField(s);
         fLastValue = s;
      }
   }

   protected abstract void setAdapterField(String s);
}
