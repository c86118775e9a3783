/*
 * Lists the codes a sync can fail with: request building, connection, authorization, response
 * handling, server URL, local devices and database, and missing or invalid input.
 */
package software.pritanor.dravevan.nms.impl;

import net.dravevan.common.lang.ComponentErrorCodes;

public enum SyncErrorCodes implements ComponentErrorCodes {

    FAILED_TO_CREATE_REQUEST_BODY,
    FAILED_TO_CONNECT_UNKNOWN_HOST,
    FAILED_TO_CONNECT,
    UNAUTHORIZED,
    UNEXPECTED_STATUS_CODE,
    RESPONSE_MAPPING_ERROR,
    INVALID_SERVER_URL,
    FAILED_TO_FETCH_LOCAL_DEVICES,
    FAILED_TO_SYNCHRONIZE_LOCAL_SYSTEM,
    FAILED_TO_UPDATE_LOCAL_DB,
    NO_DATA_PROVIDED,
    INVALID_FILE
}
