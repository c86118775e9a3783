/*
 * Querydsl-backed queries for output group device rows: a tuple fetch of rows with their device
 * and push output group, bulk JPQL updates that copy device vendor, type, model and zone number
 * onto rows or clear their device link, and paged reads and counts per output group. Every read
 * and count builds on createOutputGroupDeviceQuery, which limits rows to one output group and,
 * when an account id is given, to rows that account may see. The filtering variants first count
 * rows whose address or description contains the search text and fall back to the unfiltered query
 * when that count is zero. Because the count and get variants share that fallback, both calls for
 * the same command describe the same set.
 */
package net.dravevan.business.database.repository.impl;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceGetCommand;
import net.dravevan.business.database.repository.OutputGroupDeviceRepositoryCustom;
import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.schema.Device;
import net.dravevan.schema.OutputGroupDevice;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QOutputGroupDevice;
import net.dravevan.schema.QPushOutputGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public class OutputGroupDeviceRepositoryCustomImpl extends QuerydslRepositorySupport
        implements OutputGroupDeviceRepositoryCustom {

    private static final Logger log = LoggerFactory
            .getLogger(OutputGroupDeviceRepositoryCustomImpl.class);

    public OutputGroupDeviceRepositoryCustomImpl() {
        super(OutputGroupDevice.class);
    }

    @Override
    public List<Tuple> findAllOutputGroupDevices(List<Long> outputGroupIds) {
        log.debug("Fetching output group devices with output groups ID '{}' ", outputGroupIds);

        final QOutputGroupDevice qOutputGroupDevice = QOutputGroupDevice.outputGroupDevice;
        final QDevice qDevice = QDevice.device;
        final QPushOutputGroup qPushOutputGroup = QPushOutputGroup.pushOutputGroup;

        // Each Tuple holds the output group device, its device and its push output group in select
        // order; the left joins keep rows whose device link is null, leaving that slot null.
        return getQuerydsl()
                .createQuery()
                .select(qOutputGroupDevice, qDevice, qPushOutputGroup)
                .from(qOutputGroupDevice)
                .leftJoin(qDevice)
                .on(qDevice.id.eq(qOutputGroupDevice.device.id))
                .fetchJoin()
                .leftJoin(qPushOutputGroup)
                .on(qOutputGroupDevice.pushOutputGroup.id.eq(qPushOutputGroup.id))
                .fetchJoin()
                .where(qOutputGroupDevice.pushOutputGroup.id.in(outputGroupIds))
                .fetch();
    }

    /**
     * Updates the Layer two information in output group devices matching the Device ID.
     *
     * @param deviceId Device ID in DB.
     * @param vendor Device layer two vendor.
     * @param type Device layer two type.
     * @param model Device layer two model.
     */
    @Override
    @Transactional
    public void update(@NonNull Long deviceId,
                       @NonNull DeviceVendor vendor,
                       @NonNull DeviceType type,
                       String model) {
        log.debug("[update] deviceId = '{}', vendor = '{}', type ='{}' model ='{}'", deviceId, vendor, type, model);

        // Bulk JPQL update executed in the database, so OutputGroupDevice entities already loaded
        // in the persistence context are not refreshed. Model has no null check, so a null model
        // clears the stored model on every row of the device.
        update(QOutputGroupDevice.outputGroupDevice)
                .set(QOutputGroupDevice.outputGroupDevice.vendor, vendor)
                .set(QOutputGroupDevice.outputGroupDevice.type, type)
                .set(QOutputGroupDevice.outputGroupDevice.model, model)
                .where(QOutputGroupDevice.outputGroupDevice.device.id.eq(deviceId))
                .execute();
    }

    /**
     * Updates the Zone information in output group devices which are (were) linked to devices in the
     * specified zone.
     *
     * @param zoneId Zone ID in DB.
     * @param zoneNumber Zone number.
     */
    @Override
    @Transactional
    public void update(@NonNull Long zoneId, @NonNull String zoneNumber) {
        log.debug("[update] zoneId = '{}', zoneNumber = '{}'", zoneId, zoneNumber);

        // The subquery collects ids of devices currently in the zone; rows whose device link is
        // null never match the IN and keep their zone number.
        update(QOutputGroupDevice.outputGroupDevice)
                .set(QOutputGroupDevice.outputGroupDevice.zoneNumber, zoneNumber)
                .where(
                        QOutputGroupDevice.outputGroupDevice.device.id.in(
                                JPAExpressions.select(QDevice.device.id)
                                        .from(QDevice.device)
                                        .where(QDevice.device.zone.id.eq(zoneId))))
                .execute();
    }

    /**
     * Updates the Zone information in output group devices which are linked to the specified devices.
     *
     * @param deviceIds Device ids to be updated.
     * @param zoneNumber Zone number.
     */
    @Override
    @Transactional
    public void update(@NonNull Set<Long> deviceIds, @NonNull String zoneNumber) {
        log.debug("[update] deviceIds = '{}', zoneNumber = '{}'", deviceIds, zoneNumber);

        // Same zone update as the zone overload, but over given device ids with no zone lookup.
        update(QOutputGroupDevice.outputGroupDevice)
                .set(QOutputGroupDevice.outputGroupDevice.zoneNumber, zoneNumber)
                .where(QOutputGroupDevice.outputGroupDevice.device.id.in(deviceIds))
                .execute();
    }

    /**
     * Update the output group devices by setting device field to null.
     *
     * @param devices set of device objects to be updated
     * @return number of affected rows
     */
    @Override
    @Transactional
    public long updateForDevices(@NonNull Set<Device> devices) {
        final QOutputGroupDevice qPushOutputGroupDevice = QOutputGroupDevice.outputGroupDevice;

        // Matching rows keep existing but lose their device link; entities compare by id in the
        // generated query, and the result is the database's count of updated rows.
        return update(qPushOutputGroupDevice)
                .set(qPushOutputGroupDevice.device, Expressions.nullExpression())
                .where(qPushOutputGroupDevice.device.in(devices))
                .execute();
    }

    @Override
    @Transactional(readOnly = true)
    public long doCountOutputGroupDevices(OutputGroupDeviceCountCommand command) {
        // A null Pageable keeps the count free of offset, limit and sort.
        return createOutputGroupDeviceQuery(command.getOutputGroupId(), null, command.getAccountId())
                .fetchCount();
    }

    @Override
    @Transactional(readOnly = true)
    public long doCountOutputGroupDevicesUsingFilteringIfRequired(OutputGroupDeviceCountCommand command) {
        long matchingDevicesCount = countMatchingDevices(command.getOutputGroupId(), command.getSearchText(),
                command.getAccountId());

        // A search with no hits counts as no search, returning the whole group's total, as the get
        // variant does.
        if (matchingDevicesCount == 0) {
            matchingDevicesCount = countAllDevices(command.getOutputGroupId(), command.getAccountId());
        }

        return matchingDevicesCount;
    }

    @Override
    @Transactional(readOnly = true)
    public List<OutputGroupDevice> doGetOutputGroupDevices(OutputGroupDeviceGetCommand command) {
        return createOutputGroupDeviceQuery(command.getOutputGroupId(), command.getPageable(), command.getAccountId())
                .fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public List<OutputGroupDevice> doGetOutputGroupDevicesUsingFilteringIfRequired(OutputGroupDeviceGetCommand command) {
        long matchingDevicesCount = countMatchingDevices(command.getOutputGroupId(), command.getSearchText(),
                command.getAccountId());

        // The count only picks the query, so a search with hits costs a count plus a fetch.
        if (matchingDevicesCount == 0) {
            return doGetAllDevices(command);
        } else {
            return doApplyFilterAndGetOutputGroupDevices(command);
        }
    }

    private List<OutputGroupDevice> doGetAllDevices(OutputGroupDeviceGetCommand command) {
        // For page 2 of size 20, getOffset gives 2 * 20 = 40, returning rows 41 to 60.
        return createOutputGroupDeviceQuery(command.getOutputGroupId(), command.getPageable(), command.getAccountId())
                .offset(command.getPageable().getOffset())
                .limit(command.getPageable().getPageSize())
                .fetch();
    }

    private List<OutputGroupDevice> doApplyFilterAndGetOutputGroupDevices(OutputGroupDeviceGetCommand command) {
        final QOutputGroupDevice device = QOutputGroupDevice.outputGroupDevice;

        // Each extra where is ANDed with the group and account conditions; the text may appear
        // anywhere in address or description, ignoring case.
        return createOutputGroupDeviceQuery(command.getOutputGroupId(), command.getPageable(),
                command.getAccountId())
                .where(Expressions.anyOf(device.address.containsIgnoreCase(command.getSearchText())
                                , device.description.containsIgnoreCase(command.getSearchText())))
                .offset(command.getPageable().getOffset())
                .limit(command.getPageable().getPageSize())
                .fetch();
    }

    private long countAllDevices(Long outputGroupId, Long accountId) {
        return createOutputGroupDeviceQuery(outputGroupId, null, accountId)
                .fetchCount();
    }

    private long countMatchingDevices(Long outputGroupId, String searchText, Long accountId) {
        final QOutputGroupDevice device = QOutputGroupDevice.outputGroupDevice;

        // Uses the same predicate as doApplyFilterAndGetOutputGroupDevices, so this is the total
        // the filtered fetch pages through.
        return createOutputGroupDeviceQuery(outputGroupId, null, accountId)
                .where(Expressions.anyOf(device.address.containsIgnoreCase(searchText)
                        , device.description.containsIgnoreCase(searchText)))
                .fetchCount();
    }

    /**
     * Returns an unexecuted query that callers extend with conditions or paging before fetch or
     * fetchCount; a null pageable leaves it unpaged and unsorted, as the count paths need.
     */
    private JPQLQuery<OutputGroupDevice> createOutputGroupDeviceQuery(Long outputGroupId, Pageable pageable,
                                                                      Long accountId) {
        final QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;

        final JPQLQuery<OutputGroupDevice> query = getQuerydsl().createQuery();
        query.select(outputGroupDevice)
                .from(outputGroupDevice)
                .where(outputGroupDevice.pushOutputGroup.id.eq(outputGroupId));

        if (pageable != null) {
            // Sets offset, limit and sort; adding the join afterwards is fine because the JPQL is
            // assembled only when the query runs.
            getQuerydsl().applyPagination(pageable, query);
        }

        // With a null account id no visibility check applies and every row of the group is
        // returned.
        if (accountId != null) {
            final QDevice device = QDevice.device;

            // output group devices without a linked device stay visible
            query.leftJoin(outputGroupDevice.device, device);
            // Linked rows must pass QueryDslUtils.deviceSecurityExpression for the account; the OR
            // is ANDed with the group condition.
            query.where(Expressions.anyOf(device.isNull(),
                    QueryDslUtils.deviceSecurityExpression(device, accountId)));
        }

        return query;
    }
}
