/*
 * Declares a Bean Validation constraint for proxy requests, used at the type-use position, with a
 * nested validator that checks address, port, username, password and proxy node ID. Each of the
 * five checks runs independently and adds its own violation message, so one call can report every
 * bad field at once, and the method returns false if any check failed.
 */
package net.dravevan._new.application.zone.adapter.web.rest.zone_netxms;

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

@Constraint(validatedBy = ZoneUpdateProxyToNetxmsRequestConstraint.NetxmsProxyRequestValidator.class)
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ZoneUpdateProxyToNetxmsRequestConstraint {

    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class NetxmsProxyRequestValidator implements ConstraintValidator<ZoneUpdateProxyToNetxmsRequestConstraint, NetxmsProxyRequest> {

        @Override
        public boolean isValid(NetxmsProxyRequest value, ConstraintValidatorContext context) {
            // Cleared by any failing check and never reset, so later checks still run and report
            // after an earlier one fails.
            boolean valid = true;

            // Address, username and password share one rule: null, empty or whitespace-only fails,
            // and so does anything over 255 characters.
            if (StringUtils.isBlank(value.getAddress()) || value.getAddress().length() > 255) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Address must not be empty, and it must not be longer then 255").addConstraintViolation();
            }

            // The null test comes first so short-circuiting stops before unboxing a null port; the
            // range is inclusive, so 1 and 65535 pass while 0 and 65536 fail.
            if (Objects.isNull(value.getPort()) || value.getPort() < 1 || value.getPort() > 65535) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Port number must be in range 1 ~ 65 535").addConstraintViolation();
            }

            if (StringUtils.isBlank(value.getUsername()) || value.getUsername().length() > 255) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Username must not be empty, and it must not be longer then 255").addConstraintViolation();
            }

            // Only blankness and length are tested, so a padded value such as " x " passes because
            // isBlank rejects only strings with no non-whitespace characters.
            if (StringUtils.isBlank(value.getPassword()) || value.getPassword().length() > 255) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Password must not be empty, and it must not be longer then 255").addConstraintViolation();
            }

            // The null test again guards the unboxing. Null, zero or a negative ID fails here, so 0
            // is rejected.
            if (Objects.isNull(value.getTcpProxyNodeId()) || value.getTcpProxyNodeId() <= 0L) {
                valid = false;
                context.buildConstraintViolationWithTemplate("TCP proxy node ID must not be null, and it must be greater then 0").addConstraintViolation();
            }

            return valid;
        }
    }
}
