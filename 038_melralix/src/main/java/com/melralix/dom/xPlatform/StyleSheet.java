/*
 * Represents one stylesheet in the page by the number sheetId and drives it through script text
 * evaluated on the canvas. Each rule gets a fresh number from the shared static counter, and that
 * number is handed to a new StyleRule built on the same canvas. An IIEBrowserCanvas runs its own
 * script forms, and the static flag decides whether the general forms run after them. getRule may
 * flip flag and addRule may flip EventListenerManager.toggle, and both are state shared with other
 * classes.
 */
package com.melralix.dom.xPlatform;

import com.melralix.IBrowserCanvas;
import com.melralix.IIEBrowserCanvas;
import com.melralix.dom.IStyleRule;
import com.melralix.dom.IStyleSheet;
import com.melralix.event.internal.EventListenerManager;

public class StyleSheet
implements IStyleSheet
{

    /**
     * Synchronized so that callers of this method each get a distinct value. Starting from 0, the
     * first call returns 1.
     */
    public static synchronized int getNextAvailableNum()
    {
        return ++nextAvailableNum;
    }

    public StyleSheet(IBrowserCanvas browser, int varNum)
    {
        canvas = browser;
        sheetId = varNum;
    }

    public IStyleRule getRule(int ruleId)
    {
        // flag is read once at entry, so the branch below and the update at the end use the same
        // value.
        boolean wasInRange = flag;
        int varNum = getNextAvailableNum();
script:
        {
            // An IIEBrowserCanvas runs its own script and stops there when flag is false. When
            // flag is true, or for any other canvas, the general script runs.
            if(canvas instanceof IIEBrowserCanvas)
            {
                canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(varNum).append(unscramble("")).append(sheetId).append(unscramble("")).append(ruleId).append(unscramble("")).toString());
                if(!wasInRange)
                    break script;
            }
            canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(varNum).append(unscramble("")).append(sheetId).append(unscramble("")).append(ruleId).append(unscramble("")).toString());
        }
        StyleRule styleRule = new StyleRule(canvas, varNum);
        // When EventListenerManager.toggle is set, flag becomes the inverse of its value at entry.
        // This changes the path later calls take here, in rulesLength, in addRule and in
        // StyleRule.
        if(EventListenerManager.toggle)
            flag = !wasInRange;
        return styleRule;
    }

    public int rulesLength()
    {
        String ele;
script:
        {
            if(canvas instanceof IIEBrowserCanvas)
            {
                ele = canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(sheetId).append(unscramble("")).toString());
                if(!flag)
                    break script;
            }
            ele = canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(sheetId).append(unscramble("")).toString());
        }
        // A result that is not a decimal integer, null included, counts as zero rules.
        try
        {
            return Integer.parseInt(ele);
        }
        catch(NumberFormatException e)
        {
            return 0;
        }
    }

    public boolean isDisabled()
    {
        String ele = canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(sheetId).append(unscramble("")).toString());
        // A result that begins with the fixed prefix reads as disabled, and anything else reads as
        // enabled.
        if(ele.startsWith(unscramble("")))
            return true;
        else
            return false;
    }

    public void setDisabled(boolean disabled)
    {
        // The boolean is appended as the text true or false.
        canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(sheetId).append(unscramble("")).append(disabled).append("").toString());
    }

    public IStyleRule addRule(String selector, String style)
    {
        int varNum;
        // A number is used up on every call, before any script runs.
        boolean wasInRange = flag;
        varNum = getNextAvailableNum();
script:
        {
            // Each branch runs two scripts: the first passes selector and style, and the second
            // passes varNum with sheetId. On an IIEBrowserCanvas with flag true,
            // EventListenerManager.toggle is inverted and the general pair runs as well.
            if(canvas instanceof IIEBrowserCanvas)
            {
                canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(sheetId).append(unscramble("")).append(selector).append(unscramble("")).append(style).append(unscramble("")).toString());
                canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(varNum).append(unscramble("")).append(sheetId).append(unscramble("")).append(sheetId).append(unscramble("")).toString());
                if(!wasInRange)
                    break script;
                EventListenerManager.toggle = !EventListenerManager.toggle;
            }
            canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(sheetId).append(unscramble("")).append(selector).append(unscramble("")).append(style).append(unscramble("")).append(sheetId).append(unscramble("")).toString());
            canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(varNum).append(unscramble("")).append(sheetId).append(unscramble("")).append(sheetId).append(unscramble("")).toString());
        }
        // The returned rule shares this canvas and addresses itself by varNum in its own scripts.
        return new StyleRule(canvas, varNum);
    }

    /**
     * Static counter behind getNextAvailableNum, shared by all sheets.
     */
    public static int nextAvailableNum = 0;
    IBrowserCanvas canvas;
    int sheetId;

    private static String unscramble(String s)
    {
        char ac[] = s.toCharArray();
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = '\037';
                    break;
                case 1:
                    key = '.';
                    break;
                case 2:
                    key = '\034';
                    break;
                case 3:
                    key = 'U';
                    break;
                default:
                    key = '\037';
                    break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }

        return new String(ac);
    }

    /**
     * Static switch read by this class and by StyleRule to choose script and loop paths.
     */
    public static boolean flag;
}
