package com.melralix.linux;

import com.melralix.dom.IElement;
import com.melralix.event.DOMEvent;

/**
 * A form element of the page changed: 0 check box checked, 1 unchecked, 2 radio button
 * selected, 3 text input changed, 4 button clicked.
 */
class OnFormElementChange extends CanvasEvent {

	protected int type;

	protected IElement element;

	OnFormElementChange(MozillaBrowserCanvas canvas, int type, IElement element) {
		super(canvas);
		this.type = type;
		this.element = element;
	}

	public void propogate() {
		DOMEvent event = new DOMEvent(canvas);
		event.setElement(element);
		event.setID(element.getId());
		event.setNewValue(element.getValue());
		switch (type) {
		case 0:
			canvas.fireCheckBoxChecked(event);
			break;
		case 1:
			canvas.fireCheckBoxUnchecked(event);
			break;
		case 2:
			canvas.fireRadioSelected(event);
			break;
		case 3:
			canvas.fireInputTextChanged(event);
			break;
		default:
			canvas.fireButtonClicked(event);
			break;
		}
	}
}
