package net.dravevan.common.ui.validator;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.validator.AbstractValidator;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Accepts an http or https URL with a host: a hostname, an IPv4 or an IPv6 address.
 */
public class UrlValidator extends AbstractValidator<String> {

    private static final long serialVersionUID = 5232557283330271213L;

    public UrlValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public ValidationResult apply(String value, ValueContext context) {
        return toResult(value, isUrl(value));
    }

    private static boolean isUrl(String value) {
        if (value == null) {
            return false;
        }
        try {
            URI uri = new URI(value.trim());
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
