// Stand-in for the maker's older toolkit decoration colours: every index answers the system control colour.
package com.mathworks.mwt.decorations;

import java.awt.Color;
import java.awt.SystemColor;

public class Decorations {
    public static Color getColor(int which) {
        return new Color(SystemColor.control.getRGB());
    }
}
