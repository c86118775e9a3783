package net.dravevan.core.drivers.cli.result;

import java.util.regex.MatchResult;

import lombok.RequiredArgsConstructor;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * One vendor and type; the model is the first group of the match.
 */
@RequiredArgsConstructor
public class SimpleResultBuilder implements ResultBuilder {

    private final DeviceVendor vendor;
    private final DeviceType type;

    @Override
    public String discoveredModel(MatchResult result) {
        if (result.groupCount() < 1 || result.group(1) == null) {
            return null;
        }
        return result.group(1).trim();
    }

    @Override
    public DeviceType discoveredType(String model) {
        return type;
    }

    @Override
    public DeviceVendor discoveredVendor() {
        return vendor;
    }
}
