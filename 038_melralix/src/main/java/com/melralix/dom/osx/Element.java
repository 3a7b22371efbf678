/*
 * Stands for one element of a page on Mac OS X by its native pointer. Almost every call is a
 * native method, so its behaviour lives in the native library; only getPointer, equals and
 * toString run Java code here.
 */
package com.melralix.dom.osx;

import com.melralix.dom.IElement;
import com.melralix.dom.IElementCollection;

/**
 * An element of a page's document on Mac OS X, made by the native document model with its
 * pointer; its calls are the model's. <code>branchSwitch</code> is the switch that the document reads
 * before taking its other branches (false: the plain path).
 */
public final class Element implements IElement {

    public static boolean branchSwitch;

    /**
     * Set once in the constructor; no Java code here changes it.
     */
    private int pointer;

    public Element(int pointer) {
        this.pointer = pointer;
    }

    public int getPointer() {
        return pointer;
    }

    public native String getClassName();

    public native void putClassName(String sClassName);

    public native void click();

    /**
     * Unlike the Linux class, this takes any IElement, with no cast in Java.
     */
    public native boolean contains(IElement element);

    public native IElementCollection filters();

    public native String getAttribute(String sAttrName, long lCaseSense);

    public native String getId();

    public native void putId(String sId);

    public native String getInnerHTML();

    public native void putInnerHTML(String dynamic);

    public native String getInnerText();

    public native void putInnerText(String sInnerText);

    public native void insertElementAdjHTML(String sWhere, String sHTML);

    public native void insertAdjacentHTML(String sWhere, String sText);

    public native void insertAdjacentText(String sWhere, String sText);

    public native boolean isTextEdit();

    public native String getLang();

    public native void putLang(String sLang);

    public native String getLanguage();

    public native void putLanguage(String sLanguage);

    public native long getOffsetHeight();

    public native long getOffsetLeft();

    public native IElement getOffsetParent();

    public native long getOffsetTop();

    public native long getOffsetWidth();

    public native String getOuterHTML();

    public native void putOuterHTML(String sOuterHTML);

    public native String getOuterText();

    public native void putOuterText(String sOuterText);

    public native IElement getParentElement();

    public native IElement getParentTextEdit();

    public native boolean removeAttribute(String name, long lCaseSense);

    public native void scrollIntoView(boolean alignToTop);

    public native void setAttribute(String name, Object o, long caseSense);

    public native long getSourceIndex();

    public native String getTagName();

    public native String getTitle();

    public native void putTitle(String sTitle);

    public native IElementCollection getChildElements();

    public native boolean isTextNode();

    public native String getTextNodeText();

    public native String getValue();

    public native long getSelectedIndex();

    public native void setSelectedIndex(long val);

    public native void setValue(String val);

    public native String getImageSrc();

    public native String[] getAttributes();

    /**
     * Compares pointers without a native call, so two wrappers made from the same pointer are
     * equal, and an IElement of any other class never is. For example, new Element(7).equals(new
     * Element(7)) is true.
     */
    public boolean equals(IElement other) {
        return other instanceof Element && ((Element) other).pointer == pointer;
    }

    /**
     * Goes through the native getOuterHTML, so printing an element reads the page.
     */
    public String toString() {
        return getOuterHTML();
    }
}
