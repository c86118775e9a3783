package software.pritanor.core_api.data;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import lombok.Data;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Discovered device a backup or push job runs on.
 */
@Data
public class DeviceDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private String address;
    private DeviceType deviceType;
    private boolean stripSensitiveData;
    private Set<Connection> connections = new HashSet<>();
}
