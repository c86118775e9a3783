/*
 * Immutable parameter object that carries the sender targets, the backup identities and a Windows
 * flag into the backup-sending use case.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_send;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;
import net.dravevan.dto.NotificationSenderTarget;

@Value
@Builder
public class BackupSendCommand {


    /**
     * Lombok's null checks make the builder throw NullPointerException when either list is left
     * unset.
     */
    @NonNull
    List<NotificationSenderTarget> senderTargets;

    @NonNull
    List<Identity> backupIdentities;

    boolean isWindows;

    @Override
    public String toString() {
        return "BackupSendCommand{senderTargets=" + senderTargets + ", backupIdentities=" + backupIdentities
                + ", isWindows=" + isWindows + '}';
    }

}
