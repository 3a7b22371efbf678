package com.melralix.osx;

/** Turns the secure-connection dialogs off or on. */
class DisableHttpsDialogTask extends ControlTask {

	protected boolean disable;

	DisableHttpsDialogTask(NativeBrowserCanvas canvas, boolean disable) {
		super(canvas);
		this.disable = disable;
	}

	public boolean task() {
		NativeMozillaLibrary.setHttpsDialog(!disable);
		return false;
	}
}
