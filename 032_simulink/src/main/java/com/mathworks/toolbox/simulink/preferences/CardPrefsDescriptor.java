/*
 * Puts child descriptors behind a combo box: each child's prompt becomes a combo entry, and its
 * widgets go on a card of their own. Choosing an entry shows the card with the same index.
 * Loading, saving and command building come unchanged from MultiPrefsDescriptor.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwt.MWCardPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

// Preference descriptor for a series of parameters shown one at a time, chosen from a combo box
public class CardPrefsDescriptor extends MultiPrefsDescriptor
{
    private MJComboBox fCombo = null;
    private MWCardPanel fCard = null;
    
    private class ComboItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // Combo and card indices line up because the loop below adds the entries and the cards
            // in the same order.
            fCard.selectPanel(fCombo.getSelectedIndex());
        }
    };
    
    public CardPrefsDescriptor(String key, PrefsDescriptor[] multiDesc)
    {
        super(key, multiDesc);
    }
    
    public void addPrefsWidget(MJPanel prefsPanel, ResourceBundle rb)
    {
        // Calls loadResources rather than super.addPrefsWidget, which would also add every child's
        // widgets straight onto prefsPanel.
        loadResources(rb);
        
        fCard = new MWCardPanel();
        fCard.setLayout(new MGridLayout(0,1,0,0,131072));
        
        fCombo = new MJComboBox();
        fCombo.addItemListener(new ComboItemListener());

        prefsPanel.add(fCombo); 
        for (int pos = 0; pos < fMultiDesc.length; ++pos) {
            String prompt = fMultiDesc[pos].getPrompt(rb);
            fCombo.addItem(prompt);
            MJPanel panel = new MJPanel();
            fMultiDesc[pos].addPrefsWidget(panel,rb);
            fCard.addPanel(prompt,panel);
        }
        
        // default to the first panel
        fCombo.setSelectedItem(fMultiDesc[0].getPrompt(rb));
        // At least one child is needed, since index 0 is read here and in the line above.
        fCard.selectPanel(0);
        
        prefsPanel.add(fCard);
    }
}
