/*
 * Marker subtype of NotificationMessage that declares no further methods.
 */
package net.dravevan.business.notifications.message;

public interface DiffNotificationMessage extends NotificationMessage {

}
