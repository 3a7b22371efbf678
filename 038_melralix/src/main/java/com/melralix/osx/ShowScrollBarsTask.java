package com.melralix.osx;

/** Shows or hides the scroll bars. */
class ShowScrollBarsTask extends ControlTask {

	protected boolean show;

	ShowScrollBarsTask(NativeBrowserCanvas a, boolean show) {
		super(a);
		this.show = show;
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.showScrollBars(a.a(), show);
		return false;
	}
}
