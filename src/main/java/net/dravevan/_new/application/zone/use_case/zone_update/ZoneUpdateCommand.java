package net.dravevan._new.application.zone.use_case.zone_update;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;

/**
 * The zone to update and its new name, number and description. The builder rejects a null
 * identity.
 */
@Value
@Builder
public class ZoneUpdateCommand {

    @NonNull
    Identity identity;
    String name;
    String number;
    String description;

    @Override
    public String toString() {
        return "ZoneUpdateCommand{" +
                "identity=" + identity +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
