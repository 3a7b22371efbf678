// Stand-in for the old NetBeans editor library: one kind of token that a Syntax returns.
package org.netbeans.editor;

public interface TokenID extends TokenCategory {
}
