/*
 * Notification message that also carries attachments alongside its title and text.
 */
package net.dravevan.business.notifications.message;

import java.util.Collection;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.notification.NotificationAttachment;

public interface NotificationMessageWithAttachments extends NotificationMessage {

    /**
     * Marked non-null, so a message without attachments returns an empty collection.
     */
    @NonNull
    Collection<NotificationAttachment> getAttachments();

}
