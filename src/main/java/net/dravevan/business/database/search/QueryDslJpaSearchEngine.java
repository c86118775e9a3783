/*
 * Wraps one JPA EntityManager in a Querydsl query factory. It hands out queries, the factory
 * itself, and Spring Data Querydsl helpers bound to the same EntityManager. The builder-backed
 * constructor rejects a null EntityManager and creates the factory once, so every query from this
 * instance shares it.
 */
package net.dravevan.business.database.search;

import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.dsl.PathBuilder;
import com.querydsl.jpa.HQLTemplates;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;

import javax.persistence.EntityManager;

import lombok.Builder;
import lombok.NonNull;

import org.springframework.data.jpa.repository.support.Querydsl;

public class QueryDslJpaSearchEngine implements QueryEngine {

    private final EntityManager entityManager;

    private final JPAQueryFactory queryFactory;

    @Builder
    public QueryDslJpaSearchEngine(@NonNull EntityManager entityManager) {
        this.entityManager = entityManager;
        // HQLTemplates makes the factory render Hibernate query language.
        queryFactory = new JPAQueryFactory(new HQLTemplates(), entityManager);
    }

    @Override
    public <T> JPAQuery<T> from(EntityPath<T> path) {
        return queryFactory.selectFrom(path);
    }

    @Override
    public JPAQueryFactory getQueryFactory() {
        return queryFactory;
    }

    @Override
    public <T> Querydsl getQueryDsl(PathBuilder<T> builder) {
        // A new helper is created on each call; only the EntityManager is shared.
        return new Querydsl(entityManager, builder);
    }
}
