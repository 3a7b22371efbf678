package com.mathworks.toolbox.nnet.utils;

import java.util.Vector;

public class nnStrings
{

/**
 * Return a new string from a string vector making a proper English list of the elements.
 */

public static final String newAndString(String[] v)
{
// {a,b,c} gives "a, b and c" and {a,b} gives "a and b". There is no comma before "and".
if (v.length == 0) return "";
if (v.length == 1) return v[0];
String s = "";
for (int i=0; i<v.length-2; ++i)
{
s += v[i] + ", ";
}
s += v[v.length-2] + " and " + v[v.length-1];
return s;
}

/**
 * Return a new string from a string vector making a proper English list of the elements.
 */

public static final String newAndString(Vector<String> v)
{
if (v.size() == 0) return "";
if (v.size() == 1) return v.get( 0 );
String s = "";
for (int i=0; i<v.size()-2; ++i)
{
s += v.get(i) + ", ";
}
s += v.get(v.size()-2) + " and " + v.get(v.size()-1);
return s;
}

/**
 * Capitalize letter.
 */

public static final char capitalize(char c)
{
// Only ASCII a to z are changed. Every other character is returned as is.
if (c >= 'a' & c <= 'z') return (char)(c - 'a' + 'A');
return c;
}

/**
 * Capitalize string.
 */

public static final String capitalize(String s)
{
if (s.length() == 0) return s;
char c = s.charAt(0);
char cap = capitalize(c);
// Returns the same instance when the first character is unchanged.
if (c == cap) return s;
return cap + s.substring(1);
}

}
