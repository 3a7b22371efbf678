/*
 * Pairs a diagnostic text with the plugin reader stack that was current when it was raised.
 * toString renders the text, then the size of the stack's resource list, then one at line per
 * reader giving its element name and, when present, its key attribute.
 */
package com.mathworks.mde.explorer.build;

import com.mathworks.api.explorer.XMLReader;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PluginDiagnosticMessage
{
    private final PluginReaderStack fStack;
    private final String fText;

    public PluginDiagnosticMessage(PluginReaderStack argStack, String msg)
    {
        fStack = argStack;
        fText = msg;
    }

    public String getText()
    {
        return fText;
    }

    PluginReaderStack getStack()
    {
        return fStack;
    }

    @Override
    public String toString()
    {
        StringWriter output = new StringWriter();
        PrintWriter writer = new PrintWriter(output);
        writer.println(fText);
        writer.println("\t with " + fStack.getResources().size() + "-level resource bundle");
        for (XMLReader reader : fStack.getReaders()) {
            String key = reader.readAttribute("key");
            // For example, a reader on element target with key t1 prints at target [t1], while a
            // reader without a key prints only at target.
            writer.println("\t at " + reader.getCurrentElementName() + (key == null ? "" : " [" + key + "]"));
        }
        writer.close();
        return output.toString();
    }
}
