/*
 * Static helpers that give queries an id order when the caller sets no sort, and turn Identity
 * collections into QueryDSL IN predicates on id, uuid, or either.
 */
package net.dravevan.data.repository;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public final class RepositoryUtils {

    private static final Pageable DEFAULT_PAGEABLE;

    static {
        // Page 0 with Integer.MAX_VALUE as the size holds the whole result in one page, ascending
        // by id.
        DEFAULT_PAGEABLE = PageRequest.of(0, Integer.MAX_VALUE, Sort.by(Sort.Direction.ASC, "id"));
    }

    private RepositoryUtils() {
    }

    public static Pageable getDefaultPageable() {
        return DEFAULT_PAGEABLE;
    }

    /**
     * Unpaged and unsorted input becomes DEFAULT_PAGEABLE. Paged and unsorted input keeps its page
     * and size, so page 2 of size 20 becomes page 2 of size 20 ordered by id. Sorted input is
     * returned as is.
     */
    public static Pageable sortByIdIfUnsorted(Pageable pageable) {
        if (pageable.isUnpaged() && pageable.getSort().isUnsorted()) {
            return DEFAULT_PAGEABLE;
        } else if (pageable.isPaged() && pageable.getSort().isUnsorted()) {
            return PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), Sort.by(Sort.Direction.ASC, "id"));
        }
        return pageable;
    }

    /**
     * Null ids are dropped and the set merges duplicates, so ids 5, 5 and null give id in (5).
     */
    public static BooleanExpression toInPredicate(@NonNull Collection<Identity> identities, @NonNull NumberPath<Long> id) {
        return id.in(identities.stream()
                .map(Identity::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet()));
    }

    public static BooleanExpression toInPredicate(@NonNull Collection<Identity> identities, @NonNull StringPath uuid) {
        return uuid.in(identities.stream()
                .map(Identity::getUuid)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet()));
    }

    /**
     * Matches a row whose id or uuid appears among the identities.
     */
    public static BooleanExpression toInPredicate(@NonNull Collection<Identity> identities, @NonNull NumberPath<Long> id, @NonNull StringPath uuid) {
        return Expressions.anyOf(
                toInPredicate(identities, id),
                toInPredicate(identities, uuid));
    }

}
