/*
 * Lets the user create a new project by editing a tentative project from DocumentManager, which is
 * kept only if OK succeeds. The constructor builds name and location fields with validators, fills
 * them from the tentative project, and points the parent context at that project's contents.
 * Document listeners push each edit into the tentative project right away, and an add-files link
 * adds chosen files to it. OK is enabled only while both fields are valid or warned. OK commits
 * the project; Cancel deletes it, restores the project list in the context and then runs the
 * optional return callback on a later event.
 */
package com.mathworks.mde.explorer.dialog;

import com.mathworks.api.explorer.Project;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.control.DocumentActionManager;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mde.explorer.widgets.TextFieldWithBalloonTip;
import com.mathworks.widgets.ValidatableWithHelp;
import com.mathworks.widgets.ValidityWithHelp;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.dialog.BrowseButton;
import com.mathworks.mlwidgets.dialog.PopupDialog;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.ValidationListener;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.IconLink;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The New->Project dialog. Uses a tentative project which is committed or removed
 * depending on the OK/Cancel selection.
 */
public final class NewProjectDialog extends PopupDialog {
    // The project we are editing 
    private final Project fProject;
    
    // The context of the parent window. This is initially set to the tentative
    // project contents, and reset to the project list when we cancel.
    private final DocumentContext fContext;
    /**
     * Optional callback run after a cancel; it is null when the one-argument constructor is used,
     * and doCancel checks for that.
     */
    private final Runnable fReturnCode;
    
    // The two main entry fields in the dialog. Files to add are chosen
    // through a file chooser.
    private final TextFieldWithBalloonTip fNameField;
    private final TextFieldWithBalloonTip fLocationField;
    
    /**
     * Shared by all instances for every label, tip and title string.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");
    
    /**
     * Create a NewProject dialog
     */
    public NewProjectDialog(DocumentContext context) {
        // No return callback is given, so cancelling only deletes the project and hides the
        // dialog.
        this(context, null);
    }
    
    public NewProjectDialog(DocumentContext context, Runnable returnCode) {
        fReturnCode = returnCode;
        fContext = context;
        
        // Reads both fields' current validity instead of using newValidity, because either field
        // can fire it. OK is enabled only when each field is VALID or WARNING. For example, a name
        // whose project file exists (WARNING) with an existing folder (VALID) enables OK, while
        // any INVALID field disables it.
        final ValidationListener validationListener = new ValidationListener() {
            public void validityChanged(final Validity oldValidity, final Validity newValidity) {
                Validity nameValidity = fNameField.getTextField().getValidity();
                Validity locationValidity = fLocationField.getTextField().getValidity();
                
                setOkEnabled((nameValidity == Validity.VALID || nameValidity == Validity.WARNING) &&
                             (locationValidity == Validity.VALID  || locationValidity == Validity.WARNING));
            }
        };
        
        ValidatableWithHelp nameValidatable = new ValidatableWithHelp() {
            public ValidityWithHelp getValidity(final String name) {
                // Checks run on the trimmed name in order: empty gives INVALID, then any character
                // rejected by isValidProjectNameChar gives INVALID, then the existing-file check.
                String trimmed = name.trim();
                if (trimmed.length() == 0) {
                    return new ValidityWithHelp(Validity.INVALID, sRes.getString("newproject.tip.name.notempty"));
                }
                
                for (int i = 0; i < trimmed.length(); i++) {
                    if (!DocumentManager.isValidProjectNameChar(trimmed.charAt(i))) {
                        return new ValidityWithHelp(Validity.INVALID, sRes.getString("newproject.tip.name.invalid"));
                    }
                }
                
                // Looks for location/name plus the project file extension. A match is only a
                // WARNING, so the user may still press OK with that name.
                if (new File(new File(fLocationField.getText().trim()), trimmed.trim() + DocumentManager.getProjectFileExtension()).exists()) {
                    return new ValidityWithHelp(Validity.WARNING, sRes.getString("newproject.tip.name.exists"));
                }
                
                return new ValidityWithHelp(Validity.VALID);
            }

            public ValidityWithHelp getValidityWhenBlank() {
                return new ValidityWithHelp(Validity.INVALID, sRes.getString("newproject.tip.name.notempty"));
            }
        };
        
        // Shared by both fields: the balloon is anchored at the horizontal centre of the dialog's
        // top edge.
        ReturnRunnable balloonPosition = new ReturnRunnable<Point>() {
            public Point run() {
                return new Point(getComponent().getWidth() / 2, 0);
            }
        };
        
        fNameField = new TextFieldWithBalloonTip(getComponent(), nameValidatable, balloonPosition);
        fNameField.getTextField().setName("ProjectNameField");
        fNameField.getTextField().setColumns(20);
        
        ValidatableWithHelp locationValidatable = new ValidatableWithHelp() {
            public ValidityWithHelp getValidity(final String location) {
                String trimmed = location.trim();
                
                if (trimmed.length() == 0) {
                    return new ValidityWithHelp(Validity.INVALID, sRes.getString("newproject.tip.location.notempty"));
                }
                
                // Order matters: an existing path that is not a directory gets the directory
                // message, a missing path gets the "exist" message, and only an existing directory
                // is VALID.
                boolean exists = new File(trimmed).exists();
                boolean isDirectory = new File(trimmed).isDirectory();
                
                if (exists && !isDirectory) {
                    return new ValidityWithHelp(Validity.INVALID, sRes.getString("newproject.tip.location.directory"));
                }
                
                if (!exists) {
                    return new ValidityWithHelp(Validity.INVALID, sRes.getString("newproject.tip.location.exist"));
                }
                
                return new ValidityWithHelp(Validity.VALID);
            }
            
            public ValidityWithHelp getValidityWhenBlank() {
                return new ValidityWithHelp(Validity.INVALID, sRes.getString("newproject.tip.location.notempty"));
            }
        };
        
        fLocationField = new TextFieldWithBalloonTip(getComponent(), locationValidatable, balloonPosition);
        fLocationField.getTextField().setName("ProjectLocationField");
        
        // The fields are filled before the document listeners are added, so this initial setText
        // does not call changeProjectName or changeProjectLocation.
        fProject = DocumentManager.createTentativeProject();
        fNameField.setText(fProject.getName());
        // By default the location is the folder holding the tentative project's file.
        fLocationField.setText(fProject.getProjectFile().getParentFile().getAbsolutePath());
        
        // While the dialog is open, the parent window shows the tentative project's contents.
        // doCancel sets the context back to the project list.
        fContext.setCurrent(DocumentUtils.getProjectContents(fProject));

        BrowseButton button = createFolderBrowseButton(fLocationField.getTextField(), sRes.getString("newproject.prompt.location"));
        
        // Every insert or remove in the name field renames the tentative project to the full
        // current text. The listener cannot throw checked exceptions, so an IOException is
        // rethrown unchecked.
        fNameField.getTextField().getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent e) {
                // Keep the tentative project's name in sync with the field
                try {
                    DocumentActionManager.changeProjectName(fProject, fNameField.getText());
                } catch (IOException ioe) {
                    throw new IllegalStateException(ioe);
                }
            }
            
            public void removeUpdate(final DocumentEvent e) {
                // Keep the tentative project's name in sync with the field
                try {
                    DocumentActionManager.changeProjectName(fProject, fNameField.getText());
                } catch (IOException ioe) {
                    throw new IllegalStateException(ioe);
                }
            }
            
            public void changedUpdate(final DocumentEvent e) { }
        });
        
        // Same approach for the location field: each edit moves the tentative project to a File
        // built from the field's current text.
        fLocationField.getTextField().getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent e) {
                // Keep the tentative project's location in sync with the field
                try {
                    DocumentActionManager.changeProjectLocation(fProject, new File(fLocationField.getText()));
                } catch (IOException ioe) {
                    throw new IllegalStateException(ioe);
                }
            }
            
            public void removeUpdate(final DocumentEvent e) {
                // Keep the tentative project's location in sync with the field
                try {
                    DocumentActionManager.changeProjectLocation(fProject, new File(fLocationField.getText()));
                } catch (IOException ioe) {
                    throw new IllegalStateException(ioe);
                }
            }
            
            public void changedUpdate(final DocumentEvent e) { }
        });
        
        IconLink addFiles = new IconLink("AddFilesLink", sRes.getString("newproject.link.addfiles"), DocumentIcon.ADD_FILE.getIcon(), new Runnable() {
            public void run() {
                MJFileChooser chooser = createFileChooser();
                // The chooser opens in the MATLAB current working directory, not in the project
                // location.
                chooser.setCurrentDirectory(new File(MatlabPath.getCWD()));
                chooser.setDialogType(MJFileChooser.OPEN_DIALOG);
                chooser.setDialogTitle(sRes.getString("newproject.addfiles.title"));
                chooser.setMultiSelectionEnabled(true);
                
                // Files are added only when the approve button is used. Multi-selection lets one
                // pick return several files, which are added in a single call.
                int ret = chooser.showDialog(getComponent(), sRes.getString("newproject.addfiles.approvebutton"));
                // Files are added only for APPROVE_OPTION. Multi-selection lets
                // the chooser return several files in one call.
                if (ret == MJFileChooser.APPROVE_OPTION) {
                    try {
                        DocumentManager.addFilesToProject(fProject, Arrays.asList(chooser.getSelectedFiles()));
                    } catch (IOException ioe) {
                        throw new IllegalStateException(ioe);
                    }
                }
            }
        });
        
        // The dialog is locked while the preferences dialog is shown, and unlocked on a later
        // event-queue pass.
        new IconLink("Preferences", sRes.getString("newproject.link.preferences"), null, new Runnable() {
           public void run() {
               lock();
               MLPrefsDialogServices.showPrefsDialog(sRes.getString("title"));
               SwingUtilities.invokeLater(new Runnable() {
                   public void run() {
                       unlock();
                   }
               });
           }
        });
                
        // Grid: row 0 holds the name label and field, row 1 holds the location label, field and
        // browse button, and row 2 holds the add-files link. Only the text fields stretch (weightx
        // 1).
        MJPanel main = new MJPanel(new GridBagLayout());
        GridBagConstraints mainConstraints = new GridBagConstraints();
        mainConstraints.gridx = 0;
        mainConstraints.gridy = 0;
        mainConstraints.fill = GridBagConstraints.NONE;
        mainConstraints.weightx = 0;
        mainConstraints.weighty = 0;
        mainConstraints.anchor = GridBagConstraints.WEST;
        mainConstraints.insets = new Insets(2, 2, 2, 2);
        main.add(new MJLabel(sRes.getString("newproject.label.name")), mainConstraints);

        mainConstraints.gridx++;
        mainConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainConstraints.weightx = 1;
        main.add(fNameField.getTextField(), mainConstraints);
        
        mainConstraints.gridy++;
        mainConstraints.gridx = 0;
        mainConstraints.fill = GridBagConstraints.NONE;        
        mainConstraints.weightx = 0;
        main.add(new MJLabel(sRes.getString("newproject.label.location")), mainConstraints);
        
        mainConstraints.gridx++;
        mainConstraints.weightx = 1;
        mainConstraints.fill = GridBagConstraints.HORIZONTAL;
        main.add(fLocationField.getTextField(), mainConstraints);

        mainConstraints.gridx++;
        mainConstraints.weightx = 0;
        mainConstraints.fill = GridBagConstraints.NONE;
        main.add(button, mainConstraints);
        
        // Column 1 puts the link under the text fields. The zero left inset lines it up with their
        // edges.
        mainConstraints.gridx = 1;
        mainConstraints.gridy++;
        mainConstraints.insets = new Insets(2, 0, 2, 2);
        main.add(addFiles.getComponent(), mainConstraints);
        
        addSection(sRes.getString("newproject.section.main"), main);
        
        addOkCancelButtons(new Runnable() {
            public void run() {
                doOk();
            }
        }, new Runnable() {
            public void run() {
                doCancel();
            }
        });
        
        // The validation listener is added last, after both fields exist and hold their initial
        // text.
        fNameField.getTextField().addValidationListener(validationListener);
        fLocationField.getTextField().addValidationListener(validationListener);
        
        getComponent().setName("NewProjectDialog");
    }

    private void doOk() {
        // Commit and hide; report a failure to the user
        try {
            // Commit comes before hide, so on an IOException the dialog stays open with an error
            // box. The user can then retry or cancel.
            DocumentManager.commitTentativeProject(fProject);
            hide();
        } catch (IOException e) {
            MJOptionPane.showMessageDialog(Explorer.getInstance(), sRes.getString("newproject.error"), sRes.getString("newproject.error.title"), MJOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Order: delete the tentative project, restore the project list in the context, hide, then run
     * the return callback.
     */
    private void doCancel() {
        // Delete the tentative project
        DocumentManager.deleteTentativeProject(fProject);
        
        // Reset the document context, hide, and run the return code afterwards
        fContext.setCurrent(DocumentManager.getProjectList());
        hide();
        // Deferred so the callback runs after the hide has been processed on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fReturnCode != null) {
                    fReturnCode.run();
                }
            }
        });
    }
    
    /**
     * Return the Project created by this dialog. Always returns the same instance.
     */
    public Project getProject() {
        // The same tentative instance is used for the dialog's whole life, whether it was
        // committed or deleted.
        return fProject;
    }
    
    /** 
     * Override show so that the cursor is set to the name field once the
     * dialog has been shown.
     */
    @Override
    public void show(final Component component, final int x, final int y) {
        super.show(component, x, y);
        
        // Deferred so the focus request comes after the popup is visible. setCaretPosition moves
        // both dot and mark, so after selectAll the caret is left at the end of the name with
        // nothing selected.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final ValidatableTextField textField = fNameField.getTextField();
                textField.selectAll();
                textField.setCaretPosition(textField.getText().length());
                textField.requestFocus();
            }
        });
    }
}
