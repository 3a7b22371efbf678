package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.EditorLanguage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The languages the editor knows: each with its name, the content type of its files ("text/" + prefix +
 * "MATLAB"), the extensions its files have unless the preferences say others, and the kit that colours them.
 */
public class EditorLanguageUtils {

    /** A language, by the prefix of its content type and of its extension preference (as "m-"). */
    public static class Language implements EditorLanguage {
        private final String fName;
        private final String fPrefix;
        private final String fExtensions;
        private final Class fKitClass;

        protected Language(String name, String prefix, String extensions, Class kitClass) {
            fName = name;
            fPrefix = prefix;
            fExtensions = extensions;
            fKitClass = kitClass;
        }

        public String getName() {
            return fName;
        }

        public String getMimeType() {
            return "text/" + fPrefix + "MATLAB";
        }

        public String getPrefix() {
            return fPrefix;
        }

        /** The extensions of the language's files unless the preferences say others, separated by ";". */
        public String getDefaultExtensions() {
            return fExtensions;
        }

        /** The kit that colours the language's files; null where the editor sets one itself. */
        public Class getKitClass() {
            return fKitClass;
        }

        /** A new kit of the language's kit class, or a plain-text kit where the language names none. */
        public javax.swing.text.EditorKit createDefaultKit() {
            try {
                return fKitClass == null ? new javax.swing.text.DefaultEditorKit() : (javax.swing.text.EditorKit) fKitClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final List<Language> LANGUAGES = new ArrayList<Language>();

    static {
        LANGUAGES.add(com.mathworks.widgets.text.mcode.MLanguage.INSTANCE);
        LANGUAGES.add(com.mathworks.widgets.text.java.JavaLanguage.INSTANCE);
        LANGUAGES.add(new Language("C/C++", "c-", "c;cpp;cc;cxx;h;hpp", com.mathworks.widgets.text.ccode.CPPKit.class));
        LANGUAGES.add(new Language("HTML", "html-", "html;htm", com.mathworks.widgets.text.html.HTMLKit.class));
        LANGUAGES.add(com.mathworks.widgets.text.xml.XMLLanguage.INSTANCE);
        LANGUAGES.add(com.mathworks.widgets.text.tlc.TLCLanguage.INSTANCE);
        LANGUAGES.add(com.mathworks.widgets.text.verilog.VerilogLanguage.INSTANCE);
        LANGUAGES.add(com.mathworks.widgets.text.vhdl.VHDLLanguage.INSTANCE);
    }

    private EditorLanguageUtils() {
    }

    public static List<Language> getLanguages() {
        return Collections.unmodifiableList(LANGUAGES);
    }

    /** The text indented as code of the language by its blocks; a language without such indenting (all but M) leaves it as it is. */
    public static String indentText(EditorLanguage language, String text) throws java.io.IOException, javax.swing.text.BadLocationException {
        return language instanceof com.mathworks.widgets.text.mcode.MLanguage ? com.mathworks.widgets.text.mcode.MUtilities.indentText(text) : text;
    }
}
