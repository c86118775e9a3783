/*
 * A one-time data change run against a group, which may throw PatchingException.
 */
package net.dravevan.system.bootstrap.boot.patch;

import net.dravevan.data.schema.system.GroupEntity;

public interface DataPatch {

    void patch(GroupEntity group) throws PatchingException;

}
