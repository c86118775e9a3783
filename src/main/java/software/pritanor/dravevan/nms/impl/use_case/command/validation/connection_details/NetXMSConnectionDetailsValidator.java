/*
 * Checks NetXMS connection details, requiring both an address and a port. The checks run in order
 * and stop at the first failure: a null address, then a blank, overlong or unaccepted address,
 * then a null port, then a port out of range. On success, the same details object is returned in
 * the result.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.connection_details;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.common.DeviceAddressValidator;
import net.dravevan.common.Validator;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;

import software.pritanor.dravevan.nms.spi.use_case.NmsConnectionDetails;

/**
 * Validator for NETXMS integration type connection details.
 * NetXMS connection details can define an address and port. Both fields are required.
 */
final class NetXMSConnectionDetailsValidator implements Validator<NmsConnectionDetails> {

    @Override
    public Result<NmsConnectionDetails> validate(@NonNull NmsConnectionDetails connectionDetails) {

        // The port bounds are inclusive, so 1 and 65535 pass while 0 and 65536 fail.
        final int MAX_ADDRESS_LENGTH = 255;
        final int MIN_PORT = 1;
        final int MAX_PORT = 65535;

        String address = connectionDetails.getAddress();
        if (Objects.isNull(address)) {
            return Result.failure(
                    Error.error(
                            ValidationErrorCodes.INVALID,
                            "Address is required"
                    )
            );
        }
        // Blankness is tested before DeviceAddressValidator, so whitespace-only input is rejected
        // without reaching it. A 256-character address also fails here.
        if (StringUtils.isBlank(address) || address.length() > MAX_ADDRESS_LENGTH || !DeviceAddressValidator.isValid(address)) {
            return Result.failure(
                    Error.error(
                            ValidationErrorCodes.INVALID,
                            "Address invalid format"
                    )
            );
        }


        // The port is a boxed Integer, so this null check must come before the range comparison,
        // which would throw on unboxing a null.
        Integer port = connectionDetails.getPort();
        if (Objects.isNull(port)) {
            return Result.failure(
                    Error.error(
                            ValidationErrorCodes.INVALID,
                            "Port is required"
                    )
            );
        }
        if (port < MIN_PORT || port > MAX_PORT) {
            return Result.failure(Error.error(
                    ValidationErrorCodes.INVALID,
                    "Port invalid format"
            ));
        }

        return Result.success(connectionDetails);
    }
}
