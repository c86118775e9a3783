package org.netxms.client.objects;

/**
 * Stand-in for the NetXMS client library (not served by Maven Central): a managed node with its
 * primary host name or address.
 */
public class Node extends AbstractObject {

    private final String primaryName;

    public Node(long objectId, String objectName, String primaryName) {
        super(objectId, OBJECT_NODE, objectName);
        this.primaryName = primaryName;
    }

    public String getPrimaryName() {
        return primaryName;
    }
}
