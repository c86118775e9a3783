package software.pritanor.config.description;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * One property a configuration file may hold: its key, the comment written above it and the value
 * it gets when the file lacks it (none: an empty value).
 */
@Getter
@Builder
public class PropertyDescriptor {

    @NonNull
    private final String key;
    private final String comment;
    private final String defaultValue;
}
