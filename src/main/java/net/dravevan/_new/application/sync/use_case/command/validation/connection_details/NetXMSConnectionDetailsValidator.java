/*
 * Checks NetXMS connection details, which need both a host address and a port. The address must be
 * non-null, non-blank, at most 255 characters and accepted by DeviceAddressValidator, and then the
 * port must be present and in range.
 */
package net.dravevan._new.application.sync.use_case.command.validation.connection_details;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.NmsConnectionDetails;
import net.dravevan.service.priv.impl.device.DeviceAddressValidator;

import org.apache.commons.lang3.StringUtils;

final class NetXMSConnectionDetailsValidator implements Validator<NmsConnectionDetails> {

    @Override
    public void validate(@NonNull NmsConnectionDetails connectionDetails) throws ValidationException {
        final String address = connectionDetails.getAddress();
        if (Objects.isNull(address)) {
            throw new ValidationException("Address is required");
        }
        // The address is checked before the port, so a bad address is reported even when the port
        // is also bad.
        if (!StringUtils.isBlank(address) && address.length() <= 255 && DeviceAddressValidator.isValid(address)) {
            final Integer port = connectionDetails.getPort();
            if (Objects.isNull(port)) {
                throw new ValidationException("Port is required");
            }
            // Ports run from 1 to 65535, so 0 and 65536 fail while 1 and 65535 pass.
            if (port < 1 || port > 65535) {
                throw new ValidationException("Port invalid format");
            }

        } else {
            throw new ValidationException("Address invalid format");
        }
    }

}
