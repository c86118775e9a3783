/*
 * Message texts the create-command validators attach to their INVALID errors: a required/invalid
 * pair for each field, plus one shared text.
 */
package net.dravevan._new.application.credentials.use_case.credentials_create.validation;

import net.dravevan.common.lang.Messages;

public interface ValidatorConstants extends Messages {

    /**
     * Used whenever a field forbidden for the chosen credentials type is present.
     */
    String CONFIG_INVALID = "Configuration invalid";

    String USERNAME_REQUIRED = "Username is required";
    String USERNAME_INVALID = "Username invalid format";

    String PASSWORD_REQUIRED = "Password is required";
    String PASSWORD_INVALID = "Password invalid format";

    String SSH_REQUIRED = "Ssh key is required";
    String SSH_INVALID = "Ssh invalid format";
}
