/*
 * Bean Validation constraint for TagCreateRequest, applied where the type is used. Its nested
 * validator rejects a missing or overlong tag name and records NAME_FIELD_ERROR as the violation
 * message.
 */
package net.dravevan._new.application.tag.adapter.web.rest.create;

import static net.dravevan._new.application.tag.adapter.web.rest.create.TagCreateValidationErrorMessages.NAME_FIELD_ERROR;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

import org.apache.commons.lang3.StringUtils;

@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = TagCreateRequestConstraint.TagCreateRequestValidator.class)
public @interface TagCreateRequestConstraint {

    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class TagCreateRequestValidator implements ConstraintValidator<TagCreateRequestConstraint, TagCreateRequest> {

        @Override
        public boolean isValid(TagCreateRequest value, ConstraintValidatorContext context) {
            boolean valid = true;

            // isBlank covers null, empty and whitespace-only names. The length limit counts Java
            // chars, so a 32-character name passes and a 33-character one fails.
            if (StringUtils.isBlank(value.getName()) || value.getName().length() > 32) {
                valid = false;

                // Adds a violation built from the NAME_FIELD_ERROR template, so the error carries
                // that message instead of the annotation's empty default.
                context.buildConstraintViolationWithTemplate(NAME_FIELD_ERROR)
                        .addConstraintViolation();
            }

            return valid;
        }
    }

}
