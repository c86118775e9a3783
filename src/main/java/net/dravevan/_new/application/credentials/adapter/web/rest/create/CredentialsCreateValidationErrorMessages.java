/*
 * Fixed English messages for create-request validation failures: null checks for type and high
 * security mode, length limits for description, username, password and SSH key, and messages for
 * fields that must be absent.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.create;

import net.dravevan.common.lang.Messages;

public interface CredentialsCreateValidationErrorMessages extends Messages {

    String TYPE_FIELD_ERROR = "Type must not be null";

    String HIGH_SECURITY_MODE_FIELD_ERROR = "High security mode must not be null";

    String DESCRIPTION_FIELD_ERROR = "Description must not be longer then 255";

    String USERNAME_FIELD_ERROR = "Username must not be empty, and it must not be longer then 64";

    String PASSWORD_FIELD_ERROR = "Password must not be empty, and it must not be longer then 256";

    String SSH_KEY_FIELD_ERROR = "SSH key must not be empty, and it must not be longer then 10240";

    /**
     * These three messages cover fields that must be left out, unlike the required-or-too-long
     * messages above.
     */
    String USERNAME_MUST_BE_NULL = "Username must not be specified";

    String PASSWORD_MUST_BE_NULL = "Password must not be specified";

    String SSH_KEY_MUST_BE_NULL = "SSH key must not be specified";
}
