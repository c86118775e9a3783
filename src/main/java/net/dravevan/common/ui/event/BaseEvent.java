package net.dravevan.common.ui.event;

import net.dravevan.common.ui.User;

/**
 * Older name of {@link AbstractBaseEvent}, kept for the events that still extend it.
 */
public abstract class BaseEvent<U extends User<?>> extends AbstractBaseEvent<U> {

    private static final long serialVersionUID = -4399046404375744170L;
}
