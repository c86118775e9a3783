/*
 * Checks a credentials create request as a whole rather than field by field, because which of
 * username, password and SSH key are required or forbidden depends on the chosen type. isValid
 * first checks the fields shared by every type, then switches on the type and runs the matching
 * required-value and must-be-null helpers. Each failing check adds its own violation message to
 * the context and returns false, and the results are combined so that all problems found are
 * reported in one pass.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.create;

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
 * Registers the annotation with Bean Validation and binds it to the nested validator; TYPE_USE
 * lets it be placed on a type use, such as the type of a request parameter.
 */
@Constraint(validatedBy = {CredentialsCreateRequestConstraint.CredentialsCreateRequestValidator.class})
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CredentialsCreateRequestConstraint {
    String message() default "";
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};

    // Has no fields, so its result depends only on the request and context passed in.
    class CredentialsCreateRequestValidator
            implements ConstraintValidator<CredentialsCreateRequestConstraint, CredentialsCreateRequest> {
        @Override
        public boolean isValid(CredentialsCreateRequest value, ConstraintValidatorContext context) {
            // Starts true and is only ever cleared, so once any check fails the overall result
            // stays false.
            boolean valid = true;

            if (Objects.isNull(value.getHighSecurityMode())) {
                valid = false;
                context.buildConstraintViolationWithTemplate("High security mode must not be null").addConstraintViolation();
            }

            // A null or empty description passes; 255 characters pass, while 256 fail.
            if (StringUtils.isNotEmpty(value.getDescription())
                    && value.getDescription().length() > 255) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Description must not be longer then 255").addConstraintViolation();
            }

            // Without a type the per-type rules cannot be chosen, so validation stops here,
            // keeping any violations already recorded for high security mode or description.
            if (Objects.isNull(value.getType())) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Type must not be null").addConstraintViolation();
                return valid;
            }

            // The boolean &= operator does not short-circuit, so every helper in a branch runs and
            // records its violation; for example, USERNAME_PASSWORD with a blank username and an
            // SSH key set yields two violations and false.
            switch (value.getType()) {
                case USERNAME_PASSWORD:
                    valid &= validateUsername(value, context);
                    valid &= validatePassword(value, context);
                    valid &= validateSshKeyIsNull(value, context);
                    break;

                case USERNAME_ONLY:
                    valid &= validateUsername(value, context);
                    valid &= validatePasswordIsNull(value, context);
                    valid &= validateSshKeyIsNull(value, context);
                    break;

                case PASSWORD_ONLY:
                    valid &= validatePassword(value, context);
                    valid &= validateUsernameIsNull(value, context);
                    valid &= validateSshKeyIsNull(value, context);
                    break;

                case USERNAME_SSH:
                    valid &= validateUsername(value, context);
                    valid &= validateSshKey(value, context);
                    valid &= validatePasswordIsNull(value, context);
                    break;

                // Any other type is raised as an exception rather than reported as a violation.
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + value.getType());
            }
            return valid;
        }

        /**
         * Rejects any non-null value, even an empty string, since only null counts as not
         * specified; the password and SSH key variants below follow the same rule.
         */
        private boolean validateUsernameIsNull(CredentialsCreateRequest value, ConstraintValidatorContext context) {
            boolean valid = true;

            if (Objects.nonNull(value.getUsername())) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Username must not be specified").addConstraintViolation();
            }
            return valid;
        }

        private boolean validatePasswordIsNull(CredentialsCreateRequest value, ConstraintValidatorContext context) {
            boolean valid = true;

            if (Objects.nonNull(value.getPassword())) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Password must not be specified").addConstraintViolation();
            }
            return valid;
        }

        private boolean validateSshKeyIsNull(CredentialsCreateRequest value, ConstraintValidatorContext context) {
            boolean valid = true;

            if (Objects.nonNull(value.getSshKey())) {
                valid = false;
                context.buildConstraintViolationWithTemplate("SSH key must not be specified").addConstraintViolation();
            }
            return valid;
        }

        /**
         * StringUtils.isBlank treats null, empty and whitespace-only values as missing; a
         * 64-character username passes and a 65-character one fails.
         */
        private boolean validateUsername(CredentialsCreateRequest value, ConstraintValidatorContext context) {
            boolean valid = true;

            if (StringUtils.isBlank(value.getUsername())
                    || value.getUsername().length() > 64) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Username must not be empty, and it must not be longer then 64").addConstraintViolation();
            }
            return valid;
        }

        /**
         * Same blank-or-too-long rule as the username, with a limit of 256 characters.
         */
        private boolean validatePassword(CredentialsCreateRequest value, ConstraintValidatorContext context) {
            boolean valid = true;

            if (StringUtils.isBlank(value.getPassword())
                    || value.getPassword().length() > 256) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Password must not be empty, and it must not be longer then 256").addConstraintViolation();
            }
            return valid;
        }

        /**
         * Same blank-or-too-long rule, with the larger limit of 10240 characters.
         */
        private boolean validateSshKey(CredentialsCreateRequest value, ConstraintValidatorContext context) {
            boolean valid = true;

            if (StringUtils.isBlank(value.getSshKey())
                    || value.getSshKey().length() > 10240) {
                valid = false;
                context.buildConstraintViolationWithTemplate("SSH key must not be empty, and it must not be longer then 10240").addConstraintViolation();
            }
            return valid;
        }
    }
}
