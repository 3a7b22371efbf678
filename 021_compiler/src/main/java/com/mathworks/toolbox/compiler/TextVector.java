package com.mathworks.toolbox.compiler;

import java.util.Arrays;
import java.util.Vector;

/**
 * 
 * This class is a wrapper of the Vector used to store text, such as paths and files.
 * 
 *
 */
class TextVector extends Vector<String> {
  
  /**
   * The separator to seprate elements of the vector.
   */
  
  public String seperator=";";
  
  public TextVector(Vector<String> v) {
    super(v);
  }
  
  public TextVector() {
    super();
  }
  
  public TextVector(int cap) {
    super(cap);
  }
  
  /**
   * Populate the vector with the text.
   * @param text
   */
  public synchronized void populate(String text) {
    removeAllElements();
    // Blank text, or text equal to the separator alone, leaves the vector empty.
    if (text.equals (seperator) || text.trim().length() == 0)
      return;
      // The separator is used as a regex, and trailing empty pieces are dropped, so "a;b;" gives
      // [a, b]. toString writes the separator after every element, so that text round-trips.
      addAll(Arrays.asList(text.split(seperator)));
  }
  
  public String toString() {
    String returnText="";
    for (int i=0; i<size(); i++) {
      returnText = returnText + elementAt(i)+seperator;
    }
    return returnText;
  }
  
  
}
