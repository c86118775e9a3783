/*
 * Reads, creates and deletes push output groups with QueryDSL over JPA, always scoped to one push
 * preset. Listing and counting share two query builders: one projects each group with its
 * device-row count and applies paging and sorting, the other selects whole group entities for
 * counting. Both keep only device rows that are empty or pass the account's device security check.
 * The in-memory search variants walk those queries in batches of QUERY_LIMIT, run one extra device
 * query per group to test the search text, and apply the page window to matches instead of rows.
 */
package net.dravevan.data.repository.job.push.output_group;

import com.google.common.collect.Lists;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.QueryDslUtils;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.push.QOutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.QPushOutputGroupEntity;
import net.dravevan.data.schema.job.push.QPushPresetEntity;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.Querydsl;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.operation.push.PushError;

@Slf4j
@Repository
public class PushOutputGroupRepositoryDefaultImpl extends QuerydslRepositorySupport implements PushOutputGroupRepositoryCustom {

    /**
     * Batch size for the in-memory search loops; each database round trip returns at most this
     * many groups.
     */
    private static final long QUERY_LIMIT = 500;

    public PushOutputGroupRepositoryDefaultImpl() {
        super(PushOutputGroupEntity.class);
    }

    @Override
    @Transactional
    public void deleteAllByPushPreset(PushPresetEntity pushPreset) {

        log.debug("[deleteAllByPushPreset] preset = '{}'", pushPreset);

        final QPushOutputGroupEntity pushOutputGroup = QPushOutputGroupEntity.pushOutputGroupEntity;
        // Runs as a single JPQL bulk delete, so entities already loaded in the current persistence
        // context are not updated by it.
        final long result = delete(pushOutputGroup).where(pushOutputGroup.pushPreset.eq(pushPreset)).execute();

        log.debug("[delete] deleted '{}'", result);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PushOutputGroupEntity> findById(long id) {

        log.debug("[findById] id = '{}'", id);

        QPushOutputGroupEntity pushOutputGroup = QPushOutputGroupEntity.pushOutputGroupEntity;

        // fetchOne returns null when no row matches, which becomes an empty Optional below.
        PushOutputGroupEntity result = from(pushOutputGroup)
                .where(pushOutputGroup.id.eq(id))
                .fetchOne();

        log.debug("[findById] result = '{}'", result);
        return Optional.ofNullable(result);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PushOutputGroupEntity> findByPushPresetName(@NonNull String name) {

        // The fetch join loads the preset together with each group; fetchFirst has no ordering, so
        // when several groups share the preset name any one of them may be returned.
        return Optional.ofNullable(
                from(QPushOutputGroupEntity.pushOutputGroupEntity)
                        .leftJoin(QPushOutputGroupEntity.pushOutputGroupEntity.pushPreset, QPushPresetEntity.pushPresetEntity)
                        .fetchJoin()
                        .where(QPushOutputGroupEntity.pushOutputGroupEntity.pushPreset.name.eq(name))
                        .fetchFirst()
        );
    }

    @Override
    @Transactional(readOnly = true)
    public Iterable<PushOutputGroupEntity> findAllByPushPreset(PushPresetEntity preset) {

        log.debug("[findAllByPushPreset] preset = '{}'", preset);

        QPushOutputGroupEntity pushOutputGroup = QPushOutputGroupEntity.pushOutputGroupEntity;

        List<PushOutputGroupEntity> result = from(pushOutputGroup)
                .where(pushOutputGroup.pushPreset.eq(preset))
                .fetch();

        log.debug("[findById] result = '{}'", result);
        return result;
    }

    @Override
    @Transactional
    public PushOutputGroupEntity findOrCreatePushOutputGroup(PushPresetEntity preset,
                                                             String name,
                                                             byte[] output,
                                                             PushError error) {

        log.debug("[findOrCreatePushOutputGroup] config ID '{}' , name '{}'", preset.getId(), name);

        QPushOutputGroupEntity og = QPushOutputGroupEntity.pushOutputGroupEntity;

        // Both conditions must hold, so a group is identified by its preset id together with its
        // name; fetchOne throws if more than one group matches the pair.
        BooleanExpression expression = Expressions.allOf(og.pushPreset.id.eq(preset.getId()), og.name.eq(name));

        var outputGroup = from(og)
                .where(expression)
                .fetchOne();

        // Only a missing group is created; an existing one is returned as stored, so the output
        // and error passed in are ignored. For example, a second call with preset 7 and name "ok"
        // returns the group made by the first call, with the first call's output.
        if (outputGroup == null) {

            log.debug("Output group not found, creating new");

            outputGroup = new PushOutputGroupEntity();
            // Creation time is stored as whole seconds since the epoch.
            outputGroup.setCreateTime(Instant.now().getEpochSecond());
            outputGroup.setPushPreset(preset);
            outputGroup.setName(name);
            outputGroup.setOutput(output);
            outputGroup.setError(error);

            Objects.requireNonNull(getEntityManager()).persist(outputGroup);
        }

        log.debug("[findOrCreatePushOutputGroup] result = '{}'", outputGroup);
        return outputGroup;
    }

    @Override
    @Transactional(readOnly = true)
    public List<PushOutputGroupEntity> getPushOutputGroups(@NonNull Long pushPresetId) {

        log.debug("[getPushOutputGroups] config ID '{}' ", pushPresetId);

        var outputGroup = QPushOutputGroupEntity.pushOutputGroupEntity;
        var outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;

        // The results are unmanaged beans with only name and devicesCount filled. The inner join
        // drops groups with no device rows, and grouping by name merges same-named groups: two
        // groups named "A" with 2 and 3 device rows yield one bean "A" with count 5.
        var outputGroups = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(Projections.bean(PushOutputGroupEntity.class,
                        outputGroup.name,
                        outputGroupDevice.count().intValue().as("devicesCount")))
                .from(outputGroup)
                .join(outputGroup.outputGroupDevices, outputGroupDevice)
                .where(outputGroup.pushPreset.id.eq(pushPresetId))
                .groupBy(outputGroup.name)
                .fetch();

        log.debug("[getPushOutputGroups] result = '{}' ", Arrays.toString(outputGroups.toArray()));

        return outputGroups;
    }

    @Override
    @Transactional(readOnly = true)
    public List<PushOutputGroupProjection> doGetOutputGroups(@NonNull Long pushPresetId, @NonNull Long accountId, Pageable pageable) {

        var query = createOutputGroupGetQuery(pushPresetId, pageable, accountId);

        return query.fetch().stream()
                .map(this::mapOutputGroupToProjection)
                .collect(Collectors.toCollection(LinkedList::new));
    }

    @Override
    @Transactional(readOnly = true)
    public List<PushOutputGroupProjection> doGetOutputGroupsUsingInMemoryFiltering(@NonNull Long pushPresetId, @NonNull Long accountId, Pageable pageable, String searchText) {

        // The later offset call and this limit replace the offset and page size applied from the
        // pageable, so the query returns raw batches of up to 500 in the pageable's sort order
        // while the page window is applied to matches below.
        var query = createOutputGroupGetQuery(pushPresetId, pageable, accountId).limit(QUERY_LIMIT);

        // The count query ignores limit and offset, so this is the full number of groups to scan.
        long totalCount = createOutputGroupCountQuery(pushPresetId, accountId).fetchCount();

        if (totalCount == 0) {
            return Collections.emptyList();
        }

        List<PushOutputGroupEntity> result = Lists.newArrayList();

        long queryOffset = 0;
        // Matches that belong to earlier pages; with page size 20 and page 2, the offset is 40, so
        // the first 40 matches are skipped and the next 20 are kept.
        long matchesToSkip = pageable.getOffset();

        // fetch in batches until the page is filled or all groups were checked
        while (result.size() < pageable.getPageSize() && queryOffset < totalCount) {

            query.offset(queryOffset);

            List<PushOutputGroupEntity> outputGroups = query.fetch();

            for (PushOutputGroupEntity group : outputGroups) {
                // Each group costs one extra device query here, and searchText must not be null
                // because it is lowercased.
                if (groupOrDeviceMatchSearchText(group, searchText, accountId)) {
                    if (matchesToSkip > 0) {
                        matchesToSkip--;
                    } else if (result.size() < pageable.getPageSize()) {
                        result.add(group);
                    }
                }
            }

            // Advances by the batch size, not by the rows returned, so the loop ends once the
            // offset passes the total even if a batch came back short.
            queryOffset += QUERY_LIMIT;
        }

        return result.stream()
                .map(this::mapOutputGroupToProjection)
                .collect(Collectors.toCollection(LinkedList::new));
    }

    @Override
    @Transactional(readOnly = true)
    public long doCountOutputGroups(@NonNull Long pushPresetId, @NonNull Long accountId) {

        return createOutputGroupCountQuery(pushPresetId, accountId).fetchCount();
    }

    @Override
    @Transactional(readOnly = true)
    public long doCountOutputGroupsUsingInMemoryFiltering(@NonNull Long pushPresetId, @NonNull Long accountId, String searchText) {

        // Ordering by id keeps batches stable, so no group is skipped or counted twice as the
        // offset advances.
        var query = createOutputGroupCountQuery(pushPresetId, accountId)
                .orderBy(QPushOutputGroupEntity.pushOutputGroupEntity.id.asc())
                .limit(QUERY_LIMIT);

        // fetchCount ignores the limit just set, so it returns the full number of groups, not at
        // most 500.
        long totalCount = query.fetchCount();

        if (totalCount == 0) {
            return 0;
        }

        long result = 0L;
        long queryOffset = 0;

        // Every batch is scanned to the end, so the cost grows with the preset's group count and
        // one device query runs per group.
        while (queryOffset < totalCount) {

            query.offset(queryOffset);

            List<PushOutputGroupEntity> outputGroups = query.fetch();

            for (PushOutputGroupEntity group : outputGroups) {
                if (groupOrDeviceMatchSearchText(group, searchText, accountId)) {
                    result++;
                }
            }

            queryOffset += QUERY_LIMIT;
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    private JPQLQuery<PushOutputGroupEntity> createOutputGroupGetQuery(Long pushPresetId, Pageable pageable, Long accountId) {

        var pushPreset = QPushPresetEntity.pushPresetEntity;
        var outputGroup = QPushOutputGroupEntity.pushOutputGroupEntity;
        // The raw cast lets the untyped query from Querydsl be used as a query typed to the group
        // entity.
        JPQLQuery<PushOutputGroupEntity> query = (JPQLQuery) Objects.requireNonNull(getQuerydsl()).createQuery();
        var outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;

        // Grouping by every selected group column makes devicesCount the number of joined device
        // rows per group; the inner join leaves out groups that have no device rows.
        query.select(Projections.bean(PushOutputGroupEntity.class,
                outputGroup.id,
                outputGroup.createTime,
                outputGroup.name,
                outputGroup.output,
                outputGroup.error,
                outputGroupDevice.count().intValue().as("devicesCount")))
                .from(outputGroup)
                .join(outputGroup.outputGroupDevices, outputGroupDevice)
                .join(outputGroup.pushPreset, pushPreset)
                .where(outputGroup.pushPreset.id.eq(pushPresetId))
                .groupBy(outputGroup.id, outputGroup.createTime, outputGroup.name, outputGroup.output, outputGroup.error);

        // Paging and sorting are held as query metadata, so the joins and filter added below still
        // become part of the same statement.
        if (pageable != null) {
            applyPageableWithCustomSort(query, pageable, getQuerydsl());
        }

        if (accountId != null) {

            QDeviceEntity device = QDeviceEntity.deviceEntity;

            // Group-device rows without a device survive the left join as nulls and are kept,
            // while rows with a device are kept only if the security expression passes;
            // devicesCount then counts only the kept rows.
            query.leftJoin(outputGroupDevice.device, device);
            query.where(Expressions.anyOf(
                    device.isNull(),
                    QueryDslUtils.deviceSecurityExpression(device, accountId)
            )).distinct();
        }

        return query;
    }

    @SuppressWarnings("unchecked")
    private JPQLQuery<PushOutputGroupEntity> createOutputGroupCountQuery(Long pushPresetId, Long accountId) {

        var outputGroup = QPushOutputGroupEntity.pushOutputGroupEntity;
        JPQLQuery<PushOutputGroupEntity> query = (JPQLQuery) Objects.requireNonNull(getQuerydsl()).createQuery();
        var outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;

        // Selects whole group entities so fetchCount counts groups and the in-memory loops receive
        // full entities to test.
        query.select(outputGroup)
                .from(outputGroup)
                .join(outputGroup.outputGroupDevices, outputGroupDevice)
                .where(outputGroup.pushPreset.id.eq(pushPresetId));

        if (accountId != null) {

            QDeviceEntity device = QDeviceEntity.deviceEntity;

            query.leftJoin(outputGroupDevice.device, device);
            // The device join yields one row per device, so distinct is needed to list and count
            // each group once.
            query.where(Expressions.anyOf(
                    device.isNull(),
                    QueryDslUtils.deviceSecurityExpression(device, accountId)
            )).distinct();
        }

        return query;
    }

    private void applyPageableWithCustomSort(@NonNull JPQLQuery<?> query, @NonNull Pageable pageable, @NonNull Querydsl querydsl) {

        // Offset and limit are set only for a paged request; an unpaged one returns every row.
        if (pageable.isPaged()) {
            applyPagination(query, pageable);
        }

        Sort sort = pageable.getSortOr(Sort.unsorted());
        if (sort.isSorted()) {
            // With no requested sort, rows are ordered by id ascending so pages and batches stay
            // stable.
            applySorting(query, pageable.getSort(), querydsl);
        } else {
            // default ordering by id when no sort is requested
            Objects.requireNonNull(getQuerydsl()).applySorting(Sort.by(Sort.Direction.ASC, "id"), query);
        }
    }

    private void applyPagination(JPQLQuery<?> query, Pageable pageable) {
        query.offset(pageable.getOffset());
        query.limit(pageable.getPageSize());
    }

    private void applySorting(JPQLQuery<?> query, Sort sort, Querydsl querydsl) {
        // devicesCount is an aggregate alias, so it cannot be sorted through the entity path
        Sort.Order devicesCountOrder = sort.getOrderFor("devicesCount");
        if (devicesCountOrder != null) {
            // When devicesCount appears in the sort, only that order is applied and any other
            // properties in the same Sort are not; it sorts by the select alias as a number path.
            query.orderBy(new OrderSpecifier<>(devicesCountOrder.isAscending() ? Order.ASC : Order.DESC, Expressions.numberPath(Long.class, devicesCountOrder.getProperty())));
        } else {
            // Other properties are resolved by Spring's Querydsl helper against the group entity
            // path.
            querydsl.applySorting(sort, query);
        }
    }

    private boolean groupOrDeviceMatchSearchText(PushOutputGroupEntity group, String searchText, Long accountId) {
        var outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        QDeviceEntity device = QDeviceEntity.deviceEntity;

        // Loads this group's device rows that either have no device or pass the account's security
        // check, so the search only sees devices the account may see.
        List<OutputGroupDeviceEntity> outputGroupDevices = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(outputGroupDevice)
                .from(outputGroupDevice)
                .leftJoin(outputGroupDevice.device, device)
                .where(outputGroupDevice.pushOutputGroup.id.eq(group.getId()),
                        Expressions.anyOf(device.isNull(), QueryDslUtils.deviceSecurityExpression(device, accountId)))
                .fetch();

        String lowerCaseSearchText = searchText.toLowerCase();

        // Matching is a case-insensitive substring test on the group name, its output decoded as
        // UTF-8, and each device row's address or, when present, description; for example "Core"
        // matches a group named "core-switch".
        return (group.getName().toLowerCase().contains(lowerCaseSearchText))
                || (group.getOutputAsUTF8String().toLowerCase().contains(lowerCaseSearchText))
                || outputGroupDevices.stream().anyMatch(d ->
                d.getAddress().toLowerCase().contains(lowerCaseSearchText)
                        || d.getDescription() != null && d.getDescription().toLowerCase().contains(lowerCaseSearchText)
        );
    }

    private PushOutputGroupProjection mapOutputGroupToProjection(PushOutputGroupEntity pushOutputGroup) {

        // Copies id, name, device count and the output as UTF-8 text; create time and error are
        // not carried into the projection.
        return PushOutputGroupProjection.builder()
                .id(pushOutputGroup.getId())
                .name(pushOutputGroup.getName())
                .devicesCount(pushOutputGroup.getDevicesCount())
                .output(pushOutputGroup.getOutputAsUTF8String())
                .build();
    }
}
