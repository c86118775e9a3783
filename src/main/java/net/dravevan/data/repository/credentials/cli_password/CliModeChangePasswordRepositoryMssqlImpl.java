package net.dravevan.data.repository.credentials.cli_password;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.querydsl.core.types.dsl.Expressions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.DataProperties;
import net.dravevan.data.schema.credentials.QCliModeChangePasswordEntity;
import net.dravevan.data.schema.device.QDeviceConnectionEntity;
import net.dravevan.data.schema.device.QDeviceEntity;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * MSSQL database version of {@link CliModeChangePasswordRepositoryDefaultImpl}.
 *
 */
@Repository
public class CliModeChangePasswordRepositoryMssqlImpl extends CliModeChangePasswordRepositoryDefaultImpl {

    @NonNull
    private final DataProperties dataProperties;

    public CliModeChangePasswordRepositoryMssqlImpl(@NonNull final DataProperties dataProperties) {
        this.dataProperties = dataProperties;
    }

    /**
     * Deletes in one statement per partition and returns the summed row count. An empty list runs
     * no statement and returns 0. Lists.partition rejects a partition size below 1, so the
     * configured maximum must be at least 1.
     */
    @Override
    public long deleteAllByIdentityIn(@NonNull List<Identity> cliModeChangePasswordIdentities) {
        long deletedCount = 0;

        // split collection to the partitions to avoid exceeding the MSSQL max number of query parameters
        List<List<Identity>> partitions = Lists.partition(cliModeChangePasswordIdentities, dataProperties.getMssqlMaxParameterCount());
        for (List<Identity> partition : partitions) {
            long deleted = delete(QCliModeChangePasswordEntity.cliModeChangePasswordEntity)
                    .where(asWhere(partition))
                    .execute();
            deletedCount += deleted;
        }
        return deletedCount;
    }

    /**
     * Each partition is queried through the parent implementation. The merged ids are re-sorted
     * ascending because ordering from separate queries only holds within one partition.
     */
    @Override
    public Collection<Long> findAllByIdentityIn(@NonNull List<Identity> identities) {
        // split collection to the partitions to avoid exceeding the MSSQL max number of query parameters
        return Lists.partition(identities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(super::findAllByIdentityIn)
                .flatMap(Collection::stream)
                .sorted(Comparator.comparingLong(Long::longValue))
                .collect(Collectors.toCollection(LinkedList::new));
    }

    /**
     * Clears every binding to the given credentials on the devices that use them, and returns
     * those device ids. A null accountId skips the access check.
     */
    @Override
    public Result<Set<Long>> processAffectedDevicesByCliModeChangePasswordsDeletion(@NonNull List<Identity> credentialIdentities, Long accountId) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QDeviceConnectionEntity deviceConnection = QDeviceConnectionEntity.deviceConnectionEntity;

        // extract ids from identities
        List<Long> credentialIds = credentialIdentities.stream().map(Identity::getId).collect(Collectors.toList());

        // split collection to the partitions to avoid exceeding the MSSQL max number of query parameters;
        // the lookup below binds each partition four times
        List<List<Long>> cliIdsPartitions = Lists.partition(credentialIds, Math.max(1, dataProperties.getMssqlMaxParameterCount() / 4));

        // find devices bound and prepare for credential to be removed
        List<Long> affectedDeviceIds = new ArrayList<>();
        for (List<Long> cliIdsPartition : cliIdsPartitions) {
            // Left join so devices without connections still match on their own bound passwords. A
            // device matched through several connections appears once per joined row.
            affectedDeviceIds.addAll(Objects.requireNonNull(getQuerydsl())
                    .createQuery()
                    .select(device.id)
                    .from(device)
                    .leftJoin(device.deviceConnections, deviceConnection)
                    .where(Expressions.anyOf(
                            deviceConnection.enablePassword.id.in(cliIdsPartition),
                            deviceConnection.configurePassword.id.in(cliIdsPartition),
                            device.boundEnablePassword.id.in(cliIdsPartition),
                            device.boundConfigurePassword.id.in(cliIdsPartition)
                    ))
                    .fetch());
        }

        // split collection to the partitions to avoid exceeding the MSSQL max number of query parameters;
        // the connection delete binds a device partition with a password partition twice
        List<List<Long>> deviceIdsPartitions = Lists.partition(affectedDeviceIds, Math.max(1, dataProperties.getMssqlMaxParameterCount() / 2));

        // check if devices are manageable by the user
        if (accountId != null) {
            for (List<Long> devicePartition : deviceIdsPartitions) {
                // Access is checked for every device partition before any device is modified.
                if (CollectionUtils.isNotEmpty(devicePartition) && !hasAccountAccessToDevices(accountId, devicePartition)) {
                    return Result.failure(net.dravevan.common.lang.Error.error(DataErrorCodes.ENTITY_UNREMOVABLE,
                            DataMessages.CLI_MODE_CHANGE_PASSWORD_USED_BY_INACCESSIBLE_DEVICES.toString()));
                }
            }
        }

        // remove found bindings
        for (List<Long> devicePartition : deviceIdsPartitions) {
            // After the bound fields are cleared, the connection rows of these devices that
            // reference the deleted credentials are deleted.
            if (CollectionUtils.isNotEmpty(devicePartition)) {
                // Every credential partition is paired with this device partition. Only bound
                // fields pointing at one of the deleted credentials are nulled, and other bindings
                // stay.
                for (List<Long> cliIdsPartition : cliIdsPartitions) {
                    // remove all credential bindings on devices if the credentials will be deleted
                    // remove all bindings from device entity
                    update(device)
                            .set(device.boundEnablePassword, Expressions.nullExpression())
                            .where(device.id.in(devicePartition).and(device.boundEnablePassword.id.in(cliIdsPartition)))
                            .execute();

                    update(device)
                            .set(device.boundConfigurePassword, Expressions.nullExpression())
                            .where(device.id.in(devicePartition).and(device.boundConfigurePassword.id.in(cliIdsPartition)))
                            .execute();

                    // remove the bindings to the deleted credentials from device connection entities
                    delete(deviceConnection)
                            .where(deviceConnection.device.id.in(devicePartition).and(deviceConnection.enablePassword.id.in(cliIdsPartition)
                                    .or(deviceConnection.configurePassword.id.in(cliIdsPartition))))
                            .execute();
                }
            }
        }

        // The set drops the duplicate device ids produced by the join.
        return Result.success(Sets.newHashSet(affectedDeviceIds));
    }
}
