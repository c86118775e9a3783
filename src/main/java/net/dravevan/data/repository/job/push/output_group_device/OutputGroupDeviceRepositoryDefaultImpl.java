/*
 * Reads, counts, updates and deletes output-group device rows with Querydsl over JPA, matching
 * rows by output group, by lists of device or group identities, by device zone or by address text.
 * Identity lists become IN conditions through RepositoryUtils.toInPredicate. Listing and counting
 * by output group share createOutputGroupDeviceQuery, which narrows to the group, optionally
 * pages, and, given an account id, left-joins the device and keeps entries whose device is absent
 * or passes QueryDslUtils.deviceSecurityExpression. The filtering-if-required pair counts address
 * or description matches first and, on zero, falls back to the unfiltered group, so count and
 * listing follow the same branch.
 */
package net.dravevan.data.repository.job.push.output_group_device;

import com.querydsl.core.dml.UpdateClause;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;
import com.querydsl.jpa.impl.JPAUpdateClause;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.QueryDslUtils;
import net.dravevan.data.repository.RepositoryUtils;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;
import net.dravevan.data.schema.job.push.QOutputGroupDeviceEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.data.support.PageableExecutionUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Slf4j
@Repository
public class OutputGroupDeviceRepositoryDefaultImpl extends QuerydslRepositorySupport implements OutputGroupDeviceRepositoryCustom {

    /**
     * Passing the entity class to QuerydslRepositorySupport makes from(), update() and delete()
     * target output-group device rows.
     */
    public OutputGroupDeviceRepositoryDefaultImpl() {
        super(OutputGroupDeviceEntity.class);
    }

    @Override
    @Transactional
    public long deleteAllByPushOutputGroupIdentityIn(@NonNull List<Identity> outputGroupIdentities) {
        // A single bulk JPQL delete of every row whose output group id is in the list; the result
        // is the number of rows removed, and an empty list removes nothing.
        return delete(QOutputGroupDeviceEntity.outputGroupDeviceEntity)
                .where(RepositoryUtils.toInPredicate(outputGroupIdentities, QOutputGroupDeviceEntity.outputGroupDeviceEntity.pushOutputGroup.id))
                .execute();
    }

    @Override
    @Transactional(readOnly = true)
    public Page<OutputGroupDeviceEntity> findAllByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities) {
        JPQLQuery<OutputGroupDeviceEntity> query = from(QOutputGroupDeviceEntity.outputGroupDeviceEntity)
                .where(RepositoryUtils.toInPredicate(deviceIdentities, QOutputGroupDeviceEntity.outputGroupDeviceEntity.device.id));

        // Only one page, with the size and sort given by RepositoryUtils.getDefaultPageable, is
        // fetched, so matching rows beyond that page are not returned.
        Pageable pageable = RepositoryUtils.getDefaultPageable();
        Objects.requireNonNull(getQuerydsl()).applyPagination(pageable, query);

        // PageableExecutionUtils runs the count query only when the fetched content cannot tell
        // the total itself, for example a first page shorter than the page size.
        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    @Override
    @Transactional
    public long updateZoneNumberByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull String zoneNumber) {
        // Writes the same zone number to every row whose linked device id is in the list and
        // returns the number of rows updated.
        return update(QOutputGroupDeviceEntity.outputGroupDeviceEntity)
                .set(QOutputGroupDeviceEntity.outputGroupDeviceEntity.zoneNumber, zoneNumber)
                .where(RepositoryUtils.toInPredicate(deviceIdentities, QOutputGroupDeviceEntity.outputGroupDeviceEntity.device.id))
                .execute();
    }

    @Override
    @Transactional
    public long updateAddressAndDescriptionByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, String address,
                                                              String description) {
        QOutputGroupDeviceEntity outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        // The set clauses depend on the arguments: a null address leaves stored addresses
        // unchanged, while a null description clears the stored description. Example: (ids, null,
        // null) only nulls descriptions; (ids, "A", "B") sets both.
        UpdateClause<JPAUpdateClause> updateClause = update(outputGroupDevice);
        if (Objects.nonNull(address)) {
            updateClause.set(outputGroupDevice.address, address);
        }
        if (Objects.nonNull(description)) {
            updateClause.set(outputGroupDevice.description, description);
        } else {
            updateClause.setNull(outputGroupDevice.description);
        }
        // Unlike the other identity-list methods, the IN predicate here is built from both the
        // device id and the device uuid paths.
        return updateClause.where(RepositoryUtils.toInPredicate(deviceIdentities, outputGroupDevice.device.id, outputGroupDevice.device.uuid)).execute();
    }

    @Override
    @Transactional(readOnly = true)
    public long countOutputGroupDevices(PushOutputGroupEntity outputGroup) {
        // Counts every row of the given group entity, with no account check and no text filter.
        return from(QOutputGroupDeviceEntity.outputGroupDeviceEntity)
                .where(QOutputGroupDeviceEntity.outputGroupDeviceEntity.pushOutputGroup.eq(outputGroup))
                .fetchCount();
    }

    @Override
    @Transactional(readOnly = true)
    public Set<OutputGroupDeviceEntity> findAllByDeviceAddress(@NonNull String address) {
        // Case-insensitive substring match on the entry's own address; copying into a HashSet
        // drops entries that are equal under the entity's equals.
        return new HashSet<>(from(QOutputGroupDeviceEntity.outputGroupDeviceEntity)
                .where(QOutputGroupDeviceEntity.outputGroupDeviceEntity.address.containsIgnoreCase(address))
                .fetch());
    }

    @Override
    @Transactional
    public void update(@NonNull Long deviceId, @NonNull DeviceVendor vendor, @NonNull DeviceType type, String model) {
        log.debug("[update] deviceId = '{}', vendor = '{}', type ='{}' model ='{}'", deviceId, vendor, type, model);
        // Copies vendor, type and model onto every entry linked to the device, writing null when
        // model is null; the affected row count is discarded.
        update(QOutputGroupDeviceEntity.outputGroupDeviceEntity)
                .set(QOutputGroupDeviceEntity.outputGroupDeviceEntity.vendor, vendor)
                .set(QOutputGroupDeviceEntity.outputGroupDeviceEntity.type, type)
                .set(QOutputGroupDeviceEntity.outputGroupDeviceEntity.model, model)
                .where(QOutputGroupDeviceEntity.outputGroupDeviceEntity.device.id.eq(deviceId))
                .execute();
    }

    @Override
    @Transactional
    public void update(@NonNull Long zoneId, @NonNull String zoneNumber) {
        log.debug("[update] zoneId = '{}', zoneNumber = '{}'", zoneId, zoneNumber);
        // Zone membership is resolved by a subquery over device entities, so every entry whose
        // device lies in the zone gets the new number in one statement.
        update(QOutputGroupDeviceEntity.outputGroupDeviceEntity)
                .set(QOutputGroupDeviceEntity.outputGroupDeviceEntity.zoneNumber, zoneNumber)
                .where(QOutputGroupDeviceEntity.outputGroupDeviceEntity.device.id.in(
                        JPAExpressions.select(QDeviceEntity.deviceEntity.id)
                                .from(QDeviceEntity.deviceEntity)
                                .where(QDeviceEntity.deviceEntity.zone.id.eq(zoneId))
                ))
                .execute();
    }

    @Override
    @Transactional(readOnly = true)
    public long doCountOutputGroupDevices(@NonNull Long outputGroupId, @NonNull Long accountId, @Nullable String searchText) {
        // Counts every entry of the group visible to the account, with no text filter applied.
        return createOutputGroupDeviceQuery(outputGroupId, null, accountId).fetchCount();
    }

    @Override
    @Transactional(readOnly = true)
    public long doCountOutputGroupDevicesUsingFilteringIfRequired(@NonNull Long outputGroupId, @NonNull Long accountId, @Nullable String searchText) {
        // Null or unmatched search text yields the size of the whole visible group. Example:
        // "lobby" matching 3 of 40 visible entries gives 3; matching none gives 40.
        long matchingDevicesCount = countMatchingDevices(outputGroupId, searchText, accountId);
        if (matchingDevicesCount == 0) {
            matchingDevicesCount = countAllDevices(outputGroupId, accountId);
        }
        return matchingDevicesCount;
    }

    @Override
    @Transactional(readOnly = true)
    public List<OutputGroupDeviceEntity> doGetOutputGroupDevices(@NonNull Long outputGroupId, @NonNull Pageable pageable,
                                                                 @NonNull Long accountId, @Nullable String searchText) {
        // Returns the requested window of the group's visible entries, with the pageable's sort
        // and no text filter.
        return createOutputGroupDeviceQuery(outputGroupId, pageable, accountId).fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public List<OutputGroupDeviceEntity> doGetOutputGroupDevicesUsingFilteringIfRequired(@NonNull Long outputGroupId, @NonNull Pageable pageable, @NonNull Long accountId, @Nullable String searchText) {
        // The count picks the branch: zero matches, including a null searchText, returns the
        // unfiltered page, otherwise the filtered page, so the filtered branch only ever sees
        // non-null text.
        long matchingDevicesCount = countMatchingDevices(outputGroupId, searchText, accountId);
        if (matchingDevicesCount == 0) {
            return doGetAllDevices(outputGroupId, pageable, accountId, searchText);
        }
        return doApplyFilterAndGetOutputGroupDevices(outputGroupId, pageable, accountId, searchText);
    }

    @SuppressWarnings("unchecked")
    protected JPQLQuery<OutputGroupDeviceEntity> createOutputGroupDeviceQuery(Long outputGroupId, Pageable pageable, Long accountId) {
        QOutputGroupDeviceEntity outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        // createQuery() returns an untyped query, hence the raw cast and the unchecked
        // suppression.
        JPQLQuery<OutputGroupDeviceEntity> query = (JPQLQuery) getQuerydsl().createQuery();
        query.select(outputGroupDevice)
                .from(outputGroupDevice)
                .where(outputGroupDevice.pushOutputGroup.id.eq(outputGroupId));

        if (pageable != null) {
            // applyPagination sets offset, limit and any sort from the pageable onto the query.
            getQuerydsl().applyPagination(pageable, query);
        }
        if (accountId != null) {
            // entries without a linked device stay visible, linked ones only if the account may see the device
            QDeviceEntity device = QDeviceEntity.deviceEntity;
            query.leftJoin(outputGroupDevice.device, device);
            query.where(Expressions.anyOf(device.isNull(), QueryDslUtils.deviceSecurityExpression(device, accountId)));
        }
        return query;
    }

    private long countAllDevices(Long outputGroupId, Long accountId) {
        // Same visible-entry count as doCountOutputGroupDevices, used when the search finds
        // nothing.
        return createOutputGroupDeviceQuery(outputGroupId, null, accountId).fetchCount();
    }

    private long countMatchingDevices(Long outputGroupId, String searchText, Long accountId) {
        // A null searchText counts as no match, so callers fall back to all devices.
        if (searchText == null) {
            return 0;
        }
        QOutputGroupDeviceEntity device = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        // An entry matches when its address or description contains the text, ignoring case; the
        // group and account conditions of the base query still apply.
        return createOutputGroupDeviceQuery(outputGroupId, null, accountId)
                .where(Expressions.anyOf(
                        device.address.containsIgnoreCase(searchText),
                        device.description.containsIgnoreCase(searchText)
                ))
                .fetchCount();
    }

    private List<OutputGroupDeviceEntity> doGetAllDevices(@NonNull Long outputGroupId,
                                                          @NonNull Pageable pageable,
                                                          @NonNull Long accountId,
                                                          @Nullable String searchText) {
        // Fetches the requested window of the group's visible entries without any text condition.
        return createOutputGroupDeviceQuery(outputGroupId,
                pageable,
                accountId)
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .fetch();
    }

    private List<OutputGroupDeviceEntity> doApplyFilterAndGetOutputGroupDevices(
            @NonNull Long outputGroupId,
            @NonNull Pageable pageable,
            @NonNull Long accountId,
            @Nullable String searchText) {

        QOutputGroupDeviceEntity device = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        // Uses the same address-or-description condition as countMatchingDevices, so the listed
        // rows are those that were counted, cut to the requested window.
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
