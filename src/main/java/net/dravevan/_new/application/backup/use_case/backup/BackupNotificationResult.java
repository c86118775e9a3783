package net.dravevan._new.application.backup.use_case.backup;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.business.notifications.senders.SenderResult;
import net.dravevan.business.notifications.senders.SenderType;

/**
 * Result of the notification send UseCases. Map consists of each specified notification {@link SenderType}
 * provided as input and a respective {@link SenderResult} paired with the particular type.
 *
 */
@Builder
@Getter
public class BackupNotificationResult {

    /**
     * The builder throws NullPointerException if this map is left unset, so build() always yields
     * a map.
     */
    @NonNull
    private final Map<SenderType, SenderResult> notificationResult;
}
