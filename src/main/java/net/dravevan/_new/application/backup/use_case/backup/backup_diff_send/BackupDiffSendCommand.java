package net.dravevan._new.application.backup.use_case.backup.backup_diff_send;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.common.lang.Identity;
import net.dravevan.dto.NotificationSenderTarget;

/**
 * DTO represents an incoming backup diff send UseCase request. Command requires a list of {@link NotificationSenderTarget}
 * targeted to send backup diff notification info to. Also requires two backup {@link Identity} for the identification of the
 * two backups to be compared and a {@link DiffSendOptions} defining the diff options.
 *
 */
@Getter
@EqualsAndHashCode
@Builder
public final class BackupDiffSendCommand {

    /**
     * An empty list is allowed; it leads to an empty result map.
     */
    @NonNull
    private final List<NotificationSenderTarget> senderTargets;

    /**
     * Both identities and the options are required; the builder throws NullPointerException if any
     * is missing.
     */
    @NonNull
    private final Identity originalBackupIdentity;

    @NonNull
    private final Identity revisedBackupIdentity;

    @NonNull
    private final DiffSendOptions options;

    /**
     * Written by hand, so a newly added field only appears in log output once it is added here
     * too.
     */
    @Override
    public String toString() {
        return "BackupDiffSendCommand{" +
                "senderTargets=" + senderTargets +
                ", originalBackupIdentity=" + originalBackupIdentity +
                ", revisedBackupIdentity=" + revisedBackupIdentity +
                ", options=" + options +
                '}';
    }
}
