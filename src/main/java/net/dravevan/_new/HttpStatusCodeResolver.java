/*
 * Translates domain error codes into HTTP status numbers through a static lookup table filled once
 * when the class loads. resolve returns the mapped status, or 520 for any code the table does not
 * contain.
 */
package net.dravevan._new;

import com.google.common.collect.Maps;

import java.util.Map;

import lombok.NonNull;

import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.ErrorCode;
import net.dravevan.common.lang.LicensingErrorCodes;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.springframework.http.HttpStatus;

public final class HttpStatusCodeResolver {

    /**
     * Written only in the static block below and only read afterwards; class initialization
     * guarantees readers see the finished map.
     */
    private static final Map<ErrorCode, Integer> map = Maps.newHashMap();

    static {
        // licensing
        map.put(LicensingErrorCodes.LICENSE_KEY_EXCEEDED, HttpStatus.FAILED_DEPENDENCY.value());
        map.put(LicensingErrorCodes.LICENSE_KEY_NOT_FOUND, HttpStatus.FAILED_DEPENDENCY.value());
        map.put(LicensingErrorCodes.COMMUNICATION_ERROR, HttpStatus.FAILED_DEPENDENCY.value());
        map.put(LicensingErrorCodes.SERVER_UNREACHABLE, HttpStatus.FAILED_DEPENDENCY.value());

        map.put(LicensingErrorCodes.DUPLICITY, HttpStatus.CONFLICT.value());
        map.put(LicensingErrorCodes.DEFAULT_ZONE_REMOVAL_FORBIDDEN, HttpStatus.CONFLICT.value());
        map.put(LicensingErrorCodes.DEVICE_ALREADY_EXIST, HttpStatus.CONFLICT.value());

        // Missing zones map to 409, not 404 as ENTITY_NOT_FOUND does below.
        map.put(LicensingErrorCodes.NEW_ZONE_NOT_FOUND, HttpStatus.CONFLICT.value());
        map.put(LicensingErrorCodes.ZONE_NOT_FOUND, HttpStatus.CONFLICT.value());

        // data/entity
        map.put(DataErrorCodes.ENTITY_NOT_FOUND, HttpStatus.NOT_FOUND.value());

        map.put(DataErrorCodes.ENTITY_ALREADY_EXISTS, HttpStatus.CONFLICT.value());
        map.put(DataErrorCodes.ENTITY_UNREMOVABLE, HttpStatus.CONFLICT.value());

        map.put(DataErrorCodes.DATA_ACCESS_EXCEPTION, HttpStatus.INTERNAL_SERVER_ERROR.value());

        // validation
        map.put(ValidationErrorCodes.INVALID, HttpStatus.BAD_REQUEST.value());
    }

    public static int resolve(@NonNull ErrorCode code) {
        // Lombok's @NonNull throws NullPointerException for a null code before lookup. For
        // example, ENTITY_NOT_FOUND gives 404 and INVALID gives 400.
        return map.getOrDefault(code, 520);
    }

    private HttpStatusCodeResolver() {
    }
}
