// Stand-in for the old NetBeans editor library: the context a token was found in; gives the token's full
// name, under which its colouring is kept in the settings.
package org.netbeans.editor;

public class TokenContextPath {
    private final TokenContext context;

    TokenContextPath(TokenContext context) {
        this.context = context;
    }

    public TokenContext getContext() {
        return context;
    }

    public String getFullTokenName(TokenCategory category) {
        return context.getNamePrefix() + category.getName();
    }
}
