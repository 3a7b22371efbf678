/*
 * Gives a proxy dialog the four text fields for server, port, user and password.
 */
package com.mathworks.instwiz.proxy;

import javax.swing.JTextField;

public interface ProxyPanel {

    //
    // Getters/setters
    //

    JTextField getServerTextField();


    JTextField getPortTextField();


    JTextField getUserTextField();


    JTextField getPasswordTextField();
}
