package com.melralix.osx;

/** Sets a preference of the engine: true or false, a number or a text. */
class SetPrefPropertyTask extends ControlTask {

	protected String name;

	protected Object value;

	SetPrefPropertyTask(NativeBrowserCanvas a, String name, boolean value) {
		super(a);
		this.name = name;
		this.value = Boolean.valueOf(value);
	}

	SetPrefPropertyTask(NativeBrowserCanvas a, String name, int value) {
		super(a);
		this.name = name;
		this.value = Integer.valueOf(value);
	}

	SetPrefPropertyTask(NativeBrowserCanvas a, String name, String value) {
		super(a);
		this.name = name;
		this.value = value;
	}

	public boolean task() {
		NativeMozillaLibrary.setPrefProperty(name, value);
		return false;
	}
}
