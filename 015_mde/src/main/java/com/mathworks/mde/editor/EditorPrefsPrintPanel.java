/*
 * Editor print preferences panel built on TextPrintPanel, seeded with the stored print options and
 * with the saved editor text and header fonts. createPrefsPanel replaces the static instance on
 * every call, and the commit methods save through whichever instance is current. Saving writes the
 * option bits and, depending on two of those bits, the body and header fonts.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJPanel;

import java.awt.Font;

public class EditorPrefsPrintPanel extends com.mathworks.widgets.TextPrintPanel
{
    private static EditorPrefsPrintPanel sPrefsPanel = null;

    public EditorPrefsPrintPanel(String fontLabel, Font[] initialValues, String previewLabel)
    { 
        super(EditorOptions.getPrintOptions(), true, fontLabel, initialValues, previewLabel);
    }

    static public MJPanel createPrefsPanel()
    {
        if (sPrefsPanel != null)
        {
            sPrefsPanel = null;
        }
        final String fontLabel = EditorStartup.intlString("edpt.fontlabel");
        final String previewLabel = com.mathworks.util.PlatformInfo.isWindows() ?
                EditorStartup.intlString("edpt.previewlabel.win") :
                EditorStartup.intlString("edpt.previewlabel.other");
        // Only slots 0 and 1 are filled, each only when its pref exists; slot 2 and any missing
        // font stay null.
        Font[] initialValues = new Font[3];
        if (com.mathworks.services.Prefs.exists("EditorTextFont"))
            initialValues[0] = com.mathworks.services.Prefs.getFontPref("EditorTextFont");
        if (com.mathworks.services.Prefs.exists("EditorHeaderFont"))
            initialValues[1] = com.mathworks.services.Prefs.getFontPref("EditorHeaderFont");
        sPrefsPanel = new EditorPrefsPrintPanel(fontLabel, initialValues, previewLabel);
        return sPrefsPanel;
    }

    /**
     * Saves unconditionally when a panel exists; the boolean overload calls this only when
     * writingToDisk is true.
     */
    static public void commitPrefsChanges()
    {
        if (sPrefsPanel != null)
        {
            // Let panel save any pref changes
            sPrefsPanel.saveOptions();
        }
    }

    static public void commitPrefsChanges(boolean writingToDisk)
    {
        if (writingToDisk)
        {
            commitPrefsChanges();
        }
    }

    private void saveOptions()
    {
        // Set print option prefs
        int print_options = getValue();
        EditorOptions.setPrintOptions(print_options);
        
        // Set body and header font prefs unless the initial fonts are used
        Font[] fonts = getFonts();
        // fonts[0] is saved only when bit 0x8000 is clear and fonts[1] only when bit 0x4000 is
        // clear. For example, options equal to 0x8000 save the header font and leave the body font
        // unchanged.
        if ((print_options & 0x8000) == 0)
        {
             EditorOptions.setPrintingBodyCustomFont(fonts[0]);
        }
        if ((print_options & 0x4000) == 0)
        {
            EditorOptions.setPrintingHeaderCustomFont(fonts[1]);
        }
    }
}
