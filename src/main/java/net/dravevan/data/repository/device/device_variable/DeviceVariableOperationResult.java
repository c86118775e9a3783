package net.dravevan.data.repository.device.device_variable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Operation result which returns boolean value whether operation can be permitted or not.
 * Returns an explanation (string 'errorMessage'), "Valid" or "Invalid" unless given explicitly.
 * Optionally returns any other data like list of missing variables or anything else.
 *
 * @param <DataResponseT> type of the additional data
 */
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DeviceVariableOperationResult<DataResponseT> extends AbstractDeviceVariableOperationResult {

    /**
     * Because the field is named getData, the Lombok getter comes out as getGetData().
     */
    private final DataResponseT getData;

    protected DeviceVariableOperationResult(final boolean isPermitted, final String errorMessage, final DataResponseT getData) {
        super(isPermitted, errorMessage);
        this.getData = getData;
    }

    public static <DataResponseT> DeviceVariableOperationResult<DataResponseT> of(final boolean isPermitted, final String errorMessage, final DataResponseT getData) {
        return new DeviceVariableOperationResult<>(isPermitted, errorMessage, getData);
    }

    /**
     * The message defaults to "Valid" when permitted and "Invalid" otherwise.
     */
    public static <DataResponseT> DeviceVariableOperationResult<DataResponseT> of(final boolean permitted, final DataResponseT getData) {
        return new DeviceVariableOperationResult<>(permitted, permitted ? "Valid" : "Invalid", getData);
    }

    /**
     * The data is null here, so callers reading it must handle null.
     */
    public static <DataResponseT> DeviceVariableOperationResult<DataResponseT> of(final boolean permitted) {
        return new DeviceVariableOperationResult<>(permitted, permitted ? "Valid" : "Invalid", null);
    }

}
