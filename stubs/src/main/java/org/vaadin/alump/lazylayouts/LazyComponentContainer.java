package org.vaadin.alump.lazylayouts;

import com.vaadin.ui.Component;

/**
 * Stand-in for the lazy layouts add-on (not served by Maven Central): a container that asks its
 * provider for more components until lazy loading is disabled.
 */
public interface LazyComponentContainer {

    void addComponent(Component component);

    void disableLazyLoading();
}
