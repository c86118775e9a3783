package net.dravevan._new.infrastructure.rest.v2.data.api;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Paging of a list response: the total count of entities, the zero-based page number and the page size used.
 */
@Getter
@ToString
@AllArgsConstructor
public class Paginator {

    private final long total;
    private final int page;
    private final int size;
}
