/*
 * Runs the custom device queries of a Spring Data repository with Querydsl JPQL on top of
 * QuerydslRepositorySupport. The queries fall into groups: identity lookups that are paged and
 * fetch-join related entities; checks that compare how many connector groups a device reaches
 * through its tags before and after a tag, zone or move change; bulk updates and deletes; and
 * filter or projection queries assembled from descriptor objects. Most connector-group checks
 * count against one shared helper, getDeviceTags, which builds a correlated subquery of the
 * device's direct tag ids and zone tag ids. The class keeps no mutable state. Each method starts a
 * new query from the static Q-type roots through getQuerydsl(), from(), update() or delete().
 */
package net.dravevan.data.repository.device;

import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Sets.newHashSet;
import static com.querydsl.core.group.GroupBy.groupBy;
import static com.querydsl.core.types.ExpressionUtils.as;
import static com.querydsl.core.types.Projections.bean;
import static com.querydsl.core.types.dsl.Expressions.FALSE;
import static com.querydsl.core.types.dsl.Expressions.TRUE;
import static com.querydsl.core.types.dsl.Expressions.allOf;
import static com.querydsl.core.types.dsl.Expressions.anyOf;
import static com.querydsl.core.types.dsl.Expressions.asBoolean;
import static com.querydsl.core.types.dsl.Expressions.asNumber;
import static com.querydsl.core.types.dsl.Expressions.enumTemplate;
import static com.querydsl.core.types.dsl.Expressions.nullExpression;
import static com.querydsl.jpa.JPAExpressions.select;
import static java.util.Objects.nonNull;
import static java.util.Objects.requireNonNull;
import static net.dravevan.data.repository.QueryDslUtils.deviceSecurityExpression;
import static net.dravevan.data.repository.RepositoryUtils.toInPredicate;

import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.Tuple;
import com.querydsl.core.dml.UpdateClause;
import com.querydsl.core.group.Group;
import com.querydsl.core.group.GroupBy;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.QBean;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.EnumExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;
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
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.data.DeviceState;
import net.dravevan.data.repository.QueryDslUtils;
import net.dravevan.data.repository.RepositoryUtils;
import net.dravevan.data.repository.backup.BackupDownloadOptions;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.QSystemAccountEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.backup.QBackupEntity;
import net.dravevan.data.schema.backup.filter.QDynamicBackupFilterEntity;
import net.dravevan.data.schema.comment.QCommentEntity;
import net.dravevan.data.schema.connector.QConnectorConfigGroupEntity;
import net.dravevan.data.schema.connector.QPortEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.credentials.QCliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.QDeviceCredentialEntity;
import net.dravevan.data.schema.credentials.QDeviceCredentialUsageEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceJobStatus;
import net.dravevan.data.schema.device.QDeviceConnectionEntity;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.device.QDeviceHistoryJobEntity;
import net.dravevan.data.schema.device.QDeviceVariableEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.push.QOutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.QPushPresetEntity;
import net.dravevan.data.schema.schedule.QScheduleEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.QGroupEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.QNetxmsProxyDataEntity;
import net.dravevan.data.schema.zone.QZoneEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.apache.commons.lang3.StringUtils;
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
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Implementation of custom repository methods
 *
 */
@Repository
public class DeviceRepositoryDefaultImpl extends QuerydslRepositorySupport implements DeviceRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(DeviceRepositoryDefaultImpl.class);
    /**
     * Format string shared by findAll, findById, findByAddress and findByDescription, each of
     * which logs its result with it at debug level.
     */
    private static final String RETURNING = "Returning '{}'";

    /**
     * Constructor for repository
     */
    public DeviceRepositoryDefaultImpl() {
        // Passing DeviceEntity.class sets the domain type for the inherited from(), update() and
        // delete() helpers. getQuerydsl() is nullable until the support has its EntityManager,
        // which is why nearly every call below wraps it in requireNonNull.
        super(DeviceEntity.class);
    }

    /**
     * One query: toInPredicate matches each device by the id and uuid paths, and the default
     * pageable from RepositoryUtils supplies offset, limit and sort. PageableExecutionUtils calls
     * query::fetchCount only when the page content cannot give the total, for example a full first
     * page or an empty later page.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<DeviceEntity> findAllByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        JPQLQuery<DeviceEntity> query = requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice)
                .from(qDevice)
                .where(RepositoryUtils.toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid));

        Pageable pageable = RepositoryUtils.getDefaultPageable();

        requireNonNull(this.getQuerydsl()).applyPagination(pageable, query);

        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    /**
     * Works in two steps. The first step pages over bare device ids, so offset and limit count
     * device rows only. The second step loads exactly those ids with the zone fetch-joined.
     * Keeping pagination off the joined query means joined rows cannot shift page boundaries.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<DeviceEntity> findAllByIdentityInAndFetchZone(@NonNull List<Identity> deviceIdentities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        final JPQLQuery<Long> deviceIdsQuery = requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice.id)
                .from(qDevice)
                .where(toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid));

        final Pageable pageable = RepositoryUtils.getDefaultPageable();

        // Offset and limit go on the id query only. The entity query below has none and returns
        // every device whose id came back here.
        requireNonNull(getQuerydsl()).applyPagination(pageable, deviceIdsQuery);

        final List<Long> deviceIds = deviceIdsQuery.fetch();

        // The group association is left-joined without fetchJoin, so this query does not load it;
        // only the zone arrives eagerly. distinct reduces the result to one DeviceEntity per root
        // row.
        final JPQLQuery<DeviceEntity> devicesQuery = requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice)
                .from(qDevice)
                .leftJoin(qDevice.group, QGroupEntity.groupEntity)
                .leftJoin(qDevice.zone, QZoneEntity.zoneEntity).fetchJoin()
                .where(qDevice.id.in(deviceIds))
                .distinct();

        return PageableExecutionUtils.getPage(
                devicesQuery.fetch(),
                pageable,
                devicesQuery::fetchCount
        );
    }

    /**
     * Fetch-joins direct tags, the zone and the zone's tags in one paged query. The zone is an
     * inner join, so devices without a zone are never returned. Both tag joins are left joins, so
     * untagged devices and untagged zones still appear.
     */
    @Override
    public Page<DeviceEntity> findAllByIdentityInAndFetchZoneAndZoneTagsAndDirectTags(@NonNull List<Identity> deviceIdentities) {
        QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        QZoneEntity qZone = QZoneEntity.zoneEntity;

        JPQLQuery<DeviceEntity> query = requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice)
                .from(qDevice)
                .leftJoin(qDevice.tags).fetchJoin()
                .join(qDevice.zone, qZone).fetchJoin()
                .leftJoin(qZone.tags).fetchJoin()
                .where(RepositoryUtils.toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid));

        Pageable pageable = RepositoryUtils.getDefaultPageable();

        requireNonNull(this.getQuerydsl()).applyPagination(pageable, query);

        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    /**
     * Returns managed devices that have at least one connection to the given connector config and
     * whose connected port number is in portNumbers. The connection join is inner, so devices with
     * no connection never match. The port is left-joined, but the IN condition on its number still
     * removes rows that have no port. Only getId() of the connector identity is read.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<DeviceEntity> findAllByConnectorConfigAndPortNumbers(@NonNull Identity connectorConfigIdentity, @NonNull List<Integer> portNumbers) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QDeviceConnectionEntity qDeviceConnection = QDeviceConnectionEntity.deviceConnectionEntity;
        final QPortEntity qPortEntity = QPortEntity.portEntity;

        final JPQLQuery<DeviceEntity> query = from(qDevice)
                .join(qDevice.deviceConnections, qDeviceConnection)
                .leftJoin(qDeviceConnection.port, qPortEntity)
                .where(allOf(
                        qDevice.managed.eq(true),
                        qDeviceConnection.connectorConfig.id.eq(connectorConfigIdentity.getId()),
                        qPortEntity.port.in(portNumbers)
                ));

        final Pageable pageable = RepositoryUtils.getDefaultPageable();

        requireNonNull(getQuerydsl()).applyPagination(pageable, query);

        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    /**
     * A device matches when any of four places holds one of the given CLI passwords: the enable or
     * configure password of one of its connections, or its own bound enable or configure password.
     * The two bound passwords are the same entity type, so each fetch join gets its own alias,
     * "boundEPass" and "boundCPass", and the two joins stay separate. The connection join is used
     * only for matching and is not fetched.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<DeviceEntity> findAllByCliModeChangePasswordIdentityIn(@NonNull List<Identity> cliPasswordIdentities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QDeviceConnectionEntity qConn = QDeviceConnectionEntity.deviceConnectionEntity;

        final JPQLQuery<DeviceEntity> query = from(qDevice)
                .leftJoin(qDevice.boundDeviceCredential, QDeviceCredentialEntity.deviceCredentialEntity).fetchJoin()
                .leftJoin(qDevice.boundEnablePassword, new QCliModeChangePasswordEntity("boundEPass")).fetchJoin()
                .leftJoin(qDevice.boundConfigurePassword, new QCliModeChangePasswordEntity("boundCPass")).fetchJoin()
                .leftJoin(qDevice.deviceConnections, qConn)
                .where(anyOf(
                        toInPredicate(cliPasswordIdentities, qConn.enablePassword.id),
                        toInPredicate(cliPasswordIdentities, qConn.configurePassword.id),
                        toInPredicate(cliPasswordIdentities, qDevice.boundEnablePassword.id),
                        toInPredicate(cliPasswordIdentities, qDevice.boundConfigurePassword.id)
                ));

        final Pageable pageable = RepositoryUtils.getDefaultPageable();

        requireNonNull(getQuerydsl()).applyPagination(pageable, query);

        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    /**
     * Identity matching is the same as in findAllByIdentityIn, and paging applies directly to the
     * joined query. Every fetched path (zone, schedule, owner, credential, enable and configure
     * password) is a single-valued association, as their .id paths show. Each device therefore
     * still yields exactly one row.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<DeviceEntity> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp(@NonNull List<Identity> deviceIdentities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        final JPQLQuery<DeviceEntity> query = from(qDevice)
                .leftJoin(qDevice.zone, QZoneEntity.zoneEntity).fetchJoin()
                .leftJoin(qDevice.schedule).fetchJoin()
                .leftJoin(qDevice.owner, QSystemAccountEntity.systemAccountEntity).fetchJoin()
                .leftJoin(qDevice.boundDeviceCredential, QDeviceCredentialEntity.deviceCredentialEntity).fetchJoin()
                .leftJoin(qDevice.boundEnablePassword, new QCliModeChangePasswordEntity("boundEPass")).fetchJoin()
                .leftJoin(qDevice.boundConfigurePassword, new QCliModeChangePasswordEntity("boundCPass")).fetchJoin()
                .where(RepositoryUtils.toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid));

        final Pageable pageable = RepositoryUtils.getDefaultPageable();

        requireNonNull(getQuerydsl()).applyPagination(pageable, query);

        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    /**
     * Find a page of {@link DeviceEntity} entities from provided {@link List} of {@link Identity} device identities to batch fetch
     * (join) attributes for the fetched devices as seen in the method's return type result instead of lazy loading them
     * on demand.
     *
     * @param deviceIdentities {@link DeviceEntity} device identities to include
     * @return page of entities
     */
    @Override
    @Transactional(readOnly = true)
    public Page<DeviceEntity> findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG(@NonNull List<Identity> deviceIdentities) {
        // Uses the same two-step shape as findAllByIdentityInAndFetchZone: device ids are paged
        // first, then a second query with distinct fetch-joins every listed association for only
        // those ids.
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        final QZoneEntity qZone = QZoneEntity.zoneEntity;
        // Zone tags and direct tags are both TagEntity, and the two connector group joins are both
        // ConnectorConfigGroupEntity. Each path therefore gets its own alias, so the zone branch
        // and the device branch are joined independently.
        final QTagEntity qZoneTags = new QTagEntity("zone_tag");
        final QTagEntity qDeviceTags = new QTagEntity("device_tag");
        final QConnectorConfigGroupEntity qCcgZone = new QConnectorConfigGroupEntity("zone_tag_connector");
        final QConnectorConfigGroupEntity qCcgDevice = new QConnectorConfigGroupEntity("device_tag_connector");
        final QNetxmsProxyDataEntity qProxy = QNetxmsProxyDataEntity.netxmsProxyDataEntity;
        final QDeviceCredentialEntity qDc = QDeviceCredentialEntity.deviceCredentialEntity;
        final QCliModeChangePasswordEntity qCmcpEpass = new QCliModeChangePasswordEntity("bound_enable_password");
        final QCliModeChangePasswordEntity qCmcpCpass = new QCliModeChangePasswordEntity("bound_configure_password");

        final JPQLQuery<Long> deviceIdsQuery = requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice.id)
                .from(qDevice)
                .where(toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid));

        final Pageable pageable = RepositoryUtils.getDefaultPageable();

        // Pagination stays on the id query. Tag and connection collections multiply rows per
        // device in the joined query, and offset and limit applied there would cut through those
        // rows.
        requireNonNull(getQuerydsl()).applyPagination(pageable, deviceIdsQuery);

        final List<Long> deviceIds = deviceIdsQuery.fetch();

        // Connector groups are reached through the aliased tag joins, so every loaded tag, direct
        // or zone, arrives with its connector group. Proxy data hangs off the zone. distinct
        // collapses the repeated root rows produced by the two tag collections back to one
        // DeviceEntity each.
        final JPQLQuery<DeviceEntity> query = requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice)
                .from(qDevice)
                .leftJoin(qDevice.boundEnablePassword, qCmcpEpass).fetchJoin()
                .leftJoin(qDevice.boundConfigurePassword, qCmcpCpass).fetchJoin()
                .leftJoin(qDevice.boundDeviceCredential, qDc).fetchJoin()
                .leftJoin(qDevice.tags, qDeviceTags).fetchJoin()
                .leftJoin(qDevice.zone, qZone).fetchJoin()
                .leftJoin(qZone.netxmsProxyData, qProxy).fetchJoin()
                .leftJoin(qZone.tags, qZoneTags).fetchJoin()
                .leftJoin(qDeviceTags.connectorConfigGroup, qCcgDevice).fetchJoin()
                .leftJoin(qZoneTags.connectorConfigGroup, qCcgZone).fetchJoin()
                .where(qDevice.id.in(deviceIds))
                .distinct();

        return PageableExecutionUtils.getPage(
                query.fetch(),
                pageable,
                query::fetchCount
        );
    }

    /**
     * Find a page of {@link DeviceEntity} entities from provided {@link List} of {@link Identity} device identities to batch fetch
     * (join) attributes for the fetched devices as seen in the method's return type result instead of lazy loading them
     * on demand.
     *
     * @param deviceIdentities {@link DeviceEntity} device identities to include
     * @return page of entities
     */
    @Override
    @Transactional(readOnly = true)
    public Page<DeviceEntity> findAllByIdentityInAndFetchDcAndZoneAndProxyData(@NonNull List<Identity> deviceIdentities) {
        // Same two-step paging. Here the device's connections collection, its zone and the zone's
        // proxy data are fetch-joined. The local name qDc refers to a connection alias, not the
        // credential alias used by the previous method.
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        final QZoneEntity qZone = QZoneEntity.zoneEntity;
        final QDeviceConnectionEntity qDc = QDeviceConnectionEntity.deviceConnectionEntity;
        final QNetxmsProxyDataEntity qProxy = QNetxmsProxyDataEntity.netxmsProxyDataEntity;

        final JPQLQuery<Long> deviceIdsQuery = requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice.id)
                .from(qDevice)
                .where(toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid));

        final Pageable pageable = RepositoryUtils.getDefaultPageable();

        requireNonNull(getQuerydsl()).applyPagination(pageable, deviceIdsQuery);

        final List<Long> deviceIds = deviceIdsQuery.fetch();

        final JPQLQuery<DeviceEntity> query = requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice)
                .from(qDevice)
                .leftJoin(qDevice.deviceConnections, qDc).fetchJoin()
                .leftJoin(qDevice.zone, qZone).fetchJoin()
                .leftJoin(qZone.netxmsProxyData, qProxy).fetchJoin()
                .where(qDevice.id.in(deviceIds))
                .distinct();

        return PageableExecutionUtils.getPage(
                query.fetch(),
                pageable,
                query::fetchCount
        );
    }

    /**
     * Find a page of {@link DeviceEntity} entities from provided {@link List} of {@link Identity} device identities to batch fetch
     * (join) attributes for the fetched devices as seen in the method's return type result instead of lazy loading them
     * on demand.
     *
     * @param deviceIdentities {@link DeviceEntity} device identities to include
     * @return page of entities
     */
    @Override
    @Transactional(readOnly = true)
    public Page<DeviceEntity> findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags(@NonNull List<Identity> deviceIdentities) {
        // Adds direct tags and zone tags to the joins of
        // findAllByIdentityInAndFetchDcAndZoneAndProxyData. distinct again reduces the rows
        // multiplied by the connection and tag collections to one entity per device.
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QZoneEntity qZone = QZoneEntity.zoneEntity;
        final QDeviceConnectionEntity qDc = QDeviceConnectionEntity.deviceConnectionEntity;
        final QNetxmsProxyDataEntity qProxy = QNetxmsProxyDataEntity.netxmsProxyDataEntity;

        final JPQLQuery<Long> deviceIdsQuery = requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice.id)
                .from(qDevice)
                .where(toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid));

        final Pageable pageable = RepositoryUtils.getDefaultPageable();

        requireNonNull(getQuerydsl()).applyPagination(pageable, deviceIdsQuery);

        final List<Long> deviceIds = deviceIdsQuery.fetch();

        final JPQLQuery<DeviceEntity> query = requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice)
                .from(qDevice)
                .leftJoin(qDevice.deviceConnections, qDc).fetchJoin()
                .leftJoin(qDevice.tags).fetchJoin()
                .leftJoin(qDevice.zone, qZone).fetchJoin()
                .leftJoin(qZone.tags).fetchJoin()
                .leftJoin(qZone.netxmsProxyData, qProxy).fetchJoin()
                .where(qDevice.id.in(deviceIds))
                .distinct();

        return PageableExecutionUtils.getPage(
                query.fetch(),
                pageable,
                query::fetchCount
        );
    }

    /**
     * Returns the ids unpaged, in the order the database returns them. Identities that match no
     * device are simply missing, so the list can be shorter than the input.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Long> findAllIdsByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        return requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice.id)
                .from(qDevice)
                .where(toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid))
                .fetch();
    }

    /**
     * A plain IN on the address column. A device appears once even if its address is listed twice,
     * and an address shared by devices in different zones returns all of them.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> findAllByAddressIn(List<String> addresses) {
        final QDeviceEntity device = QDeviceEntity.deviceEntity;

        return from(device).where(device.address.in(addresses)).fetch();
    }

    /**
     * Runs two queries. The first collects the ids of zones that carry any of the tags. The second
     * returns devices that sit in one of those zones or are tagged directly. The zone join in the
     * second query is inner, so a directly tagged device with no zone is not returned. The tag
     * join is a left join, so untagged devices can still match through their zone.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> findAllByTagIdentityIn(@NonNull List<Identity> tagIdentities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QZoneEntity qZone = QZoneEntity.zoneEntity;
        final QTagEntity qTag = QTagEntity.tagEntity;

        // qTag is reused as the direct-tag alias in the second query. That is safe because each
        // createQuery() starts its own JPQL statement.
        final List<Long> zoneIds = requireNonNull(getQuerydsl()).createQuery()
                .select(qZone.id)
                .from(qZone)
                .join(qZone.tags, qTag)
                .where(toInPredicate(tagIdentities, qTag.id, qTag.uuid))
                .distinct()
                .fetch();

        return getQuerydsl().createQuery()
                .select(qDevice)
                .from(qDevice)
                .leftJoin(qDevice.tags, qTag)
                .join(qDevice.zone, qZone)
                .where(
                        anyOf(
                                qZone.id.in(zoneIds),
                                toInPredicate(tagIdentities, qTag.id, qTag.uuid)
                        )
                ).fetch();
    }

    /**
     * Matches on the device's zone id or uuid path without loading the zone entity.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> findAllByZoneIdentityIn(@NonNull List<Identity> zoneIdentities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        return from(qDevice).where(toInPredicate(zoneIdentities, qDevice.zone.id, qDevice.zone.uuid)).fetch();
    }

    /**
     * The zone is an inner fetch join here, so callers can read device.getZone() without a further
     * select, and devices without a zone drop out.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> findAllByZoneIdentityInAndFetchZone(@NonNull List<Identity> zoneIdentities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QZoneEntity qZone = QZoneEntity.zoneEntity;

        return from(qDevice)
                .join(qDevice.zone, qZone).fetchJoin()
                .where(toInPredicate(zoneIdentities, qZone.id, qZone.uuid))
                .fetch();
    }

    /**
     * Counts the devices that the identities match and that deviceSecurityExpression allows for
     * the account. Access is denied whenever that count differs from the number of identities
     * passed. Example: three identities and two visible devices give 2 ≠ 3, so the result is true.
     * Listing the same device twice also makes the count fall short of the list size, so
     * duplicates yield true as well.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean noAccess(@NonNull List<Identity> deviceIdentities, @NonNull Identity accountIdentity) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        final long deviceCount = requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice)
                .from(qDevice)
                .where(
                        QueryDslUtils.deviceSecurityExpression(qDevice, accountIdentity.getId())
                                .and(RepositoryUtils.toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid))
                )
                .fetchCount();

        return !(deviceIdentities.size() == deviceCount);
    }

    /**
     * The same count comparison without the access check. Example: four identities and three
     * devices found give true; four and four give false.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean notExists(@NonNull List<Identity> identities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        final long deviceCount = requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice)
                .from(qDevice)
                .where(toInPredicate(identities, qDevice.id, qDevice.uuid))
                .fetchCount();

        return !(identities.size() == deviceCount);
    }

    /**
     * Reads, for one device, two connector group counts. The first covers groups reachable through
     * all its tags, direct and zone. The second covers groups still reachable if the given direct
     * tags were removed. The zone tags and the remaining direct tags together make up the "after"
     * set.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn(@NonNull Identity deviceIdentity, @NonNull List<Identity> tagIdentities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QConnectorConfigGroupEntity qConnectorGroup = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        // Both counts are scalar subqueries correlated to the outer device row, so the query
        // returns a single two-column tuple per matching device.
        final Tuple tuple = requireNonNull(getQuerydsl()).createQuery()
                .select(
                        // original devices connector group count
                        select(qConnectorGroup.count()).from(qConnectorGroup)
                                .join(qConnectorGroup.tag)
                                .where(qConnectorGroup.tag.id.in(getDeviceTags(qDevice))),

                        // connector group count after direct tags are removed
                        select(qConnectorGroup.count()).from(qConnectorGroup)
                                .join(qConnectorGroup.tag)
                                .where(anyOf(
                                        qConnectorGroup.tag.id.in(getDeviceZoneTags(qDevice)),
                                        qConnectorGroup.tag.id.in(getDeviceDirectTagsExcept(qDevice, tagIdentities))
                                ))
                )
                .from(qDevice)
                .where(RepositoryUtils.toInPredicate(Collections.singleton(deviceIdentity), qDevice.id, qDevice.uuid))
                .fetch()
                .get(0);

        // The identity must match exactly one device. With no match, get(0) throws
        // IndexOutOfBoundsException before this line. A COUNT subquery yields 0 rather than null,
        // so unboxing to long gets a value.
        final long before = tuple.get(0, Long.class);
        final long after = tuple.get(1, Long.class);

        // True only when the count drops from 1 to 0 or from two or more to exactly 1. Examples:
        // before=2, after=1 gives true; before=3, after=2 gives false; before=1, after=1 gives
        // false.
        return (before == 1 && after == 0) || (before >= 2 && after == 1);
    }

    /**
     * Keeps devices among the identities when four conditions all hold. A connector group exists
     * for the tag. The tag does not already reach the device through its zone. The device
     * currently reaches at most one connector group. The identity matches. perTagConnectorExists
     * is not correlated to the device, so when the tag has no group the result is empty. Example:
     * current counts 0 or 1 qualify, 2 does not.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> resolveDevicesBeforeTaggingDevicesByIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull Identity tagIdentity) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QConnectorConfigGroupEntity qConnectorGroup = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        return requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice)
                .from(qDevice)
                .where(allOf(
                        perTagConnectorExists(tagIdentity.getId()),
                        RepositoryUtils.toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid),
                        isTagNotAppliedOnDeviceByZone(qDevice, tagIdentity.getId()),
                        select(qConnectorGroup.count()).from(qConnectorGroup)
                                .join(qConnectorGroup.tag)
                                .where(qConnectorGroup.tag.id.in(getDeviceTags(qDevice)))
                                .loe(1L)
                ))
                .distinct()
                .fetch();

    }

    /**
     * Shares the first three conditions of the tagging variant but keeps only devices whose
     * current connector group count is exactly 1 or 2. Example: count 1 or 2 is included, count 0
     * or 3 is excluded.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> resolveDevicesBeforeUnTaggingDevicesByIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull Identity tagIdentity) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QConnectorConfigGroupEntity qConnectorGroup = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        return requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice)
                .from(qDevice)
                .where(allOf(
                        perTagConnectorExists(tagIdentity.getId()),
                        RepositoryUtils.toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid),
                        isTagNotAppliedOnDeviceByZone(qDevice, tagIdentity.getId()),
                        anyOf(
                                select(qConnectorGroup.count()).from(qConnectorGroup)
                                        .join(qConnectorGroup.tag)
                                        .where(qConnectorGroup.tag.id.in(getDeviceTags(qDevice))).eq(1L),
                                select(qConnectorGroup.count()).from(qConnectorGroup)
                                        .join(qConnectorGroup.tag)
                                        .where(qConnectorGroup.tag.id.in(getDeviceTags(qDevice))).eq(2L)
                        )
                ))
                .distinct()
                .fetch();
    }

    /**
     * Covers every device of the zone, since the inner join's ON clause pins the zone id. For each
     * device it compares the connector group count now with the count once the given tags are
     * taken out of the zone's tags; direct tags stay in both counts. Tag identities pass through
     * fromIdentityToIds, so entries without an id exclude nothing.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> resolveDevicesBeforeUnTaggingZoneByIdentityIn(@NonNull Identity zoneIdentity, @NonNull List<Identity> tagIdentities) {
        final QZoneEntity qZone = QZoneEntity.zoneEntity;
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QConnectorConfigGroupEntity qConnectorGroup = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        final List<Tuple> result = requireNonNull(getQuerydsl()).createQuery()
                .select(
                        qDevice,

                        // orig count
                        select(qConnectorGroup.count()).from(qConnectorGroup)
                                .join(qConnectorGroup.tag)
                                .where(qConnectorGroup.tag.id.in(getDeviceTags(qDevice))),

                        // count after tag removal
                        select(qConnectorGroup.count()).from(qConnectorGroup)
                                .join(qConnectorGroup.tag)
                                .where(anyOf(
                                        qConnectorGroup.tag.id.in(getDeviceZoneTagsExcept(qDevice, fromIdentityToIds(tagIdentities))),
                                        qConnectorGroup.tag.id.in(getDeviceDirectTags(qDevice))
                                ))
                )
                .from(qDevice)
                .join(qDevice.zone, qZone).on(qZone.id.eq(zoneIdentity.getId()))
                .fetch();

        final List<DeviceEntity> devices = newArrayList();

        result.forEach(r -> {
            long before = r.get(1, Long.class);
            long after = r.get(2, Long.class);

            // Uses the same 1→0 or two-or-more→1 rule as
            // resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn. Example: zone tags A and B each
            // own a group and there are no direct tags; removing A gives before=2, after=1, so the
            // device is kept. Removing a tag that owns no group gives before=2, after=2, so it is
            // skipped.
            final boolean firstPart = ((before == 1 && after == 0) || (before >= 2 && after == 1));

            if (firstPart) {
                devices.add(r.get(0, DeviceEntity.class));
            }
        });

        return devices;
    }

    /**
     * Compares each device's connector group count from its direct and current zone tags with the
     * count from its direct tags plus the tags of the new zone. Devices are selected by id only,
     * so identities without an id are ignored.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> resolveDevicesBeforeMovingToAnotherZoneByIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull Identity newZoneIdentity) {
        final QZoneEntity qZone = QZoneEntity.zoneEntity;
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QConnectorConfigGroupEntity qConnectorGroup = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        final List<Tuple> result = requireNonNull(getQuerydsl()).createQuery()
                .select(
                        qDevice,
                        // original
                        select(qConnectorGroup.count()).from(qConnectorGroup)
                                .join(qConnectorGroup.tag)
                                .where(qConnectorGroup.tag.id.in(getDeviceTags(qDevice))),
                        // after move
                        select(qConnectorGroup.count()).from(qConnectorGroup)
                                .join(qConnectorGroup.tag)
                                .where(anyOf(
                                        qConnectorGroup.tag.id.in(select(QTagEntity.tagEntity.id).from(QTagEntity.tagEntity).join(QTagEntity.tagEntity.zones, qZone).where(qZone.id.eq(newZoneIdentity.getId()))),
                                        qConnectorGroup.tag.id.in(getDeviceDirectTags(qDevice))
                                ))
                )
                .from(qDevice)
                .where(qDevice.id.in(fromIdentityToIds(deviceIdentities)))
                .fetch();

        // Sets keep a device from being listed twice. Because they are HashSets, the order of the
        // returned list is unspecified.
        final Set<DeviceEntity> resolvedDevices = newHashSet();
        final Set<DeviceEntity> needAdditionalResolution = newHashSet();

        result.forEach(r -> {
            final long before = r.get(1, Long.class);
            final long after = r.get(2, Long.class);

            // firstPart covers gaining groups (0→1, or 1→2 and more) and secondPart covers losing
            // them (1→0, or 2 and more→1). Either one puts the device in the result. Example:
            // before=1, after=3 makes firstPart true.
            final boolean firstPart = (before == 0 && after == 1) || (before == 1 && after >= 2);
            final boolean secondPart = (before == 1 && after == 0) || (before >= 2 && after == 1);

            if (firstPart || secondPart) {
                resolvedDevices.add(r.get(0, DeviceEntity.class));
            } else if (before == 1 && after == 1) {
                needAdditionalResolution.add(r.get(0, DeviceEntity.class));
            }
        });

        if (!needAdditionalResolution.isEmpty()) {
            final List<Long> deviceIdsToResolve = needAdditionalResolution.stream()
                    .map(AbstractEntity::getId)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            // Both sides of ne are scalar subqueries that return one group id each, since both
            // counts are 1 for these devices. A device is added when its current group id differs
            // from the one the new zone would give. Example: current group 7 and new-zone group 9
            // means it is added; 7 and 7 means it is not.
            final List<DeviceEntity> additionallyResolvedDevices = requireNonNull(getQuerydsl()).createQuery()
                    .select(qDevice)
                    .from(qDevice)
                    .where(allOf(
                            qDevice.id.in(deviceIdsToResolve),
                            select(qConnectorGroup.id).from(qConnectorGroup)
                                    .join(qConnectorGroup.tag)
                                    .where(qConnectorGroup.tag.id.in(getDeviceTags(qDevice)))
                                    .ne(select(qConnectorGroup.id).from(qConnectorGroup)
                                            .join(qConnectorGroup.tag)
                                            .where(
                                                    anyOf(
                                                            qConnectorGroup.tag.id.in(
                                                                    select(QTagEntity.tagEntity.id)
                                                                            .from(QTagEntity.tagEntity)
                                                                            .join(QTagEntity.tagEntity.zones, qZone)
                                                                            .where(qZone.id.eq(newZoneIdentity.getId()))
                                                            ),
                                                            qConnectorGroup.tag.id.in(getDeviceDirectTags(qDevice))
                                                    ))
                                    )
                    ))
                    .fetch();

            resolvedDevices.addAll(additionallyResolvedDevices);
        }

        return new ArrayList<>(resolvedDevices);
    }

    /**
     * Loads only what multi-edit analysis reads. The result is DeviceEntity beans filled through
     * setters, not entities managed by the persistence context. Each as(...) assigns a nested bean
     * (schedule, credential, the two passwords, zone, owner) to the DeviceEntity property of the
     * same path. All relations are left-joined, so devices lacking any of them are still returned.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse(@NonNull List<Identity> deviceIdentities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        // skipNulls on the nested beans makes Querydsl skip setter calls for null column values.
        // The zone bean has no skipNulls, so its setters receive nulls as they come.
        final JPQLQuery<DeviceEntity> query = requireNonNull(getQuerydsl()).createQuery()
                .select(Projections.bean(
                        DeviceEntity.class,
                        qDevice.id,
                        qDevice.uuid,
                        qDevice.trackDefaultSchedule,
                        qDevice.managed,
                        as(
                                Projections.bean(
                                        ScheduleEntity.class,
                                        qDevice.schedule.id,
                                        qDevice.schedule.name,
                                        qDevice.schedule.cronExpression
                                ).skipNulls(),
                                qDevice.schedule
                        ),
                        as(
                                Projections.bean(
                                        DeviceCredentialEntity.class,
                                        qDevice.boundDeviceCredential.id,
                                        qDevice.boundDeviceCredential.username,
                                        qDevice.boundDeviceCredential.password,
                                        qDevice.boundDeviceCredential.sshKey,
                                        qDevice.boundDeviceCredential.type,
                                        qDevice.boundDeviceCredential.highSecurityMode
                                )
                                        .skipNulls(),
                                qDevice.boundDeviceCredential
                        ),
                        as(
                                Projections.bean(
                                        CliModeChangePasswordEntity.class,
                                        qDevice.boundEnablePassword.id,
                                        qDevice.boundEnablePassword.password,
                                        qDevice.boundEnablePassword.highSecurityMode
                                ).skipNulls(),
                                qDevice.boundEnablePassword
                        ),
                        as(
                                Projections.bean(
                                        CliModeChangePasswordEntity.class,
                                        qDevice.boundConfigurePassword.id,
                                        qDevice.boundConfigurePassword.password,
                                        qDevice.boundConfigurePassword.highSecurityMode
                                ).skipNulls(),
                                qDevice.boundConfigurePassword
                        ),
                        Projections.bean(
                                ZoneEntity.class,
                                qDevice.zone.id,
                                qDevice.zone.uuid,
                                qDevice.zone.name,
                                qDevice.zone.number
                        ).as(qDevice.zone),
                        as(
                                Projections.bean(
                                        SystemAccountEntity.class,
                                        qDevice.owner.id,
                                        qDevice.owner.username
                                ).skipNulls(),
                                qDevice.owner
                        )
                ))
                .from(qDevice)
                .leftJoin(qDevice.schedule)
                .leftJoin(qDevice.boundDeviceCredential)
                .leftJoin(qDevice.boundEnablePassword)
                .leftJoin(qDevice.boundConfigurePassword)
                .leftJoin(qDevice.zone)
                .leftJoin(qDevice.owner)
                .where(RepositoryUtils.toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid));

        return query.fetch();
    }

    /**
     * Builds the projection at runtime. Eleven base device columns are always selected, and a
     * nested bean is added only for each part of the update request that is present. Example: a
     * request with only a credential update selects the base columns plus a bean holding
     * boundDeviceCredential.id, and left-joins only boundDeviceCredential.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate(
            @NonNull DevicesUpdateRequest updateRequest, boolean updateOwner
    ) {
        final List<Expression<?>> deviceFieldExpression = new ArrayList<>();

        deviceFieldExpression.add(QDeviceEntity.deviceEntity.id);
        deviceFieldExpression.add(QDeviceEntity.deviceEntity.uuid);
        deviceFieldExpression.add(QDeviceEntity.deviceEntity.address);
        deviceFieldExpression.add(QDeviceEntity.deviceEntity.managed);
        deviceFieldExpression.add(QDeviceEntity.deviceEntity.vendor);
        deviceFieldExpression.add(QDeviceEntity.deviceEntity.type);
        deviceFieldExpression.add(QDeviceEntity.deviceEntity.model);
        deviceFieldExpression.add(QDeviceEntity.deviceEntity.zoneNumber);
        deviceFieldExpression.add(QDeviceEntity.deviceEntity.description);
        deviceFieldExpression.add(QDeviceEntity.deviceEntity.lastJobStatus);
        deviceFieldExpression.add(QDeviceEntity.deviceEntity.deviceState);

        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        // if updating schedule, need to know how its updated
        if (nonNull(updateRequest.getScheduleUpdate()) || nonNull(updateRequest.getManageDeviceUpdate())) {
            deviceFieldExpression.add(QDeviceEntity.deviceEntity.trackDefaultSchedule);
            deviceFieldExpression.add(as(
                    Projections.bean(
                            ScheduleEntity.class,
                            qDevice.schedule.id,
                            qDevice.schedule.cronExpression.as(QScheduleEntity.scheduleEntity.cronExpression),
                            qDevice.schedule.name.as(QScheduleEntity.scheduleEntity.name),
                            qDevice.schedule.isDefault
                    )
                            .skipNulls(),
                    qDevice.schedule
            ));
        }

        if (nonNull(updateRequest.getCredentialUpdate())) {
            deviceFieldExpression.add(as(
                    Projections.bean(
                            DeviceCredentialEntity.class,
                            qDevice.boundDeviceCredential.id
                    )
                            .skipNulls(),
                    qDevice.boundDeviceCredential
            ));
        }

        if (nonNull(updateRequest.getEnablePasswordUpdate())) {
            deviceFieldExpression.add(as(
                    Projections.bean(
                            CliModeChangePasswordEntity.class,
                            qDevice.boundEnablePassword.id
                    )
                            .skipNulls(),
                    qDevice.boundEnablePassword
            ));
        }

        if (nonNull(updateRequest.getConfigurePasswordUpdate())) {
            deviceFieldExpression.add(as(
                    Projections.bean(
                            CliModeChangePasswordEntity.class,
                            qDevice.boundConfigurePassword.id
                    )
                            .skipNulls(),
                    qDevice.boundConfigurePassword
            ));
        }

        // The owner bean depends on the updateOwner argument rather than on the request object,
        // unlike the other optional blocks.
        if (updateOwner) {
            deviceFieldExpression.add(as(
                    Projections.bean(
                            SystemAccountEntity.class,
                            qDevice.owner.id,
                            qDevice.owner.username
                    )
                            .skipNulls(),
                    qDevice.owner
            ));
        }

        if (nonNull(updateRequest.getZoneUpdate())) {
            deviceFieldExpression.add(Projections.bean(
                    ZoneEntity.class,
                    qDevice.zone.id,
                    qDevice.zone.uuid,
                    qDevice.zone.name,
                    qDevice.zone.number,
                    qDevice.zone.isDefault,
                    qDevice.zone.description,
                    qDevice.zone.proxyType,
                    qDevice.zone.collectDeviceOutput,
                    qDevice.zone.logLevel
            ).as(qDevice.zone));
        }

        // All collected expressions become one DeviceEntity bean. Properties that were not
        // selected keep whatever value the entity's own initialisation gives them.
        final QBean<DeviceEntity> deviceQBean = Projections.bean(
                DeviceEntity.class,
                deviceFieldExpression.toArray(new Expression[0])
        );

        final JPQLQuery<DeviceEntity> deviceQuery = requireNonNull(getQuerydsl()).createQuery()
                .select(deviceQBean)
                .from(qDevice);

        // These joins repeat the conditions used to choose the columns above, and the two must
        // change together. Without a matching left join, a path in the select would be joined
        // implicitly and devices lacking that relation could drop out.
        if (nonNull(updateRequest.getScheduleUpdate()) || nonNull(updateRequest.getManageDeviceUpdate())) {
            deviceQuery.leftJoin(qDevice.schedule);
        }
        if (nonNull(updateRequest.getCredentialUpdate())) {
            deviceQuery.leftJoin(qDevice.boundDeviceCredential);
        }
        if (nonNull(updateRequest.getEnablePasswordUpdate())) {
            deviceQuery.leftJoin(qDevice.boundEnablePassword);
        }
        if (nonNull(updateRequest.getConfigurePasswordUpdate())) {
            deviceQuery.leftJoin(qDevice.boundConfigurePassword);
        }
        if (updateOwner) {
            deviceQuery.leftJoin(qDevice.owner);
        }
        if (nonNull(updateRequest.getZoneUpdate())) {
            deviceQuery.leftJoin(qDevice.zone);
        }

        // The devices from the request are compared by entity, which in SQL means by their ids.
        return deviceQuery.where(qDevice.in(updateRequest.getDevices())).fetch();
    }

    /**
     * Returns, for devices the account may access, a light device bean with its zone bean and a
     * list of backup beans. Zone and backups are inner joins, so devices without a zone or without
     * any backup are not returned.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> findAllByAccountIdentityAndFetchBackupsAndZones(@NonNull Identity accountIdentity, @NonNull BackupDownloadOptions exportType) {
        final QZoneEntity qZone = QZoneEntity.zoneEntity;
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QBackupEntity qBackup = QBackupEntity.backupEntity;

        final QBean<DeviceEntity> projection = Projections.bean(
                DeviceEntity.class,
                qDevice.id,
                qDevice.uuid,
                qDevice.address,
                Projections.bean(
                        ZoneEntity.class,
                        qZone.id,
                        qZone.uuid,
                        qZone.name,
                        qZone.number
                ).as(qDevice.zone)
        );

        BooleanExpression whereExpression = QueryDslUtils.deviceSecurityExpression(qDevice, accountIdentity.getId());
        // With LATEST_BACKUPS only the backup whose id equals the device's highest backup id
        // survives, so each device carries a single backup. Every other option keeps all of the
        // device's backups.
        if (exportType == BackupDownloadOptions.LATEST_BACKUPS) {
            final BooleanExpression latestBackup = qBackup.id.eq(
                    select(QBackupEntity.backupEntity.id.max())
                            .from(QBackupEntity.backupEntity)
                            .where(QBackupEntity.backupEntity.device.id.eq(qDevice.id))
            );

            whereExpression = whereExpression.and(latestBackup);
        }

        // groupBy(qDevice.id) folds the row-per-backup result into one Group per device, holding
        // the device projection and the list of backup beans. The orderBy on zone name then
        // address sets the row order the groups are built from.
        final Map<Long, Group> transform = requireNonNull(getQuerydsl())
                .createQuery()
                .from(qDevice)
                .join(qDevice.zone, qZone)
                .join(qDevice.backups, qBackup)
                .where(whereExpression)
                .orderBy(
                        qZone.name.asc(),
                        qDevice.address.asc()
                )
                .transform(
                        groupBy(qDevice.id).as(
                                projection,
                                GroupBy.list(Projections.bean(BackupEntity.class,
                                        qBackup.id,
                                        qBackup.createTime,
                                        qBackup.type,
                                        qBackup.lastValidTime,
                                        qBackup.bytesBackup
                                ))
                        )
                );

        return transform
                .values()
                .stream()
                .map(Group::toArray)
                .map(objects -> {
                    // Group.toArray puts the group key first. Index 0 is the device id, 1 the
                    // device bean and 2 the backup list, so the indexes must change if the as(...)
                    // arguments are reordered.
                    DeviceEntity device = (DeviceEntity) objects[1];
                    List<BackupEntity> backups = (List<BackupEntity>) objects[2];

                    device.setBackups(backups);

                    return device;
                })
                .collect(Collectors.toList());
    }

    /**
     * Managed devices with no connection qualify when their tags reach a number of connector
     * groups other than one, meaning zero or two and more. The left join gives a null connection
     * row when a device has no connection. Example: tags reaching groups 3 and 5 give count 2, so
     * the device is included.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> findAllUndiscoveredDevicesUsingDefaultConnectorGroup() {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QDeviceConnectionEntity qDc = QDeviceConnectionEntity.deviceConnectionEntity;
        final QTagEntity qDeviceTag = QTagEntity.tagEntity;
        final QConnectorConfigGroupEntity qCcg = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        return from(qDevice)
                .leftJoin(qDevice.deviceConnections, qDc)
                .where(allOf(
                        qDevice.managed.eq(true),
                        qDc.device.isNull(),
                        select(qCcg.count()).from(qCcg)
                                .join(qCcg.tag, qDeviceTag)
                                .where(qCcg.tag.id.in(getDeviceTags(qDevice)))
                                .ne(1L)))
                .fetch();
    }

    /**
     * Undiscovered managed devices qualify when they reach exactly one connector group and that
     * group belongs to the given tag. The device must carry that tag directly or through its zone.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> findAllUndiscoveredDevicesUsingPerTagConnectorGroup(@NonNull Identity tagIdentity) {

        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QDeviceConnectionEntity qDc = QDeviceConnectionEntity.deviceConnectionEntity;
        final QTagEntity qDeviceTag = QTagEntity.tagEntity;
        final QConnectorConfigGroupEntity qCcg = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        return from(qDevice)
                .leftJoin(qDevice.deviceConnections, qDc)
                .where(allOf(
                        qDevice.managed.eq(true),
                        qDc.device.isNull(),
                        select(qCcg.count()).from(qCcg)
                                .join(qCcg.tag, qDeviceTag)
                                .where(qCcg.tag.id.in(getDeviceTags(qDevice)))
                                .eq(1L),
                        select(qCcg).from(qCcg)
                                .join(qCcg.tag, qDeviceTag)
                                .where(allOf(
                                        qCcg.tag.id.eq(tagIdentity.getId()),
                                        qCcg.tag.id.in(getDeviceTags(qDevice))
                                )).exists()))
                .fetch();
    }

    /**
     * A bulk JPQL update that returns the number of rows changed. Like every update() and delete()
     * here it bypasses the persistence context, so DeviceEntity instances already loaded in the
     * current session keep their old values.
     */
    @Override
    @Transactional
    public long updateDeviceStateToPreparingByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        return update(qDevice)
                .set(qDevice.deviceState, DeviceState.PREPARING)
                .where(toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid))
                .execute();
    }

    /**
     * Writes the zone reference and the device's zoneNumber copy in the same statement, both taken
     * from the target zone. getZoneUpdate() must be non-null, or a NullPointerException follows.
     */
    @Override
    @Transactional
    public long updateZoneByIdentityIn(@NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        final ZoneEntity zoneForUpdate = updateRequest.getZoneUpdate().getZone();
        return update(qDevice)
                .set(qDevice.zone, zoneForUpdate)
                .set(qDevice.zoneNumber, zoneForUpdate.getNumber())
                .where(toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid))
                .execute();
    }

    /**
     * Reads the new flag from getManageDeviceUpdate(), which must be present.
     */
    @Override
    @Transactional
    public long updateManagedByIdentityIn(@NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        return update(qDevice)
                .set(qDevice.managed, updateRequest.getManageDeviceUpdate().isManage())
                .where(toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid))
                .execute();
    }

    /**
     * Writes the schedule and the tracking flag together, so the two cannot disagree for the
     * matched devices.
     */
    @Override
    @Transactional
    public long updateScheduleByIdentityIn(
            @NonNull ScheduleEntity scheduleEntity,
            boolean trackDefaultSchedule,
            @NonNull List<Identity> deviceIdentities) {

        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        return update(qDevice)
                .set(qDevice.schedule, scheduleEntity)
                .set(qDevice.trackDefaultSchedule, trackDefaultSchedule)
                .where(toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid))
                .execute();
    }

    /**
     * Binds the credential carried by getCredentialUpdate(), which must be present.
     */
    @Override
    @Transactional
    public long updateDeviceCredentialByIdentityIn(
            @NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {

        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        return update(qDevice)
                .set(qDevice.boundDeviceCredential, updateRequest.getCredentialUpdate().getCredential())
                .where(toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid))
                .execute();
    }

    /**
     * A null enable password in the update clears the binding by writing SQL NULL through
     * nullExpression(). Otherwise the given password entity is bound.
     */
    @Override
    @Transactional
    public long updateEnablePasswordByIdentityIn(
            @NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {

        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final UpdateClause<JPAUpdateClause> updateClause = update(qDevice);

        if (nonNull(updateRequest.getEnablePasswordUpdate().getEnablePassword())) {

            updateClause.set(qDevice.boundEnablePassword, updateRequest.getEnablePasswordUpdate().getEnablePassword());

        } else {

            updateClause.set(qDevice.boundEnablePassword, nullExpression());

        }

        return updateClause.where(toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid)).execute();
    }

    /**
     * Mirrors updateEnablePasswordByIdentityIn for the configure password. A null value clears the
     * binding.
     */
    @Override
    @Transactional
    public long updateConfigurePasswordByIdentityIn(
            @NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {

        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final UpdateClause<JPAUpdateClause> updateClause = update(qDevice);

        if (nonNull(updateRequest.getConfigurePasswordUpdate().getConfigurePassword())) {

            updateClause.set(qDevice.boundConfigurePassword, updateRequest.getConfigurePasswordUpdate()
                    .getConfigurePassword());

        } else {

            updateClause.set(qDevice.boundConfigurePassword, nullExpression());

        }

        return updateClause.where(toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid)).execute();
    }

    /**
     * The owner comes from getOwnerUpdate(), which must be present. Only the where clause uses the
     * local qDevice; the same default alias is addressed directly in update() and set().
     */
    @Override
    @Transactional
    public long updateOwnerByIdentityIn(@NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        return update(QDeviceEntity.deviceEntity)
                .set(QDeviceEntity.deviceEntity.owner, updateRequest.getOwnerUpdate().getOwner())
                .where(toInPredicate(deviceIdentities, qDevice.id, qDevice.uuid))
                .execute();
    }

    /**
     * Removes devices and the rows that reference them in a fixed order. History jobs, backups,
     * connections, credential usages and variables are deleted first. Output group device rows are
     * kept but detached. The devices go last, so no row from these tables still points at them.
     * Each affected-row count goes into the summary.
     */
    @Override
    @Transactional
    public DeviceDeletionSummary deleteAllByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        // Works on ids only. Identities that carry just a uuid are dropped by fromIdentityToIds,
        // and their devices are not deleted.
        final List<Long> deviceIds = fromIdentityToIds(deviceIdentities);
        final DeviceDeletionSummary.DeviceDeletionSummaryBuilder summaryBuilder = DeviceDeletionSummary.builder();

        final QDeviceHistoryJobEntity qHistoryJob = QDeviceHistoryJobEntity.deviceHistoryJobEntity;
        final int historyJobCount = (int) delete(qHistoryJob).where(qHistoryJob.device.id.in(deviceIds)).execute();
        summaryBuilder.historyJobs(historyJobCount);

        final QBackupEntity qBackup = QBackupEntity.backupEntity;
        final int backupsCount = (int) delete(qBackup).where(qBackup.device.id.in(deviceIds)).execute();
        summaryBuilder.backups(backupsCount);

        final QDeviceConnectionEntity qConnection = QDeviceConnectionEntity.deviceConnectionEntity;
        final int connectionCount = (int) delete(qConnection).where(qConnection.device.id.in(deviceIds)).execute();
        summaryBuilder.connections(connectionCount);

        final QDeviceCredentialUsageEntity qCredentialUsage = QDeviceCredentialUsageEntity.deviceCredentialUsageEntity;
        final int credentialUsageCount = (int) delete(qCredentialUsage).where(qCredentialUsage.device.id.in(deviceIds)).execute();
        summaryBuilder.credentialsUsage(credentialUsageCount);

        final QOutputGroupDeviceEntity qOutputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        // Output group device rows survive the deletion. Their address gets the prefix "[Deleted]
        // " and their device link is set to null, so "host-a" becomes "[Deleted] host-a".
        final int outputGroupDevicesCount = (int) update(qOutputGroupDevice)
                .set(qOutputGroupDevice.address, qOutputGroupDevice.address.prepend("[Deleted] "))
                .set(qOutputGroupDevice.device, nullExpression())
                .where(qOutputGroupDevice.device.id.in(deviceIds)).execute();
        summaryBuilder.outputGroupDevices(outputGroupDevicesCount);

        final QDeviceVariableEntity qDeviceVariable = QDeviceVariableEntity.deviceVariableEntity;
        final int deviceVariableCount = (int) delete(qDeviceVariable).where(qDeviceVariable.device.id.in(deviceIds)).execute();
        summaryBuilder.deviceVariables(deviceVariableCount);

        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final int devicesCount = (int) delete(qDevice).where(qDevice.id.in(deviceIds)).execute();
        summaryBuilder.devices(devicesCount);

        return summaryBuilder.build();
    }

    /**
     * Returns a bean holding only id, address, description, vendor, type, model and uuid. It is
     * filled through setters and is not a managed entity. fetchOne returns null when no device has
     * the id.
     */
    @Override
    public DeviceEntity findByIdAndFetchIdUuidDescriptionVendorTypeModel(@NonNull Long deviceId) {
        return requireNonNull(getQuerydsl()).createQuery()
                .select(Projections.bean(
                        DeviceEntity.class,
                        QDeviceEntity.deviceEntity.id,
                        QDeviceEntity.deviceEntity.address,
                        QDeviceEntity.deviceEntity.description,
                        QDeviceEntity.deviceEntity.vendor,
                        QDeviceEntity.deviceEntity.type,
                        QDeviceEntity.deviceEntity.model,
                        QDeviceEntity.deviceEntity.uuid
                   ))
                .from(QDeviceEntity.deviceEntity)
                .where(QDeviceEntity.deviceEntity.id.eq(deviceId))
                .fetchOne();
    }

    /**
     * Only devices of the given zone are considered, through the inner join's ON clause. The count
     * condition further keeps only devices that currently reach at most one connector group.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> resolveDevicesBeforeTaggingZone(
            @NonNull final ZoneEntity zone,
            @NonNull final TagEntity tag) {

        final QZoneEntity qZone = QZoneEntity.zoneEntity;
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QConnectorConfigGroupEntity qCcg = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        // resolve the devices for connector group resolution and merging, that are tagged by a tag for which
        // the new connector group exists (possible direct conflict) and are NOT directly tagged by the current tag
        // (connector group would be used even if no zone would be tagged)
        return requireNonNull(getQuerydsl()).createQuery()
                .select(qDevice)
                .from(qDevice)
                .join(qDevice.zone, qZone).on(qZone.id.eq(zone.getId()))
                .where(
                        allOf(
                                perTagConnectorExists(tag.getId()),
                                isTagNotAppliedOnDeviceDirectly(qDevice, tag.getId()),
                                select(qCcg.count()).from(qCcg)
                                        .join(qCcg.tag)
                                        .where(qCcg.tag.id.in(getDeviceTags(qDevice)))
                                        .loe(1L)
                        )
                )
                .distinct()
                .fetch();
    }

    /**
     * Returns devices carrying the tag directly or through their zone whose connector group count
     * equals expectedCount[0] or expectedCount[1]. At least two values must be passed, or the
     * array access throws ArrayIndexOutOfBoundsException; values after the second are ignored.
     * Example: (1, 2) selects devices reaching one or two groups.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> resolveAffectedDevicesByConnectorGroupCountChange(final TagEntity tag, final Long... expectedCount) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QConnectorConfigGroupEntity qCcg = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        return requireNonNull(getQuerydsl())
                .createQuery()
                .select(qDevice)
                .from(qDevice)
                .where(allOf(
                        isTagAppliedOnDevice(qDevice, tag.getId()),
                        anyOf(
                                select(qCcg.count()).from(qCcg)
                                        .join(qCcg.tag)
                                        .where(qCcg.tag.id.in(getDeviceTags(qDevice))).eq(expectedCount[0]),
                                select(qCcg.count()).from(qCcg)
                                        .join(qCcg.tag)
                                        .where(qCcg.tag.id.in(getDeviceTags(qDevice))).eq(expectedCount[1])
                        )
                ))
                .fetch();
    }

    /**
     * Adds pagination first when the filter has a pageable, then builds the filter conditions. The
     * page total comes from countDevicesByDeviceFilter, which rebuilds the same conditions on a
     * new query. Without a pageable, every matching device is returned in one PageImpl.
     */
    @Override
    @Transactional
    public Page<DeviceEntity> getDevicesByDeviceFilter(@NonNull final DeviceFilter filter) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        // The raw cast types the untyped query as JPQLQuery<DeviceEntity>. The DeviceEntity bean
        // selected in buildQueryForDeviceFilter is what makes that type hold.
        final JPQLQuery<DeviceEntity> query = (JPQLQuery) requireNonNull(getQuerydsl()).createQuery();

        // Pagination can come before select and from, because applyPagination only records offset,
        // limit and sort on the mutable query.
        filter
                .getPageable()
                .ifPresent(pageable -> getQuerydsl().applyPagination(pageable, query));

        buildQueryForDeviceFilter(filter, qDevice, query);

        final List<DeviceEntity> devices = query.fetch();

        return filter
                .getPageable()
                .map(value -> PageableExecutionUtils.getPage(devices, value, () -> countDevicesByDeviceFilter(filter)))
                .orElseGet(() -> new PageImpl<>(devices));
    }

    /**
     * Selects devices with at least two backups where some backup was created, or last became
     * valid, between since and until. between includes both ends. Example: with since=100 and
     * until=200, a createTime of 200 qualifies and 201 does not. A null lastValidTime is excluded
     * by the isNotNull check.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<DeviceEntity> findAllDevicesWithChangedBackupWithin(long since, long until, Pageable pageable) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QBackupEntity qBackup = QBackupEntity.backupEntity;
        final BooleanExpression backupSizeFilter = qDevice.backups.size().goe(2);
        final BooleanExpression createTimeFilter = qBackup.createTime.between(since, until);
        final BooleanExpression lastValidTimeFilter = qBackup.lastValidTime.isNotNull()
                .and(qBackup.lastValidTime.between(since, until));
        final BooleanExpression finalFilter = backupSizeFilter.and(anyOf(createTimeFilter, lastValidTimeFilter));

        // Backups are fetch-joined and offset and limit are set by hand from the pageable, with
        // distinct collapsing the per-backup rows. The count query repeats the filter without the
        // fetch, so it counts devices rather than joined rows.
        final List<DeviceEntity> deviceList = from(qDevice).leftJoin(qDevice.backups, qBackup).fetchJoin()
                .where(finalFilter).offset(pageable.getOffset()).limit(pageable.getPageSize()).distinct()
                .fetch();
        return PageableExecutionUtils.getPage(deviceList, pageable, () -> from(qDevice).leftJoin(qDevice.backups, qBackup)
                .where(finalFilter).distinct().fetchCount());
    }

    /**
     * attrs chooses which associations are joined. When attrs is not empty and its size is not
     * two, "schedule" and "deviceConnections" each add their own fetch join. With exactly two
     * entries the second branch runs, and it acts only when both names are present. Any other
     * string in attrs is ignored.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<DeviceEntity> findAll(Collection<String> attrs, Pageable pageable) {
        log.debug("[findAll] attr = '{}', pageable = '{}' ", attrs, pageable);
        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        JPQLQuery<DeviceEntity> deviceJPQLQuery = from(device);

        if (!attrs.isEmpty() && !(attrs.size() == 2)) {
            if (attrs.contains("schedule")) {
                deviceJPQLQuery.leftJoin(device.schedule, QScheduleEntity.scheduleEntity).fetchJoin();
            }
            if (attrs.contains("deviceConnections")) {
                deviceJPQLQuery.leftJoin(device.deviceConnections, QDeviceConnectionEntity.deviceConnectionEntity).fetchJoin();
            }
        } else if (!attrs.isEmpty() && attrs.contains("schedule") && attrs.contains("deviceConnections")) {
            deviceJPQLQuery.leftJoin(device.schedule, QScheduleEntity.scheduleEntity)
                    .leftJoin(device.deviceConnections, QDeviceConnectionEntity.deviceConnectionEntity).fetchJoin();
        }

        final Pageable sortedPageable = RepositoryUtils.sortByIdIfUnsorted(pageable);

        requireNonNull(this.getQuerydsl()).applyPagination(sortedPageable, deviceJPQLQuery);
        // The total comes from countDevices(), which counts every device. That matches this query,
        // because it has no where clause.
        Page<DeviceEntity> page = PageableExecutionUtils.getPage(deviceJPQLQuery.fetch(), sortedPageable, this::countDevices);
        log.debug(RETURNING, page);
        return page;
    }

    /**
     * Applies the same attrs-driven joins as findAll, then looks up one device by id. fetchOne
     * returns null when no device has that id.
     */
    @Override
    @Transactional(readOnly = true)
    public DeviceEntity findById(Long id, Collection<String> attrs) {
        log.debug("[findById] id = '{}', attr = '{}' ", id, attrs);
        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        final JPQLQuery<DeviceEntity> deviceJPQLQuery = from(device);

        if (!attrs.isEmpty() && !(attrs.size() == 2)) {
            if (attrs.contains("schedule")) {
                deviceJPQLQuery.leftJoin(device.schedule, QScheduleEntity.scheduleEntity).fetchJoin();
            }
            if (attrs.contains("deviceConnections")) {
                deviceJPQLQuery.leftJoin(device.deviceConnections, QDeviceConnectionEntity.deviceConnectionEntity).fetchJoin();
            }
        } else if (!attrs.isEmpty() && attrs.contains("schedule") && attrs.contains("deviceConnections")) {
            deviceJPQLQuery.leftJoin(device.schedule, QScheduleEntity.scheduleEntity)
                    .leftJoin(device.deviceConnections, QDeviceConnectionEntity.deviceConnectionEntity).fetchJoin();
        }

        DeviceEntity fetchedDevice = deviceJPQLQuery.where(device.id.eq(id)).fetchOne();
        log.debug(RETURNING, fetchedDevice);
        return fetchedDevice;
    }

    /**
     * Applies the same attrs-driven joins, then matches on address alone. Querydsl's fetchOne
     * throws NonUniqueResultException when more than one row comes back, for example when devices
     * in different zones share the address.
     */
    @Override
    @Transactional(readOnly = true)
    public DeviceEntity findByAddress(String address, Collection<String> attrs) {
        log.debug("[findByAddress] address = '{}', attr = '{}' ", address, attrs);
        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        final JPQLQuery<DeviceEntity> deviceJPQLQuery = from(device);

        if (!attrs.isEmpty() && !(attrs.size() == 2)) {
            if (attrs.contains("schedule")) {
                deviceJPQLQuery.leftJoin(device.schedule, QScheduleEntity.scheduleEntity).fetchJoin();
            }
            if (attrs.contains("deviceConnections")) {
                deviceJPQLQuery.leftJoin(device.deviceConnections, QDeviceConnectionEntity.deviceConnectionEntity).fetchJoin();
            }
        } else if (!attrs.isEmpty() && attrs.contains("schedule") && attrs.contains("deviceConnections")) {
            deviceJPQLQuery.leftJoin(device.schedule, QScheduleEntity.scheduleEntity)
                    .leftJoin(device.deviceConnections, QDeviceConnectionEntity.deviceConnectionEntity).fetchJoin();
        }

        DeviceEntity fetchedDevice = deviceJPQLQuery.where(device.address.eq(address)).fetchOne();
        log.debug(RETURNING, fetchedDevice);
        return fetchedDevice;
    }

    /**
     * The zone is an inner fetch join, so a device without a zone is not found and null is
     * returned, the same as for an unknown remoteUuid.
     */
    @Override
    @Transactional(readOnly = true)
    public DeviceEntity findByRemoteUuid(@NonNull String remoteUuid) {
        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        final QZoneEntity zone = QZoneEntity.zoneEntity;

        return from(device)
                .join(device.zone, zone).fetchJoin()
                .where(device.remoteUuid.eq(remoteUuid))
                .fetchOne();
    }

    /**
     * Applies the same attrs-driven joins as findAll, then filters with a case-insensitive LIKE on
     * the pattern that DbUtils.toSearchString builds from the description.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<DeviceEntity> findByDescription(String description, Collection<String> attrs, Pageable pageable) {
        log.debug("[findByDescription] description = '{}', attr = '{}', pageable = '{}'", description, attrs, pageable);
        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        JPQLQuery<DeviceEntity> deviceJPQLQuery = from(device);

        if (!attrs.isEmpty() && !(attrs.size() == 2)) {
            if (attrs.contains("schedule")) {
                deviceJPQLQuery.leftJoin(device.schedule, QScheduleEntity.scheduleEntity).fetchJoin();
            }
            if (attrs.contains("deviceConnections")) {
                deviceJPQLQuery.leftJoin(device.deviceConnections, QDeviceConnectionEntity.deviceConnectionEntity).fetchJoin();
            }
        } else if (!attrs.isEmpty() && attrs.contains("schedule") && attrs.contains("deviceConnections")) {
            deviceJPQLQuery.leftJoin(device.schedule, QScheduleEntity.scheduleEntity)
                    .leftJoin(device.deviceConnections, QDeviceConnectionEntity.deviceConnectionEntity).fetchJoin();
        }

        deviceJPQLQuery.where(device.description.likeIgnoreCase(DbUtils.toSearchString(description)));

        requireNonNull(this.getQuerydsl()).applyPagination(pageable, deviceJPQLQuery);

        Page<DeviceEntity> page = PageableExecutionUtils.getPage(deviceJPQLQuery.fetch(), pageable, () ->
                from(QDeviceEntity.deviceEntity).where(QDeviceEntity.deviceEntity.description.containsIgnoreCase(description)).fetchCount());
        log.debug(RETURNING, page);
        return page;
    }

    /**
     * Returns devices linked directly to the preset, or carrying a tag, direct or through their
     * zone, that is one of the preset's tag targets. The separate "tagged" alias keeps the EXISTS
     * subquery apart from the left-joined preset alias. distinct and the HashSet give one entry
     * per device.
     */
    @Override
    public Set<DeviceEntity> findAllByPushPreset(final PushPresetEntity pushPreset) {
        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        final QPushPresetEntity preset = QPushPresetEntity.pushPresetEntity;
        final QPushPresetEntity taggedPreset = new QPushPresetEntity("tagged");

        final Querydsl querydsl = getQuerydsl();
        // The assert runs only when assertions are enabled. Otherwise a null querydsl shows up as
        // a NullPointerException on the next call.
        assert querydsl != null;

        List<DeviceEntity> result = querydsl
                .createQuery()
                .select(device)
                .from(device)
                .leftJoin(device.pushPresets, preset)
                .where(
                        anyOf(
                                preset.id.eq(pushPreset.getId()),
                                select(taggedPreset.id)
                                        .from(taggedPreset)
                                        .where(
                                                taggedPreset.tagTargets.any().id.in(getDeviceTags(device))
                                                        .and(taggedPreset.id.eq(pushPreset.getId()))
                                        ).exists()
                        )

                )
                .distinct()
                .fetch();

        return newHashSet(result);
    }

    /**
     * Uses the identity's id first and the uuid only when the id is null. An identity with neither
     * returns an empty set. The zone is left-joined, but the condition on the zone drops devices
     * without one.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<String> findAllDeviceUuidByZone(Identity identity) {
        Set<String> deviceUuids = new HashSet<>();
        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        final QZoneEntity zone = QZoneEntity.zoneEntity;
        if (identity.getId() != null) {
            deviceUuids.addAll(
                    (requireNonNull(getQuerydsl())
                            .createQuery()
                            .select(device.uuid)
                            .from(device).leftJoin(device.zone, zone)
                            .where(zone.id.eq(identity.getId())
                                    .and(device.zone.id.eq(identity.getId())))).fetch());
        } else if (identity.getUuid() != null) {
            deviceUuids.addAll(
                    (requireNonNull(getQuerydsl())
                            .createQuery()
                            .select(device.uuid)
                            .from(device).leftJoin(device.zone, zone)
                            .where(zone.uuid.eq(identity.getUuid())
                                    .and(device.zone.uuid.eq(identity.getUuid())))).fetch());
        }
        return deviceUuids;
    }

    /**
     * Returns ids of devices in the zone that carry the tag neither directly nor through the zone,
     * and whose tags reach a connector group count other than one. Example: a device reaching no
     * group, or groups 4 and 6, is returned.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Long> findDevicesInZoneMissingTagUsingDefaultConnector(@NonNull Long zoneId, @NonNull Long tagId) {
        log.debug("[tagZoneFindDevicesUsingDefaultConnector] zoneIdentity = '{}', tagIdentity = '{}'", zoneId, tagId);

        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        final QZoneEntity zone = QZoneEntity.zoneEntity;
        final QTagEntity tag = QTagEntity.tagEntity;
        final QConnectorConfigGroupEntity connectorConfigGroup = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        List<Long> deviceIds = new ArrayList<>(requireNonNull(getQuerydsl())
                .createQuery()
                .select(device.id)
                .from(device)
                .join(device.zone, zone)
                .where(
                        allOf(
                                zone.id.eq(zoneId),
                                isTagNotAppliedOnDevice(device, tagId),
                                select(connectorConfigGroup.id.count())
                                        .from(connectorConfigGroup)
                                        .join(connectorConfigGroup.tag, tag)
                                        .where(connectorConfigGroup.tag.id.in(getDeviceTags(device)))
                                        .ne(1L)
                        )
                )
                .fetch());

        log.debug("Returning = '{}'", deviceIds);
        return deviceIds;
    }

    /**
     * The counterpart of findDevicesInZoneMissingTagUsingDefaultConnector. Devices in the zone
     * still lack the tag both ways, but here their tags must reach exactly one connector group.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Long> findDevicesInZoneMissingTagUsingSinglePerTagConnector(
            @NonNull Long zoneId,
            @NonNull Long tagId
    ) {
        log.debug("[tagZoneFindDevicesUsingSinglePerTagConnector] zoneIdentity = '{}', tagIdentity = '{}'", zoneId, tagId);

        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        final QZoneEntity zone = QZoneEntity.zoneEntity;
        final QTagEntity tag = QTagEntity.tagEntity;
        final QConnectorConfigGroupEntity connectorConfigGroup = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        List<Long> deviceIds = new ArrayList<>(requireNonNull(getQuerydsl())
                .createQuery()
                .select(device.id)
                .from(device)
                .join(device.zone, zone)
                .where(allOf(
                        zone.id.eq(zoneId),
                        isTagNotAppliedOnDevice(device, tagId),
                        JPAExpressions.select(connectorConfigGroup.id.count())
                                .from(connectorConfigGroup)
                                .join(connectorConfigGroup.tag, tag)
                                .where(connectorConfigGroup.tag.id.in(getDeviceTags(device)))
                                .eq(1L)
                ))
                .fetch());

        log.debug("Returning = '{}'", deviceIds);
        return deviceIds;
    }

    /**
     * Returns ids of devices in the zone that carry the tag, directly or through the zone, and
     * whose tags reach zero or two and more connector groups.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Long> findDevicesInZoneUsingTagAndDefaultConnector(final @NonNull Long zoneId, final @NonNull Long tagId) {
        log.debug("[untagZoneFindDevicesUsingDefaultConnector] zoneIdentity = '{}', tagIdentity = '{}'", zoneId, tagId);

        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        final QZoneEntity zone = QZoneEntity.zoneEntity;
        final QTagEntity tag = QTagEntity.tagEntity;
        final QConnectorConfigGroupEntity connectorConfigGroup = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        List<Long> deviceIds = new ArrayList<>(requireNonNull(getQuerydsl())
                .createQuery()
                .select(device.id)
                .from(device)
                .join(device.zone, zone)
                .where(
                        allOf(
                                zone.id.eq(zoneId),
                                isTagAppliedOnDevice(device, tagId),
                                select(connectorConfigGroup.id.count())
                                        .from(connectorConfigGroup)
                                        .join(connectorConfigGroup.tag, tag)
                                        .where(connectorConfigGroup.tag.id.in(getDeviceTags(device)))
                                        .ne(1L)
                        )
                )
                .fetch());

        log.debug("Returning = '{}'", deviceIds);
        return deviceIds;
    }

    /**
     * Returns ids of devices in the zone that carry the tag either way and whose tags reach
     * exactly one connector group.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Long> findDevicesInZoneUsingTagAndSinglePerTagConnector(final @NonNull Long zoneId, final @NonNull Long tagId) {
        log.debug("[untagZoneFindDevicesUsingSinglePerTagConnector] zoneIdentity = '{}', tagIdentity = '{}'", zoneId, tagId);

        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        final QZoneEntity zone = QZoneEntity.zoneEntity;
        final QTagEntity tag = QTagEntity.tagEntity;
        final QConnectorConfigGroupEntity connectorConfigGroup = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        List<Long> deviceIds = new ArrayList<>(requireNonNull(getQuerydsl())
                .createQuery()
                .select(device.id)
                .from(device)
                .join(device.zone, zone)
                .where(
                        allOf(
                                zone.id.eq(zoneId),
                                isTagAppliedOnDevice(device, tagId),
                                JPAExpressions.select(connectorConfigGroup.id.count())
                                        .from(connectorConfigGroup)
                                        .join(connectorConfigGroup.tag, tag)
                                        .where(connectorConfigGroup.tag.id.in(getDeviceTags(device)))
                                        .eq(1L)
                        )
                )
                .fetch());

        log.debug("Returning = '{}'", deviceIds);
        return deviceIds;
    }

    /**
     * Loads every device into a HashSet, so the result has no order and relies on DeviceEntity
     * equality.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<DeviceEntity> findAll() {
        return new HashSet<>(from(QDeviceEntity.deviceEntity).fetch());
    }

    /**
     * Matches on address across all zones. A missing device gives an empty Optional, and more than
     * one match makes fetchOne throw NonUniqueResultException.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<DeviceEntity> findByAddress(String address) {
        DeviceEntity device = from(QDeviceEntity.deviceEntity)
                .where(QDeviceEntity.deviceEntity.address.eq(address))
                .fetchOne();
        return Optional.ofNullable(device);
    }

    /**
     * Returns devices that have neither a zone nor a uuid.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> findAllByZoneIsNullAndUuidIsNull() {
        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        return from(device)
                .where(allOf(
                        device.zone.isNull(),
                        device.uuid.isNull()
                ))
                .fetch();
    }

    /**
     * Matches on address and zone id together. fetchOne returns null when nothing matches.
     */
    @Override
    @Transactional(readOnly = true)
    public DeviceEntity findByAddressAndZoneId(String address, Long zoneId) {
        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        return from(device)
                .where(allOf(
                        device.address.eq(address),
                        device.zone.id.eq(zoneId)
                ))
                .fetchOne();
    }

    /**
     * The schedule is compared by entity, so the SQL compares schedule ids. The HashSet drops
     * order.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<DeviceEntity> findAllBySchedule(ScheduleEntity schedule) {
        return new HashSet<>(from(QDeviceEntity.deviceEntity).where(QDeviceEntity.deviceEntity.schedule.eq(schedule)).fetch());
    }

    /**
     * Runs the query from buildQueryForProjection, including its pagination when the command
     * carries a pageable.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceProjection> getProjection(@NonNull ProjectDeviceCommand command) {
        return buildQueryForProjection(command).fetch();
    }

    /**
     * The address is passed to like, so % and _ in it act as wildcards. The result is true once
     * the count is positive.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean isAddressPresentInZone(@NonNull String address, @NonNull Long zoneId) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        return requireNonNull(getQuerydsl())
                .createQuery()
                .select(device)
                .from(device)
                .where(
                        select(device)
                                .from(device)
                                .where(device.address.like(
                                        address)
                                        .and(device.zone.id.eq(zoneId)))
                                .exists()
                ).fetchCount() > 0L;
    }

    /**
     * Uses an exact address match in the zone flagged as default. The result is true only when
     * exactly one such device exists, so zero or several give false.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean isScannedDevicePresentInDefaultZone(@NonNull String address) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        final QZoneEntity qZone = QZoneEntity.zoneEntity;

        return requireNonNull(getQuerydsl())
                .createQuery()
                .select(qDevice)
                .from(qDevice)
                .join(qDevice.zone, qZone)
                .where(allOf(
                        qDevice.address.eq(address),
                        qZone.isDefault.isTrue()
                ))
                .fetchCount() == 1L;
    }

    /**
     * Counts the same query that getProjection runs. Math.toIntExact throws ArithmeticException if
     * the count exceeds the int range.
     */
    @Override
    @Transactional(readOnly = true)
    public int countProjection(@NonNull ProjectDeviceCommand command) {
        return Math.toIntExact(buildQueryForProjection(command).fetchCount());
    }

    /**
     * Builds the filter conditions on a new query with no pagination and counts it. The long count
     * is narrowed to int by a plain cast.
     */
    @Override
    @Transactional(readOnly = true)
    public int countDevicesByDeviceFilter(@NonNull DeviceFilter filter) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        final JPQLQuery<DeviceEntity> query = buildQueryForDeviceFilter(filter, qDevice, (JPQLQuery) requireNonNull(getQuerydsl()).createQuery());

        return (int) query.fetchCount();
    }

    /**
     * Counts devices with the uuid that the account may access. A result of 0 covers both an
     * unknown uuid and a device the account cannot see.
     */
    @Override
    @Transactional(readOnly = true)
    public long countByUuidAndAccess(@NonNull String uuid, @NonNull Long accountId) {
        final QDeviceEntity device = QDeviceEntity.deviceEntity;

        return requireNonNull(getQuerydsl())
                .createQuery()
                .select(device)
                .from(device)
                .where(
                        allOf(
                                device.uuid.eq(uuid),
                                deviceSecurityExpression(device, accountId)
                        )
                )
                .fetchCount();
    }

    /**
     * Counts managed devices that have any schedule.
     */
    @Override
    @Transactional(readOnly = true)
    public long countByScheduleNotNullAndManagedIsTrue() {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        return from(device).where(allOf(device.schedule.isNotNull(), device.managed.eq(true))).fetchCount();
    }

    /**
     * Counts devices on the given schedule, managed or not.
     */
    @Override
    @Transactional(readOnly = true)
    public long countBySchedule(ScheduleEntity schedule) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        return from(device).where(device.schedule.eq(schedule)).fetchCount();
    }

    @Override
    @Transactional(readOnly = true)
    public long countAllByScheduleAndManagedIsTrue(ScheduleEntity schedule) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        return from(device).where(allOf(device.schedule.eq(schedule), device.managed.eq(true))).fetchCount();
    }

    /**
     * Counts devices in the zone, compared by entity and so by zone id.
     */
    @Override
    @Transactional(readOnly = true)
    public long countByZone(@NonNull ZoneEntity zone) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        return from(device).where(device.zone.eq(zone)).fetchCount();
    }

    /**
     * tags.any() looks only at direct tags, so devices that get the tag through their zone are not
     * counted.
     */
    @Override
    @Transactional(readOnly = true)
    public long countByTagIdentity(Identity tagIdentity) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        return from(qDevice)
                .where(toInPredicate(Collections.singleton(tagIdentity), qDevice.tags.any().id, qDevice.tags.any().uuid))
                .fetchCount();
    }

    /**
     * The zone is an inner fetch join, so a device without a zone is not found. fetchOne returns
     * null when nothing matches.
     */
    @Override
    @Transactional(readOnly = true)
    public DeviceEntity findByUuid(String uuid) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        return from(device).join(device.zone, QZoneEntity.zoneEntity).fetchJoin().where(device.uuid.eq(uuid)).fetchOne();
    }

    /**
     * No where clause, so every device row is set to NONE. The value is written as an enum literal
     * template rather than a bound parameter.
     */
    @Override
    @Transactional
    public void updateDevicesStateToNone() {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        update(device).set(device.deviceState, Expressions.enumTemplate(DeviceState.class, "'NONE'")).execute();
    }

    /**
     * Rewrites the zoneNumber copy of every device in the zone. updateZoneByIdentityIn keeps the
     * same copy equal to the zone's number when devices move.
     */
    @Override
    @Transactional
    public void updateDevicesZoneNumber(Long zoneId, String zoneNumber) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        update(device)
                .set(device.zoneNumber, zoneNumber)
                .where(device.zone.id.eq(zoneId)).execute();
    }

    /**
     * Fetch-joins zone, schedule, owner, credential, both bound passwords, tags and connections
     * for one device found by uuid. A missing device gives an empty Optional.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<DeviceEntity> findByUuidForDeviceInfo(String uuid) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        DeviceEntity fetchedDevice = from(device)
                .leftJoin(device.zone, QZoneEntity.zoneEntity).fetchJoin()
                .leftJoin(device.schedule).fetchJoin()
                .leftJoin(device.owner, QSystemAccountEntity.systemAccountEntity).fetchJoin()
                .leftJoin(device.boundDeviceCredential, QDeviceCredentialEntity.deviceCredentialEntity).fetchJoin()
                .leftJoin(device.boundEnablePassword, new QCliModeChangePasswordEntity("boundEPass")).fetchJoin()
                .leftJoin(device.boundConfigurePassword, new QCliModeChangePasswordEntity("boundCPass")).fetchJoin()
                .leftJoin(device.tags, QTagEntity.tagEntity).fetchJoin()
                .leftJoin(device.deviceConnections, QDeviceConnectionEntity.deviceConnectionEntity).fetchJoin()
                .where(device.uuid.eq(uuid))
                .fetchOne();
        return Optional.ofNullable(fetchedDevice);
    }

    /**
     * Loads one device by id with its direct tags fetch-joined. A missing device gives an empty
     * Optional.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<DeviceEntity> findByIdAndFetchTags(long id) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        DeviceEntity fetchedDevice = from(device)
                .leftJoin(device.tags, QTagEntity.tagEntity).fetchJoin()
                .where(device.id.eq(id))
                .fetchOne();
        return Optional.ofNullable(fetchedDevice);
    }

    /**
     * Returns managed devices with at least one connection. The inner fetch join loads the
     * connections, and distinct plus the HashSet keep one entry per device. The condition
     * connection.device.id = device.id restates the join.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<DeviceEntity> findAllDiscoveredAndManagedDevices() {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QDeviceConnectionEntity connection = QDeviceConnectionEntity.deviceConnectionEntity;
        return new HashSet<>(requireNonNull(getQuerydsl())
                .createQuery()
                .select(device)
                .distinct()
                .from(device)
                .join(device.deviceConnections, connection).fetchJoin()
                .where(allOf(device.managed.eq(true), connection.device.id.eq(device.id)))
                .fetch());
    }

    /**
     * Returns devices of any managed state that have no connection. The left join leaves a null
     * connection row, which the isNull check selects. Credential and both passwords are fetched
     * for the returned devices.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<DeviceEntity> findAllUndiscoveredDevices() {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QDeviceConnectionEntity connection = QDeviceConnectionEntity.deviceConnectionEntity;
        return new HashSet<>(from(device)
                .leftJoin(device.boundDeviceCredential, QDeviceCredentialEntity.deviceCredentialEntity).fetchJoin()
                .leftJoin(device.boundEnablePassword, new QCliModeChangePasswordEntity("boundEPass")).fetchJoin()
                .leftJoin(device.boundConfigurePassword, new QCliModeChangePasswordEntity("boundCPass")).fetchJoin()
                .leftJoin(device.deviceConnections, connection).where(connection.device.isNull()).fetch());
    }

    /**
     * Same as findAllUndiscoveredDevices, limited to managed devices.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<DeviceEntity> findAllUndiscoveredAndManagedDevices() {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QDeviceConnectionEntity connection = QDeviceConnectionEntity.deviceConnectionEntity;
        return new HashSet<>(from(device)
                .leftJoin(device.boundDeviceCredential, QDeviceCredentialEntity.deviceCredentialEntity).fetchJoin()
                .leftJoin(device.boundEnablePassword, new QCliModeChangePasswordEntity("boundEPass")).fetchJoin()
                .leftJoin(device.boundConfigurePassword, new QCliModeChangePasswordEntity("boundCPass")).fetchJoin()
                .leftJoin(device.deviceConnections, connection)
                .where(allOf(device.managed.eq(true), connection.device.isNull())).fetch());
    }

    /**
     * Loads one device by id with zone, schedule, owner, credential and both bound passwords
     * fetched. fetchOne returns null when no device has the id.
     */
    @Override
    @Transactional(readOnly = true)
    public DeviceEntity findDevice(Long id) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        return from(device)
                .leftJoin(device.zone, QZoneEntity.zoneEntity).fetchJoin()
                .leftJoin(device.schedule).fetchJoin()
                .leftJoin(device.owner, QSystemAccountEntity.systemAccountEntity).fetchJoin()
                .leftJoin(device.boundDeviceCredential, QDeviceCredentialEntity.deviceCredentialEntity).fetchJoin()
                .leftJoin(device.boundEnablePassword, new QCliModeChangePasswordEntity("boundEPass")).fetchJoin()
                .leftJoin(device.boundConfigurePassword, new QCliModeChangePasswordEntity("boundCPass")).fetchJoin()
                .where(device.id.eq(id))
                .fetchOne();
    }

    /**
     * Moves every device on the given schedule to the default schedule and sets the tracking flag.
     * The default schedule is read by a separate query first. That fetchOne gives null when no
     * schedule is flagged default and throws NonUniqueResultException when several are.
     */
    @Override
    @Transactional
    public long updateScheduleToDefault(ScheduleEntity schedule) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        return update(device).set(device.trackDefaultSchedule, true)
                .set(device.schedule, from(QScheduleEntity.scheduleEntity).where(QScheduleEntity.scheduleEntity.isDefault.eq(true)).fetchOne())
                .where(device.schedule.eq(schedule))
                .execute();
    }

    @Override
    @Transactional(readOnly = true)
    public long countDevices() {
        return from(QDeviceEntity.deviceEntity).fetchCount();
    }

    /**
     * Collects the iterable into a list so it can feed the IN clause, then clears the owner of
     * every device owned by one of those accounts.
     */
    @Override
    @Transactional
    public void setDeviceOwnerToNull(Iterable<SystemAccountEntity> accs) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        List<SystemAccountEntity> accounts = StreamSupport.stream(accs.spliterator(), false).collect(Collectors.toList());
        update(device).set(device.owner, nullExpression()).where(device.owner.in(accounts)).execute();
    }

    /**
     * Counts the devices the owner may access that use the given schedule or have no schedule at
     * all.
     */
    @Override
    @Transactional(readOnly = true)
    public long countDevices(ScheduleEntity schedule, SystemAccountEntity owner) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        return from(device).where(
                allOf(
                        deviceSecurityExpression(device, owner.getId()),
                        anyOf(
                                device.schedule.eq(schedule),
                                device.schedule.isNull()
                        )
                )
        ).fetchCount();
    }

    /**
     * Runs the same conditions as countDevices(schedule, owner), paged with the caller's pageable,
     * so the two agree on totals.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> pageDevices(ScheduleEntity schedule, SystemAccountEntity owner, @NonNull Pageable pageable) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        JPQLQuery<DeviceEntity> query = from(device).where(
                allOf(
                        deviceSecurityExpression(device, owner.getId()),
                        anyOf(
                                device.schedule.eq(schedule),
                                device.schedule.isNull()
                        )
                ));
        requireNonNull(getQuerydsl()).applyPagination(pageable, query);
        return query.fetch();
    }

    /**
     * Counts distinct accessible devices that use the credential, through a credential usage row
     * or as their bound credential, and that match the search text on address or description. Both
     * use likeIgnoreCase, so the caller supplies any wildcards in searchText. distinct keeps a
     * device with several usage rows from being counted twice.
     */
    @Override
    @Transactional(readOnly = true)
    public long countDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(DeviceCredentialEntity dc, SystemAccountEntity owner, String searchText) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QDeviceCredentialUsageEntity credentialUsage = QDeviceCredentialUsageEntity.deviceCredentialUsageEntity;

        return requireNonNull(getQuerydsl()).createQuery().select(device).distinct().from(device)
                .leftJoin(device.credentialUsages, credentialUsage)
                .where(allOf(
                        deviceSecurityExpression(device, owner.getId()),
                        anyOf(
                                asBoolean(Boolean.parseBoolean(searchText)).isNull(),
                                device.address.likeIgnoreCase(searchText),
                                device.description.likeIgnoreCase(searchText)
                        ),
                        anyOf(
                                credentialUsage.deviceCredential.eq(dc),
                                device.boundDeviceCredential.eq(dc)
                        )
                ))
                .fetchCount();
    }

    /**
     * Runs the same conditions as the count above, paged. The bound credential is also
     * fetch-joined for the returned devices.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> pageDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(DeviceCredentialEntity dc,
                                                                                                SystemAccountEntity owner,
                                                                                                String searchText,
                                                                                                @NonNull Pageable pageable) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QDeviceCredentialUsageEntity credentialUsage = QDeviceCredentialUsageEntity.deviceCredentialUsageEntity;

        JPQLQuery<DeviceEntity> query = requireNonNull(getQuerydsl()).createQuery().select(device).distinct().from(device)
                .leftJoin(device.credentialUsages, credentialUsage)
                .leftJoin(device.boundDeviceCredential, QDeviceCredentialEntity.deviceCredentialEntity).fetchJoin()
                .where(allOf(
                        deviceSecurityExpression(device, owner.getId()),
                        anyOf(
                                asBoolean(Boolean.parseBoolean(searchText)).isNull(),
                                device.address.likeIgnoreCase(searchText),
                                device.description.likeIgnoreCase(searchText)
                        ),
                        anyOf(
                                credentialUsage.deviceCredential.eq(dc),
                                device.boundDeviceCredential.eq(dc)
                        )
                ));
        requireNonNull(getQuerydsl()).applyPagination(pageable, query);
        return query.fetch();
    }

    /**
     * Matches the password against the enable and configure passwords of the device's connections
     * and its own bound passwords. The search applies to the address only, and distinct counts
     * each device once.
     */
    @Override
    @Transactional(readOnly = true)
    public long countDevicesByTwoAttributesAndByTagAndByOwnerAndByCliModeChangePassword(CliModeChangePasswordEntity ep, SystemAccountEntity owner, String searchText) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QDeviceConnectionEntity deviceConnection = QDeviceConnectionEntity.deviceConnectionEntity;

        return requireNonNull(getQuerydsl()).createQuery().select(device).distinct()
                .from(device).leftJoin(device.deviceConnections, deviceConnection)
                .where(allOf(
                        deviceSecurityExpression(device, owner.getId()),
                        anyOf(
                                asBoolean(Boolean.parseBoolean(searchText)).isNull(),
                                device.address.likeIgnoreCase(searchText)
                        ),
                        anyOf(
                                deviceConnection.enablePassword.eq(ep),
                                device.boundEnablePassword.eq(ep),
                                deviceConnection.configurePassword.eq(ep),
                                device.boundConfigurePassword.eq(ep)
                        )
                ))
                .fetchCount();
    }

    /**
     * Runs the same conditions as the count above, paged, with the bound credential fetch-joined.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> pageDevicesByTwoAttributesAndByTagAndByOwnerAndByCliModeChangePassword(CliModeChangePasswordEntity ep,
                                                                                                     SystemAccountEntity owner,
                                                                                                     String searchText,
                                                                                                     @NonNull Pageable pageable) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QDeviceConnectionEntity deviceConnection = QDeviceConnectionEntity.deviceConnectionEntity;
        JPQLQuery<DeviceEntity> query = requireNonNull(getQuerydsl()).createQuery().select(device).distinct().from(device)
                .leftJoin(device.deviceConnections, deviceConnection)
                .leftJoin(device.boundDeviceCredential, QDeviceCredentialEntity.deviceCredentialEntity).fetchJoin()
                .where(allOf(
                        deviceSecurityExpression(device, owner.getId()),
                        anyOf(
                                asBoolean(Boolean.parseBoolean(searchText)).isNull(),
                                device.address.likeIgnoreCase(searchText)
                        ),
                        anyOf(
                                deviceConnection.enablePassword.eq(ep),
                                device.boundEnablePassword.eq(ep),
                                deviceConnection.configurePassword.eq(ep),
                                device.boundConfigurePassword.eq(ep)
                        )
                ));
        requireNonNull(getQuerydsl()).applyPagination(pageable, query);
        return query.fetch();
    }

    /**
     * Counts distinct accessible devices that use the credential through a usage row or as their
     * bound credential, with no text search.
     */
    @Override
    @Transactional(readOnly = true)
    public long countDevicesByTagAndByOwnerAndByDeviceCredential(DeviceCredentialEntity deviceCredential, SystemAccountEntity owner) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QDeviceCredentialUsageEntity credentialUsage = QDeviceCredentialUsageEntity.deviceCredentialUsageEntity;

        return requireNonNull(getQuerydsl()).createQuery().select(device).distinct().from(device)
                .leftJoin(device.credentialUsages, credentialUsage)
                .where(allOf(
                        deviceSecurityExpression(device, owner.getId()),
                        anyOf(
                                credentialUsage.deviceCredential.eq(deviceCredential),
                                device.boundDeviceCredential.eq(deviceCredential)
                        )
                ))
                .fetchCount();
    }

    /**
     * The page counterpart of countDevicesByTagAndByOwnerAndByDeviceCredential, with the bound
     * credential fetch-joined.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> pageDevicesByTagAndByOwnerAndByDeviceCredential(DeviceCredentialEntity deviceCredential,
                                                                              SystemAccountEntity owner,
                                                                              @NonNull Pageable pageable) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QDeviceCredentialUsageEntity credentialUsage = QDeviceCredentialUsageEntity.deviceCredentialUsageEntity;
        JPQLQuery<DeviceEntity> query = requireNonNull(getQuerydsl()).createQuery()
                .select(device)
                .distinct()
                .from(device)
                .leftJoin(device.credentialUsages, credentialUsage)
                .leftJoin(device.boundDeviceCredential, QDeviceCredentialEntity.deviceCredentialEntity).fetchJoin()
                .where(allOf(
                        deviceSecurityExpression(device, owner.getId()),
                        anyOf(
                                credentialUsage.deviceCredential.eq(deviceCredential),
                                device.boundDeviceCredential.eq(deviceCredential)
                        )
                ));
        requireNonNull(getQuerydsl()).applyPagination(pageable, query);
        return query.fetch();
    }

    /**
     * Counts distinct accessible devices that reference the password on a connection or as a bound
     * password, with no text search.
     */
    @Override
    @Transactional(readOnly = true)
    public long countDevicesByTagAndByOwnerAndByCliModeChangePassword(CliModeChangePasswordEntity ep, SystemAccountEntity owner) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QDeviceConnectionEntity deviceConnection = QDeviceConnectionEntity.deviceConnectionEntity;

        return requireNonNull(getQuerydsl()).createQuery().select(device).distinct()
                .from(device).leftJoin(device.deviceConnections, deviceConnection)
                .where(allOf(
                        deviceSecurityExpression(device, owner.getId()),
                        anyOf(
                                deviceConnection.enablePassword.eq(ep),
                                device.boundEnablePassword.eq(ep),
                                deviceConnection.configurePassword.eq(ep),
                                device.boundConfigurePassword.eq(ep)
                        )
                ))
                .fetchCount();
    }

    /**
     * The page counterpart of countDevicesByTagAndByOwnerAndByCliModeChangePassword, with the
     * bound credential fetch-joined.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceEntity> pageDevicesByTagAndByOwnerAndByCliModeChangePassword(CliModeChangePasswordEntity ep,
                                                                                   SystemAccountEntity owner,
                                                                                   @NonNull Pageable pageable) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QDeviceConnectionEntity deviceConnection = QDeviceConnectionEntity.deviceConnectionEntity;
        JPQLQuery<DeviceEntity> query = requireNonNull(getQuerydsl()).createQuery().select(device).distinct().from(device)
                .leftJoin(device.deviceConnections, deviceConnection)
                .leftJoin(device.boundDeviceCredential, QDeviceCredentialEntity.deviceCredentialEntity).fetchJoin()
                .where(allOf(
                        deviceSecurityExpression(device, owner.getId()),
                        anyOf(
                                deviceConnection.enablePassword.eq(ep),
                                device.boundEnablePassword.eq(ep),
                                deviceConnection.configurePassword.eq(ep),
                                device.boundConfigurePassword.eq(ep)
                        )
                ));
        requireNonNull(getQuerydsl()).applyPagination(pageable, query);
        return query.fetch();
    }

    /**
     * asNumber turns the tag id into the left operand of IN, so the check is "this id is among the
     * device's direct tag ids".
     */
    private BooleanExpression isTagAppliedOnDeviceDirectly(final QDeviceEntity device, long tagId) {
        return asNumber(tagId).in(getDeviceDirectTags(device));
    }

    private BooleanExpression isTagNotAppliedOnDeviceDirectly(
            final QDeviceEntity device,
            long tagId
    ) {
        return isTagAppliedOnDeviceDirectly(device, tagId).not();
    }

    /**
     * Checks the tag id against the tags of the zone that contains the device, through a
     * correlated subquery.
     */
    private BooleanExpression isTagAppliedOnDeviceByZone(final QDeviceEntity device, long tagId) {
        return asNumber(tagId).in(getDeviceZoneTags(device));
    }

    private BooleanExpression isTagNotAppliedOnDeviceByZone(
            final QDeviceEntity device,
            long tagId
    ) {
        return isTagAppliedOnDeviceByZone(device, tagId).not();
    }

    /**
     * A tag counts as applied when it reaches the device either directly or through the device's
     * zone.
     */
    private BooleanExpression isTagAppliedOnDevice(final QDeviceEntity device, long tagId) {
        return anyOf(
                isTagAppliedOnDeviceDirectly(device, tagId),
                isTagAppliedOnDeviceByZone(device, tagId)
        );
    }

    /**
     * The negation of isTagAppliedOnDevice. The tag must reach the device neither directly nor
     * through its zone.
     */
    private BooleanExpression isTagNotAppliedOnDevice(final QDeviceEntity device, final long tagId) {
        return allOf(
                isTagNotAppliedOnDeviceDirectly(device, tagId),
                isTagNotAppliedOnDeviceByZone(device, tagId)
        );
    }

    /**
     * Generates a subquery for the tag table using both the zone's and devices assigned tags (tag ids).
     *
     * @param device query entity path for devices
     * @return subquery for tag table, selecting all tags using the device and zone relations
     */
    protected JPQLQuery<Long> getDeviceTags(final QDeviceEntity device) {
        // The two IN subqueries are joined with OR over the tag table, so a tag present both
        // directly and through the zone is listed once.
        return select(QTagEntity.tagEntity.id)
                .from(QTagEntity.tagEntity)
                .where(
                        anyOf(
                                QTagEntity.tagEntity.id.in(getDeviceDirectTags(device)),
                                QTagEntity.tagEntity.id.in(getDeviceZoneTags(device))
                        )
                );
    }

    /**
     * Applies the command in a fixed order: select and search predicate, then reductions,
     * exclusions, access restriction and pagination. getProjection and countProjection share the
     * result, so any condition added here affects both.
     */
    private JPQLQuery<DeviceProjection> buildQueryForProjection(ProjectDeviceCommand command) {
        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        JPQLQuery<DeviceProjection> query = requireNonNull(getQuerydsl())
                .createQuery()
                .select(buildProjectionExpression(command, qDevice))
                .from(qDevice)
                .where(
                        buildSearchExpression(command)
                );

        applyReduce(command.getReduce(), query, qDevice);
        applyExclude(command.getExclude(), query, qDevice);
        applyAccessRestriction(command.getAccessRestriction(), query, qDevice);
        applyPageable(command, query);

        return query;
    }

    /**
     * Adds one select expression per descriptor field marked for fetching. Computed values get an
     * alias such as "tagged", and the DeviceProjection bean is filled by matching each alias to a
     * property of that name.
     */
    private Expression<DeviceProjection> buildProjectionExpression(
            final ProjectDeviceCommand command,
            final QDeviceEntity device) {

        final DeviceProjectionDescriptor projectionDescriptor = command.getProjectionDescriptor();

        final Collection<Expression<?>> selectExpressions = new ArrayList<>();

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

        // lastJobStatus is computed rather than read raw. Unmanaged devices report UNKNOWN
        // regardless of the stored status.
        if (command.getProjectionDescriptor().getLastJobStatus().isFetch()) {
            selectExpressions.add(
                    deviceLastJobStatusExpression(device).as("lastJobStatus")
            );
        }

        if (command.getProjectionDescriptor().getManaged().isFetch()) {
            selectExpressions.add(device.managed);
        }

        // tagged is true when the device has any direct tag or any zone tag.
        if (command.getProjectionDescriptor().getTagged().isFetch()) {
            selectExpressions.add(
                    deviceTagsExpression(device)
                            .as("tagged")
            );
        }

        if (command.getProjectionDescriptor().getHasDynamicBackupFilters().isFetch()) {
            selectExpressions.add(
                    deviceDynamicBackupFiltersExpression(device)
                            .as("hasDynamicBackupFilters")
            );
        }

        if (command.getProjectionDescriptor().getHasComments().isFetch()) {
            selectExpressions.add(
                    deviceCommentsExpression(device)
                            .as("hasComments")
            );
        }

        // Counts the device's variables whose keys match the reduction's key patterns. longValue
        // plus the alias hand the count to the bean as deviceVariablesCount.
        if (projectionDescriptor.getDeviceVariablesCount().isFetch()) {
            Collection<String> deviceVariableKeys = command.getDeviceVariablesReduction()
                    .getDeviceVariableKeys();

            selectExpressions.add(deviceVariablesCountExpression(deviceVariableKeys)
                    .longValue()
                    .as("deviceVariablesCount")
            );
        }

        return bean(
                DeviceProjection.class,
                selectExpressions.toArray(new Expression[0])
        );
    }

    /**
     * True when any dynamic backup filter targets one of the device's tags, direct or zone, or
     * lists the device's type.
     */
    private BooleanExpression hasDynamicBackupFilters(final QDeviceEntity device) {
        return anyOf(
                getDeviceDynamicBackupFiltersByTags(device).exists(),
                getDeviceDynamicBackupFiltersByDeviceType(device).exists()
        );
    }

    /**
     * Not correlated to any device. It is true or false for the whole query, depending only on
     * whether the tag owns a connector group.
     */
    private BooleanExpression perTagConnectorExists(Long tagId) {
        final QTagEntity qTag = QTagEntity.tagEntity;
        final QConnectorConfigGroupEntity qConnectorGroup = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

        return select(qConnectorGroup)
                .from(qConnectorGroup)
                .join(qConnectorGroup.tag, qTag)
                .where(qConnectorGroup.tag.id.eq(tagId)).exists();
    }

    /**
     * Each where() call adds to one conjunction, so every reduction, exclusion, search and access
     * condition that is present narrows the result. The zone reduction is an inner join with ON,
     * so devices outside that zone drop out.
     */
    private JPQLQuery<DeviceEntity> buildQueryForDeviceFilter(
            final DeviceFilter filter,
            final QDeviceEntity qDevice,
            final JPQLQuery<DeviceEntity> query) {
        query.select(projectionBasedOnFilter(filter, qDevice))
                .from(qDevice);

        if (nonNull(filter.getReduce().getZoneReduction().getZone())) {
            final QZoneEntity zone = QZoneEntity.zoneEntity;
            query.innerJoin(qDevice.zone, zone)
                    .on(zone.id.eq(filter.getReduce().getZoneReduction().getZone().getId()));
        }

        if (nonNull(filter.getReduce().getTagReduction().getTag())) {
            final DeviceFilter.TagReduction tagReduction = filter.getReduce().getTagReduction();
            // isAppliedDirectly chooses between direct tags only and direct-or-zone tags.
            if (tagReduction.isAppliedDirectly()) {
                query.where(isTagAppliedOnDeviceDirectly(qDevice, tagReduction.getTag().getId()));
            } else {
                query.where(isTagAppliedOnDevice(qDevice, tagReduction.getTag().getId()));
            }
        }

        if (nonNull(filter.getReduce().getDeviceReduction().getDevice())) {
            query.where(qDevice.id.eq(filter.getReduce().getDeviceReduction().getDevice().getId()));
        }

        if (nonNull(filter.getExclude().getTagExclusion().getTag())) {
            final DeviceFilter.TagExclusion tagExclusion = filter.getExclude().getTagExclusion();
            // isNotAppliedDirectly excludes only directly tagged devices. Otherwise a device that
            // gets the tag through its zone is excluded too.
            if (tagExclusion.isNotAppliedDirectly()) {
                query.where(isTagNotAppliedOnDeviceDirectly(qDevice, tagExclusion.getTag().getId()));
            } else {
                query.where(isTagNotAppliedOnDevice(qDevice, tagExclusion.getTag().getId()));
            }
        }

        // With no search text, searchPredicate returns null, and Querydsl adds nothing to the
        // where clause for a null predicate.
        query.where(this.searchPredicate(filter));

        // The security expression is added only when the filter names a restricted account.
        if (filter.getAccessRestriction().hasRestriction()) {
            query.where(deviceSecurityExpression(qDevice, filter.getAccessRestriction().getAccount().getId()));
        }

        return query;
    }

    /**
     * The LinkedHashSet keeps insertion order and ignores a path added twice. Here lastJobStatus
     * is the raw column, unlike the computed value in the projection path.
     */
    private QBean<DeviceEntity> projectionBasedOnFilter(
            final DeviceFilter filter,
            final QDeviceEntity device) {

        final Collection<Expression<?>> selectExpressions = new LinkedHashSet<>();
        final DeviceEntityDescriptor entityDescriptor = filter.getEntityDescriptor();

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
            selectExpressions.add(device.lastJobStatus);
        }

        if (filter.getEntityDescriptor().getManaged().isFetch()) {
            selectExpressions.add(device.managed);
        }

        return bean(
                DeviceEntity.class,
                selectExpressions.toArray(new Expression[0])
        );
    }

    /**
     * Combines every searchable field with OR. Vendor and type are enums, so the text is compared
     * in memory against each constant's toString, and the matching constants go into an IN.
     * Example: text "ro" selects every constant whose toString contains "ro" in any case.
     */
    private Predicate searchPredicate(final DeviceFilter filter) {
        final BooleanBuilder booleanBuilder = new BooleanBuilder();
        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        final Optional<String> searchText = filter.getSearch();

        if (searchText.isPresent()) {
            if (filter.getEntityDescriptor().getAddress().isSearchable()) {
                booleanBuilder.or(device.address.containsIgnoreCase(searchText.get()));
            }

            if (filter.getEntityDescriptor().getDescription().isSearchable()) {
                booleanBuilder.or(device.description.containsIgnoreCase(searchText.get()));
            }

            if (filter.getEntityDescriptor().getModel().isSearchable()) {
                booleanBuilder.or(device.model.containsIgnoreCase(searchText.get()));
            }

            if (filter.getEntityDescriptor().getVendor().isSearchable()) {
                booleanBuilder.or(
                        device.vendor.in(Arrays.stream(DeviceVendor.values())
                                .filter(deviceVendor -> StringUtils.containsIgnoreCase(deviceVendor.toString(), searchText.get()))
                                .collect(Collectors.toList()))
                );
            }

            if (filter.getEntityDescriptor().getType().isSearchable()) {
                booleanBuilder.or(
                        device.type.in(
                                Arrays.stream(DeviceType.values())
                                        .filter(deviceType -> StringUtils.containsIgnoreCase(deviceType.toString(), searchText.get()))
                                        .collect(Collectors.toList())
                        )
                );
            }

            // deviceState is compared through its string value in the database, so partial state
            // names match.
            if (filter.getEntityDescriptor().getDeviceState().isSearchable()) {
                booleanBuilder.or(
                                device.deviceState.stringValue().containsIgnoreCase(searchText.get())
                                );
            }

            // The zone number is reached through the device's zone association.
            if (filter.getEntityDescriptor().getZoneNumber().isSearchable()) {
                booleanBuilder.or(
                        device.zone.number.containsIgnoreCase(searchText.get())
                );
            }
        }

        // getValue returns null when nothing was added, either because there is no search text or
        // because no field is searchable.
        return booleanBuilder.getValue();
    }

    /**
     * Repeats searchPredicate, driven by the projection descriptor instead of the entity
     * descriptor. Changes to one search set should be mirrored in the other.
     */
    private Predicate buildSearchExpression(ProjectDeviceCommand command) {
        final BooleanBuilder booleanBuilder = new BooleanBuilder();
        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        final Optional<String> searchText = command.getSearch();

        if (searchText.isPresent()) {
            if (command.getProjectionDescriptor().getAddress().isSearchable()) {
                booleanBuilder.or(device.address.containsIgnoreCase(searchText.get()));
            }

            if (command.getProjectionDescriptor().getDescription().isSearchable()) {
                booleanBuilder.or(device.description.containsIgnoreCase(searchText.get()));
            }

            if (command.getProjectionDescriptor().getModel().isSearchable()) {
                booleanBuilder.or(device.model.containsIgnoreCase(searchText.get()));
            }

            if (command.getProjectionDescriptor().getVendor().isSearchable()) {
                booleanBuilder.or(
                        device.vendor.in(Arrays.stream(DeviceVendor.values())
                                .filter(deviceVendor -> StringUtils.containsIgnoreCase(deviceVendor.toString(), searchText.get()))
                                .collect(Collectors.toList()))
                );
            }

            if (command.getProjectionDescriptor().getType().isSearchable()) {
                booleanBuilder.or(
                        device.type.in(
                                Arrays.stream(DeviceType.values())
                                        .filter(deviceType -> StringUtils.containsIgnoreCase(deviceType.toString(), searchText.get()))
                                        .collect(Collectors.toList())
                        )
                );
            }

            if (command.getProjectionDescriptor().getDeviceState().isSearchable()) {
                booleanBuilder.or(
                        device.deviceState.stringValue().containsIgnoreCase(searchText.get())
                );
            }

            if (command.getProjectionDescriptor().getZoneNumber().isSearchable()) {
                booleanBuilder.or(
                        device.zone.number.containsIgnoreCase(searchText.get())
                );
            }
        }

        return booleanBuilder.getValue();
    }

    private void applyReduce(
            final ProjectDeviceCommand.Reduce reduce,
            final JPQLQuery<DeviceProjection> query,
            final QDeviceEntity qDevice) {

        // The zone reduction inner-joins the zone and keeps only devices whose zone id is listed.
        if (reduce.getZoneReduction().hasReduction()) {
            QZoneEntity zone = QZoneEntity.zoneEntity;
            query.innerJoin(qDevice.zone, zone)
                    .where(zone.id.in(reduce.getZoneReduction().getIds()));
        }

        if (reduce.getTagReduction().hasReduction()) {
            final ProjectDeviceCommand.TagReduction tagReduction = reduce.getTagReduction();

            if (tagReduction.isAppliedDirectly()) {
                query.where(isTagAppliedOnDeviceDirectly(qDevice, tagReduction.getTagId()));
            } else {
                query.where(isTagAppliedOnDevice(qDevice, tagReduction.getTagId()));
            }
        }

        if (reduce.getDeviceReduction().hasReduction()) {
            query.where(qDevice.id.in(reduce.getDeviceReduction().getIds()));
        }

        if (reduce.getPushPresetReduction().hasReduction()) {
            /*
               Reduction by push preset returns devices, that
                     - are directly assigned to the push preset,
                     - have a tag assigned to the push preset,
                     - have zone with a tag assigned to the push preset,
               or, when devices with same tags are not included, only devices directly assigned to the push preset.
            */

            final QPushPresetEntity qPushPreset = QPushPresetEntity.pushPresetEntity;

            // Including devices with the same tags gives three any() conditions, covering a direct
            // preset link, a direct tag's presets and a zone tag's presets; Querydsl turns each
            // into a subquery. Otherwise an inner join keeps only devices linked to the preset
            // directly.
            if (reduce.getPushPresetReduction().isIncludeDevicesWithSameTags()) {
                query.where(
                        anyOf(
                                qDevice.pushPresets.any().id.eq(reduce.getPushPresetReduction().getId()),
                                qDevice.tags.any().pushPresets.any().id.eq(reduce.getPushPresetReduction().getId()),
                                qDevice.zone.tags.any().pushPresets.any().id.eq(reduce.getPushPresetReduction().getId())
                        )
                );
            } else {
                query.innerJoin(qDevice.pushPresets, qPushPreset);
                query.where(qPushPreset.id.eq(reduce.getPushPresetReduction().getId()));
            }

            // distinct ensures one row per device whichever push preset branch ran.
            query.distinct();
        }
    }

    private void applyExclude(
            final ProjectDeviceCommand.Exclude exclude,
            final JPQLQuery<DeviceProjection> query,
            final QDeviceEntity qDevice
    ) {
        if (exclude.getTagExclusion().hasExclusion()) {
            final ProjectDeviceCommand.TagExclusion tagExclusion = exclude.getTagExclusion();
            if (tagExclusion.isNotAppliedDirectly()) {
                query.where(isTagNotAppliedOnDeviceDirectly(qDevice, tagExclusion.getTagId()));
            } else {
                query.where(isTagNotAppliedOnDevice(qDevice, tagExclusion.getTagId()));
            }
        }
        // Removes every device directly linked to any of the listed presets, through a NOT IN over
        // device ids. Links through tags are not considered.
        if (exclude.getPushPresetExclusion().hasExclusion()) {
            final QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;

            query.where(
                    qDevice.id.notIn(
                            select(QDeviceEntity.deviceEntity.id)
                                    .from(QDeviceEntity.deviceEntity)
                                    .join(QDeviceEntity.deviceEntity.pushPresets, pushPreset)
                                    .where(pushPreset.id.in(exclude.getPushPresetExclusion().getIds()))
                    )
            );
        }
    }

    private void applyAccessRestriction(
            final ProjectDeviceCommand.AccessRestriction accessRestriction,
            final JPQLQuery<DeviceProjection> query,
            final QDeviceEntity qDevice
    ) {
        // The security expression is added only when the command carries a restricted account.
        if (accessRestriction.hasRestriction()) {
            query.where(deviceSecurityExpression(qDevice, accessRestriction.getAccountId()));
        }
    }

    /**
     * Without a pageable no offset, limit or sort is applied. When the sort asks for
     * lastJobStatus, the order uses the computed CASE expression, so unmanaged devices sort as
     * UNKNOWN, matching the projected value. Pagination then uses an unsorted PageRequest with the
     * same page and size, so any other sort orders in that pageable are not applied in this
     * branch.
     */
    private void applyPageable(ProjectDeviceCommand command, JPQLQuery<DeviceProjection> jpaQuery) {
        command.getPageable().ifPresent(pageable -> {
            final Sort.Order order = pageable.getSort().getOrderFor("lastJobStatus");

            if (order != null) {
                jpaQuery.orderBy(
                        new OrderSpecifier<>(
                                order.isAscending() ? Order.ASC : Order.DESC,
                                deviceLastJobStatusExpression(QDeviceEntity.deviceEntity)
                        )
                );

                requireNonNull(getQuerydsl()).applyPagination(
                        PageRequest.of(
                                pageable.getPageNumber(),
                                pageable.getPageSize()
                        ),
                        jpaQuery
                );
            } else {
                requireNonNull(getQuerydsl()).applyPagination(pageable, jpaQuery);
            }
        });
    }

    /**
     * True when the device has at least one direct tag or at least one zone tag.
     */
    private BooleanExpression isDeviceTagged(final QDeviceEntity device) {
        return anyOf(
                isDeviceTaggedDirectly(device),
                isDeviceTaggedByZone(device)
        );
    }

    /**
     * The CASE WHEN turns the EXISTS predicates into a selectable boolean value. Casting TRUE to
     * Predicate picks the then overload that yields a BooleanExpression.
     */
    private BooleanExpression deviceTagsExpression(final QDeviceEntity device) {
        final CaseBuilder caseBuilder = new CaseBuilder();

        return caseBuilder
                .when(isDeviceTagged(device))
                .then((Predicate) TRUE)
                .otherwise(FALSE);
    }

    /**
     * Uses the same CASE wrapping as deviceTagsExpression, so hasDynamicBackupFilters can be
     * selected as a value.
     */
    private BooleanExpression deviceDynamicBackupFiltersExpression(final QDeviceEntity device) {
        final CaseBuilder caseBuilder = new CaseBuilder();

        return caseBuilder
                .when(hasDynamicBackupFilters(device))
                .then((Predicate) TRUE)
                .otherwise(FALSE);
    }

    /**
     * Uses the same CASE wrapping, so hasComments can be selected as a value.
     */
    private BooleanExpression deviceCommentsExpression(final QDeviceEntity device) {
        final CaseBuilder caseBuilder = new CaseBuilder();

        return caseBuilder
                .when(hasComments(device))
                .then((Predicate) TRUE)
                .otherwise(FALSE);
    }

    private BooleanExpression isDeviceTaggedDirectly(final QDeviceEntity device) {
        return getDeviceDirectTags(device).exists();
    }

    private BooleanExpression isDeviceTaggedByZone(final QDeviceEntity device) {
        return getDeviceZoneTags(device).exists();
    }

    /**
     * The "deviceComment" alias keeps the comment subquery separate, and the comparison with
     * device.id correlates it to the outer row.
     */
    private BooleanExpression hasComments(final QDeviceEntity device) {
        final QCommentEntity comment = new QCommentEntity("deviceComment");

        return select(comment.id)
                .from(comment)
                .where(comment.device.id.eq(device.id)).exists();
    }

    private NumberExpression<Long> deviceVariablesCountExpression(@NonNull final Collection<String> deviceVariableKeys) {
        // With no keys the count is the constant 0, without running a subquery.
        if (deviceVariableKeys.isEmpty()) {
            return asNumber(0L);
        }

        BooleanBuilder variablesPredicateBuilder = new BooleanBuilder();
        // The subquery uses the default QDeviceEntity.deviceEntity alias. It therefore correlates
        // only with an outer query whose device root uses that same alias, as
        // buildQueryForProjection does.
        BooleanBuilder builder = new BooleanBuilder(QDeviceVariableEntity.deviceVariableEntity.deviceID.eq(QDeviceEntity.deviceEntity.id));

        // Each key is used as a LIKE pattern and the patterns are joined with OR. Example: keys
        // "host%" and "site" count variables whose key starts with "host" or equals "site".
        deviceVariableKeys
                .stream()
                .map(QDeviceVariableEntity.deviceVariableEntity.key::like)
                .forEach(variablesPredicateBuilder::or);

        builder.and(variablesPredicateBuilder);

        return asNumber(
                select(QDeviceVariableEntity.deviceVariableEntity.id.count())
                        .from(QDeviceVariableEntity.deviceVariableEntity)
                        .where(builder.getValue())
        );
    }

    /**
     * Managed devices report their stored lastJobStatus. All others get the literal UNKNOWN enum
     * value.
     */
    private EnumExpression<DeviceJobStatus> deviceLastJobStatusExpression(final QDeviceEntity device) {
        return new CaseBuilder()
                .when(device.managed.isTrue())
                .then(device.lastJobStatus)
                .otherwise(enumTemplate(DeviceJobStatus.class, "'UNKNOWN'"));
    }

    /**
     * The "directlyTaggedDevice" alias keeps the subquery's device separate from the outer one.
     * The id comparison ties it to the outer row.
     */
    private static JPQLQuery<Long> getDeviceDirectTags(QDeviceEntity device) {
        final QDeviceEntity qDevice = new QDeviceEntity("directlyTaggedDevice");
        return select(QTagEntity.tagEntity.id)
                .from(QTagEntity.tagEntity)
                .join(QTagEntity.tagEntity.devices, qDevice)
                .where(qDevice.id.eq(device.id));
    }

    /**
     * Starts from the zones, joins their tags and devices, and keeps the tags of the zone that
     * holds the outer device. The own aliases avoid clashing with the outer tag or device.
     */
    private static JPQLQuery<Long> getDeviceZoneTags(QDeviceEntity device) {
        final QTagEntity qZoneDeviceTag = new QTagEntity("deviceZoneTag");
        final QDeviceEntity qZoneDevice = new QDeviceEntity("zoneDevice");

        return select(qZoneDeviceTag.id)
                .from(QZoneEntity.zoneEntity)
                .join(QZoneEntity.zoneEntity.tags, qZoneDeviceTag)
                .join(QZoneEntity.zoneEntity.devices, qZoneDevice)
                .where(
                        qZoneDevice.id.eq(device.id)
                );
    }

    /**
     * Same as getDeviceZoneTags, but drops the listed tag ids from the zone's tags.
     */
    private static JPQLQuery<Long> getDeviceZoneTagsExcept(final QDeviceEntity device, List<Long> tagIds) {
        final QTagEntity qZoneDeviceTag = new QTagEntity("deviceZoneTag");
        final QDeviceEntity qZoneDevice = new QDeviceEntity("zoneDevice");

        return select(qZoneDeviceTag.id)
                .from(QZoneEntity.zoneEntity)
                .join(QZoneEntity.zoneEntity.tags, qZoneDeviceTag)
                .join(QZoneEntity.zoneEntity.devices, qZoneDevice)
                .where(
                        qZoneDevice.id.eq(device.id).and(qZoneDeviceTag.id.notIn(tagIds))
                );
    }

    /**
     * Finds dynamic backup filters whose tags include any of the device's direct or zone tags. Its
     * own aliases keep it apart from the by-type subquery.
     */
    private static JPQLQuery<Long> getDeviceDynamicBackupFiltersByTags(final QDeviceEntity device) {
        final QDynamicBackupFilterEntity dynamicBackupFilter = new QDynamicBackupFilterEntity("dynamicBackupFilter");
        final QTagEntity tags = new QTagEntity("dynamicBackupFilterTags");

        return select(dynamicBackupFilter.id)
                .from(dynamicBackupFilter)
                .join(dynamicBackupFilter.tags, tags)
                .where(
                        anyOf(
                                tags.id.in(getDeviceDirectTags(device)),
                                tags.id.in(getDeviceZoneTags(device))
                        )
                );
    }

    /**
     * Matches filters whose deviceTypes collection contains the outer device's type.
     */
    private JPQLQuery<Long> getDeviceDynamicBackupFiltersByDeviceType(final QDeviceEntity device) {
        final QDynamicBackupFilterEntity dynamicBackupFilter = new QDynamicBackupFilterEntity("dynamicBackupFilterByType");

        return select(dynamicBackupFilter.id)
                .from(dynamicBackupFilter)
                .where(
                        dynamicBackupFilter.deviceTypes.any().eq(device.type)
                );
    }

    /**
     * Returns the device's direct tag ids minus the given ones. Identities without an id are
     * filtered out before the NOT IN, so they exclude nothing.
     */
    private static JPQLQuery<Long> getDeviceDirectTagsExcept(final QDeviceEntity device, final Collection<Identity> tagIdentities) {
        final QDeviceEntity qDevice = new QDeviceEntity("directlyTaggedDevice");
        final List<Long> tagIds = tagIdentities.stream().map(Identity::getId).filter(Objects::nonNull).collect(Collectors.toList());

        return select(QTagEntity.tagEntity.id)
                .from(QTagEntity.tagEntity)
                .join(QTagEntity.tagEntity.devices, qDevice)
                .where(
                        qDevice.id.eq(device.id).and(QTagEntity.tagEntity.id.notIn(tagIds))
                );
    }

    /**
     * Create a {@link List} of {@link Long} IDs from provided {@link Identity} collection.
     *
     * @param identities source {@link Identity} collection to be used for ID extraction
     * @return {@link List} of {@link Long} IDs from provided entity {@link Identity} collection
     */
    protected List<Long> fromIdentityToIds(@NonNull Collection<Identity> identities) {
        // Identities without an id are dropped, so an identity that carries only a uuid adds
        // nothing to the returned list.
        return identities.stream()
                .map(Identity::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

}
