/*
 * Adapts zone queries for MSSQL. Identity-list lookups are split into batches no larger than the
 * configured parameter limit and run through the inherited queries. The zone listing and its count
 * are rebuilt as Querydsl queries. Both apply the same three optional restrictions in the same
 * order: excluded zone ids, a text search and an account access check. The count therefore covers
 * the same selection as the listing, apart from paging.
 */
package net.dravevan.data.repository.zone;

import com.google.common.collect.Lists;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.jpa.JPQLQuery;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.DataProperties;
import net.dravevan.data.repository.QueryDslUtils;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.zone.QZoneEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.util.Streamable;
import org.springframework.stereotype.Repository;

/**
 * A variant of {@link ZoneRepository} implementation solely for MSSQL databases, which
 * has a low limit to the number of parameters you can send in a single operation.
 *
 */
@Repository
@RequiredArgsConstructor
public class ZoneRepositoryMssqlImpl extends ZoneRepositoryDefaultImpl {

    /**
     * An instance of {@link DataProperties} used to retrieve the MSSQL parameter batch
     * size from.
     */
    @NonNull
    private final DataProperties dataProperties;

    @Override
    public Page<ZoneEntity> findByIdentityIn(@NonNull final List<Identity> identities) {

        // An empty identity list issues no query and yields an empty page. Results from all
        // batches are merged and sorted by id into a single page, whatever order the identities
        // came in.
        return new PageImpl<>(Lists.partition(identities, this.dataProperties.getMssqlMaxParameterCount())
                .stream()
                .map(super::findByIdentityIn)
                .flatMap(Streamable::stream)
                .sorted(Comparator.comparingLong(AbstractEntity::getId))
                .collect(Collectors.toList()));
    }

    @Override
    public List<ZoneEntity> findAllByZoneIdentityAndFetchDevices(@NonNull final List<Identity> zoneIdentities) {

        // Unlike the lookup above, these results are not re-sorted; they appear batch by batch, in
        // the order each inherited query returned them.
        return Lists.partition(zoneIdentities, this.dataProperties.getMssqlMaxParameterCount())
                .stream()
                .map(super::findAllByZoneIdentityAndFetchDevices)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public List<ZoneEntity> getZones(
            SystemAccountEntity account,
            Optional<String> search,
            Optional<Pageable> pageable,
            boolean includeTagsCount,
            boolean includeDevicesCount, Collection<ZoneEntity> excludedZones) {

        final QZoneEntity zone = QZoneEntity.zoneEntity;
        // The Querydsl helper is checked so that a missing one fails here with a
        // NullPointerException instead of later inside the query.
        final JPQLQuery<ZoneEntity> query = Objects.requireNonNull(getQuerydsl()).createQuery().select(zone).from(zone);

        // Each where call adds a condition joined with AND, so every excluded zone adds one
        // id-not-equal test; an empty collection adds none.
        for (ZoneEntity e : excludedZones) {
            query.where(zone.id.ne(e.getId()));
        }

        // The Optional itself may be null; both a null and an empty search skip the search
        // predicate.
        if (Objects.nonNull(search)) {
            search.ifPresent(s -> query.where(buildZoneSearchPredicate(s)));
        }

        // A null account skips the security expression, so every zone that passes the other
        // conditions is returned.
        if (Objects.nonNull(account)) {
            query.where(zoneSecurityExpression(zone, account.getId()));
        }

        if (Objects.nonNull(pageable)) {
            // Limit and offset come from the page. For example, zero-based page 2 of size 20 gives
            // offset 40 and limit 20. The page's sort is converted into Querydsl order specifiers.
            pageable.ifPresent(p -> {
                query.limit(p.getPageSize());
                query.offset(p.getOffset());
                query.orderBy(QueryDslUtils.convert(zone, p).toArray(new OrderSpecifier[]{}));
            });

            // fetchResults runs the select and a separate count query. A present but empty
            // Optional still comes here and returns every matching row unpaged.
            return query.fetchResults().getResults();
        } else {
            return query.fetch();
        }
    }

    @Override
    public long countZones(
            SystemAccountEntity account,
            Optional<String> search,
            Optional<Pageable> pageable,
            boolean includeTagsCount,
            boolean includeDevicesCount,
            Collection<ZoneEntity> excludedZones) {

        final QZoneEntity zone = QZoneEntity.zoneEntity;
        final JPQLQuery<ZoneEntity> query = Objects.requireNonNull(getQuerydsl()).createQuery().select(zone).from(zone);

        for (ZoneEntity e : excludedZones) {
            query.where(zone.id.ne(e.getId()));
        }

        if (Objects.nonNull(search)) {
            search.ifPresent(s -> query.where(buildZoneSearchPredicate(s)));
        }

        if (Objects.nonNull(account)) {
            query.where(zoneSecurityExpression(zone, account.getId()));
        }

        // The pageable is never applied here, so the count covers every matching zone rather than
        // one page.
        return query.fetchCount();
    }
}
