/*
 * Validates a set of port entities and fails when any port number lies outside the TCP/UDP range 1
 * to 65535.
 */
package net.dravevan.ui.validator;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.validator.AbstractValidator;

import java.util.Set;

import net.dravevan.data.schema.connector.PortEntity;

public class PortsValidator extends AbstractValidator<Set<PortEntity>> {

    private static final long serialVersionUID = -8605504128015474948L;

    public PortsValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public ValidationResult apply(Set<PortEntity> value, ValueContext context) {
        // An empty set is valid. The first port out of range stops the loop: for example, 0 or
        // 65536 fails while 1 and 65535 pass. The message is built from the whole set, not from
        // the bad port.
        for (PortEntity port : value) {
            if ((port.getPort() < 1 || port.getPort() > 65535)) {
                return ValidationResult.error(getMessage(value));
            }
        }

        return ValidationResult.ok();
    }


}
