// Stand-in for the maker's notification service: one notification, its message, its button and whether it was
// read. The notification service answers that there is nothing new, so none is ever made.
package com.mathworks.notification_client_util;

public interface UINotification {
    interface Message {
        String getDisplayText();

        String getActionButtonLabel();
    }

    interface Callback {
        void doButtonAction();
    }

    boolean getReadStatus();

    Message getMessage();

    Callback getCallback();

    String getNotificationId();
}
