/*
 * Checked exception that the Zabbix client and importer use to report failures, with a readable
 * message and an optional cause.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.zabbix;

public class ZabbixImporterException extends Exception {


    private static final long serialVersionUID = -5887787273154780111L;

    public ZabbixImporterException(String message) {
        super(message);
    }

    public ZabbixImporterException(String message, Exception cause) {
        super(message, cause);
    }
}
