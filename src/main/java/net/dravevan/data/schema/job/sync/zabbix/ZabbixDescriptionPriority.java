/*
 * Lists two precedence orders among visible name, hostname and DNS; each keeps a fixed text form,
 * and DNS always comes last.
 */
package net.dravevan.data.schema.job.sync.zabbix;

public enum ZabbixDescriptionPriority {
    VISIBLE_NAME("visible name > hostname > dns"),
    HOSTNAME("hostname > visible name > dns");

    private final String representation;

    ZabbixDescriptionPriority(final String representation) {
        this.representation = representation;
    }

    public String getRepresentation() {
        return representation;
    }
}
