package com.melralix.linux;

/** Sends a key to the focused element of the page. */
class SendKeyToFocusedTask extends ControlTask {

	protected int keyCode;

	protected int modifiers;

	SendKeyToFocusedTask(MozillaBrowserCanvas canvas, int keyCode, int modifiers) {
		super(canvas);
		this.keyCode = keyCode;
		this.modifiers = modifiers;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.sendKeyToFocused(canvas.getPointer(), keyCode, modifiers);
			return false;
		}
		return true;
	}
}
