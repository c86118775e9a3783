/*
 * Checks that the database holds the default data the application needs, failing fast with a
 * DB_DATA_MALFORMED DatabaseException on the first missing or miscounted item. The single
 * validateData method runs all lookups through the shared repository provider inside one read-only
 * transaction. It checks accounts, the single group, and the named connector group, which needs
 * exactly one SSH and one telnet config, each with ports. It also checks schedules including a
 * default one, device credentials, each singleton configuration and retention record, and that
 * push advanced-settings rows match presets in number. The single group is returned so callers can
 * use it after validation.
 */
package net.dravevan.data.database;

import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.account.ldap.LDAPConfigRepository;
import net.dravevan.data.repository.account.radius.RadiusConfigRepository;
import net.dravevan.data.repository.backup.retention.BackupsRetentionRepository;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.credentials.device_credentials.DeviceCredentialRepository;
import net.dravevan.data.repository.job.push.api.retention.PushRetentionRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.job.push.settings.PushAdvancedSettingsRepository;
import net.dravevan.data.repository.job.retention.HistoryJobsRetentionRepository;
import net.dravevan.data.repository.notification.email_config.EmailConfigRepository;
import net.dravevan.data.repository.notification.notification_config.NotificationConfigRepository;
import net.dravevan.data.repository.notification.push_over_config.PushoverConfigRepository;
import net.dravevan.data.repository.notification.slack_config.SlackConfigRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.system.update.patches_usage.PatchesUsageRepository;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.system.GroupEntity;

import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.ConnectorType;

@Slf4j
@Builder
public class DefaultEntitiesValidator {

    @NonNull
    private final RepositoryProvider repoProvider;

    /**
     * Validate that the default entities are present in the database.
     *
     * @throws DatabaseException database exception in case of any fail
     */
    @Transactional(readOnly = true)
    public GroupEntity validateData() throws DatabaseException {

        log.debug("Validating system accounts count");
        // A count below one means no system account exists at all; any positive count passes.
        if (repoProvider.lookup(SystemAccountRepository.class).count() < 1L) {
            throw new DatabaseException("Malformed database, at least one account must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating group count");
        // The group count must be exactly one: zero and two or more each fail with their own
        // message.
        final long c = repoProvider.lookup(GroupRepository.class).count();
        if (c == 0) {
            throw new DatabaseException("Malformed database, no group records in database", ErrorCode.DB_DATA_MALFORMED);
        } else if (c > 1) {
            throw new DatabaseException("Malformed database, more then one group record in database", ErrorCode.DB_DATA_MALFORMED);
        }
        // With the count confirmed as one, the oldest-first lookup can only return that single
        // group, which is later used for the patches usage check and returned.
        GroupEntity group = repoProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();

        log.debug("Validating connector groups count");
        // The connector group is found by its fixed name; if it is absent, the check fails before
        // any connector config is inspected.
        ConnectorConfigGroupEntity defaultConfigGroup = repoProvider.lookup(ConnectorConfigGroupRepository.class).findByName("dravevan")
                .orElseThrow(() -> new DatabaseException("Malformed database, default connector group not found", ErrorCode.DB_DATA_MALFORMED));
        log.debug("Validating connector configs count of default connector group");
        // A null or empty config collection is rejected here, so the type searches below always
        // have elements to scan.
        if (Objects.isNull(defaultConfigGroup.getConnectorConfigs()) || defaultConfigGroup.getConnectorConfigs().isEmpty()) {
            throw new DatabaseException("Malformed database, default connector group has no connector configs", ErrorCode.DB_DATA_MALFORMED);
        }
        log.debug("Validating presence of ssh connector");
        // findFirst runs before the count, so a group with no SSH config fails with the not-found
        // message rather than the count message; the first match is kept for the ports check.
        ConnectorConfigEntity sshConfig = defaultConfigGroup.getConnectorConfigs().stream()
                .filter(connectorConfig -> ConnectorType.SSH == connectorConfig.getType())
                .findFirst()
                .orElseThrow(() -> new DatabaseException("Malformed database, ssh connector config not found", ErrorCode.DB_DATA_MALFORMED));
        log.debug("Validating ssh connectors count");
        var sshConfigCount = defaultConfigGroup.getConnectorConfigs().stream()
                .filter(connectorConfig -> ConnectorType.SSH == connectorConfig.getType())
                .count();
        // Only exactly one SSH config passes: with two, the count is 2 and the message says the
        // connector config contains 2 ssh configs.
        if (sshConfigCount != 1) {
            throw new DatabaseException(String.format("Malformed database, connector config contains %d ssh configs", sshConfigCount), ErrorCode.DB_DATA_MALFORMED);
        }
        log.debug("Validating ssh connector ports");
        // Ports are checked on the first SSH match, which after the count check is the only one.
        if (Objects.isNull(sshConfig.getPorts()) || sshConfig.getPorts().isEmpty()) {
            throw new DatabaseException("Malformed database, ssh connector config has no ports", ErrorCode.DB_DATA_MALFORMED);
        }
        log.debug("Validating presence of telnet connector");
        // Telnet is checked the same way as SSH: presence first, then an exact count of one, then
        // non-empty ports.
        ConnectorConfigEntity telnetConfig = defaultConfigGroup.getConnectorConfigs().stream()
                .filter(connectorConfig -> ConnectorType.TELNET == connectorConfig.getType())
                .findFirst()
                .orElseThrow(() -> new DatabaseException("Malformed database, telnet connector config not found", ErrorCode.DB_DATA_MALFORMED));
        log.debug("Validating telnet connectors count");
        var telnetConfigCount = defaultConfigGroup.getConnectorConfigs().stream()
                .filter(connectorConfig -> ConnectorType.TELNET == connectorConfig.getType())
                .count();
        if (telnetConfigCount != 1) {
            throw new DatabaseException(String.format("Malformed database, connector config contains %d telnet configs", telnetConfigCount), ErrorCode.DB_DATA_MALFORMED);
        }
        log.debug("Validating telnet connector ports");
        if (Objects.isNull(telnetConfig.getPorts()) || telnetConfig.getPorts().isEmpty()) {
            throw new DatabaseException("Malformed database, telnet connector config has no ports", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating schedules count");
        if (repoProvider.lookup(ScheduleRepository.class).count() < 1L) {
            throw new DatabaseException("Malformed database, at least one schedule must be in database", ErrorCode.DB_DATA_MALFORMED);
        } else if (repoProvider.lookup(ScheduleRepository.class).findByIsDefaultIsTrue() == null) {
            throw new DatabaseException("Malformed database, at least one default schedule must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating device credentials count");
        if (repoProvider.lookup(DeviceCredentialRepository.class).count() < 1L) {
            throw new DatabaseException("Malformed database, at least one device credentials must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating radius config presence");
        // Each singleton configuration below is checked for presence only; some lookups signal
        // absence as an empty result and others as null, and each check follows its own
        // repository's form.
        if (repoProvider.lookup(RadiusConfigRepository.class).findFirstByOrderByCreateTimeAsc().isEmpty()) {
            throw new DatabaseException("Malformed database, radius config must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating LDAP config presence");
        if (Objects.isNull(repoProvider.lookup(LDAPConfigRepository.class).findFirstByOrderByCreateTimeAsc())) {
            throw new DatabaseException("Malformed database, LDAP config must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating notification config presence");
        if (repoProvider.lookup(NotificationConfigRepository.class).findFirstByOrderByCreateTimeAsc().isEmpty()) {
            throw new DatabaseException("Malformed database, notification config must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating email config presence");
        if (repoProvider.lookup(EmailConfigRepository.class).findFirstByOrderByCreateTimeAsc() == null) {
            throw new DatabaseException("Malformed database, email config must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating Pushover config presence");
        if (repoProvider.lookup(PushoverConfigRepository.class).findFirstByOrderByCreateTimeAsc().isEmpty()) {
            throw new DatabaseException("Malformed database, Pushover config must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating Slack config presence");
        if (repoProvider.lookup(SlackConfigRepository.class).findFirstByOrderByCreateTimeAsc() == null) {
            throw new DatabaseException("Malformed database, Slack config must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating system settings presence");
        if (repoProvider.lookup(SystemSettingsRepository.class).findFirstByOrderByCreateTimeAsc().isEmpty()) {
            throw new DatabaseException("Malformed database, System settings must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating Patches usage presence");
        // Patches usage is looked up for the group fetched above, so it must belong to that single
        // group rather than merely exist.
        if (repoProvider.lookup(PatchesUsageRepository.class).findByGroup(group) == null) {
            throw new DatabaseException("Malformed database, Patches usage must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating Backups retention presence");
        // Backup and history job retention are read through getRetention and fail on a null
        // result.
        if (repoProvider.lookup(BackupsRetentionRepository.class).getRetention() == null) {
            throw new DatabaseException("Malformed database, Backups retention must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating History jobs retention presence");
        if (repoProvider.lookup(HistoryJobsRetentionRepository.class).getRetention() == null) {
            throw new DatabaseException("Malformed database, History jobs retention must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating Push jobs retention presence");
        if (repoProvider.lookup(PushRetentionRepository.class).findFirstByOrderByCreateTimeAsc().isEmpty()) {
            throw new DatabaseException("Malformed database, Push jobs retention must be in database", ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating Push advanced settings presence");
        // Only the row counts are compared, not which preset each settings row belongs to: 3
        // presets with 2 settings rows fail, while 0 and 0 pass.
        if (repoProvider.lookup(PushAdvancedSettingsRepository.class).count() != repoProvider.lookup(PushPresetRepository.class).count()) {
            throw new DatabaseException("Malformed database, Push advanced settings must be in database for every Push preset", ErrorCode.DB_DATA_MALFORMED);
        }

        // Reaching here means every check passed; the group is the one fetched after the count
        // check.
        return group;
    }
}
