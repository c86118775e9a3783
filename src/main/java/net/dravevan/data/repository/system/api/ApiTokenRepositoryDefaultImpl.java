/*
 * Runs the token queries with Querydsl over JPA, each inside a read-only transaction. The single
 * lookups build a predicate and fetch at most one row, giving an empty Optional when nothing
 * matches. The search and the count share createApiTokenQueryCondition, so a page and its total
 * use the same filter, and only the search applies the Pageable. Identity lookups go through
 * asWhere, which prefers the numeric id over the uuid.
 */
package net.dravevan.data.repository.system.api;

import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.data.schema.system.QApiTokenEntity;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Slf4j
public class ApiTokenRepositoryDefaultImpl extends QuerydslRepositorySupport implements ApiTokenRepositoryCustom {

    /**
     * Binds the inherited Querydsl support to ApiTokenEntity; from and getQuerydsl below depend on
     * it.
     */
    public ApiTokenRepositoryDefaultImpl() {
        super(ApiTokenEntity.class);
    }

    @Transactional(readOnly = true)
    @Override
    public Optional<ApiTokenEntity> findByToken(String token) {
        log.debug("[findByToken]");
        QApiTokenEntity apiToken = QApiTokenEntity.apiTokenEntity;

        // The token is compared exactly, unlike the case-insensitive contains match in the search;
        // fetchOne throws if more than one row matches and returns null when none does.
        JPQLQuery<ApiTokenEntity> query = from(apiToken).where(apiToken.token.eq(token));
        ApiTokenEntity result = query.fetchOne();

        log.debug("[findByMigrationId] returning = '{}'", result);

        return Optional.ofNullable(result);
    }

    @Transactional(readOnly = true)
    @Override
    public Optional<ApiTokenEntity> findByIdentity(@NonNull Identity identity) {
        log.debug("[findByIdentity] identity = '{}'", identity);
        QApiTokenEntity apiToken = QApiTokenEntity.apiTokenEntity;

        // An Identity with id 7 is matched by id only; one with a null id and uuid u is matched by
        // uuid u.
        ApiTokenEntity fetchedToken = from(apiToken).where(asWhere(Collections.singleton(identity))).fetchOne();

        log.debug("[findByIdentity] returning = '{}'", fetchedToken);

        return Optional.ofNullable(fetchedToken);
    }

    @Transactional(readOnly = true)
    @Override
    public List<ApiTokenEntity> findApiTokensByCommand(List<String> tokens, List<String> descriptions, Boolean isAccessToCredentialsAllowed, Pageable pageable) {
        log.debug("[findApiTokensByCommand]");
        QApiTokenEntity apiToken = QApiTokenEntity.apiTokenEntity;

        JPQLQuery<ApiTokenEntity> query = from(apiToken).where(createApiTokenQueryCondition(tokens, descriptions, isAccessToCredentialsAllowed));
        // Adds offset, limit and sort from the Pageable to this same query object before it is
        // fetched.
        getQuerydsl().applyPagination(pageable, query);

        List<ApiTokenEntity> result = query.fetch();

        log.debug("[findApiTokensByCommand] returning = '{}'", result);

        return result;
    }

    @Transactional(readOnly = true)
    @Override
    public Integer countApiTokensByCommand(List<String> tokens, List<String> descriptions, Boolean isAccessToCredentialsAllowed, Pageable pageable) {
        log.debug("[countApiTokensByCommand]");
        QApiTokenEntity apiToken = QApiTokenEntity.apiTokenEntity;

        // Counts all matching rows with no paging; Math.toIntExact throws ArithmeticException
        // rather than wrapping if the count exceeds the int range.
        int count = Math.toIntExact(from(apiToken)
                .where(createApiTokenQueryCondition(tokens, descriptions, isAccessToCredentialsAllowed))
                .fetchCount());

        log.debug("[countApiTokensByCommand] returning = '{}'", count);

        return count;
    }

    /**
     * A null argument adds no condition. Terms within each list are ORed, the token group and
     * description group are ORed together, and the flag is ANDed last, so it narrows the text
     * match. Example: tokens [ab], descriptions [x], flag true gives (token contains ab in any
     * case OR description contains x) AND allowAccessToCredentials = true.
     */
    private BooleanBuilder createApiTokenQueryCondition(List<String> tokens, List<String> descriptions, Boolean isAccessToCredentialsAllowed) {
        QApiTokenEntity apiToken = QApiTokenEntity.apiTokenEntity;

        BooleanBuilder conditionBuilder = new BooleanBuilder();

        if (Objects.nonNull(tokens)) {
            BooleanBuilder nameBuilder = new BooleanBuilder();

            tokens.stream()
                    .map(apiToken.token::containsIgnoreCase)
                    .forEach(nameBuilder::or);

            conditionBuilder.or(nameBuilder);
        }

        if (Objects.nonNull(descriptions)) {
            BooleanBuilder descriptionsBuilder = new BooleanBuilder();

            descriptions.stream()
                    .map(apiToken.description::containsIgnoreCase)
                    .forEach(descriptionsBuilder::or);

            conditionBuilder.or(descriptionsBuilder);
        }

        if (Objects.nonNull(isAccessToCredentialsAllowed)) {
            conditionBuilder.and(apiToken.allowAccessToCredentials.eq(isAccessToCredentialsAllowed));
        }

        return conditionBuilder;
    }

    /**
     * Identities with an id go into the id IN set; only those with a null id add their uuid to the
     * uuid IN set, and anyOf ORs the two, so an identity holding both is matched by id alone.
     */
    private BooleanExpression asWhere(@NonNull Set<Identity> identities) {
        return Expressions.anyOf(
                QApiTokenEntity.apiTokenEntity.id.in(
                        identities.stream()
                                .map(Identity::getId)
                                .filter(Objects::nonNull)
                                .collect(Collectors.toSet())
                ),
                QApiTokenEntity.apiTokenEntity.uuid.in(
                        identities.stream()
                                .filter(identity -> Objects.isNull(identity.getId()))
                                .map(Identity::getUuid)
                                .collect(Collectors.toSet())
                )
        );
    }
}
