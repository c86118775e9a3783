/*
 * Converts form text to a port number between 1 and 65535 and back, with null allowed; a single
 * shared instance is used because the constructor is private.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

import java.util.Objects;

public class PortNumberStringToIntConverter implements Converter<String, Integer> {
    public static final PortNumberStringToIntConverter INSTANCE = new PortNumberStringToIntConverter();
    private static final long serialVersionUID = 2687157406278445013L;

    @Override
    public Result<Integer> convertToModel(String portNumber, ValueContext valueContext) {
        // Null text yields a null model value, not an error.
        if (portNumber == null) {
            return Result.ok(null);
        }
        try {
            // parseInt rejects spaces, so " 80" gets the same range error as non-numeric text.
            int portNumberInt = Integer.parseInt(portNumber);
            if (!isPortNumberValid(portNumberInt)) {
                return Result.error("Port number must be in range 1 ~ 65 535");
            }
            return Result.ok(portNumberInt);
        } catch (NumberFormatException ex) {
            return Result.error("Port number must be in range 1 ~ 65 535");
        }
    }

    private boolean isPortNumberValid(int portNumber) {
        // 0xFFFF is 65535, so 0 and 65536 fail while 1 and 65535 pass.
        return (portNumber <= 0xFFFF && portNumber >= 1);
    }

    @Override
    public String convertToPresentation(Integer portNumber, ValueContext valueContext) {
        if (Objects.nonNull(portNumber)) {
            return String.valueOf(portNumber);
        }
        // A null port shows as empty text.
        return "";
    }

    private PortNumberStringToIntConverter() {}

    public static PortNumberStringToIntConverter getINSTANCE() {
        return INSTANCE;
    }
}
