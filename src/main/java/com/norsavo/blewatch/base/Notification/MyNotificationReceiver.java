package com.norsavo.blewatch.base.Notification;

import android.service.notification.NotificationListenerService;

/**
 * Base of the notification listeners of the plug-ins.
 */
public class MyNotificationReceiver extends NotificationListenerService {
}
