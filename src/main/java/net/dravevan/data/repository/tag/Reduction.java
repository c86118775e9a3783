/*
 * Mirrors Exclusion with a set of long ids, created through the builder, empty or single, and
 * checked by hasReduction.
 */
package net.dravevan.data.repository.tag;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;

public final class Reduction {

    @Getter
    private final Set<Long> ids;

    public boolean hasReduction() {
        return !ids.isEmpty();
    }

    public static Reduction empty() {
        return Reduction.builder().build();
    }

    public static Reduction single(@NonNull Long id) {
        return Reduction.builder().id(id).build();
    }

    @Builder
    Reduction(@Singular final Set<Long> ids) {
        this.ids = ids;
    }
}
