/*
 * Keeps option buttons in the order they are added and remembers one as the default. The first
 * button added becomes the default, and any later button added with isDefault true replaces it, so
 * the last such button wins.
 */
package com.mathworks.instwiz;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

public class WIOptionsDefault implements WIOptions {

	public WIOptionsDefault() {
		super();
	}

	public final AbstractButton getDefaultOption() {
		return this.fDefault;
	}

	/**
	 * Returns a new array on each call, in insertion order.
	 */
	public final AbstractButton[] getOptions() {

		final AbstractButton[] buttons = new AbstractButton[this.fButtons
				.size()];
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = this.fButtons.get(i);
		}
		return buttons;
	}

	protected final void add(AbstractButton button, boolean isDefault) {
		this.fButtons.add(button);

		if (isDefault || this.fButtons.size() == 1) {
			this.fDefault = button;
		}
	}

	private final List<AbstractButton> fButtons = new ArrayList<AbstractButton>();
	private AbstractButton fDefault;
}
