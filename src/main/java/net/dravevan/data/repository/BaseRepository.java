package net.dravevan.data.repository;

import java.util.Collection;

import net.dravevan.data.schema.AbstractEntity;

import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Base repository interface with the common write and count operations.
 *
 *
 * @param <T>  Type of {@link net.dravevan.data.schema.AbstractEntity} implemented entity
 */
@NoRepositoryBean
public interface BaseRepository<T extends AbstractEntity> extends Repository<T, Long> {

    /**
     * Each write runs in a Spring transaction, or joins one already open; count below only reads.
     */
    @Transactional
    <S extends T> S save(S entity);

    @Transactional
    <S extends T> Collection<S> saveAll(Iterable<S> entities);

    @Transactional
    <S extends T> void delete(S entity);

    /**
     * Removes every entity of this type, unlike the overload below that removes only the given
     * ones.
     */
    @Transactional
    void deleteAll();

    @Transactional
    <S extends T> void deleteAll(Iterable<S> entities);

    @Transactional(readOnly = true)
    long count();

}
