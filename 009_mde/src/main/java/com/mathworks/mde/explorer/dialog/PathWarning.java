/*
 * Builds a transparent warning panel. A warning icon spans two text lines, and below them sits a
 * sub-panel of three named links. Column 0 holds the icon, column 1 holds the lines, and row 2
 * holds the links across both columns. The private add overload makes every label transparent
 * before it is added.
 */
package com.mathworks.mde.explorer.dialog;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.IconLink;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

public class PathWarning extends MJPanel {

    /**
     * Shared bundle for the warning lines and link texts.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");
    
    public PathWarning(final Document doc) {
        setLayout(new GridBagLayout());
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
              
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // gridheight 2 lets the icon span both text rows.
        gridBagConstraints.gridheight = 2;
        add(new MJLabel(DialogIcon.WARNING.getIcon()), gridBagConstraints);
        
        // Create label
        gridBagConstraints.gridheight = 1;
        // gridheight goes back to 1 so each text line takes its own row in column 1.
        gridBagConstraints.gridx = 1;
        add(new MJLabel(sRes.getString("warning.path.line1")), gridBagConstraints);
        
        gridBagConstraints.gridy++;
        add(new MJLabel(sRes.getString("warning.path.line2")), gridBagConstraints);
        
        // Transparent so the parent's background shows through.
        setOpaque(false);
        
        // Sub-panel grid: the two add links sit side by side in row 0, and the turn-off link sits
        // below them in column 0.
        MJPanel sub = new MJPanel(new GridBagLayout());
        sub.setOpaque(false);
        GridBagConstraints subGB = new GridBagConstraints();
        subGB.gridx = 0;
        subGB.gridy = 0;
        subGB.anchor = GridBagConstraints.WEST;
        
        // Add the "Add ___ to Path" link
        IconLink addToPath = new IconLink("AddToPathLink", sRes.getString("warning.path.addfolder"), null, new Runnable() {
           public void run() {
               
           }
        });
        sub.add(addToPath.getComponent(), subGB);
        
        subGB.gridx++;
        
        // Add the "Add project to Path" link
        IconLink addProjectToPath = new IconLink("AddProjectToPathLink", sRes.getString("warning.path.addproject"), null, new Runnable() {
           public void run() {
               
           }
        });
        sub.add(addProjectToPath.getComponent(), subGB);
        
        subGB.gridx = 0;
        subGB.gridy++;
        
        // Add the "Turn off Feature" link
        IconLink turnOff = new IconLink("HideLink", sRes.getString("warning.path.turnoff"), null, new Runnable() {
           public void run() {
               
           }
        });
        sub.add(turnOff.getComponent(), subGB);
        
        // Row 2 spans both columns and fills horizontally, with a 10-pixel gap above.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(10, 3, 0, 3);
        gridBagConstraints.weightx = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        
        add(sub, gridBagConstraints);
    }
    
    /**
     * Chosen over the inherited add for every MJLabel argument, since it is the more specific
     * overload. Calls on sub and with MJPanel arguments still use the inherited method.
     */
    private void add(final MJLabel label, final Object constraints) {
        label.setOpaque(false);
        super.add(label, constraints);
    }
}
