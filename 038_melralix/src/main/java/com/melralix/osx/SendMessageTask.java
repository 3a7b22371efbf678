package com.melralix.osx;

/** Sends the canvas a message with a number (scroll across 510, down 520). */
class SendMessageTask extends ControlTask {

	protected int message;

	protected int value;

	SendMessageTask(NativeBrowserCanvas canvas, int message, int value) {
		super(canvas);
		this.message = message;
		this.value = value;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		canvas.sendMessage(message, new Integer(value));
		return false;
	}
}
