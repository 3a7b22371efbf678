package com.melralix.linux;

/**
 * A call to the native browser that the control queue runs on its own thread.
 */
public abstract class ControlTask {

	protected MozillaBrowserCanvas canvas;

	public ControlTask(MozillaBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Runs the call.
	 * @return true to have the queue run the task again in its next turn
	 * (the browser is not ready yet), false when it is done
	 */
	public abstract boolean task(TaskContext ctx);
}
