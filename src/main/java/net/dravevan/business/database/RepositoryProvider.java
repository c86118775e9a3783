/*
 * Holds the injected repositories and lets callers fetch one by class. Instances come from the
 * Lombok builder, where @NonNull makes build reject a null collection.
 */
package net.dravevan.business.database;

import java.util.Collection;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.database.repository.BaseRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public class RepositoryProvider {

    private static final Logger log = LoggerFactory.getLogger(RepositoryProvider.class);

    @NonNull
    private final Collection<BaseRepository<?>> repositories;

    public Stream<BaseRepository<?>> getRepositories() {
        return repositories.stream();
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseRepository<?>> T lookup(@NonNull final Class<T> repoClass) throws IllegalArgumentException {
        log.trace("Looking-up for repository {}", repoClass.getSimpleName());

        // Returns the first repository that is an instance of repoClass, subclasses included, in
        // the collection's iteration order. If none matches, it throws IllegalArgumentException; a
        // null repoClass fails the Lombok null check first.
        return repoClass.cast(
                repositories.stream()
                        .filter(repoClass::isInstance)
                        .findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Repository "
                                + repoClass.getSimpleName() + " not found!"))
        );
    }
}
