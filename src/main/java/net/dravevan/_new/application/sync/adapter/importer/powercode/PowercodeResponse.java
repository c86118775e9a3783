/*
 * Plain mutable holder that Jackson fills through its setters from the Powercode reply;
 * PowercodeImporter treats a statusCode of 0 as success, uses message only in error text, and
 * turns each equipment entry into a device. Fields absent from the reply stay null.
 */
package net.dravevan._new.application.sync.adapter.importer.powercode;

import java.util.Collection;

public class PowercodeResponse {
    private String message;
    private Integer statusCode;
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
        return this.message;
    }

    public Integer getStatusCode() {
        return this.statusCode;
    }

    public Collection<Equipment> getEquipment() {
        return this.equipment;
    }
}
