/*
 * Reads and creates the push output groups of a push preset through Querydsl JPA queries. Listing
 * and counting each come in two forms. One form pages, sorts and applies the account filter in the
 * database. The other walks every group of the preset in batches of QUERY_LIMIT and keeps the
 * groups whose name, output or visible devices contain the search text. Both forms share
 * createOutputGroupGetQuery and createOutputGroupCountQuery, which, given an account, left-join
 * devices and keep rows with no device or with a device passing deviceSecurityExpression.
 * findOrCreatePushOutputGroup is the one writer, and it persists through the injected
 * EntityManager.
 */
package net.dravevan.business.database.repository.impl;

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
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.NonNull;

import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupGetCommand;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupProjection;
import net.dravevan.business.database.repository.PushOutputGroupRepositoryCustom;
import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.schema.OutputGroupDevice;
import net.dravevan.schema.PushOutputGroup;
import net.dravevan.schema.PushPreset;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QOutputGroupDevice;
import net.dravevan.schema.QPushOutputGroup;
import net.dravevan.schema.QPushPreset;

import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.Querydsl;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.operation.push.PushError;

public class PushOutputGroupRepositoryImpl extends QuerydslRepositorySupport implements PushOutputGroupRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(PushOutputGroupRepositoryImpl.class);

    /**
     * Batch size for the in-memory filtering methods. Each fetch loads at most this many groups
     * and the offset then advances by it, so a preset with 1200 groups is read at offsets 0, 500
     * and 1000.
     */
    private static final long QUERY_LIMIT = 500;

    @NonNull
    private final ModelMapper mapper;

    @PersistenceContext
    private EntityManager em;

    public PushOutputGroupRepositoryImpl(@NonNull final ModelMapper mapper) {
        // Registers PushOutputGroup as the domain class that from(...) and getQuerydsl() in this
        // class build on.
        super(PushOutputGroup.class);
        this.mapper = mapper;
    }

    @Override
    public PushOutputGroup findOrCreatePushOutputGroup(
            final PushPreset preset,
            final String name,
            final byte[] output,
            final PushError error) {
        log.debug("Fetching push output group with config ID '{}' and name '{}'", preset.getId(), name);
        final QPushOutputGroup og = QPushOutputGroup.pushOutputGroup;
        // A group is identified by its preset ID plus its name. fetchOne yields null when no row
        // matches that pair and throws when more than one does.
        final BooleanExpression expression = Expressions.allOf(og.pushPreset.id.eq(preset.getId()),
                og.name.eq(name));
        PushOutputGroup outputGroup = from(og).where(expression).fetchOne();
        // An existing group is returned as found, so output and error are applied only when a new
        // group is created.
        if (outputGroup == null) {
            log.debug("Output group not found, creating new");
            outputGroup = new PushOutputGroup();
            // Creation time is stored in whole seconds since the epoch.
            outputGroup.setCreateTime(Instant.now().getEpochSecond());
            outputGroup.setPushPreset(preset);
            outputGroup.setName(name);
            outputGroup.setOutput(output);
            outputGroup.setError(error);
            // persist attaches the new group to the current persistence context, so it is written
            // when that context flushes.
            em.persist(outputGroup);
        }

        return outputGroup;
    }

    @Override
    public List<PushOutputGroup> getPushOutputGroups(@NonNull final Long pushPresetId) {
        log.debug("Fetching push output groups with config ID '{}' ", pushPresetId);

        final QPushOutputGroup outputGroup = QPushOutputGroup.pushOutputGroup;
        final QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;
        // Returns partial PushOutputGroup beans holding only name and devicesCount, one per
        // distinct name in the preset. Because the join is inner, a group with two device links
        // yields devicesCount 2 and a group with none is absent.
        final List<PushOutputGroup> outputGroups = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(Projections.bean(PushOutputGroup.class,
                        outputGroup.name, outputGroupDevice.count().intValue().as("devicesCount")))
                .from(outputGroup)
                .join(outputGroup.outputGroupDevices, outputGroupDevice)
                .where(outputGroup.pushPreset.id.eq(pushPresetId))
                .groupBy(outputGroup.name)
                .fetch();

        log.debug("Returning push output groups '{}' ", Arrays.toString(outputGroups.toArray()));
        return outputGroups;
    }

    @Override
    @Transactional(readOnly = true)
    public List<PushOutputGroupProjection> doGetOutputGroups(@NonNull final OutputGroupGetCommand command) {
        // Sorting and paging happen in the database through createOutputGroupGetQuery, and no
        // search text is applied here.
        return createOutputGroupGetQuery(command.getPushPresetId(), command.getPageable(), command.getAccountId())
                .fetch()
                .stream()
                .map(pushOutputGroup -> mapper.map(pushOutputGroup, PushOutputGroupProjection.class))
                .collect(Collectors.toCollection(LinkedList::new));
    }

    @Override
    @Transactional(readOnly = true)
    public List<PushOutputGroupProjection> doGetOutputGroupsUsingInMemoryFiltering(@NonNull final OutputGroupGetCommand command) {
        // limit replaces the pageable's page size, and each offset call below replaces its offset.
        // The batches therefore walk the whole preset from the start while keeping the pageable's
        // sort.
        final JPQLQuery<PushOutputGroup> query = createOutputGroupGetQuery(command.getPushPresetId(), command.getPageable(), command.getAccountId())
                .limit(QUERY_LIMIT);

        // Counts the distinct groups of the preset that the account can see. This bounds the batch
        // loop, not the number of matches.
        final long totalCount = createOutputGroupCountQuery(command.getPushPresetId(), command.getAccountId())
                .fetchCount();

        if (totalCount == 0) {
            return Collections.emptyList();
        }

        final List<PushOutputGroup> result = Lists.newArrayList();
        long queryOffset = 0;
        // Matches, not fetched rows, are skipped to reach the requested page. With page size 20
        // and offset 40, the first 40 matching groups are dropped and the next 20 are kept.
        long matchesToSkip = command.getPageable().getOffset();

        // Stops once the page is full or the batch offset reaches the group count. A batch that
        // fills the page midway is still scanned to its end but adds nothing more.
        while (result.size() < command.getPageable().getPageSize() && queryOffset < totalCount) {
            query.offset(queryOffset);

            final List<PushOutputGroup> outputGroups = query.fetch();

            for (final PushOutputGroup group : outputGroups) {
                // Runs a separate device query for each group, so a batch of 500 groups issues 500
                // extra queries.
                if (groupOrDeviceMatchSearchText(group, command.getSearchText(), command.getAccountId())) {
                    if (matchesToSkip > 0) {
                        matchesToSkip--;
                    } else if (result.size() < command.getPageable().getPageSize()) {
                        result.add(group);
                    }
                }
            }

            queryOffset += QUERY_LIMIT;
        }

        // The page keeps the order in which the batches returned their matches.
        return result.stream().map(c -> mapper.map(c, PushOutputGroupProjection.class)).collect(Collectors.toCollection(LinkedList::new));
    }

    @Override
    @Transactional(readOnly = true)
    public long doCountOutputGroups(@NonNull final OutputGroupCountCommand command) {
        // Counts every group of the preset seen by the account, ignoring any search text.
        return createOutputGroupCountQuery(command.getPushPresetId(), command.getAccountId())
                .fetchCount();
    }

    @Override
    @Transactional(readOnly = true)
    public long doCountOutputGroupsUsingInMemoryFiltering(@NonNull final OutputGroupCountCommand command) {
        // Ordering by ID keeps rows in a fixed order across batches, so consecutive offset windows
        // neither overlap nor skip rows. fetchCount below ignores limit and offset and counts
        // every distinct group.
        final JPQLQuery<PushOutputGroup> query = createOutputGroupCountQuery(command.getPushPresetId(), command.getAccountId())
                .orderBy(QPushOutputGroup.pushOutputGroup.id.asc())
                .limit(QUERY_LIMIT);

        final long totalCount = query.fetchCount();

        if (totalCount == 0) {
            return 0;
        }

        long result = 0;
        long queryOffset = 0;

        // Every batch is scanned because a match can sit anywhere, so 1200 groups take three
        // fetches plus 1200 device queries.
        while (queryOffset < totalCount) {
            query.offset(queryOffset);

            final List<PushOutputGroup> outputGroups = query.fetch();

            for (final PushOutputGroup group : outputGroups) {
                if (groupOrDeviceMatchSearchText(group, command.getSearchText(), command.getAccountId())) {
                    result++;
                }
            }

            queryOffset += QUERY_LIMIT;
        }

        return result;
    }

    private JPQLQuery<PushOutputGroup> createOutputGroupGetQuery(
            final Long pushPresetId,
            final Pageable pageable,
            final Long accountId) {
        final QPushPreset pushPreset = QPushPreset.pushPreset;
        final QPushOutputGroup outputGroup = QPushOutputGroup.pushOutputGroup;
        final QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;

        // Grouping by every selected group column makes count() give the number of joined device
        // links per group. The inner join leaves out groups with no devices.
        final JPQLQuery<PushOutputGroup> query = getQuerydsl().createQuery()
                .select(Projections.bean(PushOutputGroup.class,
                        outputGroup.id, outputGroup.createTime, outputGroup.name, outputGroup.output, outputGroup.error,
                        outputGroupDevice.count().intValue().as("devicesCount")))
                .from(outputGroup)
                .join(outputGroup.outputGroupDevices, outputGroupDevice)
                .join(outputGroup.pushPreset, pushPreset)
                .where(outputGroup.pushPreset.id.eq(pushPresetId))
                .groupBy(outputGroup.id, outputGroup.createTime, outputGroup.name, outputGroup.output, outputGroup.error);

        // A null pageable leaves the query unpaged and in database order.
        if (pageable != null) {
            applyPageableWithCustomSort(query, pageable, getQuerydsl());
        }

        // The account filter is a where clause, so it applies before grouping. devicesCount then
        // counts only the links that pass it, meaning links whose device is absent or meets
        // deviceSecurityExpression.
        if (accountId != null) {
            final QDevice device = QDevice.device;
            query.leftJoin(outputGroupDevice.device, device);
            query.where(Expressions.anyOf(
                    device.isNull(),
                    QueryDslUtils.deviceSecurityExpression(device, accountId)))
                    .distinct();
        }

        return query;
    }

    private void applyPageableWithCustomSort(@NonNull final JPQLQuery<?> query,
                                             @NonNull final Pageable pageable,
                                             @NonNull final Querydsl querydsl) {
        // An unpaged pageable adds no offset or limit, and an unsorted one adds no order.
        if (pageable.isPaged()) {
            applyPagination(query, pageable);
        }

        if (pageable.getSortOr(Sort.unsorted()).isSorted()) {
            applySorting(query, pageable.getSort(), querydsl);
        }
    }

    private void applyPagination(final JPQLQuery<?> query, final Pageable pageable) {
        query.offset(pageable.getOffset());
        query.limit(pageable.getPageSize());
    }

    private void applySorting(final JPQLQuery<?> query, final Sort sort, final Querydsl querydsl) {
        // devicesCount is a select alias, not an entity property, so it is ordered by a path that
        // carries only that name. When it is present, the other orders in the sort are not
        // applied.
        final Sort.Order devicesCountOrder = sort.getOrderFor("devicesCount");
        if (devicesCountOrder != null) {
            query.orderBy(new OrderSpecifier(devicesCountOrder.isAscending() ? Order.ASC : Order.DESC,
                    Expressions.numberPath(Long.class, devicesCountOrder.getProperty())));
        } else {
            // Any other sort is resolved by Spring's Querydsl against the properties of
            // PushOutputGroup.
            querydsl.applySorting(sort, query);
        }
    }

    private JPQLQuery<PushOutputGroup> createOutputGroupCountQuery(
            final Long pushPresetId,
            final Long accountId) {
        final QPushOutputGroup outputGroup = QPushOutputGroup.pushOutputGroup;
        final QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;

        // Selects whole group entities with distinct, so the join to devices yields each group
        // once. Callers use it for fetchCount or for batch fetching.
        final JPQLQuery<PushOutputGroup> query = getQuerydsl().createQuery()
                .select(outputGroup)
                .from(outputGroup)
                .join(outputGroup.outputGroupDevices, outputGroupDevice)
                .where(outputGroup.pushPreset.id.eq(pushPresetId))
                .distinct();

        if (accountId != null) {
            final QDevice device = QDevice.device;
            query.leftJoin(outputGroupDevice.device, device);
            query.where(Expressions.anyOf(
                    device.isNull(),
                    QueryDslUtils.deviceSecurityExpression(device, accountId)))
                    .distinct();
        }

        return query;
    }

    private boolean groupOrDeviceMatchSearchText(final PushOutputGroup group, final String searchText,
                                                 final Long accountId) {
        final QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;
        // Loads the device links of this one group, limited by the same account rule that the
        // group queries use.
        final JPQLQuery<OutputGroupDevice> deviceQuery = getQuerydsl().createQuery()
                .select(outputGroupDevice)
                .from(outputGroupDevice)
                .where(outputGroupDevice.pushOutputGroup.id.eq(group.getId()));
        if (accountId != null) {
            final QDevice device = QDevice.device;
            deviceQuery.leftJoin(outputGroupDevice.device, device);
            deviceQuery.where(Expressions.anyOf(
                    device.isNull(),
                    QueryDslUtils.deviceSecurityExpression(device, accountId)));
        }
        final List<OutputGroupDevice> outputGroupDevices = deviceQuery.fetch();

        // Matching is a case-insensitive substring test, and searchText must not be null. For
        // "Lab", a group named "main-lab" matches, as does one whose output or any device address
        // or description contains "lab". Null descriptions are skipped.
        final String lowerCaseSearchText = searchText.toLowerCase();

        return group.getName().toLowerCase().contains(lowerCaseSearchText)
                || group.getOutputAsUTF8String().toLowerCase().contains(lowerCaseSearchText)
                || outputGroupDevices.stream().anyMatch(d -> d.getAddress().toLowerCase().contains(lowerCaseSearchText)
                || (d.getDescription() != null && d.getDescription().toLowerCase().contains(lowerCaseSearchText)));
    }
}
