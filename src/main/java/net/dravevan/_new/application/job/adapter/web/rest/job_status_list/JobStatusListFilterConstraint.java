/*
 * Bean Validation constraint for JobStatusListFilterDto whose nested validator rejects a filter
 * giving both a job uuid and a job type; either one alone, or neither, passes.
 */
package net.dravevan._new.application.job.adapter.web.rest.job_status_list;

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

@Constraint(validatedBy = JobStatusListFilterConstraint.JobStatusListFilterValidator.class)
@Target({ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface JobStatusListFilterConstraint {

    String message() default "";

    Class<?>[] groups() default{};

    Class<? extends Payload>[] payload() default{};

    class JobStatusListFilterValidator implements ConstraintValidator<JobStatusListFilterConstraint, JobStatusListFilterDto> {

        /**
         * Expects a non-null filter, since the first getter call would otherwise throw.
         */
        @Override
        public boolean isValid(JobStatusListFilterDto value, ConstraintValidatorContext context) {

            boolean valid = true;

            // isNotBlank counts null, empty and whitespace-only uuids as absent, so a uuid of only
            // spaces with a type set is valid.
            if (StringUtils.isNotBlank(value.getJobUuid())
                    && Objects.nonNull(value.getJobType())) {

                valid = false;
                // Reports the shared message constant as an extra violation template.
                context.buildConstraintViolationWithTemplate(JobStatusListValidationErrorMessages.UUID_AND_TYPE_SPECIFIED_ERROR)
                        .addConstraintViolation();
            }

            return valid;
        }
    }
}
