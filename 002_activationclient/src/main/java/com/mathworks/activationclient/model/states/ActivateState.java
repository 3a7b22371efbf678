package com.mathworks.activationclient.model.states;

import com.mathworks.mlwebservices.Account;

/**
 * One way of activating: it tells the observers which way is chosen, checks whether the data it
 * needs is complete, and activates, returning the licence text (null or "" when it did not).
 */
public interface ActivateState
{
    void notifyState();

    void validate();

    String activate();

    /**
     * The account the licence is activated for.
     */
    Account getAccount();
}
