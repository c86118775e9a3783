package net.dravevan.core.cli.login.states;

import java.util.Comparator;

/**
 * The login states, in the order they are tried when several match.
 */
public enum States {
    AUTH_FAILED,
    INVALID_LOGIN_DETECTED,
    MIKROTIK_VT100_TERMINAL_SETUP,
    MIKROTIK_PASSWORD_CHANGE,
    MIKROTIK_WIZARD,
    PASSWORD_CHANGE_QUERY,
    LICENSE_DISPLAY_QUERY,
    ACCEPT_COMPLEX_STATEMENT,
    ACCEPT_SIMPLE_STATEMENT,
    CISCO_MENU,
    CTRL_PLUS_CHAR_REQUIRED,
    CTRL_PLUS_CHAR_REQUIRED_WITH_BANNER,
    ANY_KEY_REQUIRED,
    ENTER_REQUIRED,
    CHAR_REQUIRED,
    USERNAME_REQUIRED,
    PASSWORD_REQUIRED,
    MENU_DETECTED,
    LOG_MESSAGE_DETECTED,
    PROMPT_DETECTED,
    BANNER_DETECTED,
    UNKNOWN_DATA_RECEIVED;

    private static final Comparator<States> COMPARATOR = Comparator.naturalOrder();

    public static Comparator<States> getComparator() {
        return COMPARATOR;
    }
}
