/*
 * Maps device families to the command sent to gain a privileged or full command shell. toString
 * returns that command text instead of the constant name, so a constant can be concatenated
 * directly into output. Some texts match those in the configure enum, for example config and
 * configure.
 */
package net.dravevan.core.cli.constants;

public enum DeviceEnableCommand {

    GENERIC("enable"),

    LINUX_GENERIC("sudo su"),

    CISCO_FIRELINUX("connect fxos"),

    CISCO_ASATD("system support diagnostic-cli"),

    CITRIX_NETSCALER("shell"),
    
    CHECKPOINT("expert"),
    
    DATACOM("config"),
    
    EXABLAZE("configure"),
    
    HARMONIC("configure"),

    F5_TMOS("tmsh"),
    
    H3C("system-view"),
    
    HALON_SECURITYROUTER("configure"),

    IPTUBE("config"),

    JUNOS("cli"),
    
    NETELASTIC("config terminal"),
    
    NETONIX("..."),
    
    MOXA("configure terminal"),

    PANOS("configure"),
    
    RUCKUS_SMARTOS("enable force"),

    PULSE_SECURE_VTM("zcli"),

    UBNT_EDGEOS("configure"),
    
    VYATTA("configure"),

    VYOS("configure"),

    METASWITCH("config"),

    RIBBON_APOLLO("configure"),
    
    SONICWALL("config"),
    
    CIENA_SAOS("config"),
    
    CISCO_VIPTELA("config");

    private final String valueAsString;

    /**
     * Each constant stores its command text once here, and the field is final.
     */
    DeviceEnableCommand(final String valueAsString) {
        this.valueAsString = valueAsString;
    }

    @Override
    public String toString() {
        // Returns the command text rather than the constant name, so name() must be used for
        // lookups by constant name.
        return valueAsString;
    }
}
