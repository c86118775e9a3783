package net.dravevan._new.infrastructure.rest.v2.data.api;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Response body holding one page of entities and the paginator describing it.
 */
@Getter
@ToString
@Builder
public class EntityListResponse<T> {

    private List<? extends T> data;
    private Paginator paginator;
}
