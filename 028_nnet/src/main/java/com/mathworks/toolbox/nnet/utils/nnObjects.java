/*
 * Null-aware equality: the same reference or two nulls match, and exactly one null never matches.
 * Otherwise equals decides, and arrays compare by length and then element by element.
 */
package com.mathworks.toolbox.nnet.utils;

public class nnObjects
{

public static final boolean equals(Object a,Object b)
{
if (a == b) return true;
if (a == null & b != null) return false;
if (a != null & b == null) return false;
return a.equals( b );
}

public static final boolean equalsArray(Object[] a,Object[] b)
{
if (a == b) return true;
if (a == null & b != null) return false;
if (a != null & b == null) return false;
if (a.length != b.length) return false;
for (int i=0; i<a.length; ++i)
{
if (! equals(a[i],b[i])) return false;
}
return true;
}

}
