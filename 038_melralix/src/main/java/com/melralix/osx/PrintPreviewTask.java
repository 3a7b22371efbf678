package com.melralix.osx;

/** Shows the print preview. */
class PrintPreviewTask extends ControlTask {

	PrintPreviewTask(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.printPreview(a.a());
		return false;
	}
}
