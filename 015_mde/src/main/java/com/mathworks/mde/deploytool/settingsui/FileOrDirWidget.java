/*
 * A parameter editor for one file or folder path, built from a validating text field and a browse
 * button placed side by side. The constructor fixes the mode for good: a null filter list means
 * folder browsing, and any list, even an empty one, means file browsing with a private copy of the
 * filters. The text field is the only store of the value. getData reads it back as a File and
 * setData writes an absolute path into it, so typed edits and browse results both reach the
 * document listener.
 */
package com.mathworks.mde.deploytool.settingsui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class FileOrDirWidget extends AbstractParamWidget<File> {
    private final TextFieldWithValidation fFieldWithValidation;
    private final MJTextField fTextField;
    private final MJButton fChooseButton;
    private final MJPanel fContainer;

    private final boolean fDirectory;
    private final List<FileFilter> fFilters;

    public FileOrDirWidget(String id, String tooltip, boolean directory) {
        // Folder mode is encoded as a null filter list. File mode with no filters passes an empty
        // list so that the other constructor still picks file browsing.
        this(id, tooltip, (directory ? null : new ArrayList<FileFilter>(0)));
    }

    public FileOrDirWidget(String id, String tooltip, List<FileFilter> filters) {
        // fFilters stays null only in folder mode, and the button handler reads it only in file
        // mode.
        if (filters == null) {
            fDirectory = true;
            fFilters = null;
        } else {
            fDirectory = false;
            // The caller's list is copied, so later changes to it do not affect the filters used
            // when browsing.
            fFilters = new ArrayList<FileFilter>(filters);
        }

        fFieldWithValidation = new TextFieldWithValidation();
        fTextField = fFieldWithValidation.getTextField();
        fTextField.setName(id + ".field");
        // Both typing and setData change this document, so the listener sees every change to the
        // value.
        fTextField.getDocument().addDocumentListener(createDocumentListener());

        // Column 1 grows to take the spare width, and column 3 holds the button at its default
        // width after a 2dlu gap.
        fContainer = new MJPanel(new FormLayout("fill:d:grow, 2dlu, d", "center:p"));
        fContainer.setOpaque(false);
        CellConstraints cc = new CellConstraints();
        fContainer.add(fTextField, cc.xy(1,1));

        fChooseButton = new MJButton(BuiltInResources.getString("button.browse"));
        fChooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (fDirectory) {
                    // Go for a directory.
                    BrowseUtils.browseFolder(fTextField,
                                             getData(),
                                             new ParameterRunnable<File>() {
                        public void run(File selected) {
                            setData(selected);
                        }
                    });
                } else {
                    // Go for a file
                    File[] selectedFiles = BrowseUtils.browseFile(fTextField, false, getData(), fFilters);
                    // A null result means nothing was chosen and the value is left alone;
                    // otherwise only the first element is kept.
                    if (selectedFiles != null) setData(selectedFiles[0]);
                }
            }
        });
        fChooseButton.setName(id + ".button");
        fContainer.add(fChooseButton, cc.xy(3,1));

        if (tooltip != null) fTextField.setToolTipText(tooltip);
    }

    public void setEnabled(boolean enable) {
        fTextField.setEnabled(enable);
        fChooseButton.setEnabled(enable);
    }

    public void setData(File data) {
        if (data == null) {
            fTextField.setText("");
        } else {
            // Relative files are resolved, so new File("out") shows as the full path under the
            // current working directory.
            fTextField.setText(data.getAbsolutePath());
        }
    }

    public File getData() {
        final File data;

        // Text that is empty or only whitespace yields null. Other text is trimmed first, so "
        // C:\out " gives the File "C:\out".
        if (fTextField.getText().trim().length() == 0) {
            data = null;
        } else {
            data = new File(fTextField.getText().trim());
        }

        return data;
    }

    public Component getComponent() {
        return fContainer;
    }

    @Override
    public void showValidationMessage(ValidationMessage validationnMessage) {
        fFieldWithValidation.setValidationMessage(validationnMessage);
    }

    @Override
    public void clearValidationMessage() {
        fFieldWithValidation.clearValidationMessage();
    }
}
