package org.netxms.client.objects;

/**
 * Stand-in for the NetXMS client library (not served by Maven Central): a managed node with its
 * primary host name or address.
 */
public class Node extends AbstractObject {

    private final String primaryName;
    private final boolean agent;
    private final boolean agentReachable;

    public Node(long objectId, String objectName, String primaryName) {
        this(objectId, objectName, primaryName, false, false);
    }

    public Node(long objectId, String objectName, String primaryName, boolean agent, boolean agentReachable) {
        super(objectId, OBJECT_NODE, objectName);
        this.primaryName = primaryName;
        this.agent = agent;
        this.agentReachable = agentReachable;
    }

    public boolean hasAgent() {
        return agent;
    }

    public boolean isAgentReachable() {
        return agentReachable;
    }

    public String getPrimaryName() {
        return primaryName;
    }
}
