/*
 * Stores documentation link strings as plain JavaBean properties, each with one setter that
 * overwrites its field and one getter that returns it unchanged. Values are taken as given, with
 * no check, trimming or default, so a read returns exactly what the last setter call or direct
 * field write left, or null.
 */
package net.dravevan;

/**
 * Holds documentation link strings, each set from outside. Nothing here has a default, so any link
 * never set reads as null. Fields are package-private, so code in net.dravevan can bypass the
 * setters.
 */
public class DocumentationProperties {

    /**
     * Each field pairs with a setter and a getter named by set or get plus the field name with its
     * first letter capitalised, which is the JavaBeans property naming pattern.
     */
    String whatAreZonesLink;
    String howDravevanStoresBackupsLink;
    /**
     * Unlike its neighbours, this name has no Link suffix, so its setter and getter lack it too; a
     * lookup by a Link-suffixed name will not match this property.
     */
    String howDoBackupFiltersWork;
    String configSearchSyntaxHelpLink;
    String cliModeHelpLink;
    String deviceModeTableLink;
    String pushCommandsParsingLink;
    String outputGroupsHelpLink;
    String netxmsContainersLink;
    String zabbixGroupsLink;
    String prtgTagsAndNodesLink;
    String observiumGroupsLink;
    String librenmsGroupsLink;
    String slackSettingsLink;
    String deviceAccessLink;
    String authenticationMethodsLink;
    String accessRolesLink;
    String sensitiveDataStrippingLink;

    /*
     *
     * SETTERS
     *
     */

    public void setWhatAreZonesLink(final String whatAreZonesLink) {
        // Assignment replaces any earlier value; passing null clears the link, and an empty string
        // is kept as is rather than turned into null.
        this.whatAreZonesLink = whatAreZonesLink;
    }

    /**
     * By JavaBeans rules the property name here is howDravevanStoresBackupsLink: set is dropped
     * and the next letter is lowered.
     */
    public void setHowDravevanStoresBackupsLink(final String howDravevanStoresBackupsLink) {
        this.howDravevanStoresBackupsLink = howDravevanStoresBackupsLink;
    }

    public void setHowDoBackupFiltersWork(final String howDoBackupFiltersWork) {
        this.howDoBackupFiltersWork = howDoBackupFiltersWork;
    }

    public void setConfigSearchSyntaxHelpLink(final String configSearchSyntaxHelpLink) {
        this.configSearchSyntaxHelpLink = configSearchSyntaxHelpLink;
    }

    public void setCliModeHelpLink(final String cliModeHelpLink) {
        this.cliModeHelpLink = cliModeHelpLink;
    }

    public void setDeviceModeTableLink(final String deviceModeTableLink) {
        this.deviceModeTableLink = deviceModeTableLink;
    }

    public void setPushCommandsParsingLink(final String pushCommandsParsingLink) {
        this.pushCommandsParsingLink = pushCommandsParsingLink;
    }

    public void setOutputGroupsHelpLink(final String outputGroupsHelpLink) {
        this.outputGroupsHelpLink = outputGroupsHelpLink;
    }

    public void setNetxmsContainersLink(final String netxmsContainersLink) {
        this.netxmsContainersLink = netxmsContainersLink;
    }

    public void setZabbixGroupsLink(final String zabbixGroupsLink) {
        this.zabbixGroupsLink = zabbixGroupsLink;
    }

    public void setPrtgTagsAndNodesLink(final String prtgTagsAndNodesLink) {
        this.prtgTagsAndNodesLink = prtgTagsAndNodesLink;
    }

    public void setObserviumGroupsLink(final String observiumGroupsLink) {
        this.observiumGroupsLink = observiumGroupsLink;
    }

    public void setLibrenmsGroupsLink(final String librenmsGroupsLink) {
        this.librenmsGroupsLink = librenmsGroupsLink;
    }

    public void setSlackSettingsLink(final String slackSettingsLink) {
        this.slackSettingsLink = slackSettingsLink;
    }

    public void setDeviceAccessLink(final String deviceAccessLink) {
        this.deviceAccessLink = deviceAccessLink;
    }

    public void setAuthenticationMethodsLink(final String authenticationMethodsLink) {
        this.authenticationMethodsLink = authenticationMethodsLink;
    }

    public void setAccessRolesLink(final String accessRolesLink) {
        this.accessRolesLink = accessRolesLink;
    }

    public void setSensitiveDataStrippingLink(final String sensitiveDataStrippingLink) {
        // Adding a link means adding a field, a setter and a getter, kept in the same naming
        // pattern so both accessors map to one property.
        this.sensitiveDataStrippingLink = sensitiveDataStrippingLink;
    }

    /*
     *
     * GETTERS
     *
     */

    public String getWhatAreZonesLink() {
        // Getters hand back the stored String reference; since String is immutable, callers cannot
        // alter the held value through it.
        return whatAreZonesLink;
    }

    public String getHowDravevanStoresBackupsLink() {
        return howDravevanStoresBackupsLink;
    }

    public String getHowDoBackupFiltersWork() {
        // This is the read side of the property without a Link suffix, paired only with
        // setHowDoBackupFiltersWork.
        return howDoBackupFiltersWork;
    }

    public String getConfigSearchSyntaxHelpLink() {
        return configSearchSyntaxHelpLink;
    }

    public String getCliModeHelpLink() {
        return cliModeHelpLink;
    }

    public String getDeviceModeTableLink() {
        return deviceModeTableLink;
    }

    public String getPushCommandsParsingLink() {
        return pushCommandsParsingLink;
    }

    public String getOutputGroupsHelpLink() {
        return outputGroupsHelpLink;
    }

    public String getNetxmsContainersLink() {
        return netxmsContainersLink;
    }

    public String getZabbixGroupsLink() {
        return zabbixGroupsLink;
    }

    public String getPrtgTagsAndNodesLink() {
        return prtgTagsAndNodesLink;
    }

    public String getObserviumGroupsLink() {
        return observiumGroupsLink;
    }

    public String getLibrenmsGroupsLink() {
        return librenmsGroupsLink;
    }

    public String getSlackSettingsLink() {
        return slackSettingsLink;
    }

    public String getDeviceAccessLink() {
        return deviceAccessLink;
    }

    public String getAuthenticationMethodsLink() {
        return authenticationMethodsLink;
    }

    public String getAccessRolesLink() {
        return accessRolesLink;
    }

    public String getSensitiveDataStrippingLink() {
        // Like every getter here, this returns null when its field was never set, so callers
        // building a URL from it must handle null.
        return sensitiveDataStrippingLink;
    }
}
