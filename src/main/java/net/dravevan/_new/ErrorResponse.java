package net.dravevan._new;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import net.dravevan.common.lang.ErrorCode;

/**
 * Body of a REST v3 error response: the error code and its details. The no-argument form, used for
 * security refusals, carries neither.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public final class ErrorResponse {

    private ErrorCode errorCode;
    private List<String> details = Collections.emptyList();

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "errorCode=" + errorCode +
                ", details=" + details +
                '}';
    }
}
