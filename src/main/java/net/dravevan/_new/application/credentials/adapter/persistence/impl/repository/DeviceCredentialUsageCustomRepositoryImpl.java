/*
 * Removes DeviceCredentialUsage rows in bulk with Querydsl delete statements, selecting them by
 * the device credentials, devices or connector config groups they belong to. Each public method
 * returns 0 for an empty set without running a query; otherwise it runs one delete, logs the count
 * at trace level and returns it as an int. The two private helpers split an Identity set into
 * numeric ids and, for identities with no id, uuids, so each identity is matched by one key only.
 */
package net.dravevan._new.application.credentials.adapter.persistence.impl.repository;

import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.schema.DeviceCredentialUsage;
import net.dravevan.schema.QConnectorConfig;
import net.dravevan.schema.QDeviceCredentialUsage;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;

@Slf4j
public class DeviceCredentialUsageCustomRepositoryImpl extends QuerydslRepositorySupport
        implements DeviceCredentialUsageCustomRepository {

    /**
     * Binds the Querydsl support to DeviceCredentialUsage, which delete(usage) relies on.
     */
    public DeviceCredentialUsageCustomRepositoryImpl() {
        super(DeviceCredentialUsage.class);
    }

    @Override
    public int deleteAllByDeviceCredentials(@NonNull Set<Identity> credentialIdentities) {

        // An empty set short-circuits to 0 with a log entry and issues no statement.
        if (credentialIdentities.isEmpty()) {
            log.trace("[deleteAllByDeviceCredentials] removed '{}' device credentials usages, credential identities = '{}'",
                    0, Arrays.toString(credentialIdentities.toArray()));
            return 0;
        }

        final QDeviceCredentialUsage usage = QDeviceCredentialUsage.deviceCredentialUsage;

        // A row matches on either path: for identities {id 5} and {id null, uuid u1}, rows whose
        // credential id is 5 or whose credential uuid is u1 are deleted.
        final long deleted = delete(usage)
                .where(Expressions.anyOf(
                        usage.deviceCredential.id.in(extractIds(credentialIdentities)),
                        usage.deviceCredential.uuid.in(extractUuids(credentialIdentities))
                ))
                .execute();

        log.trace("[deleteAllByDeviceCredentials] removed '{}' device credentials usages, credential identities = '{}'",
                deleted, Arrays.toString(credentialIdentities.toArray()));

        // The long count is narrowed to int; values above Integer.MAX_VALUE would not survive the
        // cast.
        return (int) deleted;
    }

    @Override
    public int deleteAllByDevices(@NonNull Set<Identity> deviceIdentities) {

        if (deviceIdentities.isEmpty()) {
            log.trace("[deleteAllByDevices] removed '{}' device credentials usages, device identities = '{}'",
                    0, Arrays.toString(deviceIdentities.toArray()));
            return 0;
        }

        final QDeviceCredentialUsage usage = QDeviceCredentialUsage.deviceCredentialUsage;

        // Same id-or-uuid match as for credentials, applied to the usage's device.
        final long deleted = delete(usage)
                .where(Expressions.anyOf(
                        usage.device.id.in(extractIds(deviceIdentities)),
                        usage.device.uuid.in(extractUuids(deviceIdentities))
                ))
                .execute();

        log.trace("[deleteAllByDevices] removed '{}' device credentials usages, device identities = '{}'",
                deleted, Arrays.toString(deviceIdentities.toArray()));

        return (int) deleted;
    }

    @Override
    public int deleteAllByConnectorConfigGroups(@NonNull Set<Identity> connectorConfigGroupIdentities) {

        if (connectorConfigGroupIdentities.isEmpty()) {
            log.trace("[deleteAllByConnectorConfigGroups] removed '{}' device credentials usages, connector config group identities = '{}'",
                    0, Arrays.toString(connectorConfigGroupIdentities.toArray()));
            return 0;
        }

        final QDeviceCredentialUsage usage = QDeviceCredentialUsage.deviceCredentialUsage;
        final QConnectorConfig connectorConfig = QConnectorConfig.connectorConfig;

        // Matches through a subquery of connector config ids in the given groups; only group ids
        // are used, so an identity carrying just a uuid selects nothing.
        final long deleted = delete(usage)
                .where(
                        usage.connectorConfig.id.in(
                                JPAExpressions.select(connectorConfig.id)
                                        .from(connectorConfig)
                                        .where(connectorConfig.connectorConfigGroup.id.in(extractIds(connectorConfigGroupIdentities)))
                        )
                )
                .execute();

        log.trace("[deleteAllByConnectorConfigGroups] removed '{}' device credentials usages, device identities = '{}'",
                deleted, Arrays.toString(connectorConfigGroupIdentities.toArray()));

        return (int) deleted;
    }

    /**
     * Ids of all identities that have one; identities without an id are dropped here and picked up
     * by extractUuids.
     */
    private Set<Long> extractIds(@NonNull Set<Identity> identities) {
        return identities.stream()
                .map(Identity::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    /**
     * Uuids only of identities lacking an id, so an identity with both is matched by id alone; a
     * null uuid is skipped.
     */
    private Set<String> extractUuids(@NonNull Set<Identity> identities) {
        return identities.stream()
                .filter(e -> Objects.isNull(e.getId()))
                .map(Identity::getUuid)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }
}
