/*
 * Query filter for system accounts that exposes optional search text and paging through the
 * GetFilter accessors, plus a nested reduction that can narrow results to one device. The reduce
 * object is fixed at build time, while entityDescriptor, search and pageable stay mutable through
 * setters.
 */
package net.dravevan.data.repository.account;

import java.util.Optional;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import net.dravevan.data.repository.GetFilter;
import net.dravevan.data.schema.device.DeviceEntity;

import org.springframework.data.domain.Pageable;

@Builder
@Getter
public class SystemAccountFilter implements GetFilter {

    /**
     * Defaults to a Reduce whose deviceReduction is null, the same value Reduce.empty() returns.
     */
    @Builder.Default
    private final Reduce reduce = Reduce.builder().build();

    @Builder.Default
    private @Setter SystemAccountEntityDescriptor entityDescriptor = SystemAccountEntityDescriptor.builder().build();
    private @Setter String search;
    private @Setter Pageable pageable;

    @Builder
    @Getter
    public static class Reduce {

        private final DeviceReduction deviceReduction;

        public static Reduce empty() {
            return SystemAccountFilter.Reduce.builder().build();
        }
    }

    @Builder
    @Setter
    @Getter
    public static class DeviceReduction {

        private DeviceEntity device;

        public static DeviceReduction empty() {
            return SystemAccountFilter.DeviceReduction.builder().build();
        }
    }

    /**
     * Replaces the Lombok getter, so an unset search comes back as Optional.empty() rather than
     * null.
     */
    @Override
    public Optional<String> getSearch() {
        return Optional.ofNullable(search);
    }

    @Override
    public Optional<Pageable> getPageable() {
        return Optional.ofNullable(pageable);
    }
}
