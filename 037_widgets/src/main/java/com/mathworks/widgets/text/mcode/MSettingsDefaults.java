/*
 * Supplies editor setting defaults for M code and a token coloring initializer that maps M token
 * categories to colors. The editor settings machinery reads the static default fields.
 * MTokenColoringInitializer answers each per-category coloring request: it returns a shared print
 * evaluator for printing sets, and otherwise a color read from editor preferences at request time.
 * When M syntax highlighting is turned off, categories that would be colored fall back to the
 * empty coloring.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWSettingsDefaults;

import org.netbeans.editor.Acceptor;
import org.netbeans.editor.AcceptorFactory;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContextPath;

/**
 * M-specific defaults for editor settings
 */
public class MSettingsDefaults extends MWSettingsDefaults {

    public static final Boolean defaultCaretSimpleMatchBrace = Boolean.FALSE;

    public static final Boolean defaultHighlightMatchingBracket = Boolean.TRUE;

    public static final Acceptor defaultAbbrevResetAcceptor = AcceptorFactory.NON_JAVA_IDENTIFIER;

    public static final Boolean defaultWordMatchMatchCase = Boolean.TRUE;

    /**
     * Evaluated once, when the class is initialized, so a later change to the function indent
     * preference is not seen through this field.
     */
    public static final String defaultFunctionIndentingType = EditorPrefsAccessor.getMFunctionIndentMode();


    /**
     * A single space-separated string of exception class names, used as the static word list for
     * word matching.
     */
    public static final String defaultWordMatchStaticWords =
	    "Exception IntrospectionException FileNotFoundException IOException ArrayIndexOutOfBoundsException ClassCastException ClassNotFoundException CloneNotSupportedException NullPointerException NumberFormatException SQLException IllegalAccessException IllegalArgumentException";

	
    /** Token Coloring Initializer */
    public static class MTokenColoringInitializer
            extends SettingsUtil.TokenColoringInitializer {

        /**
         * Fetched once in the constructor and returned unchanged for every printing request, so
         * printing colors do not depend on the token category.
         */
        Settings.Evaluator printingEvaluator;

        public MTokenColoringInitializer() {
            super(MTokenContext.context);
            this.printingEvaluator = STPPrefsManager.getPrintColoringEvaluator();
        }

        /**
         * Printing requests return the shared evaluator at once; otherwise the category's numeric
         * id selects a preference color. Each colored case rereads the highlighting switch on
         * every call, so toggling it affects the next coloring computed. Only the foreground is
         * set, leaving font and background unset. For example, id 44 yields the string color with
         * highlighting on, and the empty coloring with it off.
         */
        public Object getTokenColoring(TokenContextPath tcp,
            TokenCategory tokenCategory,
            boolean printingSet) {
            if (printingSet) {
                return printingEvaluator;
            }

            // Token category numeric ids as defined by the M token context
            switch (tokenCategory.getNumericID()) {

                case 333:
                    if (EditorPrefsAccessor.isMSyntaxHighlightingEnabled()) {
                        return new Coloring(null, EditorPrefsAccessor.getKeywordsColor(), null);
                    }
                	else {
                		return SettingsDefaults.emptyColoring;
                	}
                case 338:
                    if (EditorPrefsAccessor.isMSyntaxHighlightingEnabled()) {
                        return new Coloring(null, EditorPrefsAccessor.getSystemColor(), null);
                    }
                	else {
                		return SettingsDefaults.emptyColoring;
                	}
                case 44:
                    if (EditorPrefsAccessor.isMSyntaxHighlightingEnabled()) {
                        return new Coloring(null, EditorPrefsAccessor.getStringColor(), null);
                    }
                	else {
                		return SettingsDefaults.emptyColoring;
                	}
                case 337:
                    // Incomplete strings are colored separately from finished strings
                    if (EditorPrefsAccessor.isMSyntaxHighlightingEnabled()) {
                        return new Coloring(null, EditorPrefsAccessor.getIncompleteStringColor(), null);
                    }
                	else {
                		return SettingsDefaults.emptyColoring;
                	}
                // These six consecutive ids all share the comment color.
                case 105:
                case 106:
                case 107:
                case 108:
                case 109:
                case 110:
                    if (EditorPrefsAccessor.isMSyntaxHighlightingEnabled()) {
                        return new Coloring(null, EditorPrefsAccessor.getCommentColor(), null);
                    }
                	else {
                		return SettingsDefaults.emptyColoring;
                	}
 
                case 336:
                    if (EditorPrefsAccessor.isMSyntaxHighlightingEnabled()) {
                        return new Coloring(null, EditorPrefsAccessor.getErrorsColor(), null);
                    }
                	else {
                		return SettingsDefaults.emptyColoring;
                	}
                // These ids never get a color, whether or not highlighting is enabled.
                case 40:
                case 100:
                case 115:
                case 116:
                case 334:
                case 335:
                    return SettingsDefaults.emptyColoring;

            }

            // Any id not listed above yields null rather than the empty coloring.
            return null;
        }
    }
}
