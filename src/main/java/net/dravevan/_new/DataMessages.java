/*
 * Fixed human-readable messages for data-layer errors. Each constant stores its text and returns
 * it from toString, so it can be concatenated or logged directly.
 */
package net.dravevan._new;

public enum DataMessages implements Messages {

    CREDENTIALS_NOT_FOUND("Credentials were not found"),
    REMOVE_LAST_DEVICE_CREDENTIALS("Cannot remove last network credential. At least one credential record is needed."),
    CREDENTIALS_USED_BY_INACCESSIBLE_DEVICES("Cannot remove credentials. They are used by inaccessible devices."),
    CREDENTIALS_ALREADY_EXIST("Credentials already exist."),

    CLI_MODE_CHANGE_PASSWORD_NOT_FOUND("CLI mode change password were not found"),
    CLI_MODE_CHANGE_PASSWORD_ALREADY_EXISTS("CLI mode change password already exists"),
    /**
     * Shares its exact text with CREDENTIALS_USED_BY_INACCESSIBLE_DEVICES, so the two print
     * identically and only the constant itself tells them apart.
     */
    CLI_MODE_CHANGE_PASSWORD_USED_BY_INACCESSIBLE_DEVICES("Cannot remove credentials. They are used by inaccessible devices."),

    ZONE_NOT_FOUND("Zone not found"),
    TARGET_ZONE_NOT_FOUND("Target zone not found"),

    TAG_ALREADY_EXISTS("Tag already exists"),
    TAG_NOT_FOUND("Tag were not found"),

    API_TOKEN_NOT_FOUND("API token not found"),
    PUSH_PRESET_NOT_FOUND("Push preset not found"),
    PUSH_RETENTION_NOT_FOUND("Push retention not found");

    private final String text;

    DataMessages(String text) {
        this.text = text;
    }


    /**
     * Returns the stored text instead of the constant name, so concatenating ZONE_NOT_FOUND yields
     * "Zone not found"; name() still gives the identifier.
     */
    @Override
    public String toString() {
        return text;
    }
}
