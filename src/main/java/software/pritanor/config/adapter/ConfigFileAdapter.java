package software.pritanor.config.adapter;

import java.nio.file.Path;

import software.pritanor.config.InitException;
import software.pritanor.config.SaveException;

/**
 * Reads and writes the plain property texts of one configuration file in its file format.
 */
public interface ConfigFileAdapter {

    Path getPath();

    void load(boolean createIfMissing) throws InitException;

    boolean isEmpty();

    /**
     * @return the text of the property, or null if the file lacks it
     */
    String get(String key);

    /**
     * Sets the property (null removes it) and writes the file.
     */
    void set(String key, String value) throws SaveException;
}
