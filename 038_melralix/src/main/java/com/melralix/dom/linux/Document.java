/*
 * Implements IDocument for one browser page identified by an integer handle, Pointer. Most
 * supported calls build a GetDomDoc command from the canvas, that handle, a distinct integer code
 * per operation and any arguments. Each command goes to the shared ControlQueue through schedule,
 * after which the method reads getResult and casts it, so each code must produce the type its
 * method casts to. Style sheets are fetched instead through scripts run on the canvas. Scroll
 * listeners live in a local ScrollManager behind a one-time registration command. Unsupported
 * members return false, null, a fresh Object or a fixed string, or do nothing.
 */
package com.melralix.dom.linux;

import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.dom.IElementCollection;
import com.melralix.dom.IRange;
import com.melralix.dom.IStyleSheet;
import com.melralix.dom.xPlatform.StyleSheet;
import com.melralix.event.ScrollEvent;
import com.melralix.event.ScrollPositionListener;
import com.melralix.event.internal.ScrollManager;
import com.melralix.linux.ControlQueue;
import com.melralix.linux.GetDomDoc;
import com.melralix.linux.MozillaBrowserCanvas;

public final class Document implements IDocument {

    /**
     * Handle of the page, assigned only in the constructor and sent with every command;
     * equals(IDocument) and getPointer use it alone to identify the page.
     */
    private int Pointer;

    /**
     * Queue that runs every GetDomDoc command built here, always through its schedule method.
     */
    protected ControlQueue controls;

    /**
     * Canvas passed into every command and used directly for the script calls in getStyleSheets.
     */
    protected MozillaBrowserCanvas browser;

    /**
     * Holds this page's ScrollPositionListener objects and delivers scroll events to them; each
     * document has its own.
     */
    protected ScrollManager scrollManager = new ScrollManager();

    /**
     * Becomes true on the first addScrollPositionListener call so the registration command goes
     * out once per document; no code here resets it.
     */
    protected boolean scrollListenerAdded = false;

    public Document(int aPointer, ControlQueue commands,
                    MozillaBrowserCanvas aHWBrowser) {

        Pointer = aPointer;

        controls = commands;

        browser = aHWBrowser;

        // Called after all three fields are assigned, so the canvas never gets a half-built
        // document; a null aHWBrowser throws NullPointerException here.
        browser.addDocument(this);

    }

    /**
     * Functionality not supported
     */
    public void setActiveInnerHTML(String sVal) {

        // do nothing

    }

    /**
     * Functionality not supported
     */
    public void setActiveOuterHTML(String sVal) {

        // do nothing

    }

    /**
     * Functionality not supported
     */
    public String getActiveInnerHTML() {

        // Unsupported getters like this one build a new String from unscramble on each call, so
        // two calls never return the same object; the matching setters ignore their argument.
        return new String(unscramble(""));

    }

    /**
     * Functionality not supported
     */
    public String getActiveOuterHTML() {

        return new String(unscramble(""));

    }

    public IElement getActiveElement() {

        // Round trip used throughout: build a command with code 10 and no arguments, schedule it,
        // then read the result; a null result passes through the cast as null.
        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 10);

        controls.schedule(cmd);

        return (IElement) cmd.getResult();

    }


    public String getAlinkColour() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 1);

        controls.schedule(cmd);

        return (String) cmd.getResult();

    }

    public void putAlinkColour(String sAlinkColor) {

        // Setters send their value as the extra argument under a code distinct from the getter's,
        // here 13 to write against 1 to read; no result is read back.
        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 13, sAlinkColor);

        controls.schedule(cmd);

    }

    public IElementCollection getAll() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 8);

        controls.schedule(cmd);

        // Collection getters expect an Element array from the command; any other result type fails
        // this cast with ClassCastException, and each call wraps it in a new ElementCollection.
        Element[] out = (Element[]) cmd.getResult();

        return new ElementCollection(out);

    }

    public IElementCollection getAnchors() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 11);

        controls.schedule(cmd);

        Element[] out = (Element[]) cmd.getResult();

        return new ElementCollection(out);

    }

    public IElementCollection getApplets() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 14);

        controls.schedule(cmd);

        Element[] out = (Element[]) cmd.getResult();

        return new ElementCollection(out);

    }

    public String getBgColour() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 0);

        controls.schedule(cmd);

        return (String) cmd.getResult();

    }

    public void putBgColour(String sBgColour) {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 9, sBgColour);

        controls.schedule(cmd);

    }

    public IElement getBody() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 12);

        controls.schedule(cmd);

        // Cast to the concrete Element class, not IElement, so this code must yield an Element; it
        // is still returned as IElement.
        return (Element) cmd.getResult();

    }

    public String getCharSet() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 2);

        controls.schedule(cmd);

        return (String) cmd.getResult();

    }

    /**
     * Functionality not supported
     */
    public void putCharSet(String sCharSet) {

        // do nothing

    }

    public void close() {

        // open, write, writeln and close each send their own code with no result read back; this
        // one sends 22.
        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 22);

        controls.schedule(cmd);

    }

    public String getCookie() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 3);

        controls.schedule(cmd);

        return (String) cmd.getResult();

    }

    public void putCookie(String sCookie) {
        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 16, sCookie);

        controls.schedule(cmd);
    }

    public IElement createElement(String sType) {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 17, sType);
        controls.schedule(cmd);

        return (IElement) cmd.getResult();

    }

    /**
     * Functionality not supported
     */
    public String getDefaultCharSet() {

        return new String(unscramble(""));

    }

    /**
     * Functionality not supported
     */
    public void putDefaultCharSet(String sCharset) {

        // do nothing

    }

    /**
     * Functionality not supported
     */
    public String getDesignMode() {

        return new String(unscramble(""));

    }

    /**
     * Functionality not supported
     */
    public void putDesignMode(String sMode) {

        // do nothing

    }

    public String getDomain() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 4);

        controls.schedule(cmd);

        return (String) cmd.getResult();

    }

    /**
     * Functionality not supported
     */
    public void putDomain(String sDomain) {

        // do nothing

    }

    public IElement elementFromPoint(long iX, long iY) {

        // Both coordinates travel as longs in x, y order under code 26; scrollTo uses the same
        // argument shape with code 42.
        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 26, iX, iY);

        controls.schedule(cmd);

        return (IElement) cmd.getResult();

    }

    public IElementCollection getEmbeds() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 18);

        controls.schedule(cmd);

        Element[] out = (Element[]) cmd.getResult();

        return new ElementCollection(out);

    }

    /**
     * Functionality not supported
     */
    public boolean execCommand(String sCmdId, boolean fShowUI, Object value) {

        // Always false. This overload takes an Object value, so a call with a String value on a
        // Document reference resolves to execCommand(String, boolean, String) instead.
        return false;

    }

    /**
     * Functionality not supported
     */
    public boolean execCommandShowHelp(String sCmdId) {

        return false;

    }

    /**
     * Functionality not supported
     */
    public boolean getExpando() {

        return false;

    }

    /**
     * Functionality not supported
     */
    public void putExpando(boolean f) {

        // do nothing

    }

    public String getFgColour() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 5);

        controls.schedule(cmd);

        return (String) cmd.getResult();

    }

    public void putFgColour(String sFgColor) {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 23, sFgColor);

        controls.schedule(cmd);

    }

    /**
     * Functionality not supported
     */
    public String getFileCreatedDate() {

        return new String(unscramble(""));

    }

    public String getFileModifiedDate() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 6);

        controls.schedule(cmd);

        return (String) cmd.getResult();


    }

    /**
     * Functionality not supported
     */
    public String getFileSize() {

        return new String(unscramble(""));

    }

    /**
     * Functionality not supported
     */
    public String getFileUpdatedDate() {

        return new String(unscramble(""));

    }

    public IElementCollection getForms() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 27);

        controls.schedule(cmd);

        Element[] out = (Element[]) cmd.getResult();

        return new ElementCollection(out);

    }

    public IElementCollection getFrames() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 28);

        controls.schedule(cmd);

        Element[] out = (Element[]) cmd.getResult();

        return new ElementCollection(out);

    }

    public IElementCollection getImages() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 29);

        controls.schedule(cmd);

        Element[] out = (Element[]) cmd.getResult();

        return new ElementCollection(out);

    }

    /**
     * Functionality not supported
     */
    public String getLastModified() {

        return new String(unscramble(""));

    }

    public String getLinkColour() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 7);

        controls.schedule(cmd);

        return (String) cmd.getResult();

    }

    public void putLinkColour(String sLinkColor) {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 30, sLinkColor);

        controls.schedule(cmd);

    }

    public IElementCollection getLinks() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 31);

        controls.schedule(cmd);

        Element[] out = (Element[]) cmd.getResult();

        return new ElementCollection(out);


    }

    /**
     * Functionality not supported
     */
    public String getMimeType() {

        return new String(unscramble(""));

    }


    /**
     * Functionality not supported
     */
    public String getNameProp() {

        return new String(unscramble(""));

    }

    /**
     * Functionality not supported!!
     */
    public IElementCollection getPlugins() {

        // Callers of getPlugins and getScripts receive null, not an empty collection, and must
        // check for it before use.
        return null;

    }

    /**
     * Functionality not supported
     */
    public String getProtocol() {

        return new String(unscramble(""));

    }


    /**
     * Functionality not supported
     */
    public boolean queryCommandEnabled(String sCmdId) {

        return false;

    }

    /**
     * Functionality not supported
     */
    public boolean queryCommandIndeterm(String sCmdId) {

        return false;

    }

    /**
     * Functionality not supported
     */
    public boolean queryCommandState(String sCmdId) {

        return false;


    }

    /**
     * Functionality not supported
     */
    public boolean queryCommandSupported(String sCmdId) {

        return false;

    }


    /**
     * Functionality not supported
     */
    public String queryCommandText(String sCmdId) {

        return new String(unscramble(""));

    }

    /**
     * Functionality not supported
     */
    public Object queryCommandValue(String sCmdId) {

        return new Object();

    }

    /**
     * Functionality not supported
     */
    public String getReadyState() {

        return new String(unscramble(""));

    }

    public String getReferrer() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 24);

        controls.schedule(cmd);

        return (String) cmd.getResult();

    }

    /**
     * Functionality not supported!!
     */
    public IElementCollection getScripts() {

        return null;

    }

    /**
     * Functionality not supported
     */
    public String getSecurity() {

        return new String(unscramble(""));

    }

    public IStyleSheet[] getStyleSheets() {

        // Both a missing canvas and a non-numeric count reply return null, so a null result does
        // not tell the two apart.
        if (browser == null) {
            return null;
        }

        // The first script must reply with the number of style sheets as decimal text;
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, caught
        // below.
        String retVal = browser.executeScriptWithReturn(unscramble(""));

        int listLen;

        try {
            listLen = Integer.parseInt(retVal);
        } catch (NumberFormatException e) {
            return null;
        }

        // Example: a reply of 3 gives an array of length 3, and the loop runs for i = 0, 1 and 2,
        // each time taking a new variable number and running one more script.
        StyleSheet[] returnVal = new StyleSheet[listLen];

        int varNum;

        for (int i = 0; i < listLen; i++) {

            // each style sheet is bound to a fresh script variable before wrapping it
            varNum = StyleSheet.getNextAvailableNum();

            // The script text alternates constants with the two values: constant, varNum,
            // constant, index, constant; its reply is discarded.
            browser.executeScriptWithReturn(new StringBuffer(unscramble("")).append(varNum).append(unscramble("")).append(i).append(unscramble("")).toString());

            // Each wrapper gets the canvas and the same variable number just used in the script
            // for that index.
            returnVal[i] = new StyleSheet(browser, varNum);

        }
        return returnVal;

    }

    public String getTitle() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 15);

        controls.schedule(cmd);

        return (String) cmd.getResult();

    }

    public void putTitle(String sTitle) {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 35, sTitle);

        controls.schedule(cmd);

    }

    /**
     * Functionality not supported
     */
    public String toString() {

        return new String(unscramble(""));

    }

    public String getURL() {
        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 34);
        controls.schedule(cmd);
        return (String) cmd.getResult();
    }


    /**
     * Functionality not supported
     */
    public void putURL(String sURL) {

        // do nothing

    }

    public String getVlinkColour() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 32);

        controls.schedule(cmd);

        return (String) cmd.getResult();

    }

    public void putVlinkColour(String sVlinkColor) {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 33, sVlinkColor);

        controls.schedule(cmd);

    }

    public void open() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 21);

        controls.schedule(cmd);

    }

    public void write(String sHTML) {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 19, sHTML);

        controls.schedule(cmd);

    }

    public void writeln(String sHTML) {

        // No line ending is added to sHTML here; writeln differs from write only in the code it
        // sends, 20 instead of 19.
        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 20, sHTML);

        controls.schedule(cmd);

    }

    public String getSelectedText() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 36);

        controls.schedule(cmd);

        return (String) cmd.getResult();

    }

    public IRange createRange() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 37);

        controls.schedule(cmd);

        // The command yields the range object itself; createRange and getSelectionAsRange differ
        // only in code, 37 and 38.
        return (IRange) cmd.getResult();

    }

    public IRange getSelectionAsRange() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 38);

        controls.schedule(cmd);

        return (IRange) cmd.getResult();

    }

    public IElement getElementById(String sId) {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 39, sId);

        controls.schedule(cmd);

        return (IElement) cmd.getResult();

    }

    public IDocument[] getChildFrames() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 40);

        controls.schedule(cmd);

        // The whole array is cast to IDocument[], which also accepts a Document[] through array
        // covariance; any other array type throws ClassCastException.
        return (IDocument[]) cmd.getResult();

    }

    public boolean equals(IDocument aDoc) {

        // Compares only handles: two distinct Document objects for the same Pointer are equal. The
        // argument is cast to Document, so it must be a non-null Document.
        if (Pointer == ((Document) aDoc).Pointer) {
            return true;
        }

        return false;

    }

    public void addScrollPositionListener(ScrollPositionListener list) {

        // Only the first listener triggers command 41; later ones just join scrollManager.
        // Example: adding A then B schedules one command and holds two listeners.
        if (!scrollListenerAdded) {
            controls.schedule(new GetDomDoc(browser, Pointer, 41));
            scrollListenerAdded = true;
        }

        scrollManager.addListener(list);

    }

    public void removeScrollPositionListener(ScrollPositionListener list) {

        // scrollListenerAdded stays true, so adding a listener after removing all of them
        // schedules nothing new.
        scrollManager.removeListener(list);

    }

    public int getPointer() {
        return Pointer;
    }

    public void scrollOnScrollPositionChangePropogator(final ScrollEvent e) {

        // Hands e to the manager's propagate with a new OnScrollPositionChange, an inner class
        // instance that must be created from that manager, hence scrollManager.new.
        scrollManager.propogate(scrollManager.new OnScrollPositionChange(), e);

    }


    public void scrollTo(long x, long y) {
        controls.schedule(new GetDomDoc(browser, Pointer, 42, x, y));
    }

    public void execCommand(String cmdId, boolean showUI, String value) {
        // cmdId, showUI and value go to command 45 in that order.
        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 45, cmdId, showUI, value);

        controls.schedule(cmd);

        Integer retInt = (Integer) cmd.getResult();
    }

    public String getDocumentSource() {

        // Page source comes as text from code 43 here and as raw bytes from code 46 in
        // getDocumentSourceBytes; neither is derived from the other in Java.
        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 43);
        controls.schedule(cmd);
        return (String) cmd.getResult();

    }
    
    public byte[] getDocumentSourceBytes() {

        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 46);
        controls.schedule(cmd);
        return (byte[]) cmd.getResult();

    }

    public void deleteSelectedText() {
        // Acts on the current selection under code 44; nothing is read back, so no deleted text is
        // returned.
        GetDomDoc cmd = new GetDomDoc(browser, Pointer, 44);
        controls.schedule(cmd);
    }

    /**
     * Maps each character by XOR with one of five keys picked by its position modulo 5, keeping
     * the length. Example: index 7 gives 7 % 5 = 2, so key 126. XOR is its own inverse, so passing
     * the output through again gives back the input.
     */
    private static String unscramble(String in) {

        char[] work = in.toCharArray();

        int len = work.length;

        char temp;

        for (int i = 0; i < len; i++) {

            temp = work[i];

            // Remainders 0 to 3 have their own cases and 4 falls to default, so each index gets
            // exactly one key.
            switch (i % 5) {

                case 0:
                    temp = (char) ((int) temp ^ 121);
                    break;
                case 1:
                    temp = (char) ((int) temp ^ 25);
                    break;
                case 2:
                    temp = (char) ((int) temp ^ 126);
                    break;
                case 3:
                    temp = (char) ((int) temp ^ 2);
                    break;
                default:
                    temp = (char) ((int) temp ^ 9);

            }

            work[i] = temp;

        }

        // toCharArray worked on a copy, so the input String is untouched and a new String is built
        // from the changed array.
        return new String(work);

    }

}
