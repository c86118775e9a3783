/*
 * Defines a Bean Validation constraint for the change-password create request, along with the
 * validator that enforces it. The validator checks the password, description and
 * high-security-mode fields in turn. Each failing check adds its own violation, using a message
 * from the create error-message constants, so one request can report several errors at once.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.create;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Objects;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

import org.apache.commons.lang3.StringUtils;

/**
 * Validate incoming request from
 * {@link CliModeChangePasswordCreateController#create(CliModeChangePasswordCreateRequest)}
 * method
 */
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = CliModeChangePasswordRequestConstraint.CliModeChangePasswordCreateRequestValidator.class)
public @interface CliModeChangePasswordRequestConstraint {
    
    String message() default "";
    
    Class<?>[] groups() default {};
    
    Class<? extends Payload>[] payload() default {};
    
    class CliModeChangePasswordCreateRequestValidator implements ConstraintValidator<CliModeChangePasswordRequestConstraint, CliModeChangePasswordCreateRequest> {
        
        @Override
        public boolean isValid(CliModeChangePasswordCreateRequest value, ConstraintValidatorContext context) {
            // The flag starts true and each check can only clear it, so all three checks always
            // run.
            boolean valid = true;
            // A null, empty or whitespace-only password fails, as does one over 256 characters;
            // for example, 256 characters passes and 257 fails.
            if (StringUtils.isBlank(value.getPassword()) || value.getPassword().length() > 256) {
                valid = false;
                context.buildConstraintViolationWithTemplate(CliModeChangePasswordCreateValidationErrorMessages.PASSWORD_FIELD_ERROR).addConstraintViolation();
            }
            // The description is optional, so null or empty skips the check; its limit is 255, one
            // less than the password's.
            if (StringUtils.isNotEmpty(value.getDescription()) && value.getDescription().length() > 255) {
                valid = false;
                context.buildConstraintViolationWithTemplate(CliModeChangePasswordCreateValidationErrorMessages.DESCRIPTION_FIELD_ERROR).addConstraintViolation();
            }
            // Only null fails here; any non-null value passes.
            if (Objects.isNull(value.getHighSecurityMode())) {
                valid = false;
                context.buildConstraintViolationWithTemplate(CliModeChangePasswordCreateValidationErrorMessages.HIGH_SECURITY_MODE_FIELD_ERROR).addConstraintViolation();
            }
            return valid;
        }
    }
}
