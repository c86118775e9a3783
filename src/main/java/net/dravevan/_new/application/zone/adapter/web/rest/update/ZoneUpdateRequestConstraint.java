/*
 * Declares a Bean Validation constraint for zone update requests, used at the type-use position,
 * with a nested validator that checks name, number and description. Every check runs even after an
 * earlier one fails, so one call can report several violations, and the result is false if any
 * check failed.
 */
package net.dravevan._new.application.zone.adapter.web.rest.update;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

import org.apache.commons.lang3.StringUtils;

@Constraint(validatedBy = ZoneUpdateRequestConstraint.ZoneUpdateRequestValidator.class)
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ZoneUpdateRequestConstraint {

    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class ZoneUpdateRequestValidator implements ConstraintValidator<ZoneUpdateRequestConstraint, ZoneUpdateRequest> {

        @Override
        public boolean isValid(ZoneUpdateRequest value, ConstraintValidatorContext context) {
            // Starts true and is only ever cleared, so failures accumulate instead of stopping at
            // the first one.
            boolean valid = true;

            // isBlank treats null, empty and whitespace-only names as missing; a 33-character name
            // fails the length bound while 32 passes.
            if (StringUtils.isBlank(value.getName()) || value.getName().length() > 32) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Name must not be empty, and it must not be longer then 32").addConstraintViolation();
            }

            if (StringUtils.isBlank(value.getNumber()) || value.getNumber().length() > 16) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Number must not be empty, and it must not be longer then 16").addConstraintViolation();
            }

            // Description is optional: null or empty skips the check, and unlike name and number a
            // whitespace-only description is accepted if it is at most 128 characters.
            if (StringUtils.isNotEmpty(value.getDescription()) && value.getDescription().length() > 128) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Description must not be longer then 128").addConstraintViolation();
            }

            return valid;
        }
    }
}
