package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.difference.text.TextToWordTokenizer;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.util.NodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.dom.xercesimpl.ElementImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rewrites live-script DOM nodes before comparison. It merges list and code paragraphs, splits
 * text runs into word nodes, tags TOC and code-example blocks, and numbers lines for each
 * document.
 */
public class MLXDomNodeCustomizer implements DOMNodeCustomizer {
	
	
	/**
	 * Line counters for one document. Doc lines start at 1 and code lines start at 0, and both
	 * only ever grow.
	 */
	private class DocumentInfo {
		
		Integer currentDocLineId = 1;
		Integer currentCodeLineId = 0;

		String getCurrentDocLineString() {
			return String.valueOf(currentDocLineId);
		}
		
		String getCurrentCodeLineString() {
			return String.valueOf(currentCodeLineId);
		}
		
		void incrementDocLineId() {
			currentDocLineId += 1;
		}
		
		void incrementCodeLineId() {
			currentCodeLineId += 1;
		}

	}
	
	/**
	 * Keyed by owner document, so each compared side is numbered on its own. Entries are never
	 * removed, so the counters last as long as this customizer.
	 */
	private Map<Document, DocumentInfo> documentInfoMap = new HashMap<Document, MLXDomNodeCustomizer.DocumentInfo>();
	
	public MLXDomNodeCustomizer() {
	}

	@Override
	/** all nodes can be customized, if needed */
	public boolean canCustomizeNode(ComparisonNode node) {
		return true;
	}

	/**
	 * At most one transform runs per node. The line-id step runs after it, so a list paragraph
	 * merged here gets a single id. Code paragraphs get no id from that step because
	 * combineCodeLines numbers their lines itself.
	 */
	@Override
	/** customizes the given node if needed */
	public void customizeNode(ComparisonNode node, Side side) {
		
		// if a list paragraph node, combine all consecutive list paragraph nodes with the same ID into one node
		if (needsListCustomization(node)) {
			
			combineListParagraphNodes(node);
			
		} 
		
		// if a code paragraph node, add its lines to the combined code node
		else if (needsCodeCustomization(node)) {
			
			combineCodeLines(node);
			
		} 
		
		// separate nodes if they are plain text by word
		else if (needsTextCustomization(node)) {
			
			separateTextRuns(node);
			
		} 
		
		// add a custom attribute to TOCs so they can be selectively collapsed
		else if (needsTocCustomization(node)) {
			
			tagTocNode(node);
			
		} 
		
		// add a custom attribute to code examples so they can be selectively collapsed
		else if (needsCodeExampleCustomization(node)) {
			
			tagCodeExampleNode(node);
		}
		
		// Add doc line id to new lines and sections only
		if (needsLineIdCustomization(node)) {
			applyLineId(node);
		}
	
	}

	
	/** Determines whether or not the given node needs to be processed to combine its children */
	public boolean needsListCustomization(ComparisonNode node) {
		return isListParagraphNode(node);
	}

	/** Determines whether or not the given node needs to be processed to combine its children */
	public boolean needsCodeCustomization(ComparisonNode node) {
		return isCodeParagraphNode(node);
	}
	
	/** Determines whether the given node needs to be separated by words */
	public boolean needsTextCustomization(ComparisonNode node) {
		return node.getTagName().equals("w:r") && isPartOfAnyText(node);
	}
	
	/** Add a custom attribute to TOCs so they can be selectively collapsed */
	public boolean needsTocCustomization(ComparisonNode node) {
		// A child of an unexpected node type makes the casts fail, and that is read as "not a
		// TOC".
		try {
		boolean retVal = false;
		
		if (node.getTagName().equals("w:sdt")) {
			ComparisonNode docPartObj = (ComparisonNode)NodeUtils.getFirstChildNodeByTagName(node.getFirstChild(), "w:docPartObj");
			if (docPartObj != null) {
				ComparisonNode docPartGallery = (ComparisonNode)NodeUtils.getFirstChildNodeByTagName(docPartObj, "w:docPartGallery");
				if ((docPartGallery != null) && (docPartGallery.getAttribute("w:val").equals("Table of Contents"))) {
					retVal = true;
				}
			}
		}
		
		return retVal;
		} catch (ClassCastException ex) {
			return false;
		}
	}

	/** Add a custom attribute to code examples so they can be selectively collapsed */
	public boolean needsCodeExampleCustomization(ComparisonNode node) {
		try {
			boolean retVal = false;
			
			if (node.getTagName().equals("w:sdt")) {
				ComparisonNode alias = (ComparisonNode)NodeUtils.getFirstChildNodeByTagName(node.getFirstChild(), "w:alias");
				if ((alias != null) && isCodeExample(alias)) {
					retVal = true;
				}
			}
			return retVal;
		} catch (ClassCastException ex) {
			return false;
		}
	}
	
	/**
	 * Only these two alias values count as code examples.
	 */
	private boolean isCodeExample(ComparisonNode node) {
		return node.getAttribute("w:val").equals("codeexample_matlab") || node.getAttribute("w:val").equals("codeexample_plain");
	}
	
	public boolean needsLineIdCustomization(ComparisonNode node) {
		return  isNewLine(node) || isSection(node);
	}
	
	/** Returns true if the given node    is a list paragraph (w:p with the style of "ListParagraph") */
	private boolean isListParagraphNode(ComparisonNode node) {
		return isParagraphWithCorrectStyle(node, "ListParagraph");
	}
	
	/** Returns true if the given node is a code paragraph (w:p with the style of "code") */
	private boolean isCodeParagraphNode(ComparisonNode node) {
		return isParagraphWithCorrectStyle(node, "code");
	}
	
	/** Returns true if the given node is a paragraph (w:p with the given style) */
	private boolean isParagraphWithCorrectStyle(ComparisonNode node, String style) {
		// Only the first child of the paragraph's first child is checked, so a w:pStyle that is
		// not first there is not matched.
		try {
			if (node == null || node.getFirstChild() == null || node.getFirstChild().getFirstChild() == null) {
				return false;
			}
			
			if (!node.getTagName().equals("w:p")) {
				return false;
			}
			
			ComparisonNode firstChild = (ComparisonNode)node.getFirstChild().getFirstChild();
			
			return firstChild.getTagName().equals("w:pStyle") && firstChild.getAttribute("w:val").equals(style);
		} catch (ClassCastException ex) {
			
			// If this occured, the type of node isn't what we were expecting
			return false;
		}
	}
	
	/** Combines the given node all consecutive list paragraphs with the given ID */
	private void combineListParagraphNodes(ComparisonNode node) {
		
		// Get the list paragraph ID
		ComparisonNode numId = getNumIdNode(node);
		if (numId == null) {
			
			// If this occured, the node is not correctly formatted in such a way that we can handle it,
			// so skip the list customization
			return;
		}
		// An empty id never absorbs a sibling, because a sibling with an empty id stops the merge.
		String numIdStr = numId.getAttribute("w:val");
		
		// Create a clone of the numIdNode to add to our new parent list paragraph
		ElementImpl numIdCopy = (ElementImpl)numId.cloneNode(true);
		
		// Create a list paragraph line to hold all necessary information from the list paragraph
		ElementImpl listParagraphLine = createListLineForListParagraph(node);
		
		// Delete all children of the first child
		NodeList childNodes = node.getChildNodes();
		// The list line above is cloned from these children, so it has to be built before they are
		// removed. item(0) is used because the NodeList is live and shrinks with each removal.
		while (childNodes.getLength() > 0) {
			node.removeChild(childNodes.item(0));
		}
		
		// Mark the node as a combined list paragraph before adding the clone
		node.setAttribute("mlx_comp_list_paragraph", "true");
		
		// Append our new list paragraph clone to the node, and add our new list paragraph line to it
		node.appendChild(numIdCopy);
		// Resulting layout: the numId clone, then one mlx_comp_list_line per merged paragraph, in
		// document order.
		node.appendChild(listParagraphLine);
		
		// iterate over the sibling list paragraphs with the same ID, coping their information into this
		ElementImpl parentNode = (ElementImpl)node.getParentNode();
		ElementImpl nextNode = (ElementImpl)node.getNextSibling();
		// Merging stops at the first sibling that is not a list paragraph, has no numId, or has a
		// different or empty id. That sibling is left to be customized on its own.
		while (nextNode != null && isListParagraphNode(nextNode)) {
			
			// Check if the next node has a list ID
			ComparisonNode nextSiblingNumIdNode = getNumIdNode(nextNode);
			if (nextSiblingNumIdNode == null) {
				
				// If this occured, the node is not correctly formatted in such a way that we can handle it,
				// so skip the list customization
				return;
			}
			String nextSiblingNumIdStr = nextSiblingNumIdNode.getAttribute("w:val");
			
			// If the ID's don't match, we're done with this group
			if (nextSiblingNumIdStr.isEmpty() || !numIdStr.equals(nextSiblingNumIdStr)) {
				return;
			}
			
			// Copy information we need over into this list paragraph
			node.appendChild(createListLineForListParagraph(nextNode));
			
			// Remove the copied sibling paragraph (and lets go to the next one)
			ElementImpl oldNode = nextNode;
			// The next sibling must be read before the current one is removed, since a removed
			// node has no siblings.
			nextNode = (ElementImpl)nextNode.getNextSibling();
			parentNode.removeChild(oldNode);
		}
	}
	
	/** Searches the given node for a numId, and returns it if found. Returns null if not found */
	private ComparisonNode getNumIdNode(ComparisonNode node) {
		// numId is expected at w:numPr/w:numId inside the paragraph's first child.
		ComparisonNode numPr = getFirstChildWithTag((ComparisonNode)node.getFirstChild(), "w:numPr");
		if (numPr == null) {
			return null;
		}
		return getFirstChildWithTag(numPr, "w:numId");
	}

	/** Takes the given node as a list paragraph and returns a list paragraph line that contains
	    copies of all the node's children */
	private ElementImpl createListLineForListParagraph(ComparisonNode node) {
		
		Document doc = node.getOwnerDocument();
	
		// Children are deep-cloned, so the source paragraph stays intact and can be removed
		// afterwards.
		ElementImpl listLine = new ElementImpl((CoreDocumentImpl) doc, "mlx_comp_list_line");

		// iterate through all child nodes
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			
			ElementImpl nextNode = (ElementImpl) childNodes.item(i);
			
			// Copy all children and add them to this list paragraph
			listLine.appendChild( (ElementImpl)nextNode.cloneNode(true) );
		}
		
		return listLine;
	}

	/**
	 * Searches direct children only and returns the first match. A null node or no match gives
	 * null.
	 */
	private ComparisonNode getFirstChildWithTag(ComparisonNode node, String tag) {
		if (node == null) {
			return null;
		}
		
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			ComparisonNode nextNode = (ComparisonNode) childNodes.item(i);
			
			if (nextNode.getTagName().equals(tag)) {
				return nextNode;
			}
		}
		
		return null;
	}

	
	// updates the text of the combined code node so that its text matches the given code node
	private void combineCodeLines(ComparisonNode node) {

		Document doc = node.getOwnerDocument();
		DocumentInfo docInfo = getDocumentInfo(doc);
		
		NodeList nodeChildren = node.getChildNodes();
		for (int i = 0; i < nodeChildren.getLength(); i++) {
			ComparisonNode nextChild = (ComparisonNode)nodeChildren.item(i);
			// A live control's position is based on the counters before this paragraph's lines are
			// counted. Example: code line 5, doc line 12 and startOffsetLine 2 give
			// mlx_comp_code_line 7 and mlx_comp_doc_line 14.
			if ((nextChild.getTagName().equals("w:customXml")) && (nextChild.getAttribute("w:element").equals("livecontrol"))) {
				
				// Extract the line offset
				String lineOffset = getLiveControlLineOffset(nextChild);
				// A live control without an offset ends the scan, so later live controls in this
				// paragraph stay unmarked. A non-numeric offset makes Integer.valueOf throw
				// NumberFormatException.
				if (lineOffset.isEmpty()) {
					break;
				}
				
				// Save it to the node
				nextChild.setAttribute("mlx_comp_code_line", String.valueOf(docInfo.currentCodeLineId + Integer.valueOf(lineOffset)));
				nextChild.setAttribute("mlx_comp_doc_line", String.valueOf(docInfo.currentDocLineId + Integer.valueOf(lineOffset)));
			}
		}
		
		// get the dummy combined code w:p node and modify its text to include the current node's text
		Document codeDoc = node.getOwnerDocument();
		ElementImpl dummyNode = getCombinedCodeNode(codeDoc);
		String curText = dummyNode.getFirstChild().getTextContent();
		
		// add the code text to the dummy node
		String codeText = getCodeText(node);
		
		// if there are multiple lines here, add multiple lines
		List<String> individualLines = getIndividualCodeLines(codeText);
		// Every line, even an empty one, adds a map entry and moves both counters by one. For
		// example, "a\nb" adds two entries and moves both counters by 2.
		for (String individualLine : individualLines) {
			
			// Add this line back to the dummy
			curText += (individualLine + "\n");
			
			// Add a map entry mapping our current code line and doc line
			ElementImpl newNode = new ElementImpl((CoreDocumentImpl)node.getOwnerDocument(), "mlx_comp_code_line_map");
			newNode.setAttribute("mlx_comp_code_line", docInfo.getCurrentCodeLineString());
			newNode.setAttribute("mlx_comp_doc_line", docInfo.getCurrentDocLineString());
			docInfo.incrementDocLineId();
			docInfo.incrementCodeLineId();
			
			dummyNode.appendChild(newNode);
		}
		// The text builds up across all code paragraphs of the document, and each line ends with
		// "\n".
		dummyNode.getFirstChild().setTextContent(curText);
	}
	
	/** Returns the combined code dummy node. If if doesn't exist yet, creates it and returns it */
	private ElementImpl getCombinedCodeNode(Document doc) {
		
		// Search for the last child of docPart, and test it
		ElementImpl lastChild = (ElementImpl)doc.getFirstChild().getLastChild();
		
		// The combined node is the last child of the document element. It is reused only while it
		// stays last; otherwise a new one is appended. Its first child holds the joined text, and
		// later children are the line map entries.
		if (lastChild.getTagName().equals("mlx_comp_combined_code")) {
			return lastChild;
		}
		
		// Dummy node was not found, so create a new one
		ElementImpl dummyNode = new ElementImpl((CoreDocumentImpl)doc, "mlx_comp_combined_code");
		
		// Make the dummy node hold a code contents node to put it's text content in
		ElementImpl codeContentsNode = new ElementImpl((CoreDocumentImpl)doc, "mlx_comp_code_contents");
		dummyNode.appendChild(codeContentsNode);
		
		// Add the new dummy node onto the docPart
		doc.getFirstChild().appendChild(dummyNode);
		
		return dummyNode;
	}
	
	/** Returns the text contained in the given w:p code node. Returns an empty string if
	    no text was found. */
	private String getCodeText(ComparisonNode codeNode) {
		
		// Only the first w:t of the first w:r is read, and other runs are ignored. No text gives
		// "", which still counts as one code line.
		ComparisonNode wr = getFirstChildWithTag(codeNode, "w:r");
		if (wr == null) {
			return "";
		}
		
		Node wt = getFirstChildWithTag(wr, "w:t");
		if (wt == null) {
			return "";
		}
		
		return wt.getTextContent();
	}
	
	/** Splits the
	 * given string into individual lines seperated by new lines */
	public ArrayList<String> getIndividualCodeLines(String allCode) {
		
		// Splits on "\n" only, so a "\r" stays inside its line. "a\nb" gives ["a","b"], "a\n"
		// gives ["a",""] and "" gives [""], so the result is never empty.
		ArrayList<String> individualCodeLines = new ArrayList<String>();
		
		int curIndex = 0;
		while (curIndex != -1) {
			
			int nextIndex = allCode.indexOf("\n", curIndex);
			
			String nextLine;
			if (nextIndex != -1) {
				// The post-increment starts the next search just past the newline.
				nextLine = allCode.substring(curIndex, nextIndex++);
			} else {
				nextLine = allCode.substring(curIndex, allCode.length());
			}
			
			individualCodeLines.add(nextLine);
			
			curIndex = nextIndex;
		}
		return individualCodeLines;
	}
	
	/** Returns the given node's start offset line, assuming its a in the form:
	 * 
	 * <w:customXml w:element="livecontrol" ...>
	 *     <w:customXmlPr>
	 *     .
	 *     .
	 *     .
	 *        <w:attr w:name="startOffsetLine" w:val="30">
	 *     </w:customXmlPr>
	 * </w:customXml> 
	 * 
	 * If this was not found, returns an empty string */
	private String getLiveControlLineOffset(ComparisonNode lineNode) {
		// Looks only at the direct children of the first child, and the first startOffsetLine
		// attribute wins.
		NodeList customXmlPrChildren = lineNode.getFirstChild().getChildNodes();
		for (int i = 0; i < customXmlPrChildren.getLength(); i++) {
			ComparisonNode nextChild = (ComparisonNode)customXmlPrChildren.item(i);
			if (nextChild.getTagName().equals("w:attr") && nextChild.getAttribute("w:name").equals("startOffsetLine")) {
				return nextChild.getAttribute("w:val");
			}
		}
		return "";
	}
		
	/** Takes a text node and separates it into parts seperated by spaces, adding rPrs to each word */
	@SuppressWarnings("unchecked")
	private void separateTextRuns(ComparisonNode node) {

		// 1. Split the text into separate tokens
		String nodeText = node.getLastChild().getTextContent();
		// Text is taken from the run's last child, which comes after any w:rPr.
		List<String> textTokens = (List<String>)new TextToWordTokenizer().tokenize(nodeText);
		
		// 2. Create a new w:r node for each token, copying rPr for each node
		Document d = node.getOwnerDocument();
		ElementImpl rPr = null;
		
		// Note: w:rPr does not always exist, if it does not, don't try to add it
		if (node.getFirstChild().getNodeName().equals("w:rPr")) {
			rPr = (ElementImpl)node.getFirstChild();
		}
		
		// Each token becomes its own element inserted before the original run, which keeps token
		// order. The original run is removed only after all tokens are inserted.
		for (String token : textTokens) {
			
			// Create a new word node
			ElementImpl newWordNode = new ElementImpl((CoreDocumentImpl)d, MLXComparisonUtils.convertTextToNodeTag(token));
			
			// Set the text of the word node
			newWordNode.setTextContent(token);
			
			// Each word gets its own deep clone because a DOM node can have only one parent.
			if (rPr != null) {
				// Clone the w:rPr node onto it
				newWordNode.appendChild( (ElementImpl) rPr.cloneNode(true));
			}
            
			// Add it before the current node's position
			node.getParentNode().insertBefore(newWordNode, node);
		}
		
		// 3. Remove the node
		node.getParentNode().removeChild(node);	
	}
	
	private void tagTocNode(ComparisonNode node) {
		node.setAttribute("mlx_comp_toc_content", "true");
	}
	
	private void tagCodeExampleNode(ComparisonNode node) {
		node.setAttribute("mlx_comp_code_example_content", "true");
	}
	
	private boolean isPartOfAnyText(ComparisonNode node) {
		// With no style found, getStyleNodeWithinNode returns null, and the resulting
		// NullPointerException is read as "not text". Only the text, title and heading styles
		// qualify, so code and list paragraphs are never split.
		try {
	    ComparisonNode style = getStyleNodeFromTextRunNode(node);
	    String styleVal = style.getAttribute("w:val");
	    return style.getTagName().equals("w:pStyle") && (styleVal.equals("text") || styleVal.equals("title") || styleVal.equals("heading") || styleVal.equals("heading2") || styleVal.equals("heading3"));
		} catch (NullPointerException|ClassCastException ex) {
			return false;
		}
	}
	
	/** Returns the style node for the given node, assuming its a w:r node. Returns null if unable
	    to find it */
	private ComparisonNode getStyleNodeFromTextRunNode(ComparisonNode textRunNode) {
		// Style is searched for from the first child of the parent paragraph node
		return getStyleNodeWithinNode((ComparisonNode)((ComparisonNode)textRunNode.getParentNode()).getFirstChild());
	}
	
	/** Searches down the given node's chain of first children for a style node. If found, returns it. Else returns null. */
	private ComparisonNode getStyleNodeWithinNode(ComparisonNode node) {
		// Since we can't be sure at which depth the style is, we need to check every level
		ComparisonNode curNode = node;
		// Walks the first-child chain below the given node, without checking the node itself, and
		// returns the first w:pStyle found.
		while (curNode != null) {
			
			ComparisonNode firstChild = (ComparisonNode)curNode.getFirstChild();
			if (firstChild != null && firstChild.getTagName().equals("w:pStyle")) {
				return firstChild;
			}
			
			curNode = (ComparisonNode)curNode.getFirstChild();
		}
		return null;
	}
	
	/**
	 * Doc-line ids share their counter with code lines and follow the order of customizeNode
	 * calls. A paragraph numbered 1 followed by a three-line code paragraph makes the next
	 * paragraph 5.
	 */
	private void applyLineId(ComparisonNode node) {
		
		Document doc = node.getOwnerDocument();
		DocumentInfo docInfo = getDocumentInfo(doc);

		node.setAttribute("mlx_comp_line_id", docInfo.getCurrentDocLineString());
		docInfo.incrementDocLineId();
	}
	
	
	private boolean isNewLine(ComparisonNode node) {

		try {
		String tagName= node.getTagName();
		if (tagName.equals("w:p")) {
			return paragraphNodeIsNewLine(node);  // all parargraphs except code paragraphs is a line
		} else if (tagName.equals("w:sdt")) {
			return true; // code blocks are lines
		} else {
			return false;
		}
		} catch (ClassCastException ex) {
			return false;
		}
	}
	
	private boolean paragraphNodeIsNewLine(ComparisonNode node) {
		
		// Checked first because after merging, a list paragraph's first child is the numId clone,
		// and the style lookup below would not find its style.
		if (node.getAttribute("mlx_comp_list_paragraph").equals("true")) {
			return true; // combined list paragraph is a new line
		}
		
		if (node.getFirstChild() == null || node.getFirstChild().getFirstChild() == null || node.getParentNode() == null) {
			return false;
		}
		
		ComparisonNode style = getStyleNodeWithinNode(node);
		if (style == null) {
			return false;
		}
		
		ComparisonNode parent = (ComparisonNode)node.getParentNode();
		
		// Only styled, non-code paragraphs that sit directly under w:body count as lines.
		// Paragraphs nested in other elements do not.
		return (style.getTagName().equals("w:pStyle")
				&& !style.getAttribute("w:val").equals("code")
				&& parent.getTagName().equals("w:body"));
	}
	
	private boolean isSection(ComparisonNode node) {
		// Check if the node's first child (w:pPr) has a first child w:sectPr
		if (node.getFirstChild() != null && node.getFirstChild().getFirstChild() != null) {
			// This can fail if the type of node isn't what we're expecting
			try {
				return ((ComparisonNode)node.getFirstChild().getFirstChild()).getTagName().equals("w:sectPr");
			} catch (ClassCastException ex) {
				return false;
			}
		} 
		return false;
	}
	
	
	/**
	 * Creates fresh counters the first time a document is seen.
	 */
	private DocumentInfo getDocumentInfo(Document doc) {
		DocumentInfo retval = documentInfoMap.get(doc);
		if (retval == null) {
			retval = new DocumentInfo();
			addDocumentInfo(doc, retval);
		}
		return retval;
	}
	
	private void addDocumentInfo(Document doc, DocumentInfo info) {
		documentInfoMap.put(doc, info);
	}
	

}
