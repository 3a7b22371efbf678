package com.melralix.osx;

/** Sets a preference of the engine: true or false, a number or a text. */
class SetPrefPropertyTask extends ControlTask {

	protected String name;

	protected Object value;

	SetPrefPropertyTask(NativeBrowserCanvas canvas, String name, boolean value) {
		super(canvas);
		this.name = name;
		this.value = Boolean.valueOf(value);
	}

	SetPrefPropertyTask(NativeBrowserCanvas canvas, String name, int value) {
		super(canvas);
		this.name = name;
		this.value = Integer.valueOf(value);
	}

	SetPrefPropertyTask(NativeBrowserCanvas canvas, String name, String value) {
		super(canvas);
		this.name = name;
		this.value = value;
	}

	public boolean task() {
		NativeMozillaLibrary.setPrefProperty(name, value);
		return false;
	}
}
