package com.melralix.linux;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Submit: hands the typed name and key to the native library, and closes the dialog. */
class df implements ActionListener {

	protected Registration registration;

	df(Registration registration) {
		this.registration = registration;
	}

	public void actionPerformed(ActionEvent event) {
		registration.registerUser();
		registration.setVisible(false);
	}
}
