/*
 * Holds the message texts that the push run request validator attaches to its violations, one per
 * rule: commands, targets, prompt matching mode and timeout.
 */
package net.dravevan._new.application.push.adapter.web.rest.operation_start_custom;

import net.dravevan.common.lang.Messages;

public interface PushOperationRunValidationErrorMessages extends Messages {
    /**
     * Used both for a null or empty command list and for an oversized total.
     */
    String COMMAND_FIELD_ERROR = "Commands field must not be null and it must not contain more than 60k characters";
    String DEVICE_AND_TAG_TARGET_FIELDS_ERROR = "At least one device or tag must be specified";
    String PROMPT_MATCHING_MODE_FIELD_ERROR = "Prompt matching mode must be specified";
    String TIMEOUT_FIELD_ERROR = "If 'overrideTimeout' property is set to 'true' then timeout property must be specified and it must be bigger then 5 000 and less than 1 800 000";
}
