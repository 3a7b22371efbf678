package com.melralix.osx;

/** Asks for the page's scroll bars. */
class GetScrollBarInfoTask extends ResultTask {

	GetScrollBarInfoTask(NativeBrowserCanvas a, boolean inEventQueue) {
		super(a, inEventQueue);
	}

	public boolean task() {
		setResult(a.b() != 0 ? NativeMozillaLibrary.getScrollBarInfo(a.a()) : null);
		return false;
	}
}
