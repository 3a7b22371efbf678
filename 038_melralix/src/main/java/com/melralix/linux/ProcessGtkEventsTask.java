package com.melralix.linux;

/**
 * Runs the native toolkit's pending events in each turn of the control queue while a
 * browser is open; <code>ProcessGtkEventsTask(true)</code>, scheduled when the last one closes, stops it.
 */
class ProcessGtkEventsTask extends ControlTask {

	static boolean stopped = true;

	protected boolean stop;

	ProcessGtkEventsTask(boolean stop) {
		super(null);
		this.stop = stop;
		stopped = stop;
	}

	public boolean task(TaskContext t) {
		if (stop || stopped) {
			return false;
		}
		NativeMozillaLibrary.processGtkEvents();
		return true;
	}
}
