package net.dravevan.business.database.search;

import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.dsl.PathBuilder;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;

import org.springframework.data.jpa.repository.support.Querydsl;

/**
 * DB query engines provide a generalized interface for building expressive query structures on varied datasources
 * <br>
 * Implementations must provide means for their specific database technologies to build type-safe queries via a unified
 * abstraction
 * <br>
 * A good use case of this is for R/W operations that need specific access for performance reasons (JPA vs. JDBC)
 */
@Deprecated
public interface QueryEngine {

    /**
     * Get a new JPAQuery instance for a specified entity path
     * <br>
     * Note: implementations should provide execution complimentary to {@link net.dravevan.business.database.repository.IPersistentRepository}
     * <br>
     * Note: {@code JPAQueryFactory} should only be used when aggregation of the base entity used for querying is not otherwise possible
     *
     * @param entityPath - the path to be wrapped in the query context
     * @param <T>        - the type of the {@code EntityPath} to be queried on
     *
     * @return - new {@code JPAQuery} instance
     */
    <T> JPAQuery<T> from(EntityPath<T> entityPath);

    /**
     * Get a {@code JPAQueryFactory} instance
     * <br>
     * Use only directly if {@link #from(EntityPath)} is not an option
     *
     * @return the query factory
     */
    JPAQueryFactory getQueryFactory();

    /**
     * Get a {@code Querydsl} helper for the given path builder
     *
     * @param entityPath - the path builder of the queried entity
     * @param <T>        - the type of the queried entity
     *
     * @return new {@code Querydsl} instance
     */
    <T> Querydsl getQueryDsl(PathBuilder<T> entityPath);
}
