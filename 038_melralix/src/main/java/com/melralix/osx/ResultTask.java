package com.melralix.osx;

import com.melralix.linux.ResultHolder;

/**
 * A call whose answer the caller waits for. Asked from the native event thread
 * (<code>inEventQueue</code>) it is answered at once; otherwise the answer comes back
 * through a message to the canvas.
 */
abstract class ResultTask extends ControlTask {

	protected boolean inEventQueue;

	protected ResultHolder result = new ResultHolder();

	ResultTask(NativeBrowserCanvas canvas, boolean inEventQueue) {
		super(canvas);
		this.inEventQueue = inEventQueue;
	}

	protected void setResult(Object value) {
		result.set(value);
	}

	public Object getResult() {
		return result.get();
	}
}
