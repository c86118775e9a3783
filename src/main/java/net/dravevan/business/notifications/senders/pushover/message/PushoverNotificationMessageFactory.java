/*
 * Supplies Pushover's notification messages by returning empty results for each message kind: no
 * diff message, no backup messages, and a config-search message built with no fields set. The
 * repository provider, FQDN and device-list printer are only handed to the parent constructor.
 */
package net.dravevan.business.notifications.senders.pushover.message;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.notifications.message.AbstractNotificationMessageFactory;
import net.dravevan.business.notifications.message.DeviceListPrinter;
import net.dravevan.business.notifications.message.DiffNotificationMessage;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.SenderMessageBuilder;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.schema.backup.BackupEntity;

public class PushoverNotificationMessageFactory extends  AbstractNotificationMessageFactory{
    public PushoverNotificationMessageFactory(
            @NonNull RepositoryProvider repositoryProvider,
            @NonNull FQDN fqdn,
            @NonNull DeviceListPrinter deviceListPrinter
    ) {
        super(repositoryProvider, fqdn, deviceListPrinter);
    }

    @Override
    public Optional<DiffNotificationMessage> getDiffMessage(
            @NonNull BackupEntity original,
            @NonNull BackupEntity revised,
            @NonNull DiffSendOptions options,
            boolean scheduled) {
        // An empty Optional gives the caller no diff message for this channel; all four arguments
        // are ignored.
        return Optional.empty();
    }

    @Override
    public List<SenderMessageBuilder> getBackupsMessage(
            @NonNull List<BackupEntity> backups,
            String recipient,
            boolean isWindow
    ) throws ServiceException {
        // Returns an empty, unmodifiable list whatever the backups, recipient or window flag are.
        return Collections.emptyList();
    }

    @Override
    public SenderMessageBuilder getConfigSearchMessage(@NonNull String searchTerm, String recipient) {
        // A fresh builder with nothing set, so every field keeps the builder's default; searchTerm
        // and recipient are not used.
        return SenderMessageBuilder.builder().build();
    }
}
