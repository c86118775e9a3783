/*
 * Mutable holder for zone list filter criteria, with Lombok @Data supplying accessors, equals and
 * hashCode.
 */
package net.dravevan._new.application.zone.adapter.web.rest.list;

import java.util.List;

import lombok.Data;

@Data
public final class ZoneFilterDto {

    /**
     * A boxed Boolean, so this can be null as well as true or false.
     */
    private Boolean isDefault;
    private List<String> names;
    private List<String> numbers;
    private List<String> descriptions;
    private List<String> proxyTypes;

    @Override
    public String toString() {
        return "ZoneFilterDto{" +
                "isDefault=" + isDefault +
                ", names=" + names +
                ", numbers=" + numbers +
                ", descriptions=" + descriptions +
                ", proxyTypes=" + proxyTypes +
                '}';
    }
}
