/*
 * Parses a documented call form such as "name(a, b, ...)" into leading countable argument names
 * plus a trailing text tail. It renders the result as plain text or as HTML with one argument in
 * bold. The constructor splits the text between the first "(" and the last ")" at commas outside
 * square and curly brackets, then sorts each piece as countable or not. fMaxArgs holds the exact
 * count only when every piece is countable, and -1 otherwise; createHTML uses it to reject an
 * argument index that is too large.
 */
package com.mathworks.mde.functionhints;

import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Signature {

  private String fFunctionName;

  /**
   * Null when no piece is countable.
   */
  private String[] fCountableArgs;

  /**
   * Null when every piece is countable.
   */
  private String fOtherArgs;

  private int fMaxArgs;

  /**
   * The class version relabels the first countable argument, so className "Foo" shows it as "Foo
   * object".
   */
  public Signature(final String className, final String functionName, final String funcDoc)
      throws SignatureParseException {
    this(functionName, funcDoc);
    if (fCountableArgs != null && fCountableArgs.length > 0) {
      fCountableArgs[0] = className + " object";
    }
  }

  public Signature(final String functionName, final String funcDoc) throws SignatureParseException {
    fFunctionName = functionName;

    // funcDoc must contain ")", or lastIndexOf gives -1 and substring throws.
    final String justTheArgs = funcDoc.substring(funcDoc.indexOf("(") + 1, funcDoc.lastIndexOf(")"));
    boolean foundEllipsis = false;
    final String[] splitArgs = splitArgList(justTheArgs);
    final Vector<String> vec = new Vector<String>();

    for (int i = 0; i < splitArgs.length; i++) {
      // An empty list such as "f()" ends up here: splitArgList returns a one-element array holding
      // null, so the constructor throws.
      if (splitArgs[i] == null) {
        throw new SignatureParseException();
      }
      splitArgs[i] = splitArgs[i].trim();
      if (splitArgs[i].length() == 0) {
        throw new SignatureParseException();
      }
      // Bracketed parts collapse, so "x(1)" becomes "xx" and "[a,b]" becomes "x", and only the
      // outer shape is tested.
      String justBrackets = parenReplace(splitArgs[i], "x");
      if (justBrackets.equals(".") || justBrackets.equals("..") || justBrackets.equals("...")) {
        foundEllipsis = true;
        continue;
      } else if (justBrackets.matches(".*\\.\\.\\..*")) {
        justBrackets = justBrackets.replaceAll("\\.\\.\\.", "").trim();
        splitArgs[i] = splitArgs[i].replaceAll("\\.\\.\\.", "").trim();
      }
      // A piece counts only if it is quoted or a plain word and no ellipsis or complex piece came
      // before it; from then on every piece goes to the tail.
      if (((justBrackets.matches("\\'.*\\'")) || (justBrackets.matches("[a-zA-Z0-9_]*")))
          && !foundEllipsis) {
        vec.add(splitArgs[i]);
      } else {
        foundEllipsis = true;
      }
    }

    if (vec.size() == splitArgs.length) {

      // Every argument is countable

      fMaxArgs = splitArgs.length;
      fCountableArgs = new String[fMaxArgs];
      for (int i = 0; i < fMaxArgs; i++) {
        fCountableArgs[i] = vec.elementAt(i);
      }
      fOtherArgs = null;

    } else if (vec.size() > 0) {

      // Some arguments are countable; the remaining ones are kept as text

      fMaxArgs = -1;
      fCountableArgs = new String[vec.size()];
      for (int i = 0; i < fCountableArgs.length; i++) {
        fCountableArgs[i] = vec.elementAt(i);
      }
      fOtherArgs = "";
      // For "plot(x, y, ...)", x and y are countable and the tail is "...", giving
      // "plot(x,y,...)".
      for (int i = fCountableArgs.length; i < splitArgs.length - 1; i++) {
        fOtherArgs += splitArgs[i] + ",";
      }
      fOtherArgs += splitArgs[splitArgs.length - 1];

    } else {

      // No countable arguments: keep the whole argument list as text

      fMaxArgs = -1;
      fCountableArgs = null;
      fOtherArgs = justTheArgs;
    }

  }

  /**
   * True only when the whole argument list was exactly "..." and so nothing was countable.
   */
  boolean areInputArgsEllipsis() {
    return (fCountableArgs == null && "...".equals(fOtherArgs));
  }

  String createHTML(int argIndex) {
    // With fMaxArgs 2, argIndex 2 returns null; with fMaxArgs -1, an index beyond the countable
    // names falls back to toString.
    if ((fMaxArgs < 1 || fMaxArgs > argIndex)) {
      if (fCountableArgs != null && fCountableArgs.length > argIndex) {
        String s = fFunctionName + "(";
        for (int i = 0; i < fCountableArgs.length; i++) {
          if (i == argIndex) {
            s += "<b><font color=#3775B9>" + fCountableArgs[i] + "</font></b>,";
          } else {
            s += fCountableArgs[i] + ",";
          }
        }
        if (fOtherArgs != null) {
          s += fOtherArgs;
        }
        if (s.substring(s.length() - 1).equals(",")) {
          s = s.substring(0, s.length() - 1);
        }
        return s + ")";
      }
      return toString();
    } else {
      return null;
    }
  }

  public String toString() {
    String s = fFunctionName + "(";
    if (fCountableArgs == null || fCountableArgs.length < 1) {
      if (fOtherArgs != null) {
        return s + fOtherArgs + ")";
      }
      // With neither countable names nor a tail, the result is empty.
      return "";
    }
    for (String cArg : fCountableArgs) {
      s += cArg + ",";
    }
    if (fOtherArgs != null) {
      s += fOtherArgs;
    }
    if (s.substring(s.length() - 1).equals(",")) {
      s = s.substring(0, s.length() - 1);
    }
    return s + ")";
  }

  /**
   * Commas inside brackets do not split: "[a,b],c" gives "[a,b]" and "c"; parentheses are not
   * counted.
   */
  public static String[] splitArgList(final String instr) {
    if (instr == null) {
      return new String[0];
    }

    String str = instr.trim();
    Matcher m = Pattern.compile(",").matcher(str);
    ArrayList<String> lst = new ArrayList<String>();
    int start = 0;
    int bCount = 0;
    int cCount = 0;

    while (m.find()) {
      String subStr = str.substring(start, m.start());
      if (subStr == null) {
        break;
      }
      // subStr always begins at start, so count its brackets afresh
      bCount = 0;
      cCount = 0;
      for (char c : subStr.toCharArray()) {
        bCount += ('[' == c ? 1 : 0) + (']' == c ? -1 : 0);
      }
      for (char c : subStr.toCharArray()) {
        cCount += ('{' == c ? 1 : 0) + ('}' == c ? -1 : 0);
      }

      if (bCount == 0 && cCount == 0) {
        lst.add(str.substring(start, m.start()));
        start = m.end();
      }
    }

    if (start < str.length()) {
      lst.add(str.substring(start));
    }

    // When the list is empty, the one-element array given to toArray is returned with its element
    // set to null.
    return lst.toArray(new String[] { "" });
  }

  /**
   * Greedy patterns replace everything from the first opening bracket to the last closing one of
   * the same kind.
   */
  private static String parenReplace(final String input, final String substituteText) {
    return input.replaceAll("\\(.*\\)", substituteText).replaceAll("\\[.*\\]", substituteText)
        .replaceAll("\\{.*\\}", substituteText);
  }

  static class SignatureParseException extends Exception {
    public SignatureParseException() {
    }
  }

}
