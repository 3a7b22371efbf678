package com.melralix.osx;

/** A call to the native browser that the control queue runs on its own thread. */
abstract class ControlTask {

	protected NativeBrowserCanvas a;

	ControlTask(NativeBrowserCanvas a) {
		this.a = a;
	}

	/** @return true to have the queue run the task again in its next turn, false when it is done */
	public abstract boolean task();
}
