/*
 * Runs one native document-model call chosen by op on the stored pointer, with whichever extra
 * fields the constructor set. task stores call's return value as the result. element, elements and
 * range wrap returned native pointers in Element, Element[] and Range objects that share the
 * canvas and its controls queue. Calls that only change the page store null.
 */
package com.melralix.linux;

import com.melralix.dom.linux.Document;
import com.melralix.dom.linux.Element;
import com.melralix.dom.linux.Range;

/**
 * One call to the native document model, by its number: the document's calls (0-46), an
 * element's (100-140) and a range's (200-201). The answer is a text, a number, or an element,
 * elements, range or documents made from the native pointers that the call gives back.
 */
public class GetDomDoc extends ResultTask {

	/**
	 * Native pointer that the chosen call acts on: a document, an element or a range, depending on
	 * op.
	 */
	protected int pointer;

	/**
	 * Selects the branch in call. A number with no matching case falls to default and gives null.
	 */
	protected int op;

	/**
	 * String argument for setters, tag names, ids, attribute names, HTML and command names.
	 */
	protected String text;

	/**
	 * x and y are read only by the coordinate calls, 26 and 42.
	 */
	protected long x;

	protected long y;

	/**
	 * Boolean argument, read only by 45 and 109.
	 */
	protected boolean flag;

	/**
	 * Second string argument, read by 45, 108 and 117.
	 */
	protected String value;

	/**
	 * Second native pointer, read by 113, 132 and 200.
	 */
	protected int other;

	/**
	 * Base constructor. The others chain to it, and fields they do not set stay null, 0 or false,
	 * which the native call then receives.
	 */
	public GetDomDoc(MozillaBrowserCanvas browser, int pointer, int op) {
		super(browser);
		this.pointer = pointer;
		this.op = op;
	}

	public GetDomDoc(MozillaBrowserCanvas browser, int pointer, int op, String text) {
		this(browser, pointer, op);
		this.text = text;
	}

	public GetDomDoc(MozillaBrowserCanvas browser, int pointer, int op, long x, long y) {
		this(browser, pointer, op);
		this.x = x;
		this.y = y;
	}

	public GetDomDoc(MozillaBrowserCanvas browser, int pointer, int op, String text, boolean flag, String value) {
		this(browser, pointer, op, text);
		this.flag = flag;
		this.value = value;
	}

	public GetDomDoc(MozillaBrowserCanvas browser, int pointer, int op, int other) {
		this(browser, pointer, op);
		this.other = other;
	}

	/**
	 * Always returns false, so this task runs once and is never retried, even when the pointer is
	 * zero.
	 */
	public boolean task(TaskContext t) {
		setResult(call(pointer));
		return false;
	}

	/**
	 * A zero pointer becomes null rather than an Element around a zero pointer.
	 */
	private Element element(int elementPointer) {
		return elementPointer == 0 ? null : new Element(elementPointer, canvas, canvas.controls);
	}

	/**
	 * A zero collection gives an empty array without calling the native length. Otherwise each
	 * index from 0 to length minus 1 is fetched and wrapped: for a length of 3, indices 0, 1 and 2
	 * are read. An item pointer of 0 leaves null in that slot.
	 */
	private Element[] elements(int collection) {
		int length = collection == 0 ? 0 : NativeMozillaLibrary.getElementCollectionLength(collection);
		Element[] result = new Element[length];
		for (int i = 0; i < length; i++) {
			result[i] = element(NativeMozillaLibrary.getElementCollectionItem(collection, i));
		}
		return result;
	}

	/**
	 * Like element, it maps a zero pointer to null.
	 */
	private Range range(int rangePointer) {
		return rangePointer == 0 ? null : new Range(rangePointer, canvas, canvas.controls);
	}

	/**
	 * Each case either returns a value, possibly wrapped, or makes a setter call and returns null.
	 */
	private Object call(int p) {
		switch (op) {
		case 0: return NativeMozillaLibrary.getBGColor(p);
		case 1: return NativeMozillaLibrary.getAlinkColor(p);
		case 2: return NativeMozillaLibrary.getCharSet(p);
		case 3: return NativeMozillaLibrary.getCookie(p);
		case 4: return NativeMozillaLibrary.getDomain(p);
		case 5: return NativeMozillaLibrary.getFgColour(p);
		case 6: return NativeMozillaLibrary.getFileModifiedDate(p);
		case 7: return NativeMozillaLibrary.getLinkColour(p);
		case 8: return elements(NativeMozillaLibrary.getAll(p));
		case 9: NativeMozillaLibrary.putBgColor(p, text); return null;
		case 10: return element(NativeMozillaLibrary.getActiveElement(p));
		case 11: return elements(NativeMozillaLibrary.getAnchors(p));
		case 12: return element(NativeMozillaLibrary.getBody(p));
		case 13: NativeMozillaLibrary.putAlinkColor(p, text); return null;
		case 14: return elements(NativeMozillaLibrary.getApplets(p));
		case 15: return NativeMozillaLibrary.getDocTitle(p);
		case 16: NativeMozillaLibrary.putCookie(p, text); return null;
		case 17: return element(NativeMozillaLibrary.createElement(p, text));
		case 18: return elements(NativeMozillaLibrary.getEmbeds(p));
		case 19: NativeMozillaLibrary.docWrite(p, text); return null;
		case 20: NativeMozillaLibrary.docWriteln(p, text); return null;
		case 21: NativeMozillaLibrary.docOpen(p); return null;
		case 22: NativeMozillaLibrary.docClose(p); return null;
		case 23: NativeMozillaLibrary.putFgColour(p, text); return null;
		case 24: return NativeMozillaLibrary.getReferrer(p);
		// Returns null when there is no element at the point, through element.
		case 26: return element(NativeMozillaLibrary.getElementFromPoint(p, 0, x, y));
		case 27: return elements(NativeMozillaLibrary.getForms(p));
		case 28: return elements(NativeMozillaLibrary.getFrames(p));
		case 29: return elements(NativeMozillaLibrary.getImages(p));
		case 30: NativeMozillaLibrary.putLinkColour(p, text); return null;
		case 31: return elements(NativeMozillaLibrary.getLinks(p));
		case 32: return NativeMozillaLibrary.getVLinkColour(p);
		case 33: NativeMozillaLibrary.putVLinkColour(p, text); return null;
		case 34: return NativeMozillaLibrary.getDocURL(p);
		case 35: NativeMozillaLibrary.putDocTitle(p, text); return null;
		case 36: return NativeMozillaLibrary.getDocSelectedText(p, 0);
		case 37: return range(NativeMozillaLibrary.createRange(p));
		case 38: return range(NativeMozillaLibrary.getSelectionAsRange(p, 0));
		case 39: return element(NativeMozillaLibrary.getElementById(p, text));
		// A null array of child frames gives an empty Document array. Each entry becomes a
		// Document built with controls before canvas, an argument order that differs from
		// Element's.
		case 40: {
			int[] frames = NativeMozillaLibrary.getChildFrames(p);
			Document[] result = new Document[frames == null ? 0 : frames.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = new Document(frames[i], canvas.controls, canvas);
			}
			return result;
		}
		// Passes the canvas's browser pointer as the second argument, alongside the document
		// pointer.
		case 41: NativeMozillaLibrary.addScrollBarListener(p, canvas.getPointer()); return null;
		case 42: NativeMozillaLibrary.documentScrollTo(p, x, y); return null;
		// Calls 43 and 46 ignore p and read the source through the canvas's browser pointer.
		case 43: return NativeMozillaLibrary.getPageSource(canvas.getPointer(), 0);
		case 44: NativeMozillaLibrary.deleteSelectedText(p); return null;
		// The native boolean becomes Integer 1 for true and 0 for false.
		case 45: return Integer.valueOf(NativeMozillaLibrary.execCommand(p, text, flag, value) ? 1 : 0);
		case 46: return NativeMozillaLibrary.getPageSourceb(canvas.getPointer(), 0);
		case 100: return NativeMozillaLibrary.getElementTag(p);
		case 101: return NativeMozillaLibrary.getElementInnerHTML(p);
		case 102: return NativeMozillaLibrary.getElementClassName(p);
		case 103: NativeMozillaLibrary.putElementClassName(p, text); return null;
		case 104: return NativeMozillaLibrary.getElementID(p);
		case 105: NativeMozillaLibrary.putElementID(p, text); return null;
		case 106: return NativeMozillaLibrary.getElementAttribute(p, text);
		case 107: NativeMozillaLibrary.putElementInnerHTML(p, text); return null;
		case 108: NativeMozillaLibrary.insertElementAdjHTML(p, text, value); return null;
		case 109: NativeMozillaLibrary.scrollElementIntoView(p, flag); return null;
		case 110: return NativeMozillaLibrary.getElementTitle(p);
		case 111: NativeMozillaLibrary.putElementTitle(p, text); return null;
		case 112: NativeMozillaLibrary.ElementClick(p); return null;
		case 113: return Integer.valueOf(NativeMozillaLibrary.ElementContains(p, other));
		case 114: return element(NativeMozillaLibrary.getElementParentElement(p));
		case 115: return NativeMozillaLibrary.getElementOuterHTML(p);
		case 116: NativeMozillaLibrary.putElementOuterHTML(p, text); return null;
		case 117: NativeMozillaLibrary.setElementAttribute(p, text, value); return null;
		case 118: return Integer.valueOf(NativeMozillaLibrary.removeElementAttribute(p, text));
		case 119: return Integer.valueOf(NativeMozillaLibrary.getElementOffsetTop(p));
		case 120: return Integer.valueOf(NativeMozillaLibrary.getElementOffsetLeft(p));
		case 121: return Integer.valueOf(NativeMozillaLibrary.getElementOffsetWidth(p));
		case 122: return Integer.valueOf(NativeMozillaLibrary.getElementOffsetHeight(p));
		case 123: return Integer.valueOf(NativeMozillaLibrary.getElementSourceIndex(p));
		case 124: return element(NativeMozillaLibrary.getElementOffsetParent(p));
		case 125: return NativeMozillaLibrary.getElementLang(p);
		case 126: NativeMozillaLibrary.putElementLang(p, text); return null;
		case 127: return elements(NativeMozillaLibrary.getElementChildren(p));
		// This call returns a Boolean, while the other yes-or-no calls here return an Integer.
		case 128: return Boolean.valueOf(NativeMozillaLibrary.isElementTextNode(p));
		case 129: return NativeMozillaLibrary.getElementTextNodeText(p);
		case 130: return NativeMozillaLibrary.getElementValue(p);
		case 131: NativeMozillaLibrary.setElementValue(p, text); return null;
		case 132: return Integer.valueOf(NativeMozillaLibrary.ElementEquals(p, other));
		case 133: return NativeMozillaLibrary.getElementImageSrc(p);
		// p is the range and other is the second pointer handed to the same native call.
		case 200: NativeMozillaLibrary.surroundRangeContents(p, other); return null;
		// Any unmatched op gives null, the same result a setter gives, so callers cannot tell the
		// two apart.
		default: return null;
		}
	}
}
