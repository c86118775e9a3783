package net.dravevan._new.infrastructure.rest.v2;

import java.util.Objects;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

/**
 * Gives the v2 list endpoints a paged request: a missing or unpaged request becomes the first page of the
 * default size, so the page number and size reported in the paginator always exist.
 */
class PaginationNormalizer {

    static final int DEFAULT_PAGE_SIZE = 20;

    Pageable normalize(final Pageable pageable) {
        if (Objects.isNull(pageable) || pageable.isUnpaged()) {
            return PageRequest.of(0, DEFAULT_PAGE_SIZE);
        }

        return pageable;
    }
}
