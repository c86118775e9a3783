/*
 * A tag event subclass with no fields; only its type distinguishes it.
 */
package net.dravevan._new.application.tag.use_case.event;

import lombok.ToString;

@ToString
public class DeviceTagsChangedEvent extends AbstractTagEvent {

    private static final long serialVersionUID = 1284177800731130783L;
}
