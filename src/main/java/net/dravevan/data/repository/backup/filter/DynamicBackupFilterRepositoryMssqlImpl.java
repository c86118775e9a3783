/*
 * Runs dynamic backup filter deletes and lookups for MSSQL by splitting long identity lists into
 * chunks no larger than the configured MSSQL parameter limit, with one query per chunk. Each
 * method first turns identities into numeric ids with an inherited helper, then builds each
 * chunk's query with inherited query builders. Deletes add up the counts returned for the chunks.
 * Finds collect the rows of every chunk into one list, and pageOf then cuts the requested page
 * from that list in memory. All other repository methods come unchanged from the default
 * implementation.
 */
package net.dravevan.data.repository.backup.filter;

import com.google.common.collect.Lists;
import com.querydsl.jpa.JPQLQuery;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.DataProperties;
import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.support.PageableExecutionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class DynamicBackupFilterRepositoryMssqlImpl extends DynamicBackupFilterRepositoryDefaultImpl {

    @NonNull
    private final DataProperties dataProperties;

    @Override
    public Long deleteAllByIdentityIn(@NonNull List<Identity> backupFilterIdentities) {
        // An empty list returns 0 without touching the database.
        if (backupFilterIdentities.isEmpty()) {
            return 0L;
        }

        List<Long> backupFilterIds = getIds(backupFilterIdentities);
        // Guava's partition rejects a limit of zero or less, so the configured value must be
        // positive. With a limit of 1000, 2500 ids become chunks of 1000, 1000 and 500, and the
        // result is the sum of their three delete counts.
        List<List<Long>> partitions = Lists.partition(backupFilterIds, dataProperties.getMssqlMaxParameterCount());

        long totalDeleted = 0L;
        for (List<Long> partition : partitions) {
            totalDeleted += deleteBackupFilterByIdsQuery(partition);
        }

        return totalDeleted;
    }

    @Override
    public Page<DynamicBackupFilterEntity> findAllByIdentityIn(@NonNull List<Identity> backupFilterIdentities, @NonNull Pageable pageable) {
        // Empty input returns an empty page with a total of 0 and runs no query.
        if (backupFilterIdentities.isEmpty()) {
            return PageableExecutionUtils.getPage(new ArrayList<>(), pageable, () -> 0L);
        }

        List<Long> backupFilterIds = getIds(backupFilterIdentities);

        List<DynamicBackupFilterEntity> backupFilters = new LinkedList<>();
        // One query per chunk of at most the configured parameter limit. The sort of the pageable is
        // applied to each chunk's query, and the rows of all chunks are added to one list.
        List<List<Long>> idPartitions = Lists.partition(backupFilterIds, dataProperties.getMssqlMaxParameterCount());

        for (List<Long> partition : idPartitions) {
            JPQLQuery<DynamicBackupFilterEntity> query = findAllByFilterIdsQuery(partition);
            // A null Querydsl helper throws NullPointerException before the first chunk's query is
            // fetched.
            Objects.requireNonNull(this.getQuerydsl()).applySorting(pageable.getSort(), query);

            backupFilters.addAll(query.fetch());
        }

        // The requested page is cut from the rows collected across all chunks, with the total taken
        // as the number of rows collected.
        return PageableExecutionUtils.getPage(pageOf(backupFilters, pageable), pageable, backupFilters::size);
    }

    @Override
    public Page<DynamicBackupFilterEntity> findAllByTagIdentityIn(@NonNull List<Identity> tagIdentities, @NonNull Pageable pageable) {
        // Uses the same chunking as findAllByIdentityIn, except that the chunks hold tag ids and
        // each query selects filters by tag.
        if (tagIdentities.isEmpty()) {
            return PageableExecutionUtils.getPage(new ArrayList<>(), pageable, () -> 0L);
        }

        // Tag identities are turned into ids with the same inherited helper that the filter
        // identities use.
        List<Long> tagIds = getIds(tagIdentities);

        List<DynamicBackupFilterEntity> backupFilters = new LinkedList<>();
        List<List<Long>> idPartitions = Lists.partition(tagIds, dataProperties.getMssqlMaxParameterCount());

        for (List<Long> partition : idPartitions) {
            JPQLQuery<DynamicBackupFilterEntity> query = findAllByTagIdsQuery(partition);
            Objects.requireNonNull(this.getQuerydsl()).applySorting(pageable.getSort(), query);

            backupFilters.addAll(query.fetch());
        }

        return PageableExecutionUtils.getPage(pageOf(backupFilters, pageable), pageable, backupFilters::size);
    }

    @Override
    public Page<DynamicBackupFilterEntity> findAllByTagIdentityInAndFilterType(@NonNull BackupFilterType filterType, @NonNull List<Identity> tagIdentities, @NonNull Pageable pageable) {
        if (tagIdentities.isEmpty()) {
            return PageableExecutionUtils.getPage(new ArrayList<>(), pageable, () -> 0L);
        }

        List<Long> tagIds = getIds(tagIdentities);

        List<DynamicBackupFilterEntity> backupFilters = new LinkedList<>();
        // The ids are copied into a new ArrayList first, and Guava's partitions are views over
        // that copy.
        List<List<Long>> idPartitions = Lists.partition(new ArrayList<>(tagIds), dataProperties.getMssqlMaxParameterCount());

        for (List<Long> partitionIds : idPartitions) {
            // Each chunk's query combines the filter type with that chunk's tag ids, so every
            // chunk is limited to the same type.
            JPQLQuery<DynamicBackupFilterEntity> query = findAllByTagIdAndFilterTypeQuery(filterType, partitionIds);
            Objects.requireNonNull(this.getQuerydsl()).applySorting(pageable.getSort(), query);

            backupFilters.addAll(query.fetch());
        }

        return PageableExecutionUtils.getPage(pageOf(backupFilters, pageable), pageable, backupFilters::size);
    }

    /**
     * Returns the list itself when the pageable is unpaged, and otherwise a copy of the page's
     * slice. Offset 20 with page size 10 over 25 rows gives rows 20 to 24. Offset 40 over 25 rows
     * clamps both bounds to 25 and gives an empty list.
     */
    private static <T> List<T> pageOf(List<T> rows, Pageable pageable) {
        if (pageable.isUnpaged()) {
            return rows;
        }
        int from = (int) Math.min(pageable.getOffset(), rows.size());
        // Widening from to long before adding the page size stops the sum overflowing int.
        // Clamping both bounds to rows.size() keeps the int casts in range.
        int to = (int) Math.min((long) from + pageable.getPageSize(), rows.size());
        return new ArrayList<>(rows.subList(from, to));
    }

    public DynamicBackupFilterRepositoryMssqlImpl(@NonNull final DataProperties dataProperties) {
        this.dataProperties = dataProperties;
    }
}
