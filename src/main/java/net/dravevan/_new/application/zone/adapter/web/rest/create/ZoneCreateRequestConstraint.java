/*
 * Declares a class-level Bean Validation constraint for zone creation requests, together with its
 * validator. The validator checks name, number and description through IZoneValidator, requires a
 * proxy type, and for NETXMS_AGENT also requires and checks the proxy block. Every check runs even
 * after one fails, and each adds its own violation message, so a single validation pass reports
 * all problems.
 */
package net.dravevan._new.application.zone.adapter.web.rest.create;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Objects;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

import net.dravevan._new.application.zone.adapter.web.rest.NetxmsProxyDto;
import net.dravevan._new.application.zone.adapter.web.rest.ZoneValidationErrorMessages;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.service.zone.IZoneValidator;

import org.apache.commons.lang3.StringUtils;

@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ZoneCreateRequestConstraint.ZoneCreateRequestValidator.class)
public @interface ZoneCreateRequestConstraint {

    /**
     * The default message is empty; since the validator never disables the default violation, a
     * failing check also yields one violation with this empty text next to the specific ones,
     * which consumers that filter blank messages drop.
     */
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class ZoneCreateRequestValidator implements ConstraintValidator<ZoneCreateRequestConstraint, ZoneCreateRequest> {

        @Override
        public boolean isValid(ZoneCreateRequest value, ConstraintValidatorContext context) {
            // valid starts true and is only ever set to false, so the checks below are independent
            // and none short-circuits the others.
            boolean valid = true;

            // The name, number and description rules live in IZoneValidator; the messages here
            // state 32, 16 and 128 characters as the limits.
            if (IZoneValidator.isZoneNameInvalid(value.getName())) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Name must not be empty, and it must not be longer then 32")
                        .addConstraintViolation();
            }
            if (IZoneValidator.isZoneNumberInvalid(value.getNumber())) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Number must not be empty, and it must not be longer then 16")
                        .addConstraintViolation();
            }

            if (IZoneValidator.isZoneDescriptionInvalid(value.getDescription())) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Description must not be longer then 128")
                        .addConstraintViolation();
            }

            // A null proxy type is reported here, and the NETXMS_AGENT branch below is then
            // skipped because null never equals that constant.
            if (Objects.isNull(value.getProxyType())) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Proxy type must not be null")
                        .addConstraintViolation();
            }

            // Proxy details are checked only for NETXMS_AGENT; for other proxy types a supplied
            // proxy block is not inspected at all.
            if (ProxyType.NETXMS_AGENT == value.getProxyType()) {
                if (Objects.isNull(value.getNetxmsProxyDto())) {
                    valid = false;
                    context.buildConstraintViolationWithTemplate(ZoneValidationErrorMessages.NETXMS_PROXY_FIELD_NULL_ERROR)
                            .addConstraintViolation();
                } else {
                    // The nested call is the first operand of && so it runs even when valid is
                    // already false and adds its own violations; with the operands swapped, an
                    // earlier failure would hide all proxy errors.
                    valid = isValid(value.getNetxmsProxyDto(), context) && valid;
                }
            }

            return valid;
        }

        /**
         * Checks each proxy field independently against fixed bounds and reports every one that
         * fails.
         */
        private boolean isValid(NetxmsProxyDto value, ConstraintValidatorContext context) {
            boolean valid = true;

            if (StringUtils.isBlank(value.getAddress()) || value.getAddress().length() > 255) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Address must not be empty, and it must not be longer then 255")
                        .addConstraintViolation();
            }

            // The short-circuit null check guards the unboxing comparisons after it; with it, 0
            // and 65536 fail while 1 and 65535 pass.
            if (Objects.isNull(value.getPort()) || value.getPort() < 1 || value.getPort() > 65535) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Port number must be in range 1 ~ 65 535")
                        .addConstraintViolation();
            }

            if (StringUtils.isBlank(value.getUsername()) || value.getUsername().length() > 255) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Username must not be empty, and it must not be longer then 255")
                        .addConstraintViolation();
            }

            if (StringUtils.isBlank(value.getPassword()) || value.getPassword().length() > 255) {
                valid = false;
                context.buildConstraintViolationWithTemplate("Password must not be empty, and it must not be longer then 255")
                        .addConstraintViolation();
            }

            // Zero and negative ids fail, so the smallest accepted id is 1.
            if (Objects.isNull(value.getTcpProxyNodeId()) || value.getTcpProxyNodeId() <= 0) {
                valid = false;
                context.buildConstraintViolationWithTemplate("TCP proxy node ID must not be null, and it must be greater then 0")
                        .addConstraintViolation();
            }

            return valid;
        }
    }
}
