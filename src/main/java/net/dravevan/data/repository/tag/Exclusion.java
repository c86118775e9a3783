/*
 * Wraps a set of long ids made through the Lombok builder or the empty and single factories.
 */
package net.dravevan.data.repository.tag;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;

public final class Exclusion {

    @Getter
    private final Set<Long> ids;

    public boolean hasExclusion() {
        return !ids.isEmpty();
    }

    public static Exclusion empty() {
        return Exclusion.builder().build();
    }

    public static Exclusion single(@NonNull Long id) {
        return Exclusion.builder().id(id).build();
    }

    @Builder
    Exclusion(@Singular final Set<Long> ids) {
        this.ids = ids;
    }
}
