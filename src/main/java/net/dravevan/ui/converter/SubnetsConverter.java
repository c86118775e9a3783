package net.dravevan.ui.converter;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Converts the scan targets typed one a line (subnets, ranges, addresses, exclusions) to a set and
 * back. Commas separate targets too; blank lines are dropped and repeated targets collapse.
 */
public class SubnetsConverter implements Converter<String, Set<String>> {

    private static final long serialVersionUID = -1898016290867226021L;

    private static final String SEPARATORS = "[\\r\\n,]+";

    @Override
    public Result<Set<String>> convertToModel(String value, ValueContext context) {
        Set<String> subnets = value == null ? new LinkedHashSet<>() : Arrays.stream(value.split(SEPARATORS))
                .map(String::trim)
                .filter(subnet -> !subnet.isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));
        return Result.ok(subnets);
    }

    @Override
    public String convertToPresentation(Set<String> value, ValueContext context) {
        return value == null ? "" : String.join("\n", value);
    }
}
