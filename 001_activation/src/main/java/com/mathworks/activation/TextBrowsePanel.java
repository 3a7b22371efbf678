/*
 * Lays out a label, a stretching text field and a Browse button in one row, for entering the path
 * of an image file. Browse opens an AWT file dialog on macOS and a Swing file chooser on other
 * platforms. The Swing chooser is filtered to common image extensions, and either dialog writes
 * the chosen path into the field. The field's text is the panel's value, read and written through
 * getValue and setValue. Spacing, the owning wizard and strings come from the panel passed to the
 * constructor.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;
import com.mathworks.util.PlatformInfo;

import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

class TextBrowsePanel extends JPanel {
    private WIButton browseButton;
    private JTextField textField;
    /**
     * Extensions are stored in lower case and compared ignoring case, so "PHOTO.JPG" matches
     * "jpg".
     */
    private static final String[] extensionArray = new String[]{"tif", "tiff", "mpt", "png", "jpg", "jpeg", "gif", "bmp"};
    private WIResourceBundle res;
    private InstWizard app;

    TextBrowsePanel(WIPanel panel, String label) {
        this.textField = WISwingComponentFactory.createTextField();
        WILabel lab = new WILabel(label, false);
        this.app = panel.getApp();
        this.res = this.app.getResources();
        this.browseButton = this.app.getButtonFactory().createBrowseButton(new BrowseAction());

        this.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Half the panel spacing separates the three cells, and the outer edges of the row get no
        // inset.
        int hsp = panel.getSpace() / 2;
        gbc.insets = new Insets(0, 0, 0, hsp);
        this.add(lab, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0, hsp, 0, hsp);
        // Only the text field takes extra width; the Browse button has its weight set back to
        // zero.
        gbc.weightx = 1.0D;
        this.add(this.textField, gbc);
        gbc.gridx = 2;
        gbc.insets = new Insets(0, hsp, 0, 0);
        gbc.weightx = 0.0D;
        this.add(this.browseButton, gbc);
    }

    WIButton getBrowseButton() {
        return this.browseButton;
    }

    JComponent getInputField() {
        return this.textField;
    }

    JTextField getTextField() {
        return this.textField;
    }

    String getValue() {
        return this.textField.getText();
    }

    void setValue(String value) {
        this.textField.setText(value);
    }

    private final class BrowseAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            String title = TextBrowsePanel.this.res.getString("browse.title");
            // On macOS the AWT FileDialog opens in load mode (0) with no image filter. A cancelled
            // dialog returns a null directory or file, and the field is then left unchanged.
            if (PlatformInfo.isMacintosh()) {
                FileDialog fd = new FileDialog(TextBrowsePanel.this.app, title, 0);
                fd.setVisible(true);
                String dir = fd.getDirectory();
                String file = fd.getFile();
                if (dir != null && file != null) {
                    String fullName = dir + file;
                    TextBrowsePanel.this.textField.setText(fullName);
                }
            } else {
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setFileFilter(new TextBrowsePanel.ImageFilter());
                fileChooser.setDialogTitle(title);
                // Mode 0 selects files only.
                fileChooser.setFileSelectionMode(0);
                fileChooser.setApproveButtonText(TextBrowsePanel.this.res.getString("button.select"));
                fileChooser.setApproveButtonMnemonic(TextBrowsePanel.this.res.getString("button.select.mnemonic").hashCode());
                // A null approve text keeps the Select text set just above. A result of 0
                // (approve) happens only when the user confirms, so a cancel or an error leaves
                // the field untouched.
                int value = fileChooser.showDialog(TextBrowsePanel.this.app, null);
                if (value == 0) {
                    String file = fileChooser.getSelectedFile().getAbsolutePath();
                    TextBrowsePanel.this.textField.setText(file);
                }
            }

        }
    }

    private final class ImageFilter extends FileFilter {
        private ImageFilter() {

        }

        public boolean accept(File f) {
            boolean accept = false;
            // Directories are always accepted so the user can move through folders in the chooser.
            if (f.isDirectory()) {
                accept = true;
            } else {
                String filename = f.getName();
                // The extension is whatever follows the last dot. With no dot, lastIndexOf returns
                // -1 and the whole name is compared instead. For example, "notes.PNG" yields "PNG"
                // and is accepted.
                String filetype = filename.substring(filename.lastIndexOf(".") + 1);
                if (filetype != null) {
                    for (String aExtensionArray : extensionArray) {
                        if (aExtensionArray.equalsIgnoreCase(filetype)) {
                            accept = true;
                        }
                    }
                }
            }

            return accept;
        }

        public String getDescription() {
            return TextBrowsePanel.this.res.getString("onlinenow.filter");
        }
    }
}
