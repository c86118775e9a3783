/*
 * Persists a new connector group from a create command inside one transaction. save first rejects
 * a duplicate group name or an already grouped tag, then loads the tag. It asks
 * DeviceConnectorChangeResolver which devices are affected before the tag is linked to a group,
 * and only then stores the group, its connectors and their ports. When any devices come back,
 * their device connections are deleted in one call and the oldest system settings are loaded. The
 * group, devices and settings are returned together as a ConnectorGroupSaveResult.
 */
package net.dravevan.service.priv.impl.connector.adapter.persistence;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.connector.connector_config.ConnectorConfigRepository;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.connector.port.PortRepository;
import net.dravevan.data.repository.device.device_connection.DeviceConnectionRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.tag.TagRepository;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.service.priv.impl.common.DeviceConnectorChangeResolver;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupCreateException;
import net.dravevan.service.priv.impl.connector.domain.model.ConnectorCreateCommand;
import net.dravevan.service.priv.impl.connector.domain.model.ConnectorGroupCreateCommand;

import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;

@Slf4j
@Builder
public class ConnectorGroupCreatePersistenceImpl implements ConnectorGroupCreatePersistence {

    @NonNull
    private final ConnectorConfigGroupRepository connectorGroupRepo;

    @NonNull
    private final ConnectorConfigRepository connectorRepo;

    @NonNull
    private final PortRepository portRepo;

    @NonNull
    private final DeviceConnectionRepository deviceConnectionRepo;

    @NonNull
    private final DeviceConnectorChangeResolver deviceConnectorChangeResolver;

    @NonNull
    private final SystemSettingsRepository systemSettingsRepository;

    @NonNull
    private final TagRepository tagRepository;

    @NonNull
    private final DeviceConnectionDatabaseService deviceConnectionDatabaseService;

    @Override
    @Transactional(rollbackFor = {ConnectorGroupCreateException.class})
    public ConnectorGroupSaveResult save(@NonNull ConnectorGroupCreateCommand connectorGroupCreateCommand) throws ConnectorGroupCreateException {
        log.debug("Saving connector config '{}'", connectorGroupCreateCommand);
        checkForConnectorGroupDuplicity(connectorGroupCreateCommand);

        TagEntity tag = fetchTag(connectorGroupCreateCommand.getTagName());
        // Called before doSave, so the resolver sees the tag before tag.setConnectorConfigGroup
        // links it to the new group.
        List<DeviceEntity> devices = deviceConnectorChangeResolver.resolveDevicesBeforePerTagConnectorGroupCreation(tag);
        ConnectorConfigGroupEntity connectorGroup = doSave(connectorGroupCreateCommand, tag);
        log.debug("Saved '{}", connectorGroup);

        // Stays null when no device is affected. For example, a tag with no devices yields an
        // empty list, no connection deletion and a result carrying null settings.
        SystemSettings systemSettings = null;
        if (!devices.isEmpty()) {
            deleteDeviceConnections(devices);
            systemSettings = fetchSystemSettings();
        }

        return ConnectorGroupSaveResult.builder()
                .connectorGroup(connectorGroup)
                .devices(devices)
                .systemSettings(systemSettings)
                .build();
    }
    private void deleteDeviceConnections(List<DeviceEntity> devices) {
        log.debug("Deleting device connections");
        // Wraps each device id in an Identity and deletes all their connections in a single call.
        // For devices with ids 5 and 9, the service receives [Identity.of(5), Identity.of(9)].
        deviceConnectionDatabaseService.deleteAllByDeviceIdentityIn(devices.stream().map(device -> Identity.of(device.getId())).collect(Collectors.toList()));
    }

    private SystemSettings fetchSystemSettings() {
        log.debug("Fetching system settings");
        // Takes the earliest-created settings row, or null when none exists; that null is then
        // passed on in the result.
        return systemSettingsRepository.findFirstByOrderByCreateTimeAsc().orElse(null);
    }

    private void checkForConnectorGroupDuplicity(ConnectorGroupCreateCommand connectorGroupCreateCommand) throws ConnectorGroupCreateException {
        log.debug("Checking name duplicity'{}'", connectorGroupCreateCommand.getName());
        // The name check runs before the tag check, so a command that clashes on both is reported
        // only for its name.
        if (connectorGroupRepo.existsByName(connectorGroupCreateCommand.getName())) {
            final String errMsg = String.format("Connector group with name '%s' exists", connectorGroupCreateCommand.getName());
            throw new ConnectorGroupCreateException(errMsg);
        }

        // A tag may back at most one connector group, so a second group for the same tag is
        // refused here.
        if (connectorGroupRepo.existsByTagName(connectorGroupCreateCommand.getTagName())) {
            log.debug("Checking tag uniqueness'{}'", connectorGroupCreateCommand.getName());
            final String errMsg = String.format("Connector group with tag '%s' exists", connectorGroupCreateCommand.getTagName());
            log.info(errMsg);
            throw new ConnectorGroupCreateException(errMsg);
        }
    }

    private TagEntity fetchTag(String name) throws ConnectorGroupCreateException {
        log.debug("Fetching tag with name '{}'", name);
        TagEntity tag = tagRepository.findByName(name);
        // A missing tag aborts the save before anything is written, because the duplicity check
        // and this lookup only read.
        if (tag == null) {
            final String errMsg = String.format("Tag with name '%s' does not exists", name);
            throw new ConnectorGroupCreateException(errMsg);
        }
        return tag;
    }

    private ConnectorConfigGroupEntity doSave(ConnectorGroupCreateCommand connectorGroupCreateCommand, TagEntity tag) {
        ConnectorConfigGroupEntity connectorGroup = new ConnectorConfigGroupEntity();
        connectorGroup.setName(connectorGroupCreateCommand.getName());
        connectorGroup.setDescription(connectorGroupCreateCommand.getDescription());
        connectorGroup.setTag(tag);
        // The group is saved first so that the connectors below reference the instance returned by
        // save.
        connectorGroup = connectorGroupRepo.save(connectorGroup);

        for (ConnectorCreateCommand connectorCreate : connectorGroupCreateCommand.getConnectorCreateCommands()) {
            saveConnector(connectorCreate, connectorGroup);
        }
        // Sets the tag's side of the association in memory; the tag is not saved explicitly here.
        tag.setConnectorConfigGroup(connectorGroup);
        return connectorGroup;
    }

    private void saveConnector(ConnectorCreateCommand connectorCreate, ConnectorConfigGroupEntity connectorGroup) {
        log.debug("Saving connector '{}'", connectorCreate);
        ConnectorConfigEntity cc = new ConnectorConfigEntity();
        cc.setType(connectorCreate.getType());
        cc.setEnabled(connectorCreate.getEnabled());
        cc.setConnectorConfigGroup(connectorGroup);

        // Ports are resolved before the connector is saved, and stored port numbers are reused.
        // For example, ports [22, 80] with only 22 stored reuse 22 and create 80.
        Set<PortEntity> ports = connectorCreate.getPorts()
                .stream()
                .map(this::fetchOrCreatePort)
                .collect(Collectors.toSet());

        cc = connectorRepo.save(cc);
        // Ports are attached, and the connector is added to the group, on the instance returned by
        // the connector save.
        cc.addPorts(ports);
        connectorGroup.addConnector(cc);
    }

    private PortEntity fetchOrCreatePort(Integer portNumber) {
        log.debug("Fetching port with number '{}'", portNumber);
        return portRepo.findByPort(portNumber)
                .orElseGet(() -> {
                    log.info("Such port does not exists, creating new one");
                    return portRepo.save(new PortEntity(portNumber));
                });
    }
}
