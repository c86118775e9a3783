/*
 * Implements the tag projection contract by handing each command straight to the injected
 * persistence adapter and returning its list or count unchanged.
 */
package net.dravevan.service.priv.impl.tag.use_case;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.tag.ProjectTagCommand;
import net.dravevan.data.repository.tag.TagProjection;
import net.dravevan.service.priv.impl.tag.adapter.persistence.TagProjectionPersistence;

@Slf4j
@RequiredArgsConstructor
public class TagProjectionUseCaseImpl implements TagProjectionUseCase {

    /**
     * Lombok's generated constructor rejects a null adapter with a NullPointerException.
     */
    @NonNull
    private final TagProjectionPersistence persistence;

    @Override
    public List<TagProjection> get(@NonNull ProjectTagCommand command) {
        return persistence.get(command);
    }

    @Override
    public int count(@NonNull ProjectTagCommand command) {
        return persistence.count(command);
    }
}
