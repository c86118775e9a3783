/*
 * Holds one RADIUS server configuration as a JPA entity in the radius_config table: ports,
 * address, protocol and shared secret. discard resets the fields to a baseline that isDefault
 * recognizes, and isConfigured checks that every connection field is present. copy makes a
 * separate duplicate that keeps the id and creation time.
 */
package net.dravevan.data.schema.account.radius;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import net.dravevan.data.Configurable;
import net.dravevan.data.Copyable;
import net.dravevan.data.schema.AbstractConfig;

import software.pritanor.jpa.CryptoAttributeConverter;
import software.pritanor.dravevan.common.aaa.spi.data.RadiusAuthProtocol;

@Entity
@Table(name = "radius_config")
@EqualsAndHashCode
public class RadiusConfigEntity extends AbstractConfig implements Copyable, Configurable {

    private static final long serialVersionUID = 4270242414515519104L;

    @Column(nullable = false)
    @Getter
    @Setter
    private Boolean enabled = false;

    @Column(name = "server_address")
    @Getter
    @Setter
    private String serverAddress;

    /**
     * Encrypted before it is persisted to the database
     */
    @Column(name = "shared_secret")
    @Convert(converter = CryptoAttributeConverter.class)
    @Getter
    @Setter
    private String sharedSecret;

    @Column(name = "auth_port")
    @Getter
    @Setter
    private Integer authPort;

    @Column(name = "auth_protocol", nullable = false)
    @Enumerated(EnumType.STRING)
    @Getter
    @Setter
    private RadiusAuthProtocol authProtocol;

    @Column(name = "acct_port")
    @Getter
    @Setter
    private Integer acctPort;

    /**
     * Resets to the baseline of disabled, every connection field null and protocol CHAP, after
     * which isDefault returns true; the id and creation time are left as they were.
     */
    @Override
    public void discard() {
        this.enabled = false;
        this.serverAddress = null;
        this.sharedSecret = null;
        this.authPort = null;
        this.authProtocol = RadiusAuthProtocol.CHAP;
        this.acctPort = null;
    }

    @Override
    public boolean isDefault() {
        // Default means nothing is set beyond the baseline: enabled false, CHAP, and every port,
        // address and secret null gives true, while setting only authPort to 1812 gives false.
        boolean auth = authPort == null && RadiusAuthProtocol.CHAP.equals(authProtocol);
        boolean connect = serverAddress == null && acctPort == null && sharedSecret == null;
        return !enabled && auth && connect;
    }

    @Override
    public boolean isConfigured() {
        // Configured ignores the enabled flag, so a disabled entity with both ports, the protocol,
        // the address and the secret all set still counts as configured.
        boolean auth = authPort != null && Objects.nonNull(authProtocol);
        boolean connect = serverAddress != null && sharedSecret != null && acctPort != null;
        return auth && connect;
    }

    @Override
    public RadiusConfigEntity copy() {
        // The Lombok equals compares only the fields declared in this class, and all six are
        // copied, so the copy equals the original.
        final RadiusConfigEntity radiusConfigEntity = new RadiusConfigEntity();
        radiusConfigEntity.setId(this.id);
        radiusConfigEntity.setCreateTime(this.createTime);

        radiusConfigEntity.setEnabled(this.enabled);
        radiusConfigEntity.setAcctPort(this.acctPort);
        radiusConfigEntity.setAuthPort(this.authPort);
        radiusConfigEntity.setAuthProtocol(this.authProtocol);
        radiusConfigEntity.setServerAddress(this.serverAddress);
        radiusConfigEntity.setSharedSecret(this.sharedSecret);
        return radiusConfigEntity;
    }

    @Override
    public String toString() {
        // Prints only the secret's length, or null when it is unset, in place of the secret
        // itself.
        return "RadiusConfigEntity{" +
                "enabled=" + enabled +
                ", serverAddress='" + serverAddress + '\'' +
                ", sharedSecret='" + String.format("'%s' characters long", Objects.nonNull(this.sharedSecret) ? sharedSecret.length() : "null") + '\'' +
                ", authPort=" + authPort +
                ", acctPort=" + acctPort +
                '}';
    }
}
