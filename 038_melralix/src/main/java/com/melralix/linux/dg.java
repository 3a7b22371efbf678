/*
 * Closes the registration dialog by hiding it, without the registerUser call that df makes before
 * hiding.
 */
package com.melralix.linux;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Cancel: closes the dialog. */
class dg implements ActionListener {

	protected Registration registration;

	dg(Registration registration) {
		this.registration = registration;
	}

	public void actionPerformed(ActionEvent event) {
		registration.setVisible(false);
	}
}
