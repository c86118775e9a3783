/*
 * Contract for reading entities by filter: get returns a page of matching entities and count
 * returns how many match.
 */
package net.dravevan.service.device.query;

import lombok.NonNull;

import net.dravevan.data.repository.GetFilter;
import net.dravevan.data.schema.AbstractEntity;

import org.springframework.data.domain.Page;

public interface GetQuery<E extends AbstractEntity, F extends GetFilter> {

    Page<E> get(@NonNull F filter);

    int count(@NonNull F filter);
}
