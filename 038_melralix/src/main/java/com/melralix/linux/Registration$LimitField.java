package com.melralix.linux;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/** Keeps a field of the registration dialog to its length, and moves on to the next one when it is full. */
class Registration$LimitField extends KeyAdapter {

	protected Registration registration;

	protected int limit;

	protected Component next;

	Registration$LimitField(Registration registration, int limit, Component next) {
		this.registration = registration;
		this.limit = limit;
		this.next = next;
	}

	public void keyTyped(KeyEvent event) {
		JTextComponent field = (JTextComponent) event.getComponent();
		if (field.getText().length() >= limit && field.getSelectedText() == null && !Character.isISOControl(event.getKeyChar())) {
			event.consume();
			next.requestFocus();
		}
	}
}
