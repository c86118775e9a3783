package net.dravevan._new.infrastructure.rest.v2.data.api;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Response body holding one entity; data is null when there is none.
 */
@Getter
@ToString
@Builder
public class EntityResponse<T> {

    private T data;
}
