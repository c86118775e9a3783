/*
 * Narrow contract for senders that can deliver a backup diff and report the outcome as a
 * SenderResult.
 */
package net.dravevan.business.notifications.senders;

import lombok.NonNull;

import net.dravevan.business.notifications.message.DiffNotificationMessage;

public interface DiffNotificationSender {

    SenderResult sendBackupDiff(@NonNull DiffNotificationMessage message, @NonNull DiffSendOptions options);
}
