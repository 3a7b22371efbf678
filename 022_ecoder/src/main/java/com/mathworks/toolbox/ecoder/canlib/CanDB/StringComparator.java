package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.util.Comparator;

/**
 * Orders strings that hold whole numbers by their value and puts them before other strings, which
 * are ordered as text. So "2" comes before "10", and both before "All".
 */
public class StringComparator implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        String s1 = String.valueOf(o1);
        String s2 = String.valueOf(o2);
        Long n1 = number(s1);
        Long n2 = number(s2);
        if (n1 != null && n2 != null)
            return n1.compareTo(n2);
        if (n1 != null)
            return -1;
        if (n2 != null)
            return 1;
        return s1.compareTo(s2);
    }

    private static Long number(String s)
    {
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
