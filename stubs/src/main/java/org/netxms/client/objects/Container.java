package org.netxms.client.objects;

/**
 * Stand-in for the NetXMS client library (not served by Maven Central): a container that groups
 * nodes and other containers.
 */
public class Container extends AbstractObject {

    public Container(long objectId, String objectName) {
        super(objectId, OBJECT_CONTAINER, objectName);
    }
}
