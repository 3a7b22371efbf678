package com.melralix.osx;

/** A call to the native browser that the control queue runs on its own thread. */
abstract class ControlTask {

	protected NativeBrowserCanvas canvas;

	ControlTask(NativeBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	/** @return true to have the queue run the task again in its next turn, false when it is done */
	public abstract boolean task();
}
