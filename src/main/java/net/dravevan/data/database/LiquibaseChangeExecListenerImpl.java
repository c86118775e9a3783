/*
 * Runs Java data migrations from inside Liquibase's change-set lifecycle, and picks each one by an
 * exact match on the change-set id. willRun starts three migrations before their change set is
 * applied, and ran starts the rest after a change set finishes with exec type EXECUTED. Each
 * trigger opens a connection with auto-commit off, calls one private migration method and commits.
 * On any exception it attempts a rollback and rethrows the exception wrapped in a
 * RuntimeException. The migration methods read rows with fresh Spring JDBC templates over the
 * shared DataSource and map them into nested value classes with builders. They write back through
 * updates, deletes or SimpleJdbcInsert, ordering the inserts wherever a later row needs an earlier
 * generated key.
 */
package net.dravevan.data.database;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Streams;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.visitor.ChangeExecListener;
import liquibase.database.Database;
import liquibase.exception.PreconditionErrorException;
import liquibase.exception.PreconditionFailedException;
import liquibase.precondition.core.PreconditionContainer;

import net.dravevan.data.ScheduleRepresentationConverter;
import net.dravevan.dto.Periodicity;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.data.schema.credentials.CredentialsType;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.RetentionPolicy;
import net.dravevan.unsorted.ConversionException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.engine.jdbc.NonContextualLobCreator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.jdbc.support.lob.DefaultLobHandler;

import software.pritanor.core_api.operation.push.PromptMatchingMode;
import software.pritanor.core_api.shared.ConnectorType;

/**
 * Of the callbacks implemented here, only the change-set overloads of willRun and ran do anything
 * beyond logging. The ids are compared as literal strings. If a change set is renamed or
 * renumbered in the changelog, its migration silently stops running, because no branch matches and
 * no error is raised.
 */
public class LiquibaseChangeExecListenerImpl implements ChangeExecListener {

    private static final Logger log = LoggerFactory.getLogger(LiquibaseChangeExecListenerImpl.class);

    /**
     * This is the one source of connections for every migration. Helpers never keep a template in
     * a field; each call wraps this DataSource in a new JdbcTemplate, NamedParameterJdbcTemplate
     * or SimpleJdbcInsert.
     */
    private final DataSource dataSource;

    /**
     * Called before a change set is applied, so the three migrations below read the data as it
     * stands before that change set runs. Unlike the branches in ran, these do not look at
     * runStatus. They fire whenever willRun is called with a matching id.
     */
    @Override
    public void willRun(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, ChangeSet.RunStatus runStatus) {

        // Logged at debug for every change set, matched or not, so the log shows the order in
        // which change sets reach this listener.
        log.debug("[willRun] Changelog = '{}'. ChangeSet = '{}'. Run status = '{}'",
                databaseChangeLog.getLogicalFilePath(), changeSet.getId(), runStatus.toString());

        // For change set 1544460681-5-copy-data, every account and tag pair in tag_account is
        // copied into account_to_tag before that change set runs.
        if ("1544460681-5-copy-data".equals(changeSet.getId())) {
            // Declared outside the try so that catch and finally can reach it. It stays null when
            // getConnection itself throws, which is why both blocks check nonNull before touching
            // it.
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                // Auto-commit is switched off so that the commit and rollback calls below have an
                // open transaction on this connection to act on. The finally block switches it
                // back on whatever the outcome.
                connection.setAutoCommit(false);

                // All pairs are read into memory first, and the insert loop starts only once the
                // whole table has been fetched.
                Collection<AccTag> accTags = fetchAccToTagRecords(dataSource);
                log.debug("Fetched '{}' account to tag record(s)", accTags.size());

                // Inserts run only when at least one pair was fetched. An empty tag_account table
                // leaves account_to_tag untouched, but the connection is still committed.
                if (Objects.nonNull(accTags) && !accTags.isEmpty()) {
                    insertAccToTagRecords(accTags);
                }

                // Reached only after insertAccToTagRecords has returned for every pair. An
                // exception part-way through skips the commit and goes straight to the catch.
                connection.commit();
            } catch (Exception e) {
                // Catches any Exception, including runtime exceptions thrown by the JDBC
                // templates. A rollback is attempted, a failure of the rollback is only logged,
                // and then the caught exception is rethrown as the cause of a new
                // RuntimeException.
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                // The wrapping keeps the caught exception as the cause, so the stack trace of the
                // failing migration step is kept for whoever receives this RuntimeException.
                throw new RuntimeException("Failed to migrate acc to tag records", e);
            } finally {
                // Runs on success and on failure alike. A failure to restore auto-commit is logged
                // as a warning and never replaces the exception or the normal return of the try
                // block.
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        } else if (Objects.equals("1630919763-2", changeSet.getId())) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                // deleteRedundantDeviceConnections deletes rows. A failure here therefore reaches
                // the catch and is rethrown, and no later step of this branch runs.
                deleteRedundantDeviceConnections();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to copy subnets", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        } else if (Objects.equals("2.1.3-13", changeSet.getId())) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                fixPushAdvancedSettingsToPushPresetReferenceInconsistency();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to fix push advanced settings to push reference inconsistency", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }
    }

    /**
     * Called after a change set. Every branch below also requires exec type EXECUTED, so a change
     * set reported with any other exec type, such as SKIPPED or MARK_RAN, leaves the data
     * untouched. The branches are separate if statements, but each compares against a different
     * id, so at most one of them matches per call.
     */
    @Override
    public void ran(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, ChangeSet.ExecType execType) {

        // Logs every change set with its exec type at debug level, before any branch is chosen.
        log.debug("[ran] Changelog = '{}'. ChangeSet = '{}'. Exec type = '{}'",
                databaseChangeLog.getLogicalFilePath(), changeSet.getId(), execType.toString());

        // Connector configs: creates one connector_config_group and one SSH and one Telnet
        // connector_config, copies their port links, and points each device_connection at the
        // config for its type.
        if (Objects.equals("1552916329-5-copy-data", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                // Each call inserts a new group and two new config rows. Requiring EXECUTED stops
                // repeat notifications about an already applied change set from inserting a second
                // set of rows.
                copyConnectorConfigs();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to copy connector configs", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Schedules: computes cron_expression and name for every schedule row from its stored
        // periodicity, dom, dow, hour and minute columns.
        if (Objects.equals("1570787039-3-update-schedules", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                updateSchedules();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to copy connector configs", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Retention: turns the per-group expiration day counts in the_group into one
        // backups_retention row and one history_jobs_retention row.
        if (Objects.equals("1574690814-2-migrate-retention", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                migrateRetention();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to copy connector configs", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Copies the text of each push_history_job.result2 into its result column, one row at a
        // time.
        if (Objects.equals("1587550559-2", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                migratePushHistoryJobResultToLob();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to copy push history job result to lob column", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Output group devices: links each output_group_device row to a device by its address, or
        // deletes the row when no single device can be chosen.
        if (Objects.equals("1612527611-1", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                migrateDeviceToTheOutputGroupDevice();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to migrate device uuid(s) to output group device uuid(s)", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Inserts one push_advanced_settings row for every push_preset row.
        if (Objects.equals("1599482107-2", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                createDefaultPushAdvancedSettings();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to create default push advanced settings for push presets", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Zones: for each zone row, inserts one remote_core_data row and one netxms_proxy_data
        // row.
        if (Objects.equals("1600770437-6", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                // The zones are read through a JdbcTemplate over the same DataSource that is
                // passed in as a parameter. The count is logged before any insert runs.
                Collection<Zone> zones = fetchZones(dataSource);
                log.debug("Fetched '{}' zone record(s)", zones.size());

                // One timestamp is taken before the loop, so every row inserted for every zone
                // carries the same create_time in epoch seconds.
                long now = Instant.now().getEpochSecond();

                // For each zone, the remote_core_data insert runs before the netxms_proxy_data
                // insert. An exception from either insert stops the loop at that zone.
                zones.forEach(zone -> {
                    copyFieldsFromZoneToRemoteCoreData(zone, now);
                    createNetXMSProxyData(zone, now);
                });

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to copy zone data to remote core data", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Importer configs: turns each row of seven importer tables into nms_* rows plus a
        // sync_preset and a sync_rule.
        if (Objects.equals("1619176399-0", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                migrateImporterConfigsToSyncPresets();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to migrate importer configs to sync presets", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Device credentials: gives every device_credential a uuid, then sets credentials_type
        // from which secret column is NULL.
        if (Objects.equals("1628573954-1", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                setCredentialsUuidAndTypeToAllDeviceCredentials();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to set credentials type for all device credentials in the system", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Push history: sets canceled and trims result to its Group lines, and deletes jobs whose
        // trimmed result is empty.
        if (Objects.equals("2.1.3-1", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                updatingPushHistoryJob();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to set canceled boolean value in push history jobs", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Scan history: sets canceled and trims result to its denial and Device(s) lines. A single
        // job with a NULL result aborts this branch.
        if (Objects.equals("2.1.3-10", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                updatingScanHistoryJob();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to set canceled boolean value in scan history jobs", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Assigns a random uuid to every tag row.
        if (Objects.equals("2.2.0-1", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                setUuidToAllTags();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to set uuid for all tags in the system", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Assigns a random uuid to every cli_mode_change_password row.
        if (Objects.equals("2.2.0-7", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                setUuidToAllCliModeChangePasswords();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to set uuid for all cli mode change passwords in the system", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Assigns a random uuid to every api_token row.
        if (Objects.equals("2.2.0-11", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                setUuidToAllApiTokens();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to set uuid for all api tokens in the system", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Assigns a random uuid to every push_preset row, using the same preset query as the
        // output group device migration.
        if (Objects.equals("2.2.0-17", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                setUuidToAllPushPresets();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to set uuid for all push presets in the system", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        // Creates the disabled push_retention row, but only when the_group has at least one row.
        if (Objects.equals("2.2.0-24", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;
            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                createPushRetention();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);
                if (Objects.nonNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }
                throw new RuntimeException("Failed to copy connector configs", e);
            } finally {
                if (Objects.nonNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }
    }

    /**
     * Does nothing. A failed rollback is neither logged nor rethrown by this listener.
     */
    @Override
    public void rollbackFailed(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, Exception e) {
    }

    /**
     * Only logs. None of the Java migrations in willRun or ran has a reverse step, so rolling back
     * a change set does not undo the data written by these migrations.
     */
    @Override
    public void willRollback(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {

        log.debug("[willRollback] Changelog = '{}'. ChangeSet = '{}'",
                databaseChangeLog.getLogicalFilePath(), changeSet.getId());
    }

    /**
     * Walks each push preset, then its push_output_group rows, then each group's
     * output_group_device rows, and resolves each row's address to one device. With exactly one
     * device at that address, the device id and uuid are copied. With none, the row is deleted.
     * With several, only devices bound to the preset through interaction_config_to_device are
     * considered, and the row is linked only when exactly one of them has that address; otherwise
     * it is deleted. Example: address A matches devices 7 and 9, only 9 is bound to the preset, so
     * the row gets device 9.
     */
    private void migrateDeviceToTheOutputGroupDevice() {

        List<Preset> pushPresets = findAllPushPresets();

        for (Preset pushPreset : pushPresets) {
            List<OutputGroup> outputGroups = findOutputGroups(pushPreset);

            // Loaded lazily, at most once per preset, and shared by all of that preset's output
            // groups. A preset whose addresses are all unambiguous never runs the join query.
            Map<String, List<Device>> boundDevicesToPresetMap = null;

            for (OutputGroup outputGroup : outputGroups) {

                List<OutputGroupDevice> outputGroupDevices = findOutputGroupDevices(outputGroup);
                // Collected into a set so that each address appears once in the IN list, even when
                // several devices in the group share it.
                Set<String> addresses = outputGroupDevices.stream()
                        .map(OutputGroupDevice::getAddress)
                        .collect(Collectors.toSet());

                // Queried once per output group, not once per output_group_device, so the loop
                // below only does map lookups.
                Map<String, List<Device>> deviceMap = findDevicesByAddresses(addresses);

                for (OutputGroupDevice outputGroupDevice : outputGroupDevices) {
                    List<Device> devices = deviceMap.get(outputGroupDevice.getAddress());

                    // A null list means no device row has this address at all, because
                    // findDevicesByAddresses only creates a list for an address it has seen.
                    if (devices == null || devices.isEmpty()) {
                        deleteOutputGroupDevice(outputGroupDevice);
                        continue;
                    } else if (devices.size() == 1) {
                        Device device = devices.iterator().next();
                        copyDeviceUuid(device, outputGroupDevice);
                        continue;
                    }

                    // several devices share the address, resolve by the devices bound to the preset
                    if (boundDevicesToPresetMap == null) {
                        // Filled only when the first ambiguous address of this preset appears.
                        // Later ambiguous addresses in any group of the same preset reuse the map.
                        boundDevicesToPresetMap = findDevicesBoundToPreset(pushPreset);
                    }

                    // Looks up the same address among the devices bound to the preset only. The
                    // map covers every bound device, so the lookup can match devices from other
                    // output groups too.
                    List<Device> presetDevices = boundDevicesToPresetMap.get(outputGroupDevice.getAddress());
                    if (presetDevices == null || presetDevices.isEmpty()) {
                        deleteOutputGroupDevice(outputGroupDevice);
                    } else if (presetDevices.size() == 1) {
                        Device device = presetDevices.iterator().next();
                        copyDeviceUuid(device, outputGroupDevice);
                    } else {
                        // Two or more bound devices still share the address, so no single device
                        // can be chosen and the row is removed, just as in the no-match case.
                        deleteOutputGroupDevice(outputGroupDevice);
                    }
                }
            }
        }
    }

    /**
     * Returns the id and name of every push_preset. setUuidToAllPushPresets uses it too, so
     * changing this query affects both migrations.
     */
    private List<Preset> findAllPushPresets() {
        return new JdbcTemplate(dataSource).query(
                "select id, name from push_preset",
                (rs, num) -> Preset.builder()
                        .id(rs.getLong("id"))
                        .name(rs.getString("name"))
                        .build()
        );
    }

    /**
     * Output groups are tied to a preset through push_output_group.interaction_config_id. Only the
     * group id is mapped.
     */
    private List<OutputGroup> findOutputGroups(Preset pushPreset) {
        return new NamedParameterJdbcTemplate(dataSource).query(
                "select id from push_output_group where interaction_config_id = :preset_id",
                new MapSqlParameterSource()
                        .addValue("preset_id", pushPreset.getId()),
                (rs, num) -> OutputGroup.builder()
                        .id(rs.getLong("id"))
                        .build());
    }

    /**
     * Returns the id and address of each output_group_device in one group. The address is the key
     * used for every device lookup later on.
     */
    private List<OutputGroupDevice> findOutputGroupDevices(OutputGroup outputGroup) {
        return new NamedParameterJdbcTemplate(dataSource).query(
                "select id, address from output_group_device where interaction_output_group_id = :group_id",
                new MapSqlParameterSource()
                        .addValue("group_id", outputGroup.getId()),
                (rs, num) -> OutputGroupDevice.builder()
                        .id(rs.getLong("id"))
                        .address(rs.getString("address"))
                        .build()
        );
    }

    /**
     * Fetches the devices whose address is in the set and groups them by address. Addresses with
     * no device are missing from the map rather than mapped to an empty list, which is why callers
     * check for null. NamedParameterJdbcTemplate expands the collection into one placeholder per
     * element.
     */
    private Map<String, List<Device>> findDevicesByAddresses(Set<String> addresses) {
        List<Device> devices = new NamedParameterJdbcTemplate(dataSource).query(
                "select id, uuid, address from device where address in (:addresses)",
                new MapSqlParameterSource()
                        .addValue("addresses", addresses),
                (rs, num) -> Device.builder()
                        .id(rs.getLong("id"))
                        .uuid(rs.getString("uuid"))
                        .address(rs.getString("address"))
                        .build()
        );

        // computeIfAbsent creates the list the first time an address is seen. Devices within a
        // list keep the row order the query returned.
        Map<String, List<Device>> resultMap = Maps.newHashMap();
        for (Device device : devices) {
            List<Device> deviceList = resultMap.computeIfAbsent(device.getAddress(), k -> Lists.newArrayList());
            deviceList.add(device);
        }
        return resultMap;
    }

    /**
     * Deletes by output_group_device id. The parameter name groupId holds that row id, not an
     * output group id.
     */
    private void deleteOutputGroupDevice(OutputGroupDevice outputGroupDevice) {
        new NamedParameterJdbcTemplate(dataSource).update(
                "delete from output_group_device where id = :groupId",
                new MapSqlParameterSource()
                        .addValue("groupId", outputGroupDevice.getId())
        );
    }

    /**
     * Writes both device_id and device_uuid in one update. A null or blank device uuid is stored
     * as the string "-1", so every row linked here gets a non-blank device_uuid.
     */
    private void copyDeviceUuid(Device device, OutputGroupDevice outputGroupDevice) {
        String deviceUuid = StringUtils.isBlank(device.getUuid()) ? "-1" : device.getUuid();
        new NamedParameterJdbcTemplate(dataSource).update(
                "update output_group_device set device_uuid = :deviceUuid, device_id = :deviceId where id = :groupId",
                new MapSqlParameterSource()
                        .addValue("deviceId", device.getId())
                        .addValue("deviceUuid", deviceUuid)
                        .addValue("groupId", outputGroupDevice.getId())
        );
    }

    /**
     * Groups by address in the same way as findDevicesByAddresses, but keeps only devices joined
     * to the preset through interaction_config_to_device.config_id. It is not filtered by address,
     * so the map holds every device bound to the preset.
     */
    private Map<String, List<Device>> findDevicesBoundToPreset(Preset pushPreset) {
        List<Device> devices = new NamedParameterJdbcTemplate(dataSource).query(
                "select d.id, d.uuid, d.address from device d join interaction_config_to_device c on d.id = c.device_id where c.config_id = :push_preset_id",
                new MapSqlParameterSource()
                        .addValue("push_preset_id", pushPreset.getId()),
                (rs, num) -> Device.builder()
                        .id(rs.getLong("id"))
                        .uuid(rs.getString("uuid"))
                        .address(rs.getString("address"))
                        .build()
        );

        Map<String, List<Device>> resultMap = Maps.newHashMap();
        for (Device device : devices) {
            List<Device> deviceList = resultMap.computeIfAbsent(device.getAddress(), k -> Lists.newArrayList());
            deviceList.add(device);
        }
        return resultMap;
    }

    /**
     * The order matters. The group id must exist before both configs reference it, and both new
     * config ids must exist before the device_connection rows are repointed.
     */
    private void copyConnectorConfigs() {

        // A single group named "dravevan" holds both the new SSH and Telnet configs.
        long connectorConfigGroupId = createConnectorConfigGroup();

        long newSshConfigId = copyShhConfig(connectorConfigGroupId);
        long newTelnetConfigId = copyTelnetConfig(connectorConfigGroupId);

        updateDeviceConnections(newSshConfigId, newTelnetConfigId);
    }

    /**
     * Inserts one group row and returns its generated id as a long. Only create_time and name
     * appear in the INSERT, so any other columns of connector_config_group take their database
     * defaults.
     */
    private long createConnectorConfigGroup() {
        return new SimpleJdbcInsert(dataSource)
                .withTableName("connector_config_group")
                .usingGeneratedKeyColumns("id")
                .usingColumns("create_time", "name")
                .executeAndReturnKey(new MapSqlParameterSource()
                        .addValue("name", "dravevan")
                        .addValue("create_time", Instant.now().getEpochSecond())
                ).longValue();
    }

    /**
     * Copies the single SSH row of ssh_connector_config into connector_config. queryForObject
     * fails unless the table holds exactly one row, and a NULL enabled value would fail when
     * unboxed into the primitive boolean. Each port link in ssh_connector_config_port is then
     * re-created against the new config id.
     */
    private long copyShhConfig(long connectorConfigGroupId) {

        boolean oldSshConfigEnabled = new JdbcTemplate(dataSource)
                .queryForObject("select enabled from ssh_connector_config", Boolean.class);

        long now = Instant.now().getEpochSecond();

        long newSshConfigId = new SimpleJdbcInsert(dataSource)
                .withTableName("connector_config")
                .usingGeneratedKeyColumns("id")
                .usingColumns("create_time", "type", "enabled", "connector_config_group_id")
                .executeAndReturnKey(new MapSqlParameterSource()
                        .addValue("create_time", now)
                        .addValue("type", ConnectorType.SSH.toString())
                        .addValue("enabled", oldSshConfigEnabled)
                        .addValue("connector_config_group_id", connectorConfigGroupId)
                ).longValue();

        // Only ports_id, read into id2, is used below. Every link is attached to the one new SSH
        // config, whatever the SshConnectorConfig_id in the row.
        List<ManyToMany> sshConfigToPorts = new JdbcTemplate(dataSource).query(
                "select SshConnectorConfig_id, ports_id from ssh_connector_config_port",
                (rs, num) -> ManyToMany.builder()
                        .id(rs.getLong("SshConnectorConfig_id"))
                        .id2(rs.getLong("ports_id"))
                        .build()
        );

        // Inserts one connector_config_to_port row per port link. A port linked twice in the SSH
        // link table is inserted twice here.
        sshConfigToPorts.forEach(sshConfigToPort -> new SimpleJdbcInsert(dataSource)
                .withTableName("connector_config_to_port")
                .usingColumns("connector_config_id", "port_id")
                .execute(new MapSqlParameterSource()
                        .addValue("connector_config_id", newSshConfigId)
                        .addValue("port_id", sshConfigToPort.getId2())
                ));

        return newSshConfigId;
    }

    /**
     * Works like copyShhConfig, but on the Telnet tables, with the same exactly-one-row
     * requirement on telnet_connector_config and the same port-link copy into
     * connector_config_to_port.
     */
    private long copyTelnetConfig(long connectorConfigGroupId) {

        boolean oldTelnetConfigEnabled = new JdbcTemplate(dataSource)
                .queryForObject("select enabled from telnet_connector_config", Boolean.class);

        long now = Instant.now().getEpochSecond();

        long newTelnetConfigId = new SimpleJdbcInsert(dataSource)
                .withTableName("connector_config")
                .usingGeneratedKeyColumns("id")
                .usingColumns("create_time", "type", "enabled", "connector_config_group_id")
                .executeAndReturnKey(new MapSqlParameterSource()
                        .addValue("create_time", now)
                        .addValue("type", ConnectorType.TELNET.toString())
                        .addValue("enabled", oldTelnetConfigEnabled)
                        .addValue("connector_config_group_id", connectorConfigGroupId)
                ).longValue();

        // As in the SSH copy, only ports_id is used, and every link goes to the new Telnet config
        // id.
        List<ManyToMany> telnetConfigToPorts = new JdbcTemplate(dataSource).query(
                "select TelnetConnectorConfig_id, ports_id from telnet_connector_config_port",
                (rs, num) -> ManyToMany.builder()
                        .id(rs.getLong("TelnetConnectorConfig_id"))
                        .id2(rs.getLong("ports_id"))
                        .build()
        );

        telnetConfigToPorts.forEach(telnetConfigToPort -> new SimpleJdbcInsert(dataSource)
                .withTableName("connector_config_to_port")
                .usingColumns("connector_config_id", "port_id")
                .execute(new MapSqlParameterSource()
                        .addValue("connector_config_id", newTelnetConfigId)
                        .addValue("port_id", telnetConfigToPort.getId2())
                ));

        return newTelnetConfigId;
    }

    /**
     * Repoints device_connection rows by the literal connector_type values 'SSH' and 'TELNET'.
     * Rows with any other connector_type keep their existing connector_config_id.
     */
    private void updateDeviceConnections(long newSshConfigId, long newTelnetConfigId) {

        new NamedParameterJdbcTemplate(dataSource).update(
                "update device_connection set connector_config_id = :configId where connector_type = 'SSH'",
                new MapSqlParameterSource()
                        .addValue("configId", newSshConfigId)
        );

        new NamedParameterJdbcTemplate(dataSource).update(
                "update device_connection set connector_config_id = :configId where connector_type = 'TELNET'",
                new MapSqlParameterSource()
                        .addValue("configId", newTelnetConfigId)
        );
    }

    private void copyNetworkScanConfigSubnets() {

        Collection<NetworkScanConfig> configs = new JdbcTemplate(dataSource)
                .query("select id, subnets from network_scan_config",
                        (rs, rowNum) -> NetworkScanConfig.builder()
                                .id(rs.getLong("id"))
                                .subnets(rs.getString("subnets"))
                                .build()
                );

        configs.forEach(config -> {
            DefaultLobHandler handler = new DefaultLobHandler();
            handler.setWrapAsLob(true);

            String sql = "update network_scan_config set subnets_new = :subnets_new";

            MapSqlParameterSource in = new MapSqlParameterSource();
            in.addValue("subnets_new", new SqlLobValue(config.getSubnets(), handler), Types.CLOB);
            NamedParameterJdbcTemplate template = new NamedParameterJdbcTemplate(dataSource);
            template.update(sql, in);
        });
    }

    /**
     * Inserts one account_to_tag row per pair, all with the same create_time. Nothing is
     * deduplicated, so a pair that appears twice in tag_account gives two rows. The generated id
     * column is declared, but execute does not return it.
     */
    private void insertAccToTagRecords(Collection<AccTag> accTags) {

        long now = Instant.now().getEpochSecond();

        for (AccTag accTag : accTags) {
            log.debug("Inserting new record {} -> {}", accTag.getAccId(), accTag.getTagId());

            new SimpleJdbcInsert(dataSource)
                    .withTableName("account_to_tag")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("account_id", "tag_id", "create_time")
                    .execute(new MapSqlParameterSource()
                            .addValue("account_id", accTag.getAccId())
                            .addValue("tag_id", accTag.getTagId())
                            .addValue("create_time", now)
                    );
        }
    }

    /**
     * Reads every account_id and tag_id pair from tag_account. Both columns are mapped into
     * primitive longs, so a NULL would arrive as 0.
     */
    private Collection<AccTag> fetchAccToTagRecords(DataSource dataSource) {
        return new JdbcTemplate(dataSource)
                .query("select account_id,tag_id from tag_account",
                        (rs, rowNum) -> AccTag.builder()
                                .accId(rs.getLong("account_id"))
                                .tagId(rs.getLong("tag_id"))
                                .build()
                );
    }

    /**
     * Rebuilds each schedule's SchedulePeriodicityDto from its periodicity, dom, dow, hour and
     * minute columns, then gets a cron expression and a readable name from
     * ScheduleRepresentationConverter and writes both back by id. getInt turns SQL NULL into 0,
     * and Periodicity.valueOf throws for any text that is not an enum constant name, which aborts
     * the whole step.
     */
    private void updateSchedules() {

        List<Schedule> schedules = new JdbcTemplate(dataSource).query("select id, periodicity, dom ,dow, hour, minute from schedule",
                (rs, num) -> Schedule.builder()
                        .id(rs.getLong("id"))
                        .schedulePeriodicityDto(new SchedulePeriodicityDto(Periodicity.valueOf(rs.getString("periodicity")),
                                rs.getInt("dom"),
                                rs.getInt("dow"),
                                rs.getInt("hour"),
                                rs.getInt("minute"))
                        ).build());

        try {
            for (Schedule schedule : schedules) {
                // The cron expression is computed first because the readable name is derived from
                // it, not from the DTO.
                String cronExpression = ScheduleRepresentationConverter.getInstance().schedulePeriodicityAsCronExpression(schedule.getSchedulePeriodicityDto());
                String scheduleName = ScheduleRepresentationConverter.getInstance().cronExpressionAsPrettyString(cronExpression);
                new NamedParameterJdbcTemplate(dataSource).update(
                        "update schedule set cron_expression = :cronExpression, name = :name where id = :id",
                        new MapSqlParameterSource()
                                .addValue("id", schedule.getId())
                                .addValue("cronExpression", cronExpression)
                                .addValue("name", scheduleName)
                );
            }
        } catch (ConversionException e) {
            // A ConversionException for any one schedule stops the loop. It is rethrown as a
            // RuntimeException that carries only a message.
            throw new RuntimeException("Failed to update schedules");
        }
    }

    /**
     * Reads backup_expiration_days and history_job_expiration_days from the_group and creates the
     * two retention rows from the first group returned. For each day count, enabled is true only
     * for a positive count, and retention_value is the policy default when the count is -1,
     * otherwise the count itself. Example: 30 gives enabled true and 30; -1 gives enabled false
     * and the default; 0 gives enabled false and 0. An empty the_group creates nothing.
     */
    private void migrateRetention() {
        long now = Instant.now().getEpochSecond();
        List<Group> groups = new JdbcTemplate(dataSource).query("select backup_expiration_days,history_job_expiration_days from the_group",
                (rs, rowNum) -> Group.builder()
                        .backupRetentionValue(rs.getInt("backup_expiration_days"))
                        .historyJobRetentionValue(rs.getInt("history_job_expiration_days"))
                        .build());

        if (!groups.isEmpty()) {
            // The assert is checked only when assertions are enabled with -ea. Without them, a
            // table with more rows quietly uses the first row returned.
            assert groups.size() == 1 : "Unexpected groups count : " + groups.size();

            Group group = groups.get(0);

            // There is no usingColumns call, so SimpleJdbcInsert reads the column list from the
            // table metadata and matches the parameter names to it. opt_lock starts at 1.
            new SimpleJdbcInsert(dataSource)
                    .withTableName("backups_retention")
                    .usingGeneratedKeyColumns("id")
                    .execute(new MapSqlParameterSource()
                            .addValue("create_time", now)
                            .addValue("opt_lock", 1)
                            .addValue("enabled", group.getBackupRetentionValue() > 0)
                            .addValue("policy", RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS)
                            .addValue("retention_value", group.getBackupRetentionValue() == -1 ?
                                    RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue() :
                                    group.getBackupRetentionValue())
                    );

            // Same mapping for history jobs, driven by history_job_expiration_days, with the same
            // now and the same policy.
            new SimpleJdbcInsert(dataSource)
                    .withTableName("history_jobs_retention")
                    .usingGeneratedKeyColumns("id")
                    .execute(new MapSqlParameterSource()
                            .addValue("create_time", now)
                            .addValue("opt_lock", 1)
                            .addValue("enabled", group.getHistoryJobRetentionValue() > 0)
                            .addValue("policy", RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS)
                            .addValue("retention_value", group.getHistoryJobRetentionValue() == -1 ?
                                    RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue() :
                                    group.getHistoryJobRetentionValue())
                    );
        }
    }

    /**
     * Copies result2 into result for each job by id. All jobs are read into memory first and then
     * updated one by one, so the update count equals the number of rows read.
     */
    private void migratePushHistoryJobResultToLob() {

        List<PushHistoryJob> jobs = new JdbcTemplate(dataSource)
                .query("select id, result2 from push_history_job",
                        (rs, rowNum) -> PushHistoryJob.builder()
                                .id(rs.getLong("id"))
                                .result(rs.getString("result2"))
                                .build()
                );

        for (PushHistoryJob job : jobs) {
            new NamedParameterJdbcTemplate(dataSource).update(
                    "update push_history_job set result = :result2 where id = :id",
                    new MapSqlParameterSource()
                            .addValue("id", job.getId())
                            .addValue("result2", job.getResult())
            );
        }
    }

    /**
     * Creates one push_advanced_settings row per push_preset, with both override flags false and
     * one shared create_time. Every preset gets exactly one row here, which is the one-to-one
     * shape that the 2.1.3-13 check later looks for.
     */
    private void createDefaultPushAdvancedSettings() {
        long now = Instant.now().getEpochSecond();

        List<Preset> presets = new JdbcTemplate(dataSource)
                .query("select id from push_preset",
                        (rs, rowNum) -> Preset.builder()
                                .id(rs.getLong("id"))
                                .build()
                );

        for (Preset preset : presets) {
            new SimpleJdbcInsert(dataSource)
                    .withTableName("push_advanced_settings")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("push_preset_id", "override_timeouts", "override_credentials", "create_time")
                    .execute(new MapSqlParameterSource()
                            .addValue("push_preset_id", preset.getId())
                            .addValue("prompt_matching_mode", PromptMatchingMode.LEARNING)
                            .addValue("override_timeouts", false)
                            .addValue("override_credentials", false)
                            .addValue("create_time", now)
                    );
        }
    }

    /**
     * Reads the id, access_key and core_id of every zone. The caller passes the listener's own
     * DataSource.
     */
    private Collection<Zone> fetchZones(DataSource dataSource) {
        return new JdbcTemplate(dataSource)
                .query("select id,access_key,core_id from zone",
                        (rs, rowNum) -> Zone.builder()
                                .id(rs.getLong("id"))
                                .accessKey(rs.getString("access_key"))
                                .coreId(rs.getString("core_id"))
                                .build()
                );
    }

    /**
     * Copies access_key and core_id from the zone into a new remote_core_data row keyed by
     * zone_id. The debug log records only the access key's length, 0 when it is null, and never
     * its value.
     */
    private void copyFieldsFromZoneToRemoteCoreData(Zone zone, long createTime) {
        log.debug("Inserting new Remote core data record for zone '{}' using access-key '{}' chars length and core-id '{}'",
                zone.getId(),
                Objects.isNull(zone.getAccessKey()) ? 0 : zone.getAccessKey().length(),
                zone.getCoreId());

        new SimpleJdbcInsert(dataSource)
                .withTableName("remote_core_data")
                .usingGeneratedKeyColumns("id")
                .usingColumns("zone_id", "access_key", "core_id", "create_time")
                .execute(new MapSqlParameterSource()
                        .addValue("zone_id", zone.getId())
                        .addValue("access_key", zone.getAccessKey())
                        .addValue("core_id", zone.getCoreId())
                        .addValue("create_time", createTime)
                );
    }

    /**
     * Inserts a netxms_proxy_data row with just zone_id and create_time. It is called right after
     * the remote_core_data insert for the same zone, with the same timestamp.
     */
    private void createNetXMSProxyData(Zone zone, long createTime) {
        log.debug("Inserting new NetXMS proxy data for zone '{}'", zone.getId());

        new SimpleJdbcInsert(dataSource)
                .withTableName("netxms_proxy_data")
                .usingGeneratedKeyColumns("id")
                .usingColumns("zone_id", "create_time")
                .execute(new MapSqlParameterSource()
                        .addValue("zone_id", zone.getId())
                        .addValue("create_time", createTime)
                );
    }

    /**
     * Runs the seven importer migrations in a fixed order with one shared timestamp. Each reads
     * its own table, and an exception in one stops the ones after it.
     */
    private void migrateImporterConfigsToSyncPresets() {
        long now = Instant.now().getEpochSecond();
        migrateNetxmsImporterConfigToSyncPreset(now);
        migrateZabbixImporterConfigToSyncPreset(now);
        migratePowercodeImporterConfigToSyncPreset(now);
        migratePanoptaImporterConfigToSyncPreset(now);
        migratePRTGImporterConfigToSyncPreset(now);
        migrateObserviumImporterConfigToSyncPreset(now);
        migrateLibreNMSImporterConfigToSyncPreset(now);
    }

    /**
     * For each row, inserts nms_connection_details, then nms_credentials, then a sync_preset that
     * references both generated keys, then a sync_rule that references the preset key. Each insert
     * needs the keys from the ones before it, so the order cannot change. This importer stores the
     * server port, sets skip_cert_check to false, and uses container as the rule's sync_from.
     */
    private void migrateNetxmsImporterConfigToSyncPreset(long create_time) {
        log.debug("Migrating NetXMS importer config to sync preset");
        // A one-element array, because a lambda can only capture effectively final locals. The row
        // mapper writes into it whether schedule_id was NULL.
        final boolean[] scheduleNull = new boolean[1];
        List<NetxmsConfig> configs = new JdbcTemplate(dataSource).query("select * from netxms_importer_config",
                (rs, rowNum) -> {
                    NetxmsConfig.NetxmsConfigBuilder configBuilder = NetxmsConfig.builder()
                            .id(rs.getLong("id"))
                            .trackDefaultSchedule(rs.getBoolean("track_default_schedule"))
                            .serverAddress(rs.getString("server_address"))
                            .port(rs.getInt("server_port"))
                            .username(rs.getString("username"))
                            .password(rs.getString("password"))
                            .container(rs.getString("container"))
                            .schedule(rs.getLong("schedule_id"));
                    // wasNull must be called right after getLong("schedule_id"). getLong returns 0
                    // for SQL NULL, and only wasNull tells the two apart.
                    scheduleNull[0] = rs.wasNull();
                    return configBuilder.build();
                }
        );

        for (NetxmsConfig config : configs) {
            // executeAndReturnKeyHolder is used instead of executeAndReturnKey, so the generated
            // key is passed on later as the Number from getKey().
            KeyHolder connectionDetailsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_connection_details")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("address", "port", "skip_cert_check", "create_time")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("address", config.getServerAddress())
                            .addValue("port", config.getPort())
                            .addValue("skip_cert_check", false)
                            .addValue("create_time", create_time)
                    );

            KeyHolder credentialsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_credentials")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("username", "password", "create_time")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("username", config.getUsername())
                            .addValue("password", config.getPassword())
                            .addValue("create_time", create_time)
                    );

            // A mutable list so that schedule_id can be appended conditionally. usingColumns then
            // names only the columns that are given values.
            ArrayList<String> presetColumnsList = new ArrayList<>(Arrays.asList("importer_type",
                    "opt_lock",
                    "connection_details_id",
                    "credentials_id",
                    "track_default_schedule",
                    "create_time"));
            MapSqlParameterSource presetSqlParameterSource = new MapSqlParameterSource()
                    .addValue("importer_type", ImporterType.NETXMS.name())
                    .addValue("opt_lock", 0)
                    .addValue("connection_details_id", connectionDetailsIdHolder.getKey())
                    .addValue("credentials_id", credentialsIdHolder.getKey())
                    .addValue("track_default_schedule", config.isTrackDefaultSchedule())
                    .addValue("create_time", create_time);

            // When scheduleNull[0] is set, schedule_id is left out of the INSERT, so the column
            // takes its database default instead of the 0 that getLong produced.
            if (!scheduleNull[0]) {
                presetColumnsList.add("schedule_id");
                presetSqlParameterSource.addValue("schedule_id", config.getSchedule());
            }

            KeyHolder presetIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_preset")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns(presetColumnsList.toArray(new String[0]))
                    .executeAndReturnKeyHolder(presetSqlParameterSource);

            // to_zone comes from getDefaultZoneId. That method runs its query again for every
            // config and returns null unless exactly one zone is marked default.
            new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_rule")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("sync_preset_id", "sync_from", "to_zone", "create_time")
                    .execute(new MapSqlParameterSource()
                            .addValue("sync_preset_id", presetIdHolder.getKey())
                            .addValue("sync_from", config.getContainer())
                            .addValue("to_zone", getDefaultZoneId())
                            .addValue("create_time", create_time)
                    );
        }
    }

    /**
     * Follows the same insert chain as migrateNetxmsImporterConfigToSyncPreset, plus an
     * nms_advanced_settings row holding the address and description priorities, which the preset
     * references through advance_settings_id. skip_cert_check is copied from the row, no port is
     * written, and zabbix_group becomes sync_from.
     */
    private void migrateZabbixImporterConfigToSyncPreset(long create_time) {
        log.debug("Migrating Zabbix importer config to sync preset");
        final boolean[] scheduleNull = new boolean[1];
        List<ZabbixConfig> configs = new JdbcTemplate(dataSource).query("select * from zabbix_importer_config",
                (rs, rowNum) -> {
                    ZabbixConfig.ZabbixConfigBuilder configBuilder = ZabbixConfig.builder()
                            .id(rs.getLong("id"))
                            .trackDefaultSchedule(rs.getBoolean("track_default_schedule"))
                            .serverUrl(rs.getString("server_url"))
                            .username(rs.getString("username"))
                            .password(rs.getString("password"))
                            .zabbixGroup(rs.getString("zabbix_group"))
                            .skipCertCheck(rs.getBoolean("skip_cert_check"))
                            .addressPriority(rs.getString("address_priority"))
                            .descriptionPriority(rs.getString("description_priority"))
                            .schedule(rs.getLong("schedule_id"));
                    // Same NULL detection as in the other importer mappers: wasNull has to follow
                    // getLong("schedule_id") with no other column read in between.
                    scheduleNull[0] = rs.wasNull();
                    return configBuilder.build();
                }
        );

        for (ZabbixConfig config : configs) {
            KeyHolder connectionDetailsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_connection_details")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("address", "skip_cert_check", "create_time")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("address", config.getServerUrl())
                            .addValue("skip_cert_check", config.isSkipCertCheck())
                            .addValue("create_time", create_time)
                    );

            KeyHolder credentialsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_credentials")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("username", "password", "create_time")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("username", config.getUsername())
                            .addValue("password", config.getPassword())
                            .addValue("create_time", create_time)
                    );

            // This insert has to come before the sync_preset insert, because advance_settings_id
            // in the preset takes this key.
            KeyHolder advancedSettingsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_advanced_settings")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("zabbix_address_priority", "zabbix_description_priority", "create_time")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("zabbix_address_priority", config.getAddressPriority())
                            .addValue("zabbix_description_priority", config.getDescriptionPriority())
                            .addValue("create_time", create_time)
                    );

            // Lists the same columns as the other importers, plus advance_settings_id. The list
            // order does not need to match the parameter order, because SimpleJdbcInsert binds
            // values by name.
            ArrayList<String> presetColumnsList = new ArrayList<>(Arrays.asList("importer_type",
                    "connection_details_id",
                    "credentials_id",
                    "advance_settings_id",
                    "track_default_schedule",
                    "create_time",
                    "opt_lock"));

            MapSqlParameterSource presetSqlParameterSource = new MapSqlParameterSource()
                    .addValue("importer_type", ImporterType.ZABBIX.name())
                    .addValue("opt_lock", 0)
                    .addValue("connection_details_id", connectionDetailsIdHolder.getKey())
                    .addValue("credentials_id", credentialsIdHolder.getKey())
                    .addValue("advance_settings_id", advancedSettingsIdHolder.getKey())
                    .addValue("track_default_schedule", config.isTrackDefaultSchedule())
                    .addValue("create_time", create_time);

            if (!scheduleNull[0]) {
                presetColumnsList.add("schedule_id");
                presetSqlParameterSource.addValue("schedule_id", config.getSchedule());
            }

            KeyHolder presetIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_preset")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns(presetColumnsList.toArray(new String[0]))
                    .executeAndReturnKeyHolder(presetSqlParameterSource);

            new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_rule")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("sync_preset_id", "sync_from", "to_zone", "create_time")
                    .execute(new MapSqlParameterSource()
                            .addValue("sync_preset_id", presetIdHolder.getKey())
                            .addValue("sync_from", config.getZabbixGroup())
                            .addValue("to_zone", getDefaultZoneId())
                            .addValue("create_time", create_time)
                    );
        }
    }

    /**
     * Powercode rows carry a token instead of a username and password, so the credentials row
     * holds only the token. The sync_rule gets no sync_from column, only preset, zone and time.
     */
    private void migratePowercodeImporterConfigToSyncPreset(long create_time) {
        log.debug("Migrating Powercode importer config to sync preset");
        final boolean[] scheduleNull = new boolean[1];
        List<PowercodeConfig> configs = new JdbcTemplate(dataSource).query("select * from power_code_config",
                (rs, rowNum) -> {
                    PowercodeConfig.PowercodeConfigBuilder configBuilder = PowercodeConfig.builder()
                            .id(rs.getLong("id"))
                            .trackDefaultSchedule(rs.getBoolean("track_default_schedule"))
                            .serverUrl(rs.getString("server_url"))
                            .token(rs.getString("token"))
                            .skipCertCheck(rs.getBoolean("skip_cert_check"))
                            .schedule(rs.getLong("schedule_id"));
                    scheduleNull[0] = rs.wasNull();
                    return configBuilder.build();
                }
        );

        for (PowercodeConfig config : configs) {
            KeyHolder connectionDetailsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_connection_details")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("address", "skip_cert_check", "create_time")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("address", config.getServerUrl())
                            .addValue("skip_cert_check", config.isSkipCertCheck())
                            .addValue("create_time", create_time)
                    );

            // A token-only credentials row. The username and password columns are not named, so
            // they take their database defaults.
            KeyHolder credentialsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_credentials")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("token", "create_time")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("token", config.getToken())
                            .addValue("create_time", create_time)
                    );

            ArrayList<String> presetColumnsList = new ArrayList<>(Arrays.asList("importer_type",
                    "opt_lock",
                    "connection_details_id",
                    "credentials_id",
                    "track_default_schedule",
                    "create_time"));
            MapSqlParameterSource presetSqlParameterSource = new MapSqlParameterSource()
                    .addValue("importer_type", ImporterType.POWERCODE.name())
                    .addValue("opt_lock", 0)
                    .addValue("connection_details_id", connectionDetailsIdHolder.getKey())
                    .addValue("credentials_id", credentialsIdHolder.getKey())
                    .addValue("track_default_schedule", config.isTrackDefaultSchedule())
                    .addValue("create_time", create_time);

            if (!scheduleNull[0]) {
                presetColumnsList.add("schedule_id");
                presetSqlParameterSource.addValue("schedule_id", config.getSchedule());
            }

            KeyHolder presetIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_preset")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns(presetColumnsList.toArray(new String[0]))
                    .executeAndReturnKeyHolder(presetSqlParameterSource);

            // This rule insert names no sync_from column, so the rule has no source filter value
            // from this importer.
            new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_rule")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("sync_preset_id", "to_zone", "create_time")
                    .execute(new MapSqlParameterSource()
                            .addValue("sync_preset_id", presetIdHolder.getKey())
                            .addValue("to_zone", getDefaultZoneId())
                            .addValue("create_time", create_time)
                    );
        }
    }

    /**
     * Panopta rows have no server address, so no nms_connection_details row is made and the preset
     * has no connection_details_id. The credentials row holds only the token.
     */
    private void migratePanoptaImporterConfigToSyncPreset(long create_time) {
        log.debug("Migrating Panopta importer config to sync preset");
        final boolean[] scheduleNull = new boolean[1];
        List<PanoptaConfig> configs = new JdbcTemplate(dataSource).query("select * from panopta_importer_config",
                (rs, rowNum) -> {
                    PanoptaConfig.PanoptaConfigBuilder configBuilder = PanoptaConfig.builder()
                            .id(rs.getLong("id"))
                            .trackDefaultSchedule(rs.getBoolean("track_default_schedule"))
                            .token(rs.getString("token"))
                            .schedule(rs.getLong("schedule_id"));
                    scheduleNull[0] = rs.wasNull();
                    return configBuilder.build();
                }
        );

        for (PanoptaConfig config : configs) {
            KeyHolder credentialsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_credentials")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("token", "create_time")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("token", config.getToken())
                            .addValue("create_time", create_time)
                    );

            // Without a connection details row, the column list leaves out connection_details_id.
            // The list is otherwise the same as for the other importers.
            ArrayList<String> presetColumnsList = new ArrayList<>(Arrays.asList("importer_type",
                    "opt_lock",
                    "credentials_id",
                    "track_default_schedule",
                    "create_time"));
            MapSqlParameterSource presetSqlParameterSource = new MapSqlParameterSource()
                    .addValue("importer_type", ImporterType.PANOPTA.name())
                    .addValue("opt_lock", 0)
                    .addValue("credentials_id", credentialsIdHolder.getKey())
                    .addValue("track_default_schedule", config.isTrackDefaultSchedule())
                    .addValue("create_time", create_time);

            if (!scheduleNull[0]) {
                presetColumnsList.add("schedule_id");
                presetSqlParameterSource.addValue("schedule_id", config.getSchedule());
            }

            KeyHolder presetIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_preset")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns(presetColumnsList.toArray(new String[0]))
                    .executeAndReturnKeyHolder(presetSqlParameterSource);

            new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_rule")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("sync_preset_id", "sync_from", "to_zone", "create_time")
                    .execute(new MapSqlParameterSource()
                            .addValue("sync_preset_id", presetIdHolder.getKey())
                            .addValue("to_zone", getDefaultZoneId())
                            .addValue("create_time", create_time)
                    );
        }
    }

    /**
     * The same shape as migrateNetxmsImporterConfigToSyncPreset, but it uses a server URL instead
     * of an address and port, takes skip_cert_check from the row, and uses container as sync_from.
     */
    private void migratePRTGImporterConfigToSyncPreset(long create_time) {
        log.debug("Migrating PRTG importer config to sync preset");
        final boolean[] scheduleNull = new boolean[1];
        List<PRTGConfig> configs = new JdbcTemplate(dataSource).query("select * from prtg_importer_config",
                (rs, rowNum) -> {
                    PRTGConfig.PRTGConfigBuilder configBuilder = PRTGConfig.builder()
                            .id(rs.getLong("id"))
                            .trackDefaultSchedule(rs.getBoolean("track_default_schedule"))
                            .serverUrl(rs.getString("server_url"))
                            .username(rs.getString("username"))
                            .password(rs.getString("password"))
                            .container(rs.getString("container"))
                            .skipCertCheck(rs.getBoolean("skip_cert_check"))
                            .schedule(rs.getLong("schedule_id"));
                    scheduleNull[0] = rs.wasNull();
                    return configBuilder.build();
                }
        );

        for (PRTGConfig config : configs) {
            // The column order here differs from the parameter order, which makes no difference
            // because values are bound by name.
            KeyHolder connectionDetailsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_connection_details")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("address", "create_time", "skip_cert_check")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("address", config.getServerUrl())
                            .addValue("skip_cert_check", config.isSkipCertCheck())
                            .addValue("create_time", create_time)
                    );

            KeyHolder credentialsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_credentials")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("username", "password", "create_time")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("username", config.getUsername())
                            .addValue("password", config.getPassword())
                            .addValue("create_time", create_time)
                    );

            ArrayList<String> presetColumnsList = new ArrayList<>(Arrays.asList("importer_type",
                    "opt_lock",
                    "connection_details_id",
                    "credentials_id",
                    "track_default_schedule",
                    "create_time"));
            MapSqlParameterSource presetSqlParameterSource = new MapSqlParameterSource()
                    .addValue("importer_type", ImporterType.PRTG.name())
                    .addValue("opt_lock", 0)
                    .addValue("connection_details_id", connectionDetailsIdHolder.getKey())
                    .addValue("credentials_id", credentialsIdHolder.getKey())
                    .addValue("track_default_schedule", config.isTrackDefaultSchedule())
                    .addValue("create_time", create_time);

            if (!scheduleNull[0]) {
                presetColumnsList.add("schedule_id");
                presetSqlParameterSource.addValue("schedule_id", config.getSchedule());
            }

            KeyHolder presetIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_preset")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns(presetColumnsList.toArray(new String[0]))
                    .executeAndReturnKeyHolder(presetSqlParameterSource);

            new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_rule")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("sync_preset_id", "sync_from", "to_zone", "create_time")
                    .execute(new MapSqlParameterSource()
                            .addValue("sync_preset_id", presetIdHolder.getKey())
                            .addValue("sync_from", config.getContainer())
                            .addValue("to_zone", getDefaultZoneId())
                            .addValue("create_time", create_time)
                    );
        }
    }

    /**
     * The same chain as migratePRTGImporterConfigToSyncPreset, with username and password
     * credentials, skip_cert_check from the row, and observium_group as sync_from.
     */
    private void migrateObserviumImporterConfigToSyncPreset(long create_time) {
        log.debug("Migrating Observium importer config to sync preset");
        final boolean[] scheduleNull = new boolean[1];
        List<ObserviumConfig> configs = new JdbcTemplate(dataSource).query("select * from observium_importer_config",
                (rs, rowNum) -> {
                    ObserviumConfig.ObserviumConfigBuilder configBuilder = ObserviumConfig.builder()
                            .id(rs.getLong("id"))
                            .trackDefaultSchedule(rs.getBoolean("track_default_schedule"))
                            .serverUrl(rs.getString("server_url"))
                            .username(rs.getString("username"))
                            .password(rs.getString("password"))
                            .observiumGroup(rs.getString("observium_group"))
                            .skipCertCheck(rs.getBoolean("skip_cert_check"))
                            .schedule(rs.getLong("schedule_id"));
                    scheduleNull[0] = rs.wasNull();
                    return configBuilder.build();
                }
        );

        for (ObserviumConfig config : configs) {
            KeyHolder connectionDetailsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_connection_details")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("address", "skip_cert_check", "create_time")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("address", config.getServerUrl())
                            .addValue("skip_cert_check", config.isSkipCertCheck())
                            .addValue("create_time", create_time)
                    );

            KeyHolder credentialsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_credentials")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("username", "password", "create_time")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("username", config.getUsername())
                            .addValue("password", config.getPassword())
                            .addValue("create_time", create_time)
                    );

            ArrayList<String> presetColumnsList = new ArrayList<>(Arrays.asList("importer_type",
                    "opt_lock",
                    "connection_details_id",
                    "credentials_id",
                    "track_default_schedule",
                    "create_time"));
            MapSqlParameterSource presetSqlParameterSource = new MapSqlParameterSource()
                    .addValue("importer_type", ImporterType.OBSERVIUM.name())
                    .addValue("opt_lock", 0)
                    .addValue("connection_details_id", connectionDetailsIdHolder.getKey())
                    .addValue("credentials_id", credentialsIdHolder.getKey())
                    .addValue("track_default_schedule", config.isTrackDefaultSchedule())
                    .addValue("create_time", create_time);

            if (!scheduleNull[0]) {
                presetColumnsList.add("schedule_id");
                presetSqlParameterSource.addValue("schedule_id", config.getSchedule());
            }

            KeyHolder presetIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_preset")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns(presetColumnsList.toArray(new String[0]))
                    .executeAndReturnKeyHolder(presetSqlParameterSource);

            new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_rule")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("sync_preset_id", "sync_from", "to_zone", "create_time")
                    .execute(new MapSqlParameterSource()
                            .addValue("sync_preset_id", presetIdHolder.getKey())
                            .addValue("sync_from", config.getObserviumGroup())
                            .addValue("to_zone", getDefaultZoneId())
                            .addValue("create_time", create_time)
                    );
        }
    }

    /**
     * Token credentials as in migratePowercodeImporterConfigToSyncPreset, but it keeps a
     * connection details row with skip_cert_check from the row and uses librenms_group as
     * sync_from.
     */
    private void migrateLibreNMSImporterConfigToSyncPreset(long create_time) {
        log.debug("Migrating LibreNms importer config to sync preset");
        final boolean[] scheduleNull = new boolean[1];
        List<LibreNMSConfig> configs = new JdbcTemplate(dataSource).query("select * from librenms_importer_config",
                (rs, rowNum) -> {
                    LibreNMSConfig.LibreNMSConfigBuilder configBuilder = LibreNMSConfig.builder()
                            .id(rs.getLong("id"))
                            .trackDefaultSchedule(rs.getBoolean("track_default_schedule"))
                            .serverUrl(rs.getString("server_url"))
                            .token(rs.getString("token"))
                            .librenmsGroup(rs.getString("librenms_group"))
                            .skipCertCheck(rs.getBoolean("skip_cert_check"))
                            .schedule(rs.getLong("schedule_id"));
                    scheduleNull[0] = rs.wasNull();
                    return configBuilder.build();
                }
        );

        for (LibreNMSConfig config : configs) {
            KeyHolder connectionDetailsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_connection_details")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("address", "skip_cert_check", "create_time")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("address", config.getServerUrl())
                            .addValue("skip_cert_check", config.isSkipCertCheck())
                            .addValue("create_time", create_time)
                    );

            KeyHolder credentialsIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("nms_credentials")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("token", "create_time")
                    .executeAndReturnKeyHolder(new MapSqlParameterSource()
                            .addValue("token", config.getToken())
                            .addValue("create_time", create_time)
                    );

            ArrayList<String> presetColumnsList = new ArrayList<>(Arrays.asList("importer_type",
                    "opt_lock",
                    "connection_details_id",
                    "credentials_id",
                    "track_default_schedule",
                    "create_time"));
            MapSqlParameterSource presetSqlParameterSource = new MapSqlParameterSource()
                    .addValue("importer_type", ImporterType.LIBRENMS.name())
                    .addValue("opt_lock", 0)
                    .addValue("connection_details_id", connectionDetailsIdHolder.getKey())
                    .addValue("credentials_id", credentialsIdHolder.getKey())
                    .addValue("track_default_schedule", config.isTrackDefaultSchedule())
                    .addValue("create_time", create_time);

            if (!scheduleNull[0]) {
                presetColumnsList.add("schedule_id");
                presetSqlParameterSource.addValue("schedule_id", config.getSchedule());
            }

            KeyHolder presetIdHolder = new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_preset")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns(presetColumnsList.toArray(new String[0]))
                    .executeAndReturnKeyHolder(presetSqlParameterSource);

            new SimpleJdbcInsert(dataSource)
                    .withTableName("sync_rule")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("sync_preset_id", "sync_from", "to_zone", "create_time")
                    .execute(new MapSqlParameterSource()
                            .addValue("sync_preset_id", presetIdHolder.getKey())
                            .addValue("sync_from", config.getLibrenmsGroup())
                            .addValue("to_zone", getDefaultZoneId())
                            .addValue("create_time", create_time)
                    );
        }
    }

    /**
     * Gives every device_credential a fresh random uuid with one update per row, then sets
     * credentials_type with two bulk updates. Their order decides the type of a row where both
     * ssh_key and password are NULL: the first update sets USERNAME_PASSWORD and the second
     * overwrites it with USERNAME_SSH. A row with both values present matches neither update and
     * keeps its previous credentials_type.
     */
    private void setCredentialsUuidAndTypeToAllDeviceCredentials() {
        Collection<Credentials> credentials = new JdbcTemplate(dataSource)
                .query("select id from device_credential",
                        (rs, rowNum) -> Credentials.builder()
                                .id(rs.getLong("id"))
                                .build()
                );

        credentials.forEach(credential -> {
            String sql = "update device_credential set uuid = :uuid where id = :id";
            MapSqlParameterSource parameters = new MapSqlParameterSource();
            parameters.addValue("id", credential.getId());
            // UUID.randomUUID gives a random version-4 value, so values differ per row and per
            // run. Running this step again would give every row a new uuid.
            parameters.addValue("uuid", UUID.randomUUID().toString());
            NamedParameterJdbcTemplate template = new NamedParameterJdbcTemplate(dataSource);
            template.update(sql, parameters);
        });

        // update type of credentials for 'username password', where 'ssh key' is null
        new NamedParameterJdbcTemplate(dataSource).update(
                "update device_credential set credentials_type = :credentialsType where ssh_key is null",
                new MapSqlParameterSource()
                        .addValue("credentialsType", CredentialsType.USERNAME_PASSWORD.name())
        );

        // update type of credentials for 'username ssh', where 'password' is null
        new NamedParameterJdbcTemplate(dataSource).update(
                "update device_credential set credentials_type = :credentialsType where password is null",
                new MapSqlParameterSource()
                        .addValue("credentialsType", CredentialsType.USERNAME_SSH.name())
        );
    }

    /**
     * Gives each tag row its own random uuid. Ids are read first, then one update runs per id.
     */
    private void setUuidToAllTags() {
        Collection<Tag> tags = new JdbcTemplate(dataSource)
                .query("select id from tag",
                        (rs, rowNum) -> Tag.builder()
                                .id(rs.getLong("id"))
                                .build()
                );

        tags.forEach(tag -> {
            String sql = "update tag set uuid = :uuid where id = :id";
            MapSqlParameterSource parameters = new MapSqlParameterSource();
            parameters.addValue("id", tag.getId());
            parameters.addValue("uuid", UUID.randomUUID().toString());
            NamedParameterJdbcTemplate template = new NamedParameterJdbcTemplate(dataSource);
            template.update(sql, parameters);
        });
    }

    /**
     * The same per-row random uuid assignment for cli_mode_change_password. Each row costs one
     * update statement.
     */
    private void setUuidToAllCliModeChangePasswords() {
        Collection<CliModeChangePassword> cliModeChangePasswords = new JdbcTemplate(dataSource)
                .query("select id from cli_mode_change_password",
                        (rs, rowNum) -> CliModeChangePassword.builder()
                                .id(rs.getLong("id"))
                                .build()
                );

        cliModeChangePasswords.forEach(cliPassword -> {
            String sql = "update cli_mode_change_password set uuid = :uuid where id = :id";
            MapSqlParameterSource parameters = new MapSqlParameterSource();
            parameters.addValue("id", cliPassword.getId());
            parameters.addValue("uuid", UUID.randomUUID().toString());
            NamedParameterJdbcTemplate template = new NamedParameterJdbcTemplate(dataSource);
            template.update(sql, parameters);
        });
    }

    /**
     * The same per-row random uuid assignment for api_token. The SQL text is built once outside
     * the loop, and the template is still created per row.
     */
    private void setUuidToAllApiTokens() {
        Collection<ApiToken> apiTokens = new JdbcTemplate(dataSource)
                .query("select id from api_token",
                        (rs, rowNum) -> ApiToken.builder()
                                .id(rs.getLong("id"))
                                .build()
                );

        String sql = "update api_token set uuid = :uuid where id = :id";
        apiTokens.forEach(apiToken -> {
            MapSqlParameterSource parameters = new MapSqlParameterSource();
            parameters.addValue("id", apiToken.getId());
            parameters.addValue("uuid", UUID.randomUUID().toString());
            NamedParameterJdbcTemplate template = new NamedParameterJdbcTemplate(dataSource);
            template.update(sql, parameters);
        });
    }

    /**
     * Reuses findAllPushPresets and ignores the name it maps, then writes one random uuid per
     * preset id.
     */
    private void setUuidToAllPushPresets() {
        Collection<Preset> pushPresets = findAllPushPresets();

        String sql = "update push_preset set uuid = :uuid where id = :id";
        pushPresets.forEach(pushPreset -> {
            MapSqlParameterSource parameters = new MapSqlParameterSource();
            parameters.addValue("id", pushPreset.getId());
            parameters.addValue("uuid", UUID.randomUUID().toString());
            NamedParameterJdbcTemplate template = new NamedParameterJdbcTemplate(dataSource);
            template.update(sql, parameters);
        });
    }

    /**
     * Returns the id of the only zone with is_default true. Zero default zones and several default
     * zones both give null, and callers store that null in sync_rule.to_zone.
     */
    private Long getDefaultZoneId() {
        List<Zone> zones = new JdbcTemplate(dataSource).query("select id from zone where is_default=true",
                (rs, rowNum) -> Zone.builder()
                        .id(rs.getLong("id"))
                        .build());
        if (zones.size() == 1) {
            return zones.get(0).getId();
        }
        return null;
    }

    /**
     * Reads each push_history_job result CLOB as text, keeps only its lines containing "Group",
     * and either deletes the job when nothing is left or writes back canceled and the trimmed
     * result.
     */
    private void updatingPushHistoryJob() {
        log.debug("Fetching all push history jobs");
        // Each result is mapped as a Clob, not as a String, so its text is read from the Clob
        // inside the loop below.
        List<NewPushHistoryJob> jobs = new JdbcTemplate(dataSource).query("select * from push_history_job",
                (rs, rowNum) -> NewPushHistoryJob.builder()
                        .id(rs.getLong("id"))
                        .result(rs.getClob("result"))
                        .build()
        );
        log.debug("Fetched '{}' job(s)", jobs.size());

        jobs.forEach(job -> {
            // Stays null when the CLOB cannot be read. The warning is logged, and the job then
            // takes the empty-result path below and is deleted.
            String jobResult = null;
            try {
                Reader reader = job.getResult().getCharacterStream();
                StringWriter writer = new StringWriter();
                // IOUtils.copy streams the whole character stream into the StringWriter, so the
                // full text is held in memory before it is filtered.
                IOUtils.copy(reader, writer);
                jobResult = writer.toString();
                reader.close();
            } catch (SQLException | IOException e) {
                log.warn("Failed to read job result (clob) '{}'", job.id, e);
            }

            // formatPushHistoryJobResult returns an empty string for null input, so a job whose
            // CLOB could not be read gets an empty result here.
            String refactoredJobResult = formatPushHistoryJobResult(jobResult);

            // Empty means no line of the result contained "Group" in any case, or the CLOB was
            // empty or could not be read. Such jobs are deleted rather than kept with an empty
            // result.
            if (refactoredJobResult.isEmpty()) {
                log.debug("Push history job with empty result");
                String deletePushHistorySqlCommand = "delete from push_history_job where push_history_job.id = :id";
                MapSqlParameterSource mapSqlParameterSource = new MapSqlParameterSource()
                        .addValue("id", job.id);
                new NamedParameterJdbcTemplate(dataSource).update(deletePushHistorySqlCommand, mapSqlParameterSource);
                log.debug("Removed push history job with empty result");
            } else {

                String updatePushHistorySqlCommand = "update push_history_job set canceled = :canceled, result = :result where push_history_job.id = :id";
                // canceled is taken from the full text before filtering, so a "canceled" on a line
                // without "Group" still sets the flag. The trimmed text is written back as a new
                // Clob made by Hibernate's NonContextualLobCreator.
                MapSqlParameterSource mapSqlParameterSource = new MapSqlParameterSource()
                        .addValue("canceled", StringUtils.containsIgnoreCase(jobResult, "canceled"))
                        .addValue("result", NonContextualLobCreator.INSTANCE.createClob(refactoredJobResult))
                        .addValue("id", job.id);
                new NamedParameterJdbcTemplate(dataSource).update(updatePushHistorySqlCommand, mapSqlParameterSource);
            }
        });
    }

    /**
     * Keeps only the lines containing "Group" in any case, each followed by a newline. Example:
     * "Group A: ok\nDevice 3 timeout\ngroup B: canceled" becomes "Group A: ok\ngroup B:
     * canceled\n". Lines are split on \n only, so a \r stays part of its line. Null input gives an
     * empty string.
     */
    private String formatPushHistoryJobResult(String jobResult) {
        StringBuilder formattedJobResultToSave = new StringBuilder();

        if (jobResult != null) {
            Arrays.stream(jobResult.split("\n")).forEach(row -> {
                if (StringUtils.containsIgnoreCase(row, "Group")) {
                    formattedJobResultToSave.append(row).append("\n");
                }
            });
        }

        return formattedJobResultToSave.toString();
    }

    /**
     * Reads every scan_history_job result as a String, then sets canceled and replaces result with
     * the filtered text, one update per job.
     */
    private void updatingScanHistoryJob() {
        log.debug("Fetching all scan history jobs");
        List<ScanHistoryJob> jobs = new JdbcTemplate(dataSource).query("select * from scan_history_job",
                (rs, rowNum) -> ScanHistoryJob.builder()
                        .id(rs.getLong("id"))
                        .result(rs.getString("result"))
                        .build()
        );
        log.debug("Fetched '{}' job(s)", jobs.size());

        jobs.forEach(job -> {
            String jobResult = job.getResult();
            // A NULL result aborts the whole step through this NullPointerException instead of
            // skipping the job. ran wraps it in a RuntimeException after the rollback attempt.
            if (Objects.isNull(jobResult)) {
                log.debug("Network scan job result is null");
                throw new NullPointerException("Failed to update scan history job " + job.getId() + ", because result is null");
            }

            String updateScanHistorySqlCommand = "update scan_history_job set canceled = :canceled, result = :result where scan_history_job.id = :id";
            // canceled is checked case-insensitively against the full text before filtering, as in
            // the push history step.
            MapSqlParameterSource mapSqlParameterSource = new MapSqlParameterSource()
                    .addValue("canceled", StringUtils.containsIgnoreCase(jobResult, "canceled"))
                    .addValue("result", formatScanHistoryJobResult(jobResult))
                    .addValue("id", job.id);
            new NamedParameterJdbcTemplate(dataSource).update(updateScanHistorySqlCommand, mapSqlParameterSource);
        });
    }

    /**
     * Keeps a line only if it is exactly "Scan was denied" or starts with "Device(s)", and both
     * tests are case-sensitive. Example: "Started\nDevice(s) found: 4\nDone" becomes "Device(s)
     * found: 4\n". When no line is kept, a single space is returned instead of an empty string, so
     * result is never written as empty.
     */
    private String formatScanHistoryJobResult(String jobResult) {
        StringBuilder formattedJobResultToSave = new StringBuilder();

        Arrays.stream(jobResult.split("\n")).forEach(row -> {
            if (row.contentEquals("Scan was denied") || StringUtils.startsWith(row, "Device(s)")) {
                formattedJobResultToSave.append(row).append("\n");
            }
        });

        return StringUtils.defaultIfBlank(formattedJobResultToSave.toString(), " ");
    }

    /**
     * Takes the only dependency. Every migration builds its templates from this DataSource when it
     * runs, not here.
     */
    public LiquibaseChangeExecListenerImpl(final DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Keeps the ids returned by the min(c.id) query over device joined with device_connection, and
     * deletes every other device_connection row, including rows whose device_id matches no device.
     * getLong turns a NULL minimum, as from an empty join, into 0.
     */
    private void deleteRedundantDeviceConnections() {

        Collection<Id> deviceConnectionsToKeep = new JdbcTemplate(dataSource)
                .query("select min(c.id) as id from device d join device_connection c on d.id = c.device_id",
                        (rs, rowNum) -> Id.builder()
                                .value(rs.getLong("id"))
                                .build()
                );

        // The kept ids are expanded into the NOT IN list by NamedParameterJdbcTemplate, one
        // placeholder per element.
        new NamedParameterJdbcTemplate(dataSource).update(
                "delete from device_connection where id not in (:deviceConnectionsToKeep)",
                new MapSqlParameterSource()
                        .addValue("deviceConnectionsToKeep", deviceConnectionsToKeep.stream()
                                .map(Id::getValue)
                                .collect(Collectors.toList())));
    }

    /**
     * Reads the settings rows in ascending id order and checks whether any push_preset_id occurs
     * twice. If one does, it reassigns push_preset_id on the settings rows by position against the
     * push_preset ids, which are also in ascending order. If no id repeats, nothing is written.
     */
    private void fixPushAdvancedSettingsToPushPresetReferenceInconsistency() {
        List<PushAdvancedSettings> pushAdvancedSettingsList = new JdbcTemplate(dataSource)
                .query("select id, push_preset_id from push_advanced_settings order by id asc",
                        (rs, rowNum) -> PushAdvancedSettings.builder()
                                .id(rs.getLong("id"))
                                .pushPresetId(rs.getLong("push_preset_id"))
                                .build()
                );
        log.trace("[fixPushAdvancedSettingsToPushPresetReferenceInconsistency] Fetched push advanced settings = '{}'",
                Arrays.toString(pushAdvancedSettingsList.toArray()));

        // the same push preset referenced by more than one settings record means the references are mixed up
        Set<Long> tmp = new HashSet<>();
        // HashSet.add returns false for a value already present, so anyMatch stops at the first
        // push_preset_id seen twice. Example: settings 1→10, 2→10, 3→12 is flagged when the second
        // 10 is added.
        boolean inconsistencyDetected = pushAdvancedSettingsList.stream()
                .map(PushAdvancedSettings::getPushPresetId)
                .anyMatch(pushPresetId -> !tmp.add(pushPresetId));
        log.trace("[fixPushAdvancedSettingsToPushPresetReferenceInconsistency] reference inconsistency detected = '{}'",
                inconsistencyDetected);

        if (inconsistencyDetected) {
            // With presets 10, 11, 12 and the settings above, settings 1 keeps 10, settings 2
            // becomes 11 and settings 3 keeps 12. Streams.zip stops at the shorter stream, so
            // extra settings rows or extra presets are left unchanged.
            List<Id> pushPresetIds = new JdbcTemplate(dataSource)
                    .query("select id from push_preset order by id asc",
                            (rs, rowNum) -> Id.builder()
                                    .value(rs.getLong("id"))
                                    .build()
                    );

            // pair presets and settings by their id order
            Streams.zip(pushPresetIds.stream(), pushAdvancedSettingsList.stream(),
                            (pushPresetId, pushAdvancedSettings) -> PushAdvancedSettings.builder()
                                    .pushPresetId(pushPresetId.getValue())
                                    .id(pushAdvancedSettings.getId())
                                    .build())
                    .forEach(pushAdvancedSettings -> new NamedParameterJdbcTemplate(dataSource).update(
                            "update push_advanced_settings set push_preset_id = :pushPresetId where id = :id",
                            new MapSqlParameterSource()
                                    .addValue("id", pushAdvancedSettings.getId())
                                    .addValue("pushPresetId", pushAdvancedSettings.getPushPresetId())
                    ));
            log.trace("[fixPushAdvancedSettingsToPushPresetReferenceInconsistency] fix applied");
        }
    }

    /**
     * Creates one push_retention row that is disabled, with the policy default as retention_value
     * and opt_lock 0. It does so only when the_group has at least one row, and the group's own
     * columns are not read.
     */
    private void createPushRetention() {
        List<Long> groupIds = new JdbcTemplate(dataSource).queryForList("select id from the_group", Long.class);

        if (!groupIds.isEmpty()) {
            // The assert is checked only with assertions enabled. Without them, one row is
            // inserted whatever the group count.
            assert groupIds.size() == 1 : "Unexpected groups count : " + groupIds.size();

            new SimpleJdbcInsert(dataSource)
                    .withTableName("push_retention")
                    .usingGeneratedKeyColumns("id")
                    .execute(new MapSqlParameterSource()
                            .addValue("create_time", Instant.now().getEpochSecond())
                            .addValue("opt_lock", 0)
                            .addValue("enabled", false)
                            .addValue("policy", RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS)
                            .addValue("retention_value", RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue())
                    );
        }
    }

    /**
     * Only logs. Data written by the migrations is not touched when a change set is rolled back.
     */
    @Override
    public void rolledBack(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {

        log.debug("[rolledBack] Changelog = '{}'. ChangeSet = '{}'",
                databaseChangeLog.getLogicalFilePath(), changeSet.getId());
    }

    /**
     * Logs the failed preconditions and the chosen fail option at debug level. What happens next
     * is left to the option passed in.
     */
    @Override
    public void preconditionFailed(PreconditionFailedException error, PreconditionContainer.FailOption onFail) {

        log.debug("[preconditionFailed] Failed preconditions = '{}'. Failed option = '{}'",
                Arrays.toString(error.getFailedPreconditions().toArray()), onFail.toString());
    }

    /**
     * Logged at warn, one level above a failed precondition, because a precondition errored while
     * it was being evaluated.
     */
    @Override
    public void preconditionErrored(PreconditionErrorException error, PreconditionContainer.ErrorOption onError) {

        log.warn("[preconditionErrored] Failed preconditions = '{}'. Error option = '{}'",
                Arrays.toString(error.getErrorPreconditions().toArray()), onError.toString());
    }

    /**
     * The per-change overload, called for each change inside a change set. It only logs, and data
     * migrations are attached to the change-set overload instead.
     */
    @Override
    public void willRun(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {

        log.debug("[willRun] Changelog = '{}'. ChangeSet = '{}'",
                changeLog.getLogicalFilePath(), changeSet.getId());
    }

    /**
     * The per-change counterpart of ran. It only logs and never checks the exec type.
     */
    @Override
    public void ran(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {

        log.debug("[ran] Changelog = '{}'. ChangeSet = '{}'",
                changeLog.getLogicalFilePath(), changeSet.getId());
    }

    /**
     * Logs only the exception's toString, not its stack trace, at warn level.
     */
    @Override
    public void runFailed(ChangeSet changeSet, DatabaseChangeLog changeLog, Database database, Exception exception) {

        log.warn("[runFailed] Changelog = '{}'. ChangeSet = '{}'. Reason = '{}'",
                changeLog.getLogicalFilePath(), changeSet.getId(), exception.toString());
    }

    /**
     * Holds only the row id read from api_token, which is all setUuidToAllApiTokens needs.
     */
    private static class ApiToken {
        private final Long id;

        ApiToken(final Long id) {
            this.id = id;
        }

        public static ApiToken.ApiTokenBuilder builder() {
            return new ApiToken.ApiTokenBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public static class ApiTokenBuilder {
            private Long id;

            ApiTokenBuilder() {
            }

            public ApiToken.ApiTokenBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            /**
             * An id that was never set stays null in the built object.
             */
            public ApiToken build() {
                return new ApiToken(this.id);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.ApiToken.ApiTokenBuilder(id=" + this.id + ")";
            }
        }
    }

    /**
     * A single Long holder. deleteRedundantDeviceConnections uses it for the kept ids, and the
     * push advanced settings check uses it for the push_preset ids.
     */
    private static class Id {
        private final Long value;

        Id(final Long value) {
            this.value = value;
        }

        public static Id.IdBuilder builder() {
            return new Id.IdBuilder();
        }

        public Long getValue() {
            return this.value;
        }

        public static class IdBuilder {
            private Long value;

            IdBuilder() {
            }

            public Id.IdBuilder value(final Long value) {
                this.value = value;
                return this;
            }

            public Id build() {
                return new Id(this.value);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.Id.IdBuilder(value=" + this.value + ")";
            }
        }
    }

    /**
     * Maps a settings id and its push_preset_id. During the reassignment it is also built in
     * memory to carry the new pair to the update.
     */
    private static class PushAdvancedSettings {
        private final Long id;
        private final Long pushPresetId;

        /**
         * Used by the trace log, which prints the fetched list through Arrays.toString.
         */
        @Override
        public String toString() {
            return "PushAdvancedSettings{" +
                    "id=" + id +
                    ", pushPresetId=" + pushPresetId +
                    '}';
        }

        PushAdvancedSettings(final Long id, final Long pushPresetId) {
            this.id = id;
            this.pushPresetId = pushPresetId;
        }

        public static PushAdvancedSettings.PushAdvancedSettingsBuilder builder() {
            return new PushAdvancedSettings.PushAdvancedSettingsBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public Long getPushPresetId() {
            return this.pushPresetId;
        }

        /**
         * build passes the fields to the constructor by position, so the constructor's parameter
         * order has to stay in step with it.
         */
        public static class PushAdvancedSettingsBuilder {
            private Long id;
            private Long pushPresetId;

            PushAdvancedSettingsBuilder() {
            }

            public PushAdvancedSettings.PushAdvancedSettingsBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public PushAdvancedSettings.PushAdvancedSettingsBuilder pushPresetId(final Long pushPresetId) {
                this.pushPresetId = pushPresetId;
                return this;
            }

            public PushAdvancedSettings build() {
                return new PushAdvancedSettings(this.id, this.pushPresetId);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.PushAdvancedSettings.PushAdvancedSettingsBuilder(id=" + this.id + ", pushPresetId=" + this.pushPresetId + ")";
            }
        }
    }

    /**
     * Holds only the id of a cli_mode_change_password row, used to target the uuid update.
     */
    private static class CliModeChangePassword {
        private final Long id;

        CliModeChangePassword(final Long id) {
            this.id = id;
        }

        public static CliModeChangePassword.CliModeChangePasswordBuilder builder() {
            return new CliModeChangePassword.CliModeChangePasswordBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public static class CliModeChangePasswordBuilder {
            private Long id;

            CliModeChangePasswordBuilder() {
            }

            public CliModeChangePassword.CliModeChangePasswordBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public CliModeChangePassword build() {
                return new CliModeChangePassword(this.id);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.CliModeChangePassword.CliModeChangePasswordBuilder(id=" + this.id + ")";
            }
        }
    }

    /**
     * Holds only the id of a device_credential row. The type update runs as bulk SQL and needs no
     * other field.
     */
    private static class Credentials {
        private final Long id;

        Credentials(final Long id) {
            this.id = id;
        }

        public static Credentials.CredentialsBuilder builder() {
            return new Credentials.CredentialsBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public static class CredentialsBuilder {
            private Long id;

            CredentialsBuilder() {
            }

            public Credentials.CredentialsBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public Credentials build() {
                return new Credentials(this.id);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.Credentials.CredentialsBuilder(id=" + this.id + ")";
            }
        }
    }

    /**
     * Holds only the id of a tag row, used to target the uuid update.
     */
    private static class Tag {
        private final Long id;

        Tag(final Long id) {
            this.id = id;
        }

        public static Tag.TagBuilder builder() {
            return new Tag.TagBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public static class TagBuilder {
            private Long id;

            TagBuilder() {
            }

            public Tag.TagBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public Tag build() {
                return new Tag(this.id);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.Tag.TagBuilder(id=" + this.id + ")";
            }
        }
    }

    /**
     * Public, unlike most of the other row holders. Only findAllPushPresets fills name;
     * createDefaultPushAdvancedSettings leaves it null.
     */
    public static class Preset {
        private final Long id;
        private final String name;

        Preset(final Long id, final String name) {
            this.id = id;
            this.name = name;
        }

        public static Preset.PresetBuilder builder() {
            return new Preset.PresetBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public static class PresetBuilder {
            private Long id;
            private String name;

            PresetBuilder() {
            }

            public Preset.PresetBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public Preset.PresetBuilder name(final String name) {
                this.name = name;
                return this;
            }

            public Preset build() {
                return new Preset(this.id, this.name);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.Preset.PresetBuilder(id=" + this.id + ", name=" + this.name + ")";
            }
        }
    }

    /**
     * One librenms_importer_config row. The mapper passes getLong's primitive result, so schedule
     * holds 0, not null, when the column is NULL; scheduleNull carries the NULL information
     * instead.
     */
    private static class LibreNMSConfig {
        private final Long id;
        private final Long schedule;
        private final boolean trackDefaultSchedule;
        private final String serverUrl;
        private final String token;
        private final String librenmsGroup;
        private final boolean skipCertCheck;

        LibreNMSConfig(final Long id, final Long schedule, final boolean trackDefaultSchedule, final String serverUrl, final String token, final String librenmsGroup, final boolean skipCertCheck) {
            this.id = id;
            this.schedule = schedule;
            this.trackDefaultSchedule = trackDefaultSchedule;
            this.serverUrl = serverUrl;
            this.token = token;
            this.librenmsGroup = librenmsGroup;
            this.skipCertCheck = skipCertCheck;
        }

        public static LibreNMSConfig.LibreNMSConfigBuilder builder() {
            return new LibreNMSConfig.LibreNMSConfigBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public Long getSchedule() {
            return this.schedule;
        }

        public boolean isTrackDefaultSchedule() {
            return this.trackDefaultSchedule;
        }

        public String getServerUrl() {
            return this.serverUrl;
        }

        public String getToken() {
            return this.token;
        }

        public String getLibrenmsGroup() {
            return this.librenmsGroup;
        }

        public boolean isSkipCertCheck() {
            return this.skipCertCheck;
        }

        /**
         * A plain mutable builder. Each setter returns this so the row mapper can chain the calls,
         * and the primitive fields default to false when not set.
         */
        public static class LibreNMSConfigBuilder {
            private Long id;
            private Long schedule;
            private boolean trackDefaultSchedule;
            private String serverUrl;
            private String token;
            private String librenmsGroup;
            private boolean skipCertCheck;

            LibreNMSConfigBuilder() {
            }

            public LibreNMSConfig.LibreNMSConfigBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public LibreNMSConfig.LibreNMSConfigBuilder schedule(final Long schedule) {
                this.schedule = schedule;
                return this;
            }

            public LibreNMSConfig.LibreNMSConfigBuilder trackDefaultSchedule(final boolean trackDefaultSchedule) {
                this.trackDefaultSchedule = trackDefaultSchedule;
                return this;
            }

            public LibreNMSConfig.LibreNMSConfigBuilder serverUrl(final String serverUrl) {
                this.serverUrl = serverUrl;
                return this;
            }

            public LibreNMSConfig.LibreNMSConfigBuilder token(final String token) {
                this.token = token;
                return this;
            }

            public LibreNMSConfig.LibreNMSConfigBuilder librenmsGroup(final String librenmsGroup) {
                this.librenmsGroup = librenmsGroup;
                return this;
            }

            public LibreNMSConfig.LibreNMSConfigBuilder skipCertCheck(final boolean skipCertCheck) {
                this.skipCertCheck = skipCertCheck;
                return this;
            }

            public LibreNMSConfig build() {
                return new LibreNMSConfig(this.id, this.schedule, this.trackDefaultSchedule, this.serverUrl, this.token, this.librenmsGroup, this.skipCertCheck);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.LibreNMSConfig.LibreNMSConfigBuilder(id=" + this.id + ", schedule=" + this.schedule + ", trackDefaultSchedule=" + this.trackDefaultSchedule + ", serverUrl=" + this.serverUrl + ", token=" + this.token + ", librenmsGroup=" + this.librenmsGroup + ", skipCertCheck=" + this.skipCertCheck + ")";
            }
        }
    }

    /**
     * One observium_importer_config row. As with the other importer holders, schedule holds 0 for
     * a NULL schedule_id.
     */
    private static class ObserviumConfig {
        private final Long id;
        private final Long schedule;
        private final boolean trackDefaultSchedule;
        private final String serverUrl;
        private final String username;
        private final String password;
        private final String observiumGroup;
        private final boolean skipCertCheck;

        ObserviumConfig(final Long id, final Long schedule, final boolean trackDefaultSchedule, final String serverUrl, final String username, final String password, final String observiumGroup, final boolean skipCertCheck) {
            this.id = id;
            this.schedule = schedule;
            this.trackDefaultSchedule = trackDefaultSchedule;
            this.serverUrl = serverUrl;
            this.username = username;
            this.password = password;
            this.observiumGroup = observiumGroup;
            this.skipCertCheck = skipCertCheck;
        }

        public static ObserviumConfig.ObserviumConfigBuilder builder() {
            return new ObserviumConfig.ObserviumConfigBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public Long getSchedule() {
            return this.schedule;
        }

        public boolean isTrackDefaultSchedule() {
            return this.trackDefaultSchedule;
        }

        public String getServerUrl() {
            return this.serverUrl;
        }

        public String getUsername() {
            return this.username;
        }

        public String getPassword() {
            return this.password;
        }

        public String getObserviumGroup() {
            return this.observiumGroup;
        }

        public boolean isSkipCertCheck() {
            return this.skipCertCheck;
        }

        /**
         * build hands all eight fields to the constructor by position. Adding a field means
         * changing both in the same order.
         */
        public static class ObserviumConfigBuilder {
            private Long id;
            private Long schedule;
            private boolean trackDefaultSchedule;
            private String serverUrl;
            private String username;
            private String password;
            private String observiumGroup;
            private boolean skipCertCheck;

            ObserviumConfigBuilder() {
            }

            public ObserviumConfig.ObserviumConfigBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public ObserviumConfig.ObserviumConfigBuilder schedule(final Long schedule) {
                this.schedule = schedule;
                return this;
            }

            public ObserviumConfig.ObserviumConfigBuilder trackDefaultSchedule(final boolean trackDefaultSchedule) {
                this.trackDefaultSchedule = trackDefaultSchedule;
                return this;
            }

            public ObserviumConfig.ObserviumConfigBuilder serverUrl(final String serverUrl) {
                this.serverUrl = serverUrl;
                return this;
            }

            public ObserviumConfig.ObserviumConfigBuilder username(final String username) {
                this.username = username;
                return this;
            }

            public ObserviumConfig.ObserviumConfigBuilder password(final String password) {
                this.password = password;
                return this;
            }

            public ObserviumConfig.ObserviumConfigBuilder observiumGroup(final String observiumGroup) {
                this.observiumGroup = observiumGroup;
                return this;
            }

            public ObserviumConfig.ObserviumConfigBuilder skipCertCheck(final boolean skipCertCheck) {
                this.skipCertCheck = skipCertCheck;
                return this;
            }

            public ObserviumConfig build() {
                return new ObserviumConfig(this.id, this.schedule, this.trackDefaultSchedule, this.serverUrl, this.username, this.password, this.observiumGroup, this.skipCertCheck);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.ObserviumConfig.ObserviumConfigBuilder(id=" + this.id + ", schedule=" + this.schedule + ", trackDefaultSchedule=" + this.trackDefaultSchedule + ", serverUrl=" + this.serverUrl + ", username=" + this.username + ", password=" + this.password + ", observiumGroup=" + this.observiumGroup + ", skipCertCheck=" + this.skipCertCheck + ")";
            }
        }
    }

    /**
     * One prtg_importer_config row. container becomes the sync rule's sync_from value.
     */
    private static class PRTGConfig {
        private final Long id;
        private final Long schedule;
        private final boolean trackDefaultSchedule;
        private final String serverUrl;
        private final String username;
        private final String password;
        private final String container;
        private final boolean skipCertCheck;

        PRTGConfig(final Long id, final Long schedule, final boolean trackDefaultSchedule, final String serverUrl, final String username, final String password, final String container, final boolean skipCertCheck) {
            this.id = id;
            this.schedule = schedule;
            this.trackDefaultSchedule = trackDefaultSchedule;
            this.serverUrl = serverUrl;
            this.username = username;
            this.password = password;
            this.container = container;
            this.skipCertCheck = skipCertCheck;
        }

        public static PRTGConfig.PRTGConfigBuilder builder() {
            return new PRTGConfig.PRTGConfigBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public Long getSchedule() {
            return this.schedule;
        }

        public boolean isTrackDefaultSchedule() {
            return this.trackDefaultSchedule;
        }

        public String getServerUrl() {
            return this.serverUrl;
        }

        public String getUsername() {
            return this.username;
        }

        public String getPassword() {
            return this.password;
        }

        public String getContainer() {
            return this.container;
        }

        public boolean isSkipCertCheck() {
            return this.skipCertCheck;
        }

        public static class PRTGConfigBuilder {
            private Long id;
            private Long schedule;
            private boolean trackDefaultSchedule;
            private String serverUrl;
            private String username;
            private String password;
            private String container;
            private boolean skipCertCheck;

            PRTGConfigBuilder() {
            }

            public PRTGConfig.PRTGConfigBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public PRTGConfig.PRTGConfigBuilder schedule(final Long schedule) {
                this.schedule = schedule;
                return this;
            }

            public PRTGConfig.PRTGConfigBuilder trackDefaultSchedule(final boolean trackDefaultSchedule) {
                this.trackDefaultSchedule = trackDefaultSchedule;
                return this;
            }

            public PRTGConfig.PRTGConfigBuilder serverUrl(final String serverUrl) {
                this.serverUrl = serverUrl;
                return this;
            }

            public PRTGConfig.PRTGConfigBuilder username(final String username) {
                this.username = username;
                return this;
            }

            public PRTGConfig.PRTGConfigBuilder password(final String password) {
                this.password = password;
                return this;
            }

            public PRTGConfig.PRTGConfigBuilder container(final String container) {
                this.container = container;
                return this;
            }

            public PRTGConfig.PRTGConfigBuilder skipCertCheck(final boolean skipCertCheck) {
                this.skipCertCheck = skipCertCheck;
                return this;
            }

            public PRTGConfig build() {
                return new PRTGConfig(this.id, this.schedule, this.trackDefaultSchedule, this.serverUrl, this.username, this.password, this.container, this.skipCertCheck);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.PRTGConfig.PRTGConfigBuilder(id=" + this.id + ", schedule=" + this.schedule + ", trackDefaultSchedule=" + this.trackDefaultSchedule + ", serverUrl=" + this.serverUrl + ", username=" + this.username + ", password=" + this.password + ", container=" + this.container + ", skipCertCheck=" + this.skipCertCheck + ")";
            }
        }
    }

    /**
     * One panopta_importer_config row, with no server or username fields. Only the token reaches
     * nms_credentials.
     */
    private static class PanoptaConfig {
        private final Long id;
        private final Long schedule;
        private final boolean trackDefaultSchedule;
        private final String token;

        PanoptaConfig(final Long id, final Long schedule, final boolean trackDefaultSchedule, final String token) {
            this.id = id;
            this.schedule = schedule;
            this.trackDefaultSchedule = trackDefaultSchedule;
            this.token = token;
        }

        public static PanoptaConfig.PanoptaConfigBuilder builder() {
            return new PanoptaConfig.PanoptaConfigBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public Long getSchedule() {
            return this.schedule;
        }

        public boolean isTrackDefaultSchedule() {
            return this.trackDefaultSchedule;
        }

        public String getToken() {
            return this.token;
        }

        public static class PanoptaConfigBuilder {
            private Long id;
            private Long schedule;
            private boolean trackDefaultSchedule;
            private String token;

            PanoptaConfigBuilder() {
            }

            public PanoptaConfig.PanoptaConfigBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public PanoptaConfig.PanoptaConfigBuilder schedule(final Long schedule) {
                this.schedule = schedule;
                return this;
            }

            public PanoptaConfig.PanoptaConfigBuilder trackDefaultSchedule(final boolean trackDefaultSchedule) {
                this.trackDefaultSchedule = trackDefaultSchedule;
                return this;
            }

            public PanoptaConfig.PanoptaConfigBuilder token(final String token) {
                this.token = token;
                return this;
            }

            public PanoptaConfig build() {
                return new PanoptaConfig(this.id, this.schedule, this.trackDefaultSchedule, this.token);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.PanoptaConfig.PanoptaConfigBuilder(id=" + this.id + ", schedule=" + this.schedule + ", trackDefaultSchedule=" + this.trackDefaultSchedule + ", token=" + this.token + ")";
            }
        }
    }

    /**
     * One power_code_config row. Its token and server URL are split into a credentials row and a
     * connection details row.
     */
    private static class PowercodeConfig {
        private final Long id;
        private final Long schedule;
        private final boolean trackDefaultSchedule;
        private final String serverUrl;
        private final String token;
        private final boolean skipCertCheck;

        PowercodeConfig(final Long id, final Long schedule, final boolean trackDefaultSchedule, final String serverUrl, final String token, final boolean skipCertCheck) {
            this.id = id;
            this.schedule = schedule;
            this.trackDefaultSchedule = trackDefaultSchedule;
            this.serverUrl = serverUrl;
            this.token = token;
            this.skipCertCheck = skipCertCheck;
        }

        public static PowercodeConfig.PowercodeConfigBuilder builder() {
            return new PowercodeConfig.PowercodeConfigBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public Long getSchedule() {
            return this.schedule;
        }

        public boolean isTrackDefaultSchedule() {
            return this.trackDefaultSchedule;
        }

        public String getServerUrl() {
            return this.serverUrl;
        }

        public String getToken() {
            return this.token;
        }

        public boolean isSkipCertCheck() {
            return this.skipCertCheck;
        }

        public static class PowercodeConfigBuilder {
            private Long id;
            private Long schedule;
            private boolean trackDefaultSchedule;
            private String serverUrl;
            private String token;
            private boolean skipCertCheck;

            PowercodeConfigBuilder() {
            }

            public PowercodeConfig.PowercodeConfigBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public PowercodeConfig.PowercodeConfigBuilder schedule(final Long schedule) {
                this.schedule = schedule;
                return this;
            }

            public PowercodeConfig.PowercodeConfigBuilder trackDefaultSchedule(final boolean trackDefaultSchedule) {
                this.trackDefaultSchedule = trackDefaultSchedule;
                return this;
            }

            public PowercodeConfig.PowercodeConfigBuilder serverUrl(final String serverUrl) {
                this.serverUrl = serverUrl;
                return this;
            }

            public PowercodeConfig.PowercodeConfigBuilder token(final String token) {
                this.token = token;
                return this;
            }

            public PowercodeConfig.PowercodeConfigBuilder skipCertCheck(final boolean skipCertCheck) {
                this.skipCertCheck = skipCertCheck;
                return this;
            }

            public PowercodeConfig build() {
                return new PowercodeConfig(this.id, this.schedule, this.trackDefaultSchedule, this.serverUrl, this.token, this.skipCertCheck);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.PowercodeConfig.PowercodeConfigBuilder(id=" + this.id + ", schedule=" + this.schedule + ", trackDefaultSchedule=" + this.trackDefaultSchedule + ", serverUrl=" + this.serverUrl + ", token=" + this.token + ", skipCertCheck=" + this.skipCertCheck + ")";
            }
        }
    }

    /**
     * One zabbix_importer_config row. The two priority fields are the only values that go to
     * nms_advanced_settings.
     */
    private static class ZabbixConfig {
        private final Long id;
        private final Long schedule;
        private final boolean trackDefaultSchedule;
        private final String serverUrl;
        private final String username;
        private final String password;
        private final String zabbixGroup;
        private final boolean skipCertCheck;
        private final String addressPriority;
        private final String descriptionPriority;

        ZabbixConfig(final Long id, final Long schedule, final boolean trackDefaultSchedule, final String serverUrl, final String username, final String password, final String zabbixGroup, final boolean skipCertCheck, final String addressPriority, final String descriptionPriority) {
            this.id = id;
            this.schedule = schedule;
            this.trackDefaultSchedule = trackDefaultSchedule;
            this.serverUrl = serverUrl;
            this.username = username;
            this.password = password;
            this.zabbixGroup = zabbixGroup;
            this.skipCertCheck = skipCertCheck;
            this.addressPriority = addressPriority;
            this.descriptionPriority = descriptionPriority;
        }

        public static ZabbixConfig.ZabbixConfigBuilder builder() {
            return new ZabbixConfig.ZabbixConfigBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public Long getSchedule() {
            return this.schedule;
        }

        public boolean isTrackDefaultSchedule() {
            return this.trackDefaultSchedule;
        }

        public String getServerUrl() {
            return this.serverUrl;
        }

        public String getUsername() {
            return this.username;
        }

        public String getPassword() {
            return this.password;
        }

        public String getZabbixGroup() {
            return this.zabbixGroup;
        }

        public boolean isSkipCertCheck() {
            return this.skipCertCheck;
        }

        public String getAddressPriority() {
            return this.addressPriority;
        }

        public String getDescriptionPriority() {
            return this.descriptionPriority;
        }

        public static class ZabbixConfigBuilder {
            private Long id;
            private Long schedule;
            private boolean trackDefaultSchedule;
            private String serverUrl;
            private String username;
            private String password;
            private String zabbixGroup;
            private boolean skipCertCheck;
            private String addressPriority;
            private String descriptionPriority;

            ZabbixConfigBuilder() {
            }

            public ZabbixConfig.ZabbixConfigBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public ZabbixConfig.ZabbixConfigBuilder schedule(final Long schedule) {
                this.schedule = schedule;
                return this;
            }

            public ZabbixConfig.ZabbixConfigBuilder trackDefaultSchedule(final boolean trackDefaultSchedule) {
                this.trackDefaultSchedule = trackDefaultSchedule;
                return this;
            }

            public ZabbixConfig.ZabbixConfigBuilder serverUrl(final String serverUrl) {
                this.serverUrl = serverUrl;
                return this;
            }

            public ZabbixConfig.ZabbixConfigBuilder username(final String username) {
                this.username = username;
                return this;
            }

            public ZabbixConfig.ZabbixConfigBuilder password(final String password) {
                this.password = password;
                return this;
            }

            public ZabbixConfig.ZabbixConfigBuilder zabbixGroup(final String zabbixGroup) {
                this.zabbixGroup = zabbixGroup;
                return this;
            }

            public ZabbixConfig.ZabbixConfigBuilder skipCertCheck(final boolean skipCertCheck) {
                this.skipCertCheck = skipCertCheck;
                return this;
            }

            public ZabbixConfig.ZabbixConfigBuilder addressPriority(final String addressPriority) {
                this.addressPriority = addressPriority;
                return this;
            }

            public ZabbixConfig.ZabbixConfigBuilder descriptionPriority(final String descriptionPriority) {
                this.descriptionPriority = descriptionPriority;
                return this;
            }

            public ZabbixConfig build() {
                return new ZabbixConfig(this.id, this.schedule, this.trackDefaultSchedule, this.serverUrl, this.username, this.password, this.zabbixGroup, this.skipCertCheck, this.addressPriority, this.descriptionPriority);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.ZabbixConfig.ZabbixConfigBuilder(id=" + this.id + ", schedule=" + this.schedule + ", trackDefaultSchedule=" + this.trackDefaultSchedule + ", serverUrl=" + this.serverUrl + ", username=" + this.username + ", password=" + this.password + ", zabbixGroup=" + this.zabbixGroup + ", skipCertCheck=" + this.skipCertCheck + ", addressPriority=" + this.addressPriority + ", descriptionPriority=" + this.descriptionPriority + ")";
            }
        }
    }

    /**
     * One netxms_importer_config row. port is an Integer filled from getInt, so a NULL server_port
     * becomes 0, not null.
     */
    private static class NetxmsConfig {
        private final Long id;
        private final Long schedule;
        private final boolean trackDefaultSchedule;
        private final String serverAddress;
        private final Integer port;
        private final String username;
        private final String password;
        private final String container;

        NetxmsConfig(final Long id, final Long schedule, final boolean trackDefaultSchedule, final String serverAddress, final Integer port, final String username, final String password, final String container) {
            this.id = id;
            this.schedule = schedule;
            this.trackDefaultSchedule = trackDefaultSchedule;
            this.serverAddress = serverAddress;
            this.port = port;
            this.username = username;
            this.password = password;
            this.container = container;
        }

        public static NetxmsConfig.NetxmsConfigBuilder builder() {
            return new NetxmsConfig.NetxmsConfigBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public Long getSchedule() {
            return this.schedule;
        }

        public boolean isTrackDefaultSchedule() {
            return this.trackDefaultSchedule;
        }

        public String getServerAddress() {
            return this.serverAddress;
        }

        public Integer getPort() {
            return this.port;
        }

        public String getUsername() {
            return this.username;
        }

        public String getPassword() {
            return this.password;
        }

        public String getContainer() {
            return this.container;
        }

        public static class NetxmsConfigBuilder {
            private Long id;
            private Long schedule;
            private boolean trackDefaultSchedule;
            private String serverAddress;
            private Integer port;
            private String username;
            private String password;
            private String container;

            NetxmsConfigBuilder() {
            }

            public NetxmsConfig.NetxmsConfigBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public NetxmsConfig.NetxmsConfigBuilder schedule(final Long schedule) {
                this.schedule = schedule;
                return this;
            }

            public NetxmsConfig.NetxmsConfigBuilder trackDefaultSchedule(final boolean trackDefaultSchedule) {
                this.trackDefaultSchedule = trackDefaultSchedule;
                return this;
            }

            public NetxmsConfig.NetxmsConfigBuilder serverAddress(final String serverAddress) {
                this.serverAddress = serverAddress;
                return this;
            }

            public NetxmsConfig.NetxmsConfigBuilder port(final Integer port) {
                this.port = port;
                return this;
            }

            public NetxmsConfig.NetxmsConfigBuilder username(final String username) {
                this.username = username;
                return this;
            }

            public NetxmsConfig.NetxmsConfigBuilder password(final String password) {
                this.password = password;
                return this;
            }

            public NetxmsConfig.NetxmsConfigBuilder container(final String container) {
                this.container = container;
                return this;
            }

            public NetxmsConfig build() {
                return new NetxmsConfig(this.id, this.schedule, this.trackDefaultSchedule, this.serverAddress, this.port, this.username, this.password, this.container);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.NetxmsConfig.NetxmsConfigBuilder(id=" + this.id + ", schedule=" + this.schedule + ", trackDefaultSchedule=" + this.trackDefaultSchedule + ", serverAddress=" + this.serverAddress + ", port=" + this.port + ", username=" + this.username + ", password=" + this.password + ", container=" + this.container + ")";
            }
        }
    }

    /**
     * fetchZones fills all three fields, while getDefaultZoneId fills only id and leaves the rest
     * null.
     */
    private static class Zone {
        private final Long id;
        private final String accessKey;
        private final String coreId;

        Zone(final Long id, final String accessKey, final String coreId) {
            this.id = id;
            this.accessKey = accessKey;
            this.coreId = coreId;
        }

        public static Zone.ZoneBuilder builder() {
            return new Zone.ZoneBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public String getAccessKey() {
            return this.accessKey;
        }

        public String getCoreId() {
            return this.coreId;
        }

        public static class ZoneBuilder {
            private Long id;
            private String accessKey;
            private String coreId;

            ZoneBuilder() {
            }

            public Zone.ZoneBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public Zone.ZoneBuilder accessKey(final String accessKey) {
                this.accessKey = accessKey;
                return this;
            }

            public Zone.ZoneBuilder coreId(final String coreId) {
                this.coreId = coreId;
                return this;
            }

            public Zone build() {
                return new Zone(this.id, this.accessKey, this.coreId);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.Zone.ZoneBuilder(id=" + this.id + ", accessKey=" + this.accessKey + ", coreId=" + this.coreId + ")";
            }
        }
    }

    /**
     * An output_group_device row's id and address. The address is matched exactly against
     * device.address.
     */
    public static class OutputGroupDevice {
        private final Long id;
        private final String address;

        OutputGroupDevice(final Long id, final String address) {
            this.id = id;
            this.address = address;
        }

        public static LiquibaseChangeExecListenerImpl.OutputGroupDevice.OutputGroupDeviceBuilder builder() {
            return new LiquibaseChangeExecListenerImpl.OutputGroupDevice.OutputGroupDeviceBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public String getAddress() {
            return this.address;
        }

        public static class OutputGroupDeviceBuilder {
            private Long id;
            private String address;

            OutputGroupDeviceBuilder() {
            }

            public LiquibaseChangeExecListenerImpl.OutputGroupDevice.OutputGroupDeviceBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.OutputGroupDevice.OutputGroupDeviceBuilder address(final String address) {
                this.address = address;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.OutputGroupDevice build() {
                return new LiquibaseChangeExecListenerImpl.OutputGroupDevice(this.id, this.address);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.OutputGroupDevice.OutputGroupDeviceBuilder(id=" + this.id + ", address=" + this.address + ")";
            }
        }
    }

    /**
     * Holds only a push_output_group id, used to fetch that group's devices.
     */
    public static class OutputGroup {
        private final Long id;

        OutputGroup(final Long id) {
            this.id = id;
        }

        public static LiquibaseChangeExecListenerImpl.OutputGroup.OutputGroupBuilder builder() {
            return new LiquibaseChangeExecListenerImpl.OutputGroup.OutputGroupBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public static class OutputGroupBuilder {
            private Long id;

            OutputGroupBuilder() {
            }

            public LiquibaseChangeExecListenerImpl.OutputGroup.OutputGroupBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.OutputGroup build() {
                return new LiquibaseChangeExecListenerImpl.OutputGroup(this.id);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.OutputGroup.OutputGroupBuilder(id=" + this.id + ")";
            }
        }
    }

    /**
     * A device row's id, uuid and address. uuid may be null or blank, in which case copyDeviceUuid
     * writes "-1" instead.
     */
    public static class Device {
        private final Long id;
        private final String uuid;
        private final String address;

        Device(final Long id, final String uuid, final String address) {
            this.id = id;
            this.uuid = uuid;
            this.address = address;
        }

        public static LiquibaseChangeExecListenerImpl.Device.DeviceBuilder builder() {
            return new LiquibaseChangeExecListenerImpl.Device.DeviceBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public String getUuid() {
            return this.uuid;
        }

        public String getAddress() {
            return this.address;
        }

        public static class DeviceBuilder {
            private Long id;
            private String uuid;
            private String address;

            DeviceBuilder() {
            }

            public LiquibaseChangeExecListenerImpl.Device.DeviceBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.Device.DeviceBuilder uuid(final String uuid) {
                this.uuid = uuid;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.Device.DeviceBuilder address(final String address) {
                this.address = address;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.Device build() {
                return new LiquibaseChangeExecListenerImpl.Device(this.id, this.uuid, this.address);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.Device.DeviceBuilder(id=" + this.id + ", uuid=" + this.uuid + ", address=" + this.address + ")";
            }
        }
    }

    /**
     * A scan_history_job id with its result text. A null result makes updatingScanHistoryJob
     * throw.
     */
    private static class ScanHistoryJob {
        private final Long id;
        private final String result;

        ScanHistoryJob(final Long id, final String result) {
            this.id = id;
            this.result = result;
        }

        public static LiquibaseChangeExecListenerImpl.ScanHistoryJob.ScanHistoryJobBuilder builder() {
            return new LiquibaseChangeExecListenerImpl.ScanHistoryJob.ScanHistoryJobBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public String getResult() {
            return this.result;
        }

        public static class ScanHistoryJobBuilder {
            private Long id;
            private String result;

            ScanHistoryJobBuilder() {
            }

            public LiquibaseChangeExecListenerImpl.ScanHistoryJob.ScanHistoryJobBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.ScanHistoryJob.ScanHistoryJobBuilder result(final String result) {
                this.result = result;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.ScanHistoryJob build() {
                return new LiquibaseChangeExecListenerImpl.ScanHistoryJob(this.id, this.result);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.ScanHistoryJob.ScanHistoryJobBuilder(id=" + this.id + ", result=" + this.result + ")";
            }
        }
    }

    /**
     * Holds the Clob itself, not its text. The text is read later, inside updatingPushHistoryJob's
     * loop.
     */
    private static class NewPushHistoryJob {
        private final Long id;
        private final Clob result;

        NewPushHistoryJob(final Long id, final Clob result) {
            this.id = id;
            this.result = result;
        }

        public static LiquibaseChangeExecListenerImpl.NewPushHistoryJob.NewPushHistoryJobBuilder builder() {
            return new LiquibaseChangeExecListenerImpl.NewPushHistoryJob.NewPushHistoryJobBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public Clob getResult() {
            return this.result;
        }

        public static class NewPushHistoryJobBuilder {
            private Long id;
            private Clob result;

            NewPushHistoryJobBuilder() {
            }

            public LiquibaseChangeExecListenerImpl.NewPushHistoryJob.NewPushHistoryJobBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.NewPushHistoryJob.NewPushHistoryJobBuilder result(final Clob result) {
                this.result = result;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.NewPushHistoryJob build() {
                return new LiquibaseChangeExecListenerImpl.NewPushHistoryJob(this.id, this.result);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.NewPushHistoryJob.NewPushHistoryJobBuilder(id=" + this.id + ", result=" + this.result + ")";
            }
        }
    }

    /**
     * Carries the result2 text of a push_history_job, which is copied into its result column.
     */
    private static class PushHistoryJob {
        private final Long id;
        private final String result;

        PushHistoryJob(final Long id, final String result) {
            this.id = id;
            this.result = result;
        }

        public static LiquibaseChangeExecListenerImpl.PushHistoryJob.PushHistoryJobBuilder builder() {
            return new LiquibaseChangeExecListenerImpl.PushHistoryJob.PushHistoryJobBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public String getResult() {
            return this.result;
        }

        public static class PushHistoryJobBuilder {
            private Long id;
            private String result;

            PushHistoryJobBuilder() {
            }

            public LiquibaseChangeExecListenerImpl.PushHistoryJob.PushHistoryJobBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.PushHistoryJob.PushHistoryJobBuilder result(final String result) {
                this.result = result;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.PushHistoryJob build() {
                return new LiquibaseChangeExecListenerImpl.PushHistoryJob(this.id, this.result);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.PushHistoryJob.PushHistoryJobBuilder(id=" + this.id + ", result=" + this.result + ")";
            }
        }
    }

    /**
     * The fields are primitive ints, so a NULL day count arrives as 0, and migrateRetention then
     * writes it as disabled with retention 0.
     */
    private static class Group {
        private final int backupRetentionValue;
        private final int historyJobRetentionValue;

        Group(final int backupRetentionValue, final int historyJobRetentionValue) {
            this.backupRetentionValue = backupRetentionValue;
            this.historyJobRetentionValue = historyJobRetentionValue;
        }

        public static LiquibaseChangeExecListenerImpl.Group.GroupBuilder builder() {
            return new LiquibaseChangeExecListenerImpl.Group.GroupBuilder();
        }

        public int getBackupRetentionValue() {
            return this.backupRetentionValue;
        }

        public int getHistoryJobRetentionValue() {
            return this.historyJobRetentionValue;
        }

        public static class GroupBuilder {
            private int backupRetentionValue;
            private int historyJobRetentionValue;

            GroupBuilder() {
            }

            public LiquibaseChangeExecListenerImpl.Group.GroupBuilder backupRetentionValue(final int backupRetentionValue) {
                this.backupRetentionValue = backupRetentionValue;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.Group.GroupBuilder historyJobRetentionValue(final int historyJobRetentionValue) {
                this.historyJobRetentionValue = historyJobRetentionValue;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.Group build() {
                return new LiquibaseChangeExecListenerImpl.Group(this.backupRetentionValue, this.historyJobRetentionValue);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.Group.GroupBuilder(backupRetentionValue=" + this.backupRetentionValue + ", historyJobRetentionValue=" + this.historyJobRetentionValue + ")";
            }
        }
    }

    /**
     * A schedule id paired with the periodicity DTO rebuilt from its columns, which is fed to the
     * cron conversion.
     */
    private static class Schedule {
        private final Long id;
        private final SchedulePeriodicityDto schedulePeriodicityDto;

        Schedule(final Long id, final SchedulePeriodicityDto schedulePeriodicityDto) {
            this.id = id;
            this.schedulePeriodicityDto = schedulePeriodicityDto;
        }

        public static LiquibaseChangeExecListenerImpl.Schedule.ScheduleBuilder builder() {
            return new LiquibaseChangeExecListenerImpl.Schedule.ScheduleBuilder();
        }

        public Long getId() {
            return this.id;
        }

        public SchedulePeriodicityDto getSchedulePeriodicityDto() {
            return this.schedulePeriodicityDto;
        }

        public static class ScheduleBuilder {
            private Long id;
            private SchedulePeriodicityDto schedulePeriodicityDto;

            ScheduleBuilder() {
            }

            public LiquibaseChangeExecListenerImpl.Schedule.ScheduleBuilder id(final Long id) {
                this.id = id;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.Schedule.ScheduleBuilder schedulePeriodicityDto(final SchedulePeriodicityDto schedulePeriodicityDto) {
                this.schedulePeriodicityDto = schedulePeriodicityDto;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.Schedule build() {
                return new LiquibaseChangeExecListenerImpl.Schedule(this.id, this.schedulePeriodicityDto);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.Schedule.ScheduleBuilder(id=" + this.id + ", schedulePeriodicityDto=" + this.schedulePeriodicityDto + ")";
            }
        }
    }

    /**
     * A generic pair of link-table ids. In the connector config copies, id is the legacy config id
     * and id2 the port id; only id2 is used.
     */
    private static class ManyToMany {
        private final long id;
        private final long id2;

        ManyToMany(final long id, final long id2) {
            this.id = id;
            this.id2 = id2;
        }

        public static LiquibaseChangeExecListenerImpl.ManyToMany.ManyToManyBuilder builder() {
            return new LiquibaseChangeExecListenerImpl.ManyToMany.ManyToManyBuilder();
        }

        public long getId() {
            return this.id;
        }

        public long getId2() {
            return this.id2;
        }

        public static class ManyToManyBuilder {
            private long id;
            private long id2;

            ManyToManyBuilder() {
            }

            public LiquibaseChangeExecListenerImpl.ManyToMany.ManyToManyBuilder id(final long id) {
                this.id = id;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.ManyToMany.ManyToManyBuilder id2(final long id2) {
                this.id2 = id2;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.ManyToMany build() {
                return new LiquibaseChangeExecListenerImpl.ManyToMany(this.id, this.id2);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.ManyToMany.ManyToManyBuilder(id=" + this.id + ", id2=" + this.id2 + ")";
            }
        }
    }

    /**
     * An account_id and tag_id pair from tag_account. The fields are primitive longs, so a NULL
     * column arrives as 0.
     */
    private static class AccTag {
        private final long accId;
        private final long tagId;

        AccTag(final long accId, final long tagId) {
            this.accId = accId;
            this.tagId = tagId;
        }

        public static LiquibaseChangeExecListenerImpl.AccTag.AccTagBuilder builder() {
            return new LiquibaseChangeExecListenerImpl.AccTag.AccTagBuilder();
        }

        public long getAccId() {
            return this.accId;
        }

        public long getTagId() {
            return this.tagId;
        }

        public static class AccTagBuilder {
            private long accId;
            private long tagId;

            AccTagBuilder() {
            }

            public LiquibaseChangeExecListenerImpl.AccTag.AccTagBuilder accId(final long accId) {
                this.accId = accId;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.AccTag.AccTagBuilder tagId(final long tagId) {
                this.tagId = tagId;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.AccTag build() {
                return new LiquibaseChangeExecListenerImpl.AccTag(this.accId, this.tagId);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.AccTag.AccTagBuilder(accId=" + this.accId + ", tagId=" + this.tagId + ")";
            }
        }
    }

    /**
     * Holds the id and subnets text of a network_scan_config row.
     */
    private static class NetworkScanConfig {
        private final long id;
        private final String subnets;

        NetworkScanConfig(final long id, final String subnets) {
            this.id = id;
            this.subnets = subnets;
        }

        public static LiquibaseChangeExecListenerImpl.NetworkScanConfig.NetworkScanConfigBuilder builder() {
            return new LiquibaseChangeExecListenerImpl.NetworkScanConfig.NetworkScanConfigBuilder();
        }

        public long getId() {
            return this.id;
        }

        public String getSubnets() {
            return this.subnets;
        }

        public static class NetworkScanConfigBuilder {
            private long id;
            private String subnets;

            NetworkScanConfigBuilder() {
            }

            public LiquibaseChangeExecListenerImpl.NetworkScanConfig.NetworkScanConfigBuilder id(final long id) {
                this.id = id;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.NetworkScanConfig.NetworkScanConfigBuilder subnets(final String subnets) {
                this.subnets = subnets;
                return this;
            }

            public LiquibaseChangeExecListenerImpl.NetworkScanConfig build() {
                return new LiquibaseChangeExecListenerImpl.NetworkScanConfig(this.id, this.subnets);
            }

            public String toString() {
                return "LiquibaseChangeExecListenerImpl.NetworkScanConfig.NetworkScanConfigBuilder(id=" + this.id + ", subnets=" + this.subnets + ")";
            }
        }
    }
}
