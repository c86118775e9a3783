/*
 * Root repository contract keyed by Long ids. It exposes only save and deleteAll from Spring Data,
 * plus Querydsl predicate queries, to the repositories that extend it.
 */
package net.dravevan.business.database.repository;

import net.dravevan.data.schema.AbstractEntity;

import org.springframework.data.querydsl.QuerydslPredicateExecutor;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.Repository;

@NoRepositoryBean
public interface BaseRepository<T extends AbstractEntity> extends Repository<T, Long>, QuerydslPredicateExecutor<T> {
    <S extends T> S save(S entity);

    void deleteAll();
}
