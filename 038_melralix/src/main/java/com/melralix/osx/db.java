/*
 * Action listener for the Registration dialog that only hides it on any action, unlike da, which
 * calls submitRegistration before hiding.
 */
package com.melralix.osx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Cancel: closes the dialog. */
class db implements ActionListener {

	protected Registration registration;

	db(Registration registration) {
		this.registration = registration;
	}

	public void actionPerformed(ActionEvent event) {
		registration.setVisible(false);
	}
}
