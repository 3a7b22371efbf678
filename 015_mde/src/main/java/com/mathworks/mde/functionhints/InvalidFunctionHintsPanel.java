package com.mathworks.mde.functionhints;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MPopup;
import com.mathworks.services.FontPrefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * This panel is the content shown to the user when a function hints text needs to be shown
 * but no function could be found for the context.
 * @see com.mathworks.mde.functionhints.FunctionHintsPanel
 */
class InvalidFunctionHintsPanel extends MJPanel implements FunctionHintsContent
{
    private static final String resStr = "com.mathworks.mde.functionhints.resources.RES_FunctionHints";
    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);

    /**
     * The message is fixed, taken from the resource bundle, so no function call or hint text is
     * needed.
     */
    InvalidFunctionHintsPanel()
    {
        super( new BorderLayout(5, 0) );
        
        MJLabel hintsLabel = new MJLabel(resources.getString("InvalidFunctionHintsPanel.NoFunc"));
        hintsLabel.setName("FunctionHints:InvalidHintLabel");
        hintsLabel.setBackground(UIManager.getColor("ToolTip.background"));
        hintsLabel.setForeground(UIManager.getColor("ToolTip.foreground"));
        hintsLabel.setFocusable(false);
        Font baseFont = FontPrefs.getCodeFont();
        // Same sizing rule as FunctionHintsPanel: one point smaller than the code font, never
        // below 10.
        double fontSize = baseFont.getSize() - 1.0 >= 10.0 ? baseFont.getSize() - 1.0 : 10.0;
        Font f = baseFont.deriveFont((float)fontSize);
        hintsLabel.setFont(f);
        hintsLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));

        // The whole popup
        this.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 0));
        this.setBackground(UIManager.getColor("ToolTip.background"));
        this.setBorder(BorderFactory.createLineBorder(Color.darkGray));
        this.add(hintsLabel, BorderLayout.CENTER);        
        this.setFocusable(false);
    }

    /**
     * Returns null since there is no scrollpane in this content.
     */
    public JScrollPane getScrollPane()
    {
        // Callers must check for null before scrolling.
        return null;
    }

    /**
     * Gets the actual Popup window to set its properties, i.e. focusability.
     * @return The popup window
     */
    public Window getPopupWindow()
    {
        return (Window)getTopLevelAncestor();
    }
    
    /**
     * Gets the current function hints content, which is null, since no functions were
     * found.
     * @return null
     */
    public String getContent()
    {
        // While this panel is showing, FunctionHints.getContent also returns null, the same as
        // when nothing is shown.
        return null;
    }
    
    /**
     * Creates a popup with this content.
     */
    public void createPopup(JTextComponent textAreaHost)
    {
        // Same setup as FunctionHintsPanel: preferred size, and a window that cannot take focus so
        // typing stays in the host.
        MPopup popup = MPopup.getResizablePopup(textAreaHost, this, 0, 0);
        popup.setSize(this.getPreferredSize());
        popup.setName("FunctionHints");
        ((Window)this.getTopLevelAncestor()).setFocusableWindowState(false);
    }
}
