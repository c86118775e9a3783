/*
 * Account query filter implementing GetFilter, with optional search text and paging, a Reduce
 * holder that may carry a device, and an AccountEntityDescriptor for per-field settings. When
 * search or pageable is unset, its getter returns an empty Optional rather than null.
 */
package net.dravevan.service.priv.impl.dto;

import java.util.Optional;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.repository.GetFilter;

import org.springframework.data.domain.Pageable;

@Builder
public class AccountFilter implements GetFilter {
    @Getter
    @Setter
    @Builder
    public static class DeviceReduction {
        private DeviceEntity device;

        public static DeviceReduction empty() {
            return DeviceReduction
                    .builder()
                    .build();
        }
    }

    @Getter
    @Builder
    public static class Reduce {
        private final DeviceReduction deviceReduction;

        /**
         * Gives the same value as the builder default for reduce below, with deviceReduction left
         * null.
         */
        public static Reduce empty() {
            return Reduce
                    .builder()
                    .build();
        }
    }

    /**
     * Defaults to a Reduce whose deviceReduction is null, not to DeviceReduction.empty().
     */
    @Getter
    @Builder.Default
    private final Reduce reduce = Reduce.builder().build();

    /**
     * There is no Lombok getter here; the override below, which returns an Optional, serves as the
     * getter.
     */
    @Setter
    private String search;

    @Setter
    private Pageable pageable;

    /**
     * Unlike reduce, this field is not final and can be replaced after building.
     */
    @Getter
    @Setter
    @Builder.Default
    private AccountEntityDescriptor entityDescriptor = AccountEntityDescriptor.builder().build();

    @Override
    public Optional<String> getSearch() {
        return Optional.ofNullable(this.search);
    }

    @Override
    public Optional<Pageable> getPageable() {
        return Optional.ofNullable(this.pageable);
    }
}
