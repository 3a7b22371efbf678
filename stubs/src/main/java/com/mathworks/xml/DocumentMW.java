// Stand-in for the maker's XML document class: a DOM document (Xerces) made with its document type and root element.
package com.mathworks.xml;

import org.apache.xerces.dom.DocumentImpl;

public class DocumentMW extends DocumentImpl {
    public DocumentMW(String rootElement, String publicId, String systemId) throws Exception {
        appendChild(createDocumentType(rootElement, publicId, systemId));
        appendChild(createElement(rootElement));
    }
}
