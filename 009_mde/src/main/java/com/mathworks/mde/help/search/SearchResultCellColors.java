package com.mathworks.mde.help.search;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * The colours of the parts of a search result cell, worked out from the list's foreground and
 * background: the title in the foreground, the previews a little toward the background, and the
 * product and section further toward it.
 */
public final class SearchResultCellColors {
    private static Color sTitleForeground = UIManager.getColor("List.foreground");
    private static Color sHighlightsForeground = sTitleForeground;
    private static Color sProdSectForeground = sTitleForeground;

    private SearchResultCellColors() {
    }

    public static synchronized void calculateColors(Color foreground, Color background) {
        if (foreground == null || background == null) {
            return;
        }
        sTitleForeground = foreground;
        sHighlightsForeground = blend(foreground, background, 0.25f);
        sProdSectForeground = blend(foreground, background, 0.5f);
    }

    private static Color blend(Color from, Color to, float share) {
        return new Color(Math.round(from.getRed() + (to.getRed() - from.getRed()) * share),
                         Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * share),
                         Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * share));
    }

    public static synchronized Color getTitleForeground() {
        return sTitleForeground;
    }

    public static synchronized Color getHighlightsForeground() {
        return sHighlightsForeground;
    }

    public static synchronized Color getProdSectForeground() {
        return sProdSectForeground;
    }
}
