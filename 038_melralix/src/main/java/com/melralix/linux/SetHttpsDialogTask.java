package com.melralix.linux;

/** Turns the secure-connection dialogs off or on. */
class SetHttpsDialogTask extends ControlTask {

	protected boolean disable;

	SetHttpsDialogTask(MozillaBrowserCanvas canvas, boolean disable) {
		super(canvas);
		this.disable = disable;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.setHttpsDialog(!disable);
		return false;
	}
}
