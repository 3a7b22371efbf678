/*
 * Supplies the editor preferences panel for TLC: it reports the language, its syntax highlighting
 * and a kit whose content type is the TLC MIME type, and reads sample code from a resource bundle
 * stored under this package.
 */
package com.mathworks.mde.editor.plugins.tlc;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.tlc.TLCKit;
import com.mathworks.widgets.text.tlc.TLCLanguage;
import com.mathworks.widgets.text.tlc.TLCSyntaxHighlighting;

import java.util.ResourceBundle;

/**
 * Preferences panel for TLC.
 */
public class TLCPreferencesPanel extends AbstractEditorLanguagePanel {

    /**
     * Resolved once, at class load, from "<package>.resources.RES_tlc"; if the bundle is missing,
     * class initialization fails.
     */
    private static final ResourceBundle BUNDLE =
        java.util.ResourceBundle.getBundle(TLCPreferencesPanel.class.getPackage().getName()
                                               + ".resources.RES_tlc");

    protected void build() {
        // No parts to build.
    }

    @Override
    public MWKit getModifiableKit() {
        // The anonymous subclass overrides getContentType so the kit reports the language's MIME
        // type.
        return new TLCKit() {
            @Override
            public String getContentType() {
                return TLCLanguage.INSTANCE.getMimeType();
            }
        };
    }

    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        // A new highlighting object is built on every call, while the other language panels return
        // a shared instance.
        return new TLCSyntaxHighlighting();
    }

    public String getSampleCode() {
        // getString throws MissingResourceException if the bundle has no "prefs.sampleCode" key.
        return BUNDLE.getString("prefs.sampleCode");
    }

    @Override
    public EditorLanguage getLanguage() {
        return TLCLanguage.INSTANCE;
    }
}
