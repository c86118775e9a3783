/*
 * Converts a device between its persistence entity and its model in both directions. Scalar fields
 * are copied by name, and every association and collection is handed to an after-mapping hook.
 * Going from entity to model, each hook asks Hibernate whether its association is loaded. A loaded
 * one goes through that type's own mapper, an unloaded proxy becomes a model holding only its id,
 * and an unloaded collection becomes empty, so mapping does not set off a lazy load. Going from
 * model to entity, each present association is converted in full by the matching mapper. Every
 * hook reads the source and writes one distinct target property, so the hooks do not depend on
 * each other's order.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.device;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceConnectionEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.hibernate.Hibernate;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

import software.pritanor.dravevan.persistence.impl.querydsl.account.SystemAccountMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.backup.BackupMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.credentials.DeviceCredentialMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.credentials.cli_passwords.CliModeChangePasswordMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.credentials.deivce_credentials_usage.DeviceCredentialUsageMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.device.device_connection.DeviceConnectionMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.job.push.PushPresetMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.schedule.ScheduleMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.system.GroupMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.tag.TagMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.zone.ZoneMapper;
import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.backup.Backup;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredential;
import software.pritanor.dravevan.persistence.spi.credentials.cli_password.CliModeChangePassword;
import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnection;
import software.pritanor.dravevan.persistence.spi.schedule.Schedule;
import software.pritanor.dravevan.persistence.spi.system.Group;
import software.pritanor.dravevan.persistence.spi.tag.Tag;
import software.pritanor.dravevan.persistence.spi.zone.Zone;

/**
 * {@link Device} models are constructed by the builder pattern.
 * <p>
 * Null associations and collections from the entity are left unset.
 * Initialized associations are mapped directly.
 * Not initialized associations are mapped to a model carrying only the entity id,
 * not initialized collections to an empty collection.
 * <p>
 * Otherwise, {@link org.hibernate.LazyInitializationException} would be thrown.
 */
@Mapper(uses = {
        TagMapper.class,
        GroupMapper.class,
        BackupMapper.class,
        PushPresetMapper.class,
        DeviceCredentialUsageMapper.class})
public interface DeviceMapper {

    // Only scalar columns are copied here by matching name; every association and collection is
    // ignored and filled in by the toEntity hooks further down. credentialUsages, historyJobs and
    // pushPresets have no hook in this mapper, so they are never copied onto the entity.
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "uuid", target = "uuid"),
            @Mapping(source = "remoteUuid", target = "remoteUuid"),
            @Mapping(source = "address", target = "address"),
            @Mapping(source = "description", target = "description"),
            @Mapping(source = "trackDefaultSchedule", target = "trackDefaultSchedule"),
            @Mapping(source = "vendor", target = "vendor"),
            @Mapping(source = "type", target = "type"),
            @Mapping(source = "model", target = "model"),
            @Mapping(source = "deviceState", target = "deviceState"),
            @Mapping(source = "hasEnableMode", target = "hasEnableMode"),
            @Mapping(source = "hasConfigureMode", target = "hasConfigureMode"),
            @Mapping(source = "managed", target = "managed"),
            @Mapping(source = "lastJobStatus", target = "lastJobStatus"),
            @Mapping(source = "zoneNumber", target = "zoneNumber"),

            @Mapping(source = "group", target = "group", ignore = true),
            @Mapping(source = "owner", target = "owner", ignore = true),
            @Mapping(source = "zone", target = "zone", ignore = true),
            @Mapping(source = "schedule", target = "schedule", ignore = true),
            @Mapping(source = "boundDeviceCredential", target = "boundDeviceCredential", ignore = true),
            @Mapping(source = "boundEnablePassword", target = "boundEnablePassword", ignore = true),
            @Mapping(source = "boundConfigurePassword", target = "boundConfigurePassword", ignore = true),
            @Mapping(source = "deviceConnections", target = "deviceConnections", ignore = true),
            @Mapping(source = "credentialUsages", target = "credentialUsages", ignore = true),
            @Mapping(source = "historyJobs", target = "historyJobs", ignore = true),
            @Mapping(source = "backups", target = "backups", ignore = true),
            @Mapping(source = "tags", target = "tags", ignore = true),
            @Mapping(source = "pushPresets", target = "pushPresets", ignore = true)
    })
    DeviceEntity toEntity(Device model);

    // Mirrors the entity mapping above: only scalars go onto the builder, and the hooks that take
    // a Device.DeviceBuilder complete it before the Device is built. credentialUsages, historyJobs
    // and pushPresets stay unset on the model.
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "uuid", target = "uuid"),
            @Mapping(source = "remoteUuid", target = "remoteUuid"),
            @Mapping(source = "address", target = "address"),
            @Mapping(source = "description", target = "description"),
            @Mapping(source = "trackDefaultSchedule", target = "trackDefaultSchedule"),
            @Mapping(source = "vendor", target = "vendor"),
            @Mapping(source = "type", target = "type"),
            @Mapping(source = "model", target = "model"),
            @Mapping(source = "deviceState", target = "deviceState"),
            @Mapping(source = "hasEnableMode", target = "hasEnableMode"),
            @Mapping(source = "hasConfigureMode", target = "hasConfigureMode"),
            @Mapping(source = "managed", target = "managed"),
            @Mapping(source = "lastJobStatus", target = "lastJobStatus"),
            @Mapping(source = "zoneNumber", target = "zoneNumber"),

            @Mapping(source = "group", target = "group", ignore = true),
            @Mapping(source = "owner", target = "owner", ignore = true),
            @Mapping(source = "zone", target = "zone", ignore = true),
            @Mapping(source = "schedule", target = "schedule", ignore = true),
            @Mapping(source = "boundDeviceCredential", target = "boundDeviceCredential", ignore = true),
            @Mapping(source = "boundEnablePassword", target = "boundEnablePassword", ignore = true),
            @Mapping(source = "boundConfigurePassword", target = "boundConfigurePassword", ignore = true),
            @Mapping(source = "deviceConnections", target = "deviceConnections", ignore = true),
            @Mapping(source = "credentialUsages", target = "credentialUsages", ignore = true),
            @Mapping(source = "historyJobs", target = "historyJobs", ignore = true),
            @Mapping(source = "backups", target = "backups", ignore = true),
            @Mapping(source = "tags", target = "tags", ignore = true),
            @Mapping(source = "pushPresets", target = "pushPresets", ignore = true)
    })
    Device toModel(DeviceEntity entity);

    // Sets the zone on the builder in one of three ways. A null zone leaves it unset, a loaded
    // zone is converted by ZoneMapper, and an unloaded proxy becomes a Zone carrying only its id,
    // which Hibernate answers without loading the proxy. The schedule, owner and bound credential
    // hooks below repeat this same split.
    @AfterMapping
    default void toModelZone(@MappingTarget Device.DeviceBuilder device, DeviceEntity deviceEntity) {
        ZoneEntity zoneEntity = deviceEntity.getZone();

        if (zoneEntity == null) {
            return;
        }

        Zone zone;

        // isInitialized is true both for plain entity instances and for proxies that have been
        // loaded, so only an unloaded proxy takes the id-only branch.
        if (Hibernate.isInitialized(zoneEntity)) {
            zone = Mappers.getMapper(ZoneMapper.class).toModel(zoneEntity);
        } else {
            zone = Zone.builder().id(zoneEntity.getId()).build();
        }

        // zone(...) records the value on the shared builder that the caller later turns into the
        // Device.
        device.zone(zone).build();
    }

    // A null zone on the model leaves the entity's zone as it was; otherwise ZoneMapper converts
    // the whole model, with no initialization check on this side.
    @AfterMapping
    default void toEntityZone(Device deviceModel, @MappingTarget DeviceEntity deviceEntity) {
        Zone zoneModel = deviceModel.getZone();

        if (zoneModel == null) {
            return;
        }

        // Mappers.getMapper obtains a ZoneMapper through MapStruct's factory on each call,
        // independently of the uses list on this interface.
        ZoneEntity zoneEntity = Mappers.getMapper(ZoneMapper.class).toEntity(zoneModel);

        deviceEntity.setZone(zoneEntity);
    }

    // Schedule follows the zone pattern: null stays unset, a loaded schedule goes through
    // ScheduleMapper, and an unloaded proxy becomes an id-only Schedule.
    @AfterMapping
    default void toModelSchedule(@MappingTarget Device.DeviceBuilder device, DeviceEntity deviceEntity) {
        ScheduleEntity scheduleEntity = deviceEntity.getSchedule();

        if (scheduleEntity == null) {
            return;
        }

        Schedule schedule;

        if (Hibernate.isInitialized(scheduleEntity)) {
            schedule = Mappers.getMapper(ScheduleMapper.class).toModel(scheduleEntity);
        } else {
            schedule = Schedule.builder().id(scheduleEntity.getId()).build();
        }

        device.schedule(schedule).build();
    }

    // A null schedule on the model leaves the entity's schedule untouched; otherwise
    // ScheduleMapper converts the full model.
    @AfterMapping
    default void toEntitySchedule(Device deviceModel, @MappingTarget DeviceEntity deviceEntity) {
        Schedule scheduleModel = deviceModel.getSchedule();

        if (scheduleModel == null) {
            return;
        }

        ScheduleEntity scheduleEntity = Mappers.getMapper(ScheduleMapper.class).toEntity(scheduleModel);

        deviceEntity.setSchedule(scheduleEntity);
    }

    // Maps the owner association into a SystemAccount. For example, an owner proxy with id 7 that
    // the query never fetched yields a SystemAccount with id 7 and every other field unset.
    @AfterMapping
    default void toModelAccount(@MappingTarget Device.DeviceBuilder device, DeviceEntity deviceEntity) {
        SystemAccountEntity systemAccountEntity = deviceEntity.getOwner();

        if (systemAccountEntity == null) {
            return;
        }

        SystemAccount account;

        if (Hibernate.isInitialized(systemAccountEntity)) {
            account = Mappers.getMapper(SystemAccountMapper.class).toModel(systemAccountEntity);
        } else {
            account = SystemAccount.builder().id(systemAccountEntity.getId()).build();
        }

        device.owner(account).build();
    }

    // The owner is copied back through SystemAccountMapper only when the model has one.
    @AfterMapping
    default void toEntityAccount(Device deviceModel, @MappingTarget DeviceEntity deviceEntity) {
        SystemAccount accountModel = deviceModel.getOwner();

        if (accountModel == null) {
            return;
        }

        SystemAccountEntity accountEntity = Mappers.getMapper(SystemAccountMapper.class).toEntity(accountModel);

        deviceEntity.setOwner(accountEntity);
    }

    // The bound device credential follows the same loaded, proxy or null split, with
    // DeviceCredentialMapper handling the loaded case.
    @AfterMapping
    default void toModelCredentials(@MappingTarget Device.DeviceBuilder device, DeviceEntity deviceEntity) {
        DeviceCredentialEntity credentialEntity = deviceEntity.getBoundDeviceCredential();

        if (credentialEntity == null) {
            return;
        }

        DeviceCredential credential;

        if (Hibernate.isInitialized(credentialEntity)) {
            credential = Mappers.getMapper(DeviceCredentialMapper.class).toModel(credentialEntity);
        } else {
            credential = DeviceCredential.builder().id(credentialEntity.getId()).build();
        }

        device.boundDeviceCredential(credential).build();
    }

    // Converts the bound credential model back to an entity only when one is present.
    @AfterMapping
    default void toEntityCredentials(Device deviceModel, @MappingTarget DeviceEntity deviceEntity) {
        DeviceCredential credentialModel = deviceModel.getBoundDeviceCredential();

        if (credentialModel == null) {
            return;
        }

        DeviceCredentialEntity credentialEntity = Mappers.getMapper(DeviceCredentialMapper.class).toEntity(credentialModel);

        deviceEntity.setBoundDeviceCredential(credentialEntity);
    }

    // The enable and configure passwords share the CliModeChangePassword type. Each hook checks
    // for null itself and leaves the loaded-or-proxy choice to toModelCliPassword.
    @AfterMapping
    default void toModelEnablePassword(@MappingTarget Device.DeviceBuilder device, DeviceEntity deviceEntity) {
        CliModeChangePasswordEntity boundEnablePassword = deviceEntity.getBoundEnablePassword();

        if (boundEnablePassword == null) {
            return;
        }

        device.boundEnablePassword(toModelCliPassword(boundEnablePassword)).build();
    }

    // Works like the enable-password hook but for the configure-mode password; the two are set
    // independently, so either may be absent.
    @AfterMapping
    default void toModelConfigurePassword(@MappingTarget Device.DeviceBuilder device, DeviceEntity deviceEntity) {
        CliModeChangePasswordEntity boundConfigurePassword = deviceEntity.getBoundConfigurePassword();

        if (boundConfigurePassword == null) {
            return;
        }

        device.boundConfigurePassword(toModelCliPassword(boundConfigurePassword)).build();
    }

    // This is not an after-mapping hook. It expects a non-null entity, which both callers
    // guarantee, and returns either the full model from CliModeChangePasswordMapper or an id-only
    // model for an unloaded proxy.
    default CliModeChangePassword toModelCliPassword(CliModeChangePasswordEntity cliModeChangePasswordEntity) {
        CliModeChangePassword cliModeChangePassword;

        if (Hibernate.isInitialized(cliModeChangePasswordEntity)) {
            cliModeChangePassword = Mappers.getMapper(CliModeChangePasswordMapper.class).toModel(cliModeChangePasswordEntity);
        } else {
            // Only the id is read from the proxy, which Hibernate returns without initializing it.
            cliModeChangePassword = CliModeChangePassword.builder().id(cliModeChangePasswordEntity.getId()).build();
        }

        return cliModeChangePassword;
    }

    // The enable password goes back through CliModeChangePasswordMapper only when the model
    // carries one.
    @AfterMapping
    default void toEntityEnablePassword(Device deviceModel, @MappingTarget DeviceEntity deviceEntity) {
        CliModeChangePassword enablePasswordModel = deviceModel.getBoundEnablePassword();

        if (enablePasswordModel == null) {
            return;
        }

        CliModeChangePasswordEntity enablePasswordEntity = Mappers.getMapper(CliModeChangePasswordMapper.class).toEntity(enablePasswordModel);

        deviceEntity.setBoundEnablePassword(enablePasswordEntity);
    }

    // The configure password is converted separately from the enable password, so each entity
    // reference is set only from its own model field.
    @AfterMapping
    default void toEntityConfigurePassword(Device deviceModel, @MappingTarget DeviceEntity deviceEntity) {
        CliModeChangePassword configurePasswordModel = deviceModel.getBoundConfigurePassword();

        if (configurePasswordModel == null) {
            return;
        }

        CliModeChangePasswordEntity configurePasswordEntity = Mappers.getMapper(CliModeChangePasswordMapper.class).toEntity(configurePasswordModel);

        deviceEntity.setBoundConfigurePassword(configurePasswordEntity);
    }

    // Maps the group with the same loaded-or-id-only choice as the zone hook, using GroupMapper
    // for a loaded group.
    @AfterMapping
    default void toModelGroup(@MappingTarget Device.DeviceBuilder device, DeviceEntity deviceEntity) {
        GroupEntity groupEntity = deviceEntity.getGroup();

        Group group;

        if (Hibernate.isInitialized(groupEntity)) {
            group = Mappers.getMapper(GroupMapper.class).toModel(groupEntity);
        } else {
            group = Group.builder().id(groupEntity.getId()).build();
        }

        device.group(group).build();
    }

    // Passes the model's group straight to GroupMapper and sets whatever it returns, so every call
    // assigns the entity's group.
    @AfterMapping
    default void toEntityGroup(Device device, @MappingTarget DeviceEntity deviceEntity) {
        GroupEntity groupEntity = Mappers.getMapper(GroupMapper.class).toEntity(device.getGroup());

        deviceEntity.setGroup(groupEntity);
    }

    // Connections are checked at two levels. An unloaded list yields an empty list without being
    // iterated, and inside a loaded list any element that is still a proxy becomes an id-only
    // DeviceConnection. For example, a loaded list of three with one unloaded proxy gives three
    // models, one holding just its id, while a lazy list that was never fetched gives an empty
    // list, not null.
    @AfterMapping
    default void toModelDeviceConnections(@MappingTarget Device.DeviceBuilder device, DeviceEntity deviceEntity) {
        List<DeviceConnectionEntity> deviceConnectionEntities = deviceEntity.getDeviceConnections();

        if (deviceConnectionEntities == null) {
            return;
        }

        // The list is created before the initialization check, so both the loaded and the unloaded
        // case leave a non-null list on the builder.
        List<DeviceConnection> connectionModels = new ArrayList<>();

        // Iterating an uninitialized persistent collection would load it, so the loop is skipped
        // and the empty list is set instead.
        if (Hibernate.isInitialized(deviceConnectionEntities)) {
            for (DeviceConnectionEntity connectionEntity : deviceConnectionEntities) {
                DeviceConnection deviceConnection;

                // An element can still be an unloaded proxy even when the list itself is loaded,
                // so each connection is checked again.
                if (Hibernate.isInitialized(connectionEntity)) {
                    deviceConnection = Mappers.getMapper(DeviceConnectionMapper.class).toModel(connectionEntity);
                } else {
                    deviceConnection = DeviceConnection.builder()
                            .id(connectionEntity.getId())
                            .build();
                }

                connectionModels.add(deviceConnection);
            }
        }

        device.deviceConnections(connectionModels).build();
    }

    // Builds a new ArrayList of entities in the model's order and replaces the entity's list with
    // it. A null model list leaves the entity's list untouched, while an empty one sets an empty
    // list.
    @AfterMapping
    default void toEntityDeviceConnections(Device device, @MappingTarget DeviceEntity deviceEntity) {
        List<DeviceConnection> connectionModels = device.getDeviceConnections();

        if (connectionModels == null) {
            return;
        }

        List<DeviceConnectionEntity> connectionEntities = new ArrayList<>();

        for (DeviceConnection deviceConnection : connectionModels) {
            DeviceConnectionEntity connectionEntity = Mappers.getMapper(DeviceConnectionMapper.class).toEntity(deviceConnection);

            connectionEntities.add(connectionEntity);
        }

        deviceEntity.setDeviceConnections(connectionEntities);
    }

    // Tags use the same two-level check but collect into a LinkedHashSet, which keeps the entity
    // set's iteration order. If Tag's equals treats two models as equal, only the first of them is
    // kept.
    @AfterMapping
    default void toModelTags(@MappingTarget Device.DeviceBuilder device, DeviceEntity deviceEntity) {
        Set<TagEntity> tagEntities = deviceEntity.getTags();

        if (tagEntities == null) {
            return;
        }

        Set<Tag> tagModels = new LinkedHashSet<>();

        if (Hibernate.isInitialized(tagEntities)) {
            for (TagEntity tagEntity : tagEntities) {
                Tag tag;

                // A tag inside a loaded set may still be an unloaded proxy, which becomes a Tag
                // holding only its id.
                if (Hibernate.isInitialized(tagEntity)) {
                    tag = Mappers.getMapper(TagMapper.class).toModel(tagEntity);
                } else {
                    tag = Tag.builder().id(tagEntity.getId()).build();
                }

                tagModels.add(tag);
            }
        }

        device.tags(tagModels).build();
    }

    // Rebuilds the entity's tag set from the model with one TagMapper call per tag, in model
    // iteration order; a null set leaves the entity's tags unchanged.
    @AfterMapping
    default void toEntityTags(Device device, @MappingTarget DeviceEntity deviceEntity) {
        Set<Tag> tagModels = device.getTags();

        if (tagModels == null) {
            return;
        }

        Set<TagEntity> tagEntities = new LinkedHashSet<>();

        for (Tag tag : tagModels) {
            TagEntity tagEntity = Mappers.getMapper(TagMapper.class).toEntity(tag);

            tagEntities.add(tagEntity);
        }

        deviceEntity.setTags(tagEntities);
    }

    // Backups follow the same two-level check but collect into a LinkedList that keeps the entity
    // list's order; an unloaded backup list gives an empty list.
    @AfterMapping
    default void toModelBackups(@MappingTarget Device.DeviceBuilder device, DeviceEntity deviceEntity) {
        List<BackupEntity> backupEntities = deviceEntity.getBackups();

        if (backupEntities == null) {
            return;
        }

        List<Backup> backupModels = new LinkedList<>();

        if (Hibernate.isInitialized(backupEntities)) {
            for (BackupEntity backupEntity : backupEntities) {
                Backup backup;

                if (Hibernate.isInitialized(backupEntity)) {
                    backup = Mappers.getMapper(BackupMapper.class).toModel(backupEntity);
                } else {
                    backup = Backup.builder().id(backupEntity.getId()).build();
                }

                backupModels.add(backup);
            }
        }

        device.backups(backupModels).build();
    }

    // Replaces the entity's backups with a new LinkedList of entities, each converted by
    // BackupMapper in model order; a null model list leaves the entity's list alone.
    @AfterMapping
    default void toEntityBackups(Device device, @MappingTarget DeviceEntity deviceEntity) {
        List<Backup> backupModels = device.getBackups();

        if (backupModels == null) {
            return;
        }

        List<BackupEntity> backupEntities = new LinkedList<>();

        for (Backup backup : backupModels) {
            BackupEntity backupEntity = Mappers.getMapper(BackupMapper.class).toEntity(backup);

            backupEntities.add(backupEntity);
        }

        deviceEntity.setBackups(backupEntities);
    }
}
