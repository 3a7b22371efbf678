/*
 * Shows a popup, positioned relative to a source component, that renames a project file within its
 * current folder. The name field starts with the project's configuration name and is checked by a
 * ProjectNameValidator built from the project's file, so the existing file itself is not flagged.
 * OK, which Enter in the field also triggers, adds .prj when missing, points the project at the
 * new file, records its path under LAST_OPEN_FILE and hides the popup. Cancel only hides the
 * popup.
 */
package com.mathworks.mde.deploytool;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mlwidgets.dialog.PopupDialog;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.ValidationListener;
import com.mathworks.mwswing.validation.Validity;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Holds only the static invoke; the private constructor prevents instances.
 */
final class RenameDialog
{
    private RenameDialog()
    {
    }

    static void invoke(final Project project, Component source)
    {
        final PopupDialog popup = new PopupDialog();
        final MJButton okButton = new MJButton(BuiltInResources.getString("button.ok"));
        final MJButton cancelButton = new MJButton(BuiltInResources.getString("button.cancel"));
        final ValidatableTextField nameField = new ValidatableTextField(
            new ProjectNameValidator(project.getFile()).withoutHelp());
        nameField.setColumns(25);
        nameField.setText(project.getConfiguration().getName());
        final JPanel buttonBar = ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
        buttonBar.setOpaque(false);

        CellConstraints cons = new CellConstraints();
        MJPanel panel = new MJPanel(new FormLayout("3dlu, fill:d, 3dlu, fill:d:grow, 3dlu",
                                                   "3dlu, d, 8dlu:grow, d, 3dlu"));
        panel.add(new MJLabel(BuiltInResources.getString("rename.prompt.label")),
                  cons.xy(2, 2));
        panel.add(nameField, cons.xy(4, 2));
        panel.add(buttonBar,  cons.xyw(2, 4, 3));

        okButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Follows the same suffix rule as ProjectNameValidator: the test ignores case,
                    // so "x.PRJ" keeps its suffix and "x" becomes "x.prj", placed in the current
                    // file's folder.
                    String name = nameField.getText().trim();
                    if(!name.toLowerCase(Locale.ENGLISH).endsWith(".prj".toLowerCase(Locale.ENGLISH)))
                    {
                        name = name + ".prj";
                    }
                    File f = new File(project.getFile().getParentFile(), name);
                    project.setFile(f);
                    DeployToolPrefs.LAST_OPEN_FILE.set(f.getAbsolutePath());
                    popup.hide();
                }
            });
        cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    popup.hide();
                }
            });
        nameField.addValidationListener(new ValidationListener()
            {
                public void validityChanged(Validity oldValidity, Validity newValidity)
                {
                    // Any result other than INVALID, including the existing-file WARNING, leaves
                    // OK enabled.
                    okButton.setEnabled(newValidity != Validity.INVALID);
                }
            });
        nameField.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent e)
                {
                    if(e.getKeyCode() == KeyEvent.VK_ENTER)
                    {
                        // Enter is routed through the OK button, so it is subject to the same
                        // enabled state.
                        okButton.doClick();
                    }
                }
            });
        // Sets the initial state, because the listener only reports later validity changes.
        okButton.setEnabled(nameField.getValidity() != Validity.INVALID);
        popup.addSection(BuiltInResources.getString("rename.title"), panel);
        // Deferred until after invoke returns, by which time the popup is showing, so the field
        // can take focus and select its text.
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    nameField.requestFocus();
                    nameField.selectAll();
                }
            });
        popup.show(source, 0, source.getHeight());
    }
}
