package com.melralix.osx;

/** Sets a preference of the engine: true or false, a number or a text. */
class ck extends h {

	protected String name;

	protected Object value;

	ck(NativeBrowserCanvas a, String name, boolean value) {
		super(a);
		this.name = name;
		this.value = Boolean.valueOf(value);
	}

	ck(NativeBrowserCanvas a, String name, int value) {
		super(a);
		this.name = name;
		this.value = Integer.valueOf(value);
	}

	ck(NativeBrowserCanvas a, String name, String value) {
		super(a);
		this.name = name;
		this.value = value;
	}

	public boolean task() {
		NativeMozillaLibrary.setPrefProperty(name, value);
		return false;
	}
}
