/*
 * Supplies the editor preferences panel for XML: it reports the language, its shared syntax
 * highlighting instance and a kit whose content type is the XML MIME type, and reads sample code
 * from a resource bundle stored under this package.
 */
package com.mathworks.mde.editor.plugins.xml;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.xml.XMLKit;
import com.mathworks.widgets.text.xml.XMLLanguage;
import com.mathworks.widgets.text.xml.XMLSyntaxHighlighting;

import java.util.ResourceBundle;

/**
 * Preferences panel for XML.
 */
public class XMLPreferencesPanel extends AbstractEditorLanguagePanel {

    /**
     * Loaded once, with the class, from "<package>.resources.RES_xml"; a missing bundle breaks
     * class initialization.
     */
    private static final ResourceBundle BUNDLE =
        java.util.ResourceBundle.getBundle(XMLPreferencesPanel.class.getPackage().getName()
                                               + ".resources.RES_xml");

    protected void build() {
        // No parts to build.
    }

    @Override
    public MWKit getModifiableKit() {
        // Overrides getContentType so the kit reports the language's MIME type.
        return new XMLKit() {
            @Override
            public String getContentType() {
                return XMLLanguage.INSTANCE.getMimeType();
            }
        };
    }

    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        return XMLSyntaxHighlighting.INSTANCE;
    }

    public String getSampleCode() {
        // getString throws MissingResourceException if "prefs.sampleCode" is not in the bundle.
        return BUNDLE.getString("prefs.sampleCode");
    }

    @Override
    public EditorLanguage getLanguage() {
        return XMLLanguage.INSTANCE;
    }
}
