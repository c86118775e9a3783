/*
 * Holds the message text shown when tag creation rejects the name field.
 */
package net.dravevan._new.application.tag.adapter.web.rest.create;

import net.dravevan.common.lang.Messages;

public interface TagCreateValidationErrorMessages extends Messages {

    String NAME_FIELD_ERROR = "Tag name must not be empty nor blank, and it must not be longer then 32";
}
