/*
 * Vaadin field validator that accepts a string only when DeviceAddressValidator.isValid approves
 * it; otherwise it returns the configured message.
 */
package net.dravevan.ui.validator;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.validator.AbstractValidator;

import net.dravevan.common.DeviceAddressValidator;

public class AddressValidator extends AbstractValidator<String> {

    private static final long serialVersionUID = -5111464280595249759L;

    public AddressValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public ValidationResult apply(String address, ValueContext context) {
        // What counts as a valid address, including null or empty input, is decided entirely by
        // DeviceAddressValidator.
        return DeviceAddressValidator.isValid(address)
                ? ValidationResult.ok()
                : ValidationResult.error(getMessage(address));
    }
}
