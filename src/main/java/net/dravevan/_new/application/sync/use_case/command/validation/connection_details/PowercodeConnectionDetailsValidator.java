/*
 * Checks Powercode connection details. An address is required and must be non-blank, at most 255
 * characters and accepted by DeviceAddressValidator, and a port must not be given.
 */
package net.dravevan._new.application.sync.use_case.command.validation.connection_details;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.NmsConnectionDetails;
import net.dravevan.service.priv.impl.device.DeviceAddressValidator;

import org.apache.commons.lang3.StringUtils;

final class PowercodeConnectionDetailsValidator implements Validator<NmsConnectionDetails> {

    @Override
    public void validate(@NonNull NmsConnectionDetails connectionDetails) throws ValidationException {
        final String address = connectionDetails.getAddress();
        if (Objects.isNull(address)) {
            throw new ValidationException("Address is required");
        }
        if (!StringUtils.isBlank(address) && address.length() <= 255 && DeviceAddressValidator.isValid(address)) {
            // Any port value makes the configuration invalid, even a valid one such as 443,
            // because this importer takes only an address.
            if (Objects.nonNull(connectionDetails.getPort())) {
                throw new ValidationException("Nms sync preset configuration invalid");
            }
        } else {
            throw new ValidationException("Address invalid format");
        }
    }

}
