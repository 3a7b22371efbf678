/*
 * createPrefsPanel reads the stored option bits into new widgets held in static fields, and
 * commitPrefsChanges later reads those widgets back, so it must follow a createPrefsPanel call.
 * Each new panel replaces the widgets of the last one.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.services.Prefs;

import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MGridLayout;

/**
 * The Command Window's page setup: whether printing shows a header, wraps lines, and prints in colour
 * or in black and white. The choices are kept in the CommandWindowPrintOptions preference.
 */
class CmdWinPrinterPageSetup
{
    private static JCheckBox sHeader;
    private static JCheckBox sWrap;
    private static JRadioButton sColor;

    static Component createPrefsPanel()
    {
        int options = CmdWinPrefs.getPrintOptions();
        MJPanel panel = new MJPanel(new MGridLayout(0, 1, 4, 4, 0));
        sHeader = new JCheckBox("Print header", (options & CmdWinPrefs.PRINT_HEADER) != 0);
        sWrap = new JCheckBox("Wrap lines", (options & CmdWinPrefs.PRINT_LINE_WRAP) != 0);
        sColor = new JRadioButton("Print in colour", (options & CmdWinPrefs.SYNTAX_COLOR) != 0);
        JRadioButton blackAndWhite = new JRadioButton("Print in black and white", (options & CmdWinPrefs.SYNTAX_COLOR) == 0);
        ButtonGroup group = new ButtonGroup();
        group.add(sColor);
        group.add(blackAndWhite);
        panel.add(sHeader);
        panel.add(sWrap);
        panel.add(sColor);
        panel.add(blackAndWhite);
        return panel;
    }

    static void commitPrefsChanges(boolean commit)
    {
        // A cancelled dialog (commit false) or a panel that was never built leaves the preference
        // untouched.
        if (!commit || sHeader == null)
        {
            return;
        }
        // Starts from the current bits so that any option this panel does not show survives the
        // write.
        int options = CmdWinPrefs.getPrintOptions();
        options = set(options, CmdWinPrefs.PRINT_HEADER, sHeader.isSelected());
        options = set(options, CmdWinPrefs.PRINT_LINE_WRAP, sWrap.isSelected());
        options = set(options, CmdWinPrefs.SYNTAX_COLOR, sColor.isSelected());
        // The colour and black-and-white bits are always set opposite to each other, following the
        // colour radio button.
        options = set(options, CmdWinPrefs.SYNTAX_BW, !sColor.isSelected());
        Prefs.setIntegerPref("CommandWindowPrintOptions", options);
    }

    private static int set(int options, int bit, boolean on)
    {
        // Sets or clears only the given bit: with options 5 and bit 4, on gives 5 and off gives 1.
        return on ? options | bit : options & ~bit;
    }
}
