// Stand-in for the old NetBeans editor library: a named group of tokens with a number.
package org.netbeans.editor;

public interface TokenCategory {
    String getName();

    int getNumericID();
}
