/*
 * Maps device families to the command that enters configuration mode. toString returns that
 * command text instead of the constant name, and several constants share the same text, such as
 * config.
 */
package net.dravevan.core.cli.constants;

public enum DeviceConfigureCommand {
    GENERIC("configure"),
    
    GENERIC_TERMINAL("configure terminal"),

    ADVA_MRV("configuration"),

    ARRAY("config terminal"),

    AUDIOCODES_MEDIANT("configure system"),

    AVIAT_WTM("config"),

    CASA_CMTS("config"),
    
    CISCO_ASATD("enable"),

    DCN_SWITCH("config"),

    HP_MSM_CONTROLLER("config"),

    HUAWEI_OLT("config"),

    FIBERHOME("config"),
    
    FIBERSTORE("config"),

    PLANET("config"),
    
    UFIBER("sudo su"),

    RUCKUS_SMARTOS("config"),
    
    TELCOSYS_TMARC("config"),
    
    BDCOM_OLT("config")
    ;

    private final String valueAsString;

    /**
     * The command text is fixed per constant at declaration and never changes.
     */
    DeviceConfigureCommand(final String valueAsString) { this.valueAsString = valueAsString; }

    @Override
    public String toString() {
        // toString returns the command text, so printing or concatenating a constant yields the
        // command to type.
        return valueAsString;
    }
}
