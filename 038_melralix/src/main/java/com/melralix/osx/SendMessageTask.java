package com.melralix.osx;

/** Sends the canvas a message with a number (scroll across 510, down 520). */
class SendMessageTask extends ControlTask {

	protected int message;

	protected int value;

	SendMessageTask(NativeBrowserCanvas a, int message, int value) {
		super(a);
		this.message = message;
		this.value = value;
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		a.sendMessage(message, new Integer(value));
		return false;
	}
}
