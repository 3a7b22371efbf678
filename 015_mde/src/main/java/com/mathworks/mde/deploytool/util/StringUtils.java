package com.mathworks.mde.deploytool.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides string manipulation utilities.
 */
public final class StringUtils {

   private StringUtils() {
   }

   /**
    * Matches the String test against a pattern that may include wild card characters "*".
    *
    * @param test - String to test.
    * @param pattern The pattern for test to match.  This may include "*" wild card characters.
    */
   public static boolean matchesWildcardPattern(String test, String pattern) {
      // Matches the whole string, ignoring case. Only "*" is special; every other character is
      // quoted literally. For example, "*.m" becomes ".*\Q.m\E", which matches "FOO.M". An empty
      // pattern matches only an empty string.
      StringBuilder re = new StringBuilder();
      StringBuilder stringLiteral = new StringBuilder();
      String wildPattern = pattern;
      // For example, "data.*" becomes "data*", which matches "data", "data.txt" and "database".
      if (wildPattern.endsWith(".*")) {
         // A trailing ".*" means all files, not a file extension.
         wildPattern = wildPattern.substring(0, wildPattern.length() - 2) + '*';
      }

      // Form java regular expression pattern to match.
      for (int i = 0; i <= wildPattern.length(); i++) {
         // Convert common sub-strings to regular expression quoted form.
         if (i == wildPattern.length() || wildPattern.charAt(i) == '*') {
            if (stringLiteral.length() > 0) {
               re.append("\\Q");
               re.append(stringLiteral.toString());
               re.append("\\E");
               stringLiteral.setLength(0);
            }
            // Now replace wildcards with necessary regex equivalent.
            if ((i < wildPattern.length()) && wildPattern.charAt(i) == '*') {
               re.append(".*");
            }
         } else {
            stringLiteral.append(wildPattern.charAt(i));
         }
      }

      // Find the test String pattern.
      Pattern p = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
      Matcher m = p.matcher(test);
      return m.matches();
   }

   /**
    * Given an input string that's in upper_case_form, return the same string but in camelCase.
    *
    * @param inString - String in upper_case_form.
    * @param upperCaseFirst - Flag whether to upper case the first letter of the result.
    *
    * @return String - converted string.
    */
   public static String upperCaseToCamelCase(String inString, boolean upperCaseFirst) {
      // "MAX_BUFFER_SIZE" gives "maxBufferSize", or "MaxBufferSize" when upperCaseFirst is set.
      // The first letter of each word is kept as given, so "max_size" gives "maxsize". A doubled
      // underscore keeps one underscore: "A__B" gives "a_b".
      StringBuilder final_string = new StringBuilder();
      boolean newWord = true;
      for (int i = 0; i < inString.length(); i++) {
         if (newWord) {
            // Keep the first character of each word as-is.
            final_string.append(inString.charAt(i));
            newWord = false;
         } else if (inString.charAt(i) == '_') {
            newWord = true;
         } else {
            // Locale.ENGLISH keeps case mapping independent of the default locale.
            final_string.append(String.valueOf(inString.charAt(i)).toLowerCase(Locale.ENGLISH));
         }
      }

      String result = final_string.toString();

      if (upperCaseFirst && result.length() > 0) {
         result = String.valueOf(result.charAt(0)).toUpperCase(Locale.ENGLISH) + result.substring(1);
      } else if (!upperCaseFirst && result.length() > 0) {
         result = String.valueOf(result.charAt(0)).toLowerCase(Locale.ENGLISH) + result.substring(1);
      }
      return result;
   }

   /**
    * Given an input string that includes possible excess whitespace, returns a string without excess
    * whitespace.
    *
    * @param inString - String with possible excess whitespace.
    *
    * @return outString - String with excess whitespace whittled.
    */
   public static String normalizeSpace(String inString) {
      // Line breaks are removed together with the whitespace after them, which joins the lines
      // without a space. Other runs of whitespace then collapse to one space. For example, "a\n  b
      // c" gives "ab c".
      return inString.trim().replaceAll("\\r[\\s]*", "").replaceAll("\\n[\\s]*", "").replaceAll("[\\s]+", " ");
   }
}
