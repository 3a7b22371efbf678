/*
 * Describes deployment project files with the prj extension to the editor as a language based on
 * XML. The extension check and the default extension list both use only the lowercase "prj". The
 * MIME type links the language to its editor kit, which reuses the XML kit, reports that same type
 * and declares documents unmodifiable.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.widgets.text.xml.XMLKit;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.text.EditorKit;

public class PRJLanguage implements EditorLanguage {
    public static final String PRJ_MIME_TYPE = "text/xml-PRJ";
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.mde.deploytool.resources.RES_DeployTool");

    /**
     * The comparison is exact and case-sensitive, so "PRJ" does not match, and a null argument
     * throws.
     */
    public boolean isMatchingExtension(String extension) {
        return extension.equals("prj");
    }

    public List<String> getDefaultExtensions() {
        return Arrays.asList("prj");
    }

    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.PRODUCT;
    }

    @Override
    public String getMimeType() {
        return PRJ_MIME_TYPE;
    }

    @Override
    public String getName() {
        return "Deployment Project";
    }

    @Override
    public String getInternalName() {
        return "PRJ";
    }

    @Override
    public String getDescription() {
        // The text comes from the bundle loaded once for the class, and a missing key throws
        // MissingResourceException.
        return bundle.getString("prj-file-type");
    }

    public EditorKit createDefaultKit() {
        return new XMLKit() {
            @Override
            public String getContentType() {
                return PRJ_MIME_TYPE;
            }
            
            public boolean isModifiable() {
                return false;
            }
        };
    }
}
