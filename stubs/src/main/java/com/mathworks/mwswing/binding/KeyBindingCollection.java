// Stand-in for the maker's Swing extension KeyBindingCollection: the key bindings read from an XML
// stream of the form <KeyBindings><Binding Action="copy-to-clipboard"><Stroke>ctrl C</Stroke>...
// </Binding>...</KeyBindings>, each stroke in the form KeyStroke.getKeyStroke(String) reads; a Binding may
// name its tool in a Context attribute.
package com.mathworks.mwswing.binding;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class KeyBindingCollection {
    private final List<KeyBinding> fBindings = new ArrayList<KeyBinding>();

    public KeyBindingCollection(InputStream stream) throws IOException {
        NodeList bindings;
        try {
            bindings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getElementsByTagName("Binding");
        } catch (Exception e) {
            throw new IOException(e);
        }
        for (int i = 0; i < bindings.getLength(); i++) {
            Element binding = (Element) bindings.item(i);
            NodeList strokes = binding.getElementsByTagName("Stroke");
            List<KeyStroke> list = new ArrayList<KeyStroke>();
            for (int j = 0; j < strokes.getLength(); j++) {
                KeyStroke ks = KeyStroke.getKeyStroke(strokes.item(j).getTextContent().trim());
                if (ks == null) {
                    throw new IOException("Not a key stroke: " + strokes.item(j).getTextContent());
                }
                list.add(ks);
            }
            String context = binding.getAttribute("Context");
            KeyBinding keyBinding = new KeyBinding(binding.getAttribute("Action"), context.isEmpty() ? null : context);
            keyBinding.fStrokeList.addAll(list);
            fBindings.add(keyBinding);
        }
    }

    public int size() {
        return fBindings.size();
    }

    public KeyBinding get(int index) {
        return fBindings.get(index);
    }

    public KeyBinding[] getAll() {
        return fBindings.toArray(new KeyBinding[0]);
    }
}
