package software.pritanor.core_api.operation.push;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import software.pritanor.core_api.data.ConnectionOptions;
import software.pritanor.core_api.data.DeviceDto;
import software.pritanor.core_api.data.NetxmsProxyData;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.CoreRequest;

/**
 * Starts a push operation: each command text is pushed to the devices listed under it.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class OperationPushStartRequest extends CoreRequest {

    private static final long serialVersionUID = 1L;

    private ConnectionOptions connectionOptions;
    private Map<String, List<DeviceDto>> commandToDevices = new HashMap<>();
    private Boolean requireEnableMode;
    private Boolean requireConfigureMode;
    private PushAdvancedSettingsDto pushAdvancedSettings;
    private Long pushPresetId;
    private NetxmsProxyData netxmsProxyData;

    /**
     * @return the devices of all command texts
     */
    public List<DeviceDto> getDevices() {
        return commandToDevices.values().stream().flatMap(List::stream).collect(Collectors.toList());
    }

    /**
     * @return number of devices of all command texts
     */
    public int size() {
        return commandToDevices.values().stream().mapToInt(List::size).sum();
    }
}
