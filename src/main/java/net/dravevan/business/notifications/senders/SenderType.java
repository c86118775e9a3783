package net.dravevan.business.notifications.senders;

/**
 * Enum containing all implemented notification senders ( notification mediums )
 *
 */
public enum SenderType {

    /**
     * Display names, read through getName in log and init messages.
     */
    EMAIL("Email"),
    SLACK("Slack"),
    PUSHOVER("Pushover");

    private final String name;

    SenderType(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
