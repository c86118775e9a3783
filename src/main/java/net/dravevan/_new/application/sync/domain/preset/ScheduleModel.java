/*
 * Immutable schedule record with a required id, an optional name and a default flag.
 */
package net.dravevan._new.application.sync.domain.preset;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder(builderMethodName = "internalBuilder")
public class ScheduleModel {

    @NonNull
    private final Long id;

    private final Boolean isDefault;

    private final String name;

    @Override
    public String toString() {
        return "ScheduleModel{" + "id=" + this.id + ", name='" + this.name + '\'' + ", isDefault=" + this.isDefault + '}';
    }

    /**
     * Public entry point that sets the id first; Lombok's null check throws NullPointerException
     * for a null id.
     */
    public static ScheduleModelBuilder builder(@NonNull Long id) {
        return internalBuilder().id(id);
    }

}
