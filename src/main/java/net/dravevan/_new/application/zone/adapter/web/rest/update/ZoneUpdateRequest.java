package net.dravevan._new.application.zone.adapter.web.rest.update;

import lombok.Data;

/**
 * Body of a zone update request; the class-level constraint checks it as a whole.
 */
@Data
@ZoneUpdateRequestConstraint
public final class ZoneUpdateRequest {

    private String name;
    private String number;
    private String description;

    @Override
    public String toString() {
        return "ZoneUpdateRequest{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
