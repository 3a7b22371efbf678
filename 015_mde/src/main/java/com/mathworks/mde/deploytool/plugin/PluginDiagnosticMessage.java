package com.mathworks.mde.deploytool.plugin;

import com.mathworks.matlab.api.deploytool.XmlReader;

/**
 * A problem found in a plugin's definition, with the elements it was found in.
 */
public final class PluginDiagnosticMessage {
    private final PluginReaderStack fStack;
    private final String fText;

    PluginDiagnosticMessage(PluginReaderStack stack, String text) {
        fStack = stack;
        fText = text;
    }

    public String getText() {
        return fText;
    }

    /**
     * The text, then one line for each element it was found in, innermost first.
     */
    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder(fText);
        for (XmlReader reader : fStack.getReaders()) {
            final String key = reader.readAttribute("key");
            text.append(System.lineSeparator()).append("\t at ").append(reader.getCurrentElementName());
            text.append(key == null ? "" : " [" + key + "]");
        }
        return text.toString();
    }
}
