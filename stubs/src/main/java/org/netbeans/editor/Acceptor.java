// Stand-in for the old NetBeans editor library: says whether a character is accepted.
package org.netbeans.editor;

public interface Acceptor {
    boolean accept(char ch);
}
