package net.dravevan.common.ui.theme;

import com.vaadin.server.VaadinSession;

/**
 * Keeps the chosen theme in the Vaadin session, so it holds before login and in every tab of the
 * session.
 */
public class SessionThemeStorage implements ThemeStorage {

    private static final long serialVersionUID = 5862591339599412711L;

    private static final String ATTRIBUTE = SessionThemeStorage.class.getName() + ".theme";

    @Override
    public String getTheme() {
        VaadinSession session = VaadinSession.getCurrent();
        return session == null ? null : (String) session.getAttribute(ATTRIBUTE);
    }

    @Override
    public void saveTheme(String theme) {
        VaadinSession session = VaadinSession.getCurrent();
        if (session != null) {
            session.setAttribute(ATTRIBUTE, theme);
        }
    }
}
