// Stand-in for the old NetBeans editor library: common character acceptors.
package org.netbeans.editor;

public class AcceptorFactory {
    public static final Acceptor NON_JAVA_IDENTIFIER = new Acceptor() {
        public boolean accept(char ch) {
            return !Character.isJavaIdentifierPart(ch);
        }
    };
}
