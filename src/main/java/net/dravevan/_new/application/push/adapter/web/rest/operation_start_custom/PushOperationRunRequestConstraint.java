/*
 * Declares a Bean Validation constraint for push run requests together with its validator. The
 * validator runs every check instead of stopping at the first one. It adds one violation per
 * failed rule, with a message taken from PushOperationRunValidationErrorMessages, and returns
 * false if any rule failed, so a single request can report several messages at once.
 */
package net.dravevan._new.application.push.adapter.web.rest.operation_start_custom;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Objects;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

import org.apache.commons.collections.CollectionUtils;

@Constraint(
        validatedBy = {PushOperationRunRequestConstraint.PushOperationRunRequestValidator.class}
)
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PushOperationRunRequestConstraint {

    // The default message is empty; the messages that matter come from the violations built in the
    // validator.
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class PushOperationRunRequestValidator implements ConstraintValidator<PushOperationRunRequestConstraint, PushOperationRunRequest> {
        @Override
        public boolean isValid(PushOperationRunRequest value, ConstraintValidatorContext context) {
            boolean valid = true;

            // Rejects a null or empty command list and any list whose string lengths sum above
            // 60000. For example, commands of 30000 and 30001 characters total 60001 and fail,
            // while a total of exactly 60000 passes.
            if(Objects.isNull(value.getCommands())
                    || value.getCommands().isEmpty()
                    || value.getCommands()
                        .stream()
                        .mapToInt(String::length)
                        .sum() > 60000) {
                valid = false;
                context.buildConstraintViolationWithTemplate(PushOperationRunValidationErrorMessages.COMMAND_FIELD_ERROR)
                        .addConstraintViolation();
            }

            // Either target set alone is enough; the rule fails only when both are null or empty.
            if(CollectionUtils.isEmpty(value.getDeviceUuids())
                    && CollectionUtils.isEmpty(value.getTagUuids())) {
                valid = false;
                context.buildConstraintViolationWithTemplate(PushOperationRunValidationErrorMessages.DEVICE_AND_TAG_TARGET_FIELDS_ERROR)
                        .addConstraintViolation();
            }

            if(Objects.nonNull(value.getAdvancedSettings())) {
                AdvancedSettingsDto advancedSettings = value.getAdvancedSettings();

                // Advanced settings are optional, but once they are present a prompt matching mode
                // is required.
                if(Objects.isNull(advancedSettings.getPromptMatchingMode())) {
                    valid = false;
                    context.buildConstraintViolationWithTemplate(PushOperationRunValidationErrorMessages.PROMPT_MATCHING_MODE_FIELD_ERROR)
                            .addConstraintViolation();
                }

                // The timeout is checked only when overrides are on, and both bounds are
                // inclusive: 5000 and 1800000 pass, 4999 fails.
                if(advancedSettings.isOverrideTimeouts()
                        && (Objects.isNull(advancedSettings.getTimeout())
                            || advancedSettings.getTimeout() < 5000
                            || advancedSettings.getTimeout() > 1800000)) {
                    valid = false;
                    context.buildConstraintViolationWithTemplate(PushOperationRunValidationErrorMessages.TIMEOUT_FIELD_ERROR)
                            .addConstraintViolation();
                }
            }

            return valid;
        }
    }

}
