package org.netxms.client.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NetXMS client library (not served by Maven Central): a zone with the nodes
 * that proxy for it.
 */
public class Zone extends AbstractObject {

    private final List<AbstractObject> proxyNodes = new ArrayList<>();

    public Zone(long objectId, String objectName) {
        super(objectId, OBJECT_ZONE, objectName);
    }

    public List<AbstractObject> getProxyNodes() {
        return proxyNodes;
    }
}
