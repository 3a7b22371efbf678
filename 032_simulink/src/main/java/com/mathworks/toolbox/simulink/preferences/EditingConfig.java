/*
 * Preference panel with an instruction text and a button that asks MATLAB to evaluate
 * slprivate('showprefs'). The panel shows a wait cursor until that call reports completion. The
 * static createPrefsPanel builds the panel and keeps the new instance in a static field that the
 * button handler reads later; each call replaces that field. The other static hooks do nothing or
 * return empty strings, so the panel stores no preferences of its own.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class EditingConfig extends PrefsPanel
{
    /**
     * Panel made by the latest createPrefsPanel call; the button handler changes the cursor on
     * this instance.
     */
    private static EditingConfig sPrefsPanel = null;

    private static ResourceBundle sRes;

    static {
        // Loaded once when the class initializes; if the bundle is missing, class initialization
        // fails.
        sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.preferences.resources.RES_EditingConfig");
    }

    public static MJPanel createPrefsPanel() {

        sPrefsPanel = new EditingConfig();

        MJMultilineLabel instructions = new MJMultilineLabel(sRes.getString("editing.text"), true);
        MJPanel pnl = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        final MJButton launchButton = new MJButton(sRes.getString("editing.buttonLabel"));
        launchButton.setName("Launch Model Explorer");
        launchButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Matlab matlab = new Matlab();
                // The current cursor is saved so that the completion callback can put it back.
                final Cursor prev = sPrefsPanel.getCursor();
                sPrefsPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The evaluation runs asynchronously; the observer restores the cursor when it
                // finishes, whatever the status.
                matlab.evalConsoleOutput("slprivate('showprefs')",
                                         new CompletionObserver() {
                                             public void completed(int status, Object result) {
                                                 sPrefsPanel.setCursor(prev);
                                             }
                                         });
            }
        });

        pnl.add(launchButton);

        EditingConfig edit_conf = sPrefsPanel;

        edit_conf.add(instructions);
        edit_conf.add(pnl);

        return sPrefsPanel;
    }

    public static void initPrefsPanel() {

    }

    public static void commitPrefsChanges(boolean doSave) {

    }

    public static String getSetPrefsString(Object prefs) {

        return "";
    }


    public static String getGetPrefsString() {

        return "";
    }

    public EditingConfig() {
        // Two rows: the instructions above the right-aligned button row.
        setLayout(new MGridLayout(2, 1, 4, 4, 0x00020000));
    }
}
