/*
 * Adds one remote login call, taking email, password and product name, to Service.
 */
package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.loginws.LoginResponse;

import java.rmi.RemoteException;

public interface LoginService extends Service {

    public LoginResponse login(String emailId, String password, String productName) throws RemoteException;
}
