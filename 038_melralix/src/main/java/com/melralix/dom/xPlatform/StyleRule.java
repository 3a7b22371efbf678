/*
 * Wraps one stylesheet rule in the page, identified by the number ruleId, and reads or writes it
 * by evaluating script text through the canvas. Each method builds its script from unscramble
 * pieces around ruleId and returns or discards what the canvas gives back. Property names pass
 * through toCamelCase before use. When the canvas is an IIEBrowserCanvas, getCSSText also
 * lowercases the property names. The static StyleSheet.flag, shared with StyleSheet, decides which
 * branches the loops take.
 */
package com.melralix.dom.xPlatform;

import com.melralix.IBrowserCanvas;
import com.melralix.IIEBrowserCanvas;
import com.melralix.dom.IStyleRule;

public class StyleRule
implements IStyleRule
{

    public StyleRule(IBrowserCanvas browser, int varNum)
    {
        canvas = browser;
        ruleId = varNum;
    }

    public String getSelectorText()
    {
        // Returns the canvas result for the script as is, with no parsing.
        return canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(ruleId).append(unscramble("")).toString());
    }

    public String getCSSText()
    {
        boolean assertionsEnabled = StyleSheet.flag;
        String cssText = canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(ruleId).append(unscramble("")).toString());
        if(canvas instanceof IIEBrowserCanvas)
        {
            // Lower-case the property names, keeping the values as they are
            String result = "";
            String name = "";
            int pos = 0;
            // The traces below assume StyleSheet.flag is false. In that case the loop checks for
            // the end of the text first, so an empty cssText returns an empty result.
            boolean checkName = !assertionsEnabled;
            while(true)
            {
                if(checkName)
                {
                    if(pos >= cssText.length())
                        return result;
                } else
                {
                    name = (new StringBuffer(String.valueOf(name))).append(cssText.charAt(pos)).toString();
                    pos++;
                }
                // Characters up to the next ':' collect into name. At a ':', or at the end of the
                // text, the name is lowercased into result. For example, "COLOR: Red; WIDTH: 5px"
                // gives "color: Red; width: 5px".
                if(pos < cssText.length() && cssText.charAt(pos) != ':')
                {
                    checkName = false;
                    continue;
                }
                result = (new StringBuffer(String.valueOf(result))).append(name.toLowerCase()).toString();
                name = "";
                boolean checkValue = !assertionsEnabled;
                while(true)
                {
                    if(checkValue)
                    {
                        // The value, including its leading ':', is copied unchanged up to but not
                        // including the next ';'. That ';' then starts the next name, and
                        // lowercasing leaves it unchanged.
                        if(pos < cssText.length() && cssText.charAt(pos) != ';')
                        {
                            checkValue = false;
                            continue;
                        }
                        checkName = true;
                        break;
                    }
                    result = (new StringBuffer(String.valueOf(result))).append(cssText.charAt(pos)).toString();
                    pos++;
                    checkValue = true;
                }
            }
        }
        // Other canvases get the script result untouched.
        return cssText;
    }

    public String getProperty(String name)
    {
        // Hyphenated CSS names are converted before they go into the script, so font-size is sent
        // as fontSize.
        String camelName = toCamelCase(name);
        return canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(ruleId).append(unscramble("")).append(camelName).append("").toString());
    }

    public void setProperty(String name, String value)
    {
        String camelName = toCamelCase(name);
        // The value is inserted between script pieces as given, and the script's return value is
        // discarded.
        canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(ruleId).append(unscramble("")).append(camelName).append(unscramble("")).append(value).append(unscramble("")).toString());
    }

    private String toCamelCase(String name)
    {
        boolean assertionsEnabled = StyleSheet.flag;
        String result = "";
        boolean afterHyphen = false;
        // Names without a hyphen skip the loop and are returned as given, case included.
        // Hyphenated names are lowercased first.
        if(name.indexOf('-') != -1)
        {
            String lowerName = name.toLowerCase();
            int pos = 0;
            boolean checkEnd = !assertionsEnabled;
            while(true)
            {
                if(checkEnd)
                {
                    if(pos >= lowerName.length())
                        return result;
                    checkEnd = false;
                } else
                {
append:
                    {
                        // With StyleSheet.flag false, a hyphen is dropped and only sets
                        // afterHyphen, the next letter is uppercased, and other characters are
                        // copied. For example, "Background-Color" becomes "backgroundColor", and a
                        // trailing hyphen adds nothing.
                        if(lowerName.charAt(pos) == '-')
                        {
                            afterHyphen = true;
                            if(!assertionsEnabled)
                                break append;
                        }
                        if(afterHyphen)
                        {
                            afterHyphen = false;
                            String letter = (new StringBuffer(String.valueOf(""))).append(lowerName.charAt(pos)).toString();
                            result = (new StringBuffer(String.valueOf(result))).append(letter.toUpperCase()).toString();
                            if(!assertionsEnabled)
                                break append;
                        }
                        result = (new StringBuffer(String.valueOf(result))).append(lowerName.charAt(pos)).toString();
                    }
                    pos++;
                    checkEnd = true;
                }
            }
        }
        result = name;
        return result;
    }

    /**
     * The canvas that evaluates every script for this rule. StyleSheet passes in its own canvas.
     */
    IBrowserCanvas canvas;
    /**
     * The number from StyleSheet.getNextAvailableNum, placed into each script to address this
     * rule.
     */
    int ruleId;

    /**
     * XORs each character with one of five fixed keys, chosen by its index modulo 5. The output
     * has the same length as the input, and applying it twice restores the input.
     */
    private static String unscramble(String s)
    {
        char ac[] = s.toCharArray();
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 'Q';
                    break;
                case 1:
                    key = 'd';
                    break;
                case 2:
                    key = 'a';
                    break;
                case 3:
                    key = '"';
                    break;
                default:
                    key = 2;
                    break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }

        return new String(ac);
    }
}
