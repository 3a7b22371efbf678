// Stand-in for the old NetBeans editor library: one pass of a formatter over the text of a FormatWriter.
package org.netbeans.editor.ext;

public interface FormatLayer {
    String getName();

    void format(FormatWriter formatWriter);
}
