/*
 * Abstract base that joins the generic service base with the SystemService tag, passing the Spring
 * application context up unchanged.
 */
package net.dravevan.system.service;

import org.springframework.context.ApplicationContext;

/**
 * Basic implementation of {@link SystemService}
 *
 */
public abstract class AbstractSystemService extends AbstractService implements SystemService {

    public AbstractSystemService(ApplicationContext appContext) {
        super(appContext);
    }
}
