/*
 * Classifies one configuration line as key=value: blank lines are NOT_APPLICABLE, lines where
 * VALIDATION_PATTERN finds a match are VALID, others INVALID.
 */
package net.dravevan._new.ui.widget.variables.validation;

import java.util.regex.Pattern;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

public interface IDeviceVariableConfigValidator {

    enum EValidationResultType {
        VALID, INVALID, NOT_APPLICABLE
    }

    String KEY_VALUE_SPLITTER = "=";
    /**
     * Case-insensitive key starting with a letter or digit plus up to 254 letters, digits, '-' or
     * '_', then '=' and a value of 1 to 4096 characters; 'Port = 80' matches, '=80' does not.
     */
    String VALIDATION_REGEX = String.format(
            "(?im)^(?m)[a-z0-9][a-z\\-_0-9]{%d,%d}?\\h?%s\\h?.{%d,%d}?$",
            0, 254,
            KEY_VALUE_SPLITTER,
            1, 4096);

    Pattern VALIDATION_PATTERN = Pattern.compile(VALIDATION_REGEX);

    static EValidationResultType validateLine(@NonNull String line) {
        if (StringUtils.isBlank(line)) {
            return EValidationResultType.NOT_APPLICABLE;
        }

        return VALIDATION_PATTERN.matcher(line).find() ? EValidationResultType.VALID : EValidationResultType.INVALID;
    }

}
