// Stand-in for the old NetBeans editor library: a formatter made of layers, run in their order over the
// text to format.
package org.netbeans.editor.ext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Syntax;

public class ExtFormatter extends Formatter {
    private final List<FormatLayer> formatLayers = new ArrayList<FormatLayer>();

    public ExtFormatter(Class kitClass) {
        super(kitClass);
        initFormatLayers();
    }

    protected void initFormatLayers() {
    }

    /** Whether this formatter formats text scanned by the syntax. */
    protected boolean acceptSyntax(Syntax syntax) {
        return true;
    }

    public synchronized void addFormatLayer(FormatLayer layer) {
        formatLayers.add(layer);
    }

    /** Puts layer in the place of the layer named oldLayerName; false when there is none. */
    public synchronized boolean replaceFormatLayer(String oldLayerName, FormatLayer layer) {
        for (int i = 0; i < formatLayers.size(); i++) {
            if (formatLayers.get(i).getName().equals(oldLayerName)) {
                formatLayers.set(i, layer);
                return true;
            }
        }
        return false;
    }

    public FormatSupport createFormatSupport(FormatWriter formatWriter) {
        return new FormatSupport(formatWriter);
    }

    public int reformat(BaseDocument doc, int startOffset, int endOffset, boolean indentOnly) throws BadLocationException {
        Syntax syntax = BaseKit.getKit(getKitClass()).createSyntax(doc);
        if (syntax != null && !acceptSyntax(syntax)) {
            return endOffset;
        }
        FormatWriter writer = new FormatWriter(this, doc, startOffset, endOffset, indentOnly);
        List<FormatLayer> layers;
        synchronized (this) {
            layers = new ArrayList<FormatLayer>(formatLayers);
        }
        for (FormatLayer layer : layers) {
            layer.format(writer);
        }
        return writer.getEndOffset();
    }
}
