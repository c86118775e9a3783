/*
 * Declares the contract for reading tag projections and counting them, each selected by one
 * ProjectTagCommand.
 */
package net.dravevan.service.priv.impl.tag.use_case;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.repository.tag.ProjectTagCommand;
import net.dravevan.data.repository.tag.TagProjection;

public interface TagProjectionUseCase {
    List<TagProjection> get(@NonNull ProjectTagCommand command);

    int count(@NonNull ProjectTagCommand command);
}
