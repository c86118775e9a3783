/*
 * Decides, for each view instance, whether the current user may open it. Two named views are
 * always open, the "system" view needs only a login, and every other view is decided by
 * StateManager from the user's login state.
 */
package net.dravevan.ui.support;

import com.vaadin.navigator.View;
import com.vaadin.spring.access.ViewInstanceAccessControl;
import com.vaadin.ui.UI;

import lombok.RequiredArgsConstructor;

import net.dravevan._new.ui.AbstractView;
import net.dravevan.data.SecurityUtils;
import net.dravevan.system.state.StateManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class ViewAccessControlHandler implements ViewInstanceAccessControl {

    private static final Logger log = LoggerFactory.getLogger(ViewAccessControlHandler.class);

    private final StateManager stateManager;

    @Override
    public boolean isAccessGranted(UI ui, String beanName, View view) {
        // Every view checked here must be an AbstractView; any other type causes a
        // ClassCastException.
        AbstractView abstractView = (AbstractView) view;

        // The system view skips StateManager entirely: being logged in is enough to open it.
        if (abstractView.getViewName().equals("system")) {
            return SecurityUtils.isLoggedIn();
        }

        // these views are always accessible
        if (abstractView.getViewName().equals("sfp") || abstractView.getViewName().equals("mike")) {
            return true;
        }

        // For example, a logged-out user asking for any other view gets whatever
        // StateManager.isViewAccessAllowed(false, view) returns.
        final boolean loggedIn = SecurityUtils.isLoggedIn();
        final boolean isAccessAllowed = this.stateManager.isViewAccessAllowed(loggedIn, abstractView);

        log.trace("Access allowed = {}. User logged in = {}. Request access to view = {}",
                isAccessAllowed, loggedIn, abstractView.getViewName());

        return isAccessAllowed;
    }
}
