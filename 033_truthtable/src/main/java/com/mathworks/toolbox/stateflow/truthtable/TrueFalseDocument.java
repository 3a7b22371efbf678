package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that holds at most one character, T, F or -. Lowercase input is stored in upper case,
 * and the offset passed in is ignored.
 */
class TrueFalseDocument extends PlainDocument {

    /*
     * isValidString
     *
     * returns true if string is an 'F' or a 'T' (either case) or a '-',
     * false if string is anything else.
     */

    private boolean isValidString(String str) {

        boolean valid = false;

        if (str == null) {
            valid = false;
        }
        else if ((str.toUpperCase()).equals("F") || (str.toUpperCase()).equals("T") || str.equals("-")) {
            valid = true;
        }

        return valid;
    }

    /*
     * getNextValidChoice
     *
     * cycles T -> F -> - -> T; anything else gives T.
     */

    private String getNextValidChoice(String s) {

        // The comparisons are case sensitive. This is enough because only uppercase values are
        // ever stored.
        String out = new String("T");

        if (s.equals("T")) {
            out = new String("F");
        } else if (s.equals("F")) {
            out = new String("-");
        } else if (s.equals("-")) {
            out = new String("T");
        }
        return out;
    }

    /*
     * insertString
     *
     * - Cell documents are by default allocated with no space.
     *
     * - if user selects a cell with the mouse, or hits a return on
     *   it, it contains the previously entered string, if any.
     *   Otherwise it is a 0 char string.
     * 
     * - if user types in a key string, that string is inserted into document
     *   at location 0.
     *
     * - a space cycles to the next valid value; an invalid string beeps
     *   and keeps the current value.
     */

    public void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException {

        // The current character is read before it is removed. It is used to cycle on a space, or
        // to restore the value on invalid input.
        String out = getText(0,1);
        String space = " ";

        boolean validString = isValidString(str);

        // if the cell passed in is empty ...
        if (getLength() == 0) {
            // if string passed in is valid
            if (validString) {
                out = str.toUpperCase();
            } else {
                if (str != null && str.equals(space)) {
                    // Cycled below from an empty value, which gives T.
                    out = "";
                } else {
                    if (str != null) {
                        Toolkit.getDefaultToolkit().beep();
                    }
                    // A null string on an empty cell inserts nothing and does not beep.
                    return;
                }
            }
        } else {  // otherwise
            // Removing the old character first keeps the document at one character.
            this.remove(0, 1);  // clear the document
        }
        // write a vaild 'out' to the document

        if (str == null) {
            out = "T";
        } else if (str.equals(space)) {
            // For example, T becomes F, F becomes -, and - becomes T.
            out = getNextValidChoice(out);
        } else {
            if (validString){
                out = str.toUpperCase();
            } else {
                // Here out still holds the removed character, so the old value is put back.
                Toolkit.getDefaultToolkit().beep();
            }
        }
        super.insertString(0, out, a);
    }

    // default constructor sufficient for this class
    // since nothing special is being created here
}
