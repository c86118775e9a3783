package software.pritanor.config;

import java.nio.file.Path;
import java.util.Optional;

import lombok.Builder;
import lombok.NonNull;

import software.pritanor.config.adapter.ConfigFileAdapter;

/**
 * {@link ConfigFileProperties} over a file format adapter: the adapter reads and writes the plain
 * texts, this class converts them. A key without a value counts as absent.
 */
@Builder
public class DefaultConfigFileProperties implements ConfigFileProperties {

    @NonNull
    private final ConfigFileAdapter adapter;

    @Override
    public Path getPath() {
        return adapter.getPath();
    }

    @Override
    public void init(boolean createIfMissing) throws InitException {
        adapter.load(createIfMissing);
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public Optional<String> getString(@NonNull String key) {
        String value = adapter.get(key);
        return value == null || value.isEmpty() ? Optional.empty() : Optional.of(value);
    }

    @Override
    public Optional<Integer> getInt(@NonNull String key) throws IntegerConversionException {
        String value = adapter.get(key);
        if (value == null || value.trim().isEmpty()) {
            return Optional.empty();
        }
        try {
            return Optional.of(Integer.valueOf(value.trim()));
        } catch (NumberFormatException e) {
            throw new IntegerConversionException("Value '" + value + "' of '" + key + "' is not a number", e);
        }
    }

    @Override
    public void save(@NonNull String key, Object value) throws SaveException {
        adapter.set(key, value == null ? null : String.valueOf(value));
    }
}
