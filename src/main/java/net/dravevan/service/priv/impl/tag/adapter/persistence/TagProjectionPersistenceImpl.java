/*
 * Implements the tag projection port by looking up TagRepository through the RepositoryProvider on
 * every call and passing the command to it. Both methods run in a read-only Spring transaction and
 * log the command at trace level before and after the query.
 */
package net.dravevan.service.priv.impl.tag.adapter.persistence;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.tag.ProjectTagCommand;
import net.dravevan.data.repository.tag.TagProjection;
import net.dravevan.data.repository.tag.TagRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
public class TagProjectionPersistenceImpl implements TagProjectionPersistence {

    private static final Logger log = LoggerFactory.getLogger(TagProjectionPersistenceImpl.class);

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Override
    @Transactional(readOnly = true)
    public List<TagProjection> get(@NonNull ProjectTagCommand command) {
        log.trace("[get] '{}'", command);

        // The repository is looked up on every call rather than kept in a field.
        List<TagProjection> fetch = repositoryProvider.lookup(TagRepository.class).getProjection(command);

        log.trace("[get] done");
        return fetch;
    }

    @Override
    @Transactional(readOnly = true)
    public int count(@NonNull ProjectTagCommand command) {
        log.trace("[count] '{}'", command);

        int count = repositoryProvider.lookup(TagRepository.class).countProjection(command);

        log.trace("[count] done");
        return count;
    }

}
