/*
 * Supplies the editor preferences panel for Verilog: it reports the language, its shared syntax
 * highlighting instance and a kit whose content type is the Verilog MIME type, and reads sample
 * code from a resource bundle stored under this package.
 */
package com.mathworks.mde.editor.plugins.verilog;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.verilog.VerilogKit;
import com.mathworks.widgets.text.verilog.VerilogLanguage;
import com.mathworks.widgets.text.verilog.VerilogSyntaxHighlighting;

import java.util.ResourceBundle;

/**
 * Preferences panel for Verilog.
 */
public class VerilogPreferencesPanel extends AbstractEditorLanguagePanel {

    /**
     * Looked up once, when the class loads, as "<package>.resources.RES_verilog"; a missing bundle
     * makes class initialization fail.
     */
    private static final ResourceBundle BUNDLE =
        java.util.ResourceBundle.getBundle(VerilogPreferencesPanel.class.getPackage().getName()
                                               + ".resources.RES_verilog");

    protected void build() {
        // No parts to build.
    }

    @Override
    public MWKit getModifiableKit() {
        // Overriding getContentType ties the kit to the language's MIME type rather than the kit's
        // own default.
        return new VerilogKit() {
            @Override
            public String getContentType() {
                return VerilogLanguage.INSTANCE.getMimeType();
            }
        };
    }

    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        return VerilogSyntaxHighlighting.INSTANCE;
    }

    public String getSampleCode() {
        // Throws MissingResourceException when the key "prefs.sampleCode" is absent from the
        // bundle.
        return BUNDLE.getString("prefs.sampleCode");
    }

    @Override
    public EditorLanguage getLanguage() {
        return VerilogLanguage.INSTANCE;
    }
}
