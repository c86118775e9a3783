package org.netxms.client;

import org.netxms.client.objects.AbstractObject;

/**
 * Stand-in for the NetXMS client library (not served by Maven Central): selects objects for
 * {@link NXCSession#findObject(ObjectFilter)}.
 */
@FunctionalInterface
public interface ObjectFilter {

    boolean filter(AbstractObject object);
}
