package org.vaadin.alump.lazylayouts;

import java.io.Serializable;

/**
 * Stand-in for the lazy layouts add-on (not served by Maven Central): called when the container
 * wants more components.
 */
@FunctionalInterface
public interface LazyComponentProvider extends Serializable {

    void onLazyComponentRequest(LazyComponentRequestEvent event);
}
