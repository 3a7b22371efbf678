// Stand-in for the maker's HTML browser address box: an editable combo box of addresses; pressing Enter in
// it tells the listener the typed address as the action command.
package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HTMLBrowserAddressBox extends MJComboBox<String> {
    public HTMLBrowserAddressBox(final ActionListener listener) {
        setEditable(true);
        setName("AddressBox");
        addActionListener(e -> {
            Object item = getSelectedItem();
            if ("comboBoxEdited".equals(e.getActionCommand()) && item != null && !item.toString().trim().isEmpty()) {
                listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, item.toString().trim()));
            }
        });
    }

    /** Shows an address, kept at the top of the list. */
    public void setAddress(String address) {
        removeItem(address);
        insertItemAt(address, 0);
        setSelectedItem(address);
    }
}
