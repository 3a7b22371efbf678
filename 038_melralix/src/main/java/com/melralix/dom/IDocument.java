/*
 * Declares the page-level operations the program performs on a loaded browser document. These
 * cover reading and setting colours, title, cookie and URL; fetching groups of elements as
 * IElementCollection and single ones as IElement; writing markup through open, write, writeln and
 * close; querying and running editing commands; handling selected text and ranges; reading the
 * page source as text or bytes; and following scroll position through registered listeners.
 * Element results are typed by interface, so nothing here ties a caller to one platform's classes.
 */
package com.melralix.dom;

import com.melralix.event.ScrollPositionListener;

public interface IDocument {

    public void setActiveInnerHTML(String sVal);

    public void setActiveOuterHTML(String sVal);

    public String getActiveInnerHTML();

    public String getActiveOuterHTML();

    public IElement getActiveElement();

    public String getAlinkColour();

    public void putAlinkColour(String sAlinkColour);

    public IElementCollection getAll();

    public IElementCollection getAnchors();

    public IElementCollection getApplets();

    public String getBgColour();

    public void putBgColour(String sBgColour);

    public IElement getBody();

    public String getCharSet();

    public void putCharSet(String sCharSet);

    public void close();

    public String getCookie();

    public void putCookie(String sCookie);

    public IElement createElement(String sType);

    public String getDefaultCharSet();

    public void putDefaultCharSet(String sCharset);

    public String getDesignMode();

    public void putDesignMode(String sMode);

    public String getDomain();

    public void putDomain(String sDomain);

    /**
     * Coordinates are long values given in x, y order; scrollTo below takes its position the same
     * way.
     */
    public IElement elementFromPoint(long iX, long iY);

    public IElementCollection getEmbeds();

    public boolean getExpando();

    public void putExpando(boolean f);

    public String getFgColour();

    public void putFgColour(String sFgColour);

    public String getFileCreatedDate();

    public String getFileModifiedDate();

    public String getFileSize();

    public String getFileUpdatedDate();

    public IElementCollection getForms();

    public IElementCollection getFrames();

    /**
     * Unlike getFrames, which yields an IElementCollection, this yields IDocument objects in an
     * array.
     */
    public IDocument[] getChildFrames();

    public IElementCollection getImages();

    public String getLastModified();

    public String getLinkColour();

    public void putLinkColour(String sLinkColour);

    public IElementCollection getLinks();

    public String getMimeType();

    public String getNameProp();

    public IElementCollection getPlugins();

    public String getProtocol();

    /**
     * The four queryCommand checks each take a command id string and answer yes or no; execCommand
     * below runs such a command and returns nothing.
     */
    public boolean queryCommandEnabled(String sCmdId);

    public boolean queryCommandIndeterm(String sCmdId);

    public boolean queryCommandState(String sCmdId);

    public boolean queryCommandSupported(String sCmdId);

    public String getReadyState();

    public String getReferrer();

    public IElementCollection getScripts();

    public String getSecurity();

    public IStyleSheet[] getStyleSheets();

    public String getTitle();

    public void putTitle(String sTitle);

    /**
     * Redeclaring toString adds no obligation, since every class already inherits one from Object.
     */
    public String toString();

    public String getURL();

    public void putURL(String sURL);

    public String getVlinkColour();

    public void putVlinkColour(String sVlinkColour);

    public void open();

    public void write(String sHTML);

    public void writeln(String sHTML);

    /**
     * @return the selected document text represented as a String.
     */
    public String getSelectedText();

    public IRange createRange();

    public IRange getSelectionAsRange();

    /**
     * Fetches an element from the document object model.
     *
     * @param sId
     *            the id of the element to fetch.
     * @return an Element Object.
     */
    public IElement getElementById(String sId);

    /**
     * Takes IDocument, not Object, so it overloads Object.equals rather than overriding it; a call
     * through an Object-typed reference does not reach this method.
     */
    public boolean equals(IDocument otherDoc);

    public void addScrollPositionListener(ScrollPositionListener list);

    public void removeScrollPositionListener(ScrollPositionListener list);

    public void scrollTo(long x, long y);

    public void execCommand(String cmdId, boolean showUI, String value);

    public String getDocumentSource();

    /**
     * Gives the page source as raw bytes, alongside getDocumentSource for the same source as a
     * String.
     */
    public byte[] getDocumentSourceBytes();

    public void deleteSelectedText();
}
