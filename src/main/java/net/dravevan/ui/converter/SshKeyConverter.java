/*
 * Converts raw key bytes to a UTF-8 string for the model and back, passing null through unchanged
 * and never reporting an error.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

import java.nio.charset.StandardCharsets;

public class SshKeyConverter implements Converter<byte[], String> {

    private static final long serialVersionUID = -7085715110783907252L;

    @Override
    public Result<String> convertToModel(byte[] bytes, ValueContext valueContext) {
        // Invalid UTF-8 byte sequences are replaced rather than rejected.
        return Result.ok(bytes == null ? null : new String(bytes, StandardCharsets.UTF_8));
    }

    @Override
    public byte[] convertToPresentation(String s, ValueContext valueContext) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }
}
