package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.model.message.StartState;
import com.mathworks.activationclient.model.message.StartStateId;
import com.mathworks.activationclient.model.message.StartStateKey;
import com.mathworks.activationclient.model.message.StartStateStandard;
import com.mathworks.activationclient.model.message.StartStateToken;
import com.mathworks.activationclient.model.message.StartStateTokenId;
import com.mathworks.activationclient.model.message.StartStateTokenKey;

/**
 * Names the start state from the command-line values given (null when not given); an activation
 * key counts before an entitlement id.
 */
class StartStateFactory {

    StartState getStartState(String token, String key, String id) {
        if (token != null) {
            if (key != null) {
                return new StartStateTokenKey();
            }
            return id != null ? new StartStateTokenId() : new StartStateToken();
        }
        if (key != null) {
            return new StartStateKey();
        }
        return id != null ? new StartStateId() : new StartStateStandard();
    }
}
