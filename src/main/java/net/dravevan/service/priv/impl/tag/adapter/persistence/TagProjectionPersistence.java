/*
 * A read-only port for tag projections: get returns the projections that match a
 * ProjectTagCommand, and count returns a count for the same command.
 */
package net.dravevan.service.priv.impl.tag.adapter.persistence;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.repository.tag.ProjectTagCommand;
import net.dravevan.data.repository.tag.TagProjection;

public interface TagProjectionPersistence {

    List<TagProjection> get(@NonNull ProjectTagCommand command);

    int count(@NonNull ProjectTagCommand command);

}
