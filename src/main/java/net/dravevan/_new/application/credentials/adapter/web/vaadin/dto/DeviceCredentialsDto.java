/*
 * Mutable holder for one set of device credentials in the web layer, with plain getters and
 * setters that do no checks. Its text form reports the password and SSH key only by their lengths,
 * so logging an instance shows how long each secret is but never its content.
 */
package net.dravevan._new.application.credentials.adapter.web.vaadin.dto;

import java.util.Objects;

import net.dravevan.data.schema.credentials.CredentialsType;

public class DeviceCredentialsDto {

    private long id;
    private CredentialsType credentialsType;
    private String username;
    private String password;
    private String sshKey;
    private String description;
    private boolean highSecurityMode;
    private int usedByDevices;
    private int boundToDevices;

    @Override
    public String toString() {
        // A null password or SSH key counts as length 0, so a missing secret and an empty one
        // print the same; for example, password "abc" gives passwordLength=3.
        int passwordLength = Objects.isNull(password) ? 0 : password.length();
        int sshKeyLength = Objects.isNull(sshKey) ? 0 : sshKey.length();

        // The label reads CredentialsDto, not the class name, and password and sshKey themselves
        // are never appended, only the two lengths computed above.
        return "CredentialsDto{" +
                "id=" + id +
                ", credentialsType=" + credentialsType +
                ", username='" + username + '\'' +
                ", description='" + description + '\'' +
                ", highSecurityMode=" + highSecurityMode +
                ", usedByDevices=" + usedByDevices +
                ", boundToDevices=" + boundToDevices +
                ", passwordLength=" + passwordLength +
                ", sshKeyLength=" + sshKeyLength +
                '}';
    }

    public long getId() {
        return id;
    }

    public CredentialsType getCredentialsType() {
        return credentialsType;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Unlike toString, this returns the raw secret.
     */
    public String getPassword() {
        return password;
    }

    public String getSshKey() {
        return sshKey;
    }

    public String getDescription() {
        return description;
    }

    public boolean isHighSecurityMode() {
        return highSecurityMode;
    }

    public int getUsedByDevices() {
        return usedByDevices;
    }

    public int getBoundToDevices() {
        return boundToDevices;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setCredentialsType(final CredentialsType credentialsType) {
        this.credentialsType = credentialsType;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setSshKey(final String sshKey) {
        this.sshKey = sshKey;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setHighSecurityMode(final boolean highSecurityMode) {
        this.highSecurityMode = highSecurityMode;
    }

    public void setUsedByDevices(final int usedByDevices) {
        this.usedByDevices = usedByDevices;
    }

    public void setBoundToDevices(final int boundToDevices) {
        this.boundToDevices = boundToDevices;
    }
}
