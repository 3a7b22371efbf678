/*
 * Modal dialog that wraps a MainFileSettingsPanel built from the main file and project file, with
 * OK, Cancel and Help buttons below it. OK commits the panel's changes only after they validate
 * and then closes the dialog. Cancel closes without committing, and Help opens the panel's context
 * help topic. The dialog is packed, centered and then shown by a deferred call.
 */
package com.mathworks.mde.projects;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.projects.view.MainFileSettingsPanel;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog for setting the Main File.
 */
class MainFileDialog extends MJDialog {

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.projects.resources.RES_ProjectExplorer");
    private MainFileSettingsPanel fSettingsPanel;

    public MainFileDialog(Frame owner, File mainFile, File projectFile) {
        // The true argument makes the dialog modal.
        super(owner, sRes.getString("main.title"), true);

        setLayout(new BorderLayout());

        // Add the settings page
        fSettingsPanel = new MainFileSettingsPanel(mainFile, projectFile);
        add(fSettingsPanel, BorderLayout.CENTER);

        // Add actions
        MJButton okButton = new MJButton(new OKAction(MJUtilities.intlString("labelOK")));
        MJButton helpButton = new MJButton(new HelpAction(MJUtilities.intlString("labelHelp")));
        JPanel buttonPanel = ButtonBarFactory.buildOKCancelHelpBar(okButton,
                new MJButton(new CancelAction(MJUtilities.intlString("labelCancel"))),
                helpButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        add(buttonPanel, BorderLayout.SOUTH);

        setCloseOnEscapeEnabled(true);

        // Packing first gives the window its final size, so centering places it correctly.
        pack();
        WindowUtils.centerWindowOnScreen(this);

        // Show the dialog *after* the constructor completes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MainFileDialog.this.show();
            }
        });
    }

    private class HelpAction extends MJAbstractAction {
        public HelpAction(String name) {
            super(name);
            setComponentName("HelpAction");
        }

        public void actionPerformed(ActionEvent event) {
            // Show the help here
            MLHelpServices.cshDisplayTopic(fSettingsPanel.getHelp().getHelpMapPath(),
                    fSettingsPanel.getHelp().getHelpTopicKey());
        }
    }

    private class OKAction extends MJAbstractAction {
        public OKAction(String name) {
            super(name);
            setComponentName("OKAction");
        }

        public void actionPerformed(ActionEvent event) {
            // If validation fails, nothing is committed and the dialog stays open for the user to
            // correct the settings.
            if (fSettingsPanel.validateChanges(null)) {
                fSettingsPanel.commitChanges(null);
                closeDialog();
            }
        }
    }

    private class CancelAction extends MJAbstractAction {
        public CancelAction(String name) {
            super(name);
            setComponentName("CancelAction");
        }

        public void actionPerformed(ActionEvent event) {
            closeDialog();
        }
    }

    /**
     * Hides the window, releases it, and drops the reference to the settings panel. Both OK and
     * Cancel end here.
     */
    private void closeDialog() {
        hide();
        dispose();
        fSettingsPanel = null;
    }
}
