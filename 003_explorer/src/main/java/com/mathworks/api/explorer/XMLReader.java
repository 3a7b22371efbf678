package com.mathworks.api.explorer;

import com.mathworks.util.ParameterRunnable;

import java.util.Map;

/**
 * An XML reader provides functionalities to access and parse values out of XML in a given
 * hierarchical (tree) structure. This interface allows a developer to read values
 * without directly reading and parsing the stream/document. It also provides
 * methods for getting its parent, next element, and the children of the same element
 * level, given a specific path (tag names in a specific order)
 */
public interface XMLReader {

    /**
     * Returns the first text string value given the path
     * @param anElementPath the element path
     * @return the first text string value given the path
     */
    String readText(String anElementPath);

    /**
     * Returns the text string value of the current element
     * @return the text string value of current element
     */
    String readText();

    /**
     * Returns the first integer value given the path
     * @param anElementPath the element path
     * @return the first integer value given the path
     */
    int readInt(String anElementPath);

    /**
     * Returns the first boolean value given the path
     * @param anElementPath the element path
     * @return the first boolean value given the path 
     */
    boolean readBoolean(String anElementPath);

    /**
     * Returns the list of text strings given the path
     * @param anElementPath the element path
     * @return the list of text strings given the path
     */
    String[] readTextList(String anElementPath);

    /**
     * Returns the map of attributes and values for the current element 
     * @return the map of attributes and values for the current element 
     */
    public Map<String, String> readAttributes();
    
    /**
     * Returns the value of the attribute with the specified name for the current element,
     * or null if the attribute has not been set.
     * @param attributeName the attribute name
     * @return the text string value of the specified attribute.
     */    
    public String readAttribute(final String attributeName);

    /**
     * Iterates over an element and performs the given runnable object.
     * @param aPerformElementLoop the runnable performed for each element
     * @param anElementPath the element path
     */
    void loop(ParameterRunnable<XMLReader> aPerformElementLoop, String... anElementPath);

    /**
     * Returns a child reader element given the path
     * @param anElementPath the element path
     * @return a child reader element given the path
     */
    XMLReader getChild(String... anElementPath);

    /**
     * Returns the reader attached to the parent of the current reader element
     * @return  the reader attached to the parent of the current reader element
     */
    XMLReader getParent();

    /**
     * Tests whether the current element is present.
     * @return true if the current element is present
     */
    boolean isPresent();

    /**
     * Returns the next element in the selected XML structure
     * @return the next element in the selected XML structure
     */
    XMLReader next();

    /**
     * Get the name of the current element of this reader
     * @return The name of the current element in this XML reader. Null if current element does not exist.
     */
    String getCurrentElementName();
    
    /**
     * Returns the reader attached to the current element of the current reader element
     * @return the reader attached to the current element of the current reader element
     */
    XMLReader getCurrentSubtree();
    
    /**
     * Returns the xml represented by this reader as a string.
     * @return The xml represented by this reader as a string.
     */
    String getXML();
}
