/*
 * Runs the custom token queries through Querydsl on the generated QApiToken paths. Listing and
 * counting share one filter built from the command, so a page and its total describe the same
 * rows, and only the listing applies the command's paging. Identity lookup matches by id, falling
 * back to uuid for identities that have no id, and expects at most one row.
 */
package net.dravevan._new.application.api_token.adapter.persistence.impl.repository;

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
import net.dravevan._new.application.api_token.use_case.api_token_list.ApiTokenListCommand;
import net.dravevan.schema.ApiToken;
import net.dravevan.schema.QApiToken;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;

@Slf4j
public class ApiTokenRepositoryCustomImpl extends QuerydslRepositorySupport implements ApiTokenRepositoryCustom {

    /**
     * Binds the Querydsl support to ApiToken, so getQuerydsl() builds queries over that entity.
     */
    public ApiTokenRepositoryCustomImpl() {
        super(ApiToken.class);
    }

    @Override
    public Optional<ApiToken> findByIdentity(final @NonNull Identity identity) {
        log.debug("[findByIdentity] identity = '{}'", identity);

        final QApiToken apiToken = QApiToken.apiToken;

        ApiToken fetchedToken = getQuerydsl().createQuery()
                .select(apiToken)
                .from(apiToken)
                .where(asWhere(Collections.singleton(identity)))
                .fetchOne();

        log.debug("[findByIdentity] returning = '{}'", fetchedToken);

        return Optional.ofNullable(fetchedToken);
    }

    @Override
    public List<ApiToken> findApiTokensByCommand(@NonNull final ApiTokenListCommand command) {
        log.debug("[findApiTokensByCommand] command = '{}'", command);

        final QApiToken apiToken = QApiToken.apiToken;

        final JPQLQuery<ApiToken> query = getQuerydsl().createQuery()
                .select(apiToken)
                .from(apiToken)
                .where(createApiTokenQueryCondition(command));

        // Adds offset, limit and sort from the Pageable before fetching; without it the whole
        // filtered set would load.
        getQuerydsl().applyPagination(command.getPageable(), query);

        final List<ApiToken> result = query.fetch();

        log.debug("[findApiTokensByCommand] returning = '{}'", result);

        return result;
    }

    @Override
    public Integer countApiTokensByCommand(@NonNull final ApiTokenListCommand command) {
        log.debug("[countApiTokensByCommand] command = '{}'", command);

        final QApiToken apiToken = QApiToken.apiToken;

        // fetchCount yields a long, and toIntExact throws ArithmeticException rather than wrapping
        // if the count exceeds int range.
        final int count = Math.toIntExact(getQuerydsl().createQuery()
                .select(apiToken)
                .from(apiToken)
                .where(createApiTokenQueryCondition(command))
                .fetchCount());

        log.debug("[countApiTokensByCommand] returning = '{}'", count);

        return count;
    }

    /**
     * Token fragments are ORed, description fragments are ORed, the two groups are ORed together,
     * and the access flag is then ANDed on. For example, tokens ["ab"], descriptions ["x"] and
     * flag true give (token contains ab in any case or description contains x) and
     * allowAccessToCredentials = true. A null field adds nothing, and with all three null the
     * query has no filter.
     */
    private BooleanBuilder createApiTokenQueryCondition(ApiTokenListCommand command) {

        final QApiToken apiToken = QApiToken.apiToken;
        final BooleanBuilder conditionBuilder = new BooleanBuilder();

        if (Objects.nonNull(command.getTokens())) {
            BooleanBuilder nameBuilder = new BooleanBuilder();
            command.getTokens().stream()
                    .map(apiToken.token::containsIgnoreCase)
                    .forEach(nameBuilder::or);

            conditionBuilder.or(nameBuilder);
        }

        if (Objects.nonNull(command.getDescriptions())) {
            BooleanBuilder descriptionsBuilder = new BooleanBuilder();

            command.getDescriptions().stream()
                    .map(apiToken.description::containsIgnoreCase)
                    .forEach(descriptionsBuilder::or);

            conditionBuilder.or(descriptionsBuilder);
        }

        if (Objects.nonNull(command.getIsAccessToCredentialsAllowed())) {
            conditionBuilder.and(apiToken.allowAccessToCredentials.eq(command.getIsAccessToCredentialsAllowed()));
        }

        return conditionBuilder;
    }

    /**
     * Ids come only from identities that have one, and uuids only from identities without an id,
     * so an identity carrying both is matched by id alone; a row matches if either set contains
     * its value.
     */
    private BooleanExpression asWhere(final @NonNull Set<Identity> identities) {

        return Expressions.anyOf(
                QApiToken.apiToken.id.in(identities.stream()
                        .map(Identity::getId)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toSet())),
                QApiToken.apiToken.uuid.in(identities.stream()
                        .filter(identity -> Objects.isNull(identity.getId()))
                        .map(Identity::getUuid)
                        .collect(Collectors.toSet()))
        );
    }
}
