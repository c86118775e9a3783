package software.pritanor.config.adapter.apache;

import java.nio.file.Paths;
import java.util.function.Supplier;

import lombok.Builder;
import lombok.NonNull;

import software.pritanor.config.adapter.ConfigFileAdapter;
import software.pritanor.config.description.ConfigFileDescriptor;

/**
 * Gives adapters that keep the described configuration file in the Java properties format, read
 * and written by Apache Commons Configuration.
 */
@Builder
public class ApacheConfigurationFilePropertiesAdapterFactory implements Supplier<ConfigFileAdapter> {

    @NonNull
    private final String path;
    @NonNull
    private final ConfigFileDescriptor configFileDescriptor;

    @Override
    public ConfigFileAdapter get() {
        return new ApacheConfigurationFilePropertiesAdapter(Paths.get(path), configFileDescriptor);
    }
}
