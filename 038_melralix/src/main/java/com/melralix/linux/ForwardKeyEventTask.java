/*
 * Passes an AWT key's id, key code, time and modifiers to the native browser. While the canvas
 * pointer is zero it returns true, so the key waits in the queue until the browser exists.
 */
package com.melralix.linux;

/** Forwards an AWT key to the native browser. */
class ForwardKeyEventTask extends ControlTask {

	protected int id;

	protected int keyCode;

	protected int modifiers;

	protected long when;

	protected char keyChar;

	ForwardKeyEventTask(MozillaBrowserCanvas canvas, int id, int keyCode, int modifiers, long when, char keyChar) {
		super(canvas);
		this.id = id;
		this.keyCode = keyCode;
		this.modifiers = modifiers;
		this.when = when;
		this.keyChar = keyChar;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.forwardKeyEvent(canvas.getPointer(), id, keyCode, when, modifiers);
			return false;
		}
		return true;
	}
}
