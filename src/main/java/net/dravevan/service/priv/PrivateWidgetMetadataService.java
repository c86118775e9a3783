package net.dravevan.service.priv;

import lombok.NonNull;

import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.system.Metadata;
import net.dravevan.data.schema.system.WidgetMetadataEntity;
import net.dravevan.service.PrivateService;

/**
 * Service for widget metadata.
 *
 */
public interface PrivateWidgetMetadataService extends PrivateService {

    /**
     * Get metadata for specific owner and user.
     * If none were found, loads default state, else copies it for the user.
     *
     * @param defaultStateLoc location of file with default state
     * @param user            owner of metadata
     * @param fileType        class loading file content
     * @param concreteType    concrete type to load
     * @param <T>             metadata type
     * @return loaded metadata, default one for user
     */
    <T extends Metadata> WidgetMetadataEntity<T> getMetadata(
            @NonNull final String defaultStateLoc,
            @NonNull final Class<?> fileType,
            @NonNull final Class<T> concreteType,
            @NonNull final DravevanUser user);

    /**
     * @param metadata to update
     * @param user     requesting update
     * @param <T>      metadata type
     */
    <T extends Metadata> void updateMetadata(
            @NonNull final WidgetMetadataEntity<T> metadata,
            @NonNull final DravevanUser user);
}
