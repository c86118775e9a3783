package net.dravevan.common.ui.event.interceptor;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.ui.User;
import net.dravevan.common.ui.event.AbstractBaseEvent;

/**
 * Stops the events that the view's own user caused, unless the event is marked to ignore its
 * user info.
 */
@RequiredArgsConstructor
public class OwnEventIgnoringInterceptor implements EventInterceptor<AbstractBaseEvent<?>> {

    private static final long serialVersionUID = -7035009640342101446L;

    @NonNull
    private final User<?> currentUser;

    @Override
    public boolean intercept(AbstractBaseEvent<?> event) {
        return event.hasUserInfo() && !event.isIgnoreUserInfo() && Objects.equals(event.getUserInfo(), currentUser);
    }
}
