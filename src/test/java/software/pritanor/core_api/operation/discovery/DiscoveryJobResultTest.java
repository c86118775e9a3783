/*
 * Checks two flags that DiscoveryJobResult works out from its stage results. isDenied must be true
 * only when a stage reports OPERATION_DENIED, and isDiscovered must be true only when device info
 * is present and has no error. The tests fill in the result's lists and its device info, then read
 * the flags.
 */
package software.pritanor.core_api.operation.discovery;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import software.pritanor.core_api.operation.discovery.data.AuthenticationError;
import software.pritanor.core_api.operation.discovery.data.AuthenticationResult;
import software.pritanor.core_api.operation.discovery.data.DeviceInfoDiscoveryError;
import software.pritanor.core_api.operation.discovery.data.DeviceInfoResult;
import software.pritanor.core_api.operation.discovery.data.ServiceCheckResult;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

class DiscoveryJobResultTest {

    @Test
    void deniedOnlyWhenAStageWasDeniedByTheCore() {
        final DiscoveryJobResult failedLogin = new DiscoveryJobResult();
        // A service-check entry with no denial error must leave isDenied false, even though the
        // entry records an outcome.
        failedLogin.getServiceCheckResults().add(new ServiceCheckResult(ConnectorType.SSH, 1L, null, null));
        assertFalse(failedLogin.isDenied());

        final DiscoveryJobResult denied = new DiscoveryJobResult();
        // A single OPERATION_DENIED in the authentication results is enough to set isDenied. With
        // no device info set, isDiscovered stays false.
        denied.getAuthenticationResults().add(new AuthenticationResult(null, null, AuthenticationError.OPERATION_DENIED, null));
        assertTrue(denied.isDenied());
        assertFalse(denied.isDiscovered());
    }

    @Test
    void discoveredOnlyWithDeviceInfoWithoutError() {
        final DiscoveryJobResult result = new DiscoveryJobResult();
        // Device info that carries UNSUPPORTED_DEVICE counts as not discovered, even though device
        // info is present.
        result.setDeviceInfoResult(new DeviceInfoResult(null, null, null, DeviceInfoDiscoveryError.UNSUPPORTED_DEVICE));
        assertFalse(result.isDiscovered());

        // The same result object is reused, and setting new device info replaces the old entry, so
        // the flag follows the latest info. Here vendor, type and model are set and the error is
        // null, which gives discovered.
        result.setDeviceInfoResult(new DeviceInfoResult(DeviceVendor.OCNOS, DeviceType.OCNOS_SWITCH, "VM", null));
        assertTrue(result.isDiscovered());
    }
}
