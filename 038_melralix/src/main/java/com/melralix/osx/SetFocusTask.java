package com.melralix.osx;

/** Gives the engine the focus (1) or takes it away (0). */
class SetFocusTask extends ControlTask {

	protected int focus;

	SetFocusTask(NativeBrowserCanvas canvas, int focus) {
		super(canvas);
		this.focus = focus;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setFocus(canvas.a(), focus);
		return false;
	}
}
