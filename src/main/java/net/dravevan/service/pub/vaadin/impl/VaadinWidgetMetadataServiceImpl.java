/*
 * Lets the Vaadin layer read and update per-widget metadata for a given user by passing both calls
 * unchanged to a PrivateWidgetMetadataService supplied through the Lombok builder. It adds no
 * logging or state of its own. Lombok null checks reject null arguments before the delegate is
 * called.
 */
package net.dravevan.service.pub.vaadin.impl;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.system.Metadata;
import net.dravevan.data.schema.system.WidgetMetadataEntity;
import net.dravevan.service.priv.PrivateWidgetMetadataService;
import net.dravevan.service.pub.vaadin.VaadinWidgetMetadataService;

@Slf4j
@Builder
public class VaadinWidgetMetadataServiceImpl implements VaadinWidgetMetadataService {

    /**
     * Required: the Lombok-generated constructor, and so build(), throws NullPointerException if
     * this is not set.
     */
    @NonNull
    private final PrivateWidgetMetadataService privateWidgetMetadataServiceImpl;

    @Override
    public <T extends Metadata> WidgetMetadataEntity<T> getMetadata(@NonNull final String widgetName,
                                                                    @NonNull final Class<?> widgetClass,
                                                                    @NonNull final Class<T> metadataValueClass,
                                                                    @NonNull final DravevanUser dravevanUser) {

        // The type parameter T binds metadataValueClass to the returned entity's value type, so
        // callers get a typed WidgetMetadataEntity without a cast.
        return privateWidgetMetadataServiceImpl.getMetadata(widgetName, widgetClass, metadataValueClass, dravevanUser);
    }

    @Override
    public <T extends Metadata> void updateMetadata(@NonNull final WidgetMetadataEntity<T> widgetMetadata,
                                                    @NonNull final DravevanUser dravevanUser) {

        privateWidgetMetadataServiceImpl.updateMetadata(widgetMetadata, dravevanUser);
    }
}
