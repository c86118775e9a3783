/*
 * Retention policies, each carrying a default value that Lombok exposes through getDefaultValue.
 */
package net.dravevan.data.schema;

import lombok.Getter;

@Getter
public enum RetentionPolicy {
    DELETE_ENTITIES_OLDER_THAN_X_DAYS(90),
    KEEP_LAST_ENTITIES(10);

    private final int defaultValue;

    RetentionPolicy(final int defaultValue) {
        this.defaultValue = defaultValue;
    }
}
