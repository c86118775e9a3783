package software.pritanor.dravevan.nms.impl.adapter.importer.panopta;

import java.util.Collections;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Jackson target for the Panopta inventory reply. The result tells success from error; the error
 * message is set only on error.
 */
@Getter
@Setter
@ToString
public class PanoptaResponse {

    private Result result;

    private String errorMessage;

    private Set<Device> devices = Collections.emptySet();

    /**
     * One inventory device; its state decides the managed flag.
     */
    @Getter
    @Setter
    @ToString
    public static class Device {

        private String uuid;

        private String address;

        private String description;

        private DeviceState state;
    }
}
