package com.melralix.osx;

/** Shows or hides the scroll bars. */
class cn extends h {

	protected boolean show;

	cn(NativeBrowserCanvas a, boolean show) {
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
