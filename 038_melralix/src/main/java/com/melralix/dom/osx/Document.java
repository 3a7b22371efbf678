/*
 * Implements the IDocument DOM interface for a native OS X browser canvas by wrapping an integer
 * document handle. Most getters build a GetDomDoc request carrying the canvas, the handle and an
 * integer selector, schedule it on the shared ControlQueue, then cast its result to the type the
 * interface expects. Setters and actions schedule the same kind of request with a false flag and
 * never read a result. Style sheets and, outside the Mozilla path, document comparison run scripts
 * through the canvas directly. Scroll listeners live in a local ScrollManager, and events reach
 * them through the propagator method; many other members return fixed values without contacting
 * the browser.
 */
package com.melralix.dom.osx;

import com.melralix.IMozillaBrowserCanvas;
import com.melralix.ISafariBrowserCanvas;
import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.dom.IElementCollection;
import com.melralix.dom.IRange;
import com.melralix.dom.IStyleSheet;
import com.melralix.dom.xPlatform.StyleSheet;
import com.melralix.osx.GetDomDoc;
import com.melralix.osx.NativeBrowserCanvas;

final public class Document
  implements IDocument
{
  /**
   * Native handle for this document; it goes into every GetDomDoc request and is what equals
   * compares, so two wrappers with the same handle count as the same document.
   */
  private int Pointer;
  
  /**
   * Queue that every request built here is scheduled on; it is supplied by the constructor and
   * never replaced.
   */
  protected com.melralix.osx.ControlQueue controls;
  
  /**
   * Canvas that requests are built against and scripts run on; getStyleSheets checks it for null,
   * but most other methods use it without checking.
   */
  protected NativeBrowserCanvas browser;
  
  /**
   * Holds this document's scroll listeners; it is created per Document, so listeners are not
   * shared between documents.
   */
  protected com.melralix.event.internal.ScrollManager scrollManager = new com.melralix.event.internal.ScrollManager();
  
  /**
   * Set on the first addScrollPositionListener call so that the native scroll request is scheduled
   * at most once per Document.
   */
  protected boolean scrollListenerAdded = false;
  
  public Document(int pointer, com.melralix.osx.ControlQueue queue, NativeBrowserCanvas canvas)
  {
    this.Pointer = pointer;
    controls = queue;
    browser = canvas;
    // Only the Mozilla OS X canvas keeps a list of its documents, so only that type gets this
    // instance registered; other canvases are left untouched.
    if ((browser instanceof com.melralix.osx.MozillaBrowserCanvasOSX)) {
      ((com.melralix.osx.MozillaBrowserCanvasOSX)browser).addDocument(this);
    }
  }
  
  /**
   * Like the other empty put methods here, this accepts the value and drops it, so a later get
   * does not reflect it.
   */
  public void setActiveInnerHTML(String value) {}
  
  public void setActiveOuterHTML(String value) {}
  
  public String getActiveInnerHTML()
  {
    return new String(decrypt(""));
  }
  
  public String getActiveOuterHTML()
  {
    return new String(decrypt(""));
  }
  
  public IElement getActiveElement()
  {
    // The request runs differently depending on the name of the calling thread
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    // The integer selector is the only thing that differs between the read requests; the canvas
    // and handle are the same in all of them.
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10005);
    // The result is read only after the request has gone through the queue; the cast that follows
    // throws ClassCastException if the request yields anything other than an Element.
    controls.schedule(call);
    return (Element)call.getResult();
  }
  
  public String getAlinkColour()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10003);
    controls.schedule(call);
    return (String)call.getResult();
  }
  
  public void putAlinkColour(String value)
  {
    // Setters pass the new value as an extra argument and a false flag, and they ignore any
    // result.
    GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10004, value);
    controls.schedule(call);
  }
  
  public IElementCollection getAll()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10006);
    controls.schedule(call);
    return (ElementCollection)call.getResult();
  }
  
  public IElementCollection getAnchors()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10007);
    controls.schedule(call);
    return (ElementCollection)call.getResult();
  }
  
  public IElementCollection getApplets()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10028);
    controls.schedule(call);
    return (ElementCollection)call.getResult();
  }
  
  public String getBgColour()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10001);
    controls.schedule(call);
    return (String)call.getResult();
  }
  
  public void putBgColour(String value)
  {
    GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10002, value);
    controls.schedule(call);
  }
  
  public IElement getBody()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10008);
    controls.schedule(call);
    return (Element)call.getResult();
  }
  
  public String getCharSet()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10009);
    controls.schedule(call);
    return (String)call.getResult();
  }
  
  public void putCharSet(String value) {}
  
  /**
   * Scheduled without reading a result, so the caller gets no sign of whether closing succeeded.
   */
  public void close()
  {
    GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10026);
    controls.schedule(call);
  }
  
  public String getCookie()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10010);
    controls.schedule(call);
    return (String)call.getResult();
  }
  
  public void putCookie(String value)
  {
    GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10029, value);
    controls.schedule(call);
  }
  
  public IElement createElement(String tagName)
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    // The tag name travels as the request's extra argument, the same slot the setters use for
    // their value.
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10030, tagName);
    controls.schedule(call);
    return (Element)call.getResult();
  }
  
  public String getDefaultCharSet()
  {
    return new String(decrypt(""));
  }
  
  public void putDefaultCharSet(String value) {}
  
  public String getDesignMode()
  {
    return new String(decrypt(""));
  }
  
  public void putDesignMode(String value) {}
  
  public String getDomain()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10011);
    controls.schedule(call);
    return (String)call.getResult();
  }
  
  public void putDomain(String value) {}
  
  public IElement elementFromPoint(long x, long y)
  {
    // Captures the static Element.branchSwitch before the request; when
    // EventListenerManager.toggle is true the flag is then left as the inverse of this captured
    // value, which getStyleSheets reads later.
    boolean previousFlag = Element.branchSwitch;
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    // The coordinates are passed as two long arguments after the selector, in x then y order, as
    // scrollTo also does.
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10012, x, y);
    controls.schedule(call);
    Element element = (Element)call.getResult();
    if (com.melralix.event.internal.EventListenerManager.toggle) {
      Element.branchSwitch = !previousFlag;
    }
    return element;
  }
  
  public IElementCollection getEmbeds()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10031);
    controls.schedule(call);
    return (ElementCollection)call.getResult();
  }
  
  public boolean execCommand(String command, boolean showUI, Object value)
  {
    // Always reports false without running anything; the String-valued overload further down is
    // also a no-op.
    return false;
  }
  
  public boolean execCommandShowHelp(String command)
  {
    return false;
  }
  
  public boolean getExpando()
  {
    return false;
  }
  
  public void putExpando(boolean value) {}
  
  public String getFgColour()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10013);
    controls.schedule(call);
    return (String)call.getResult();
  }
  
  public void putFgColour(String value)
  {
    GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10014, value);
    controls.schedule(call);
  }
  
  public String getFileCreatedDate()
  {
    return new String(decrypt(""));
  }
  
  public String getFileModifiedDate()
  {
    return new String(decrypt(""));
  }
  
  public String getFileSize()
  {
    return new String(decrypt(""));
  }
  
  public String getFileUpdatedDate()
  {
    return new String(decrypt(""));
  }
  
  public IElementCollection getForms()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10032);
    controls.schedule(call);
    return (ElementCollection)call.getResult();
  }
  
  public IElementCollection getFrames()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10034);
    controls.schedule(call);
    return (ElementCollection)call.getResult();
  }
  
  public IElementCollection getImages()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10033);
    controls.schedule(call);
    return (ElementCollection)call.getResult();
  }
  
  public String getLastModified()
  {
    return new String(decrypt(""));
  }
  
  public String getLinkColour()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10015);
    controls.schedule(call);
    return (String)call.getResult();
  }
  
  public void putLinkColour(String value)
  {
    GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10016, value);
    controls.schedule(call);
  }
  
  public IElementCollection getLinks()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10007);
    controls.schedule(call);
    return (ElementCollection)call.getResult();
  }
  
  public String getMimeType()
  {
    return new String(decrypt(""));
  }
  
  public String getNameProp()
  {
    return new String(decrypt(""));
  }
  
  public IElementCollection getPlugins()
  {
    // Returns null rather than an empty collection, so callers must check before iterating;
    // getScripts behaves the same way.
    return null;
  }
  
  public String getProtocol()
  {
    return new String(decrypt(""));
  }
  
  public boolean queryCommandEnabled(String command)
  {
    return false;
  }
  
  public boolean queryCommandIndeterm(String command)
  {
    return false;
  }
  
  public boolean queryCommandState(String command)
  {
    return false;
  }
  
  public boolean queryCommandSupported(String command)
  {
    return false;
  }
  
  public String queryCommandText(String command)
  {
    return new String(decrypt(""));
  }
  
  public Object queryCommandValue(String command)
  {
    // Each call yields a new, unrelated Object, so two results never compare equal.
    return new Object();
  }
  
  public String getReadyState()
  {
    return new String(decrypt(""));
  }
  
  public String getReferrer()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10017);
    controls.schedule(call);
    return (String)call.getResult();
  }
  
  public IElementCollection getScripts()
  {
    return null;
  }
  
  public String getSecurity()
  {
    return new String(decrypt(""));
  }
  
  public IStyleSheet[] getStyleSheets()
  {
    // With no canvas there is nothing to run scripts on, so null is returned rather than an empty
    // array.
    if (browser == null) {
      return null;
    }
    // The script's answer is the number of style sheets, returned as text.
    String countText = browser.executeScriptWithReturn(decrypt(""));
    int count;
    try
    {
      count = Integer.parseInt(countText);
    }
    catch (NumberFormatException e)
    {
      return null;
    }
    // The array is sized from the reported count, so the loop below fills slots 0 to count minus
    // 1.
    StyleSheet[] styleSheets = new StyleSheet[count];
    String script;
    int index = 0;
    // When Element.branchSwitch is set, the first pass runs before the bound is checked
    boolean skipCheck = Element.branchSwitch;
    while (skipCheck || index < count)
    {
      skipCheck = false;
      // Each sheet gets a fresh number from StyleSheet; with a count of 2, index 0 and index 1 are
      // bound to two different numbers.
      int num = StyleSheet.getNextAvailableNum();
      script = new StringBuffer(decrypt("")).append(num)
        .append(decrypt("")).append(index)
        .append(decrypt("")).toString();
      // Runs the script that ties the sheet at this index to the number just taken; its return
      // value is ignored.
      browser.executeScriptWithReturn(script);
      // The wrapper keeps only the canvas and the number, so it works through whatever the
      // previous script set up.
      styleSheets[index] = new StyleSheet(browser, num);
      index++;
    }
    return styleSheets;
  }
  
  public String getTitle()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10018);
    controls.schedule(call);
    return (String)call.getResult();
  }
  
  public void putTitle(String value)
  {
    GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10019, value);
    controls.schedule(call);
  }
  
  public String toString()
  {
    return new String(decrypt(""));
  }
  
  public String getURL()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10027);
    controls.schedule(call);
    return (String)call.getResult();
  }
  
  /**
   * The URL cannot be changed through this wrapper; the value is ignored.
   */
  public void putURL(String value) {}
  
  public String getVlinkColour()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10021);
    controls.schedule(call);
    return (String)call.getResult();
  }
  
  public void putVlinkColour(String value)
  {
    GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10022, value);
    controls.schedule(call);
  }
  
  public void open()
  {
    // open, write and writeln all schedule a request and return at once without reading a result,
    // so callers must issue them in the order they need.
    GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10023);
    controls.schedule(call);
  }
  
  public void write(String text)
  {
    GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10024, text);
    controls.schedule(call);
  }
  
  public void writeln(String text)
  {
    GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10025, text);
    controls.schedule(call);
  }
  
  public String getSelectedText()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10020);
    controls.schedule(call);
    return (String)call.getResult();
  }
  
  public IRange createRange()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10035);
    controls.schedule(call);
    return (Range)call.getResult();
  }
  
  public IRange getSelectionAsRange()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10036);
    controls.schedule(call);
    return (Range)call.getResult();
  }
  
  public IElement getElementById(String id)
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    // The id is passed as the extra argument; the cast returns null when the request yields null.
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10037, id);
    controls.schedule(call);
    return (Element)call.getResult();
  }
  
  public IDocument[] getChildFrames()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10038);
    controls.schedule(call);
    // The result must be an array of this osx Document class, not just any IDocument array, for
    // the cast to hold.
    return (Document[])call.getResult();
  }
  
  public boolean equals(IDocument document)
  {
    // Mozilla canvases compare handles directly; every other canvas asks the page through a
    // script.
    if ((browser instanceof IMozillaBrowserCanvas)) {
      // The argument must be this osx Document class, otherwise the cast throws
      // ClassCastException.
      return Pointer == ((Document)document).Pointer;
    }
    // The script receives both handles, and its reply is compared case-insensitively with a fixed
    // string to decide equality.
    return decrypt("").equalsIgnoreCase(browser.executeScriptWithReturn(new StringBuffer(decrypt(""))
      .append(Pointer).append(decrypt("")).append(((Document)document).Pointer).toString()));
  }
  
  public void addScrollPositionListener(com.melralix.event.ScrollPositionListener listener)
  {
    if (!scrollListenerAdded)
    {
      // Only the first listener triggers this native request; later listeners are just added to
      // the manager.
      GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10039);
      controls.schedule(call);
      scrollListenerAdded = true;
    }
    scrollManager.addListener(listener);
  }
  
  public void removeScrollPositionListener(com.melralix.event.ScrollPositionListener listener)
  {
    // Removing a listener leaves scrollListenerAdded set, so a later add will not schedule the
    // native request again.
    scrollManager.removeListener(listener);
  }
  
  public int getPointer()
  {
    return Pointer;
  }
  
  public void scrollOnScrollPositionChangePropogator(com.melralix.event.ScrollEvent event)
  {
    // A new OnScrollPositionChange, bound to this document's manager, is created for each event
    // and used to deliver it to every registered listener.
    scrollManager.propogate(scrollManager.new OnScrollPositionChange(), event);
  }
  
  public void scrollTo(long x, long y)
  {
    // Fire-and-forget like the setters: the position is sent as two longs, and no result is read.
    GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10040, x, y);
    controls.schedule(call);
  }
  
  /**
   * A call with a String third argument resolves to this overload rather than the boolean one, so
   * execCommand("x", false, "y") does nothing and returns nothing.
   */
  public void execCommand(String command, boolean showUI, String value) {}
  
  public String getDocumentSource()
  {
    // Safari canvases skip the request entirely and get an empty source string.
    if ((browser instanceof ISafariBrowserCanvas)) {
      return "";
    }
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10042);
    controls.schedule(call);
    return (String)call.getResult();
  }
  
  public byte[] getDocumentSourceBytes()
  {
    // Unlike getDocumentSource, the Safari case yields null rather than an empty value, so callers
    // must check for null.
    if ((browser instanceof ISafariBrowserCanvas)) {
      return null;
    }
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decrypt(""));
    GetDomDoc call = new GetDomDoc(threadNameMatches, browser, Pointer, 10043);
    controls.schedule(call);
    return (byte[])call.getResult();
  }
  
  public void deleteSelectedText()
  {
    // Acts on the current selection on the browser side; no result is read, so the caller cannot
    // tell whether anything was removed.
    GetDomDoc call = new GetDomDoc(false, browser, Pointer, 10041);
    controls.schedule(call);
  }
  
  // Decodes an obfuscated string with a repeating five-character XOR key
  private static String decrypt(String text)
  {
    char[] chars = text.toCharArray();
    int length = chars.length;
    // Each char is XORed with the key char at position k % 5, so character 7 uses key position 2;
    // the key repeats every five characters, and applying the method twice restores the input.
    for (int k = 0; k < length; k++) {
      chars[k] = ((char)(chars[k] ^ "^kM\027w".charAt(k % 5)));
    }
    return new String(chars);
  }
}
