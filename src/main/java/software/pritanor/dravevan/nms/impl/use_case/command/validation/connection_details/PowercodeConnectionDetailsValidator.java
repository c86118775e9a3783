/*
 * Checks Powercode connection details, where an address is required and a port is forbidden. The
 * address must be non-null, non-blank, at most 255 characters long and accepted by
 * DeviceAddressValidator. A non-null port of any value then fails with the generic preset message.
 * On success, the given details object is returned in the result.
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

final class PowercodeConnectionDetailsValidator implements Validator<NmsConnectionDetails> {

    @Override
    public Result<NmsConnectionDetails> validate(@NonNull NmsConnectionDetails connectionDetails) {

        final int MAX_ADDRESS_LENGTH = 255;

        String address = connectionDetails.getAddress();
        if (Objects.isNull(address)) {
            return Result.failure(
                    Error.error(
                            ValidationErrorCodes.INVALID,
                            "Address is required"
                    )
            );
        }
        if (StringUtils.isBlank(address) || address.length() > MAX_ADDRESS_LENGTH || !DeviceAddressValidator.isValid(address)) {
            return Result.failure(
                    Error.error(
                            ValidationErrorCodes.INVALID,
                            "Address invalid format"
                    )
            );
        }

        // Any port is rejected, even an in-range one such as 443, because only the address may be
        // set for this type.
        if (Objects.nonNull(connectionDetails.getPort())) {
            return Result.failure(Error.error(
                    ValidationErrorCodes.INVALID,
                    "Nms sync preset configuration invalid"
            ));
        }

        return Result.success(connectionDetails);
    }
}
