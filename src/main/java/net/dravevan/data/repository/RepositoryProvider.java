package net.dravevan.data.repository;

import java.util.Collection;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.data.schema.AbstractEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data Repository Provider
 * <p>
 * <p>Provides look-up of the repositories it was built with.
 *
 */
@Builder
public class RepositoryProvider {

    private static final Logger log = LoggerFactory.getLogger(RepositoryProvider.class);

    /**
     * The builder rejects a null collection.
     */
    @NonNull
    private final Collection<BaseRepository<? extends AbstractEntity>> repositories;

    /**
     * Get repositories
     *
     * @return stream of all provided repositories
     */
    public Stream<BaseRepository<?>> getRepositories() {
        return repositories.stream().map(r -> (BaseRepository<?>) r);
    }

    /**
     * Look-up a repository that is an instance of the given type.
     *
     * @param repoClass class that is sub-type of {@link BaseRepository}
     * @return repository instance or exception
     * @throws IllegalArgumentException if no repository of the given type could be found
     */
    public <T extends BaseRepository<?>> T lookup(@NonNull final Class<T> repoClass) throws IllegalArgumentException {
        log.trace("Looking-up for repository {}", repoClass.getSimpleName());
        // The first match in iteration order wins, so a broad type such as BaseRepository itself
        // returns whichever repository comes first.
        return repoClass.cast(repositories.stream().filter(repoClass::isInstance).findFirst().orElseThrow(() -> new IllegalArgumentException("Repository " + repoClass.getSimpleName() + " not found!")));
    }
}
