package com.mathworks.mde.functionbrowser;

import com.mathworks.mde.cmdwin.CmdWin;
import com.mathworks.mde.cmdwin.XCmdWndView;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Asks where a floating function browser inserts a function when the text last edited outside the
 * Command Window could take it too: into the Command Window, or into that text.
 */
class TargetDialog extends MJDialog
{
    /** The editable text, other than the Command Window's and the browser's own, that last had the focus. */
    private static JTextComponent sLastTextTarget;

    static
    {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", e -> {
            Object owner = e.getNewValue();
            if (owner instanceof JTextComponent && ((JTextComponent) owner).isEditable() && !(owner instanceof XCmdWndView)
                    && !(SwingUtilities.getWindowAncestor((Component) owner) instanceof FunctionBrowser))
            {
                sLastTextTarget = (JTextComponent) owner;
            }
        });
    }

    TargetDialog(FunctionBrowser owner, String insertText)
    {
        super(owner);
        setName("FunctionBrowser:TargetDialog");
        build(insertText);
    }

    /** Fills the dialog with a button for each place the text can go. */
    void build(final String insertText)
    {
        MJPanel panel = new MJPanel(new BorderLayout(0, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        panel.add(new MJLabel(insertText), BorderLayout.NORTH);
        MJPanel buttons = new MJPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        MJButton commandWindow = new MJButton(CmdWin.getInstance().getTitle());
        commandWindow.setName("CommandWindowTarget");
        commandWindow.addActionListener(e -> {
            setVisible(false);
            insertToCommandWindow(insertText);
        });
        buttons.add(commandWindow);
        final JTextComponent target = sLastTextTarget;
        if (target != null)
        {
            Window window = SwingUtilities.getWindowAncestor(target);
            MJButton text = new MJButton(window instanceof java.awt.Frame ? ((java.awt.Frame) window).getTitle() : target.getName());
            text.setName("TextTarget");
            text.addActionListener(e -> {
                setVisible(false);
                target.replaceSelection(insertText);
                target.requestFocusInWindow();
            });
            buttons.add(text);
        }
        panel.add(buttons, BorderLayout.CENTER);
        setContentPane(panel);
        pack();
    }

    /** Whether text other than the Command Window's could take the function too. */
    static boolean isTargetAmbiguous()
    {
        return sLastTextTarget != null && sLastTextTarget.isShowing();
    }

    /** Types the text into the Command Window at its caret. */
    static void insertToCommandWindow(String insertText)
    {
        JTextComponent text = findCommandWindowText(CmdWin.getInstance());
        if (text != null)
        {
            text.replaceSelection(insertText);
            text.requestFocusInWindow();
        }
    }

    private static JTextComponent findCommandWindowText(Container container)
    {
        for (Component child : container.getComponents())
        {
            if (child instanceof XCmdWndView)
            {
                return (JTextComponent) child;
            }
            if (child instanceof Container)
            {
                JTextComponent found = findCommandWindowText((Container) child);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
