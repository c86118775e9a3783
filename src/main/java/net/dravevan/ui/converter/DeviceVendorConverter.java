package net.dravevan.ui.converter;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

import software.pritanor.core_api.shared.DeviceVendor;

public class DeviceVendorConverter implements Converter<String, DeviceVendor> {

    private static final long serialVersionUID = 251467549816147571L;

    @Override
    public Result<DeviceVendor> convertToModel(String deviceVendor, ValueContext valueContext) {
        // Trims the input and then requires an exact, case-sensitive enum name. An unknown name
        // yields an error Result.
        try {
            return Result.ok(DeviceVendor.valueOf(deviceVendor.trim()));
        } catch (IllegalArgumentException e) {
            return Result.error("Unknown device vendor: " + deviceVendor);
        }

    }

    @Override
    public String convertToPresentation(DeviceVendor deviceVendor, ValueContext valueContext) {
        return deviceVendor.toString();

    }
}
