/*
 * Creates a connector group from a command in a fixed order: reject the reserved name, validate
 * the command, save it, publish a create event, then perhaps start discovery on affected devices.
 * Every failure up to and including the save surfaces as ConnectorGroupCreateException, so callers
 * handle one checked type. If the save does not return, no event is published and no discovery
 * runs.
 */
package net.dravevan.service.priv.impl.connector.domain;

import javax.validation.ConstraintViolationException;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.service.priv.impl.connector.adapter.persistence.ConnectorGroupCreatePersistence;
import net.dravevan.service.priv.impl.connector.adapter.persistence.ConnectorGroupSaveResult;
import net.dravevan.service.priv.impl.connector.domain.model.ConnectorGroupCreateCommand;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class ConnectorGroupCreateUseCaseImpl implements ConnectorGroupCreateUseCase {

    @NonNull
    ApplicationEventPublisher eventPublisher;

    @NonNull
    ConnectorGroupCreatePersistence connectorGroupCreatePersistence;

    @NonNull
    DiscoveryBackupService discoveryBackupService;

    @Override
    public void createConnectorGroupConfigGroup(ConnectorGroupCreateCommand connectorGroupCreateCommand) throws ConnectorGroupCreateException {
        // "dravevan" is a reserved name, matched ignoring case, so "DRAVEVAN" is rejected too. A null
        // name passes this check and is left to validation.
        if ("dravevan".equalsIgnoreCase(connectorGroupCreateCommand.getName())){
            final var errMsg = String.format("Connector group with name '%s' is reserved for default/global config, therefore must not have Tag configured '%s'",
                                             connectorGroupCreateCommand.getName(),
                                             connectorGroupCreateCommand.getTagName());
            throw new ConnectorGroupCreateException(errMsg);
        }
        try {
            // This runs only after the reserved-name check, so a reserved name gets its own
            // message even when the command is otherwise invalid too.
            connectorGroupCreateCommand.validateSelf();
        } catch (ConstraintViolationException e) {
            // The violations are only logged; the caller's exception carries a generic message.
            log.warn("Failed to create connector group, '{}'", e.getConstraintViolations());
            throw new ConnectorGroupCreateException("Connector group request is not valid");
        }

        final ConnectorGroupSaveResult saveResult;
        try {
            saveResult = connectorGroupCreatePersistence.save(connectorGroupCreateCommand);
        } catch (ConnectorGroupCreateException e) {
            throw e;
        } catch (Exception e) {
            log.warn("Failed to create connector group", e);
            // Any other failure is wrapped with its message appended; a cause with message
            // "timeout" yields "Failed to create connector group. timeout".
            throw new ConnectorGroupCreateException("Failed to create connector group. " + e.getMessage());
        }

        log.debug("Publishing connector group create event");
        // The event carries the saved entity from the persistence result, not the incoming
        // command.
        eventPublisher.publishEvent(
            ConnectorGroupCreateEvent.builder()
                .connectorGroup(saveResult.getConnectorGroup())
                .build());

        // Discovery starts only when the save reports at least one device, settings are present,
        // and at least one of the two connector-change flags is on; three devices with both flags
        // off trigger nothing.
        if (!saveResult.getDevices().isEmpty() && saveResult.getSystemSettings() != null && (saveResult.getSystemSettings().isReDiscoverAffectedWhenConnectorChange()
                                                   || saveResult.getSystemSettings().isDiscoverUnDiscoveredWhenConnectorChange())){
            discoveryBackupService.discoveryAsync(saveResult.getDevices());
        }
    }
}
