package net.dravevan._new.infrastructure.rest.v2.data.api;

import lombok.Getter;
import lombok.ToString;

/**
 * Body of an operation that returns no entity.
 */
@Getter
@ToString
public class SuccessResponse {

    private final boolean success = true;
}
