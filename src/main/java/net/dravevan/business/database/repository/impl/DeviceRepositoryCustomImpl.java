/*
 * Implements the custom part of the Device repository on top of Spring Data's
 * QuerydslRepositorySupport. It mixes string JPQL run through the injected EntityManager with
 * Querydsl queries, bulk update clauses and bulk delete clauses. Reads range from single-device
 * lookups with caller-chosen entity graphs, through paged searches and bean projections, to
 * correlated subqueries that count the connector config groups reachable from a device's tags
 * before and after a tag change, an untag or a zone move. Two filter pipelines, one for
 * ProjectDeviceCommand and one for DeviceFilter, build a select list from a descriptor's fetch
 * flags, OR together the descriptor's searchable fields and AND on reductions, exclusions and an
 * access restriction. Writes are bulk statements that go straight to the database, so Device
 * instances already loaded in the persistence context do not see their effect.
 */
package net.dravevan.business.database.repository.impl;

import com.google.common.collect.Sets;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.Tuple;
import com.querydsl.core.group.GroupBy;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.QBean;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;
import com.querydsl.jpa.impl.JPADeleteClause;
import com.querydsl.jpa.impl.JPAUpdateClause;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityGraph;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;

import lombok.NonNull;

import net.dravevan.DeviceState;
import net.dravevan.common.lang.Identity;
import net.dravevan.business.database.repository.DeviceRepositoryCustom;
import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.schema.CliModeChangePassword;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.PushPreset;
import net.dravevan.schema.QBackup;
import net.dravevan.schema.QCliModeChangePassword;
import net.dravevan.schema.QConnectorConfigGroup;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QDeviceConnection;
import net.dravevan.schema.QDeviceCredential;
import net.dravevan.schema.QDeviceCredentialUsage;
import net.dravevan.schema.QDeviceHistoryJob;
import net.dravevan.data.schema.device.QDeviceVariableEntity;
import net.dravevan.schema.QNetxmsProxyData;
import net.dravevan.schema.QOutputGroupDevice;
import net.dravevan.schema.QPushPreset;
import net.dravevan.schema.QSchedule;
import net.dravevan.schema.QTag;
import net.dravevan.schema.QZone;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;
import net.dravevan.schema.Zone;
import net.dravevan.data.repository.device.DeviceEntityDescriptor;
import net.dravevan.data.repository.device.DeviceFilter;
import net.dravevan.service.device.dto.DevicesUpdateRequest;
import net.dravevan.service.device.query.DeviceQueryDSLUtils;
import net.dravevan.service.device.variable.dsl.IDeviceVariableQueryDSLUtils;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.DeviceReduction;
import net.dravevan.data.repository.device.DeviceProjectionDescriptor;
import net.dravevan.data.repository.device.ProjectDeviceCommand;
import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.unsorted.Util;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.graph.GraphSemantic;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.Querydsl;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.data.support.PageableExecutionUtils;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * The inherited from(), update(), delete() and getQuerydsl() helpers are bound to Device through
 * the constructor. The em field is used directly wherever a query is written as a JPQL string or
 * needs an entity graph.
 */
public class DeviceRepositoryCustomImpl extends QuerydslRepositorySupport implements DeviceRepositoryCustom {

    /**
     * Calls use parameterised messages, so the device lists and pages passed in are only turned
     * into strings when debug logging is enabled.
     */
    private static final Logger log = LoggerFactory.getLogger(DeviceRepositoryCustomImpl.class);

    @PersistenceContext
    private EntityManager em;

    /**
     * Passes Device as the domain class so the superclass builds its Querydsl path builder and
     * query helpers for that entity.
     */
    public DeviceRepositoryCustomImpl() {
        super(Device.class);
    }


    /**
     * Pages devices that have at least two backups and at least one backup whose createTime, or
     * non-null lastValidTime, lies in [since, until]; between is inclusive at both ends. Example:
     * with since 100 and until 200, a device with backups created at 50 and 150 matches through
     * the second backup. A device with a single backup at 150 is dropped by the size check.
     */
    @Override
    public Page<Device> findAllDevicesWithChangedBackupWithin(final long since, final long until, final Pageable pageable) {
        QDevice device = QDevice.device;
        QBackup backup = QBackup.backup;

        // size() becomes a collection-size test over all backups of the device, independent of the
        // joined alias, so the two-backup rule does not depend on the time window.
        BooleanExpression backupSizeFilter = device.backups.size().goe(2);
        BooleanExpression createTimeFilter = backup.createTime.between(since, until);
        BooleanExpression lastValidTimeFilter = backup.lastValidTime.isNotNull().and(backup.lastValidTime.between(since, until));

        // Either time window is enough: anyOf ORs the two window conditions, and the size check is
        // ANDed on top of that.
        BooleanExpression finalFilter = backupSizeFilter.and(Expressions.anyOf(createTimeFilter, lastValidTimeFilter));

        // The left join is fetch-joined so the backups load together with each device. distinct
        // folds the one-row-per-backup result back to one Device per match.
        List<Device> deviceList = from(device).leftJoin(device.backups, backup).fetchJoin()
                .where(finalFilter)
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .distinct()
                .fetch();

        // PageableExecutionUtils only calls the count lambda when it cannot infer the total. For
        // example, on page 0 with 7 rows for a page size of 20, the total is 7 and no count runs.
        // The count repeats the join and the filter, but without fetch, offset or limit.
        return PageableExecutionUtils.getPage(deviceList, pageable, () -> from(device).leftJoin(device.backups, backup).where(finalFilter).distinct().fetchCount());
    }

    /**
     * Wraps the id in a one-element set and reuses the bulk id path. The deletion summary is
     * discarded.
     */
    @Override
    @Transactional
    public void delete(Long id) {
        this.delete(Collections.singleton(id));
    }

    /**
     * Device instances are reduced to their ids through Util.toIds before the id-based deletion
     * runs.
     */
    @Override
    @Transactional
    public DeviceDeletionSummary delete(Collection<Device> devices) {
        return this.delete(Util.toIds(devices));
    }

    /**
     * Bulk JPQL deletion in dependency order: history jobs, backups, connections, credential
     * usages, output-group links, device variables, and only then the devices. Each statement runs
     * directly against the database, so managed instances in this persistence context are neither
     * removed nor refreshed. Ids with no rows simply match nothing.
     */
    @Override
    @Transactional
    public DeviceDeletionSummary delete(Set<Long> deviceIds) {
        // Collects row counts per kind. A runtime failure in any step propagates before build(),
        // and @Transactional then rolls back the steps already executed.
        DeviceDeletionSummary.DeviceDeletionSummaryBuilder summaryBuilder = DeviceDeletionSummary.builder();

        //  job
        Query deleteJobsQuery = em.createQuery("DELETE FROM DeviceHistoryJob j WHERE j.device.id IN (:ids)");
        // The same id set is bound to every statement as the collection parameter of its IN
        // clause.
        deleteJobsQuery.setParameter("ids", deviceIds);
        int historyJobCount = deleteJobsQuery.executeUpdate();
        summaryBuilder.historyJobs(historyJobCount);

        //  backup
        Query deleteBackupsQuery = em.createQuery("DELETE FROM Backup b WHERE b.device.id IN (:ids)");
        deleteBackupsQuery.setParameter("ids", deviceIds);
        int backupsCount = deleteBackupsQuery.executeUpdate();
        summaryBuilder.backups(backupsCount);

        //  deviceConnection
        Query deleteDeviceConnectionQuery = em.createQuery("DELETE FROM DeviceConnection dc WHERE dc.device.id IN (:ids)");
        deleteDeviceConnectionQuery.setParameter("ids", deviceIds);
        int connectionCount = deleteDeviceConnectionQuery.executeUpdate();
        summaryBuilder.connections(connectionCount);

        //  deviceCUsage
        Query deleteDeviceCredentialUsageQuery = em.createQuery("DELETE FROM DeviceCredentialUsage  dc WHERE dc.device.id IN (:ids)");
        deleteDeviceCredentialUsageQuery.setParameter("ids", deviceIds);
        // Credential usages are deleted, but their count is not recorded in the summary.
        deleteDeviceCredentialUsageQuery.executeUpdate();

        //  update OGDevice - set device id as null
        Query updatePushPresetOutputGroupDevice = em.createQuery("UPDATE OutputGroupDevice o SET o.device = null WHERE o.device.id IN (:ids)");
        // OutputGroupDevice rows survive with a null device reference rather than being deleted.
        // The affected count is not recorded.
        updatePushPresetOutputGroupDevice.setParameter("ids", deviceIds);
        updatePushPresetOutputGroupDevice.executeUpdate();

        Query deleteDeviceVariablesQuery = em.createQuery("DELETE FROM DeviceVariableEntity dve WHERE dve.deviceID IN (:ids)");
        deleteDeviceVariablesQuery.setParameter("ids", deviceIds);
        int removedDeviceVariablesCount = deleteDeviceVariablesQuery.executeUpdate();
        summaryBuilder.devices(removedDeviceVariablesCount);

        // Runs last so that no row deleted or detached above still references these devices when
        // they are removed.
        Query deleteDevicesQuery = em.createQuery("DELETE FROM Device d WHERE d.id IN (:ids)");
        deleteDevicesQuery.setParameter("ids", deviceIds);
        int devicesCount = deleteDevicesQuery.executeUpdate();
        summaryBuilder.devices(devicesCount);

        return summaryBuilder.build();
    }

    /**
     * Same steps and order as delete(Set) but expressed as Querydsl bulk clauses from the
     * superclass. Each execute() returns a long that is narrowed to int for the summary. A null
     * set is rejected by Lombok's generated null check with a NullPointerException before any
     * statement runs.
     */
    @Override
    @Transactional
    public DeviceDeletionSummary deleteCustom(@NonNull Set<Long> deviceIds) {
        DeviceDeletionSummary.DeviceDeletionSummaryBuilder summaryBuilder = DeviceDeletionSummary.builder();

        //  job
        QDeviceHistoryJob deviceHistoryJob = QDeviceHistoryJob.deviceHistoryJob;
        int historyJobCount = (int) delete(deviceHistoryJob).where(deviceHistoryJob.device.id.in(deviceIds)).execute();
        summaryBuilder.historyJobs(historyJobCount);

        //  backup
        QBackup backup = QBackup.backup;
        int backupsCount = (int) delete(backup).where(backup.device.id.in(deviceIds)).execute();
        summaryBuilder.backups(backupsCount);

        //  deviceConnection
        QDeviceConnection deviceConnection = QDeviceConnection.deviceConnection;
        int connectionCount = (int) delete(deviceConnection).where(deviceConnection.device.id.in(deviceIds)).execute();
        summaryBuilder.connections(connectionCount);

        //  deviceCUsage
        QDeviceCredentialUsage deviceCredentialUsage = QDeviceCredentialUsage.deviceCredentialUsage;
        delete(deviceCredentialUsage).where(deviceCredentialUsage.device.id.in(deviceIds)).execute();

        //  update OGDevice - set device id as null
        QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;
        // Expressions.nullExpression() writes NULL into the device reference, matching SET
        // o.device = null in the JPQL variant.
        update(outputGroupDevice).set(outputGroupDevice.device, Expressions.nullExpression()).where(outputGroupDevice.device.id.in(deviceIds)).execute();

        //  delete DeviceVariables
        QDeviceVariableEntity deviceVariableEntity = QDeviceVariableEntity.deviceVariableEntity;
        // Device variables are matched here through their device association's id.
        delete(deviceVariableEntity).where(deviceVariableEntity.device.id.in(deviceIds)).execute();

        //  device
        QDevice device = QDevice.device;
        int devicesCount = (int) delete(device).where(device.id.in(deviceIds)).execute();
        summaryBuilder.devices(devicesCount);

        return summaryBuilder.build();
    }

    /**
     * Single bulk UPDATE that sets deviceState to PREPARING for every listed id. Ids without a row
     * are ignored. Device instances already loaded keep their old state until they are refreshed
     * or reloaded.
     */
    @Override
    @Transactional
    public void updateDeviceStateToPreparing(@NonNull Set<Long> deviceIds) {
        log.debug("[updateDeviceStateToPreparing] deviceIds = '{}'", deviceIds);
        QDevice device = QDevice.device;

        update(device)
                .set(device.deviceState, DeviceState.PREPARING)
                .where(device.id.in(deviceIds))
                .execute();
    }

    /**
     * Loads one page of all devices with the named attributes added to an entity graph used as a
     * load graph. Named attributes are fetched with the device, and unnamed ones keep their mapped
     * fetch type. Each name must be a Device attribute, because addAttributeNodes throws
     * IllegalArgumentException for unknown names. An empty collection gives a plain paged load.
     */
    @Override
    public Page<Device> findAll(Collection<String> attrs, Pageable pageable) {
        log.debug("[findAll] attr = '{}', pageable = '{}' ", attrs, pageable);

        EntityGraph<Device> entityGraph = em.createEntityGraph(Device.class);

        for (String attr : attrs) {
            entityGraph.addAttributeNodes(attr);
        }

        // Only the pageable's offset and size are used here; its sort is not read.
        TypedQuery<Device> query = em.createQuery("from Device", Device.class);

        query.setHint(GraphSemantic.LOAD.getJpaHintName(), entityGraph);
        // Pageable offsets are long, and the JPA API takes int, so the offset is narrowed.
        query.setFirstResult((int) pageable.getOffset());
        query.setMaxResults((int) pageable.getPageSize());

        List<Device> resultList = query.getResultList();
        log.debug("Fetched '{}' device(s)", resultList.size());
        log.debug("Device(s) '{}'", resultList);

        // The total is a Criteria COUNT over all Device rows, matching the unfiltered content
        // query. It only runs when PageableExecutionUtils cannot infer the total from the page
        // contents.
        Page<Device> page = PageableExecutionUtils.getPage(resultList, pageable, () -> {
            CriteriaBuilder qb = em.getCriteriaBuilder();
            CriteriaQuery<Long> cq = qb.createQuery(Long.class);
            cq.select(qb.count(cq.from(Device.class)));
            return em.createQuery(cq).getSingleResult();
        });
        log.debug("Returning '{}'", page);

        return page;
    }

    /**
     * Loads one device by id with the named attributes fetched through a load graph. It returns
     * null both when no row matches and when more than one does, so callers cannot tell the two
     * cases apart.
     */
    @Override
    public Device findById(Long id, Collection<String> attrs) {
        log.debug("[findById] id = '{}', attr = '{}' ", id, attrs);

        EntityGraph<Device> entityGraph = em.createEntityGraph(Device.class);

        for (String attr : attrs) {
            entityGraph.addAttributeNodes(attr);
        }

        Query query = em.createQuery("from Device d where d.id=(:id)");
        query.setParameter("id", id);

        query.setHint(GraphSemantic.LOAD.getJpaHintName(), entityGraph);

        Device dev;
        try {
            // The cast is needed because the untyped Query returns Object.
            dev = (Device) query.getSingleResult();
        } catch (NoResultException | NonUniqueResultException e) {
            //  found nothing or found more than 1
            log.debug("Returning 'null'");
            return null;
        }
        log.debug("Returning '{}'", dev);
        return dev;
    }

    /**
     * Same scheme as findById but matched on an exact address. Two devices that share an address,
     * for example in different zones, make getSingleResult throw, and the method then returns
     * null.
     */
    @Override
    public Device findByAddress(String address, Collection<String> attrs) {
        log.debug("[findByAddress] address = '{}', attr = '{}' ", address, attrs);

        EntityGraph<Device> entityGraph = em.createEntityGraph(Device.class);

        for (String attr : attrs) {
            entityGraph.addAttributeNodes(attr);
        }

        Query query = em.createQuery("from Device d where d.address=(:address)");
        query.setParameter("address", address);

        query.setHint(GraphSemantic.LOAD.getJpaHintName(), entityGraph);

        Device dev;
        try {
            dev = (Device) query.getSingleResult();
        } catch (NoResultException | NonUniqueResultException e) {
            //  found nothing or found more than 1
            log.debug("Returning 'null'");
            return null;
        }
        log.debug("Returning '{}'", dev);
        return dev;
    }

    /**
     * Inner join on zone with fetch, so the device comes back with its zone loaded and a device
     * without a zone is never returned. fetchOne returns null for no match and throws Querydsl's
     * NonUniqueResultException for several matches.
     */
    @Override
    public Device findByRemoteUuid(@NonNull String remoteUuid) {
        QDevice device = QDevice.device;
        QZone zone = QZone.zone;

        return from(device)
                .join(device.zone, zone).fetchJoin()
                .where(device.remoteUuid.eq(remoteUuid))
                .fetchOne();
    }

    /**
     * Pages devices whose upper-cased description matches the pattern built by
     * DbUtils.toSearchString, with the named attributes loaded through a load graph. The content
     * comes from string JPQL, while the total comes from a separate Querydsl count using
     * containsIgnoreCase on the raw description.
     */
    @Override
    public Page<Device> findByDescription(String description, Collection<String> attrs, Pageable pageable) {
        log.debug("[findByDescription] description = '{}', attr = '{}', pageable = '{}'", description, attrs, pageable);

        EntityGraph<Device> entityGraph = em.createEntityGraph(Device.class);

        for (String attr : attrs) {
            entityGraph.addAttributeNodes(attr);
        }

        TypedQuery<Device> query = em.createQuery("from Device d where upper(d.description) like (:descr)", Device.class);
        query.setParameter("descr", DbUtils.toSearchString(description));

        query.setHint(GraphSemantic.LOAD.getJpaHintName(), entityGraph);
        query.setFirstResult((int) pageable.getOffset());
        query.setMaxResults((int) pageable.getPageSize());

        List<Device> resultList = query.getResultList();
        log.debug("Fetched '{}' device(s)", resultList.size());
        log.debug("Device(s) '{}'", resultList);

        Page<Device> page = PageableExecutionUtils.getPage(resultList, pageable,
                () -> from(QDevice.device).where(QDevice.device.description.containsIgnoreCase(description)).fetchCount());

        log.debug("Returning '{}'", page);

        return page;
    }

    /**
     * Finds devices linked to the preset directly, or devices for which the preset has a tag
     * target whose id is among the device's tags as given by DeviceQueryDSLUtils.getDeviceTags.
     * Example: preset 5 targets only tag 9; a device carrying tag 9 but not linked to preset 5
     * still matches through the exists subquery.
     */
    @Override
    public Set<Device> findAllByPushPreset(PushPreset pushPreset) {
        final QDevice device = QDevice.device;
        final QPushPreset subquery = QPushPreset.pushPreset;
        // A second alias is required because QPushPreset.pushPreset is already bound to the outer
        // left join. Reusing it inside the subquery would refer to the joined row instead of
        // ranging over presets independently.
        final QPushPreset selecttSubquery = new QPushPreset("tagged");

        final Querydsl querydsl = getQuerydsl();

        // The left join keeps devices with no presets in the candidate rows, so they can still
        // match through the tag branch. distinct removes the repeats caused by devices with
        // several presets.
        final List<Device> result = querydsl.createQuery()
                .select(device)
                .from(device)
                .leftJoin(device.pushPresets, subquery)
                .where(Expressions.anyOf(
                        subquery.id.eq(pushPreset.getId()),
                        JPAExpressions.select(selecttSubquery.id)
                                .from(selecttSubquery)
                                .where(selecttSubquery.tagTargets.any().id.in(DeviceQueryDSLUtils.getDeviceTags(device))
                                        .and(selecttSubquery.id.eq(pushPreset.getId()))).exists()))
                .distinct()
                .fetch();

        // Copied into a HashSet to fit the Set return type.
        return Sets.newHashSet(result);
    }

    /**
     * Groups devices per zone with Querydsl's GroupBy transform. Each requested zone found in the
     * database maps to the set of its devices, and ids with no zone row are absent from the map.
     */
    @Override
    public Map<Zone, Set<Device>> findAllByZoneIds(@NonNull Set<Long> zoneIds) {
        final QDevice device = QDevice.device;
        final QZone zone = QZone.zone;

        // The device side is joined by an explicit ON condition instead of a mapped path, so zones
        // with no devices still produce a row.
        return from(zone)
                .leftJoin(device).on(device.zone.eq(zone)).fetchJoin()
                .where(zone.id.in(zoneIds))
                .transform(GroupBy.groupBy(zone).as(GroupBy.set(device)));
    }

    /**
     * Returns the uuids of devices in the zone given by the identity. The id is used when it is
     * set, and the uuid is the fallback. With neither set, no query runs and the result is an
     * empty set.
     */
    @Override
    public Set<String> findAllDeviceUuidByZone(Identity identity) {
        final Set<String> deviceUuids = new HashSet<>();
        final QDevice device = QDevice.device;
        final QZone zone = QZone.zone;

        if (identity.getId() != null) {
            deviceUuids.addAll(
                    getQuerydsl().createQuery()
                            .select(device.uuid)
                            .from(device)
                            .where(zone.id.eq(identity.getId()).and(device.zone.id.eq(identity.getId())))
                            .fetch()
            );
        }
        else if (identity.getUuid() != null) {
            deviceUuids.addAll(
                    getQuerydsl().createQuery().select(device.uuid)
                    .from(device)
                    .where(zone.uuid.eq(identity.getUuid()).and(device.zone.uuid.eq(identity.getUuid())))
                    .fetch()
            );
        }

        return deviceUuids;
    }

    /**
     * Runs two queries: first the ids of zones carrying any of the tags, then the devices that sit
     * in one of those zones or carry one of the tags directly. Example: tag t1 is on zone Z and on
     * device D2 in another zone; the result holds every device of Z plus D2.
     */
    @Override
    public Iterable<Device> findAllByTagUuidIsIn(Set<String> tagUuids) {
        final QDevice device = QDevice.device;
        final QZone zone = QZone.zone;
        final QTag tag = QTag.tag;

        // distinct keeps each zone id once even when a zone carries several of the tags.
        List<Long> zoneIds = getQuerydsl().createQuery()
                .select(zone.id)
                .from(zone)
                .join(zone.tags, tag)
                .where(tag.uuid.in(tagUuids))
                .distinct()
                .fetch();

        // The left join on tags lets untagged devices in a matching zone qualify. The inner join
        // on zone drops devices without a zone, and distinct removes the repeats that a device
        // with several matching tags would cause.
        return getQuerydsl().createQuery()
                .select(device)
                .from(device)
                .leftJoin(device.tags, tag)
                .join(device.zone, zone)
                .where(Expressions.anyOf(zone.id.in(zoneIds), tag.uuid.in(tagUuids)))
                .distinct()
                .fetch();
    }

    /**
     * Ids of devices in the zone that do not yet have the tag according to
     * DeviceQueryDSLUtils.isTagNotAppliedOnDevice, and whose current tags reach a number of
     * connector config groups other than one. Example: a device whose tags carry zero groups, or
     * two, qualifies; one with exactly one group does not.
     */
    @Override
    public List<Long> findDevicesInZoneMissingTagUsingDefaultConnector(@NonNull Long zoneId, @NonNull Long tagId) {
        log.debug("[tagZoneFindDevicesUsingDefaultConnector] zoneIdentity = '{}', tagIdentity = '{}'", zoneId, tagId);

        final QDevice device = QDevice.device;
        final QZone zone = QZone.zone;
        final QTag tag = QTag.tag;
        final QConnectorConfigGroup connectorConfigGroup = QConnectorConfigGroup.connectorConfigGroup;

        // The count subquery is correlated to the outer device through getDeviceTags and
        // inner-joins each group to its tag, so only groups with a tag are counted. fetch's result
        // is copied into a new ArrayList.
        List<Long> deviceIds = new ArrayList<>(getQuerydsl().createQuery()
                .select(device.id)
                .from(device)
                .join(device.zone, zone)
                .where(Expressions.allOf(
                        zone.id.eq(zoneId),
                        DeviceQueryDSLUtils.isTagNotAppliedOnDevice(device, tagId),
                        JPAExpressions
                                .select(connectorConfigGroup.id.count())
                                .from(connectorConfigGroup)
                                .join(connectorConfigGroup.tag, tag)
                                .where(connectorConfigGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceTags(device)))
                                .ne(1L)
                ))
                .fetch()
        );
        log.debug("Returning = '{}'", deviceIds);
        return deviceIds;
    }

    /**
     * Same zone and missing-tag conditions as the method above, but only devices whose current
     * tags reach exactly one connector config group. Together the two methods split the zone's
     * untagged devices into two disjoint sets by that count.
     */
    @Override
    public List<Long> findDevicesInZoneMissingTagUsingSinglePerTagConnector(@NonNull Long zoneId, @NonNull Long tagId) {
        log.debug("[tagZoneFindDevicesUsingSinglePerTagConnector] zoneIdentity = '{}', tagIdentity = '{}'", zoneId, tagId);

        final QDevice device = QDevice.device;
        final QZone zone = QZone.zone;
        final QTag tag = QTag.tag;
        final QConnectorConfigGroup connectorConfigGroup = QConnectorConfigGroup.connectorConfigGroup;

        List<Long> deviceIds = new ArrayList<>(getQuerydsl().createQuery()
                .select(device.id)
                .from(device)
                .join(device.zone, zone)
                .where(Expressions.allOf(
                        zone.id.eq(zoneId),
                        DeviceQueryDSLUtils.isTagNotAppliedOnDevice(device, tagId),
                        JPAExpressions
                                .select(connectorConfigGroup.id.count())
                                .from(connectorConfigGroup)
                                .join(connectorConfigGroup.tag, tag)
                                .where(connectorConfigGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceTags(device)))
                                .eq(1L)
                ))
                .fetch()
        );
        log.debug("Returning = '{}'", deviceIds);
        return deviceIds;
    }

    /**
     * Ids of devices in the zone that already have the tag according to isTagAppliedOnDevice, and
     * whose tags reach a connector group count other than one, such as zero or two.
     */
    @Override
    public List<Long> findDevicesInZoneUsingTagAndDefaultConnector(@NonNull Long zoneId, @NonNull Long tagId) {
        log.debug("[untagZoneFindDevicesUsingDefaultConnector] zoneIdentity = '{}', tagIdentity = '{}'", zoneId, tagId);

        final QDevice device = QDevice.device;
        final QZone zone = QZone.zone;
        final QTag tag = QTag.tag;
        final QConnectorConfigGroup connectorConfigGroup = QConnectorConfigGroup.connectorConfigGroup;

        List<Long> deviceIds = new ArrayList<>(getQuerydsl().createQuery()
                .select(device.id)
                .from(device)
                .join(device.zone, zone)
                .where(Expressions.allOf(
                        zone.id.eq(zoneId),
                        DeviceQueryDSLUtils.isTagAppliedOnDevice(device, tagId),
                        JPAExpressions
                                .select(connectorConfigGroup.id.count())
                                .from(connectorConfigGroup)
                                .join(connectorConfigGroup.tag, tag)
                                .where(connectorConfigGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceTags(device)))
                                .ne(1L)
                ))
                .fetch()
        );
        log.debug("Returning = '{}'", deviceIds);
        return deviceIds;
    }

    /**
     * Ids of devices in the zone that already have the tag and whose tags reach exactly one
     * connector config group. With the previous method this covers every tagged device in the
     * zone, split by whether the count equals one.
     */
    @Override
    public List<Long> findDevicesInZoneUsingTagAndSinglePerTagConnector(@NonNull Long zoneId, @NonNull Long tagId) {
        log.debug("[untagZoneFindDevicesUsingSinglePerTagConnector] zoneIdentity = '{}', tagIdentity = '{}'", zoneId, tagId);

        final QDevice device = QDevice.device;
        final QZone zone = QZone.zone;
        final QTag tag = QTag.tag;
        final QConnectorConfigGroup connectorConfigGroup = QConnectorConfigGroup.connectorConfigGroup;

        List<Long> deviceIds = new ArrayList<>(getQuerydsl().createQuery()
                .select(device.id)
                .from(device)
                .join(device.zone, zone)
                .where(Expressions.allOf(
                        zone.id.eq(zoneId),
                        DeviceQueryDSLUtils.isTagAppliedOnDevice(device, tagId),
                        JPAExpressions
                                .select(connectorConfigGroup.id.count())
                                .from(connectorConfigGroup)
                                .join(connectorConfigGroup.tag, tag)
                                .where(connectorConfigGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceTags(device)))
                                .eq(1L)
                ))
                .fetch()
        );
        log.debug("Returning = '{}'", deviceIds);
        return deviceIds;
    }

    /**
     * Loads the listed devices in one query with fetch joins for the bound passwords, the bound
     * credential, the tags, the zone, the zone's proxy data and tags, and the connector config
     * groups of both tag sets. Every join is a left join, so a missing relation does not drop the
     * device.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<Device> findDevicesForDiscoveryCustom(@NonNull Set<Long> deviceIds) {

        final QDevice device = QDevice.device;
        final QZone zone = QZone.zone;
        // Tags and connector groups are reached twice, once from the device and once from its
        // zone, so each path needs its own named alias. With the default singletons both joins
        // would share one alias and denote the same row.
        final QTag zoneTag = new QTag("zone_tag");
        final QTag deviceTag = new QTag("device_tag");
        final QConnectorConfigGroup connectorConfigGroupZone = new QConnectorConfigGroup("zone_tag_connector");
        final QConnectorConfigGroup connectorConfigGroupDevice = new QConnectorConfigGroup("device_tag_connector");
        final QNetxmsProxyData netxmsProxyData = QNetxmsProxyData.netxmsProxyData;
        final QDeviceCredential deviceCredential = QDeviceCredential.deviceCredential;
        final QCliModeChangePassword cliModeChangePasswordEnable = new QCliModeChangePassword("bound_enable_password");
        final QCliModeChangePassword cliModeChangePasswordConfigure = new QCliModeChangePassword("bound_configure_password");

        List<Device> devices = getQuerydsl().createQuery()
                .select(device)
                .from(device)
                .leftJoin(device.boundEnablePassword, cliModeChangePasswordEnable)
                .fetchJoin()
                .leftJoin(device.boundConfigurePassword, cliModeChangePasswordConfigure)
                .fetchJoin()
                .leftJoin(device.boundDeviceCredential, deviceCredential)
                .fetchJoin()
                .leftJoin(device.tags, deviceTag)
                .fetchJoin()
                .leftJoin(device.zone, zone)
                .fetchJoin()
                .leftJoin(zone.netxmsProxyData, netxmsProxyData)
                .fetchJoin()
                .leftJoin(zone.tags, zoneTag)
                .fetchJoin()
                .leftJoin(deviceTag.connectorConfigGroup, connectorConfigGroupDevice)
                .fetchJoin()
                .leftJoin(zoneTag.connectorConfigGroup, connectorConfigGroupZone)
                .fetchJoin()
                .where(device.id.in(deviceIds))
                .fetch();

        // Fetch-joining collections yields one row per combination of joined elements. Rows with
        // the same id resolve to the same managed instance, and the HashSet keeps one of them.
        return new HashSet<>(devices);
    }

    /**
     * Same load as findDevicesForDiscoveryCustom with device connections also fetch-joined. Here
     * the bound credential is joined without fetch, and the transaction is read-write rather than
     * read-only.
     */
    @Override
    @Transactional
    public Set<Device> findDiscoveredDevicesCustom(@NonNull Set<Long> deviceIds) {
        final QDevice device = QDevice.device;
        final QZone zone = QZone.zone;
        final QTag zoneTag = new QTag("zone_tag");
        final QTag deviceTag = new QTag("device_tag");
        final QConnectorConfigGroup connectorConfigGroupZone = new QConnectorConfigGroup("zone_tag_connector");
        final QConnectorConfigGroup connectorConfigGroupDevice = new QConnectorConfigGroup("device_tag_connector");
        final QDeviceConnection deviceConnection = QDeviceConnection.deviceConnection;
        final QNetxmsProxyData netxmsProxyData = QNetxmsProxyData.netxmsProxyData;
        final QDeviceCredential deviceCredential = QDeviceCredential.deviceCredential;
        final QCliModeChangePassword cliModeChangePasswordEnable = new QCliModeChangePassword("bound_enable_password");
        final QCliModeChangePassword cliModeChangePasswordConfigure = new QCliModeChangePassword("bound_configure_password");

        List<Device> devices = getQuerydsl().createQuery()
                .select(device)
                .from(device)
                .leftJoin(device.boundEnablePassword, cliModeChangePasswordEnable)
                .fetchJoin()
                .leftJoin(device.boundConfigurePassword, cliModeChangePasswordConfigure)
                .fetchJoin()
                .leftJoin(device.deviceConnections, deviceConnection)
                .fetchJoin()
                .leftJoin(device.boundDeviceCredential, deviceCredential)
                .leftJoin(device.tags, deviceTag)
                .fetchJoin()
                .leftJoin(device.zone, zone)
                .fetchJoin()
                .leftJoin(zone.netxmsProxyData, netxmsProxyData)
                .fetchJoin()
                .leftJoin(zone.tags, zoneTag)
                .fetchJoin()
                .leftJoin(deviceTag.connectorConfigGroup, connectorConfigGroupDevice)
                .fetchJoin()
                .leftJoin(zoneTag.connectorConfigGroup, connectorConfigGroupZone)
                .fetchJoin()
                .where(device.id.in(deviceIds))
                .fetch();

        return new HashSet<>(devices);
    }

    /**
     * Plain IN lookup. Ids with no row are skipped, so the set can be smaller than the input.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<Device> findByIds(@NonNull Collection<Long> deviceIds) {
        final QDevice device = QDevice.device;

        List<Device> devices = getQuerydsl().createQuery()
                .select(device)
                .from(device)
                .where(device.id.in(deviceIds))
                .fetch();

        return new HashSet<>(devices);
    }

    /**
     * Reloads the given devices by entity comparison, which JPQL resolves to their ids. Devices
     * that no longer exist are left out, and the result order is not tied to the input order.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Device> findAllDevicesIn(Collection<Device> devices) {
        QDevice device = QDevice.device;
        List<Device> devicesResult = getQuerydsl().createQuery()
                .select(device)
                .from(device)
                .where(device.in(devices))
                .fetch();

        return devicesResult;
    }

    /**
     * Runs the query from buildQueryForProjection, with its filters and paging applied.
     */
    @Override
    public List<DeviceProjection> getProjection(@NonNull ProjectDeviceCommand command) {
        return buildQueryForProjection(command).fetch();
    }

    /**
     * Counts with the same query; fetchCount ignores offset and limit. Math.toIntExact throws
     * ArithmeticException when the total exceeds the int range.
     */
    @Override
    public int countProjection(@NonNull ProjectDeviceCommand command) {
        return Math.toIntExact(buildQueryForProjection(command).fetchCount());
    }

    /**
     * Builds a bean projection of the request's devices. It always holds the base columns and, for
     * each requested change, only the related data that change needs. The resulting Device objects
     * are created by Projections.bean through setters, are not managed entities, and changes to
     * them are not written back.
     */
    @Override
    public List<Device> getDevicesForUpdate(@NonNull DevicesUpdateRequest updateRequest, boolean updateOwner) {
        // These base columns are selected for every request, whatever it updates.
        List<Expression<?>> deviceFieldExpression = new ArrayList<>();
        deviceFieldExpression.add(QDevice.device.id);
        deviceFieldExpression.add(QDevice.device.uuid);
        deviceFieldExpression.add(QDevice.device.address);
        deviceFieldExpression.add(QDevice.device.managed);
        deviceFieldExpression.add(QDevice.device.vendor);
        deviceFieldExpression.add(QDevice.device.type);
        deviceFieldExpression.add(QDevice.device.model);
        deviceFieldExpression.add(QDevice.device.zoneNumber);
        deviceFieldExpression.add(QDevice.device.description);
        deviceFieldExpression.add(QDevice.device.lastJobStatus);
        deviceFieldExpression.add(QDevice.device.deviceState);
        QDevice qDevice = QDevice.device;
        // Schedule data is selected both for a schedule change and for a managed-flag change.
        if (Objects.nonNull(updateRequest.getScheduleUpdate()) || Objects.nonNull(updateRequest.getManageDeviceUpdate())) {
            deviceFieldExpression.add(QDevice.device.trackDefaultSchedule);
            // ExpressionUtils.as aliases the nested bean as schedule, so the outer bean fills its
            // schedule property. The .as() calls inside name columns after the Schedule properties
            // they fill, and skipNulls leaves properties unset where the selected value is null.
            deviceFieldExpression.add(ExpressionUtils.as(Projections.bean(Schedule.class,
                            qDevice.schedule.id,
                            qDevice.schedule.cronExpression.as(QSchedule.schedule.cronExpression),
                            qDevice.schedule.name.as(QSchedule.schedule.name),
                            qDevice.schedule.isDefault
                    ).skipNulls(),
                    qDevice.schedule));
        }

        if (Objects.nonNull(updateRequest.getCredentialUpdate())) {
            deviceFieldExpression.add(
                    ExpressionUtils.as(Projections.bean(DeviceCredential.class,
                            qDevice.boundDeviceCredential.id
                    ).skipNulls(), qDevice.boundDeviceCredential));
        }

        if (Objects.nonNull(updateRequest.getEnablePasswordUpdate())) {
            deviceFieldExpression.add(ExpressionUtils.as(
                    Projections.bean(CliModeChangePassword.class,
                            qDevice.boundEnablePassword.id
                    ).skipNulls(), qDevice.boundEnablePassword));
        }

        if (Objects.nonNull(updateRequest.getConfigurePasswordUpdate())) {
            deviceFieldExpression.add(ExpressionUtils.as(
                    Projections.bean(CliModeChangePassword.class, qDevice.boundConfigurePassword.id), qDevice.boundConfigurePassword));
        }

        // Owner id and username are only selected when the caller passes updateOwner as true.
        if (updateOwner) {
            deviceFieldExpression.add(ExpressionUtils.as(Projections.bean(SystemAccount.class,
                    qDevice.owner.id,
                    qDevice.owner.username).skipNulls(), qDevice.owner));
        }

        // The zone bean carries the descriptive zone columns in addition to the id.
        if (Objects.nonNull(updateRequest.getZoneUpdate())) {
            deviceFieldExpression.add(
                    Projections.bean(Zone.class,
                            qDevice.zone.id,
                            qDevice.zone.uuid,
                            qDevice.zone.name,
                            qDevice.zone.number,
                            qDevice.zone.isDefault,
                            qDevice.zone.description,
                            qDevice.zone.proxyType,
                            qDevice.zone.collectDeviceOutput,
                            qDevice.zone.logLevel
                    ).as(qDevice.zone)
            );
        }

        // The collected expressions become the Device bean, whose properties are matched by each
        // expression's path name or alias.
        QBean<Device> deviceQBean = Projections.bean(Device.class, deviceFieldExpression.toArray(new Expression[0]));
        JPQLQuery<Device> deviceQuery = getQuerydsl().createQuery().select(deviceQBean).from(qDevice);

        // Each left join is added under the same condition as the matching projection branch
        // above, so the conditions in the two lists must be kept in step when either changes.
        if (Objects.nonNull(updateRequest.getScheduleUpdate()) || Objects.nonNull(updateRequest.getManageDeviceUpdate())) {
            deviceQuery.leftJoin(qDevice.schedule);
        }
        if (Objects.nonNull(updateRequest.getCredentialUpdate())) {
            deviceQuery.leftJoin(qDevice.boundDeviceCredential);
        }
        if (Objects.nonNull(updateRequest.getEnablePasswordUpdate())) {
            deviceQuery.leftJoin(qDevice.boundEnablePassword);
        }
        if (Objects.nonNull(updateRequest.getConfigurePasswordUpdate())) {
            deviceQuery.leftJoin(qDevice.boundConfigurePassword);
        }
        if (updateOwner) {
            deviceQuery.leftJoin(qDevice.owner);
        }
        if (Objects.nonNull(updateRequest.getZoneUpdate())) {
            deviceQuery.leftJoin(qDevice.zone);
        }

        // Devices are matched by entity, which compares ids.
        return deviceQuery
                .where(qDevice.in(updateRequest.getDevices()))
                .fetch();
    }

    /**
     * Sets the zone and the zoneNumber copied from the new zone's number in one statement, keeping
     * the two columns in step. getZoneUpdate() and its zone must be non-null. Returns the number
     * of updated rows.
     */
    @Override
    @Transactional
    public long updateZone(@NonNull DevicesUpdateRequest updateRequest, @NonNull Set<Long> deviceIds) {
        QDevice qDevice = QDevice.device;
        return update(qDevice)
                .set(qDevice.zone, updateRequest.getZoneUpdate().getZone())
                .set(qDevice.zoneNumber, updateRequest.getZoneUpdate().getZone().getNumber())
                .where(qDevice.id.in(deviceIds))
                .execute();
    }

    /**
     * Bulk-sets the managed flag from the request's manage-device update for the listed ids and
     * returns the updated row count.
     */
    @Override
    @Transactional
    public long updateManaged(@NonNull DevicesUpdateRequest updateRequest, @NonNull Set<Long> deviceIds) {
        QDevice qDevice = QDevice.device;
        return update(qDevice)
                .set(qDevice.managed, updateRequest.getManageDeviceUpdate().isManage())
                .where(qDevice.id.in(deviceIds))
                .execute();
    }

    /**
     * Writes the schedule reference by id, so no Schedule entity has to be loaded, and sets the
     * track-default-schedule flag from the request in the same statement.
     */
    @Override
    @Transactional
    public long updateSchedule(@NonNull DevicesUpdateRequest updateRequest,
                               @NonNull Long newScheduleId,
                               @NonNull Set<Long> deviceIds) {
        QDevice qDevice = QDevice.device;
        return update(qDevice)
                .set(qDevice.schedule.id, newScheduleId)
                .set(qDevice.trackDefaultSchedule, updateRequest.getScheduleUpdate().isTrackDefaultSchedule())
                .where(qDevice.id.in(deviceIds))
                .execute();
    }

    /**
     * Bulk-binds the request's credential to every listed device. getCredentialUpdate() must be
     * non-null.
     */
    @Override
    @Transactional
    public long updateDeviceCredentials(@NonNull DevicesUpdateRequest updateRequest,
                                        @NonNull Set<Long> deviceIds) {
        QDevice qDevice = QDevice.device;
        return update(qDevice)
                .set(qDevice.boundDeviceCredential, updateRequest.getCredentialUpdate().getCredential())
                .where(qDevice.id.in(deviceIds))
                .execute();
    }

    /**
     * Bulk-binds the request's enable password to every listed device and returns the row count.
     */
    @Override
    @Transactional
    public long updateEnablePassword(@NonNull DevicesUpdateRequest updateRequest,
                                     @NonNull Set<Long> deviceIds) {
        QDevice qDevice = QDevice.device;
        return update(qDevice)
                .set(qDevice.boundEnablePassword, updateRequest.getEnablePasswordUpdate().getEnablePassword())
                .where(qDevice.id.in(deviceIds))
                .execute();
    }

    /**
     * Bulk-binds the request's configure password to every listed device and returns the row
     * count.
     */
    @Override
    @Transactional
    public long updateConfigurePassword(@NonNull DevicesUpdateRequest updateRequest,
                                        @NonNull Set<Long> deviceIds) {
        QDevice qDevice = QDevice.device;
        return update(qDevice)
                .set(qDevice.boundConfigurePassword, updateRequest.getConfigurePasswordUpdate().getConfigurePassword())
                .where(qDevice.id.in(deviceIds))
                .execute();
    }

    /**
     * Bulk-assigns the owner from the request's owner update. getOwnerUpdate() must be non-null.
     */
    @Override
    @Transactional
    public long updateOwner(@NonNull DevicesUpdateRequest updateRequest,
                            @NonNull Set<Long> deviceIds) {
        QDevice qDevice = QDevice.device;
        return update(qDevice)
                .set(qDevice.owner, updateRequest.getOwnerUpdate().getOwner())
                .where(qDevice.id.in(deviceIds))
                .execute();
    }

    /**
     * The address goes through like(), so % and _ inside it act as LIKE wildcards rather than
     * literal characters. The result is true when the outer count is positive, which requires the
     * exists subquery to find a device with a matching address in the zone.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean isAddressPresentInZone(@NonNull String address, @NonNull Long zoneId) {
        QDevice qDevice = QDevice.device;

        return getQuerydsl().createQuery().select(qDevice).from(qDevice)
                .where(
                        JPAExpressions.selectFrom(qDevice)
                                .where(qDevice.address.like(address).and(qDevice.zone.id.eq(zoneId)))
                                .exists())
                .fetchCount() > 0;
    }

    /**
     * Keeps those of the given devices for which all of these hold: the tag has at least one
     * connector config group, the device is in the collection, isTagNotAppliedOnDeviceByZone holds
     * for the tag, and the device's current tags reach at most one connector group. Example: a
     * device whose tags reach one group is returned; one that reaches two is not.
     */
    @Override
    public List<Device> resolveDevicesBeforeTaggingDevices(@NonNull Collection<Device> devices, @NonNull Tag tag) {
        QDevice device = QDevice.device;
        QConnectorConfigGroup connectorGroup = QConnectorConfigGroup.connectorConfigGroup;

        return getQuerydsl().createQuery()
                .select(device)
                .from(device)
                .where(Expressions.allOf(perTagConnectorExists(tag),
                        device.in(devices),
                        DeviceQueryDSLUtils.isTagNotAppliedOnDeviceByZone(device, tag.getId()),
                        JPAExpressions.select(connectorGroup.count())
                                .from(connectorGroup).join(connectorGroup.tag)
                                .where(connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceTags(device)))
                                .loe(1L)))
                .distinct()
                .fetch();
    }

    /**
     * Same first three conditions as the tagging variant, but the device's tags must reach exactly
     * one or exactly two connector config groups. A count of zero, or three or more, excludes the
     * device.
     */
    @Override
    public List<Device> resolveDevicesBeforeUnTaggingDevices(@NonNull Collection<Device> devices, @NonNull Tag tag) {
        QDevice device = QDevice.device;
        QConnectorConfigGroup connectorGroup = QConnectorConfigGroup.connectorConfigGroup;

        return getQuerydsl()
                .createQuery()
                .select(device)
                .from(device)
                .where(Expressions.allOf(perTagConnectorExists(tag),
                        device.in(devices),
                        DeviceQueryDSLUtils.isTagNotAppliedOnDeviceByZone(device, tag.getId()),
                        Expressions.anyOf(JPAExpressions.select(connectorGroup.count())
                                        .from(connectorGroup)
                                        .join(connectorGroup.tag)
                                        .where(connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceTags(device)))
                                        .eq(1L),
                                JPAExpressions.select(connectorGroup.count())
                                        .from(connectorGroup)
                                        .join(connectorGroup.tag)
                                        .where(connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceTags(device)))
                                        .eq(2L))))
                .distinct()
                .fetch();
    }

    /**
     * Returns one tuple of two counts for the device. The first counts the connector groups
     * reached by all its current tags. The second counts groups reached by tags from
     * getDeviceZoneTags or from getDeviceDirectTagsExcept with the given tags. Example: (2, 1)
     * means the second set reaches one group fewer. The device must exist, because get(0) on an
     * empty result throws IndexOutOfBoundsException.
     */
    @Override
    public Tuple resolveDeviceBeforeUnTaggingMultipleDirectTags(@NonNull Device device, @NonNull Collection<Tag> tags) {
        QDevice qDevice = QDevice.device;
        QConnectorConfigGroup connectorGroup = QConnectorConfigGroup.connectorConfigGroup;

        return getQuerydsl()
                .createQuery()
                .select(
                        JPAExpressions.select(connectorGroup.count())
                                .from(connectorGroup).join(connectorGroup.tag)
                                .where(connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceTags(qDevice))),
                        JPAExpressions
                                .select(connectorGroup.count())
                                .from(connectorGroup)
                                .join(connectorGroup.tag)
                                .where(Expressions.anyOf(
                                        connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceZoneTags(qDevice)),
                                        connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceDirectTagsExcept(qDevice, tags))))
                )
                .from(qDevice)
                .where(qDevice.id.eq(device.getId()))
                .fetch()
                .get(0);
    }

    /**
     * Selects devices of the given zone, through an inner join restricted in its ON clause, for
     * which the tag has a connector group, the tag is not applied directly, and the device's tags
     * reach at most one group.
     */
    @Override
    public List<Device> resolveDevicesBeforeTaggingZone(@NonNull Zone zone, @NonNull Tag tag) {
        QZone qZone = QZone.zone;
        QDevice device = QDevice.device;
        QConnectorConfigGroup connectorGroup = QConnectorConfigGroup.connectorConfigGroup;

        return getQuerydsl().createQuery()
                .select(device)
                .from(device)
                .join(device.zone, qZone)
                .on(qZone.id.eq(zone.getId()))
                .where(Expressions.allOf(perTagConnectorExists(tag),
                        DeviceQueryDSLUtils.isTagNotAppliedOnDeviceDirectly(device, tag.getId()),
                        JPAExpressions.select(connectorGroup.count())
                                .from(connectorGroup)
                                .join(connectorGroup.tag)
                                .where(connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceTags(device)))
                                .loe(1L)))
                .distinct()
                .fetch();
    }

    /**
     * Returns one tuple per device in the zone: the device, the connector group count of its
     * current tags, and the count for its zone tags except the given ones plus its direct tags.
     * Comparing the two numbers per device shows how removing those zone tags changes each
     * device's count.
     */
    @Override
    public List<Tuple> resolveDevicesBeforeUnTaggingZone(@NonNull Zone zone, @NonNull Collection<Tag> tags) {
        QZone qZone = QZone.zone;
        QDevice qDevice = QDevice.device;
        QConnectorConfigGroup connectorGroup = QConnectorConfigGroup.connectorConfigGroup;

        return getQuerydsl()
                .createQuery()
                .select(qDevice,
                        JPAExpressions.select(connectorGroup.count())
                                .from(connectorGroup).join(connectorGroup.tag)
                                .where(connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceTags(qDevice))),
                        JPAExpressions.select(connectorGroup.count())
                                .from(connectorGroup).join(connectorGroup.tag)
                                .where(Expressions.anyOf(
                                        connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceZoneTagsExcept(qDevice, tags)),
                                        connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceDirectTags(qDevice))))
                )
                .from(qDevice)
                .join(qDevice.zone, qZone)
                .on(qZone.id.eq(zone.getId()))
                .fetch();
    }

    /**
     * For each given device, returns the device, its current group count, and the count made up of
     * groups of the tags carried by newZone plus groups of the device's direct tags.
     */
    @Override
    public List<Tuple> resolveDevicesBeforeMovingToAnotherZone(@NonNull Collection<Device> devices, @NonNull Zone newZone) {
        QZone qZone = QZone.zone;
        QDevice qDevice = QDevice.device;
        QConnectorConfigGroup connectorGroup = QConnectorConfigGroup.connectorConfigGroup;

        return getQuerydsl()
                .createQuery()
                .select(qDevice,
                        JPAExpressions.select(connectorGroup.count())
                                .from(connectorGroup).join(connectorGroup.tag)
                                .where(connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceTags(qDevice))),
                        JPAExpressions.select(connectorGroup.count())
                                .from(connectorGroup).join(connectorGroup.tag)
                                .where(Expressions.anyOf(
                                        connectorGroup.tag.id.in(JPAExpressions.select(QTag.tag.id).from(QTag.tag).join(QTag.tag.zones, qZone)
                                                .where(qZone.id.eq(newZone.getId()))),
                                        connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceDirectTags(qDevice)))))
                .from(qDevice)
                .where(qDevice.in(devices))
                .fetch();
    }

    /**
     * Keeps those of the given devices whose direct tags reach no connector config group at all.
     */
    @Override
    public List<Device> getAdditionalResolvedDevicesBeforeMovingToAnotherZone(@NonNull Set<Device> devicesToResolve) {
        QDevice qDevice = QDevice.device;
        QConnectorConfigGroup connectorGroup = QConnectorConfigGroup.connectorConfigGroup;

        return getQuerydsl()
                .createQuery()
                .select(qDevice)
                .from(qDevice)
                .where(qDevice.in(devicesToResolve),
                        JPAExpressions.select(connectorGroup.count())
                                .from(connectorGroup).join(connectorGroup.tag)
                                .where(connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceDirectTags(qDevice)))
                                .eq(0L))
                .fetch();
    }

    /**
     * Devices that have the tag applied and whose tags reach a connector group count equal to
     * expectedCount[0] or expectedCount[1]. The varargs must hold at least two values: a single
     * value makes the second index throw, and values after the second are ignored. Example:
     * passing 0L, 1L returns tagged devices that reach zero or one group.
     */
    @Override
    public List<Device> resolveAffectedDevicesByConnectorGroupCountChange(Tag tag, Long... expectedCount) {
        QDevice device = QDevice.device;
        QConnectorConfigGroup connectorGroup = QConnectorConfigGroup.connectorConfigGroup;

        return getQuerydsl()
                .createQuery()
                .select(device)
                .from(device)
                .where(DeviceQueryDSLUtils.isTagAppliedOnDevice(device, tag.getId()),
                        Expressions.anyOf(JPAExpressions.select(connectorGroup.count())
                                        .from(connectorGroup).join(connectorGroup.tag)
                                        .where(connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceTags(device)))
                                        .eq(expectedCount[0]),
                                JPAExpressions.select(connectorGroup.count())
                                        .from(connectorGroup).join(connectorGroup.tag)
                                        .where(connectorGroup.tag.id.in(DeviceQueryDSLUtils.getDeviceTags(device)))
                                        .eq(expectedCount[1])))
                .fetch();
    }

    /**
     * Counts devices with exactly this address in default zones and returns true only for a count
     * of exactly one, so two matches give false just like none.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean isScannedDevicePresentInDefaultZone(@NonNull String address) {
        QDevice qDevice = QDevice.device;
        QZone qZone = QZone.zone;

        return getQuerydsl().createQuery().select(qDevice).from(qDevice).join(qDevice.zone, qZone)
                .where(Expressions.allOf(qDevice.address.eq(address),
                        qZone.isDefault.isTrue()))
                .fetchCount() == 1;
    }

    /**
     * Fixed bean projection for multi-edit: ids, flags, and the schedule, credential, both bound
     * passwords, zone and owner as nested beans. There is a left join per relation so that missing
     * ones do not drop the device. The password columns of both bound CLI passwords are part of
     * the result, and the returned objects are unmanaged beans.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Device> getDevicesForMultiEdit(@NonNull Set<Long> deviceIds) {
        QDevice qDevice = QDevice.device;
        return getQuerydsl().createQuery().select(Projections.bean(Device.class,
                qDevice.id,
                qDevice.uuid,
                qDevice.trackDefaultSchedule,
                qDevice.managed,
                ExpressionUtils.as(Projections.bean(Schedule.class,
                        qDevice.schedule.id,
                        qDevice.schedule.name,
                        qDevice.schedule.cronExpression
                ).skipNulls(), qDevice.schedule),
                ExpressionUtils.as(Projections.bean(DeviceCredential.class,
                        qDevice.boundDeviceCredential.id,
                        qDevice.boundDeviceCredential.username
                ).skipNulls(), qDevice.boundDeviceCredential),
                ExpressionUtils.as(Projections.bean(CliModeChangePassword.class,
                        qDevice.boundEnablePassword.id,
                        qDevice.boundEnablePassword.password,
                        qDevice.boundEnablePassword.highSecurityMode
                ).skipNulls(), qDevice.boundEnablePassword),
                ExpressionUtils.as(Projections.bean(CliModeChangePassword.class,
                        qDevice.boundConfigurePassword.id,
                        qDevice.boundConfigurePassword.password,
                        qDevice.boundConfigurePassword.highSecurityMode
                ).skipNulls(), qDevice.boundConfigurePassword),
                Projections.bean(Zone.class,
                        qDevice.zone.id,
                        qDevice.zone.uuid,
                        qDevice.zone.name,
                        qDevice.zone.number
                ).as(qDevice.zone),
                ExpressionUtils.as(Projections.bean(SystemAccount.class,
                        qDevice.owner.id,
                        qDevice.owner.username
                ).skipNulls(), qDevice.owner)
        ))
                .from(qDevice)
                .leftJoin(qDevice.schedule)
                .leftJoin(qDevice.boundDeviceCredential)
                .leftJoin(qDevice.boundEnablePassword)
                .leftJoin(qDevice.boundConfigurePassword)
                .leftJoin(qDevice.zone)
                .leftJoin(qDevice.owner)
                .where(qDevice.id.in(deviceIds))
                .fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public Page<Device> getDevicesByDeviceFilter(@NonNull DeviceFilter filter) {
        QDevice device = QDevice.device;

        JPQLQuery<Device> query = getQuerydsl().createQuery();
        // Pagination is attached to the still-empty query before the filter parts. The query
        // object is mutated in place, so offset, size and sort are kept when select, from and
        // where are added afterwards.
        filter.getPageable().ifPresent(pageable -> getQuerydsl().applyPagination(pageable, query));
        buildQueryForDeviceFilter(filter, device, query);

        List<Device> devices = query.fetch();

        // With a pageable, the total may come from countDevicesByDeviceFilter. Without one, every
        // match is returned in a single PageImpl whose total is the list size.
        if (filter.getPageable().isPresent()) {
            Pageable pageable = filter.getPageable().get();
            return PageableExecutionUtils.getPage(devices, pageable, () -> countDevicesByDeviceFilter(filter));
        } else {
            return new PageImpl<>(devices);
        }
    }

    /**
     * Rebuilds the same filter on a fresh query without pagination and counts it. The long count
     * is cast to int.
     */
    @Override
    @Transactional(readOnly = true)
    public int countDevicesByDeviceFilter(@NonNull DeviceFilter filter) {
        QDevice device = QDevice.device;
        JPQLQuery<Device> query = buildQueryForDeviceFilter(filter, device, getQuerydsl().createQuery());

        return (int) query.fetchCount();
    }

    /**
     * Single bulk DELETE of the given devices matched by entity. Unlike delete(Set<Long>),
     * dependent rows are not touched here. Returns the number of deleted rows.
     */
    @Override
    @Transactional
    public long deleteAll(@NonNull Set<Device> devices) {
        QDevice qDevice = QDevice.device;

        return delete(qDevice).where(qDevice.in(devices)).execute();
    }

    /**
     * Counts devices with the uuid that also satisfy QueryDslUtils.deviceSecurityExpression for
     * the account, so 0 means there is no such device or no access to it.
     */
    @Override
    @Transactional(readOnly = true)
    public long countByUuidAndAccess(@NonNull String uuid, @NonNull Long accountId) {
        QDevice device = QDevice.device;

        return getQuerydsl().createQuery().select(device).from(device)
                .where(Expressions.allOf(
                        device.uuid.eq(uuid),
                        QueryDslUtils.deviceSecurityExpression(device, accountId)
                )).fetchCount();
    }

    /**
     * Returns true when the number of requested ids differs from the number of devices among them
     * that the account may access. Example: for ids {1, 2, 3} where the security expression admits
     * 1 and 3, the count is 2, which differs from 3, so the result is true. An empty reduction
     * returns false without a query.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean noAccess(@NonNull DeviceReduction deviceReduction, @NonNull SystemAccount account) {
        log.debug("Checking access, user '{}' device(s) '{}'", account.getUsername(), deviceReduction);
        if (deviceReduction.getDeviceIds().isEmpty()) {
            return false;
        }

        QDevice device = QDevice.device;

        // The ids are ORed one equality at a time, so the WHERE clause grows with the number of
        // ids.
        BooleanBuilder deviceExpression = new BooleanBuilder();
        for (Long deviceId : deviceReduction.getDeviceIds()) {
            deviceExpression.or(device.id.eq(deviceId));
        }

        long deviceCount = getQuerydsl().createQuery().select(device).from(device)
                .where(QueryDslUtils.deviceSecurityExpression(device, account.getId())
                        .and(deviceExpression)
                ).fetchCount();

        return deviceReduction.getDeviceIds().size() != deviceCount;
    }

    /**
     * Same counting scheme as noAccess without the security expression: true when fewer rows exist
     * than ids were given. Example: for ids {4, 5} with only 4 stored, the count is 1, so the
     * result is true. An empty reduction returns false.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean notExists(@NonNull DeviceReduction deviceReduction) {
        log.debug("Checking device(s) existence '{}'", deviceReduction);
        if (deviceReduction.getDeviceIds().isEmpty()) {
            return false;
        }

        QDevice device = QDevice.device;

        BooleanBuilder whereClause = new BooleanBuilder();
        for (Long deviceId : deviceReduction.getDeviceIds()) {
            whereClause.or(device.id.eq(deviceId));
        }

        long deviceCount = getQuerydsl().createQuery().select(device).from(device)
                .where(whereClause)
                .fetchCount();

        return deviceReduction.getDeviceIds().size() != deviceCount;
    }

    /**
     * Assembles the projection query in this order: select list, search predicate, reduction,
     * exclusion and access filters, then paging. Each later where() is ANDed to the earlier ones.
     * getProjection and countProjection share this query, so a filter added here affects both.
     */
    private JPQLQuery<DeviceProjection> buildQueryForProjection(ProjectDeviceCommand command) {
        QDevice qDevice = QDevice.device;

        JPQLQuery<DeviceProjection> query = getQuerydsl().createQuery()
                .select(buildProjectionExpression(command, qDevice))
                .from(qDevice)
                .where(buildSearchExpression(command));
        applyReduce(command.getReduce(), query, qDevice);
        applyExclude(command.getExclude(), query, qDevice);
        applyAccessRestriction(command.getAccessRestriction(), query, qDevice);

        applyPageable(command, query);

        return query;
    }

    /**
     * Builds the select list for DeviceProjection from the descriptor's fetch flags. Derived
     * values come from DeviceQueryDSLUtils and IDeviceVariableQueryDSLUtils and are aliased to the
     * bean property they fill, because Projections.bean matches by name.
     */
    private Expression<DeviceProjection> buildProjectionExpression(ProjectDeviceCommand command, QDevice device) {
        DeviceProjectionDescriptor projectionDescriptor = command.getProjectionDescriptor();
        Collection<Expression<?>> selectExpressions = new ArrayList<>();

        if (projectionDescriptor.getId().isFetch()) {
            selectExpressions.add(device.id);
        }
        if (projectionDescriptor.getCreateTime().isFetch()) {
            selectExpressions.add(device.createTime);
        }
        if (projectionDescriptor.getUuid().isFetch()) {
            selectExpressions.add(device.uuid);
        }
        if (projectionDescriptor.getAddress().isFetch()) {
            selectExpressions.add(device.address);
        }
        if (projectionDescriptor.getDescription().isFetch()) {
            selectExpressions.add(device.description);
        }
        if (projectionDescriptor.getVendor().isFetch()) {
            selectExpressions.add(device.vendor);
        }
        if (projectionDescriptor.getType().isFetch()) {
            selectExpressions.add(device.type);
        }
        if (projectionDescriptor.getModel().isFetch()) {
            selectExpressions.add(device.model);
        }
        if (projectionDescriptor.getDeviceState().isFetch()) {
            selectExpressions.add(device.deviceState);
        }
        if (projectionDescriptor.getZoneNumber().isFetch()) {
            selectExpressions.add(device.zoneNumber);
        }
        // lastJobStatus is selected through the derived expression, not the stored column that
        // projectionBasedOnFilter uses. applyPageable orders by the same expression.
        if (command.getProjectionDescriptor().getLastJobStatus().isFetch()) {
            selectExpressions.add(DeviceQueryDSLUtils.deviceLastJobStatusExpression(device).as("lastJobStatus"));
        }
        if (command.getProjectionDescriptor().getManaged().isFetch()) {
            selectExpressions.add(device.managed);
        }
        if (command.getProjectionDescriptor().getTagged().isFetch()) {
            selectExpressions.add(DeviceQueryDSLUtils.deviceTagsExpression(device).as("tagged"));
        }
        if (command.getProjectionDescriptor().getHasDynamicBackupFilters().isFetch()) {
            selectExpressions.add(DeviceQueryDSLUtils.deviceDynamicBackupFiltersExpression(device).as("hasDynamicBackupFilters"));
        }
        if (command.getProjectionDescriptor().getHasComments().isFetch()) {
            selectExpressions.add(DeviceQueryDSLUtils.deviceCommentsExpression(device).as("hasComments"));
        }
        // The variable keys checked by hasAllDeviceVariables come from the command's
        // device-variable reduction.
        if (projectionDescriptor.getHasAllDeviceVariables().isFetch()) {
            Collection<String> deviceVariableKeys = command.getDeviceVariablesReduction().getDeviceVariableKeys();
            selectExpressions.add(IDeviceVariableQueryDSLUtils.hasAllDeviceVariablesExpression(deviceVariableKeys).as("hasAllDeviceVariables"));
        }

        return Projections.bean(DeviceProjection.class,
                selectExpressions.toArray(new Expression[0])
        );
    }

    /**
     * ORs a case-insensitive substring test over each searchable field. Vendor and type are enums,
     * so the text is matched in memory against each constant's toString, and the query then tests
     * membership in the matching constants. With no search text or no searchable field, getValue()
     * is null and the where call adds no condition.
     */
    private Predicate buildSearchExpression(ProjectDeviceCommand command) {
        BooleanBuilder booleanBuilder = new BooleanBuilder();

        QDevice device = QDevice.device;
        if (command.getSearch().isPresent()) {
            String searchText = command.getSearch().get();
            if (command.getProjectionDescriptor().getAddress().isSearchable()) {
                booleanBuilder.or(device.address.containsIgnoreCase(searchText));
            }
            if (command.getProjectionDescriptor().getDescription().isSearchable()) {
                booleanBuilder.or(device.description.containsIgnoreCase(searchText));
            }
            if (command.getProjectionDescriptor().getModel().isSearchable()) {
                booleanBuilder.or(device.model.containsIgnoreCase(searchText));
            }
            if (command.getProjectionDescriptor().getVendor().isSearchable()) {
                booleanBuilder.or(device.vendor.in(Arrays.stream(DeviceVendor.values())
                        .filter(deviceVendor -> StringUtils.containsIgnoreCase(deviceVendor.toString(), searchText))
                        .collect(Collectors.toList())));
            }
            if (command.getProjectionDescriptor().getType().isSearchable()) {
                booleanBuilder.or(device.type.in(Arrays.stream(DeviceType.values())
                        .filter(deviceType -> StringUtils.containsIgnoreCase(deviceType.toString(), searchText))
                        .collect(Collectors.toList())));
            }
            if (command.getProjectionDescriptor().getDeviceState().isSearchable()) {
                // stringValue() turns the enum column into text so the substring test can run on
                // it.
                booleanBuilder.or(device.deviceState.stringValue().containsIgnoreCase(searchText));
            }
            if (command.getProjectionDescriptor().getZoneNumber().isSearchable()) {
                booleanBuilder.or(device.zone.number.containsIgnoreCase(searchText));
            }
        }

        return booleanBuilder.getValue();
    }

    /**
     * Narrows the projection query by zone ids, a tag (applied directly or in any way), device ids
     * and a push preset. Each restriction is added only when its reduction is set.
     */
    private void applyReduce(ProjectDeviceCommand.Reduce reduce, JPQLQuery<DeviceProjection> query, QDevice qDevice) {
        if (reduce.getZoneReduction().hasReduction()) {
            final QZone zone = QZone.zone;
            // Inner join, so devices outside the listed zones are dropped.
            query.innerJoin(qDevice.zone, zone)
                    .where(zone.id.in(reduce.getZoneReduction().getIds()));
        }
        if (reduce.getTagReduction().hasReduction()) {
            ProjectDeviceCommand.TagReduction tagReduction = reduce.getTagReduction();
            if (tagReduction.isAppliedDirectly()) {
                query.where(DeviceQueryDSLUtils.isTagAppliedOnDeviceDirectly(qDevice, tagReduction.getTagId()));
            } else {
                query.where(DeviceQueryDSLUtils.isTagAppliedOnDevice(qDevice, tagReduction.getTagId()));
            }
        }
        if (reduce.getDeviceReduction().hasReduction()) {
            query.where(qDevice.id.in(reduce.getDeviceReduction().getIds()));
        }
        if (reduce.getPushPresetReduction().hasReduction()) {
            final QPushPreset qPushPreset = QPushPreset.pushPreset;

            // With includeDevicesWithSameTags, a device matches when it is linked to the preset
            // directly, through one of its own tags, or through a tag of its zone. Each path is
            // checked as an any() subquery.
            if (reduce.getPushPresetReduction().isIncludeDevicesWithSameTags()) {
                query.where(Expressions.anyOf(
                        qDevice.pushPresets.any().id.eq(reduce.getPushPresetReduction().getId()),
                        qDevice.tags.any().pushPresets.any().id.eq(reduce.getPushPresetReduction().getId()),
                        qDevice.zone.tags.any().pushPresets.any().id.eq(reduce.getPushPresetReduction().getId())));
            } else {
                // Otherwise only a direct link counts, through an inner join filtered to the
                // preset id.
                query.innerJoin(qDevice.pushPresets, qPushPreset);
                query.where(qPushPreset.id.eq(reduce.getPushPresetReduction().getId()));
            }
            // distinct is applied in both branches whenever a push preset reduction is set.
            query.distinct();
        }
    }

    /**
     * Removes devices carrying the excluded tag, either directly or in any way depending on
     * isNotAppliedDirectly, and devices linked to any of the excluded push presets.
     */
    private void applyExclude(ProjectDeviceCommand.Exclude exclude, JPQLQuery<DeviceProjection> query, QDevice qDevice) {
        if (exclude.getTagExclusion().hasExclusion()) {
            ProjectDeviceCommand.TagExclusion tagExclusion = exclude.getTagExclusion();
            if (tagExclusion.isNotAppliedDirectly()) {
                query.where(DeviceQueryDSLUtils.isTagNotAppliedOnDeviceDirectly(qDevice, tagExclusion.getTagId()));
            } else {
                query.where(DeviceQueryDSLUtils.isTagNotAppliedOnDevice(qDevice, tagExclusion.getTagId()));
            }
        }
        if (exclude.getPushPresetExclusion().hasExclusion()) {
            final QPushPreset pushPreset = QPushPreset.pushPreset;
            // The notIn subquery collects the ids of devices linked to any excluded preset.
            query.where(qDevice.id.notIn(
                    JPAExpressions.select(QDevice.device.id)
                            .from(QDevice.device)
                            .join(QDevice.device.pushPresets, pushPreset)
                            .where(pushPreset.id.in(exclude.getPushPresetExclusion().getIds()))
            ));
        }
    }

    /**
     * Adds the account-based security expression only when a restriction is present. Without one,
     * every device matching the other filters is visible.
     */
    private void applyAccessRestriction(ProjectDeviceCommand.AccessRestriction accessRestriction, JPQLQuery<DeviceProjection> query, QDevice qDevice) {
        if (accessRestriction.hasRestriction()) {
            query.where(QueryDslUtils.deviceSecurityExpression(qDevice, accessRestriction.getAccountId()));
        }
    }

    /**
     * A sort on lastJobStatus becomes an ORDER BY on the derived expression with the chosen
     * direction. Paging is then reapplied from page number and size only, so applyPagination adds
     * no sort of its own. Any other sort orders in the same pageable are dropped in that case.
     * Without that sort, applyPagination applies offset, size and the full sort.
     */
    private void applyPageable(ProjectDeviceCommand command, JPQLQuery<DeviceProjection> jpaQuery) {
        command.getPageable().ifPresent(pageable -> {
            Sort.Order order = pageable.getSort().getOrderFor("lastJobStatus");
            if (order != null) {
                jpaQuery.orderBy(new OrderSpecifier<>(order.isAscending() ? Order.ASC : Order.DESC, DeviceQueryDSLUtils.deviceLastJobStatusExpression(QDevice.device)));
                getQuerydsl().applyPagination(PageRequest.of(pageable.getPageNumber(), pageable.getPageSize()), jpaQuery);
            } else {
                getQuerydsl().applyPagination(pageable, jpaQuery);
            }
        });
    }

    /**
     * Exists subquery that is true when at least one connector config group is attached to the
     * given tag. The tag resolution queries use it as a condition.
     */
    private BooleanExpression perTagConnectorExists(Tag tag) {
        QTag qTag = QTag.tag;
        QConnectorConfigGroup qConnectorGroup = QConnectorConfigGroup.connectorConfigGroup;

        return JPAExpressions.select(qConnectorGroup)
                .from(qConnectorGroup)
                .join(qConnectorGroup.tag, qTag)
                .where(qConnectorGroup.tag.id.eq(tag.getId())).exists();
    }

    /**
     * Builds the filter pipeline for Device beans: projection from the entity descriptor, a zone
     * join, tag, single-device and tag-exclusion conditions, the search predicate and the access
     * restriction. It mutates and returns the query it receives, which lets
     * getDevicesByDeviceFilter attach pagination first.
     */
    private JPQLQuery<Device> buildQueryForDeviceFilter(DeviceFilter filter, QDevice qDevice, JPQLQuery<Device> query) {
        query.select(projectionBasedOnFilter(filter, qDevice))
                .from(qDevice);

        if (Objects.nonNull(filter.getReduce().getZoneReduction().getZone())) {
            final QZone zone = QZone.zone;
            // The zone id sits in the join's ON clause. Because the join is inner, devices of
            // other zones are dropped just as they would be by a WHERE.
            query.innerJoin(qDevice.zone, zone)
                    .on(zone.id.eq(filter.getReduce().getZoneReduction().getZone().getId()));
        }
        if (Objects.nonNull(filter.getReduce().getTagReduction().getTag())) {
            DeviceFilter.TagReduction tagReduction = filter.getReduce().getTagReduction();
            if (tagReduction.isAppliedDirectly()) {
                query.where(DeviceQueryDSLUtils.isTagAppliedOnDeviceDirectly(qDevice, tagReduction.getTag().getId()));
            } else {
                query.where(DeviceQueryDSLUtils.isTagAppliedOnDevice(qDevice, tagReduction.getTag().getId()));
            }
        }
        if (Objects.nonNull(filter.getReduce().getDeviceReduction().getDevice())) {
            query.where(qDevice.id.eq(filter.getReduce().getDeviceReduction().getDevice().getId()));
        }
        if (Objects.nonNull(filter.getExclude().getTagExclusion().getTag())) {
            DeviceFilter.TagExclusion tagExclusion = filter.getExclude().getTagExclusion();
            if (tagExclusion.isNotAppliedDirectly()) {
                query.where(DeviceQueryDSLUtils.isTagNotAppliedOnDeviceDirectly(qDevice, tagExclusion.getTag().getId()));
            } else {
                query.where(DeviceQueryDSLUtils.isTagNotAppliedOnDevice(qDevice, tagExclusion.getTag().getId()));
            }
        }
        // A null predicate from searchPredicate adds no condition.
        query.where(searchPredicate(filter));

        if (filter.getAccessRestriction().hasRestriction()) {
            query.where(QueryDslUtils.deviceSecurityExpression(qDevice, filter.getAccessRestriction().getAccount().getId()));
        }

        return query;
    }

    /**
     * Builds the select list for Device beans from the descriptor's fetch flags. The LinkedHashSet
     * keeps the declared order and drops a repeated expression.
     */
    private QBean<Device> projectionBasedOnFilter(DeviceFilter filter, QDevice device) {
        Collection<Expression<?>> selectExpressions = new LinkedHashSet<>();

        DeviceEntityDescriptor entityDescriptor = filter.getEntityDescriptor();
        if (entityDescriptor.getId().isFetch()) {
            selectExpressions.add(device.id);
        }
        if (entityDescriptor.getCreateTime().isFetch()) {
            selectExpressions.add(device.createTime);
        }
        if (entityDescriptor.getUuid().isFetch()) {
            selectExpressions.add(device.uuid);
        }
        if (entityDescriptor.getAddress().isFetch()) {
            selectExpressions.add(device.address);
        }
        if (entityDescriptor.getDescription().isFetch()) {
            selectExpressions.add(device.description);
        }
        if (entityDescriptor.getVendor().isFetch()) {
            selectExpressions.add(device.vendor);
        }
        if (entityDescriptor.getType().isFetch()) {
            selectExpressions.add(device.type);
        }
        if (entityDescriptor.getModel().isFetch()) {
            selectExpressions.add(device.model);
        }
        if (entityDescriptor.getDeviceState().isFetch()) {
            selectExpressions.add(device.deviceState);
        }
        if (entityDescriptor.getZoneNumber().isFetch()) {
            selectExpressions.add(device.zoneNumber);
        }
        if (filter.getEntityDescriptor().getLastJobStatus().isFetch()) {
            // Reads the stored lastJobStatus column, unlike the projection pipeline, which derives
            // it.
            selectExpressions.add(device.lastJobStatus);
        }
        if (filter.getEntityDescriptor().getManaged().isFetch()) {
            selectExpressions.add(device.managed);
        }

        return Projections.bean(Device.class,
                selectExpressions.toArray(new Expression[0])
        );
    }

    /**
     * Same OR-of-searchable-fields scheme as buildSearchExpression, driven by the DeviceFilter's
     * entity descriptor. Example: search text "10.0" with address and description searchable
     * yields address containing "10.0" OR description containing "10.0", both ignoring case.
     */
    private Predicate searchPredicate(DeviceFilter filter) {
        BooleanBuilder booleanBuilder = new BooleanBuilder();

        QDevice device = QDevice.device;

        if (filter.getSearch().isPresent()) {
            String searchText = filter.getSearch().get();

            if (filter.getEntityDescriptor().getAddress().isSearchable()) {
                booleanBuilder.or(device.address.containsIgnoreCase(searchText));
            }
            if (filter.getEntityDescriptor().getDescription().isSearchable()) {
                booleanBuilder.or(device.description.containsIgnoreCase(searchText));
            }
            if (filter.getEntityDescriptor().getModel().isSearchable()) {
                booleanBuilder.or(device.model.containsIgnoreCase(searchText));
            }
            if (filter.getEntityDescriptor().getVendor().isSearchable()) {
                booleanBuilder.or(device.vendor.in(Arrays.stream(DeviceVendor.values())
                        .filter(deviceVendor -> StringUtils.containsIgnoreCase(deviceVendor.toString(), searchText))
                        .collect(Collectors.toList())));
            }
            if (filter.getEntityDescriptor().getType().isSearchable()) {
                booleanBuilder.or(device.type.in(Arrays.stream(DeviceType.values())
                        .filter(deviceType -> StringUtils.containsIgnoreCase(deviceType.toString(), searchText))
                        .collect(Collectors.toList())));
            }
            if (filter.getEntityDescriptor().getDeviceState().isSearchable()) {
                booleanBuilder.or(device.deviceState.stringValue().containsIgnoreCase(searchText));
            }
            if (filter.getEntityDescriptor().getZoneNumber().isSearchable()) {
                booleanBuilder.or(device.zone.number.containsIgnoreCase(searchText));
            }
        }

        return booleanBuilder.getValue();
    }
}
