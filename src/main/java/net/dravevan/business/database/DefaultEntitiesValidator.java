/*
 * Checks, read-only, that the database holds the default entities the initializer writes, and
 * returns the single group. The checks run in a fixed order: accounts, then the group, then the
 * default connector group with its SSH and Telnet configs, then group-scoped schedules and
 * configs, then global records. Each check throws DatabaseException with DB_DATA_MALFORMED at the
 * first missing or miscounted item, so later checks never run once one fails. The group has to be
 * fetched before the group-scoped queries because they take it as an argument.
 */
package net.dravevan.business.database;

import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.credentials.adapter.persistence.impl.repository.DeviceCredentialRepository;
import net.dravevan._new.application.push.adapter.persistence.impl.repository.PushPresetRepository;
import net.dravevan._new.application.push.adapter.persistence.impl.repository.PushRetentionRepository;
import net.dravevan.business.database.repository.BackupsRetentionRepository;
import net.dravevan.business.database.repository.EmailConfigRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.NotificationConfigRepository;
import net.dravevan.business.database.repository.PatchesUsageRepository;
import net.dravevan.business.database.repository.PushAdvancedSettingsRepository;
import net.dravevan.business.database.repository.PushoverConfigRepository;
import net.dravevan.business.database.repository.RadiusConfigRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.database.repository.SlackConfigRepository;
import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigGroupRepository;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Group;
import net.dravevan.unsorted.ErrorCode;

import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Built only through the Lombok builder; leaving the repository provider unset fails with a
 * NullPointerException.
 */
@Slf4j
@Builder
public class DefaultEntitiesValidator {

    @NonNull
    private final RepositoryProvider repoProvider;

    /**
     * Returns the group only if every check passes; any check can throw DatabaseException.
     */
    @Transactional(readOnly = true)
    public Group validateData() throws DatabaseException {
        log.debug("Validating system accounts count");
        // Counts accounts across all groups, so a count of zero is the only failing case.
        if (repoProvider.lookup(SystemAccountRepository.class).count() < 1) {
            throw new DatabaseException("Malformed database, at least one account must be in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating group count");
        // Exactly one group is required: a count of 0 and a count of 2 or more each fail, with
        // separate messages.
        long c = repoProvider.lookup(GroupRepository.class).count();
        if (c == 0) {
            throw new DatabaseException("Malformed database, no group records in database", ErrorCode.DB_DATA_MALFORMED);
        }
        if (c > 1) {
            throw new DatabaseException("Malformed database, more then one group record in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }
        // Since the count is exactly 1 at this point, the oldest group is simply that one group.
        final Group group = repoProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();

        log.debug("Validating connector groups count");
        // The name must match the one the initializer gives the connector group, or a correctly
        // seeded database would fail here.
        final ConnectorConfigGroup defaultConfigGroup = repoProvider.lookup(ConnectorConfigGroupRepository.class)
                                                                    .findByName("dravevan")
                                                                    .orElseThrow(() -> new DatabaseException(
                                                                            "Malformed database, default connector group not found",
                                                                            ErrorCode.DB_DATA_MALFORMED));

        log.debug("Validating connector configs count of default connector group");
        // A null collection and an empty collection are both rejected.
        if (Objects.isNull(defaultConfigGroup.getConnectorConfigs()) || defaultConfigGroup.getConnectorConfigs()
                                                                                          .isEmpty()) {
            throw new DatabaseException("Malformed database, default connector group has no connector configs",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating presence of ssh connector");
        // findFirst only proves that at least one SSH config exists; the separate count below
        // rejects duplicates, because findFirst alone would accept two.
        final ConnectorConfig sshConfig = defaultConfigGroup
                .getConnectorConfigs()
                .stream()
                .filter((connectorConfig) -> ConnectorType.SSH == connectorConfig.getType())
                .findFirst()
                .orElseThrow(() -> new DatabaseException("Malformed database, ssh connector config not found",
                                                         ErrorCode.DB_DATA_MALFORMED));

        log.debug("Validating ssh connectors count");
        long sshConfigCount = defaultConfigGroup
                .getConnectorConfigs()
                .stream()
                .filter((connectorConfig) -> ConnectorType.SSH == connectorConfig.getType())
                .count();
        // For example, two SSH configs give a count of 2 and the message "contains 2 ssh configs".
        if (sshConfigCount != 1) {
            throw new DatabaseException(String.format(
                    "Malformed database, connector config contains %d ssh configs", sshConfigCount),
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating ssh connector ports");
        // Ports are checked only on the SSH config selected by findFirst, which is the only one
        // once the count is 1.
        if (Objects.isNull(sshConfig.getPorts()) || sshConfig.getPorts().isEmpty()) {
            throw new DatabaseException("Malformed database, ssh connector config has no ports",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating presence of telnet connector");
        // The Telnet checks mirror the SSH ones: presence, then a count of exactly one, then
        // non-empty ports.
        final ConnectorConfig telnetConfig = defaultConfigGroup
                .getConnectorConfigs()
                .stream()
                .filter((connectorConfig) -> ConnectorType.TELNET == connectorConfig.getType())
                .findFirst()
                .orElseThrow(() -> new DatabaseException("Malformed database, telnet connector config not found",
                                                         ErrorCode.DB_DATA_MALFORMED));

        log.debug("Validating telnet connectors count");
        long telnetConfigCount = defaultConfigGroup
                .getConnectorConfigs()
                .stream()
                .filter((connectorConfig) -> ConnectorType.TELNET == connectorConfig.getType())
                .count();
        if (telnetConfigCount != 1) {
            throw new DatabaseException(String.format(
                    "Malformed database, connector config contains %d telnet configs", telnetConfigCount),
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating telnet connector ports");
        if (Objects.isNull(telnetConfig.getPorts()) || telnetConfig.getPorts().isEmpty()) {
            throw new DatabaseException("Malformed database, telnet connector config has no ports",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating schedules count");
        // Schedules are counted only for this group, unlike the accounts and credentials, which
        // are counted globally.
        if (repoProvider.lookup(ScheduleRepository.class).countByGroup(group) < 1) {
            throw new DatabaseException("Malformed database, at least one schedule must be in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }
        // Besides at least one schedule, the group needs one schedule marked as default; the
        // repository signals absence with null.
        if (Objects.isNull(repoProvider.lookup(ScheduleRepository.class).findByGroupAndIsDefaultIsTrue(group))) {
            throw new DatabaseException("Malformed database, at least one default schedule must be in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating device credentials count");
        // Device credentials carry no group filter, so any credential row in the database
        // satisfies this check.
        if (repoProvider.lookup(DeviceCredentialRepository.class).count() < 1) {
            throw new DatabaseException(
                    "Malformed database, at least one device credentials must be in database",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating radius config presence");
        // The configs from here through patches usage are each looked up by group, and a null
        // result means the config is missing.
        if (Objects.isNull(repoProvider.lookup(RadiusConfigRepository.class).findByGroup(group))) {
            throw new DatabaseException("Malformed database, radius config must be in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating notification config presence");
        if (Objects.isNull(repoProvider.lookup(NotificationConfigRepository.class).findByGroup(group))) {
            throw new DatabaseException("Malformed database, notification config must be in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating email config presence");
        if (Objects.isNull(repoProvider.lookup(EmailConfigRepository.class).findByGroup(group))) {
            throw new DatabaseException("Malformed database, email config must be in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating Pushover config presence");
        if (Objects.isNull(repoProvider.lookup(PushoverConfigRepository.class).findByGroup(group))) {
            throw new DatabaseException("Malformed database, Pushover config must be in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating Slack config presence");
        if (Objects.isNull(repoProvider.lookup(SlackConfigRepository.class).findByGroup(group))) {
            throw new DatabaseException("Malformed database, Slack config must be in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating system settings presence");
        if (Objects.isNull(repoProvider.lookup(SystemSettingsRepository.class).findByGroup(group))) {
            throw new DatabaseException("Malformed database, System settings must be in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating Patches usage presence");
        if (Objects.isNull(repoProvider.lookup(PatchesUsageRepository.class).findByGroup(group))) {
            throw new DatabaseException("Malformed database, Patches usage must be in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating Backups retention presence");
        // Backup and history job retention are read without a group, and absence shows as null.
        if (Objects.isNull(repoProvider.lookup(BackupsRetentionRepository.class).getRetention())) {
            throw new DatabaseException("Malformed database, Backups retention must be in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating History jobs retention presence");
        if (Objects.isNull(repoProvider.lookup(HistoryJobsRetentionRepository.class).getRetention())) {
            throw new DatabaseException("Malformed database, History jobs retention must be in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating Push jobs retention presence");
        // Push retention is the one retention check whose repository returns an Optional, so its
        // absence is tested with isPresent.
        if (!repoProvider.lookup(PushRetentionRepository.class).findFirstByOrderByCreateTimeAsc().isPresent()) {
            throw new DatabaseException("Malformed database, Push jobs retention must be in database",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        log.debug("Validating Push advanced settings presence");
        // Only the two totals are compared: 3 presets with 3 advanced settings passes, 3 with 2
        // fails, and 0 with 0 passes.
        if (repoProvider.lookup(PushAdvancedSettingsRepository.class).count() != repoProvider.lookup(PushPresetRepository.class).count()) {
            throw new DatabaseException("Malformed database, Push advanced settings must be in database for every Push preset",
                                        ErrorCode.DB_DATA_MALFORMED);
        }

        // Returns the same group instance that was loaded before the group-scoped checks.
        return group;
    }
}
