/*
 * Wraps the outcome of one backup search notification as a map from sender type to that sender's
 * result; the Lombok builder rejects a missing map.
 */
package net.dravevan._new.application.backup.adapter.notification;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.business.notifications.senders.SenderResult;
import net.dravevan.business.notifications.senders.SenderType;

@Builder
@Getter
public class BackupNotificationResult {

    @NonNull
    private final Map<SenderType, SenderResult> backupNotificationResult;

}
