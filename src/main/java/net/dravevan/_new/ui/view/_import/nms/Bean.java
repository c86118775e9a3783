/*
 * Serializable beans that copy themselves and check for changes against another bean of their own
 * type.
 */
package net.dravevan._new.ui.view._import.nms;

import java.io.Serializable;

import lombok.NonNull;

public interface Bean<T extends Bean<T>> extends Serializable {

    T cloneBean();

    boolean isModified(@NonNull T toCompareBean);

}
