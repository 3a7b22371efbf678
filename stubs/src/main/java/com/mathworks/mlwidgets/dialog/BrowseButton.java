// Stand-in for the maker's shared widgets: a "..." button that chooses a folder for a text field.
package com.mathworks.mlwidgets.dialog;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

public final class BrowseButton extends MJButton {
    private BrowseButton() {
        super("...");
    }

    public static BrowseButton createFolderBrowseButton(final JTextComponent field, final String title) {
        final BrowseButton button = new BrowseButton();
        button.addActionListener(e -> {
            final MJFileChooser chooser = new MJFileChooser(new File(field.getText().trim()));
            chooser.setDialogTitle(title);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(button) == JFileChooser.APPROVE_OPTION) {
                field.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        return button;
    }

    /** A "..." button that chooses a file (one the filters accept, when there are any) for the field. */
    public static BrowseButton createFileBrowseButton(final JTextComponent field, final boolean save, final String title,
                                                      final javax.swing.filechooser.FileFilter[] filters) {
        final BrowseButton button = new BrowseButton();
        button.addActionListener(e -> {
            final MJFileChooser chooser = new MJFileChooser(new File(field.getText().trim()));
            chooser.setDialogTitle(title);
            for (javax.swing.filechooser.FileFilter filter : filters) {
                chooser.addChoosableFileFilter(filter);
            }
            int answer = save ? chooser.showSaveDialog(button) : chooser.showOpenDialog(button);
            if (answer == JFileChooser.APPROVE_OPTION) {
                field.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        return button;
    }
}
