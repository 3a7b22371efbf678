// Stand-in for the maker's older toolkit combo box: an editable JComboBox of strings whose text can be read
// and set, telling text listeners of each change of the text and action listeners of Enter or a pick from its
// list, not of the field losing focus or of items that the code sets.
package com.mathworks.mwt;

import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.TextListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class MWCombobox extends JComboBox<String> {
    public MWCombobox() {
        super();
        setEditable(true);
    }

    public MWCombobox(String command, String[] items) {
        super(items);
        setEditable(true);
        setActionCommand(command);
    }

    /** Only Enter in the field (an edit not made by a focus loss) or a pick from the shown list is an action. */
    @Override
    protected void fireActionEvent() {
        boolean enter = "comboBoxEdited".equals(getActionCommand())
                && !(EventQueue.getCurrentEvent() instanceof FocusEvent);
        if (enter || isPopupVisible()) {
            super.fireActionEvent();
        }
    }

    /** The field where the text is typed. */
    public JTextField getTextField() {
        return (JTextField) getEditor().getEditorComponent();
    }

    public String getText() {
        return getTextField().getText();
    }

    public void setText(String text) {
        getTextField().setText(text);
    }

    public void setTextEditable(boolean editable) {
        getTextField().setEditable(editable);
    }

    public String[] getItems() {
        String[] items = new String[getItemCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = getItemAt(i);
        }
        return items;
    }

    public void addTextListener(TextListener listener) {
        MWTextField.listen(getTextField(), this, listener);
    }

    /** The context-help topic of the box. */
    public void setHelpTopicKey(String key) {
        putClientProperty("helpTopicKey", key);
    }
}
