// Stand-in for the old NetBeans editor library: helpers over Settings.
package org.netbeans.editor;

import java.util.Map;

public class SettingsUtil {
    /** Suffix of the setting that holds a token's colouring on screen. */
    public static final String COLORING_SUFFIX = "-coloring";
    /** Suffix of the setting that holds a token's colouring in print. */
    public static final String PRINT_COLORING_SUFFIX = "-print-coloring";

    private SettingsUtil() {
    }

    public static String getString(Class kitClass, String settingName, String defaultValue) {
        Object value = Settings.getValue(kitClass, settingName);
        return (value instanceof String) ? (String) value : defaultValue;
    }

    /** The colouring of a token, by its full name; null when none is set. */
    public static Coloring getColoring(Class kitClass, String tokenFullName, boolean printing) {
        Object value = Settings.getValue(kitClass, tokenFullName + (printing ? PRINT_COLORING_SUFFIX : COLORING_SUFFIX));
        return (value instanceof Coloring) ? (Coloring) value : null;
    }

    /**
     * Puts the colouring of each token kind of a token context into the settings map, under the token's
     * full name: the screen colouring and the print colouring (which may be an Evaluator).
     */
    public abstract static class TokenColoringInitializer extends Settings.AbstractInitializer {
        private final TokenContext tokenContext;

        public TokenColoringInitializer(TokenContext tokenContext) {
            super(tokenContext.getNamePrefix() + "token-coloring-initializer");
            this.tokenContext = tokenContext;
        }

        public void updateSettingsMap(Class kitClass, Map settingsMap) {
            TokenContextPath tcp = tokenContext.getContextPath();
            TokenID[] ids = tokenContext.getTokenIDs();
            for (int i = 0; i < ids.length; i++) {
                String name = tcp.getFullTokenName(ids[i]);
                Object coloring = getTokenColoring(tcp, ids[i], false);
                if (coloring != null) {
                    settingsMap.put(name + COLORING_SUFFIX, coloring);
                }
                Object printColoring = getTokenColoring(tcp, ids[i], true);
                if (printColoring != null) {
                    settingsMap.put(name + PRINT_COLORING_SUFFIX, printColoring);
                }
            }
        }

        /** The colouring of one token kind: a Coloring, an Evaluator giving one, or null for none. */
        public abstract Object getTokenColoring(TokenContextPath tokenContextPath, TokenCategory tokenIDOrCategory, boolean printingSet);
    }
}
