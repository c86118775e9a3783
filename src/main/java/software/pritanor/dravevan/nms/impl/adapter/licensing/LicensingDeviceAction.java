package software.pritanor.dravevan.nms.impl.adapter.licensing;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

import software.pritanor.dravevan.nms.impl.sync_operation.Action;
import software.pritanor.dravevan.nms.impl.sync_operation.ActionResult;

/**
 * The licensing server's answer for one device: the device uuid it assigned or knows, the
 * address, the requested action and its result.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class LicensingDeviceAction {

    /**
     * A device that the licensing server has not answered for yet.
     */
    public static final LicensingDeviceAction UNKNOWN = new LicensingDeviceAction(null, null, Action.NONE, ActionResult.NONE);

    String uuid;

    String address;

    Action action;

    ActionResult actionResult;

    public static LicensingDeviceAction newInstance(String uuid, String address, Action action, ActionResult actionResult) {
        return new LicensingDeviceAction(uuid, address, action, actionResult);
    }
}
