package net.dravevan.common.ui.event;

import java.io.Serializable;

import lombok.ToString;

import net.dravevan.common.ui.User;

/**
 * Root of the application events. An event carries the user whose action caused it (none for
 * events of the system itself); a view may skip the events of its own user unless the event is
 * marked to ignore the user info.
 */
@ToString
public abstract class AbstractBaseEvent<U extends User<?>> implements Serializable {

    private static final long serialVersionUID = 2451797385312766417L;

    private U userInfo;

    private boolean ignoreUserInfo;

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
