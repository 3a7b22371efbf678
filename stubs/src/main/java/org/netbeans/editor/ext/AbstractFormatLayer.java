// Stand-in for the old NetBeans editor library: a named format layer.
package org.netbeans.editor.ext;

public abstract class AbstractFormatLayer implements FormatLayer {
    private final String name;

    public AbstractFormatLayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected FormatSupport createFormatSupport(FormatWriter formatWriter) {
        return null;
    }
}
