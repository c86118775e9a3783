package software.pritanor.config.description;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

/**
 * Describes a configuration file: the comment at its top and the properties it holds, in the order
 * they are written.
 */
@Getter
@Builder
public class ConfigFileDescriptor {

    private final String headerComment;
    @Singular
    private final List<PropertyDescriptor> propertyDescriptors;
}
