package com.mathworks.mlwidgets.stack;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * <b>StackComboBoxPanel</b> holds a label and a StackComboBox.
 * <p>
 * This combines the label ("Stack:") and the StackComboBox to display the functions on the workspace "stack".
 * This makes a compact package suitable for inclusion in a toolbar.
 */
public class StackComboBoxPanel extends MJPanel {
    private StackComboBox fCombo;
    private MJLabel fLabel;
    /**
     * fLabel is created only when this flag is true, so code must test the flag before using the
     * label.
     */
    private boolean fShowLabel;
    
    /**
     * Constructor.
     */
    public StackComboBoxPanel() {
        this(true);
    }
    
    /**
     * Constructor, allows for control over whether the label should show up that says 'Stack:'.
     * 
     * @param showLabel Determines whether the label should show up.
     */
    public StackComboBoxPanel(boolean showLabel) {
        fCombo = new StackComboBox();
        fCombo.setName("StackComboBox");
        
        fShowLabel = showLabel;
        
        this.setLayout(new BorderLayout());
        Border b = BorderFactory.createEmptyBorder(2,2,2,2);
        // Keeps any existing border on the outside and adds a 2-pixel empty inset inside it.
        this.setBorder(BorderFactory.createCompoundBorder(this.getBorder(), b));
        
        if (fShowLabel) {
            ResourceBundle res = ResourceBundle.getBundle("com.mathworks.mlwidgets.stack.resources.RES_Stack");
            String labelText = res.getString("stack.label");
            fLabel = new MJLabel(labelText);
            fLabel.setName("Stack");
            
            add(fLabel, BorderLayout.WEST);
        }
        
        add(fCombo, BorderLayout.CENTER);
    }
    
    
    // The maximum size is the preferred size, so the panel does not stretch.
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
    
    
    /**
     * The doLayout() method is overridden here so the label can be hidden if the panel is too small.
     */
    public void doLayout() {
        super.doLayout();

        if (fShowLabel) {
            // Uses the widths set by super.doLayout. For example, a width of 150 with a combo
            // preference of 120 and a label of 40 gives 150 < 160, so the label is hidden and the
            // combo widens over its space.
            if (this.getSize().width < fCombo.getPreferredSize().width + fLabel.getWidth()) {
                // Give the label's space to the combo and hide the label.
                Rectangle stackComboSize = fCombo.getBounds();
                stackComboSize.x = fLabel.getX();
                stackComboSize.width += fLabel.getWidth();
                fCombo.setBounds(stackComboSize);
                fLabel.setSize(0,0);
            }            
        }
    }
    
    
    /**
     * Indicate whether a given M-file is found in the current stack.
     * 
     * @param filename The full pathname of the file to be checked for on the stack.
     * @return Whether the file is found on the stack.
     */
    public boolean isFunctionOnStack(String filename) {
        return fCombo.isFunctionOnStack(filename);
    }

    /** Armed (while the mnemonic key is held), the label shows its mnemonic. */
    public void setArmed(boolean armed) {
        if (fShowLabel) {
            fLabel.setArmed(armed);
        }
    }
}
