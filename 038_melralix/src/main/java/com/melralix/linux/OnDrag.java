/*
 * Turns a drag notice from the page into a DragEvent and routes it by its type number to the
 * canvas's matching handler.
 */
package com.melralix.linux;

import com.melralix.dom.IElement;
import com.melralix.event.DragEvent;

/** Something is dragged over the page: 1 enter, 2 over, 3 exit, 4 drop (with its data), 5 gesture. */
class OnDrag extends CanvasEvent {

	protected DragEvent event;

	protected int type;

	OnDrag(MozillaBrowserCanvas canvas, int type, IElement element) {
		super(canvas);
		this.type = type;
		event = new DragEvent(canvas, type);
		event.setTargetElement(element);
	}

	/**
	 * Used for drops: besides the target element, the dropped data is stored as the event's drop
	 * address.
	 */
	OnDrag(MozillaBrowserCanvas canvas, int type, IElement element, String data) {
		this(canvas, type, element);
		event.setDropUrl(data);
	}

	public void propogate() {
		switch (type) {
		case 1:
			canvas.dragEnterPropogator(event);
			break;
		case 2:
			canvas.dragOverPropogator(event);
			break;
		case 3:
			canvas.dragExitPropogator(event);
			break;
		case 4:
			canvas.dragDropPropogator(event);
			break;
		// Any type other than 1 to 4, such as 5, goes to the gesture handler; type 4 built with
		// data "x" reaches dragDropPropogator with drop address "x".
		default:
			canvas.dragGesturePropogator(event);
			break;
		}
	}
}
