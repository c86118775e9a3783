/*
 * Describes a listing request with an optional search text and optional paging.
 */
package net.dravevan.service.device.query;

import java.util.Optional;

import org.springframework.data.domain.Pageable;

public interface GetFilter {
    Optional<String> getSearch();

    Optional<Pageable> getPageable();
}
