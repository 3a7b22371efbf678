package com.melralix.linux;

/**
 * A call to the native browser whose answer the caller waits for.
 */
public abstract class ResultTask extends ControlTask {

	protected ResultHolder result = new ResultHolder();

	public ResultTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	protected void setResult(Object value) {
		result.set(value);
	}

	/** Waits until the queue has run the task, and gives its answer. */
	public Object getResult() {
		return result.get();
	}
}
