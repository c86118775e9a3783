package org.vaadin.alump.lazylayouts;

import java.io.Serializable;

/**
 * Stand-in for the lazy layouts add-on (not served by Maven Central): a request for more
 * components, naming the container to fill.
 */
public class LazyComponentRequestEvent implements Serializable {

    private final LazyComponentContainer componentContainer;

    public LazyComponentRequestEvent(LazyComponentContainer componentContainer) {
        this.componentContainer = componentContainer;
    }

    public LazyComponentContainer getComponentContainer() {
        return componentContainer;
    }
}
