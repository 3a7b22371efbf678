/*
 * Supplies the editor preferences panel for VHDL: it reports the language, its shared syntax
 * highlighting instance and a kit whose content type is the VHDL MIME type, and reads sample code
 * from a resource bundle stored under this package.
 */
package com.mathworks.mde.editor.plugins.vhdl;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.vhdl.VHDLKit;
import com.mathworks.widgets.text.vhdl.VHDLLanguage;
import com.mathworks.widgets.text.vhdl.VHDLSyntaxHighlighting;

import java.util.ResourceBundle;

/**
 * Preferences panel for VHDL.
 */
public class VHDLPreferencesPanel extends AbstractEditorLanguagePanel {

    /**
     * Built once, at class load, from "<package>.resources.RES_vhdl"; without that bundle, class
     * initialization fails.
     */
    private static final ResourceBundle BUNDLE =
        java.util.ResourceBundle.getBundle(VHDLPreferencesPanel.class.getPackage().getName()
                                               + ".resources.RES_vhdl");

    protected void build() {
        // No parts to build.
    }

    @Override
    public MWKit getModifiableKit() {
        // The kit is subclassed only so that getContentType returns the language's MIME type.
        return new VHDLKit() {
            @Override
            public String getContentType() {
                return VHDLLanguage.INSTANCE.getMimeType();
            }
        };
    }

    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        return VHDLSyntaxHighlighting.INSTANCE;
    }

    public String getSampleCode() {
        // A missing "prefs.sampleCode" key raises MissingResourceException.
        return BUNDLE.getString("prefs.sampleCode");
    }

    @Override
    public EditorLanguage getLanguage() {
        return VHDLLanguage.INSTANCE;
    }
}
