/*
 * Immutable notification message with a title, body text and export attachments, built through
 * Lombok's builder, where @NonNull makes every field required. Its getters meet the
 * NotificationMessageWithAttachments contract, and NotificationsAdapterImpl passes an instance to
 * the notification dispatcher.
 */
package net.dravevan._new.application.backup.adapter.notification;

import java.util.Arrays;
import java.util.Collection;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.notifications.message.NotificationMessageWithAttachments;

@Builder
public class BackupSearchNotificationMessage implements NotificationMessageWithAttachments {

    @NonNull
    private final String title;

    @NonNull
    private final String text;

    @NonNull
    private final Collection<NotificationAttachment> attachments;

    @Override
    public String toString() {
        // Converts the attachments to an array so the output always has the bracketed,
        // comma-separated form of Arrays.toString, whatever Collection type was supplied.
        return "BackupSearchNotificationMessage{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", attachments=" + Arrays.toString(attachments.toArray()) +
                '}';
    }

    @Override
    public @NonNull String getTitle() {
        return title;
    }

    @Override
    public @NonNull String getText() {
        return text;
    }

    @Override
    public @NonNull Collection<NotificationAttachment> getAttachments() {
        return attachments;
    }

}
