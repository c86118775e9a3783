/*
 * Builds one ZoneWidget row per ZoneEntity for a lazily filled row list. Every widget gets the
 * same role, event register, API, user and Spring environment that the factory holds. Lombok's
 * generated constructor rejects null for any of the five fields, and build rejects a null zone.
 */
package net.dravevan.ui.widget.zone;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.lazy_rows.LazyRow;
import net.dravevan.ui.widget.lazy_rows.LazyRowFactory;

import org.springframework.core.env.Environment;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@RequiredArgsConstructor
public final class ZoneWidgetFactory implements LazyRowFactory<ZoneEntity> {

    @NonNull
    private final Role role;
    @NonNull
    private final EventListenersRegister eventListenersRegister;
    @NonNull
    private final DravevanApi dravevanApi;
    @NonNull
    private final DravevanUser dravevanUser;
    @NonNull
    private final Environment environment;

    @Override
    public LazyRow<ZoneEntity> build(@NonNull ZoneEntity zone) {
        // Environment is passed before the user here, unlike the field order, so keep this call
        // matched to the ZoneWidget constructor's parameter order.
        return new ZoneWidget(
                role,
                zone,
                eventListenersRegister,
                dravevanApi,
                environment,
                dravevanUser
        );
    }
}
