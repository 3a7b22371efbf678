/*
 * Carries one native key event to the canvas. The constructor stores the type and key data, and
 * propogate chooses the canvas's DOM key propogator by that type.
 */
package com.melralix.linux;

import com.melralix.event.KeyEvent;

/**
 * A native key event, passed on to the DOM key listeners of the canvas.
 */
public class KeysEvents extends CanvasEvent {
	public final static int DOMKEYPRESS = 7;
	public final static int DOMKEYUP = 8;
	public final static int DOMKEYDOWN = 9;
	protected int eventType;

	protected int modifiers;
	protected int keyCode;
	protected char keyChar;

	public KeysEvents(MozillaBrowserCanvas canvas, int type, int modifiers, int keyCode, char keyChar) {
		super(canvas);
		// Code 13 is rewritten, so a native code of 13 reaches listeners as 10.
		if (keyCode == 13) {
			keyCode = 10;
		}
		eventType = type;

		this.modifiers = modifiers;
		this.keyCode = keyCode;
		this.keyChar = keyChar;
	}

	public void propogate() {
		// Key down and key press both use event id 401, and key up uses 402; any other type is
		// dropped silently.
		switch (eventType) {
		case DOMKEYDOWN:
			canvas.domKeyDownPropogator(new KeyEvent(canvas, 401, modifiers, keyCode, keyChar));
			break;
		case DOMKEYUP:
			canvas.domKeyUpPropogator(new KeyEvent(canvas, 402, modifiers, keyCode, keyChar));
			break;
		case DOMKEYPRESS:
			canvas.domKeyPressPropogator(new KeyEvent(canvas, 401, modifiers, keyCode, keyChar));
			break;
		}
	}
}
