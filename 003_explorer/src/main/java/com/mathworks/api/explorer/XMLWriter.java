package com.mathworks.api.explorer;

import java.io.File;
import java.io.IOException;

/**
 * An XML Writer provides basic functionalities to write out values in a given hierarchical
 * tree structure without directly manipulating a XML document or stream.  It also provides
 * methods for getting its parent via {@link #getParent()} and for creating sub-elements
 * by {@link #createElement(String)}
 */
public interface XMLWriter {

    // Write methods

    /**
     * Add a text value to the current element.
     *
     * @param aTextValue the text value
     * @return The same XMLWriter instance
     */
    XMLWriter writeText(Object aTextValue);

    /**
     * Add a text value to the current element.
     *
     * @param aFormatString the format string
     * @param aParameterList the format parameters
     * @return The same XMLWriter instance
     */
    XMLWriter writeText(String aFormatString, Object... aParameterList);

    /**
     * Create a new xml element as a child of the current element.
     *
     * @param anElementName of the element to be created and added
     * @return The newly created XMLWriter instance
     */
    XMLWriter createElement(String anElementName);

    /**
     * Adds an attribute to the current element
     * @param anAttributeName The name of the attribute to put.  Cannot be null.
     * @param anAttributeValue The value of the element.  Can be null.
     * @return The same XMLWriter instance
     */
    XMLWriter writeAttribute(String anAttributeName, Object anAttributeValue);

    /**
     * Retrieve the writer of the parent element.
     *
     * @return the XMLWriter representing the parent XML element of the current XML element
     */
    XMLWriter getParent();

    /**
     * @return the XML represented by this writer as a String.
     */
    public String getXML();

    /**
     * Writes the Document for this writer to a file.
     *
     * @param aFile The file to write the XML to, cannot be null.
     * @throws IOException If an IO Error occurs during the write operation.
     */
    public void saveDocument(File aFile) throws IOException;

    /**
     * Returns a writer for the current element.
     * @return returns a writer for the current element.
     */
    public XMLWriter getSubtree();
}
