// Stand-in for the maker's notification service: the queue of notifications to show. The service answers that
// there is nothing new, so the queue is empty.
package com.mathworks.notification_client_util;

public class MatlabNotificationUIQueue {
    public static UINotification peek() {
        return null;
    }
}
