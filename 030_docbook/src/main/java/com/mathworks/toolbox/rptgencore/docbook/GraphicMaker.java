package com.mathworks.toolbox.rptgencore.docbook;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Graphic builder for the DocBook schema.<P>
 *
 */
public class GraphicMaker {

  /**
   * tag name for Images
   */
  private final static String TAG_GRAPHIC = "graphic";

  /**
   * tag name for inline-images
   */
  private final static String TAG_INLINE_GRAPHIC = "inlinegraphic";

  /**
   * tag name for figures (tables, illustrations, etc.)
   */
  private final static String TAG_FIGURE = "figure";

  // *************************************************************************
  // ** Graphic/inlinegraphic SPECIFIC DATA
  // *************************************************************************

  /**
   * If true, image is displayed inline (wrapped as block-text)
   *
   */
  private boolean fIsInline = false;

  /**
   * Desc/Title for this image
   *
   */
  private String fTitle = null;

  /**
   * File-ref for this image
   *
   */
  private String fFileRef = null;

  /**
   * Caption (if non-null, caption is added and an 'inner' element created)
   *
   */
  private String fCaption = null;

  /**
   * Alignment for this image (null means 'auto')
   *
   */
  private String fAlign = null;

  /**
   * Height attribute for image
   *
   */
  private String fHeight = null;

  /**
   * Width attribute for image
   *
   */
  private String fWidth = null;

  /**
   * List of callout areas
   *
   */
  private Element fAreaList = null;

  /**
   * Automated callout IDs
   *
   */
  private String fAreaIDPrefix = null;

  /**
   * Automated callout IDs
   *
   */
  private int fAreaIDCounter = 0;

  /**
   * List of callout descriptions
   *
   */
  private Element fCalloutList = null;

  /**
   * Parent document
   *
   */
  private Document fParentDocument = null;

  /**
   * Build a Docbook graphic.
   *
   * @param parentDoc Parent document.
   * @param filePath File path to image.
   */
  public GraphicMaker(Document parentDoc, String filePath) {
    fParentDocument = parentDoc;
    fFileRef = filePath;
  }

  /**
   * If true, the calling style sheet has declared the image to be displayed inline.
   *
   * @param isInline TRUE then display as inline
   *
   * @see #getInline()
   */
  public void setInline(boolean isInline) {
    fIsInline = isInline;
  }

  /**
   * Returns true if the calling style sheet has declared the image to be displayed inline
   *
   * @see #setInline(boolean)
   */
  public boolean getInline() {
    return fIsInline;
  }

  /**
   * Set the title for this image
   *
   */
  public void setTitle(String title) {
    fTitle = title;
  }

  /**
   * Returns the title for this image
   *
   * @see #setTitle(String)
   */
  public String getTitle() {
    return fTitle;
  }

  /**
   * Set the filename/URL of this image
   *
   */
  public void setFile(String filePath) {
    fFileRef = filePath;
  }

  /**
   * Returns the filename/URL of this image
   *
   * @see #setFile(String)
   */
  public String getFile() {
    return fFileRef;
  }

  /**
   * Set the caption for this image
   *
   */
  public void setCaption(String caption) {
    fCaption = caption;
  }

  /**
   * Returns the caption for this image
   *
   * @see #setCaption(String)
   */
  public String getCaption() {
    return fCaption;
  }

  /**
   * Set the width for this image (pixels)
   *
   */
  public void setWidth(int pixelWidth) {
    fWidth = Integer.toString(pixelWidth);
  }

  /**
   * Set the width for this image
   * (string format allows min=#, max=#, and many other parameters)
   *
   */
  public void setWidth(String attributeString) {
    fWidth = attributeString;
  }

  /**
   * Returns the width attribute string for this image
   *
   * @see #setWidth(int)
   */
  public String getWidth() {
    return fWidth;
  }

  /**
   * Set the height for this image
   * (string format allows min=#, max=#, and many other parameters)
   *
   */
  public void setHeight(String attributeString) {
    fHeight = attributeString;
  }

  /**
   * Set the height for this image (pixels)
   *
   */
  public void setHeight(int pixelHeight) {
    fHeight = Integer.toString(pixelHeight);
  }

  /**
   * Returns the height attribute string for this image
   *
   * @see #setHeight(int)
   */
  public String getHeight() {
    return fHeight;
  }

  /**
   * Set the alignment for this image ("auto" is ignored)
   *
   */
  public void setAlign(String imageAlignment) {
    if( (imageAlignment != null) &&
	!(imageAlignment.equalsIgnoreCase("auto")) )
      fAlign = imageAlignment;
  }

  /**
   * Returns the alignment value for this image
   *
   * @see #setAlign(String)
   */
  public String getAlign() {
    return fAlign;
  }

  /**
   * Add an 'area' element to this image. An area element
   * defines a particular portion of an image used in a
   * narrative element (listitem, paragraph, etc.) or some
   * other point. The area "coords" value is defined with a
   * string of numbers, where the content depends on the
   * otherUnits value.<p>
   *
   * The area list is created on the first call.
   *
   * @param id Unique area identity string.
   * @param otherUnits Type of area (otherunits attribute).
   * @param coords Coordinates of the areas.
   * @param linkends Value of the linkends attribute.
   */
  public void addArea(String id,
		      String otherUnits,
		      String coords,
		      String linkends) {
    Element newEle = fParentDocument.createElement("area");

    newEle.setAttribute("id", id);
    newEle.setAttribute("otherunits", otherUnits);
    newEle.setAttribute("coords", coords);
    newEle.setAttribute("linkends", linkends);

    if( fAreaList == null )
      fAreaList = fParentDocument.createElement("areaspec");

    fAreaList.appendChild(newEle);
  }

  /**
   * Convenience function; same as above, with an
   * auto-incremental unique id.<p>
   *
   * ID-string format is: epochMillis-#
   *
   * @return The generated area id.
   *
   * @see #addArea(String, String, String, String)
   */
  public String addArea(String otherUnits,
			String coords,
			String linkends) {

    if( fAreaIDCounter == 0 ) {
      fAreaIDPrefix = Long.toString(System.currentTimeMillis());
    }

    String mainID = fAreaIDPrefix + "-" + Integer.toString(fAreaIDCounter);
    fAreaIDCounter++;

    addArea(mainID, otherUnits, coords, linkends);

    return mainID;
  }

  /**
   * Create a new area from a coordinate list: 3 values make a circle,
   * 4 a rectangle, anything else a polygon.
   *
   */
  public String addArea(int[] coords,
			String linkends) {

    String otherUnits;
    if( coords.length == 3 ) {
      otherUnits = "circle";
    } else if( coords.length == 4 ) {
      otherUnits = "rect";
    } else {
      otherUnits = "polygon";
    }

    String coordStr = "";
    for( int i = 0; i < (coords.length - 1); i++ ) {
      coordStr += Integer.toString(coords[i]) + ",";
    }
    coordStr += Integer.toString(coords[coords.length - 1]);

    return addArea(otherUnits, coordStr, linkends);
  }

  /**
   * Adds a callout with the given text.<p>
   *
   * This call does nothing if the callout text is null or has no
   * length.
   *
   * @param linkendStrings Value of the callout's arearefs attribute.
   * @param calloutText Callout text.
   *
   * @see #addArea(String, String, String, String)
   * @see #addCallout(String, Node)
   */
  public void addCallout(String linkendStrings, String calloutText) {

    if( (calloutText == null) ||
	(calloutText.length() <= 0) )
      return;

    addCallout(linkendStrings, fParentDocument.createTextNode(calloutText));
  }

  /**
   * Same as {@link #addCallout(String, String)} -- only for nodes
   * instead of text
   *
   * @see #addCallout(String, String)
   */
  public void addCallout(String linkends, Node calloutDesc) {
    if( calloutDesc == null )
      return;

    if( fCalloutList == null )
      fCalloutList = fParentDocument.createElement("calloutlist");

    Element paraDesc = fParentDocument.createElement("para");
    paraDesc.appendChild(calloutDesc);

    Element newEle = fParentDocument.createElement("callout");
    if( linkends != null &&
	linkends.length() > 0 )
      newEle.setAttribute("arearefs", linkends);

    newEle.appendChild(paraDesc);

    fCalloutList.appendChild(newEle);
  }

  /**
   * Create the Docbook image using all of the previously set parameters.
   *
   * The following attributes are not supported by this builder:
   *   <LI>  charoff
   *   <LI>  length
   *   <LI>  textdata
   *
   */
  public Node createGraphic() {
      String elementName = TAG_GRAPHIC;
      if( fIsInline &&
	  ((fTitle == null) || (fTitle.length() == 0)) &&
	  fAreaList == null ) {
	  elementName = TAG_INLINE_GRAPHIC;
      }

      Element newEle = fParentDocument.createElement(elementName);
      newEle.setAttribute("fileref", fFileRef);

      if( fHeight != null &&
	  fHeight.length() > 0 )
	  newEle.setAttribute("height", fHeight);

      if( fWidth != null &&
	  fWidth.length() > 0 )
	  newEle.setAttribute("width", fWidth);

      if( fAlign != null &&
	  fAlign.length() > 0 )
	  newEle.setAttribute("align", fAlign);

      return addCaption(makeFigure(makeGraphicCO(newEle)), elementName);
  }

  private Element makeGraphicCO(Element theGraphic) {
    if( fAreaList == null )
      return theGraphic;

    Element graphicCO = fParentDocument.createElement("graphicco");
    graphicCO.appendChild(fAreaList);
    graphicCO.appendChild(theGraphic);

    if( fCalloutList != null )
      graphicCO.appendChild(fCalloutList);

    return graphicCO;
  }

  private Element makeFigure(Element theGraphic) {

    // do nothing if no title, just return the graphic
    if( (fTitle == null) ||
	(fTitle.length() == 0) )
      return theGraphic;

    // wrap with a figure

    Element figEle = fParentDocument.createElement(TAG_FIGURE);

    Element titleEle = fParentDocument.createElement("title");
    titleEle.appendChild(fParentDocument.createTextNode(fTitle));
    figEle.appendChild(titleEle);
    figEle.appendChild(theGraphic);

    return figEle;
  }

  protected Node addCallouts(Node theGraphic) {

    // do nothing if no areas, just return the graphic
    if( fAreaList == null )
      return theGraphic;

    Element graphicCO = fParentDocument.createElement("graphicco");
    graphicCO.appendChild(fAreaList);
    graphicCO.appendChild(theGraphic);

    return graphicCO;
  }

  protected Node addCaption(Node theGraphic, String type) {
    if( (fCaption == null) || (fCaption.length() == 0) )
      return theGraphic;

    String textElement = "para";
    boolean addBlockquote = true;
    boolean addPreserve = false;

    if( type.equals(TAG_INLINE_GRAPHIC) ) {
      addBlockquote = false;
      textElement = "emphasis";
    } else if( fCaption.lastIndexOf("\n") > -1 ) {
      addPreserve = true;
      textElement = "programlisting";
    }

    DocumentFragment docFrag = fParentDocument.createDocumentFragment();
    docFrag.appendChild(theGraphic);

    Element captionEle = fParentDocument.createElement(textElement);
    captionEle.appendChild(fParentDocument.createTextNode(fCaption));
    if( addPreserve )
      captionEle.setAttribute("xml:space","preserve");

    if( addBlockquote ) {
      Element citeEle = fParentDocument.createElement("blockquote");
      citeEle.appendChild(captionEle);
      docFrag.appendChild(citeEle);
    } else {
      docFrag.appendChild(captionEle);
    }

    return docFrag;
  }
}
