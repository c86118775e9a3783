/*
 * Checks that a field's text compiles as a Java regular expression. When it does not, the regex
 * engine's message is shown as an HTML error on the field itself. Besides returning a validation
 * result, the validator sets or clears the component error of the field it was built with. That
 * field should therefore be the one whose value is being validated.
 */
package net.dravevan.ui.validator;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.validator.AbstractValidator;
import com.vaadin.server.AbstractErrorMessage;
import com.vaadin.server.UserError;
import com.vaadin.shared.ui.ErrorLevel;
import com.vaadin.ui.AbstractField;

import java.util.Objects;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.NonNull;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.html.common.style.EHTMLElementStyle;
import net.dravevan.common.ui.html.common.type.EHTMLElementStylePropertyType;
import net.dravevan.common.ui.html.element.DivElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegexSyntaxValidator extends AbstractValidator<String> {

    private static final Logger log = LoggerFactory.getLogger(RegexSyntaxValidator.class);

    private static final long serialVersionUID = -2888015921907440177L;

    private final AbstractField<?> field;

    public RegexSyntaxValidator(@NonNull AbstractField<?> field) {
        // The empty message passed here is not used on failure, because apply builds its own error
        // result.
        super("");
        this.field = field;
    }

    @Override
    public ValidationResult apply(String value, ValueContext context) {
        // A null value counts as valid, and the field's current component error is left untouched.
        if (Objects.nonNull(value)) {
            try {
                Pattern.compile(value);
                // Clears any earlier syntax error once the pattern compiles.
                field.setComponentError(null);
            } catch (PatternSyntaxException e) {
                // Monospace and pre whitespace keep the caret line in the exception message
                // aligned under the offending position in the pattern.
                DivElement divElement = new DivElement()
                        .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.FONT_FAMILY, "monospace"))
                        .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WHITE_SPACE, "pre !important"))
                        .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.COLOR, "#ec644b"));
                UiUtils.addStringWithLineSeparator(divElement, e.getMessage());
                String msg = "<div style=\"font-family: monospace;color: #ec644b;\">" + divElement.composeHTMLElement() + "</div>";
                field.setComponentError(new UserError(msg, AbstractErrorMessage.ContentMode.HTML, ErrorLevel.ERROR));
                // The plain message is still returned so the binder also records the failure, not
                // just the field display.
                return ValidationResult.error(e.getMessage());
            }
        }
        return ValidationResult.ok();
    }
}
