/*
 * Declares a class-level bean validation constraint for ZoneUntagRequest, with a nested validator
 * that checks both uuid lists. Each list is checked on its own, so when both are bad the context
 * holds two violations.
 */
package net.dravevan._new.application.zone.adapter.web.rest.untag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

import org.apache.commons.collections.CollectionUtils;

@Constraint(validatedBy = ZoneUnTagRequestConstraint.ZoneUnTagRequestValidator.class)
@Target({ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ZoneUnTagRequestConstraint {

    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class ZoneUnTagRequestValidator implements ConstraintValidator<ZoneUnTagRequestConstraint, ZoneUntagRequest> {

        @Override
        public boolean isValid(ZoneUntagRequest value, ConstraintValidatorContext context) {
            // Starts true and is only set to false, so a failing zone list does not skip the tag
            // list check.
            boolean valid = true;

            // A null or empty list fails, and so does any null entry or entry over 38 characters;
            // a list of one 39-character string fails on length.
            if (CollectionUtils.isEmpty(value.getZoneUuids())
            || value.getZoneUuids().stream().anyMatch(uuid -> uuid == null || uuid.length() > 38)) {
                valid = false;
                // The violation text is supplied here, since message() has an empty default.
                context.buildConstraintViolationWithTemplate("Collection of zone uuids must not be empty, and each uuid must not be longer then 38")
                        .addConstraintViolation();
            }

            // Applies the same check to tag uuids but caps them at 36 characters; a 37-character
            // entry fails.
            if (CollectionUtils.isEmpty(value.getTagUuids())
            || value.getTagUuids().stream().anyMatch(uuid -> uuid == null || uuid.length() > 36)) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Collection of tag uuids must not be empty, and each uuid must not be longer then 36")
                        .addConstraintViolation();
            }

            return valid;
        }
    }
}
