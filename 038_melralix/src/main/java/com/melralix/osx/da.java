package com.melralix.osx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Submit: hands the typed name and key to the native library, and closes the dialog. */
class da implements ActionListener {

	protected Registration registration;

	da(Registration registration) {
		this.registration = registration;
	}

	public void actionPerformed(ActionEvent event) {
		registration.submitRegistration();
		registration.setVisible(false);
	}
}
