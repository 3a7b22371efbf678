/*
 * Builds the help-language preference section: two radio buttons in one group, one for the default
 * language and one for English, under a titled border. English starts selected when the stored doc
 * locale is English. getSelectedLocale then turns the chosen button into a Locale.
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

class LanguagePrefsPanel {
    /**
     * The outer panel returned by getComponent; the titled form is placed inside it.
     */
    private MJPanel fLanguagePrefsPanel;
    /**
     * Kept as a field because getSelectedLocale reads only this button; the default button's state
     * follows from the group.
     */
    private MJRadioButton fEnglishButton;

    LanguagePrefsPanel() {
        fLanguagePrefsPanel = new MJPanel();
        fLanguagePrefsPanel.setLayout(new BorderLayout());
                                      
        MJMultilineLabel label = new MJMultilineLabel(HelpUtils.getLocalizedString("prefs.language.label"));
        label.setName("HelpLanguageLabel");

        boolean selectEnglish = shouldSelectEnglish();

        ButtonGroup buttonGroup = new ButtonGroup();
        // The default button's label names the default language when it is one of the three with
        // their own text.
        String defaultButtonText = getDefaultLanguageText();
        MJRadioButton defaultButton = new MJRadioButton(defaultButtonText);
        defaultButton.setName("HelpLanguageDefaultButton");
        // Exactly one of the two grouped buttons starts selected.
        defaultButton.setSelected(!selectEnglish);
        buttonGroup.add(defaultButton);

        fEnglishButton = new MJRadioButton(HelpUtils.getLocalizedString("prefs.language.english"));
        fEnglishButton.setName("HelpLanguageEnglishButton");
        fEnglishButton.setSelected(selectEnglish);
        buttonGroup.add(fEnglishButton);

        // Rows are the label, a 3dlu gap, then the two buttons one above the other, all in the
        // column after a 2dlu margin.
        PanelBuilder builder = new PanelBuilder(new FormLayout("2dlu, pref", "pref, 3dlu, pref, pref"));
        CellConstraints cc = new CellConstraints();
        builder.add(label, cc.xy(2, 1));
        builder.add(defaultButton, cc.xy(2, 3));
        builder.add(fEnglishButton, cc.xy(2, 4));
        builder.getPanel().getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("prefs.language.title"));

        builder.setBorder(BorderFactory.createTitledBorder(HelpUtils.getLocalizedString("prefs.language.title")));
        fLanguagePrefsPanel.add(builder.getPanel());
    }

    private static boolean shouldSelectEnglish() {
        return DocCenterLocalizationPrefs.getLanguageLocale().equals(LanguageLocale.ENGLISH);
    }

    private static String getDefaultLanguageText() {
        String defaultButtonText;
        // Japanese, Simplified Chinese and Korean get their own labels; any other default locale
        // gets the generic default-language text.
        switch (HelpUtils.getDefaultLanguageLocale()) {
          case JAPANESE:
              defaultButtonText = HelpUtils.getLocalizedString("prefs.language.japanese");
              break;
          case SIMPLIFIED_CHINESE:
              defaultButtonText = HelpUtils.getLocalizedString("prefs.language.simplified_chinese");
              break;
          case KOREAN:
              defaultButtonText = HelpUtils.getLocalizedString("prefs.language.korean");
              break;
          default:
              defaultButtonText = HelpUtils.getLocalizedString("prefs.language.default_language");
        }
        return defaultButtonText;
    }

    JComponent getComponent() {
        return fLanguagePrefsPanel;
    }
    
    Locale getSelectedLocale() {
        // The English button gives Locale.ENGLISH; otherwise the result is HelpUtils' default
        // locale, not the stored preference.
        return (fEnglishButton != null && fEnglishButton.isSelected())
            ? Locale.ENGLISH
            : HelpUtils.getDefaultLocale();
    }
}
