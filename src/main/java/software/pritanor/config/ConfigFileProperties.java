package software.pritanor.config;

import java.nio.file.Path;
import java.util.Optional;

import lombok.NonNull;

/**
 * Typed access to the properties of one configuration file. Every save is written to the file at
 * once.
 */
public interface ConfigFileProperties {

    Path getPath();

    /**
     * Loads the file, creating it first when it is missing and createIfMissing is set. Described
     * properties that the file lacks are added with their default values and comments.
     *
     * @throws InitException if the file cannot be read, created or completed
     */
    void init(boolean createIfMissing) throws InitException;

    /**
     * @return true if the file holds no property
     */
    boolean isEmpty();

    /**
     * @return the value, or empty if the key is absent or has no value
     */
    Optional<String> getString(@NonNull String key);

    /**
     * @return the value as a number, or empty if the key is absent or has no value
     * @throws IntegerConversionException if the value is not a number
     */
    Optional<Integer> getInt(@NonNull String key) throws IntegerConversionException;

    /**
     * Sets the property to the text of the value and writes the file.
     *
     * @throws SaveException if the file cannot be written
     */
    void save(@NonNull String key, Object value) throws SaveException;
}
