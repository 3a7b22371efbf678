package com.mathworks.toolbox.rptgencore.docbook;

import com.mathworks.xml.DocumentMW;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Special subclass of base DocumentMW class encoded specifically for Docbook 4.2
* documents.<P>
*
* @see com.mathworks.xml.DocumentMW
*/
public class DocbookDocument extends DocumentMW {

    /**
     * Creates a new <B>empty</B> docbook document. <P>
     *
     * This is a convenience wrapper for the <CODE>DocumentMW</CODE>
     * constructor.
     *
     * @param rootElement Root element tag.
     *
     * @see com.mathworks.xml.DocumentMW
     */
    public DocbookDocument(String rootElement)
        throws Exception {
        super(rootElement,
	      "-//OASIS//DTD DocBook XML V4.2//EN",
	      "http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd");
	
	//  Adds a redundant DOCTYPE with a non-XML public-id string,
	//  written as a comment before the root element.
	Comment c = this.createComment("<!DOCTYPE " + rootElement +
				       " PUBLIC '-//OASIS//DTD DocBook V4.2//EN'>");
	
	Node nodeTemplate = getDocumentElement();
	insertBefore(c, nodeTemplate);
    }

    /**
     * Sets the docbook title in the doc file.
     *
     * @param doc        The DocbookDocument.
     * @param title      The new title.
     */
    public static Element setTitle(Document doc, String title) {
        Node nodeDocTitle = doc.createTextNode(title);
	return setTitle(doc, nodeDocTitle);
    }

    /**
     * Sets the docbook title in the doc file.
     *
     * @param doc        The DocbookDocument.
     * @param title      The new title node. The node is added to the
     *                   document and should be imported, for example.
     */
    public static Element setTitle(Document doc, Node title) {
	Element elemTitle;
	Element elemDocRoot;
	Element elemArticle = doc.getDocumentElement();
	if (elemArticle.getNodeName().equals("book")) {
	    Element elemBook = elemArticle;
	    elemArticle = findElementShallow(elemBook, "bookinfo");
	    if (elemArticle == null) {
		// create new bookinfo
		elemDocRoot = doc.createElement("bookinfo");
		elemArticle =
		     (Element) elemBook.insertBefore(elemDocRoot,
							elemBook.getFirstChild());
	    }
	}
	
	elemTitle = findElementShallow(elemArticle, "title");
	if (elemTitle == null) {
	    // create new title
	    elemTitle = doc.createElement("title");
	    elemTitle = (Element) elemArticle.insertBefore(elemTitle,
							   elemArticle.getFirstChild());
	}
	
	// Remove old children if any
	Node nd;
	nd = elemTitle.getFirstChild();
	while (nd != null) {
	    elemTitle.removeChild(nd);
	    nd = elemTitle.getFirstChild();
	}
	
	//  Put new title as the only child of title node.
	elemTitle.appendChild(title);
	return elemTitle;
    }

    /**
     * Returns the first instance of an element that is a direct child
     * of the given node.
     *
     * Nodes can be Elements, Documents, or Document Fragments.<p>
     *
     * If no such element is found, null is returned.
     *
     * @param parentNode Starting parent.
     * @param name Element name.
     */
    private static Element findElementShallow(Node parentNode, String name) {

        Node node = parentNode.getFirstChild();

        while (node != null) {

            if (node instanceof Element) {

                if (node.getNodeName().equals(name))
                    return (Element) node;
            }

            node = node.getNextSibling();
        }

        return null;
    }
}
