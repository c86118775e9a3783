package net.dravevan.common.ui.validator;

import com.vaadin.data.validator.RegexpValidator;

/**
 * A license key is one word of at most 255 characters: no whitespace. Whether the key is valid is
 * decided by the licensing client, not here.
 */
public class LicenseKeyValidator extends RegexpValidator {

    private static final long serialVersionUID = -1357046296366045290L;

    public LicenseKeyValidator(String errorMessage) {
        super(errorMessage, "\\S{1,255}");
    }
}
