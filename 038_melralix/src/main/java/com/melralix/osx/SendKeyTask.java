package com.melralix.osx;

/** Sends a key to the focused element of the page. */
class SendKeyTask extends ControlTask {

	protected int keyCode;

	protected int modifiers;

	SendKeyTask(NativeBrowserCanvas canvas, int keyCode, int modifiers) {
		super(canvas);
		this.keyCode = keyCode;
		this.modifiers = modifiers;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.sendKey(canvas.a(), keyCode, modifiers);
		return false;
	}
}
