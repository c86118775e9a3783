/*
 * Selects which devices a backup search covers, either all devices or those carrying given tag
 * names; type defaults to ALL.
 */
package net.dravevan.data.repository.backup.search;

import java.util.Collection;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;

@Getter
@Builder
public final class DeviceFilter {

    @Builder.Default
    private final Type type = defaultType();

    @NonNull
    @Singular
    private final Collection<String> tagNames;

    public enum Type {
        ALL,
        TAGGED
    }

    @Override
    public String toString() {
        return "DeviceFilter{" +
                "type=" + type +
                ", tagNames=" + tagNames +
                '}';
    }

    private static Type defaultType() {
        return Type.ALL;
    }

}
