/*
 * Vaadin converter between a protocol name and RadiusAuthProtocol. convertToModel uses valueOf, so
 * the text must match a constant name exactly; unmatched text throws IllegalArgumentException and
 * null text NullPointerException instead of an error Result.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

import software.pritanor.dravevan.common.aaa.spi.data.RadiusAuthProtocol;

public class RadiusAuthProtocolConverter implements Converter<String, RadiusAuthProtocol> {

    private static final long serialVersionUID = -8397484385674344066L;

    @Override
    public Result<RadiusAuthProtocol> convertToModel(String value, ValueContext context) {
        return Result.ok(RadiusAuthProtocol.valueOf(value));
    }

    @Override
    public String convertToPresentation(RadiusAuthProtocol value, ValueContext context) {
        return value.toString().toUpperCase();
    }
}
