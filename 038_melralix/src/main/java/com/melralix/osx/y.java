package com.melralix.osx;

/** Turns the secure-connection dialogs off or on. */
class y extends h {

	protected boolean disable;

	y(NativeBrowserCanvas a, boolean disable) {
		super(a);
		this.disable = disable;
	}

	public boolean task() {
		NativeMozillaLibrary.setHttpsDialog(!disable);
		return false;
	}
}
