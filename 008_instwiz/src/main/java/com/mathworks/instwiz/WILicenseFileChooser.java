/*
 * Sets up a file chooser for license files. It starts in the nearest existing directory on the
 * given path, allows only files to be selected, and adds a filter built from the LicenseFileExt
 * extensions, with a localized title, approve label and mnemonic.
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.licensefiles.LicenseFileExt;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser for selecting a license file.
 */
public class WILicenseFileChooser extends JFileChooser {

    private final WIResourceBundle fRes;

    public WILicenseFileChooser(final InstWizard app, final String dir) {
        // walk up to the nearest existing directory
        File file = new File(dir);
        // Walks up through the parents until a directory is found. For example, "/a/b/missing.lic"
        // where only "/a" exists ends at "/a". If no ancestor exists, the loop ends with null.
        while (file != null && !file.isDirectory()) {
            file = file.getParentFile();
        }
        this.setCurrentDirectory(file);

        fRes = app.getResources();
        this.setDialogTitle(fRes.getString("licensefile.browse.title"));
        this.setFileSelectionMode(FILES_ONLY);
        this.setApproveButtonText(fRes.getString("button.select"));
        this.setApproveButtonMnemonic(fRes.getString("button.select.mnemonic").hashCode());
        this.addChoosableFileFilter(new LicenseFileFilter());
    }

    private class LicenseFileFilter extends FileFilter {

        public boolean accept(final File f) {
            boolean ret = false;
            // Directories are always accepted so the user can browse into them. A file matches
            // when its lowercased name ends with the getExt value of any extension.
            if (f.isFile()) {
                for (final LicenseFileExt ext : LicenseFileExt.values()) {
                    if (f.getName().toLowerCase().endsWith(ext.getExt())) {
                        ret = true;
                        break;
                    }
                }
            } else {
                ret = true;
            }

            return ret;
        }


        public String getDescription() {
            final StringBuffer sb = new StringBuffer();
            final LicenseFileExt[] values = LicenseFileExt.values();
            for (int i = 0; i < values.length; i++) {
                // Builds a list such as "*x; *y" from each constant's string form, with no
                // separator after the last one. The list is then inserted into the localized
                // description.
                sb.append("*");
                sb.append(values[i]);
                if (i < values.length - 1) {
                    sb.append("; ");
                }
            }
            return MessageFormat.format(fRes.getString("licensefile.browse.filterdesc"), sb.toString());
        }
    }

}
