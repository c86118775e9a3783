package net.dravevan._new.infrastructure.rest.v2.data.api;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class Health {

    private final Status status;

    public enum Status {
        OK,
        LICENSING_UNREACHABLE,
        ERROR
    }
}
