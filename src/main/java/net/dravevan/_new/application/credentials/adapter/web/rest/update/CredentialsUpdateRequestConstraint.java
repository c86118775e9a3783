/*
 * Declares a Bean Validation constraint for a CredentialsUpdateRequest together with its
 * validator. The validator rejects a description longer than 255 characters and accepts anything
 * else, including a null or empty description.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.update;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

import org.apache.commons.lang3.StringUtils;

@Constraint(validatedBy = CredentialsUpdateRequestConstraint.CredentialsUpdateValidator.class)
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CredentialsUpdateRequestConstraint {
    String DESCRIPTION_FIELD_ERROR = "Description must not be longer then 255";

    String message() default DESCRIPTION_FIELD_ERROR;

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class CredentialsUpdateValidator implements ConstraintValidator<CredentialsUpdateRequestConstraint, CredentialsUpdateRequest> {

        @Override
        public boolean isValid(CredentialsUpdateRequest value, ConstraintValidatorContext context) {
            boolean valid = true;

            // isNotEmpty is null-safe and short-circuits before length() is called. A
            // 255-character description passes and a 256-character one fails.
            if (StringUtils.isNotEmpty(value.getDescription()) && value.getDescription().length() > 255) {
                valid = false;

                // The default violation built from message() is not disabled, so this adds a
                // second violation. With the default message, both violations carry the same text.
                context.buildConstraintViolationWithTemplate(DESCRIPTION_FIELD_ERROR).addConstraintViolation();
            }

            return valid;
        }
    }
}
