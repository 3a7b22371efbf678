// Stand-in for the maker's source-code-to-XML converter: the file's text, lines kept, in a programlisting element.
package com.mathworks.widgets;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CodeAsXML {
    public static Node xmlize(Document doc, File file) throws IOException {
        Element listing = doc.createElement("programlisting");
        listing.appendChild(doc.createTextNode(new String(Files.readAllBytes(file.toPath()))));
        return listing;
    }
}
