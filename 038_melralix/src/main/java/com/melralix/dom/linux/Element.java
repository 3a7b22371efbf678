/*
 * Wraps one native element of a Mozilla page on Linux. Each supported call packs an op code, the
 * element's pointer and up to two strings or another pointer into a GetDomDoc command, schedules
 * it on the ControlQueue and casts the command's result to the expected type. The other calls
 * return a fixed value (an empty string, null, false, -1 or an empty array) or do nothing, without
 * touching the queue.
 */
package com.melralix.dom.linux;

import com.melralix.dom.IElement;
import com.melralix.dom.IElementCollection;
import com.melralix.linux.ControlQueue;
import com.melralix.linux.GetDomDoc;
import com.melralix.linux.MozillaBrowserCanvas;

/**
 * An element of a page's document, by its native pointer. The calls that the native
 * document model has go to it through the control queue; the others answer as the
 * document's unsupported calls do.
 */
public final class Element implements IElement {

    /**
     * Native handle of this element. It goes into every command, and it is the value that
     * contains, equals and Range.surroundContents pass for another element.
     */
    private int pointer;

    /**
     * Handed to every GetDomDoc command built here.
     */
    protected MozillaBrowserCanvas canvas;

    protected ControlQueue controls;

    public Element(int pointer, MozillaBrowserCanvas canvas, ControlQueue controls) {
        this.pointer = pointer;
        this.canvas = canvas;
        this.controls = controls;
    }

    public int getPointer() {
        return pointer;
    }

    /**
     * Uses the short GetDomDoc constructor only when both strings are null. If either is set, the
     * long one is used with false for its flag, so putId("a") sends text "a" and value null. The
     * result is read back from the same command object after it is scheduled.
     */
    private Object call(int op, String text, String value) {
        GetDomDoc cmd = text == null && value == null ? new GetDomDoc(canvas, pointer, op)
                : new GetDomDoc(canvas, pointer, op, text, false, value);
        controls.schedule(cmd);
        return cmd.getResult();
    }

    /**
     * Form for ops whose argument is another element's pointer instead of text.
     */
    private Object call(int op, int other) {
        GetDomDoc cmd = new GetDomDoc(canvas, pointer, op, other);
        controls.schedule(cmd);
        return cmd.getResult();
    }

    public String getClassName() {
        return (String) call(102, null, null);
    }

    public void putClassName(String sClassName) {
        call(103, sClassName, null);
    }

    public void click() {
        call(112, null, null);
    }

    /**
     * The reply is an Integer, and only 1 counts as true. The argument must be this Linux Element
     * class, or the cast throws ClassCastException; a null argument throws NullPointerException
     * when its pointer is read.
     */
    public boolean contains(IElement element) {
        return ((Integer) call(113, ((Element) element).pointer)).intValue() == 1;
    }

    public IElementCollection filters() {
        return null;
    }

    /**
     * Only the attribute name is sent.
     */
    public String getAttribute(String sAttrName, long lCaseSense) {
        return (String) call(106, sAttrName, null);
    }

    public String getId() {
        return (String) call(104, null, null);
    }

    public void putId(String sId) {
        call(105, sId, null);
    }

    public String getInnerHTML() {
        return (String) call(101, null, null);
    }

    public void putInnerHTML(String dynamic) {
        call(107, dynamic, null);
    }

    public String getInnerText() {
        return "";
    }

    public void putInnerText(String sInnerText) {
    }

    public void insertElementAdjHTML(String sWhere, String sHTML) {
        call(108, sWhere, sHTML);
    }

    public void insertAdjacentHTML(String sWhere, String sText) {
    }

    public void insertAdjacentText(String sWhere, String sText) {
    }

    public boolean isTextEdit() {
        return false;
    }

    public String getLang() {
        return (String) call(125, null, null);
    }

    public void putLang(String sLang) {
        call(126, sLang, null);
    }

    public String getLanguage() {
        return "";
    }

    public void putLanguage(String sLanguage) {
    }

    /**
     * Offset values come back as Integer and widen to long, so they stay within int range.
     */
    public long getOffsetHeight() {
        return ((Integer) call(122, null, null)).intValue();
    }

    public long getOffsetLeft() {
        return ((Integer) call(120, null, null)).intValue();
    }

    /**
     * The reply is cast straight to IElement, so a null reply gives null.
     */
    public IElement getOffsetParent() {
        return (IElement) call(124, null, null);
    }

    public long getOffsetTop() {
        return ((Integer) call(119, null, null)).intValue();
    }

    public long getOffsetWidth() {
        return ((Integer) call(121, null, null)).intValue();
    }

    public String getOuterHTML() {
        return (String) call(115, null, null);
    }

    public void putOuterHTML(String sOuterHTML) {
        call(116, sOuterHTML, null);
    }

    public String getOuterText() {
        return "";
    }

    public void putOuterText(String sOuterText) {
    }

    public IElement getParentElement() {
        return (IElement) call(114, null, null);
    }

    public IElement getParentTextEdit() {
        return null;
    }

    /**
     * True only when the reply Integer equals 1.
     */
    public boolean removeAttribute(String name, long lCaseSense) {
        return ((Integer) call(118, name, null)).intValue() == 1;
    }

    /**
     * Built by hand rather than through call, because alignToTop goes in the flag slot, which call
     * always sets to false.
     */
    public void scrollIntoView(boolean alignToTop) {
        GetDomDoc cmd = new GetDomDoc(canvas, pointer, 109, null, alignToTop, null);
        controls.schedule(cmd);
        cmd.getResult();
    }

    /**
     * The value is turned into text with String.valueOf, so setAttribute("width", 42, 0) sends
     * "42" and a null value sends "null".
     */
    public void setAttribute(String name, Object o, long caseSense) {
        call(117, name, String.valueOf(o));
    }

    public long getSourceIndex() {
        return ((Integer) call(123, null, null)).intValue();
    }

    public String getTagName() {
        return (String) call(100, null, null);
    }

    public String getTitle() {
        return (String) call(110, null, null);
    }

    public void putTitle(String sTitle) {
        call(111, sTitle, null);
    }

    /**
     * Expects an Element array in the reply and wraps it as it is.
     */
    public IElementCollection getChildElements() {
        return new ElementCollection((Element[]) call(127, null, null));
    }

    /**
     * This reply is a Boolean, not an Integer as in contains.
     */
    public boolean isTextNode() {
        return ((Boolean) call(128, null, null)).booleanValue();
    }

    public String getTextNodeText() {
        return (String) call(129, null, null);
    }

    public String getValue() {
        return (String) call(130, null, null);
    }

    public long getSelectedIndex() {
        return -1;
    }

    public void setSelectedIndex(long val) {
    }

    public void setValue(String val) {
        call(131, val, null);
    }

    /**
     * Each call issues a native command through the queue, so logging an element costs a round
     * trip.
     */
    public String toString() {
        return getOuterHTML();
    }

    public String getImageSrc() {
        return (String) call(133, null, null);
    }

    public String[] getAttributes() {
        return new String[0];
    }

    /**
     * Anything that is not this Linux Element returns false with no command sent, because the
     * instanceof test runs first. Otherwise the two pointers are compared by op 132, and a reply
     * of 1 means equal.
     */
    public boolean equals(IElement otherEl) {
        return otherEl instanceof Element && ((Integer) call(132, ((Element) otherEl).pointer)).intValue() == 1;
    }
}
