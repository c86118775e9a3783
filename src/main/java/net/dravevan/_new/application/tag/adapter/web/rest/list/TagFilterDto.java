/*
 * Holds two string lists, names and strippingPolicies; Lombok's @Data generates their getters,
 * setters, equals and hashCode.
 */
package net.dravevan._new.application.tag.adapter.web.rest.list;

import java.util.List;

import lombok.Data;

@Data
public final class TagFilterDto {

    private List<String> names;

    private List<String> strippingPolicies;

    @Override
    public String toString() {
        return "TagFilterDto{" +
                "names=" + names +
                ", strippingPolicies=" + strippingPolicies +
                '}';
    }

}
