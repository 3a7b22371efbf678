// Stand-in for the maker's help widgets HelpUtils: the help texts (the RES_HelpInfo bundle), the language of
// the documentation, whether documentation is installed, and the files of its pages and help maps.
package com.mathworks.mlwidgets.help;

import com.mathworks.mlservices.MLHelpServices;

import java.util.Locale;
import java.util.ResourceBundle;

public class HelpUtils {
    /** The languages the function browser's documentation can be in. */
    public enum LanguageLocale { ENGLISH, JAPANESE }

    private static final ResourceBundle RES = ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_HelpInfo");

    public static String getLocalizedString(String key) {
        return RES.getString(key);
    }

    public static LanguageLocale getLanguageLocale() {
        return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage()) ? LanguageLocale.JAPANESE : LanguageLocale.ENGLISH;
    }

    /** Whether any installed product has its documentation here. */
    public static boolean isDocInstalled() {
        return HelpInfo.getInstalledProductHelpInfo().length > 0;
    }

    /** The file of a page in the user's language; the pages here are in English only. */
    public static String getLocalizedFilename(String filename) {
        return filename;
    }

    public static String getMapfileName(String product, String mapName) {
        return MLHelpServices.getMapfileName(product, mapName);
    }

    /** Whether the desktop runs in Japanese, where the documentation may be translated. */
    public static boolean isJapanese() {
        return java.util.Locale.getDefault().getLanguage().equals("ja");
    }
}
