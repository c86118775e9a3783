/*
 * MSSQL variant of the output-group device repository. Identity-list operations split the list
 * into chunks of dataProperties.getMssqlMaxParameterCount() with Guava's Lists.partition, run the
 * parent's method on each chunk and combine the results. The filtering-if-required count and
 * listing are redeclared with private helpers that escape '[' in the search text before building
 * the LIKE conditions on the inherited base query.
 */
package net.dravevan.data.repository.job.push.output_group_device;

import com.google.common.collect.Lists;
import com.querydsl.core.types.dsl.Expressions;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.DataProperties;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.QOutputGroupDeviceEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.util.Streamable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Repository
@RequiredArgsConstructor
public class OutputGroupDeviceRepositoryMSSQLImpl extends OutputGroupDeviceRepositoryDefaultImpl {

    /**
     * Supplies the per-statement parameter limit; Lombok's RequiredArgsConstructor injects it
     * through the constructor.
     */
    @NonNull
    private final DataProperties dataProperties;

    // identities are processed in chunks to stay within the MSSQL query parameter limit
    @Override
    public long deleteAllByPushOutputGroupIdentityIn(@NonNull List<Identity> outputGroupIdentities) {
        // Example: with a limit of 1000 and 2500 identities, chunks of 1000, 1000 and 500 give
        // three deletes whose row counts are summed; an empty list gives no chunks and 0.
        var partitionedIdentities = Lists.partition(outputGroupIdentities, dataProperties.getMssqlMaxParameterCount());
        return partitionedIdentities.stream()
                .mapToLong(partition -> super.deleteAllByPushOutputGroupIdentityIn(partition))
                .sum();
    }

    @Override
    public Page<OutputGroupDeviceEntity> findAllByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities) {
        var partitionedIdentities = Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount());

        // Each chunk returns at most one default-sized page; the pages are merged, sorted by
        // entity id and wrapped in a PageImpl whose total is just the merged size.
        return new PageImpl<>(partitionedIdentities.stream()
                .map(partition -> super.findAllByDeviceIdentityIn(partition))
                .flatMap(Streamable::stream)
                .sorted(Comparator.comparingLong(AbstractEntity::getId))
                .collect(Collectors.toList()));
    }

    @Override
    public long updateZoneNumberByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull String zoneNumber) {
        // Update counts are summed across chunks, each writing the same zone number.
        var partitionedIdentities = Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount());
        return partitionedIdentities.stream()
                .mapToLong(partition -> super.updateZoneNumberByDeviceIdentityIn(partition, zoneNumber))
                .sum();
    }

    @Override
    public long updateAddressAndDescriptionByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, String address, String description) {
        List<List<Identity>> partitionedIdentities = Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount());
        // Chunked the same way; the parent's null rules for address and description apply within
        // every chunk.
        return partitionedIdentities.stream()
                .mapToLong(partition -> super.updateAddressAndDescriptionByDeviceIdentityIn(partition, address, description))
                .sum();
    }

    @Transactional(readOnly = true)
    @Override
    public long doCountOutputGroupDevicesUsingFilteringIfRequired(@NonNull Long outputGroupId, @NonNull Long accountId, @Nullable String searchText) {
        // These overrides call this class's private helpers rather than the parent's private ones
        // of the same names, so the '[' escaping applies.
        long matchingDevicesCount = countMatchingDevices(outputGroupId, searchText, accountId);
        if (matchingDevicesCount == 0) {
            matchingDevicesCount = countAllDevices(outputGroupId, accountId);
        }
        return matchingDevicesCount;
    }

    @Transactional(readOnly = true)
    @Override
    public List<OutputGroupDeviceEntity> doGetOutputGroupDevicesUsingFilteringIfRequired(@NonNull Long outputGroupId, @NonNull Pageable pageable, @NonNull Long accountId, @Nullable String searchText) {
        // Zero matches, including null text, returns the unfiltered page; otherwise the text is
        // non-null, which the replace call in doApplyFilterAndGetOutputGroupDevices needs.
        long matchingDevicesCount = countMatchingDevices(outputGroupId, searchText, accountId);
        if (matchingDevicesCount == 0) {
            return doGetAllDevices(outputGroupId, pageable, accountId, searchText);
        }
        return doApplyFilterAndGetOutputGroupDevices(outputGroupId, pageable, accountId, searchText);
    }

    private List<OutputGroupDeviceEntity> doGetAllDevices(@NonNull Long outputGroupId,
                                                          @NonNull Pageable pageable,
                                                          @NonNull Long accountId,
                                                          @Nullable String searchText) {
        // Fetches the requested window of the group's visible entries without any text condition.
        return createOutputGroupDeviceQuery(outputGroupId, pageable, accountId)
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .fetch();
    }

    private long countAllDevices(Long outputGroupId, Long accountId) {
        return createOutputGroupDeviceQuery(outputGroupId, null, accountId).fetchCount();
    }

    private long countMatchingDevices(Long outputGroupId, String searchText, Long accountId) {
        // A null searchText counts as no match, so callers fall back to all devices.
        if (searchText == null) {
            return 0;
        }
        QOutputGroupDeviceEntity device = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        // '[' opens a character class in MSSQL LIKE patterns, so it is escaped
        searchText = searchText.replace("[", "[[]");
        // Example: "rack[2]" becomes "rack[[]2]", where "[[]" is a class holding only '[', so the
        // bracket is matched literally in the inherited base query.
        return super.createOutputGroupDeviceQuery(outputGroupId, null, accountId)
                .where(Expressions.anyOf(
                        device.address.containsIgnoreCase(searchText),
                        device.description.containsIgnoreCase(searchText)
                ))
                .fetchCount();
    }

    private List<OutputGroupDeviceEntity> doApplyFilterAndGetOutputGroupDevices(
            @NonNull Long outputGroupId,
            @NonNull Pageable pageable,
            @NonNull Long accountId,
            @Nullable String searchText) {
        QOutputGroupDeviceEntity device = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        // Escaped the same way as in countMatchingDevices so the listed rows match those counted;
        // searchText is non-null here because this path runs only after a positive match count.
        searchText = searchText.replace("[", "[[]");
        return createOutputGroupDeviceQuery(outputGroupId,
                pageable,
                accountId)
                .where(Expressions.anyOf(
                        device.address.containsIgnoreCase(searchText),
                        device.description.containsIgnoreCase(searchText)
                ))
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .fetch();
    }
}
