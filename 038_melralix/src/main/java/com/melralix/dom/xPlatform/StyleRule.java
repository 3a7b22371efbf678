package com.melralix.dom.xPlatform;

import com.melralix.IBrowserCanvas;
import com.melralix.IIEBrowserCanvas;
import com.melralix.dom.IStyleRule;

public class StyleRule
implements IStyleRule
{

    public StyleRule(IBrowserCanvas IbrowsercanvasIn, int i)
    {
        canvas = IbrowsercanvasIn;
        ruleId = i;
    }

    public String getSelectorText()
    {
        return canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(ruleId).append(unscramble("")).toString());
    }

    public String getCSSText()
    {
        boolean assertionsEnabled = StyleSheet.flag;
        String s = canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(ruleId).append(unscramble("")).toString());
        if(canvas instanceof IIEBrowserCanvas)
        {
            // Lower-case the property names, keeping the values as they are
            String s1 = "";
            String s2 = "";
            int i = 0;
            boolean checkName = !assertionsEnabled;
            while(true)
            {
                if(checkName)
                {
                    if(i >= s.length())
                        return s1;
                } else
                {
                    s2 = (new StringBuffer(String.valueOf(s2))).append(s.charAt(i)).toString();
                    i++;
                }
                if(i < s.length() && s.charAt(i) != ':')
                {
                    checkName = false;
                    continue;
                }
                s1 = (new StringBuffer(String.valueOf(s1))).append(s2.toLowerCase()).toString();
                s2 = "";
                boolean checkValue = !assertionsEnabled;
                while(true)
                {
                    if(checkValue)
                    {
                        if(i < s.length() && s.charAt(i) != ';')
                        {
                            checkValue = false;
                            continue;
                        }
                        checkName = true;
                        break;
                    }
                    s1 = (new StringBuffer(String.valueOf(s1))).append(s.charAt(i)).toString();
                    i++;
                    checkValue = true;
                }
            }
        }
        return s;
    }

    public String getProperty(String s)
    {
        String s1 = toCamelCase(s);
        return canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(ruleId).append(unscramble("")).append(s1).append("").toString());
    }

    public void setProperty(String s, String s1)
    {
        String s2 = toCamelCase(s);
        canvas.executeScriptWithReturn((new StringBuffer(unscramble(""))).append(ruleId).append(unscramble("")).append(s2).append(unscramble("")).append(s1).append(unscramble("")).toString());
    }

    private String toCamelCase(String s)
    {
        boolean assertionsEnabled = StyleSheet.flag;
        String s1 = "";
        boolean afterHyphen = false;
        if(s.indexOf('-') != -1)
        {
            String s2 = s.toLowerCase();
            int k = 0;
            boolean checkEnd = !assertionsEnabled;
            while(true)
            {
                if(checkEnd)
                {
                    if(k >= s2.length())
                        return s1;
                    checkEnd = false;
                } else
                {
append:
                    {
                        if(s2.charAt(k) == '-')
                        {
                            afterHyphen = true;
                            if(!assertionsEnabled)
                                break append;
                        }
                        if(afterHyphen)
                        {
                            afterHyphen = false;
                            String s3 = (new StringBuffer(String.valueOf(""))).append(s2.charAt(k)).toString();
                            s1 = (new StringBuffer(String.valueOf(s1))).append(s3.toUpperCase()).toString();
                            if(!assertionsEnabled)
                                break append;
                        }
                        s1 = (new StringBuffer(String.valueOf(s1))).append(s2.charAt(k)).toString();
                    }
                    k++;
                    checkEnd = true;
                }
            }
        }
        s1 = s;
        return s1;
    }

    IBrowserCanvas canvas;
    int ruleId;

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
