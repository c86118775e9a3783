/*
 * Deletes connector groups by the ids in a command, publishes a deletion event, and queues
 * discovery for the devices that the persistence layer reports as affected. Unlike creation,
 * discovery here depends only on whether any devices came back, not on system settings.
 */
package net.dravevan.service.priv.impl.connector.domain;

import java.util.Set;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.service.priv.impl.connector.adapter.persistence.ConnectorGroupDeletePersistence;
import net.dravevan.service.priv.impl.connector.domain.model.ConnectorGroupDeleteCommand;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class ConnectorGroupDeleteUseCaseImpl implements ConnectorGroupDeleteUseCase {

    @NonNull
    ApplicationEventPublisher eventPublisher;

    @NonNull
    ConnectorGroupDeletePersistence connectorGroupDeletePersistence;

    @NonNull
    DiscoveryBackupService discoveryBackupService;

    @Override
    public void delete(@NonNull ConnectorGroupDeleteCommand connectorGroupDeleteCommand) throws ConnectorGroupDeleteException {

        Set<DeviceEntity> devices;
        try {
            // Any failure, runtime errors included, is wrapped with its message appended, and the
            // event and discovery are then skipped.
            devices = connectorGroupDeletePersistence.delete(connectorGroupDeleteCommand.getIds());
        } catch (Exception e) {
            log.warn("Failed to delete connector group", e);
            throw new ConnectorGroupDeleteException("Failed to delete connector group. " + e.getMessage());
        }

        log.debug("Publishing connector group delete event");
        // The event holds no data, so listeners learn only that a deletion happened.
        eventPublisher.publishEvent(new ConnectorGroupDeletedEvent());

        if (!devices.isEmpty()) {
            discoveryBackupService.discoveryAsync(devices);
        }
    }
}
