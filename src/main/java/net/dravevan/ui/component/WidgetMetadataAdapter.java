/*
 * Loads and saves a widget's metadata through VaadinWidgetMetadataService for the one user fixed
 * at construction. Both operations first check that the user has an account and that the source
 * reports a widget name, widget class and metadata value class. If a check fails, the call logs a
 * warning and does nothing. Loading pushes the fetched entity into the source; saving pulls the
 * entity from the source, stamps it with the user's account and sends it for update. Exceptions
 * inside both operations are caught, so callers get no signal of failure.
 */
package net.dravevan.ui.component;

import lombok.NonNull;

import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.system.Metadata;
import net.dravevan.data.schema.system.WidgetMetadataEntity;
import net.dravevan.service.pub.vaadin.VaadinWidgetMetadataService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetMetadataAdapter {

    private static final Logger log = LoggerFactory.getLogger(WidgetMetadataAdapter.class);

    @NonNull
    private final VaadinWidgetMetadataService service;

    @NonNull
    private final DravevanUser dravevanUser;

    /**
     * A null source fails Lombok's check, which runs before the try block, so that
     * NullPointerException is not swallowed.
     */
    public <T extends Metadata> void loadMetadata(@NonNull HasWidgetMetadata<T> source) {
        try {
            if (validateUserInfo(dravevanUser) && validateMetadataSource(source)) {
                // Validation runs first, so the service lookup never receives a null name or
                // class.
                source.load(service.getMetadata(source.getWidgetName(), source.getWidgetClass(), source.getMetadataValueClass(), dravevanUser));
            }
        } catch (Exception e) {
            // failures while loading metadata are silently ignored
        }
    }

    public <T extends Metadata> void saveMetadata(@NonNull HasWidgetMetadata<T> source) {
        try {
            if (validateUserInfo(dravevanUser) && validateMetadataSource(source)) {
                WidgetMetadataEntity<T> metadata = source.get();
                // Whatever account the widget's entity carried is replaced by the current user's
                // account before the update.
                metadata.setAccount(dravevanUser.getAccount());
                service.updateMetadata(metadata, dravevanUser);
            }
        } catch (Exception e) {
            // Unlike loading, save failures are logged, but only at debug level, and the caller
            // still sees no exception.
            log.debug("Failed to save widget metadata", e);
        }
    }

    private boolean validateUserInfo(DravevanUser dravevanUser) {
        // Only the account is checked; a user with a null account can neither load nor save
        // metadata.
        boolean valid = dravevanUser.getAccount() != null;
        if (!valid)
            log.warn("[validateUserInfo] DravevanUser is not valid. Account is null");

        return valid;
    }

    private <T extends Metadata> boolean validateMetadataSource(HasWidgetMetadata<T> source) {
        boolean valid = (source.getWidgetClass() != null && source.getWidgetName() != null && source.getMetadataValueClass() != null);
        if (!valid) {
            log.warn("[validateMetadataSource] WidgetMetadata source is not valid. WidgetClass = '{}'. WidgetName = '{}'. MetadataValueClass = '{}'",
                    source.getWidgetClass(), source.getWidgetName(), source.getMetadataValueClass());
        }

        return valid;
    }

    public WidgetMetadataAdapter(@NonNull final VaadinWidgetMetadataService service, @NonNull final DravevanUser dravevanUser) {
        this.service = service;
        this.dravevanUser = dravevanUser;
    }
}
