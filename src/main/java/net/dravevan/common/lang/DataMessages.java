/*
 * Enum of fixed message texts for credential, CLI password, zone, tag, token and push lookups and
 * removals. Each constant stores its text, and toString returns that text instead of the constant
 * name, so printing or concatenating a constant yields the message.
 */
package net.dravevan.common.lang;

public enum DataMessages implements Messages {

    CREDENTIALS_NOT_FOUND("Credentials were not found"),
    REMOVE_LAST_DEVICE_CREDENTIALS("Cannot remove last network credential. At least one credential record is needed."),
    CREDENTIALS_USED_BY_INACCESSIBLE_DEVICES("Cannot remove credentials. They are used by inaccessible devices."),
    CREDENTIALS_ALREADY_EXIST("Credentials already exist."),

    CLI_MODE_CHANGE_PASSWORD_NOT_FOUND("CLI mode change password were not found"),
    CLI_MODE_CHANGE_PASSWORD_ALREADY_EXISTS("CLI mode change password already exists"),
    CLI_MODE_CHANGE_PASSWORD_USED_BY_INACCESSIBLE_DEVICES("Cannot remove credentials. They are used by inaccessible devices."),

    ZONE_NOT_FOUND("Zone not found"),
    DEFAULT_ZONE_UNREMOVABLE("Cannot remove the default zone"),
    TARGET_ZONE_NOT_FOUND("Target zone not found"),
    TAG_ALREADY_EXISTS("Tag already exists"),
    TAG_NOT_FOUND("Tag were not found"),
    API_TOKEN_NOT_FOUND("API token not found"),
    PUSH_PRESET_NOT_FOUND("Push preset not found"),
    PUSH_RETENTION_NOT_FOUND("Push retention not found");

    private final String text;

    DataMessages(final String text) {
        this.text = text;
    }

    /**
     * name() still returns the constant name, so code that needs valueOf round-trips must use
     * name, not toString.
     */
    @Override
    public String toString() {
        return this.text;
    }
}
