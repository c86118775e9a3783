/*
 * Lists two precedence orders between IP and DNS addresses, each paired with a fixed text form
 * returned by getRepresentation.
 */
package net.dravevan.data.schema.job.sync.zabbix;

public enum ZabbixAddressPriority {
    IP("ip > dns"),
    DNS("dns > ip");

    private final String representation;

    ZabbixAddressPriority(final String representation) {
        this.representation = representation;
    }

    public String getRepresentation() {
        return representation;
    }
}
