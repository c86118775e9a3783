/*
 * Holds two flags, fetch and searchable, both false unless set. Each of the four combinations has
 * its own static factory.
 */
package net.dravevan.service.device.dto;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class FieldDescriptor {

    @Builder.Default
    private final boolean fetch = false;
    @Builder.Default
    private final boolean searchable = false;

    /**
     * Sets only fetch; searchable keeps its false default.
     */
    public static FieldDescriptor fetch() {
        return builder()
                .fetch(true)
                .build();
    }

    public static FieldDescriptor search() {
        return builder()
                .searchable(true)
                .fetch(false)
                .build();
    }

    public static FieldDescriptor fetchAndSearch() {
        return builder()
                .searchable(true)
                .fetch(true)
                .build();
    }

    /**
     * Gives the same result as builder().build(), since both flags already default to false.
     */
    public static FieldDescriptor theDefault() {
        return builder()
                .fetch(false)
                .searchable(false)
                .build();
    }

}
