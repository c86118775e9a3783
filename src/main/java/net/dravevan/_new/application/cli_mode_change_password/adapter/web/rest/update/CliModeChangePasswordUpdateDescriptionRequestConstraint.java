/*
 * Declares a Bean Validation constraint for the description update request together with the
 * validator that enforces it. The validator accepts a null or empty description and otherwise
 * allows at most 255 characters, adding a violation with the fixed error text when that limit is
 * exceeded.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.update;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents and validates the {@link CliModeChangePasswordUpdateDescriptionRequest} DTO.
 *
 */
@Constraint(validatedBy = CliModeChangePasswordUpdateDescriptionRequestConstraint.CliModeChangePasswordUpdateValidator.class)
@Target({ ElementType.TYPE_USE })
@Retention(RetentionPolicy.RUNTIME)
public @interface CliModeChangePasswordUpdateDescriptionRequestConstraint {

    // Used both as the default message and as the template of the violation built in isValid.
    String DESCRIPTION_FIELD_ERROR = "Description must not be longer then 255";

    String message() default DESCRIPTION_FIELD_ERROR;

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class CliModeChangePasswordUpdateValidator implements ConstraintValidator<CliModeChangePasswordUpdateDescriptionRequestConstraint, CliModeChangePasswordUpdateDescriptionRequest> {

        @Override
        public boolean isValid(CliModeChangePasswordUpdateDescriptionRequest value, ConstraintValidatorContext context) {

            boolean valid = true;

            // A 255-character description passes; one of 256 characters fails.
            if (StringUtils.isNotEmpty(value.getDescription()) && value.getDescription().length() > 255) {
                valid = false;
                context
                        .buildConstraintViolationWithTemplate(DESCRIPTION_FIELD_ERROR)
                        .addConstraintViolation();
            }

            // Returning false makes the validation framework report the request as invalid.
            return valid;
        }

    }

}
