/*
 * Describes how a single field takes part in a query as two immutable flags, whether it is
 * selected and whether it is searched. Both flags are false unless set through the Lombok builder.
 */
package net.dravevan.data.repository;

import lombok.Builder;
import lombok.Getter;

@Builder
public class FieldDescriptor {

    /**
     * Whether to select the field during main query.
     */
    @Getter
    @Builder.Default
    private final boolean fetch = false;

    /**
     * Whether to include the field in query filtering predicate.
     */
    @Getter
    @Builder.Default
    private final boolean searchable = false;

    public static FieldDescriptor fetch() {
        return FieldDescriptor.builder().fetch(true).build();
    }

    /**
     * Setting fetch to false only repeats the builder default, so this differs from theDefault()
     * just in searchable.
     */
    public static FieldDescriptor search() {
        return FieldDescriptor.builder().searchable(true).fetch(false).build();
    }

    public static FieldDescriptor fetchAndSearch() {
        return FieldDescriptor.builder().searchable(true).fetch(true).build();
    }

    public static FieldDescriptor theDefault() {
        return FieldDescriptor.builder().fetch(false).searchable(false).build();
    }

}
