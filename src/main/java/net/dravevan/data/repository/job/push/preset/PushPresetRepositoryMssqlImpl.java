/*
 * Adapts the default push-preset repository to MSSQL. When running-job ids are given, the listing
 * runs one inherited query per chunk of ids, each chunk no larger than the configured MSSQL
 * parameter count, and merges the chunk results. The search condition renders the creation time
 * with MSSQL date functions.
 */
package net.dravevan.data.repository.job.push.preset;

import com.google.common.collect.Lists;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.DataProperties;
import net.dravevan.data.schema.job.push.QPushPresetEntity;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class PushPresetRepositoryMssqlImpl extends PushPresetRepositoryDefaultImpl {
    /**
     * Supplies the chunk size; Lombok's RequiredArgsConstructor takes it as the constructor
     * argument and rejects null.
     */
    @NonNull
    private final DataProperties dataProperties;

    @Override
    public Set<CustomPushPresetProjection> findCustomPresetPreviews(final String searchText, final Pageable pageable, @NonNull final Long accountId, final List<Long> runningJobIds, final boolean searchInRunningJobs) {
        // Null or empty ids take a single inherited query; otherwise ids 1..5 with limit 2 become
        // chunks [1,2], [3,4] and [5], each queried with the same searchText and pageable, then
        // unioned or intersected into the first chunk's set; a non-empty list always yields at
        // least one chunk, so orElseThrow cannot fire.
        if (CollectionUtils.isEmpty(runningJobIds)) {
            return super.findCustomPresetPreviews(searchText, pageable, accountId, runningJobIds, searchInRunningJobs);
        }

        // partition the running job IDs by the configured MSSQL parameter limit
        var results = Lists.partition(runningJobIds, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findCustomPresetPreviews(searchText, pageable, accountId, partition, searchInRunningJobs));
        // a preset is outside the running jobs only when every partition keeps it, so those results intersect
        return searchInRunningJobs
                ? results.flatMap(Collection::stream).collect(Collectors.toSet())
                : results.reduce((kept, next) -> { kept.retainAll(next); return kept; }).orElseThrow();
    }

    @Override
    protected BooleanExpression getCustomSearchCondition(final QPushPresetEntity pushPreset, final String searchText) {

        // DATEADD with the s unit treats createTime as seconds since the 1970 start, and CONVERT
        // style 20 renders it as yyyy-mm-dd hh:mi:ss text for the substring test.
        if (Objects.nonNull(searchText) && !searchText.isEmpty()) {
            return Expressions.anyOf(
                    pushPreset.uuid.containsIgnoreCase(searchText),
                    pushPreset.commands.containsIgnoreCase(searchText),
                    Expressions.stringTemplate("CONVERT(varchar, DATEADD(s, {0}, '1-1-1970 00:00:00'), 20)", pushPreset.createTime).containsIgnoreCase(searchText)
            );
        }

        return Expressions.asBoolean(false);
    }
}
