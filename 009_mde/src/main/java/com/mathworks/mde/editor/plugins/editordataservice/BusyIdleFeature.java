/*
 * Publishes MATLAB busy/idle state changes on a message service channel as a map with one "isBusy"
 * entry. A single static messenger is created by the first construction and later instances reuse
 * it, so one listener is registered with the state manager. No broadcast or document is involved.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.editor.BusyIdleStateManager;
import com.mathworks.mde.editor.MatlabBusyIdleStateManager;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.HashMap;
import java.util.Map;

public class BusyIdleFeature extends EditorFeature {
    private static BusyIdleMessenger sBusyIdleMessenger = null;
    private static String sChannel = "/editor/busy-idle-state-change";

    public BusyIdleFeature() {
        if(sBusyIdleMessenger == null) {
            sBusyIdleMessenger = new BusyIdleMessenger();
        }
    }

    public String getFeatureId() {
        return "matlab.busyidle";
    }

    /**
     * Each state change builds a fresh map and publishes it directly on the channel.
     */
    private class BusyIdleMessenger implements BusyIdleStateManager.BusyIdleListener {
        private MessageService fMessageService;

        BusyIdleMessenger() {
            fMessageService = MessageServiceFactory.getMessageService();
            MatlabBusyIdleStateManager.getInstance().addListener(this);
        }

        @Override
        public void handleBusyIdleStateChange(boolean isBusy) {
            Map<String, Object> isBusyMap = new HashMap<>();
            isBusyMap.put("isBusy", isBusy);
            fMessageService.publish(sChannel, isBusyMap);
        }
    }
}
