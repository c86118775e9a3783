/*
 * Vaadin validator for fields holding cron expressions. The input is first normalised by
 * ScheduleRepresentationConverter, then turned into US English text and checked with Quartz. Any
 * parse failure or rejection produces the configured error message.
 */
package net.dravevan.ui.validator;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.validator.AbstractValidator;

import java.util.Locale;
import java.util.Objects;

import net.redhogs.cronparser.Options;
import net.redhogs.cronparser.format.CronExpressionFormatter;
import net.dravevan.data.ScheduleRepresentationConverter;

import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CronExpressionValidator extends AbstractValidator<String> {

    private static final Logger log = LoggerFactory.getLogger(CronExpressionValidator.class);

    private static final long serialVersionUID = -4970456895592881846L;

    public CronExpressionValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public ValidationResult apply(String value, ValueContext context) {
        // A null value skips every check and ends in the error result.
        if (Objects.nonNull(value)) {
            try {
                Options options = new Options();
                // Makes the formatter throw on bad input, so an unparsable expression lands in the
                // catch block and is not given a description.
                options.setThrowExceptionOnParseError(true);
                // Later checks and the final log use the adjusted form, not the text the user
                // typed.
                value = ScheduleRepresentationConverter.getInstance().adjustCronExpressionFormat(value);
                // new CronExpression throws a ParseException for syntax that Quartz rejects, which
                // also leads to the error result.
                String prettyValue = new CronExpressionFormatter(options).print(new CronExpression(value), Locale.US);
                log.debug("Cron expression pretty value = '{}'", prettyValue);

                // The value passes only when its English description differs from the expression
                // itself, ignoring case, and Quartz accepts it. If the description comes back
                // identical, the value is rejected even when it is valid.
                if (!value.equalsIgnoreCase(prettyValue)) {
                    boolean valid = CronExpression.isValidExpression(value);
                    log.debug("Cron expression '{}' is valid = '{}'", value, valid);

                    if (valid) {
                        return ValidationResult.ok();
                    }
                }
            } catch (Exception e) {
                // ignore if expression is invalid
                log.debug("'{}'", e.getMessage());
            }
        }

        // Reached alike for null, unparsable and rejected input.
        log.debug("Cron expression '{}' is invalid", value);
        return ValidationResult.error(getMessage(value));
    }
}
