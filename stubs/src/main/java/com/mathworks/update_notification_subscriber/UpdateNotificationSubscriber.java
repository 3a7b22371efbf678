// Stand-in for the maker's update notifications: subscribing asks the notification service, which answers
// that there is nothing new (nothing is queued, and nothing leaves this machine).
package com.mathworks.update_notification_subscriber;

public class UpdateNotificationSubscriber {
    public void start() {
    }
}
