/*
 * Vaadin converter between a comma-separated port list typed in a text field and a set of
 * PortEntity values. Toward the model it splits on commas, trims each piece and parses it as an
 * int, turning any parse failure into an error Result. Toward the presentation it sorts ports
 * ascending and joins them with commas, so a set holding 443 and 22 shows as "22,443".
 */
package net.dravevan.ui.converter;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.dravevan.data.schema.connector.PortEntity;

public class PortsConverter implements Converter<String, Set<PortEntity>> {

    private static final long serialVersionUID = 7908388892417628521L;

    private static final String PORTS_DELIMITER = ",";

    /**
     * Returned for a null set; withNullRepresentation returns this so the call can be chained
     * where the converter is set up.
     */
    private String nullRepresentation = "";;

    public PortsConverter withNullRepresentation(String nullRepresentation) {
        this.nullRepresentation = nullRepresentation;
        return this;
    }

    @Override
    public Result<Set<PortEntity>> convertToModel(String value, ValueContext context) {
        try {
            return Result.ok(textToPorts(value));
        } catch (NumberFormatException e) {
            // Empty text also lands here, because splitting it gives one empty piece that fails to
            // parse. A null value is not caught and throws NullPointerException from split.
            return Result.error("Port number must be in range 1 ~ 65 535");
        }
    }

    @Override
    public String convertToPresentation(Set<PortEntity> value, ValueContext context) {
        return portsToText(value);
    }

    private String portsToText(Set<PortEntity> ports) {
        if (ports == null) {
            return nullRepresentation;
        }
        StringBuilder portsText = new StringBuilder();
        // The set is copied to an array so it can be sorted; the set's own iteration order is not
        // used.
        Object[] portArray = ports.toArray();
        sortPorts(portArray);
        for (int i = 0; i < ports.size(); i++) {
            portsText.append(((PortEntity) portArray[i]).getPort());
            if (i != ports.size() - 1) {
                portsText.append(PORTS_DELIMITER);
            }
        }
        return portsText.toString();
    }

    private Set<PortEntity> textToPorts(String portsAsText) {
        // split drops trailing empty pieces, so "80," gives just 80, while "80,,443" fails on the
        // empty middle piece.
        String[] values = portsAsText.split(PORTS_DELIMITER);
        Set<PortEntity> ports = new HashSet<>(values.length);
        for (String s : values) {
            ports.add(new PortEntity(Integer.parseInt(s.trim())));
        }
        return ports;
    }

    private void sortPorts(Object[] ports){
        Arrays.sort(ports, (o1, o2) -> {
            PortEntity port1 = (PortEntity) o1;
            PortEntity port2 = (PortEntity) o2;
            // Equality is checked on int values because == on two Integer objects compares
            // references.
            if(port1.getPort().intValue() == port2.getPort().intValue()){
                return 0;
            }
            if(port1.getPort() > port2.getPort()){
                return 1;
            }
            return -1;
        });
    }
}
