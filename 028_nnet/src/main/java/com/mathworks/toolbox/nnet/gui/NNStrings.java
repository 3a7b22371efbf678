/*
 * Formats doubles as text. doubleToEString scales the magnitude into [1, 10) while counting powers
 * of ten, then writes one digit, a point, five truncated digits and the exponent (250 gives
 * 2.50000e2). doubleToMString zero-pads or cuts Double.toString to 8 characters, 9 if negative,
 * and uses the E form when that string has an exponent.
 */
package com.mathworks.toolbox.nnet.gui;

public final class NNStrings {
  
  public static final String doubleToEString(double x) {
    String g;
    
    if (x == 0.0) return "0";
    
    if (x < 0) {
      g = "-";
      x = -x;
    } else {
      g = "";
    }
    
    int n = 0;

    while (x < 1) {
      x *= 10;
      n++;
    }
    while (x >= 10 && x != Double.POSITIVE_INFINITY) {
      x /= 10;
      n--;
    }

    double d = Math.floor(x);
    g += "" + (int)d + '.';

    for (int i=0; i < 5; i++) {
      x = (x - d) * 10.0;
      d = Math.floor(x);
      g += "" + (int)d;
    }
    
    g += (n >= 0) ? "e-" + n : "e" + (-n);
    
    return g;
  }
  
  public static final String doubleToMString(double x) {
    if (x == 0.0) return "0";
    
    int width = (x < 0) ? 9 : 8;
    String s = "" + x;
    if (s.indexOf('E') >= 0) return doubleToEString(x);
    while (s.length() < width) s += "0";
    return s.substring(0, width);
  }
  
}
