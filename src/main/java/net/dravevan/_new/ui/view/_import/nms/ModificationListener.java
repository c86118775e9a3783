/*
 * Serializable no-argument callback interface, implementable as a lambda or method reference.
 */
package net.dravevan._new.ui.view._import.nms;

import java.io.Serializable;

@FunctionalInterface
public interface ModificationListener extends Serializable {

    void onModified();
}
