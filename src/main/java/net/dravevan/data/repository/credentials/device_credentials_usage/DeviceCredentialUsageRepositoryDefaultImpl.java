/*
 * Deletes credential usage records in bulk with Querydsl, each method in its own transaction. The
 * two helpers split an identity list into a set of numeric ids and a set of uuids. A record
 * matches when its credential or device fits either set. The connector config group delete matches
 * by id only, through a subquery over connector configs.
 */
package net.dravevan.data.repository.credentials.device_credentials_usage;

import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.connector.QConnectorConfigEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialUsageEntity;
import net.dravevan.data.schema.credentials.QDeviceCredentialUsageEntity;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Repository
public class DeviceCredentialUsageRepositoryDefaultImpl extends QuerydslRepositorySupport implements DeviceCredentialUsageRepositoryCustom {

    public DeviceCredentialUsageRepositoryDefaultImpl() {
        super(DeviceCredentialUsageEntity.class);
    }

    /**
     * Deletes all DeviceCredentialUsage records with {@link DeviceCredentialEntity} ids or uuids in the provided credentialIdentities
     *
     * @param credentialIdentities DeviceCredential identities by which we are deleting DeviceCredentialUsages
     * @return number of deleted entities
     */
    @Transactional
    @Override
    public long deleteAllByDeviceCredentialsIdentityIn(final List<Identity> credentialIdentities) {
        // Example: identities (id 7, uuid u1) and (no id, uuid u2) give ids {7} and uuids {u2}, so
        // usages of credential 7 or of the credential with uuid u2 are deleted, and u1 is never
        // checked.
        final QDeviceCredentialUsageEntity usage = QDeviceCredentialUsageEntity.deviceCredentialUsageEntity;

        return delete(usage).where(
                Expressions.anyOf(
                        usage.deviceCredential.id.in(extractIds(credentialIdentities)),
                        usage.deviceCredential.uuid.in(extractUuids(credentialIdentities))
                )
        ).execute();
    }

    /**
     * Deletes all DeviceCredentialUsage records with {@link DeviceEntity} ids or uuids in the provided deviceIdentities
     *
     * @param deviceIdentities Device identities by which we are deleting DeviceCredentialUsages
     * @return number of deleted entities
     */
    @Transactional
    @Override
    public long deleteAllByDeviceIdentityIn(@NonNull final List<Identity> deviceIdentities) {
        final QDeviceCredentialUsageEntity usage = QDeviceCredentialUsageEntity.deviceCredentialUsageEntity;

        // Same id-or-uuid matching as the credential delete, applied to the usage's device.
        return delete(usage).where(
                Expressions.anyOf(
                        usage.device.id.in(extractIds(deviceIdentities)),
                        usage.device.uuid.in(extractUuids(deviceIdentities))
                )
        ).execute();
    }

    @Transactional
    @Override
    public long deleteAllByConnectorConfigGroupIdentityIn(
            @NonNull final List<Identity> connectorConfigGroupIdentities
    ) {
        final QDeviceCredentialUsageEntity usage = QDeviceCredentialUsageEntity.deviceCredentialUsageEntity;
        final QConnectorConfigEntity connectorConfig = QConnectorConfigEntity.connectorConfigEntity;

        // Usages are matched through their connector config: the subquery collects the ids of
        // configs in the given groups, and uuid-only identities add nothing because only ids are
        // extracted.
        return delete(usage).where(
                usage.connectorConfig.id.in(
                        JPAExpressions
                                .select(connectorConfig.id)
                                .from(connectorConfig)
                                .where(
                                        connectorConfig.connectorConfigGroup.id
                                                .in(extractIds(connectorConfigGroupIdentities))
                                )
                )
        ).execute();
    }

    /**
     * Collects the non-null numeric ids into a set, so duplicates collapse and uuid-only
     * identities are dropped.
     */
    Set<Long> extractIds(@NonNull final Collection<Identity> identities) {
        return identities.stream().map(Identity::getId).filter(Objects::nonNull).collect(Collectors.toSet());
    }

    /**
     * Takes a uuid only from identities without an id, so an identity carrying both is matched by
     * id alone; null uuids are dropped.
     */
    Set<String> extractUuids(@NonNull final Collection<Identity> identities) {
        return identities.stream()
                .filter(id -> Objects.isNull(id.getId()))
                .map(Identity::getUuid)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }
}
