/*
 * Lists the three kinds of zone proxy, each paired with a display caption that getCaption returns.
 */
package net.dravevan.data.schema.zone;

public enum ProxyType {

    EMBEDDED("Embedded"),
    REMOTE_CORE("Remote core"),
    NETXMS_AGENT("NetXMS agent");

    private final String caption;

    ProxyType(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }
}
