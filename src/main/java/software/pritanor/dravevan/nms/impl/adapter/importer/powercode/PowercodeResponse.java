/*
 * Plain bean that Jackson fills from the Powercode JSON reply; PowercodeImporter treats a
 * statusCode of 0 as success, shows message on failure and turns each equipment entry into a
 * device.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.powercode;

import java.util.Collection;

public class PowercodeResponse {

    private String message;

    private Integer statusCode;

    /**
     * May be null when the reply has no equipment key; the importer treats null and empty the
     * same.
     */
    private Collection<Equipment> equipment;

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setStatusCode(final Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setEquipment(final Collection<Equipment> equipment) {
        this.equipment = equipment;
    }

    public String getMessage() {
        return message;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public Collection<Equipment> getEquipment() {
        return equipment;
    }
}
