/*
 * Seeds a new database with the default entities for one group and returns that saved group. A
 * subclass implements initialize and calls defaultConfig, which saves the group first and then the
 * system account, connector configs with their ports, schedules, credentials and a fixed series of
 * default configuration and retention rows. Each save goes through a repository fetched from the
 * RepositoryProvider by its class. The saved group is handed to the steps that link to it, so it
 * has to exist before them. Any exception in those steps is logged and rethrown as
 * DatabaseException; this class does no rollback itself.
 */
package net.dravevan.data.database;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.account.ldap.LDAPConfigRepository;
import net.dravevan.data.repository.account.radius.RadiusConfigRepository;
import net.dravevan.data.repository.backup.retention.BackupsRetentionRepository;
import net.dravevan.data.repository.connector.connector_config.ConnectorConfigRepository;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.connector.port.PortRepository;
import net.dravevan.data.repository.credentials.device_credentials.DeviceCredentialRepository;
import net.dravevan.data.repository.job.push.api.retention.PushRetentionRepository;
import net.dravevan.data.repository.job.retention.HistoryJobsRetentionRepository;
import net.dravevan.data.repository.notification.email_config.EmailConfigRepository;
import net.dravevan.data.repository.notification.notification_config.NotificationConfigRepository;
import net.dravevan.data.repository.notification.push_over_config.PushoverConfigRepository;
import net.dravevan.data.repository.notification.slack_config.SlackConfigRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.system.update.patches_usage.PatchesUsageRepository;
import net.dravevan.data.schema.RetentionPolicy;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.ldap.LDAPConfigEntity;
import net.dravevan.data.schema.account.radius.RadiusConfigEntity;
import net.dravevan.data.schema.backup.retention.BackupsRetention;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.data.schema.notification.EmailConfigEntity;
import net.dravevan.data.schema.notification.NotificationConfigEntity;
import net.dravevan.data.schema.notification.PushoverConfigEntity;
import net.dravevan.data.schema.notification.SlackConfigEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.PatchesApplied;
import net.dravevan.data.schema.system.SystemSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.crypto.password.PasswordEncoder;

import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.RadiusAuthProtocol;

/**
 * Abstract base for the default-data setup. The subclass below implements initialize by running
 * defaultConfig inside a transaction and then adding entities of its own.
 */
public abstract class EntitiesInitializer {

    private static final Logger log = LoggerFactory.getLogger(EntitiesInitializer.class);

    /**
     * Log templates shared by every step, with one placeholder filled from the entity's toString.
     * SAVING goes out at trace level before a save and SAVED at debug level after it.
     */
    private static final String SAVING = "Saving '{}'";
    private static final String SAVED = "Saved '{}'";

    /**
     * Used for every save. The repository is looked up by class at each call rather than held in a
     * field.
     */
    @NonNull
    private final RepositoryProvider repoProvider;

    /**
     * Used only to hash the system account's password before it is stored.
     */
    @NonNull
    private final PasswordEncoder passwordEncoder;

    /**
     * Contract for subclasses: persist the defaults from the prepared account, credentials,
     * schedules and connector configs, and return the created group.
     */
    public abstract GroupEntity initialize(@NonNull SystemAccountEntity account,
                                           @NonNull Set<DeviceCredentialEntity> credentials,
                                           @NonNull Set<ScheduleEntity> schedules,
                                           @NonNull List<ConnectorConfigEntity> connectorConfigsForEntityInit,
                                           @NonNull String licenseKey) throws DatabaseException;

    /**
     * Initializes all the required default entities and persists them into the database.
     *
     * @param account the default user account
     * @param credentials prepared default credentials
     * @param schedules prepared default schedules
     * @param connectorConfigsForEntityInit prepared connector configs
     * @param licenseKey license key stored in the created group
     * @throws DatabaseException when failed to save some of the entities
     * @return the created group
     */
    GroupEntity defaultConfig(@NonNull SystemAccountEntity account,
                              @NonNull Set<DeviceCredentialEntity> credentials,
                              @NonNull Set<ScheduleEntity> schedules,
                              @NonNull List<ConnectorConfigEntity> connectorConfigsForEntityInit,
                              @NonNull String licenseKey) throws DatabaseException {

        // Lombok's @NonNull checks on the parameters run before this try. A null argument
        // therefore throws NullPointerException, not DatabaseException.
        try {
            log.debug("Initializing default entities");

            // The group is created first because the account, schedules, RADIUS config, system
            // settings and patches record all point to the saved instance returned here.
            GroupEntity group = createGroup(licenseKey);
            createSystemAccount(account, group);
            // Connector configs and device credentials are saved without any link to the group.
            createConnectors(connectorConfigsForEntityInit);
            createSchedules(schedules, group);
            createCredentials(credentials);
            createRadiusConfig(group);
            createLDAPConfig();
            createNotificationConfig(group);
            createEmailConfig();
            createPushoverConfig(group);
            createSlackConfig();
            createSystemSettings(group);
            createPatchesApplied(group);
            createBackupRetention();
            createHistoryJobRetention();
            createPushJobRetention();

            // The id is logged from the instance returned by the repository's save, so it carries
            // the stored identity.
            log.debug("Default entities initialized for group = '{}'", group.getId());
            return group;
        } catch (Exception e) {
            log.error("Failed to initialize default entities", e);
            // Only the message goes into the DatabaseException, which is why the full exception is
            // logged on the line above.
            throw new DatabaseException(e.getMessage());
        }
    }

    private GroupEntity createGroup(String licenseKey) {
        GroupEntity group = new GroupEntity();
        group.setLicenseKey(licenseKey);

        log.trace(SAVING, group);
        // The instance returned by save replaces the local one. That returned instance is the one
        // passed to every later step, so they refer to the persisted group.
        group = repoProvider.lookup(GroupRepository.class).save(group);
        log.debug(SAVED, group);

        return group;
    }

    private void createSystemAccount(SystemAccountEntity accountEntity, GroupEntity group) {
        accountEntity.setGroup(group);
        // The length is taken from the plain password before the next line overwrites it with the
        // hash. Reversing the two lines would record the hash length instead. Example: plain
        // "admin123" stores "8". A null password throws here and ends up as a DatabaseException.
        accountEntity.setPasswordLength(String.valueOf(accountEntity.getPassword().length()));
        accountEntity.setPassword(passwordEncoder.encode(accountEntity.getPassword()));

        log.trace(SAVING, accountEntity);
        // The caller's account object is changed in place: group, hashed password, length and
        // LOCAL auth type are all set on it before it is saved.
        accountEntity.setAuthType(AuthenticationType.LOCAL);
        repoProvider.lookup(SystemAccountRepository.class).save(accountEntity);
        log.debug(SAVED, accountEntity);
    }

    private void createConnectors(List<ConnectorConfigEntity> connectorConfigs) {
        // One connector config group named "dravevan" holds every connector config in the list. An
        // empty list still creates the group.
        ConnectorConfigGroupEntity connectorConfigGroup = new ConnectorConfigGroupEntity();
        connectorConfigGroup.setName("dravevan");
        // This same local object is set on each connector config in the loop, so an empty list
        // leaves a group with no configs.
        repoProvider.lookup(ConnectorConfigGroupRepository.class).save(connectorConfigGroup);

        for (ConnectorConfigEntity connectorConfig : connectorConfigs) {
            log.debug("Preparing ports for '{}'", connectorConfig.getClass().getSimpleName());

            // Collects the port entities that actually end up on the config: stored ones where the
            // number already exists, newly saved ones otherwise.
            Set<PortEntity> connectorPorts = Sets.newHashSet();

            for (PortEntity port : connectorConfig.getPorts()) {
                log.trace(SAVING, port);

                // Needed because the lambda below may only capture an effectively final variable,
                // and port is reassigned on the next statement.
                PortEntity finalPort = port;
                // A port whose number is already stored is reused in place of the given object.
                // Only numbers that findByPort does not find are saved as new rows.
                port = repoProvider.lookup(PortRepository.class).findByPort(finalPort.getPort())
                        .orElseGet(() -> repoProvider.lookup(PortRepository.class).save(finalPort));

                connectorPorts.add(port);

                log.debug(SAVED, port);
            }

            // The config is saved with its ports as the caller prepared them. The resolved port
            // set is put on the same object only after the save call.
            connectorConfig.setConnectorConfigGroup(connectorConfigGroup);
            log.trace(SAVING, connectorConfig);
            repoProvider.lookup(ConnectorConfigRepository.class).save(connectorConfig);
            connectorConfig.setPorts(connectorPorts);

            log.debug(SAVED, connectorConfig);
        }
    }

    /**
     * Every schedule is tied to the group before its save. An empty set saves nothing.
     */
    private void createSchedules(Set<ScheduleEntity> schedules, GroupEntity group) {
        for (ScheduleEntity schedule : schedules) {
            schedule.setGroup(group);

            log.trace(SAVING, schedule);
            repoProvider.lookup(ScheduleRepository.class).save(schedule);
            log.debug(SAVED, schedule);
        }
    }

    /**
     * Credentials are saved exactly as prepared, with no group assigned.
     */
    private void createCredentials(Set<DeviceCredentialEntity> credentials) {
        for (DeviceCredentialEntity deviceCredential : credentials) {
            log.trace(SAVING, deviceCredential);
            repoProvider.lookup(DeviceCredentialRepository.class).save(deviceCredential);
            log.debug(SAVED, deviceCredential);
        }
    }

    private void createRadiusConfig(GroupEntity group) {
        RadiusConfigEntity radiusConfigEntity = new RadiusConfigEntity();
        // RADIUS starts disabled, with CHAP preset as the protocol, and is tied to the group.
        radiusConfigEntity.setEnabled(false);
        radiusConfigEntity.setGroup(group);
        radiusConfigEntity.setAuthProtocol(RadiusAuthProtocol.CHAP);

        log.trace(SAVING, radiusConfigEntity);
        repoProvider.lookup(RadiusConfigRepository.class).save(radiusConfigEntity);
        log.debug(SAVED, radiusConfigEntity);
    }

    private void createLDAPConfig() {
        // Saved with whatever defaults the entity's constructor gives. The same holds for the
        // email, Pushover and Slack configs below.
        LDAPConfigEntity ldapConfigEntity = new LDAPConfigEntity();

        log.trace(SAVING, ldapConfigEntity);
        repoProvider.lookup(LDAPConfigRepository.class).save(ldapConfigEntity);
        log.debug(SAVED, ldapConfigEntity);
    }

    private void createNotificationConfig(GroupEntity group) {
        NotificationConfigEntity notificationConfig = new NotificationConfigEntity();
        // Every notification flag and both device-list options start switched on.
        notificationConfig.setNotifyOnFailedBackups(true);
        notificationConfig.setNotifyOnFailedDiscoveries(true);
        notificationConfig.setNotifyOnFailedImport(true);
        notificationConfig.setNotifyOnFailedUserLogin(true);
        notificationConfig.setFilteredDevicesList(true);
        notificationConfig.setFailedDevicesList(true);

        log.trace(SAVING, notificationConfig);
        repoProvider.lookup(NotificationConfigRepository.class).save(notificationConfig);
        log.debug(SAVED, notificationConfig);
    }

    private void createEmailConfig() {
        EmailConfigEntity emailConfig = new EmailConfigEntity();

        log.trace(SAVING, emailConfig);
        repoProvider.lookup(EmailConfigRepository.class).save(emailConfig);
        log.debug(SAVED, emailConfig);
    }

    private void createPushoverConfig(GroupEntity group) {
        PushoverConfigEntity pushoverConfig = new PushoverConfigEntity();

        log.trace(SAVING, pushoverConfig);
        repoProvider.lookup(PushoverConfigRepository.class).save(pushoverConfig);
        log.debug(SAVED, pushoverConfig);
    }

    private void createSlackConfig() {
        SlackConfigEntity slackConfig = new SlackConfigEntity();

        log.trace(SAVING, slackConfig);
        repoProvider.lookup(SlackConfigRepository.class).save(slackConfig);
        log.debug(SAVED, slackConfig);
    }

    /**
     * The only field set is the group link. Every other setting keeps the entity's default.
     */
    private void createSystemSettings(GroupEntity group) {
        SystemSettings systemSettings = new SystemSettings();
        systemSettings.setGroup(group);

        log.trace(SAVING, systemSettings);
        repoProvider.lookup(SystemSettingsRepository.class).save(systemSettings);
        log.debug(SAVED, systemSettings);
    }

    private void createPatchesApplied(GroupEntity group) {
        PatchesApplied patchesApplied = new PatchesApplied();
        // The record is tied to the group and has all three patch flags true from the start.
        patchesApplied.setGroup(group);
        patchesApplied.setBackupDuplicityRemoval(true);
        patchesApplied.setBackupLineEndingsFix(true);
        patchesApplied.setTrailingWhitespaceRemoval(true);

        log.trace(SAVING, patchesApplied);
        repoProvider.lookup(PatchesUsageRepository.class).save(patchesApplied);
        log.debug(SAVED, patchesApplied);
    }

    private void createBackupRetention() {
        BackupsRetention backupsRetention = new BackupsRetention();
        // Retention starts disabled. Its value is the policy's own default, so changing that
        // default changes all three retention rows created here.
        backupsRetention.setEnabled(false);
        backupsRetention.setPolicy(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS);
        backupsRetention.setRetentionValue(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue());

        log.trace(SAVING, backupsRetention);
        repoProvider.lookup(BackupsRetentionRepository.class).save(backupsRetention);
        log.debug(SAVED, backupsRetention);
    }

    private void createHistoryJobRetention() {
        HistoryJobsRetention historyJobsRetention = new HistoryJobsRetention();
        // Same defaults as the backup retention: disabled, delete-older-than-days policy, and that
        // policy's default value.
        historyJobsRetention.setEnabled(false);
        historyJobsRetention.setPolicy(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS);
        historyJobsRetention.setRetentionValue(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue());

        log.trace(SAVING, historyJobsRetention);
        repoProvider.lookup(HistoryJobsRetentionRepository.class).save(historyJobsRetention);
        log.debug(SAVED, historyJobsRetention);
    }

    private void createPushJobRetention() {
        PushRetention retention = new PushRetention();
        // Third copy of the retention defaults, stored through its own repository. A change to one
        // of the three should be made to all of them.
        retention.setEnabled(false);
        retention.setPolicy(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS);
        retention.setRetentionValue(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue());

        log.trace(SAVING, retention);
        repoProvider.lookup(PushRetentionRepository.class).save(retention);
        log.debug(SAVED, retention);
    }

    public EntitiesInitializer(@NonNull final RepositoryProvider repoProvider, @NonNull final PasswordEncoder passwordEncoder) {
        this.repoProvider = repoProvider;
        this.passwordEncoder = passwordEncoder;
    }
}
