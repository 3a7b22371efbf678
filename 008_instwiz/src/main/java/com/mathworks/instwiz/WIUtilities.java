package com.mathworks.instwiz;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class WIUtilities
{
    private WIUtilities()
    {
    }
    
    public static String formatString(String aFormatString, Object[] anArgs)
    {
        // In MessageFormat, single quotes are escape characters. For example, "{0} of {1}" with 3
        // and 5 gives "3 of 5".
        MessageFormat messageFormat = new MessageFormat(aFormatString);
        String message = messageFormat.format(anArgs);
        return message;
    }

    public static String toHex(byte[] bytes)
    {
        final char[] chars =
        {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
            'f'
        };
        StringBuffer result = new StringBuffer();
        for (byte b : bytes)
        {
            int value = b;
            if (value < 0)
            {
                // Java bytes are signed; adding 0x100 maps them to 0..255, so -1 becomes 255 and
                // prints "ff".
                value += 0x100;
            }
            result.append(chars[value >> 4]);
            result.append(chars[value % 16]);
        }
        return result.toString();
    }

    /**
     * Search the passed in string for Windows style environment variables and replace them with their values,
     * dropping the '%' characters. Multiple variables are allowed in a single path string.
     *
     * @param pathName The uninterpreted file name.
     * @return The new path with variables replaced with values.
     */
    public static String replaceEnvVarsWithValues(String pathName)
    {
        // Group 1 is the text before the first %, group 3 is the variable name, and group 4 is the
        // text up to the next %.
        final String pattern = "([^%]*)(%([^%]+)%)([^%]*)";   // Use a 4 argument format with grouping

        String newPathName = pathName;

        Pattern r = Pattern.compile(pattern);

        Matcher m = r.matcher(newPathName);

        // Search until there are no more nested %'s
        while ( m.find())
        {

            String value = m.group().substring(m.start(3), m.end(3));
            String envValue = System.getenv(value);
            if (envValue == null)
            {
                envValue = "";
            }


            newPathName =
                    newPathName.replaceFirst(pattern, ("$1" + envValue + "$4").replaceAll("\\\\","\\\\\\\\"));
                    // replace non-literal characters in rhs to prevent issues with replaceFirst
            m = r.matcher(newPathName);
        }

        return newPathName;
    }

    //	Close the Process streams.
    public static void closeStreams(Process proc) throws IOException
    {
        proc.getInputStream().close();
        proc.getOutputStream().close();
        proc.getErrorStream().close();
    }

    //  Determine if we are using the Japanese locale.
    public static boolean isJapanese()
    {
        return (Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage()));
    }

    //	Recursively set the opaque value of the children of the given container.
    public static void setChildrenOpaque(Container container, boolean opaqueness)
    {
        for(Component child : container.getComponents())
        {
            // Children are recursed into before being set; the container passed in is not changed.
            if(child instanceof Container)
            {
                setChildrenOpaque((Container)child, opaqueness);
            }
            if(child instanceof JComponent)
            {
                ((JComponent)child).setOpaque(opaqueness);
            }
        }
    }

    public static void paintComponent(Graphics g, Component component, boolean greyed)
    {
        Graphics2D g2d = (Graphics2D)g;
        Paint paint;
        int height = component.getHeight();
        if(greyed)
        {
            paint = (Paint)UIManager.get("Panel.background");
        }
        else
        {
            paint = new WIPaint(height);
        }

        Paint originalPaint = g2d.getPaint();
        g2d.setPaint(paint);
        g2d.fillRect(0, 0, component.getWidth(), height);
        g2d.setPaint(originalPaint);
    }
}
