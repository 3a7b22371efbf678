/*
 * Shows a resizable dialog with a message above an editable MATLAB-syntax text pane that starts
 * with argText; OK passes the edited text to argOkCode and hides the dialog, while Cancel only
 * hides it.
 */
package com.mathworks.mde.explorer.dialog;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jidesoft.swing.MultilineLabel;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MKit;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class MCodeDialog extends MJDialog {
    
    private final SyntaxTextPane fTextPane;
    
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    public MCodeDialog(String argTitle, String argMessage, final String argText, final ParameterRunnable<String> argOkCode)
    {
        super((Frame)SwingUtilities.windowForComponent(Explorer.getInstance()), argTitle);
        setResizable(true);

        MultilineLabel myLabel = new MultilineLabel(argMessage);
        
        fTextPane = new SyntaxTextPane();
        // The kit is registered under the same content type that its getContentType returns and
        // that setContentType selects next, so the pane edits its text with this MKit.
        fTextPane.registerEditorKit("text/m-MATLAB", new MKit()
        {
            @Override
            public String getContentType()
            {
                return "text/m-MATLAB";
            }

            protected boolean isFollowingMLintPreference()
            {
                return(true);
            }
        });
        fTextPane.setContentType("text/m-MATLAB");
        fTextPane.setShowLineNumbers(false, false);
        fTextPane.setText(argText);
        
        MJButton myOkButton = new MJButton(sRes.getString("button.ok"));
        MJButton myCancelButton = new MJButton(sRes.getString("button.cancel"));

        myOkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The text is read when OK is clicked, so the callback gets the edited text; the
                // dialog hides only after the callback returns.
                argOkCode.run(fTextPane.getText());
                setVisible(false);
            }
        });

        myCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });

        JPanel myButtonBar = ButtonBarFactory.buildOKCancelBar(myOkButton, myCancelButton);

        // Message on top, the scrollable editor in the center taking the extra space, and buttons
        // at the bottom, all inside a 5-pixel border.
        MJPanel myContentPane = new MJPanel(new BorderLayout(5, 5));
        myContentPane.add(new MJScrollPane(fTextPane), BorderLayout.CENTER);
        myContentPane.add(myLabel, BorderLayout.NORTH);
        myContentPane.add(myButtonBar, BorderLayout.SOUTH);
        myContentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        setLayout(new BorderLayout());
        add(myContentPane, BorderLayout.CENTER);
        // Starts at a fixed 640 by 480 instead of being packed, then is centered over the window
        // that holds the Explorer component.
        setSize(640, 480);
        WindowUtils.centerWindowOnParent(this);
    }
}
