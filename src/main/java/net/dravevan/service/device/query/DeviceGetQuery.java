/*
 * Loads devices matching a DeviceFilter with Querydsl and returns a Spring Data page. get and
 * count each build a fresh query through buildQuery, so the same zone join, tag, device, search
 * and access-restriction conditions apply to both. get also applies paging and selects only the
 * columns that the filter's entity descriptor marks for fetching. When paging is requested, get
 * runs count as a second query to fill in the page total.
 */
package net.dravevan.service.device.query;

import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.QBean;
import com.querydsl.core.types.dsl.PathBuilder;
import com.querydsl.jpa.JPQLQuery;
import com.querydsl.jpa.impl.AbstractJPAQuery;
import com.querydsl.jpa.impl.JPAQuery;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.business.database.search.QueryEngine;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.zone.QZoneEntity;
import net.dravevan.data.repository.device.DeviceEntityDescriptor;
import net.dravevan.data.repository.device.DeviceFilter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.Querydsl;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Every public method runs in a read-only transaction when invoked through a Spring proxy; the
 * generated constructor takes the single queryEngine field.
 */
@Transactional(readOnly = true)
@AllArgsConstructor
public class DeviceGetQuery extends AbstractGetQuery<DeviceEntity, DeviceFilter> {

    private final QueryEngine queryEngine;

    @Override
    public Page<DeviceEntity> get(@NonNull DeviceFilter filter) {

        QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        // A path typed to the device entity, from which queryEngine hands back a Querydsl helper
        // that creates queries and applies pagination for this entity.
        PathBuilder<DeviceEntity> pathBuilder = new PathBuilder<>(qDevice.getType(), qDevice.getMetadata());

        Querydsl querydsl = this.queryEngine.getQueryDsl(pathBuilder);

        AbstractJPAQuery<DeviceEntity, JPAQuery<DeviceEntity>> query = querydsl.createQuery();

        // Offset, limit and any sort from the Pageable go onto the query first; buildQuery then
        // adds the select, joins and conditions to the same query object.
        filter.getPageable().ifPresent(
                pageable -> this.applyPageable(pageable, querydsl, query)
        );

        JPQLQuery<DeviceEntity> jpqlQuery = this.buildQuery(filter, qDevice, query);

        List<DeviceEntity> result = jpqlQuery.fetch();

        // With paging, the total comes from a separate count query over the same filter: for
        // example, page size 20 with 53 matches gives 20 rows and a total of 53. Without paging,
        // PageImpl takes the number of fetched rows as the total.
        if (filter.getPageable().isPresent()) {
            Pageable pageable = filter.getPageable().get();

            return new PageImpl<>(result, pageable, this.count(filter));
        }

        return new PageImpl<>(result);
    }

    @Override
    public int count(@NonNull DeviceFilter filter) {

        QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        PathBuilder<DeviceEntity> pathBuilder = new PathBuilder<DeviceEntity>(qDevice.getType(), qDevice.getMetadata());

        Querydsl querydsl = this.queryEngine.getQueryDsl(pathBuilder);

        AbstractJPAQuery<DeviceEntity, JPAQuery<DeviceEntity>> query = querydsl.createQuery();

        JPQLQuery<DeviceEntity> jpqlQuery = this.buildQuery(filter, qDevice, query);

        // Counts over the same conditions as get, with no paging applied, and narrows the long
        // result to int.
        return (int) jpqlQuery.fetchCount();
    }

    private void applyPageable(Pageable pageable, Querydsl querydsl, AbstractJPAQuery<DeviceEntity, JPAQuery<DeviceEntity>> query) {
        querydsl.applyPagination(pageable, query);
    }

    /**
     * Mutates and returns the same query object. Each condition is added with where, so all of
     * them must hold together; a section is skipped when its zone, tag, device or restriction
     * value is absent.
     */
    private JPQLQuery<DeviceEntity> buildQuery(DeviceFilter filter, QDeviceEntity qDevice, AbstractJPAQuery<DeviceEntity, JPAQuery<DeviceEntity>> query) {
        query
                .select(this.projection(filter, qDevice))
                .from(qDevice);

        if (Objects.nonNull(filter.getReduce().getZoneReduction().getZone())) {

            QZoneEntity qZone = QZoneEntity.zoneEntity;

            // Inner join with the zone id in the ON clause, so only devices whose zone has the
            // given id remain.
            query.innerJoin(qDevice.zone, qZone).on(qZone.id.eq(filter.getReduce().getZoneReduction().getZone().getId()));
        }

        if (Objects.nonNull(filter.getReduce().getTagReduction().getTag())) {

            DeviceFilter.TagReduction tagReduction = filter.getReduce().getTagReduction();

            // The appliedDirectly flag selects which DeviceQueryDSLUtils predicate is used for the
            // tag id; the exclusion block below picks between the two negated predicates the same
            // way.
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

        // searchPredicate returns null when there is no search text or no searchable field, and
        // Querydsl's where skips a null predicate, so no search condition is added then.
        query.where(this.searchPredicate(filter));

        // When the filter carries an access restriction, results are limited by a security
        // expression built for the restricting account's id.
        if (filter.getAccessRestriction().hasRestriction()) {

            query.where(QueryDslUtils.deviceSecurityExpression(qDevice, filter.getAccessRestriction().getAccount().getId()));
        }

        return query;
    }

    /**
     * Builds a bean projection from only the fields that the entity descriptor marks for fetching.
     * The LinkedHashSet keeps them in descriptor order and drops duplicates, and fields that are
     * not selected stay unset on the returned DeviceEntity objects.
     */
    private QBean<DeviceEntity> projection(DeviceFilter filter, QDeviceEntity device) {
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
            selectExpressions.add(device.lastJobStatus);
        }
        if (filter.getEntityDescriptor().getManaged().isFetch()) {
            selectExpressions.add(device.managed);
        }

        return Projections.bean(DeviceEntity.class, selectExpressions.toArray(new Expression[0]));
    }

    /**
     * Joins one condition per searchable field with OR, so a device matches when any of those
     * fields contains the search text, ignoring case. The combined predicate is then ANDed with
     * the other conditions in buildQuery.
     */
    private Predicate searchPredicate(DeviceFilter filter) {

        BooleanBuilder booleanBuilder = new BooleanBuilder();

        final QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        if (filter.getSearch().isPresent()) {

            String searchText = filter.getSearch().get();

            if (filter.getEntityDescriptor().getAddress().isSearchable()) {

                booleanBuilder.or(
                        qDevice.address.containsIgnoreCase(searchText)
                );
            }

            if (filter.getEntityDescriptor().getDescription().isSearchable()) {

                booleanBuilder.or(
                        qDevice.description.containsIgnoreCase(searchText)
                );
            }

            if (filter.getEntityDescriptor().getModel().isSearchable()) {

                booleanBuilder.or(
                        qDevice.model.containsIgnoreCase(searchText)
                );
            }

            // Vendor and type are enum columns, so matching happens in Java: every enum constant
            // whose toString contains the text, ignoring case, goes into an IN list for the
            // column.
            if (filter.getEntityDescriptor().getVendor().isSearchable()) {

                booleanBuilder.or(
                        qDevice.vendor.in(Arrays.stream(DeviceVendor.values())
                                .filter(deviceVendor -> StringUtils.containsIgnoreCase(deviceVendor.toString(), searchText))
                                .collect(Collectors.toList())
                        )
                );
            }

            if (filter.getEntityDescriptor().getType().isSearchable()) {

                booleanBuilder.or(
                        qDevice.type.in(Arrays.stream(DeviceType.values())
                                .filter(deviceType -> StringUtils.containsIgnoreCase(deviceType.toString(), searchText))
                                .collect(Collectors.toList()))
                );
            }

            // The device state is converted to its string form inside the query so that a
            // substring match can be applied.
            if (filter.getEntityDescriptor().getDeviceState().isSearchable()) {

                booleanBuilder.or(
                        qDevice.deviceState.stringValue().containsIgnoreCase(searchText)
                );
            }

            // Matches on the number of the device's related zone through the zone path, not on the
            // device's own zoneNumber column that the projection selects.
            if (filter.getEntityDescriptor().getZoneNumber().isSearchable()) {

                booleanBuilder.or(
                        qDevice.zone.number.containsIgnoreCase(searchText)
                );
            }
        }

        return booleanBuilder.getValue();
    }

}
