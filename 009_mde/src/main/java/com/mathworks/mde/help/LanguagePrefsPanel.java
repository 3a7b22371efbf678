/*
 * Builds a titled preferences panel with two radio buttons that choose between the default
 * documentation language and English, and reports the chosen locale. The first selection comes
 * from the stored doc center locale, and getSelectedLocale later reads the English button to
 * decide which locale to return.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.help.DocCenterLocalizationPrefs;
import com.mathworks.mlwidgets.html.LanguageLocale;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.BorderLayout;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

class LanguagePrefsPanel {

    private MJPanel fLanguagePrefsPanel = new MJPanel();

    private MJRadioButton fEnglishButton;

    LanguagePrefsPanel() {
        fLanguagePrefsPanel.setLayout(new BorderLayout());

        MJMultilineLabel multilineLabel = new MJMultilineLabel(HelpUtils.getLocalizedString(
            "prefs.language.label"));
        multilineLabel.setName("HelpLanguageLabel");

        // English starts selected only when the stored locale equals ENGLISH; the default button
        // gets the opposite, and the group keeps the two exclusive.
        boolean selectEnglish = shouldSelectEnglish();
        ButtonGroup languageButtons = new ButtonGroup();

        String defaultLanguage = getDefaultLanguageText();
        MJRadioButton defaultButton = new MJRadioButton(defaultLanguage);
        defaultButton.setName("HelpLanguageDefaultButton");
        defaultButton.setSelected(!selectEnglish);
        languageButtons.add(defaultButton);

        fEnglishButton = new MJRadioButton(HelpUtils.getLocalizedString("prefs.language.english"));
        fEnglishButton.setName("HelpLanguageEnglishButton");
        fEnglishButton.setSelected(selectEnglish);
        languageButtons.add(fEnglishButton);

        // Column 1 is a 2dlu indent; the label sits in row 1, row 2 is a 3dlu gap, and the two
        // buttons fill rows 3 and 4.
        PanelBuilder languageBuilder = new PanelBuilder(new FormLayout("2dlu, pref", "pref, 3dlu, pref, pref"));
        CellConstraints cc = new CellConstraints();
        languageBuilder.add(multilineLabel, cc.xy(2, 1));
        languageBuilder.add(defaultButton, cc.xy(2, 3));
        languageBuilder.add(fEnglishButton, cc.xy(2, 4));
        languageBuilder.getPanel().getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("prefs.language.title"));
        languageBuilder.setBorder(BorderFactory.createTitledBorder(HelpUtils.getLocalizedString("prefs.language.title")));
        fLanguagePrefsPanel.add(languageBuilder.getPanel());
    }

    /**
     * is English documentation selected
     *
     * @return true if "English" has been selected
     */
    private static boolean shouldSelectEnglish() {
        LanguageLocale docCenterLanguageLocale =
            DocCenterLocalizationPrefs.getLanguageLocale();

        return docCenterLanguageLocale.equals(LanguageLocale.ENGLISH);
    }

    private static String getDefaultLanguageText() {
        // Lower-casing with Locale.ENGLISH avoids locale-specific case rules; a locale printed as
        // "ja_JP" gives the key "prefs.language.ja_jp".
        String defaultLanguageCode = HelpUtils.getDefaultLanguageLocale().toString().toLowerCase(Locale.ENGLISH);
        try {
            return HelpUtils.getLocalizedString("prefs.language." + defaultLanguageCode);
        } catch (MissingResourceException noResourceException) {
            // Without a label for that language code, the generic default-language label is shown.
            return HelpUtils.getLocalizedString("prefs.language.default_language");
        }
    }

    /**
     * Return the component to be displayed by this panel
     *
     * @return component
     */
    JComponent getComponent() {
        return fLanguagePrefsPanel;
    }

    /**
     * Returns ENGLISH when the English button is selected, otherwise the help default locale,
     * whatever language that is.
     */
    Locale getSelectedLocale() {
        if (fEnglishButton != null && fEnglishButton.isSelected()) {
            return Locale.ENGLISH;
        }

        return HelpUtils.getDefaultLocale();
    }
}
