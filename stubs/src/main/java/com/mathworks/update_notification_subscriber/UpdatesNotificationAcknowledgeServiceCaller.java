// Stand-in for the maker's update notifications: tells the notification service that a notification was read.
// There are none to acknowledge; nothing leaves this machine.
package com.mathworks.update_notification_subscriber;

public class UpdatesNotificationAcknowledgeServiceCaller {
    public void ackowledge(String notificationId) {
    }
}
