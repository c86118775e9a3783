/*
 * Holds the texts for licensing and zone errors. Each constant stores its sentence, and toString
 * returns that text in place of the constant name.
 */
package net.dravevan._new;

import net.dravevan.common.lang.Messages;

public enum LicensingMessages implements Messages {
    // errors
    COMMUNICATION_ERROR("Communication error with licensing server"),
    SERVER_UNREACHABLE("Licensing server is unreachable"),
    LICENSE_KEY_EXCEEDED("Not enough seats on licensing key"),
    LICENSE_KEY_NOT_FOUND("License key not found"),

    NAME_DUPLICITY("Zone with given name already exists"),
    NUMBER_DUPLICITY("Zone with given number already exists"),
    NAME_AND_NUMBER_DUPLICITY("Zone with given name and number already exists"),
    ZONE_NOT_FOUND("Zone not found"),
    DEFAULT_ZONE_REMOVAL_FORBIDDEN("Cannot remove the default zone"),
    DEVICE_ALREADY_EXIST("Can't remove zone and move device(s). Target zone already contains device(s) with same address"),
    NEW_ZONE_NOT_FOUND("Can't remove zone and move devices. New target zone not found");

    private final String text;

    LicensingMessages(String s) {
        this.text = s;
    }

    @Override
    public String toString() {
        // Concatenation, logging and String.valueOf therefore show the sentence, not the name;
        // name() still gives the identifier.
        return this.text;
    }
}
