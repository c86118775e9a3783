package net.dravevan.service.priv.impl.connector.domain.model;

import java.util.Collection;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Valid;
import javax.validation.Validation;
import javax.validation.ValidatorFactory;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Request to create a connector group bound to a tag, with its connectors.
 */
@Getter
@ToString
@Builder
public class ConnectorGroupCreateCommand {

    @NotBlank
    private final String name;

    private final String description;

    @NotBlank
    private final String tagName;

    @NotEmpty
    private final Collection<@Valid ConnectorCreateCommand> connectorCreateCommands;

    /**
     * Validates the constraints of this command.
     *
     * @throws ConstraintViolationException when any is violated
     */
    public void validateSelf() {
        final Set<ConstraintViolation<ConnectorGroupCreateCommand>> violations;
        try (ValidatorFactory factory = Validation.buildDefaultValidatorFactory()) {
            violations = factory.getValidator().validate(this);
        }

        if (!violations.isEmpty()) {
            throw new ConstraintViolationException(violations);
        }
    }
}
