package org.netxms.client.objects;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the NetXMS client library (not served by Maven Central): an object of the NetXMS
 * object tree with its class, name and child objects.
 */
public abstract class AbstractObject {

    public static final int OBJECT_GENERIC = 0;
    public static final int OBJECT_NODE = 2;
    public static final int OBJECT_CONTAINER = 5;
    public static final int OBJECT_ZONE = 6;

    private final long objectId;
    private final int objectClass;
    private final String objectName;
    private final List<AbstractObject> children = new ArrayList<>();

    protected AbstractObject(long objectId, int objectClass, String objectName) {
        this.objectId = objectId;
        this.objectClass = objectClass;
        this.objectName = objectName;
    }

    public long getObjectId() {
        return objectId;
    }

    public int getObjectClass() {
        return objectClass;
    }

    public String getObjectName() {
        return objectName;
    }

    /**
     * Direct children of the given class; -1 selects children of every class.
     */
    public Set<AbstractObject> getAllChildren(int objectClass) {
        Set<AbstractObject> result = new LinkedHashSet<>();
        for (AbstractObject child : children) {
            if (objectClass == -1 || child.getObjectClass() == objectClass) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Called by the session while it builds the object tree.
     */
    public void addChild(AbstractObject child) {
        children.add(child);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + objectId + ", name='" + objectName + "'}";
    }
}
