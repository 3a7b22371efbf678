/*
 * Declares the operations available on a single page element. These cover reading and changing its
 * class, id, title, language, markup and text; moving to parent, offset parent and child elements;
 * reading layout offsets; working with attributes, form values and selected options; and scrolling
 * it into view. Text nodes are reported through isTextNode and read with getTextNodeText.
 */
package com.melralix.dom;

public interface IElement {

    public String getClassName();

    public void putClassName(String sClassName);

    public void click();

    public boolean contains(IElement element);

    public IElementCollection filters();

    /**
     * Attribute reads, removals and writes each take a long case-sensitivity flag after the name.
     */
    public String getAttribute(String sAttrName, long lCaseSense);

    public String getId();

    public void putId(String sId);

    public String getInnerHTML();

    /**
     * @param dynamic - html string to enact, may contain tags, etc..
     */
    public void putInnerHTML(String dynamic);

    public String getInnerText();

    public void putInnerText(String sInnerText);

    public void insertElementAdjHTML(String sWhere, String sHTML);

    public void insertAdjacentHTML(String sWhere, String sText);

    public void insertAdjacentText(String sWhere, String sText);

    public boolean isTextEdit();

    public String getLang();

    public void putLang(String sLang);

    public String getLanguage();

    public void putLanguage(String sLanguage);

    /**
     * Offset sizes and positions are long values, matching the long coordinates used on IDocument.
     */
    public long getOffsetHeight();

    public long getOffsetLeft();

    public IElement getOffsetParent();

    public long getOffsetTop();

    public long getOffsetWidth();

    public String getOuterHTML();

    public void putOuterHTML(String sOuterHTML);

    public String getOuterText();

    public void putOuterText(String sOuterText);

    public IElement getParentElement();

    public IElement getParentTextEdit();

    public boolean removeAttribute(String name, long lCaseSense);

    public void scrollIntoView(boolean alignToTop);

    /**
     * setAttribute
     * @param name - String
     * @param o - Object - object type which can be a String, or number
     * @param caseSense - long flag for case sensitivity
     */
    public void setAttribute(String name, Object o, long caseSense);

    public long getSourceIndex();

    public String getTagName();

    public String getTitle();

    public void putTitle(String sTitle);

    public IElementCollection getChildElements();

    public boolean isTextNode();

    public String getTextNodeText();

    public String getValue();

    /**
     * @return index of the currently selected option
     */
    public long getSelectedIndex();

    public void setSelectedIndex(long val);

    public void setValue(String val);

    public String toString();

    public String getImageSrc();

    public String[] getAttributes();

    /**
     * Takes IElement, not Object, so it overloads Object.equals; calls made with an Object-typed
     * argument, as collections make, resolve to equals(Object) instead.
     */
    public boolean equals(IElement otherEl);
}
