/*
 * Seeds an empty database in one transaction from the data gathered by the setup wizard. The group
 * is saved first, and the saved instance is passed to every later step that links an entity to it.
 * Connectors are written under one named connector group, and their ports are reused across
 * connectors. After the wizard data, fixed defaults are written: per-group configs and three
 * disabled retention records. Any failure along the way is logged and rethrown as
 * DatabaseException, which is the exception type the transaction declares for rollback.
 */
package net.dravevan.business.database;

import com.google.common.collect.Sets;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.credentials.adapter.persistence.impl.repository.DeviceCredentialRepository;
import net.dravevan._new.application.push.adapter.persistence.impl.repository.PushRetentionRepository;
import net.dravevan.business.database.repository.BackupsRetentionRepository;
import net.dravevan.business.database.repository.EmailConfigRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.NotificationConfigRepository;
import net.dravevan.business.database.repository.PatchesUsageRepository;
import net.dravevan.business.database.repository.PortRepository;
import net.dravevan.business.database.repository.PushoverConfigRepository;
import net.dravevan.business.database.repository.RadiusConfigRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.database.repository.SlackConfigRepository;
import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigGroupRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigRepository;
import net.dravevan.schema.AuthenticationType;
import net.dravevan.data.schema.backup.retention.BackupsRetention;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EmailConfig;
import net.dravevan.schema.Group;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.schema.NotificationConfig;
import net.dravevan.data.schema.system.PatchesApplied;
import net.dravevan.schema.Port;
import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.schema.PushoverConfig;
import net.dravevan.schema.RadiusAuthProtocol;
import net.dravevan.schema.RadiusConfig;
import net.dravevan.data.schema.RetentionPolicy;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SlackConfig;
import net.dravevan.schema.SystemAccount;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Builder
public class DefaultEntitiesInitializer {

    /**
     * Repositories are resolved by class on each call through this provider; none are held as
     * fields.
     */
    @NonNull
    private final RepositoryProvider repoProvider;

    /**
     * Hashes the system account password before that account is saved.
     */
    @NonNull
    private final PasswordEncoder passwordEncoder;

    /**
     * Initializes default entities.
     *
     * @param data {@link WizardDataStorage} that holds default entities data
     * @return created group
     * @throws DatabaseException if error occurs during initialization
     */
    @Transactional(rollbackFor = DatabaseException.class)
    public Group initialize(@NonNull WizardDataStorage data) throws DatabaseException {
        // Every step runs inside this one try, so an error in any step, even a late one, abandons
        // the whole seed rather than leaving it half done.
        try {
            log.debug("Initializing default entities");

            // The group must exist before anything that references it, so this step has to stay
            // first; later steps receive the saved instance.
            final Group group = createGroup(data);

            // create system account
            createSystemAccount(data, group);
            // create connectors
            createConnectors(data);
            // create schedules
            createSchedules(data, group);
            // create credentials
            createCredentials(data);
            // create radius config
            createRadiusConfig(group);
            // create notification config
            createNotificationConfig(group);
            // create email config
            createEmailConfig(group);
            // create Pushover config
            createPushoverConfig(group);
            // create Slack config
            createSlackConfig(group);
            // create system settings
            createSystemSettings(group);
            // create patches applied
            createPatchesApplied(group);
            // create default data retention records [Backups / History jobs / Push jobs]
            createBackupRetention();
            // The retention records are saved without a group reference, unlike the per-group
            // configs above.
            createHistoryJobRetention();
            createPushJobRetention();

            log.debug("Default entities initialized for group = '{}'", group.getId());
            return group;
        } catch (Exception e) {
            log.error("Failed to initialize default entities", e);
            // Checked and runtime exceptions alike become DatabaseException, the type named in
            // rollbackFor; only the message is carried over, so the full cause appears only in the
            // error log above.
            throw new DatabaseException(e.getMessage());
        }
    }

    /**
     * Builds a group whose only field set here is the license key from the wizard.
     */
    private Group createGroup(WizardDataStorage data) {
        // create group
        Group group = new Group();
        group.setLicenseKey(data.getLicenseKey());

        log.trace("Saving '{}'", group);
        // The value returned by save is the one kept and passed on to later steps.
        group = repoProvider.lookup(GroupRepository.class).save(group);
        log.debug("Saved '{}'", group);
        return group;
    }

    /**
     * Mutates and saves the account object taken directly from the wizard storage, linking it to
     * the group.
     */
    private void createSystemAccount(final WizardDataStorage data, final Group group) {
        // create account
        final SystemAccount account = data.getSystemAccount();
        account.setGroup(group);
        // The length must be captured before the next line replaces the password with its hash;
        // for example, an 8-character password stores "8" here, while reading the length after
        // hashing would give the length of the encoded string instead.
        account.setPasswordLength(String.valueOf(account.getPassword().length()));
        account.setPassword(passwordEncoder.encode(account.getPassword()));

        log.trace("Saving '{}'", account);
        // Whatever the wizard supplied, the seeded account always uses local authentication.
        account.setAuthType(AuthenticationType.LOCAL);
        repoProvider.lookup(SystemAccountRepository.class).save(account);
        log.debug("Saved '{}'", account);
    }

    /**
     * Creates the "dravevan" connector group and saves every wizard connector config into it.
     */
    private void createConnectors(final WizardDataStorage data) {
        // The connector group is saved before the loop so that each connector config can reference
        // it.
        final ConnectorConfigGroup connectorConfigGroup = new ConnectorConfigGroup();
        connectorConfigGroup.setName("dravevan");
        repoProvider.lookup(ConnectorConfigGroupRepository.class).save(connectorConfigGroup);

        for (ConnectorConfig connectorConfig : data.getConnectorConfigsForEntityInit()) {
            log.debug("Preparing ports for '{}'", connectorConfig.getClass().getSimpleName());
            // Collects the persisted port instances that replace the wizard's ports on this
            // connector.
            final Set<Port> connectorPorts = Sets.newHashSet();
            for (Port port : connectorConfig.getPorts()) {
                log.trace("Saving '{}'", port);

                // find port if it already exists in database due to previous saved connector
                Port finalPort = port;
                // A port number saved by an earlier connector in this loop is looked up and reused
                // instead of inserted again; for example, if two configs both list the same port
                // number, the second gets the first one's row. The lambda needs finalPort because
                // port is reassigned on this line.
                port = repoProvider.lookup(PortRepository.class).findByPort(port.getPort())
                                   .orElseGet(() -> repoProvider.lookup(PortRepository.class).save(finalPort));
                connectorPorts.add(port);
                log.debug("Saved '{}'", port);
            }

            // Every wizard connector joins the same connector group, which
            // DefaultEntitiesValidator later looks up by the same name.
            connectorConfig.setConnectorConfigGroup(connectorConfigGroup);
            log.trace("Saving '{}'", connectorConfig);
            repoProvider.lookup(ConnectorConfigRepository.class).save(connectorConfig);
            // Runs after save and swaps the config's ports for the persisted instances collected
            // above.
            connectorConfig.setPorts(connectorPorts);
            log.debug("Saved '{}'", connectorConfig);
        }
    }

    /**
     * Each wizard schedule is bound to the group and saved; an empty list saves nothing.
     */
    private void createSchedules(final WizardDataStorage data, final Group group) {
        for (Schedule schedule : data.getSchedules()) {
            schedule.setGroup(group);
            log.trace("Saving '{}'", schedule);
            repoProvider.lookup(ScheduleRepository.class).save(schedule);
            log.debug("Saved '{}'", schedule);
        }
    }

    /**
     * Credentials are saved exactly as the wizard holds them, with no group link.
     */
    private void createCredentials(final WizardDataStorage data) {
        for (DeviceCredential deviceCredential : data.getDeviceCredentials()) {
            log.trace("Saving '{}'", deviceCredential);
            repoProvider.lookup(DeviceCredentialRepository.class).save(deviceCredential);
            log.debug("Saved '{}'", deviceCredential);
        }
    }

    /**
     * RADIUS starts disabled, with CHAP preset as its protocol.
     */
    private void createRadiusConfig(final Group group) {
        final RadiusConfig radiusConfig = new RadiusConfig();
        radiusConfig.setEnabled(false);
        radiusConfig.setGroup(group);
        radiusConfig.setAuthProtocol(RadiusAuthProtocol.CHAP);

        log.trace("Saving '{}'", radiusConfig);
        repoProvider.lookup(RadiusConfigRepository.class).save(radiusConfig);
        log.debug("Saved '{}'", radiusConfig);
    }

    /**
     * Every notification flag set here starts as true, and the config is tied to the group.
     */
    private void createNotificationConfig(final Group group) {
        final NotificationConfig notificationConfig = new NotificationConfig();
        notificationConfig.setNotifyOnFailedBackups(true);
        notificationConfig.setNotifyOnFailedDiscoveries(true);
        notificationConfig.setNotifyOnFailedImport(true);
        notificationConfig.setNotifyOnFailedUserLogin(true);
        notificationConfig.setFilteredDevicesList(true);
        notificationConfig.setFailedDevicesList(true);
        notificationConfig.setGroup(group);

        log.trace("Saving '{}'", notificationConfig);
        repoProvider.lookup(NotificationConfigRepository.class).save(notificationConfig);
        log.debug("Saved '{}'", notificationConfig);
    }

    /**
     * Saves an email config that has only its group set, so that the group-based lookup finds a
     * record.
     */
    private void createEmailConfig(final Group group) {
        final EmailConfig emailConfig = new EmailConfig();
        emailConfig.setGroup(group);

        log.trace("Saving '{}'", emailConfig);
        repoProvider.lookup(EmailConfigRepository.class).save(emailConfig);
        log.debug("Saved '{}'", emailConfig);
    }

    /**
     * Same pattern as the email config: the record's only set field is the group.
     */
    private void createPushoverConfig(final Group group) {
        final PushoverConfig pushoverConfig = new PushoverConfig();
        pushoverConfig.setGroup(group);

        log.trace("Saving '{}'", pushoverConfig);
        repoProvider.lookup(PushoverConfigRepository.class).save(pushoverConfig);
        log.debug("Saved '{}'", pushoverConfig);
    }

    /**
     * Same pattern: a Slack config whose only set field is the group.
     */
    private void createSlackConfig(final Group group) {
        final SlackConfig slackConfig = new SlackConfig();
        slackConfig.setGroup(group);

        log.trace("Saving '{}'", slackConfig);
        repoProvider.lookup(SlackConfigRepository.class).save(slackConfig);
        log.debug("Saved '{}'", slackConfig);
    }

    /**
     * System settings get a group and whatever defaults the entity itself carries.
     */
    private void createSystemSettings(final Group group) {
        final SystemSettings systemSettings = new SystemSettings();
        systemSettings.setGroup(group);

        log.trace("Saving '{}'", systemSettings);
        repoProvider.lookup(SystemSettingsRepository.class).save(systemSettings);
        log.debug("Saved '{}'", systemSettings);
    }

    /**
     * Records the three patch flags as true for this freshly seeded group.
     */
    private void createPatchesApplied(final Group group) {
        final PatchesApplied patchesApplied = new PatchesApplied();
        patchesApplied.setGroup(group);
        patchesApplied.setBackupDuplicityRemoval(true);
        patchesApplied.setBackupLineEndingsFix(true);
        patchesApplied.setTrailingWhitespaceRemoval(true);

        log.trace("Saving '{}'", patchesApplied);
        repoProvider.lookup(PatchesUsageRepository.class).save(patchesApplied);
        log.debug("Saved '{}'", patchesApplied);
    }

    /**
     * Backup retention starts disabled under the older-than-X-days policy; its value comes from
     * that policy's own default, so the two always match.
     */
    private void createBackupRetention() {
        final BackupsRetention backupsRetention = new BackupsRetention();
        backupsRetention.setEnabled(false);
        backupsRetention.setPolicy(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS);
        backupsRetention.setRetentionValue(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue());

        log.trace("Saving '{}'", backupsRetention);
        repoProvider.lookup(BackupsRetentionRepository.class).save(backupsRetention);
        log.debug("Saved '{}'", backupsRetention);
    }

    /**
     * History job retention uses the same disabled policy and default value as the backup
     * retention.
     */
    private void createHistoryJobRetention() {
        final HistoryJobsRetention historyJobsRetention = new HistoryJobsRetention();
        historyJobsRetention.setEnabled(false);
        historyJobsRetention.setPolicy(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS);
        historyJobsRetention.setRetentionValue(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue());

        log.trace("Saving '{}'", historyJobsRetention);
        repoProvider.lookup(HistoryJobsRetentionRepository.class).save(historyJobsRetention);
        log.debug("Saved '{}'", historyJobsRetention);
    }

    /**
     * Push job retention follows the same pattern as the other two retention records.
     */
    private void createPushJobRetention() {
        final PushRetention pushRetention = new PushRetention();
        pushRetention.setEnabled(false);
        pushRetention.setPolicy(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS);
        pushRetention.setRetentionValue(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue());

        log.trace("Saving '{}'", pushRetention);
        repoProvider.lookup(PushRetentionRepository.class).save(pushRetention);
        log.debug("Saved '{}'", pushRetention);
    }
}
