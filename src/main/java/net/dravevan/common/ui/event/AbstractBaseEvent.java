package net.dravevan.common.ui.event;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.common.ui.User;

import org.springframework.context.ApplicationEvent;

/**
 * Root of the application events. An event carries the user whose action caused it (none for
 * events of the system itself); a view may skip the events of its own user unless the event is
 * marked to ignore the user info. It is pushed to the open UIs unless marked not to, after the
 * current transaction commits unless marked not to wait for it.
 */
@ToString
public abstract class AbstractBaseEvent<U extends User<?>> extends ApplicationEvent {

    private static final long serialVersionUID = 2451797385312766417L;

    /**
     * When the event was created, in milliseconds since the epoch.
     */
    protected final long createTime = System.currentTimeMillis();

    private U userInfo;

    private boolean ignoreUserInfo;

    @Getter
    @Setter
    private boolean pushToUi = true;

    @Getter
    @Setter
    private boolean txSyncBeforePush = true;

    /**
     * The events are published without a source; the event is its own.
     */
    protected AbstractBaseEvent() {
        super(Boolean.TRUE);
        this.source = this;
    }

    /**
     * Sets the user that caused the event and returns this event, for chaining on publication.
     */
    public AbstractBaseEvent<U> withUserInfo(final User<?> userInfo) {
        setUserInfo(userInfo);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void setUserInfo(final User<?> userInfo) {
        this.userInfo = (U) userInfo;
    }

    public U getUserInfo() {
        return userInfo;
    }

    public boolean hasUserInfo() {
        return userInfo != null;
    }

    public boolean isIgnoreUserInfo() {
        return ignoreUserInfo;
    }

    public void setIgnoreUserInfo(final boolean ignoreUserInfo) {
        this.ignoreUserInfo = ignoreUserInfo;
    }
}
