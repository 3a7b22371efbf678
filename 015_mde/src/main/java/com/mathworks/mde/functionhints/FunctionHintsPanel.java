package com.mathworks.mde.functionhints;

import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * This panel is the content shown to the user when a function hints text needs to be shown. 
 * It contains the function hints text in a scroll pane and a hyperlink label
 * which opens Help-on-Selection for the function.
 */
class FunctionHintsPanel extends MJPanel implements FunctionHintsContent
{
    /**
     * Returned by getContent, which FunctionHints.getContent passes through while this panel is
     * showing.
     */
    private JScrollPane fScrollPane;
    private String fContent;

    /**
     * Passed as both size arguments when placing the Help-on-Selection popup.
     */
    private static Dimension HELPONSELECTIONSIZE = new Dimension(520, 380);
    private static Color HELP_STRIPE_COLOR = new Color(240, 240, 240);

    private static final String resStr = "com.mathworks.mde.functionhints.resources.RES_FunctionHints";
    private static final String key = "FunctionHintsPanel.";
    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);

    /** 
     * Creates a new FunctionHintsPanel.
     * @param textAreaHost The textarea to which the popup should be anchored.
     * @param funcCall The function call whose fully qualified name is used for help on selection.
     * @param fHintString The contents of the function help.
     */
    FunctionHintsPanel(final JTextComponent textAreaHost,
                       final MFunctionCall funcCall,
                       final String fHintString)
    {
        super( new BorderLayout(5, 0) );
        
        fContent = fHintString;

        MJLabel hintsLabel = new MJLabel(fHintString);
        hintsLabel.setName("FunctionHints:HintLabel");
        hintsLabel.setBackground(UIManager.getColor("ToolTip.background"));
        hintsLabel.setForeground(UIManager.getColor("ToolTip.foreground"));
        hintsLabel.setFocusable(false);
        Font baseFont = FontPrefs.getCodeFont();
        // One point smaller than the code font, but never below 10. For example, 12 gives 11 and
        // 10 stays 10.
        double fontSize = baseFont.getSize() - 1.0 >= 10.0 ? baseFont.getSize() - 1.0 : 10.0;
        Font f = baseFont.deriveFont((float)fontSize);
        hintsLabel.setFont(f);
        hintsLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));
        
        fScrollPane = new MJScrollPane(hintsLabel);
        // Long hints wrap or are clipped, never scrolled sideways. Vertical paging comes from
        // FunctionHints.dispatchKeyEventToScrollPane.
        fScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fScrollPane.getViewport().setBackground(UIManager.getColor("ToolTip.background"));
        fScrollPane.setBackground(UIManager.getColor("ToolTip.background"));
        fScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));       

        MJPanel bottomPanel = new MJPanel(new BorderLayout(5, 5));
        
        // The Help-on-Selection label
        HyperlinkLabel helpLabel = new HyperlinkLabel("{0}", 
                new HyperlinkLabel.HyperlinkItem[] {
                    new HyperlinkLabel.HyperlinkItem(resources.getString(key + "HOSLink"),
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // The bounds are computed at click time, preferring the area above
                                // the host component.
                                Rectangle popupTrigger = 
                                    WindowUtils.computeTextPopupBounds(HELPONSELECTIONSIZE, HELPONSELECTIONSIZE, 
                                            textAreaHost, WindowUtils.TextPopupLocation.ABOVE_PREFERRED);
                                HelpPopup.showHelp(textAreaHost, getHOSAccel(), popupTrigger,
                                        funcCall.getFullyQualifiedFuncionName());
                            }
                        }, "FunctionHints:HelpHyperlink", "")
                    });
        helpLabel.setBackground(HELP_STRIPE_COLOR);
        // Two points smaller than the code font, with no lower limit. For example, a 10 pt font
        // gives 8.
        helpLabel.setFont(fScrollPane.getFont().deriveFont((float)(baseFont.getSize() - 2.0)));

        bottomPanel.add(helpLabel, BorderLayout.EAST);
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
        bottomPanel.setBackground(HELP_STRIPE_COLOR);

        // The whole popup
        this.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 0));
        this.setBackground(UIManager.getColor("ToolTip.background"));
        this.setBorder(BorderFactory.createLineBorder(Color.darkGray));
        this.add(fScrollPane, BorderLayout.CENTER);        
        this.add(bottomPanel, BorderLayout.SOUTH);
        
        // Neither the panel nor its scroll pane takes focus, so typing stays in the host and its
        // focus listener decides when to close.
        fScrollPane.setFocusable(false);
        this.setFocusable(false);
    }

    /**
     * Returns the scrollpane used in this panel.
     * @return The scrollpane used in this panel.
     */
    public JScrollPane getScrollPane()
    {
        return fScrollPane;
    }

    /**
     * Gets the actual Popup window to set its properties, i.e. focusability.
     * @return The FunctionHintsPanel's popup window
     */
    public Window getPopupWindow()
    {
        // Valid only after createPopup has placed this panel in a popup window.
        return (Window)getTopLevelAncestor();
    }
    
    /**
     * Gets the string used for display of the function hints content.
     * @return The actual function hints content being shown
     */
    public String getContent()
    {
        return fContent;
    }
    
    /**
     * Creates a popup with this content.
     */
    public void createPopup(JTextComponent textAreaHost) 
    {
        // The popup starts at the panel's preferred size. FunctionHints.triggerPopup may then
        // shrink its height to MAXLINES lines.
        MPopup popup = MPopup.getResizablePopup(textAreaHost, this, 0, 0);
        popup.setSize(this.getPreferredSize());
        popup.setName("FunctionHints");
        ((Window)this.getTopLevelAncestor()).setFocusableWindowState(false);
    }
    
    /**
     * Get the Help-on-Selection accelerator.
     */
    private static KeyStrokeList getHOSAccel()
    {
        // Returns the first Emacs-set global binding for help-on-selection, or null when there is
        // none.
        ActionData hosActionData = 
            MatlabKeyBindings.getManager().getActionData("help-on-selection");

        List accelList =
            DefaultKeyBindingSet.EMACS.getActionGlobalKeyBindings(hosActionData);
        
        if (!accelList.isEmpty())
        {
            return (KeyStrokeList)accelList.get(0);
        }
        return null;
    }
}
