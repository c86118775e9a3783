/*
 * Serves custom push-preset listings and single-preset lookups for PostgreSQL by extending
 * PushPresetRepositoryDefaultImpl. Queries start from the inherited
 * buildCustomPushPresetProjectionQuery, then gain paging, a running-job id filter and descending
 * id order, or an id match. The search condition differs from the other database types in how it
 * reads commands: the column value is passed to large-object functions and the resulting UTF-8
 * text is matched with LIKE.
 */
package net.dravevan.data.repository.job.push.preset;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.job.push.QPushPresetEntity;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Slf4j
public class PushPresetRepositoryPostgresqlImpl extends PushPresetRepositoryDefaultImpl {

    /**
     * Postgres-specific function for reading a text field stored in a LOB.
     */
    private static final String READ_COMMAND_FUNCTION = "convert_from(loread(lo_open(cast({0} as integer), 262144), 65000), 'UTF-8')";

    @Override
    @Transactional(readOnly = true)
    public Set<CustomPushPresetProjection> findCustomPresetPreviews(final String searchText, final Pageable pageable, @NonNull final Long accountId, final List<Long> runningJobIds, final boolean searchInRunningJobs) {

        final JPQLQuery<CustomPushPresetProjection> query = this.buildCustomPushPresetProjectionQuery(accountId, searchText, runningJobIds, searchInRunningJobs);

        // add pagination if set
        if (pageable != null) {
            // Offset is page number times page size, e.g. page 3 of size 10 skips 30 rows and
            // returns up to 10; QueryDSL applies the clauses only at fetch, so the later where and
            // orderBy calls still take effect before paging.
            query.offset(pageable.getOffset());
            query.limit(pageable.getPageSize());
        }

        // A null or empty id list adds no id filter, so searchInRunningJobs then has no effect and
        // no empty IN list is built. With search text, the builder's OR condition already applies
        // the running-job test.
        if (CollectionUtils.isNotEmpty(runningJobIds) && StringUtils.isEmpty(searchText)) {
            if (searchInRunningJobs) {
                query.where(QPushPresetEntity.pushPresetEntity.id.in(runningJobIds));
            } else {
                query.where(QPushPresetEntity.pushPresetEntity.id.notIn(runningJobIds));
            }
        }

        // Higher ids come first; the LinkedHashSet below preserves this order and keeps a single
        // copy of rows whose projections compare equal.
        query.orderBy(QPushPresetEntity.pushPresetEntity.id.desc());

        // fetch and create the set
        return new LinkedHashSet<>(query.fetch());
    }

    @Transactional(readOnly = true)
    @Override
    public Optional<CustomPushPresetProjection> getCustomPresetPreview(@NonNull final Long pushPresetId, final String searchText, @NonNull final Long accountId) {
        log.debug("[getCustomPresetPreview] fetching preview");

        // A null id list with false adds no running-job restriction, so only the builder's account
        // and search conditions and the id match filter rows; no matching row gives null from
        // fetchOne and thus an empty Optional.
        final CustomPushPresetProjection preview = this.buildCustomPushPresetProjectionQuery(accountId, searchText, null, false)
                .where(QPushPresetEntity.pushPresetEntity.id.eq(pushPresetId))
                .fetchOne();

        if (log.isDebugEnabled()) {
            log.debug("[getCustomPresetPreview] '{}'", preview);
        }

        return Optional.ofNullable(preview);
    }

    @Transactional(readOnly = true)
    @Override
    public Optional<CustomPushPresetProjection> getCustomPresetDetailProjection(@NonNull final Long pushPresetId, final String searchText, @NonNull final Long accountId) {
        log.debug("[getCustomPresetDetailProjection] fetching preview");

        // Same query as getCustomPresetPreview, so both lookups agree for a given id.
        final CustomPushPresetProjection preview = this.buildCustomPushPresetProjectionQuery(accountId, searchText, null, false)
                .where(QPushPresetEntity.pushPresetEntity.id.eq(pushPresetId))
                .fetchOne();

        if (log.isDebugEnabled()) {
            log.debug("[getPresetDetailProjection] '{}'", preview);
        }

        return Optional.ofNullable(preview);
    }

    @Override
    protected BooleanExpression getCustomSearchCondition(final QPushPresetEntity pushPreset, final String searchText) {

        if (Objects.nonNull(searchText) && !searchText.isEmpty()) {
            // Commands are read as text through READ_COMMAND_FUNCTION and matched with like rather
            // than containsIgnoreCase, so that test is case-sensitive while the uuid and time
            // tests are not; to_timestamp reads createTime as seconds since the epoch.
            return Expressions.anyOf(
                    pushPreset.uuid.containsIgnoreCase(searchText),
                    Expressions.stringTemplate(READ_COMMAND_FUNCTION, pushPreset.commands).like("%" + searchText + "%"),
                    Expressions.dateTemplate(Date.class, "to_timestamp({0})", pushPreset.createTime).stringValue().containsIgnoreCase(searchText)
            );
        }

        // Empty or null text yields constant false, so this condition then matches no row on its
        // own.
        return Expressions.asBoolean(false);
    }

}
