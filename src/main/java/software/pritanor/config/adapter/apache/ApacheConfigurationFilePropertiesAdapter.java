package software.pritanor.config.adapter.apache;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;

import software.pritanor.config.InitException;
import software.pritanor.config.SaveException;
import software.pritanor.config.adapter.ConfigFileAdapter;
import software.pritanor.config.description.ConfigFileDescriptor;
import software.pritanor.config.description.PropertyDescriptor;

/**
 * A configuration file in the Java properties format. Comments and the order of the lines are
 * kept when the file is written. Until it is loaded it holds no property; once loaded, it is read
 * again when the file changed on disk since it was read.
 */
@RequiredArgsConstructor
class ApacheConfigurationFilePropertiesAdapter implements ConfigFileAdapter {

    @NonNull
    private final Path path;
    @NonNull
    private final ConfigFileDescriptor descriptor;

    private PropertiesConfiguration configuration = new PropertiesConfiguration();
    private FileTime readTime;

    @Override
    public Path getPath() {
        return path;
    }

    /**
     * A missing file is created only when asked; otherwise nothing is read or written and the file
     * stays without properties.
     */
    @Override
    public synchronized void load(boolean createIfMissing) throws InitException {
        boolean exists = Files.exists(path);
        if (!exists && !createIfMissing) {
            return;
        }

        PropertiesConfiguration loaded = new PropertiesConfiguration();
        FileHandler fileHandler = new FileHandler(loaded);
        fileHandler.setPath(path.toString());
        try {
            if (exists) {
                fileHandler.load();
            }
            if (addMissingProperties(loaded) || !exists) {
                if (path.toAbsolutePath().getParent() != null) {
                    Files.createDirectories(path.toAbsolutePath().getParent());
                }
                fileHandler.save();
            }
            readTime = Files.getLastModifiedTime(path);
        } catch (ConfigurationException | IOException e) {
            throw new InitException("Config file '" + path + "' could not be loaded or created", e);
        }
        this.configuration = loaded;
    }

    @Override
    public synchronized boolean isEmpty() {
        reloadIfChanged();
        return configuration.isEmpty();
    }

    @Override
    public synchronized String get(String key) {
        reloadIfChanged();
        return configuration.getString(key);
    }

    /**
     * A file that can no longer be read, or is no longer well formed, leaves the properties read
     * before.
     */
    private void reloadIfChanged() {
        try {
            if (readTime != null && !readTime.equals(Files.getLastModifiedTime(path))) {
                load(false);
            }
        } catch (IOException | InitException e) {
            // the properties read before stay
        }
    }

    @Override
    public synchronized void set(String key, String value) throws SaveException {
        configuration.setProperty(key, value);
        FileHandler fileHandler = new FileHandler(configuration);
        fileHandler.setPath(path.toString());
        try {
            fileHandler.save();
        } catch (ConfigurationException e) {
            throw new SaveException("Config file '" + path + "' could not be written", e);
        }
    }

    /**
     * Adds each described property that the file lacks, with its comment and default value.
     *
     * @return true if a property was added
     */
    private boolean addMissingProperties(PropertiesConfiguration properties) {
        boolean added = false;
        if (properties.getLayout().getHeaderComment() == null && descriptor.getHeaderComment() != null) {
            properties.getLayout().setHeaderComment(descriptor.getHeaderComment());
        }
        for (PropertyDescriptor property : descriptor.getPropertyDescriptors()) {
            if (!properties.containsKey(property.getKey())) {
                properties.addProperty(property.getKey(), property.getDefaultValue() == null ? "" : property.getDefaultValue());
                if (property.getComment() != null) {
                    properties.getLayout().setComment(property.getKey(), property.getComment());
                    properties.getLayout().setBlankLinesBefore(property.getKey(), 1);
                }
                added = true;
            }
        }
        return added;
    }
}
