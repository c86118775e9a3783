package software.pritanor.core_api.operation.backup;

import java.util.HashSet;
import java.util.Set;

import software.pritanor.core_api.data.ConnectionOptions;
import software.pritanor.core_api.data.DeviceDto;
import software.pritanor.core_api.data.NetxmsProxyData;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.CoreRequest;

/**
 * Starts a backup operation: one job a device.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class OperationBackupStartRequest extends CoreRequest {

    private static final long serialVersionUID = 1L;

    private ConnectionOptions connectionOptions;
    private Set<DeviceDto> devices = new HashSet<>();
    private NetxmsProxyData netxmsProxyData;
}
