/*
 * Runs the device-credential repository operations against SQL Server by splitting identity and id
 * lists into chunks no larger than the configured parameter limit and issuing one query per chunk.
 * Reads merge the chunk results, and deletes add up the row counts from each chunk. Removing
 * credentials from devices first finds every affected device and checks the account's access to
 * all of them. Only then does it unbind the credentials and remove the connections, and it returns
 * the affected device ids. Every chunk size comes from the DataProperties given to the
 * constructor.
 */
package net.dravevan.data.repository.credentials.device_credentials;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.querydsl.core.types.dsl.Expressions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.DataProperties;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.credentials.QDeviceCredentialEntity;
import net.dravevan.data.schema.device.QDeviceConnectionEntity;
import net.dravevan.data.schema.device.QDeviceEntity;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Repository;

@Repository
public class DeviceCredentialRepositoryMssqlImpl extends DeviceCredentialRepositoryDefaultImpl {

    /**
     * Supplies the SQL Server parameter limit, read on every call; Guava's Lists.partition rejects
     * a chunk size below one, so a limit of zero makes every call that passes it directly throw.
     */
    @NonNull
    private final DataProperties dataProperties;

    public DeviceCredentialRepositoryMssqlImpl(@NonNull final DataProperties dataProperties) {
        this.dataProperties = dataProperties;
    }

    @Override
    public long deleteAllByIdentityIn(@NonNull List<Identity> credentialIdentities) {

        // Running total of rows removed across all chunks; an empty list yields no chunks and the
        // method returns 0.
        long deletedCount = 0;

        // Example: 2500 identities with a limit of 1000 give chunks of 1000, 1000 and 500, so
        // three DELETE statements run and their counts are summed.
        List<List<Identity>> partitions = Lists.partition(credentialIdentities, dataProperties.getMssqlMaxParameterCount());

        for (List<Identity> partition : partitions) {
            final long deleted = delete(QDeviceCredentialEntity.deviceCredentialEntity)
                    .where(asWhere(partition))
                    .execute();
            deletedCount += deleted;
        }

        return deletedCount;
    }

    @Override
    public Page<DeviceCredentialEntity> findAllByIdentityIn(final List<Identity> identities) {
        // Below the limit the inherited single query is used; a list exactly at the limit takes
        // the chunked path as one chunk.
        if (identities.size() < dataProperties.getMssqlMaxParameterCount()) {
            return super.findAllByIdentityIn(identities);
        }

        // Collects rows from every chunk; they arrive grouped by chunk, hence the sort below.
        final List<DeviceCredentialEntity> result = new LinkedList<>();
        final List<List<Identity>> partitions = Lists.partition(identities, dataProperties.getMssqlMaxParameterCount());

        for (final List<Identity> partition : partitions) {
            result.addAll(getFindAllQuery().where(asWhere(partition)).fetch());
        }

        // Sorting by id gives one ascending order across chunks, and the whole list is returned as
        // a single unpaged PageImpl.
        result.sort(Comparator.comparingLong(DeviceCredentialEntity::getId));
        return new PageImpl<>(result);
    }

    @Override
    public Result<List<Long>> processAffectedDevicesByDeviceCredentialsDeletion(@NonNull List<Identity> identities, Long accountId) {
        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        final QDeviceConnectionEntity deviceConnection = QDeviceConnectionEntity.deviceConnectionEntity;

        // Only the numeric id of each identity is used here; uuids are not looked up.
        final List<Long> credentialIds = identities.stream().map(Identity::getId).collect(Collectors.toList());
        // Each credential id is bound once per IN clause, so a chunk holds at most half the limit.
        final List<List<Long>> credentialIdsPartitions = Lists.partition(credentialIds, Math.max(1, dataProperties.getMssqlMaxParameterCount() / 2));

        // A device can come back several times, once per matching connection or chunk and again
        // through its bound credential, so duplicates are removed below.
        final List<Long> affectedDeviceIds = new ArrayList<>();
        for (final List<Long> credentialPartition : credentialIdsPartitions) {
            // The left join keeps devices without connections, so a device matched only through
            // its bound credential is still found.
            affectedDeviceIds.addAll(Objects.requireNonNull(getQuerydsl()).createQuery()
                    .select(device.id)
                    .from(device)
                    .leftJoin(device.deviceConnections, deviceConnection)
                    .where(Expressions.anyOf(
                            deviceConnection.deviceCredential.id.in(credentialPartition),
                            device.boundDeviceCredential.id.in(credentialPartition)
                    ))
                    .fetch());
        }

        // Device ids are chunked by the same limit because the access check binds them as
        // parameters.
        final List<Long> distinctDeviceIds = affectedDeviceIds.stream().distinct().collect(Collectors.toList());
        final List<List<Long>> deviceIdsPartitions = Lists.partition(distinctDeviceIds, dataProperties.getMssqlMaxParameterCount());

        // A null accountId skips the access check. Every device partition is checked before any
        // device is modified.
        for (List<Long> devicePartition : deviceIdsPartitions) {
            // Example: for account 4 with 1500 affected devices and a limit of 1000, two access
            // checks run, and the first denial returns ENTITY_UNREMOVABLE before anything is
            // changed.
            if (accountId != null && CollectionUtils.isNotEmpty(devicePartition) && !hasAccountAccessToDevices(accountId, devicePartition)) {
                return Result.failure(net.dravevan.common.lang.Error.error(DataErrorCodes.ENTITY_UNREMOVABLE, DataMessages.CREDENTIALS_USED_BY_INACCESSIBLE_DEVICES.toString()));
            }
        }

        // Only bound credentials and connections that use the given credentials are removed. All
        // devices holding them are among the affected devices checked above.
        for (final List<Long> credentialPartition : credentialIdsPartitions) {
            // Clears the bound credential on every device holding one of this chunk's credentials,
            // so no device keeps pointing at them.
            update(device)
                    .set(device.boundDeviceCredential, Expressions.nullExpression())
                    .where(device.boundDeviceCredential.id.in(credentialPartition))
                    .execute();

            // Removes the connections that use these credentials; the devices themselves are kept.
            delete(deviceConnection)
                    .where(deviceConnection.deviceCredential.id.in(credentialPartition))
                    .execute();
        }

        // Returns the deduplicated affected device ids in first-found order, even when no rows
        // were changed.
        return Result.success(distinctDeviceIds);
    }

    @Override
    public RemainingAndToRemoveCredentialsResponse getRemainingAndToRemoveCredentials(@NonNull final List<Identity> credentialsIdentities) {
        final QDeviceCredentialEntity deviceCredential = QDeviceCredentialEntity.deviceCredentialEntity;

        // Chunked like the other lookups; only ids of credentials that actually exist are
        // collected.
        final List<List<Identity>> partitions = Lists.partition(credentialsIdentities, dataProperties.getMssqlMaxParameterCount());

        final List<Long> actualCredentialsIds = new ArrayList<>();
        for (final List<Identity> partition : partitions) {
            actualCredentialsIds.addAll(Objects.requireNonNull(getQuerydsl()).createQuery()
                    .select(deviceCredential.id)
                    .from(deviceCredential)
                    .where(asWhere(partition))
                    .fetch());
        }

        // If nothing matched, the bare builder result is returned: remainingCount 0 and an empty
        // id set, not the table total.
        if (CollectionUtils.isNotEmpty(actualCredentialsIds)) {
            // Counts every credential row in the table, with no filter.
            final long allCount = Objects.requireNonNull(getQuerydsl()).createQuery()
                    .select(deviceCredential.id)
                    .from(deviceCredential)
                    .fetchCount();

            // Example: 10 credentials in the table and matches 3, 5 and 5 (one row reached through
            // duplicate identities) give the id set {3, 5} and a remainingCount of 8.
            return RemainingAndToRemoveCredentialsResponse.builder()
                    .remainingCount(allCount - Sets.newHashSet(actualCredentialsIds).size())
                    .actualIdsToRemove(Sets.newHashSet(actualCredentialsIds))
                    .build();
        }

        return RemainingAndToRemoveCredentialsResponse.builder().build();
    }

}
