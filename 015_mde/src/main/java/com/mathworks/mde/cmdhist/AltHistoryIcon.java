package com.mathworks.mde.cmdhist;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The icons of the history pop-up's match tool bar, plain and selected: blank placeholders made in code.
 */
enum AltHistoryIcon
{
    CASE_SENSITIVE, CASE_SENSITIVE_SELECTED, MATCH_ANYWHERE, MATCH_ANYWHERE_SELECTED,
    MATCH_BEGINNING, MATCH_BEGINNING_SELECTED, FILTER, FILTER_SELECTED;

    ImageIcon getIcon()
    {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
