/*
 * Logs out the current user when another session changes the same system account. Spring creates
 * one handler per Vaadin session and injects the authentication support and navigator through the
 * constructor. onEvent runs a chain of early returns: null event, an entity that is not an
 * account, no authentication support, no logged account, a different account id, and a change made
 * from this same session. Only an event that passes every check logs the user out and then
 * navigates to the empty view. Any exception thrown inside the try block is logged and swallowed,
 * so a failed check never logs anyone out.
 */
package net.dravevan._new.ui.event.handler;

import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.VaadinSessionScope;

import java.io.Serializable;
import java.util.Objects;

import net.dravevan.common.ui.components.DisplayBindNavigator;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.data.SecurityUtils;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.ui.support.AuthenticationSupport;
import net.dravevan.unsorted.event.EntitySetChangeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles potential password or privileges changes for the currently logged in user.
 * <p>
 * Whenever a change of the current user's account is detected from another session, the user is logged out
 * immediately and redirected.
 */
@SpringComponent
@VaadinSessionScope
public class UserCredentialsChangedHandler implements EventListener<EntitySetChangeEvent>, Serializable {

    private static final long serialVersionUID = -1957061932529140605L;

    private static final Logger log = LoggerFactory.getLogger(UserCredentialsChangedHandler.class);

    /**
     * Both collaborators are needed only at the end of onEvent, where logout runs before
     * navigation.
     */
    private final AuthenticationSupport authenticationSupport;
    private final DisplayBindNavigator navigator;

    @Override
    public void onEvent(EntitySetChangeEvent event) {
        if (Objects.isNull(event)) {
            log.warn("Null EntitySetChangeEvent received.");
            return;
        }

        // instanceof is false for a null entity, so an event with no entity also returns here.
        if (!(event.getEntity() instanceof SystemAccountEntity)) {
            log.debug("EntitySetChangeEvent received but entity is not instance of SystemAccount.");
            return;
        }

        if (Objects.isNull(this.authenticationSupport)) {
            log.warn("EntitySetChangeEvent triggered but authenticationSupport is null. Did serialization happen?");
            return;
        }

        try {
            SystemAccountEntity systemAccountEntity = (SystemAccountEntity) event.getEntity();
            // A userInfo that is not a DravevanUser, or a null one dereferenced below, throws; the
            // catch block logs it and no logout happens.
            DravevanUser userInfo = event.getUserInfo();
            // The session id and the account are read from SecurityUtils when the event is
            // handled, not taken from the event.
            String currentUserSessionId = SecurityUtils.getUserSessionId();
            SystemAccountEntity currentUserAccount = SecurityUtils.getLoggedAccount();

            if (currentUserAccount == null || systemAccountEntity == null) {
                log.debug("EntitySetChangeEvent triggered but current user (VAADIN) or event payload is NULL.");
                return;
            }

            Long currentUserId = currentUserAccount.getId();
            Long eventUserId = systemAccountEntity.getId();
            // Accounts are compared by id, not by reference. For example, current id 7 and event
            // id 7 continue, while event id 9 returns. A null current id throws here and lands in
            // the catch block.
            if (!currentUserId.equals(eventUserId)) {
                log.debug("EntitySetChangeEvent triggered but user target is different.");
                return;
            }

            // A change made from the session that runs this handler keeps that session logged in.
            // Objects.equals also treats two null session ids as a match.
            if (Objects.equals(userInfo.getSessionId(), currentUserSessionId)) {
                log.debug("EntitySetChangeEvent triggered and matched currently logged user, logout suppressed.");
                return;
            }

            log.debug("EntitySetChangeEvent matched logged user -> logging out User: '{}' on session: '{}'", systemAccountEntity.getUsername(), currentUserSessionId);

            // The session is logged out first, and only then is the empty view name requested from
            // the navigator.
            this.authenticationSupport.logout();
            this.navigator.navigateTo("");
        } catch (Exception e) {
            log.error("An unexpected error occurred while handling EntitySetChangeEvent.", e);
        }
    }

    /**
     * Neither argument is null-checked here. onEvent guards only a null authentication support.
     */
    public UserCredentialsChangedHandler(final AuthenticationSupport authenticationSupport, final DisplayBindNavigator navigator) {
        this.authenticationSupport = authenticationSupport;
        this.navigator = navigator;
    }
}
