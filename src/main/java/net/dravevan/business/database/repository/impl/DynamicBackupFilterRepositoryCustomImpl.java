/*
 * Reads dynamic backup filters with Querydsl for two kinds of request: the filters that apply to
 * one device, and the general filter list, which is restricted by account tags when the account
 * has any. Each public read first builds a JPQL query through a buildQuery overload. That query
 * adds the filter type condition, an optional search predicate and optional paging and sorting.
 * The read then either fetches the rows and hands them to DynamicBackupFilterToDtoConverter, or
 * counts them. On the device path no query is built when the device id is unknown, and the callers
 * turn that into an empty set or zero.
 */
package net.dravevan.business.database.repository.impl;

import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import net.dravevan.business.database.repository.DynamicBackupFilterRepositoryCustom;
import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.data.schema.backup.filter.BackupFilterAppliedType;
import net.dravevan.data.schema.backup.filter.BackupFilterConditionType;
import net.dravevan.schema.Device;
import net.dravevan.schema.DynamicBackupFilter;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QDynamicBackupFilter;
import net.dravevan.schema.QSystemAccountToTag;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.converter.DynamicBackupFilterToDtoConverter;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DeviceDynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterCountDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DeviceDynamicBackupFiltersGetCommand;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersGetCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Dynamic backup filter repository custom implementation class
 *
 */
public class DynamicBackupFilterRepositoryCustomImpl extends QuerydslRepositorySupport implements DynamicBackupFilterRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(DynamicBackupFilterRepositoryCustomImpl.class);

    public DynamicBackupFilterRepositoryCustomImpl() {
        super(DynamicBackupFilter.class);
    }

    @Transactional(readOnly = true)
    @Override
    public Set<DeviceDynamicBackupFilterDto> getDeviceDynamicBackupFilters(@NonNull DeviceDynamicBackupFiltersGetCommand command) {
        JPQLQuery<DynamicBackupFilter> jpqlQuery = buildQuery(command);
        if (jpqlQuery != null) {
            return DynamicBackupFilterToDtoConverter.convertDomainToDeviceDynamicBackupFilterDto(jpqlQuery.fetch());
        }
        // An unknown device id gives an empty set rather than an error; buildQuery has already
        // logged the warning.
        return Collections.emptySet();
    }

    @Transactional(readOnly = true)
    @Override
    public long countDeviceDynamicBackupFilters(@NonNull DeviceDynamicBackupFiltersGetCommand command) {
        JPQLQuery<DynamicBackupFilter> jpqlQuery = buildQuery(command);
        // Counts under the same device, type and search conditions as
        // getDeviceDynamicBackupFilters; an unknown device counts as 0.
        return jpqlQuery != null ? jpqlQuery.fetchCount() : 0L;
    }

    @Transactional(readOnly = true)
    @Override
    public Set<DynamicBackupFilterDto> getBackupFilters(@NonNull DynamicBackupFiltersGetCommand command) {
        // The account's tag ids choose which query is built and are also passed to the converter;
        // a null account id yields no tags and so the unrestricted query.
        List<Long> accountTags = getAccountTags(command.getAccountId());
        List<DynamicBackupFilter> dynamicBackupFilters = buildQuery(command, accountTags).fetch();
        Set<DeviceType> allAccessibleDeviceTypes = getAllAccessibleDeviceTypes(command.getAccountId());
        return DynamicBackupFilterToDtoConverter.convertDomainToDynamicBackupFilterDto(dynamicBackupFilters, allAccessibleDeviceTypes, accountTags);
    }

    @Transactional(readOnly = true)
    @Override
    public DynamicBackupFilterCountDto countBackupFilters(@NonNull DynamicBackupFiltersGetCommand command) {
        List<Long> accountTags = getAccountTags(command.getAccountId());
        JPQLQuery<DynamicBackupFilter> jpqlQuery = buildQuery(command, accountTags);
        // An empty tag list forces buildNoRestrictedQuery, so originalCount ignores account tags
        // while restrictedCount applies them; for an account with no tags, or a null account id,
        // both queries are the same and the counts are equal.
        JPQLQuery<DynamicBackupFilter> jpqlCountQuery = buildQuery(command, Collections.emptyList());
        return DynamicBackupFilterCountDto.builder()
                .originalCount(jpqlCountQuery.fetchCount())
                .restrictedCount(jpqlQuery.fetchCount()).build();
    }

    @Transactional
    @Override
    public DynamicBackupFilter findById(@NonNull Long id) {
        QDynamicBackupFilter qDynamicBackupFilter = QDynamicBackupFilter.dynamicBackupFilter;
        // fetchFirst returns null when no filter has this id.
        return getQuerydsl()
                .createQuery()
                .select(qDynamicBackupFilter)
                .from(qDynamicBackupFilter)
                .where(qDynamicBackupFilter.id.eq(id))
                .fetchFirst();
    }

    /**
     * Loads the device first, because the filter conditions need its type and tags as values. It
     * then selects filters of the requested type that either list the device's type in deviceTypes
     * or share at least one tag with the device. Returns null, after logging, when no device has
     * the id.
     */
    private JPQLQuery<DynamicBackupFilter> buildQuery(DeviceDynamicBackupFiltersGetCommand command) {
        JPQLQuery<DynamicBackupFilter> jpqlQuery = null;
        QDevice device = QDevice.device;
        Device domainDevice = getQuerydsl()
                .createQuery()
                .select(device)
                .from(device)
                .where(device.id.eq(command.getDeviceId()))
                .fetchOne();
        if (domainDevice != null) {
            QDynamicBackupFilter dynamicBackupFilter = QDynamicBackupFilter.dynamicBackupFilter;
            jpqlQuery = getQuerydsl()
                    .createQuery()
                    .select(dynamicBackupFilter)
                    .from(dynamicBackupFilter)
                    .where(Expressions.allOf(
                            Expressions.anyOf(
                                    dynamicBackupFilter.deviceTypes.any().eq(domainDevice.getType()),
                                    dynamicBackupFilter.tags.any().in(domainDevice.getAllTags())),
                            dynamicBackupFilter.type.eq(command.getDynamicBackupFilterType())))
                    .where(buildSearchExpression(command));
            // Paging is added only when the command carries a Pageable; otherwise every matching
            // filter is returned.
            addPageable(command, jpqlQuery);
        } else {
            log.warn("Device with id '{}' not found", command.getDeviceId());
        }
        return jpqlQuery;
    }

    /**
     * Picks the condition enum values whose pretty value, lower-cased, contains the text; only the
     * enum side is lowered here, so callers pass already lower-cased text.
     */
    private Set<BackupFilterConditionType> asConditionType(String searchText) {
        return Stream.of(BackupFilterConditionType.values())
                .filter(backupFilterConditionType -> backupFilterConditionType.getPrettyValue().toLowerCase().contains(searchText))
                .collect(Collectors.toSet());
    }

    private JPQLQuery<DynamicBackupFilter> buildQuery(DynamicBackupFiltersGetCommand command, List<Long> accountTags) {
        JPQLQuery<DynamicBackupFilter> jpqlQuery;
        // No account tags means no tag restriction, not an empty result: the account sees every
        // filter of the requested type.
        if (accountTags.isEmpty()) {
            jpqlQuery = buildNoRestrictedQuery(command);
        } else {
            jpqlQuery = buildRestrictedQuery(command, accountTags);
        }
        addPageable(command, jpqlQuery);
        return jpqlQuery;
    }

    private JPQLQuery<DynamicBackupFilter> buildNoRestrictedQuery(DynamicBackupFiltersGetCommand command) {
        QDynamicBackupFilter dynamicBackupFilter = QDynamicBackupFilter.dynamicBackupFilter;
        return getQuerydsl()
                .createQuery()
                .select(dynamicBackupFilter)
                .from(dynamicBackupFilter)
                .where(dynamicBackupFilter.type.eq(command.getDynamicBackupFilterType()))
                .where(buildSearchExpression(command));
    }

    /**
     * Filters applied to a device type or vendor pass regardless of tags. Filters applied to tags
     * pass only if at least one of their tags has an id in accountTags. Filters with any other
     * appliedTo value are left out, and the type and search conditions still apply on top.
     */
    private JPQLQuery<DynamicBackupFilter> buildRestrictedQuery(DynamicBackupFiltersGetCommand command, List<Long> accountTags) {
        QDynamicBackupFilter dynamicBackupFilter = QDynamicBackupFilter.dynamicBackupFilter;
        return getQuerydsl()
                .createQuery()
                .select(dynamicBackupFilter)
                .from(dynamicBackupFilter)
                .where(dynamicBackupFilter.type.eq(command.getDynamicBackupFilterType()))
                .where(buildSearchExpression(command))
                .where(Expressions.anyOf(
                        dynamicBackupFilter.appliedTo.in(BackupFilterAppliedType.DEVICE_TYPE, BackupFilterAppliedType.VENDOR),
                        Expressions.allOf(
                                dynamicBackupFilter.appliedTo.eq(BackupFilterAppliedType.TAG),
                                dynamicBackupFilter.tags.any().id.in(accountTags))));
    }

    /**
     * Without search text the builder stays empty and adds no condition, so every filter that
     * meets the other conditions matches. With text, the checks on name, condition and text are
     * OR-ed, so one hit is enough.
     */
    private BooleanBuilder buildSearchExpression(DeviceDynamicBackupFiltersGetCommand command) {
        BooleanBuilder booleanBuilder = new BooleanBuilder();
        QDynamicBackupFilter dynamicBackupFilter = QDynamicBackupFilter.dynamicBackupFilter;
        if (command.getSearch().isPresent()) {
            String searchText = command.getSearch().get().toLowerCase();
            booleanBuilder.or(dynamicBackupFilter.name.containsIgnoreCase(searchText));
            booleanBuilder.or(dynamicBackupFilter.condition.in(asConditionType(searchText)));
            booleanBuilder.or(dynamicBackupFilter.text.containsIgnoreCase(searchText));
        }
        return booleanBuilder;
    }

    /**
     * Widens the device variant's search with two more OR-ed checks: any device type of the filter
     * found by asDeviceTypes, or any tag name containing the text ignoring case.
     */
    private BooleanBuilder buildSearchExpression(DynamicBackupFiltersGetCommand command) {
        BooleanBuilder booleanBuilder = new BooleanBuilder();
        QDynamicBackupFilter dynamicBackupFilter = QDynamicBackupFilter.dynamicBackupFilter;
        if (command.getSearch().isPresent()) {
            String searchText = command.getSearch().get().toLowerCase();
            booleanBuilder.or(dynamicBackupFilter.name.containsIgnoreCase(searchText))
                    .or(dynamicBackupFilter.condition.in(asConditionType(searchText)))
                    .or(dynamicBackupFilter.text.containsIgnoreCase(searchText))
                    .or(dynamicBackupFilter.deviceTypes.any().in(asDeviceTypes(searchText)))
                    .or(dynamicBackupFilter.tags.any().name.containsIgnoreCase(searchText));
        }
        return booleanBuilder;
    }

    /**
     * A device type matches when either its toString or its constant name, lower-cased, contains
     * the search text.
     */
    private Set<DeviceType> asDeviceTypes(String searchText) {
        return Stream.of(DeviceType.values())
                .filter(deviceType -> deviceType.toString().toLowerCase().contains(searchText) || deviceType.name().toLowerCase().contains(searchText))
                .collect(Collectors.toSet());
    }

    /**
     * Sets offset and limit from the Pageable, then adds one ORDER BY entry per sort order, in
     * order. The Spring direction name is mapped by name onto the Querydsl Order, and each sort
     * property becomes a string path of exactly that name. For example, page 2 with size 20 gives
     * offset 40 and limit 20.
     */
    private void addPageable(DeviceDynamicBackupFiltersGetCommand command, JPQLQuery<DynamicBackupFilter> jpqlQuery) {
        if (command.getPageable().isPresent()) {
            Pageable pageable = command.getPageable().get();
            jpqlQuery.offset(pageable.getOffset());
            jpqlQuery.limit(pageable.getPageSize());
            Collection<OrderSpecifier<?>> orderByQuery = new ArrayList<>();
            for (Sort.Order order: pageable.getSort()) {
                orderByQuery.add(new OrderSpecifier(Order.valueOf(order.getDirection().name()), Expressions.stringPath(order.getProperty())));
            }
            jpqlQuery.orderBy(orderByQuery.toArray(new OrderSpecifier[0]));
        }
    }

    private void addPageable(DynamicBackupFiltersGetCommand command, JPQLQuery<DynamicBackupFilter> jpqlQuery) {
        if (command.getPageable().isPresent()) {
            jpqlQuery.offset(command.getPageable().get().getOffset());
            jpqlQuery.limit(command.getPageable().get().getPageSize());
            Pageable pageable = command.getPageable().get();
            Collection<OrderSpecifier<?>> orderByQuery = new ArrayList<>();
            for (Sort.Order order: pageable.getSort()) {
                orderByQuery.add(new OrderSpecifier(Order.valueOf(order.getDirection().name()), Expressions.stringPath(order.getProperty())));
            }
            jpqlQuery.orderBy(orderByQuery.toArray(new OrderSpecifier[0]));
        }
    }

    /**
     * Starts from every DeviceType and removes each type found on at least one device that fails
     * the account's security expression. A type is dropped as soon as one of its devices is
     * inaccessible, even if other devices of that type are visible. Types with no devices at all
     * stay in the set.
     */
    private Set<DeviceType> getAllAccessibleDeviceTypes(Long accountId) {
        QDevice qDevice = QDevice.device;
        List<DeviceType> notAccessibleDeviceTypes = getQuerydsl()
                .createQuery()
                .select(qDevice.type)
                .from(qDevice)
                .where(QueryDslUtils.deviceSecurityExpression(qDevice, accountId).not())
                .distinct()
                .fetch();
        EnumSet<DeviceType> deviceTypes = EnumSet.allOf(DeviceType.class);
        notAccessibleDeviceTypes.forEach(deviceTypes::remove);
        return deviceTypes;
    }

    /**
     * A null account id returns an empty list without querying, which in turn selects the
     * unrestricted query.
     */
    private List<Long> getAccountTags(Long accountId) {
        if (accountId == null){
            return Collections.emptyList();
        }
        QSystemAccountToTag qSystemAccountToTag = QSystemAccountToTag.systemAccountToTag;
        return getQuerydsl()
                .createQuery()
                .select(qSystemAccountToTag.tag.id)
                .from(qSystemAccountToTag)
                .where(qSystemAccountToTag.account.id.eq(accountId))
                .fetch();
    }
}
