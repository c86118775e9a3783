/*
 * Immutable GetFilter for schedule queries with optional search text and paging. Both getters wrap
 * their field in Optional, so a field not set on the builder yields Optional.empty().
 */
package net.dravevan.service.priv.impl.dto;

import java.util.Optional;

import lombok.Builder;

import net.dravevan.data.repository.GetFilter;

import org.springframework.data.domain.Pageable;

@Builder
public class ScheduleFilter implements GetFilter {
    private final String search;

    private final Pageable pageable;

    @Override
    public Optional<Pageable> getPageable() {
        return Optional.ofNullable(this.pageable);
    }

    @Override
    public Optional<String> getSearch() {
        return Optional.ofNullable(this.search);
    }
}
