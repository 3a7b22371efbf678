package com.melralix.osx;

/**
 * One call to the native document model, by its message number (10001 and on), with the
 * document's pointer, the call's arguments and the holder of its answer. Asked from the native
 * event thread it is answered at once; otherwise it goes to the canvas as a message.
 */
public class GetDomDoc extends ResultTask {

	protected int message;

	protected Object[] arguments;

	public GetDomDoc(boolean inEventQueue, NativeBrowserCanvas browser, int pointer, int message, Object... values) {
		super(browser, inEventQueue);
		this.message = message;
		arguments = new Object[values.length + 2];
		arguments[0] = Integer.valueOf(pointer);
		System.arraycopy(values, 0, arguments, 1, values.length);
		arguments[arguments.length - 1] = result;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			setResult(null);
			return false;
		}
		if (inEventQueue) {
			NativeMozillaLibrary.getReturnMethod(canvas, message, arguments);
			return false;
		}
		canvas.sendMessage(message, arguments);
		return false;
	}
}
