/*
 * Carries the filter criteria and paging request for listing zones as an immutable value, which
 * the list use case passes unchanged to the persistence lookup.
 */
package net.dravevan._new.application.zone.use_case.zone_list;

import java.util.Arrays;
import java.util.List;

import org.springframework.data.domain.Pageable;

/**
 * The constructor is package-private, so code in other packages builds instances through the
 * generated builder, and any field left unset stays null.
 */
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.EqualsAndHashCode
@lombok.Getter
@lombok.Builder
public final class ZoneListCommand {
    private final List<String> names;
    private final List<String> numbers;
    private final List<String> descriptions;
    private final Boolean isDefault;
    private final List<String> proxyTypes;
    private final Pageable pageable;

    @Override
    public String toString() {
        return "ListZonesCommand{names=" + (names == null ? "'null'" : Arrays.toString(names.toArray())) + ", numbers="
                + (numbers == null ? "'null'" : Arrays.toString(numbers.toArray())) + ", descriptions="
                + (descriptions == null ? "'null'" : Arrays.toString(descriptions.toArray())) + ", isDefault="
                + isDefault + ", proxyTypes=" + proxyTypes + ", pageable=" + pageable + '}';
    }
}
