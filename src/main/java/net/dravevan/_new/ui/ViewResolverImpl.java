/*
 * Picks the view to show by passing the current login state and the navigator's current view to
 * the StateManager, then logs the answer at trace level.
 */
package net.dravevan._new.ui;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.ui.components.DisplayBindNavigator;
import net.dravevan.common.ui.view.View;
import net.dravevan.common.ui.view.ViewResolver;
import net.dravevan.data.SecurityUtils;
import net.dravevan.system.state.StateManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class ViewResolverImpl implements ViewResolver {

    private static final Logger log = LoggerFactory.getLogger(ViewResolverImpl.class);

    @NonNull
    private final StateManager stateManager;

    @Override
    public String getViewName(DisplayBindNavigator navigator) {
        // Read fresh on every call, so a login or logout takes effect at the next resolution.
        boolean logged = SecurityUtils.isLoggedIn();
        View currentView = navigator.getCurrentView();
        String resolvedView = this.stateManager.getViewName(logged, currentView);

        // The current view may be null, so its name is read only when it is present.
        log.trace("Resolved view = '{}'. User logged in = '{}'. Current view = '{}'", resolvedView, logged, currentView == null ? "null" : currentView.getViewName());

        return resolvedView;
    }
}
