package com.melralix.osx;

/** Turns the secure-connection dialogs off or on. */
class DisableHttpsDialogTask extends ControlTask {

	protected boolean disable;

	DisableHttpsDialogTask(NativeBrowserCanvas a, boolean disable) {
		super(a);
		this.disable = disable;
	}

	public boolean task() {
		NativeMozillaLibrary.setHttpsDialog(!disable);
		return false;
	}
}
