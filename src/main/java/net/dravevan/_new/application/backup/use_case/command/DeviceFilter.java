/*
 * Describes which devices a backup search covers: a type of ALL or TAGGED and a collection of tag
 * names. The nested builder gathers names one at a time or in bulk into a growable list. Its
 * build() turns that list into one the filter cannot change, and sets the type to ALL when it was
 * never given. The constructor rejects a null tag collection.
 */
package net.dravevan._new.application.backup.use_case.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import lombok.Getter;
import lombok.NonNull;

@Getter
public final class DeviceFilter {

    public enum Type {
        ALL, TAGGED
    }

    private final Type type;
    /**
     * Never null; when it comes from the builder it is an unmodifiable list, empty if no names
     * were added.
     */
    @NonNull
    private final Collection<String> tagNames;

    // default used by the builder when no type was set
    private static DeviceFilter.Type defaultType() {
        return DeviceFilter.Type.ALL;
    }

    DeviceFilter(final Type type, @NonNull final Collection<String> tagNames) {
        if (tagNames == null) {
            throw new NullPointerException("tagNames is marked non-null but is null");
        }
        this.type = type;
        this.tagNames = tagNames;
    }

    public static DeviceFilterBuilder builder() {
        return new DeviceFilterBuilder();
    }

    @Override
    public String toString() {
        return "DeviceFilter{type=" + type + ", tagNames=" + tagNames + '}';
    }

    public static class DeviceFilterBuilder {
        private boolean typeSet;
        private Type typeValue;
        private ArrayList<String> tagNames;

        DeviceFilterBuilder() {
        }

        public DeviceFilter.DeviceFilterBuilder type(final Type type) {
            this.typeValue = type;
            typeSet = true;
            return this;
        }

        /**
         * Creates the list lazily on first use; a null name is added as given.
         */
        public DeviceFilter.DeviceFilterBuilder tagName(final String tagName) {
            if (this.tagNames == null) this.tagNames = new ArrayList<String>();
            this.tagNames.add(tagName);
            return this;
        }

        /**
         * Rejects a null collection; otherwise appends every element, duplicates included.
         */
        public DeviceFilter.DeviceFilterBuilder tagNames(final Collection<? extends String> tagNames) {
            if (tagNames == null) {
                throw new NullPointerException("tagNames cannot be null");
            }
            if (this.tagNames == null) this.tagNames = new ArrayList<String>();
            this.tagNames.addAll(tagNames);
            return this;
        }

        /**
         * Empties the list but keeps it, so later build() calls see no names until new ones are
         * added.
         */
        public DeviceFilter.DeviceFilterBuilder clearTagNames() {
            if (this.tagNames != null)
                this.tagNames.clear();

            return this;
        }

        public DeviceFilter build() {
            Collection<String> tagNames;
            // Picks the result list by size: 0 names gives an empty list, 1 a single-element list,
            // and more a read-only copy. For example, tags a and b give an unmodifiable copy [a,
            // b]. In each case the filter stays detached from later builder changes.
            switch (this.tagNames == null ? 0 : this.tagNames.size()) {
                case 0:
                    tagNames = Collections.emptyList();
                    break;
                case 1:
                    tagNames = Collections.singletonList(this.tagNames.get(0));
                    break;
                default:
                    tagNames = Collections.unmodifiableList(new ArrayList<String>(this.tagNames));
            }
            Type typeValue = this.typeValue;
            if (!typeSet) {
                typeValue = DeviceFilter.defaultType();
            }
            return new DeviceFilter(typeValue, tagNames);
        }

        @SuppressWarnings("all")
        public String toString() {
            return "DeviceFilter.DeviceFilterBuilder(type$value=" + this.typeValue + ", tagNames=" + this.tagNames + ")";
        }
    }
}
